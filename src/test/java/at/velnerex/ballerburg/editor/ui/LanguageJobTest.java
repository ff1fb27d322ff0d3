/*
 * Switches the running editor to German through the language menu. It then checks texts in the
 * menu, toolbar, navigation, status bar, property labels and problem panel. It also checks that
 * the choice is stored in HGBaseConfig under "language", the key HGBaseText reads when no language
 * is loaded yet.
 */
package at.velnerex.ballerburg.editor.ui;

import static at.velnerex.ballerburg.editor.ui.Gui.click;
import static at.velnerex.ballerburg.editor.ui.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hgb.lib.HGBaseConfig;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

class LanguageJobTest {

    @Test
    void theLanguageMenuSwitchesEveryTextAndKeepsTheChoice() {
        new File(System.getProperty("user.home")).mkdirs();
        MainFrame frame = Gui.start();
        click(frame, "file.new");
        click(frame, "edit.add_wall");
        // HGBaseText keeps the language in static fields, so it outlasts this test. The finally
        // block switches back to English, the language the other tests' expected texts are written
        // in.
        try {
            click(frame, "language.de");
            assertEquals("Datei", frame.getMenu().getMenuItem("menu.file").getText());
            assertEquals("Mauer hinzufügen", frame.getMenu().getToolbarItem("edit.add_wall").getText());
            assertEquals("Burg 1 / 1", Gui.navigation(frame));
            assertEquals("Linksklick", frame.getStatusBar().getLabel(0).getText().split(" ")[0]);
            assertTrue(find(frame, JLabel.class).stream().anyMatch(label -> "Geld".equals(label.getText())));
            assertEquals("Probleme", titles(frame));
            assertEquals("de", HGBaseConfig.get("language"));
        } finally {
            click(frame, "language.en");
        }
        assertEquals("Problems", titles(frame));
        assertEquals("en", HGBaseConfig.get("language"));
    }

    /**
     * Returns the title of the first titled panel in layout order, which is the problems panel
     * here; it fails if there is none.
     */
    private static String titles(MainFrame frame) {
        return find(frame, JPanel.class).stream()
            .filter(p -> p.getBorder() instanceof TitledBorder).map(p -> ((TitledBorder) p.getBorder()).getTitle())
            .findFirst().orElseThrow();
    }
}
