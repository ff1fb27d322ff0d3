/*
 * Keeps linear undo and redo stacks of whole CastleDocument snapshots, while the owner supplies
 * callbacks that restore a document, mark the file as changed and refresh menu states. The owner
 * reports each edit through recordChange, which stores the previous document and empties the redo
 * stack. Undo and redo move the current document between the two stacks and replay the popped one
 * through the restorer. A beginGroup/endGroup pair folds several reported edits into one undo
 * step, and reset must be called whenever another document is loaded.
 */
package at.velnerex.ballerburg.editor.ui;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Manages undo and redo states for editor document changes.
 */
final class DocumentHistory {

    private final Deque<Snapshot> undoHistory = new ArrayDeque<>();
    private final Deque<Snapshot> redoHistory = new ArrayDeque<>();
    private final BiConsumer<CastleDocument, Integer> documentRestorer;
    private final Runnable changeMarker;
    private final Runnable historyStateUpdater;

    private CastleDocument currentDocument;
    private boolean restoring;
    /**
     * groupChanged becomes true once an edit is recorded inside the active group. Later edits in
     * that group then neither push a snapshot nor clear the redo stack.
     */
    private boolean groupActive;
    private boolean groupChanged;

    /**
     * Creates a document history.
     *
     * @param documentRestorer restores a document and selected castle index.
     * @param changeMarker marks the opened document as changed.
     * @param historyStateUpdater refreshes undo and redo menu states.
     */
    DocumentHistory(BiConsumer<CastleDocument, Integer> documentRestorer,
                    Runnable changeMarker,
                    Runnable historyStateUpdater) {
        this.documentRestorer = documentRestorer;
        this.changeMarker = changeMarker;
        this.historyStateUpdater = historyStateUpdater;
    }

    /**
     * Indicates whether an undo state exists.
     *
     * @return {@code true} if undo is possible.
     */
    boolean canUndo() {
        return !undoHistory.isEmpty();
    }

    /**
     * Indicates whether a redo state exists.
     *
     * @return {@code true} if redo is possible.
     */
    boolean canRedo() {
        return !redoHistory.isEmpty();
    }

    /**
     * Records a document change and marks the document as changed.
     *
     * @param document changed document.
     * @param castleIndex selected castle index after the change.
     */
    void recordChange(CastleDocument document, int castleIndex) {
        // Unchanged documents and change reports caused by restore are not recorded, but
        // changeMarker below still runs for them.
        if (!restoring && !Objects.equals(document, currentDocument)) {
            // Inside a group only the first edit saves the state from before the group: beginGroup
            // followed by edits A→B→C pushes only A, so a single undo returns to A. If
            // currentDocument is null, as after reset(null), the first edit pushes nothing.
            if (currentDocument != null && (!groupActive || !groupChanged)) {
                undoHistory.push(new Snapshot(currentDocument, castleIndex));
            }

            if (!groupActive || !groupChanged) {
                redoHistory.clear();
            }

            currentDocument = document;
            groupChanged = true;
        }
        changeMarker.run();
        historyStateUpdater.run();
    }

    /**
     * Restores the previous undo state.
     */
    void undo() {
        if (!canUndo()) {
            return;
        }

        Snapshot snapshot = undoHistory.pop();
        // The redo entry reuses the popped index, so moving in either direction restores the same
        // castle selection.
        redoHistory.push(new Snapshot(currentDocument, snapshot.castleIndex()));
        restore(snapshot);
    }

    /**
     * Restores the next redo state.
     */
    void redo() {
        if (!canRedo()) {
            return;
        }

        Snapshot snapshot = redoHistory.pop();
        undoHistory.push(new Snapshot(currentDocument, snapshot.castleIndex()));
        restore(snapshot);
    }

    /**
     * Starts an operation that should be undone as one step.
     */
    void beginGroup() {
        groupActive = true;
        groupChanged = false;
    }

    /**
     * Ends an operation that should be undone as one step.
     */
    void endGroup() {
        groupActive = false;
        groupChanged = false;
    }

    /**
     * Resets all undo and redo states for a newly opened document.
     *
     * @param document opened document.
     */
    void reset(CastleDocument document) {
        undoHistory.clear();
        redoHistory.clear();
        currentDocument = document;
        groupActive = false;
        groupChanged = false;
    }

    private void restore(Snapshot snapshot) {
        // The restorer may report a change back through recordChange, and this flag makes that
        // report be ignored. The finally block clears the flag even if the restorer throws, but in
        // that case currentDocument and the menu refresh are skipped.
        restoring = true;
        try {
            documentRestorer.accept(snapshot.document(), snapshot.castleIndex());
            currentDocument = snapshot.document();
            changeMarker.run();
        } finally {
            restoring = false;
        }
        historyStateUpdater.run();
    }

    private record Snapshot(CastleDocument document, int castleIndex) {

    }
}
