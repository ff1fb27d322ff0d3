/*
 * Turns castle-level editor commands into new Castle values and hands them back to the shell.
 * Every action first reads the current selection through selectedCastleSupplier and does nothing
 * when it is null. The model change itself is delegated to the element, resource-area or polygon
 * editor. Results that add something go to creationCommitter, while moves, resizes and value edits
 * go to editCommitter with a flag saying whether the property palette is refreshed. Polygon
 * creation takes two steps: starting puts the view into drawing mode and shows a hint, and
 * finishing or cancelling leaves that mode and clears the hint.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleElementEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastlePolygonEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastlePolygonType;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleViewPanel;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceArea;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceAreaEditor;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Facade for castle-scoped editing operations.
 *
 * <p>Converts castle-scoped user actions into model mutations and hands the
 * results to the editor shell through the configured callbacks.</p>
 */
final class EditorCastleActions {

    /**
     * Configures how this helper updates editor-owned state such as statusbar
     * hints and committed castle edits.
     *
     * @param selectedCastleSupplier snapshot of the castle currently targeted by toolbar commands
     * @param creationCommitter callback for newly created elements that should refresh the full UI
     * @param editCommitter callback for in-place edits, with a flag whether the property palette is refreshed
     * @param statusBarUpdater callback for temporary statusbar hints owned by the helper
     */
    record Callbacks(Supplier<CastleDocument.Castle> selectedCastleSupplier, Consumer<CastleDocument.Castle> creationCommitter,
                     BiConsumer<CastleDocument.Castle, Boolean> editCommitter, Consumer<String> statusBarUpdater) {

    }

    private final CastleViewPanel castleView;
    private final CastleElementEditor castleElementEditor;
    private final ResourceAreaEditor resourceAreaEditor;
    private final CastlePolygonEditor polygonEditor;
    private final Callbacks callbacks;

    EditorCastleActions(CastleViewPanel castleView,
                        CastleElementEditor castleElementEditor,
                        ResourceAreaEditor resourceAreaEditor,
                        CastlePolygonEditor polygonEditor,
                        Callbacks callbacks) {
        this.castleView = castleView;
        this.castleElementEditor = castleElementEditor;
        this.resourceAreaEditor = resourceAreaEditor;
        this.polygonEditor = polygonEditor;
        this.callbacks = callbacks;
    }

    /**
     * Adds a new cannon to the selected castle.
     * <p>
     * Does nothing if no castle is selected or the castle already has 10 cannons.
     * </p>
     */
    void addCannon() {
        CastleDocument.Castle castle = selectedCastle();
        // Ten is the upper limit on cannons; at that count the request is dropped without any
        // feedback.
        if (castle == null || castle.cannons().size() >= CastleFileFormat.CANNON_POSITION_COUNT) {
            return;
        }
        callbacks.creationCommitter().accept(castleElementEditor.addCannon(castle));
    }

    /** Adds the throne using a canonical default position when it is not placed yet. */
    void addThrone() {
        CastleDocument.Castle castle = selectedCastle();
        // Only an unset throne is placed; once it has a position, repeated calls do not move it
        // back to the origin (0, 0).
        if (castle == null || isPositioned(castle.throne())) {
            return;
        }
        callbacks.creationCommitter().accept(castleElementEditor.setThronePosition(castle, new CastleDocument.Point(0, 0)));
    }

    /** Adds the wind-vane using a canonical default position when it is not placed yet. */
    void addWindVane() {
        CastleDocument.Castle castle = selectedCastle();
        if (castle == null || isPositioned(castle.windVane())) {
            return;
        }
        callbacks.creationCommitter().accept(castleElementEditor.setWindVanePosition(castle, new CastleDocument.Point(0, 0)));
    }

    /** Adds one resource area when it is not placed yet. */
    void addResourceArea(ResourceArea area) {
        CastleDocument.Castle castle = selectedCastle();
        // The per-area check allows each of money, powder and balls to be placed only once.
        if (castle == null || isResourceAreaPositioned(castle, area)) {
            return;
        }
        callbacks.creationCommitter().accept(resourceAreaEditor.add(castle, area));
    }

    /** Starts wall-polygon placement and keeps the editor hint aligned with the active interaction mode. */
    void addWall() {
        startPolygonCreation(CastlePolygonType.WALL);
    }

    /** Starts roof-polygon placement and keeps the editor hint aligned with the active interaction mode. */
    void addRoof() {
        startPolygonCreation(CastlePolygonType.ROOF);
    }

    /** Commits the current polygon draft when enough points were collected, otherwise only ends the active mode. */
    void finishPolygonCreation(List<CastleDocument.Point> points) {
        CastleDocument.Castle castle = selectedCastle();
        // A polygon needs at least three vertices; with fewer, or without a selection, the draft
        // is discarded, but the view still leaves creation mode and the hint is cleared, so the
        // editor does not stay in drawing mode.
        if (castle == null || points.size() < 3) {
            castleView.finishPolygonCreation();
            callbacks.statusBarUpdater().accept("");
            return;
        }
        // The polygon type is read from the view while it is still in creation mode, before
        // finishPolygonCreation ends that mode.
        CastleDocument.Castle updatedCastle = polygonEditor.add(castle, points, castleView.getPolygonType());
        castleView.finishPolygonCreation();
        callbacks.statusBarUpdater().accept("");
        // Committed last, after the view and status bar have left creation mode, and as a creation
        // so the full UI refreshes.
        callbacks.creationCommitter().accept(updatedCastle);
    }

    /** Cancels the current polygon draft and resets the transient status hint. */
    void cancelPolygonCreation() {
        // Cancelling does not depend on a selection, so it always leaves drawing mode and clears
        // the hint.
        castleView.cancelPolygonCreation();
        callbacks.statusBarUpdater().accept("");
    }

    /** Commits a moved polygon point without refreshing the property palette. */
    void updatePolygonPoint(int polygonIndex, int pointIndex, CastleDocument.Point newPoint) {
        // Passes false so point moves do not rebuild the property palette.
        updateCastle(castle -> polygonEditor.updatePoint(castle, polygonIndex, pointIndex, newPoint), false);
    }

    /** Commits replacement vertices for one existing polygon. */
    void updatePolygonPoints(int polygonIndex, List<CastleDocument.Point> newPoints) {
        updateCastle(castle -> polygonEditor.updatePoints(castle, polygonIndex, newPoints), false);
    }

    /**
     * Sets an explicit position for the cannon at the given index.
     * <p>
     * The method silently ignores invalid indices, including indices beyond
     * the current cannon count.
     * </p>
     *
     * @param cannonIndex zero-based index of the cannon to reposition (silently
     *                    ignored if invalid)
     * @param newPosition the new position in model coordinates
     */
    void updateCannonPosition(int cannonIndex, CastleDocument.Point newPosition) {
        CastleDocument.Castle castle = selectedCastle();
        // Unlike the updateCastle path, this checks the index itself, so an out-of-range index is
        // ignored instead of reaching moveCannon.
        if (castle == null || cannonIndex < 0 || cannonIndex >= castle.cannons().size()) {
            return;
        }
        callbacks.editCommitter().accept(castleElementEditor.moveCannon(castle, cannonIndex, newPosition), false);
    }

    /** Commits a new throne position. */
    void updateThronePosition(CastleDocument.Point newPosition) {
        updateCastle(castle -> castleElementEditor.setThronePosition(castle, newPosition), false);
    }

    /** Commits a new wind-vane position. */
    void updateWindVanePosition(CastleDocument.Point newPosition) {
        updateCastle(castle -> castleElementEditor.setWindVanePosition(castle, newPosition), false);
    }

    /** Commits a resource-area resize and refreshes the property palette. */
    void updateResourceAreaSize(ResourceArea area, CastleDocument.Point newPosition, CastleDocument.Size newSize) {
        // The only commit in this class that passes true, so the palette is rebuilt after a resize
        // but not after a plain move.
        updateCastle(castle -> resourceAreaEditor.resize(castle, area, newPosition, newSize), true);
    }

    /** Commits a resource-area move without refreshing the property palette. */
    void updateResourceAreaPosition(ResourceArea area, CastleDocument.Point newPosition) {
        updateCastle(castle -> resourceAreaEditor.move(castle, area, newPosition), false);
    }

    /** Updates the aggregate resource values for the castle currently selected in the editor model. */
    void updateResources(CastleDocument.Resources resources) {
        CastleDocument.Castle castle = selectedCastle();
        // Equal resources are skipped, so setting the same values again produces no commit at all.
        if (castle == null || castle.resources().equals(resources)) {
            return;
        }
        callbacks.editCommitter().accept(castleElementEditor.updateResources(castle, resources), false);
    }

    private CastleDocument.Castle selectedCastle() {
        return callbacks.selectedCastleSupplier().get();
    }

    /**
     * Runs castle-scoped model operations against the current selection and forwards the result
     * to the shared in-place edit callback.
     */
    private void updateCastle(UnaryOperator<CastleDocument.Castle> edit, boolean refreshPropertyPalette) {
        // Without a selection the edit function is never applied, so the passed lambdas can assume
        // a non-null castle.
        CastleDocument.Castle castle = selectedCastle();
        if (castle != null) {
            callbacks.editCommitter().accept(edit.apply(castle), refreshPropertyPalette);
        }
    }

    /** Starts one polygon draft and updates the status bar only after the selected castle is valid. */
    private void startPolygonCreation(CastlePolygonType polygonType) {
        // Checked first so that neither the view nor the status bar enters drawing mode when no
        // castle can receive the polygon.
        if (selectedCastle() == null) {
            return;
        }
        castleView.startPolygonCreation(polygonType);
        // Passes a hint key; the finish and cancel paths reset it with an empty string.
        callbacks.statusBarUpdater().accept("polygon.hint");
    }

    /** Returns whether the given resource area has already been placed in the castle. */
    private boolean isResourceAreaPositioned(CastleDocument.Castle castle, ResourceArea area) {
        // Exhaustive switch over ResourceArea, so a new constant fails to compile until it is
        // mapped to its castle field.
        return switch (area) {
            case MONEY -> isPositioned(castle.money());
            case POWDER -> isPositioned(castle.powder());
            case BALLS -> isPositioned(castle.balls());
        };
    }

    /** Returns whether the canonical unset-position sentinel has been replaced. */
    private boolean isPositioned(CastleDocument.Point point) {
        // Empty castles start with unset positions, and isSet tells that state apart from a placed
        // point.
        return point.isSet();
    }

}
