/*
 * Holds the edited CastleDocument and the selected castle index, with -1 meaning no selection, and
 * is the single place where both are replaced. Collection changes are computed by
 * CastleCollectionEditor and stored here before any shell callback runs, so callbacks that read
 * getDocument or getSelectedCastle see the new state. Changes notify in a fixed order:
 * selectionUpdater with the resolved castle, then selectionNotifier, then documentNotifier with a
 * castle index for document edits. In-place castle edits use editUpdater instead of
 * selectionUpdater.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Owns the castle-collection editing state shared by the editor shell.
 *
 * <p>The controller keeps the current castle index, resolves the selected castle from the
 * document and centralizes castle add/remove/select operations before the shell applies
 * the resulting selection and refresh callbacks.</p>
 */
final class EditorDocumentController {

    private final CastleCollectionEditor castleCollectionEditor = new CastleCollectionEditor();
    private final Callbacks callbacks;

    private CastleDocument document;
    /**
     * Stays -1 until a non-empty document is set, and goes back to -1 whenever the document is
     * null or has no castles.
     */
    private int castleIndex = -1;

    /** Shell callbacks that apply one already-modified document state to the UI and services. */
    record Callbacks(Consumer<CastleDocument.Castle> selectionUpdater,
                     Consumer<CastleEdit> editUpdater,
                     Runnable selectionNotifier,
                     Consumer<Integer> documentNotifier) {

    }

    /** Applies a single mutated castle through the shell's edit path. */
    record CastleEdit(CastleDocument.Castle castle,
                      boolean refreshPropertyPalette,
                      boolean resetView) {

    }

    /** Creates a controller with shell-owned UI callbacks. */
    EditorDocumentController(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Returns the full document model currently edited by the shell. */
    CastleDocument getDocument() {
        return document;
    }

    /** Returns the index of the selected castle within the current document. */
    int getCastleIndex() {
        return castleIndex;
    }

    /** Returns the current number of castles in the active document. */
    int getCastleCount() {
        // A null document counts as empty, so selection checks need no separate null test.
        return document == null ? 0 : document.castles().size();
    }

    /** Resolves the currently selected castle or {@code null} when the document has no selection. */
    CastleDocument.Castle getSelectedCastle() {
        // Checks the index against the current document, so an index that no longer fits yields
        // null instead of an exception.
        return document != null && castleIndex >= 0 && castleIndex < getCastleCount()
                ? document.castles().get(castleIndex) : null;
    }

    /** Replaces the edited document and selects its first castle. */
    void setDocument(CastleDocument document) {
        setDocument(document, 0);
    }

    /**
     * Replaces the edited document and selects the supplied castle index, clamped to the
     * castles of the new document.
     */
    void setDocument(CastleDocument document, int castleIndex) {
        this.document = document;
        // Math.clamp throws when its upper bound is below the lower one, so an empty or null
        // document skips it and gets -1. With three castles, 7 becomes 2 and -4 becomes 0.
        this.castleIndex = document != null && !document.castles().isEmpty()
                ? Math.clamp(castleIndex, 0, document.castles().size() - 1) : -1;
        callbacks.selectionUpdater().accept(getSelectedCastle());
        // Replacing the document does not call documentNotifier; only edits and collection changes
        // do.
        callbacks.selectionNotifier().run();
    }

    /** Inserts one empty castle after the current selection through the collection editor. */
    void addCastle() {
        if (document == null) {
            return;
        }
        CastleCollectionEditor.CollectionEdit edit = castleCollectionEditor.add(document, castleIndex);
        // The notifier receives the index of the inserted castle, which is also the new selection.
        applyCollectionEdit(edit, edit.selectedIndex());
    }

    /** Removes the currently selected castle when one exists. */
    void removeSelectedCastle() {
        if (document == null || getSelectedCastle() == null) {
            return;
        }
        // Captured before applyCollectionEdit overwrites castleIndex, so the notifier gets the
        // removed position: removing the last of three castles reports 2 while castle 1 becomes
        // selected.
        int removedIndex = castleIndex;
        CastleCollectionEditor.CollectionEdit edit = castleCollectionEditor.remove(document, castleIndex);
        applyCollectionEdit(edit, removedIndex);
    }

    /** Selects the castle at the given index when it is valid and differs from the current one. */
    void selectIndex(int index) {
        int selectedIndex = castleCollectionEditor.selectIndex(index, getCastleCount(), castleIndex);
        // Invalid indices come back as the current index, so an out-of-range request and
        // reselecting the current castle both end here without callbacks.
        if (selectedIndex == castleIndex) {
            return;
        }
        castleIndex = selectedIndex;
        callbacks.selectionUpdater().accept(getSelectedCastle());
        callbacks.selectionNotifier().run();
    }

    /** Replaces the currently selected castle and delegates the edit result to the shell. */
    void replaceSelectedCastle(CastleDocument.Castle updatedCastle,
                               boolean refreshPropertyPalette,
                               boolean resetView,
                               boolean notifySelection) {
        CastleDocument.Castle currentCastle = getSelectedCastle();
        if (currentCastle == null) {
            return;
        }

        List<CastleDocument.Castle> castles = new ArrayList<>(document.castles());
        castles.set(castleIndex, updatedCastle);
        // The document is replaced before any callback runs, so the shell reads the updated castle
        // list.
        document = new CastleDocument(castles);
        callbacks.editUpdater().accept(new CastleEdit(updatedCastle, refreshPropertyPalette, resetView));
        if (notifySelection) {
            callbacks.selectionNotifier().run();
        }
        // Always runs, whatever notifySelection says, with the index of the castle that was
        // replaced.
        callbacks.documentNotifier().accept(castleIndex);
    }

    /**
     * Applies the result of one document-wide castle mutation and notifies the UI through the shell callbacks.
     *
     * @param edit computed collection mutation result
     * @param historyCastleIndex castle index passed to the document notifier
     */
    private void applyCollectionEdit(CastleCollectionEditor.CollectionEdit edit, int historyCastleIndex) {
        document = edit.document();
        castleIndex = edit.selectedIndex();
        callbacks.selectionUpdater().accept(getSelectedCastle());
        callbacks.selectionNotifier().run();
        callbacks.documentNotifier().accept(historyCastleIndex);
    }
}
