/*
 * Starts the real editor window through Gui and runs the File jobs by clicking menu entries, while
 * Gui answers the dialogs each job opens from a second thread. answer must be called before the
 * click that opens the dialogs, because the click waits on the event thread until a modal dialog
 * closes. shown then waits for the answers and fails if their number differs. Each test afterwards
 * checks the frame's file, changed state, title and toolbar navigation text.
 */
package at.velnerex.ballerburg.editor.ui;

import static at.velnerex.ballerburg.editor.ui.Gui.answer;
import static at.velnerex.ballerburg.editor.ui.Gui.click;
import static at.velnerex.ballerburg.editor.ui.Gui.navigation;
import static at.velnerex.ballerburg.editor.ui.Gui.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.io.CastleReader;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start and the File jobs, driven through the menu of the running editor. */
class FileJobsTest {

    /** One complete castle in the BALLER.DAT form. */
    static final String CASTLE = "100 10 40" + " -1 -1".repeat(9)
        + " 50 60 80 10 20 70 40 70 60 70 10 10 10 10 10 10 1000 100 20 50 0 0 0 0"
        + " -2 2 9 0 100 100 100 100 0 0 0 -9 -1\n";

    @TempDir
    Path dir;

    /**
     * Writes the given number of castle copies followed by the -999 end marker, always under the
     * name BALLER.DAT in the given folder.
     */
    static Path castleFile(Path dir, int castles) throws IOException {
        return Files.writeString(dir.resolve("BALLER.DAT"), CASTLE.repeat(castles) + "-999\n");
    }

    @Test
    void startShowsTheWindowAndOpensTheFileNamedOnTheCommandLine() throws IOException {
        Path file = castleFile(dir, 2);
        // The argument is opened as a file, as when the jar is started with a file name.
        MainFrame frame = Gui.start(file.toString());

        assertTrue(frame.isShowing());
        assertNotNull(frame.getJMenuBar());
        assertTrue(frame.getStatusBar() instanceof StatusBar);
        assertEquals(file.toFile(), frame.getFile());
        // The navigation label counts castles from 1 and shows the position and the total.
        assertEquals("Castle 1 / 2", navigation(frame));
        // The navigation stands before the toolbar's last item.
        Component[] tools = frame.getToolbar().getComponents();
        assertEquals(frame.getMenu().getToolbarItem("edit.remove"), tools[tools.length - 1]);
        assertTrue(frame.getTitle().endsWith("BALLER.DAT"));
    }

    @Test
    void newMakesOneEmptyCastleAndEnablesTheCastleActions() {
        MainFrame frame = Gui.start();
        // Without a document, castle actions and Save are disabled, in the menu and in the toolbar
        // alike.
        assertFalse(frame.getMenu().getMenuItem("edit.add_throne").isEnabled());
        assertFalse(frame.getMenu().getMenuItem("file.save").isEnabled());
        assertFalse(frame.getMenu().getToolbarItem("file.save").isEnabled());

        click(frame, "file.new");

        // New gives the document a file at once, and the title later ends in BALLER.DAT, but
        // nothing is changed or undoable yet.
        assertNotNull(frame.getFile());
        assertFalse(frame.isChanged());
        assertFalse(frame.canUndo());
        assertEquals("Castle 1 / 1", navigation(frame));
        assertTrue(frame.getMenu().getMenuItem("edit.add_throne").isEnabled());
        assertTrue(frame.getMenu().getMenuItem("file.save").isEnabled());
    }

    @Test
    void openReadsTheChosenFileAndAMalformedFileLeavesTheEditorAsItWas() throws IOException {
        MainFrame frame = Gui.start();
        Path file = castleFile(dir, 3);

        // The file chooser opened by Open gets the file, and one dialog is expected.
        var dialogs = answer(file.toFile());
        click(frame, "file.open");
        shown(dialogs, 1);
        assertEquals("Castle 1 / 3", navigation(frame));

        Path broken = Files.writeString(dir.resolve("BROKEN.DAT"), "100 * open comment");
        // The broken file fails with the reader's unterminated-comment message, shown in an error
        // dialog after the chooser. The file that was open before and its three castles stay as
        // they were.
        dialogs = answer(broken.toFile(), "OK");
        click(frame, "file.open");
        assertTrue(shown(dialogs, 2).get(1).startsWith("Error\nUnterminated comment"));
        assertEquals(file.toFile(), frame.getFile());
        assertEquals("Castle 1 / 3", navigation(frame));
    }

    @Test
    void saveAsksForANameOnceAndConfirmsProblemsFirst() throws IOException {
        MainFrame frame = Gui.start();
        click(frame, "file.new");
        File target = dir.resolve("SAVED.DAT").toFile();

        // The new castle has problems: No saves nothing.
        var dialogs = answer(target, "No");
        // Two dialogs come in order: the chooser naming the target, then the question about the
        // problems, answered No, so no file is created.
        click(frame, "file.save");
        assertTrue(shown(dialogs, 2).get(1).contains("Save anyway?"));
        assertFalse(target.exists());

        // Answering Yes writes the one castle and makes the target the frame's file.
        dialogs = answer(target, "Yes");
        click(frame, "file.save");
        shown(dialogs, 2);
        assertEquals(target, frame.getFile());
        assertEquals(1, new CastleReader().read(target.toPath()).castles().size());

        // Once named, Save writes to the same file without asking for a name.
        click(frame, "edit.add_castle");
        assertTrue(frame.isChanged());
        // Only the problem question is answered here, because the file name is already known.
        dialogs = answer("Yes");
        click(frame, "file.save");
        shown(dialogs, 1);
        assertFalse(frame.isChanged());
        assertEquals(2, new CastleReader().read(target.toPath()).castles().size());

        // Save As asks for a name even though one is known, confirms the problems again and
        // switches the frame to the new file.
        File other = dir.resolve("OTHER.DAT").toFile();
        dialogs = answer(other, "Yes");
        click(frame, "file.saveas");
        shown(dialogs, 2);
        assertEquals(other, frame.getFile());
        assertTrue(other.exists());
    }

    @Test
    void closeAndExitAskWhetherToSaveUnsavedChanges() {
        MainFrame frame = Gui.start();
        click(frame, "file.new");
        click(frame, "edit.add_castle");
        // An unsaved change adds " *" after the file name in the title.
        assertTrue(frame.getTitle().endsWith("BALLER.DAT *"));

        // Cancel on the save question stops Exit, and it also stops the window's own closing, so
        // the frame stays shown.
        var dialogs = answer("Cancel");
        click(frame, "file.exit");
        assertTrue(shown(dialogs, 1).get(0).contains("Save the changes to BALLER.DAT?"));
        dialogs = answer("Cancel");
        // A closing event from the window leads to the same save question as the Exit entry.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        shown(dialogs, 1);
        assertTrue(frame.isShowing());

        dialogs = answer("Cancel");
        click(frame, "file.close");
        shown(dialogs, 1);
        assertNotNull(frame.getFile());

        // No discards the changes without saving. The editor is left with no file, no castle, the
        // "No castle" navigation and the plain title.
        dialogs = answer("No");
        click(frame, "file.close");
        shown(dialogs, 1);
        assertNull(frame.getFile());
        assertFalse(frame.hasCastle());
        assertEquals("No castle", navigation(frame));
        assertEquals("Castle Editor", frame.getTitle());
    }
}
