/*
 * Drives DocumentHistory without a window. Its restore callback logs each restored document as
 * castle count @ index, and two counters take the change and menu-update callbacks. The tests
 * check that a group of edits undoes as one step, that an unchanged document adds no step and that
 * a new edit clears redo.
 */
package at.velnerex.ballerburg.editor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleRulesTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DocumentHistoryTest {

    private final List<String> restored = new ArrayList<>();
    private int changes;
    private int menuUpdates;
    private final DocumentHistory history = new DocumentHistory(
        (document, index) -> restored.add(document.castles().size() + "@" + index), () -> changes++, () -> menuUpdates++);

    /**
     * The documents differ only in their castle count, which is what the restore log shows.
     */
    private static CastleDocument document(int castles) {
        return new CastleDocument(Collections.nCopies(castles, CastleRulesTest.complete()));
    }

    @Test
    void editsBetweenBeginAndEndOfAGroupAreOneStep() {
        history.reset(document(0));
        history.beginGroup();
        history.recordChange(document(1), 0);
        history.recordChange(document(2), 1);
        history.endGroup();
        history.recordChange(document(3), 2);

        // The first undo reverts only the last change and restores its index 2. The second undo
        // reverts the whole group back to the reset document, with the group's first index 0.
        history.undo();
        history.undo();
        assertEquals(List.of("2@2", "0@0"), restored);
        assertFalse(history.canUndo());
    }

    @Test
    void aNewEditClearsRedoAndAnUnchangedDocumentIsNoStep() {
        history.reset(document(0));
        history.recordChange(document(1), 0);
        // Recording the same document again adds no step, so after one undo nothing is left to
        // undo.
        history.recordChange(document(1), 0);
        history.undo();
        assertTrue(history.canRedo());
        assertFalse(history.canUndo());

        history.redo();
        assertEquals(List.of("0@0", "1@0"), restored);
        history.undo();
        // A new change after an undo discards the redo step.
        history.recordChange(document(2), 1);
        assertFalse(history.canRedo());
        // Every recorded change and every restore marks the file changed and updates the undo and
        // redo menu states.
        assertEquals(6, changes);
        assertEquals(6, menuUpdates);
    }
}
