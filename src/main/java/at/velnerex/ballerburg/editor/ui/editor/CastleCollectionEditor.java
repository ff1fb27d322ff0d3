/*
 * Computes castle-list changes without touching the input: each operation copies the document's
 * castle list, edits the copy and returns a new CastleDocument together with the index to select
 * afterwards. selectIndex only validates and keeps no state.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the castle-list transitions used by the editor: ordered insertion,
 * selection-aware removal and bounds-checked selection updates.
 */
final class CastleCollectionEditor {

    /**
     * Applies an ordered insertion to the castle list and returns the resulting document and selection.
     */
    CollectionEdit add(CastleDocument document, int selectedIndex) {
        List<CastleDocument.Castle> castles = new ArrayList<>(document.castles());
        // A negative selection means none, so the castle is appended; otherwise it goes right
        // after the selection, for example selection 1 in a list of 3 inserts at index 2.
        int newIndex = selectedIndex < 0 ? castles.size() : selectedIndex + 1;
        castles.add(newIndex, createEmptyCastle());
        return new CollectionEdit(new CastleDocument(castles), newIndex);
    }

    /**
     * Applies a removal to the castle list and returns the resulting document and selection.
     */
    CollectionEdit remove(CastleDocument document, int selectedIndex) {
        List<CastleDocument.Castle> castles = new ArrayList<>(document.castles());
        // selectedIndex must be a valid index; the document controller only calls this while a
        // castle is selected.
        castles.remove(selectedIndex);
        // Keeps the same position, or steps back one when the last castle was removed: removing
        // index 2 of 3 selects 1, and removing the only castle yields -1, meaning no selection.
        int newIndex = Math.min(selectedIndex, castles.size() - 1);
        return new CollectionEdit(new CastleDocument(castles), newIndex);
    }

    /**
     * Validates a requested selection change against the current castle count.
     */
    int selectIndex(int requestedIndex, int castleCount, int currentIndex) {
        return requestedIndex >= 0 && requestedIndex < castleCount ? requestedIndex : currentIndex;
    }

    /**
     * Creates the empty placeholder castle inserted by the editor.
     */
    private CastleDocument.Castle createEmptyCastle() {
        // All positions start unset and all sizes and counts at zero, so the add actions later
        // treat throne, wind vane and resource areas as not yet placed.
        CastleDocument.Point unset = CastleDocument.Point.unset();
        CastleDocument.Size emptySize = new CastleDocument.Size(0, 0);
        return new CastleDocument.Castle(
                0,
                List.of(),
                unset,
                unset,
                unset,
                unset,
                unset,
                emptySize,
                emptySize,
                emptySize,
                new CastleDocument.Resources(0, 0, 0, 0),
                List.of(0, 0, 0, 0),
                List.of());
    }

    /**
     * Result of a document mutation for castle collection changes.
     *
     * @param document castle document after the operation
     * @param selectedIndex castle index that should remain selected
     */
    record CollectionEdit(CastleDocument document, int selectedIndex) {

    }

}
