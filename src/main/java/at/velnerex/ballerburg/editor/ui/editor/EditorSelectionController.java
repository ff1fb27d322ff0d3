/*
 * Turns selection-based requests, such as inserting or deleting a polygon point or removing a
 * polygon, cannon, throne, wind vane or resource area, into castle edits. It reads the current
 * selection from the castle view and the current castle from a supplier callback. One of the
 * editors builds an updated castle, which is handed to the committer callback; afterwards the
 * view's selection is corrected, because the old indexes or objects may no longer match.
 * Selection-change and status-bar callbacks then tell the host panel what happened.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleElementEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastlePolygonEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleViewPanel;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceArea;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceAreaEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class EditorSelectionController {

    /**
     * The committer takes the updated castle and a flag that EditorPanel passes on as
     * refreshPropertyPalette.
     */
    record Callbacks(
        Supplier<CastleDocument.Castle> selectedCastleSupplier,
        BiConsumer<CastleDocument.Castle, Boolean> castleEditCommitter,
        Runnable selectionChangeNotifier,
        Consumer<String> statusBarUpdater) {
    }

    private final CastleViewPanel castleView;
    private final CastlePolygonEditor polygonEditor;
    private final CastleElementEditor castleElementEditor;
    private final ResourceAreaEditor resourceAreaEditor;
    private final Callbacks callbacks;

    EditorSelectionController(CastleViewPanel castleView, CastlePolygonEditor polygonEditor,
                              CastleElementEditor castleElementEditor, ResourceAreaEditor resourceAreaEditor,
                              Callbacks callbacks) {
        this.castleView = castleView;
        this.polygonEditor = polygonEditor;
        this.castleElementEditor = castleElementEditor;
        this.resourceAreaEditor = resourceAreaEditor;
        this.callbacks = callbacks;
    }

    /**
     * True only if a point is selected and its polygon has more than 3 points. This matches the
     * guard in removePolygonPoint, so no polygon drops below 3 points: with 4 points this returns
     * true, with 3 it returns false.
     */
    boolean hasSelectedPolygonPoint() {
        if (castleView.getSelectedPointIndex() < 0) {
            return false;
        }
        CastleDocument.Polygon selectedPolygon = castleView.getSelectedPolygon();
        return selectedPolygon != null && selectedPolygon.points().size() > 3;
    }

    boolean hasSelectedPoint() {
        return castleView.getSelectedPointIndex() >= 0;
    }

    boolean hasSelectedPolygon() {
        return castleView.getSelectedPolygon() != null;
    }

    boolean hasSelectedCannon() {
        return castleView.getSelectedCannonIndex() >= 0;
    }

    boolean hasSelectedThrone() {
        return castleView.isSelectedThrone();
    }

    boolean hasSelectedWindVane() {
        return castleView.isSelectedWindVane();
    }

    boolean hasSelectedResourceArea() {
        return castleView.getSelectedResourceArea() != null;
    }

    /**
     * The new point goes in at edgeIndex + 1, between points edgeIndex and edgeIndex + 1; e.g.
     * with edgeIndex 2 it becomes index 3. edgeIndex must lie in 0..size-1, or ArrayList.add
     * throws.
     */
    void addPolygonPoint(int edgeIndex, CastleDocument.Point newPoint) {
        CastleDocument.Polygon selectedPolygon = castleView.getSelectedPolygon();
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (selectedPolygon == null || castle == null) {
            return;
        }
        // A negative index means the selected polygon is not in the current castle, so nothing is
        // changed.
        int selectedPolygonIndex = polygonEditor.indexOf(castle, selectedPolygon);
        if (selectedPolygonIndex < 0) {
            return;
        }
        List<CastleDocument.Point> newPoints = new ArrayList<>(selectedPolygon.points());
        newPoints.add(edgeIndex + 1, newPoint);
        callbacks.castleEditCommitter().accept(polygonEditor.updatePoints(castle, selectedPolygonIndex, newPoints), false);
        // The castle is read back after the commit, and the polygon is looked up again by index,
        // because selectedPolygon still holds the points from before the edit.
        CastleDocument.Castle updatedCastle = callbacks.selectedCastleSupplier().get();
        castleView.setSelectedPolygon(polygonEditor.polygonAt(updatedCastle, selectedPolygonIndex));
        castleView.setSelectedPointIndex(edgeIndex + 1);
        onPointSelectionChanged();
    }

    void removePolygonPoint() {
        CastleDocument.Polygon selectedPolygon = castleView.getSelectedPolygon();
        if (selectedPolygon == null || selectedPolygon.points().size() <= 3) {
            return;
        }
        // The point count was checked above, so a remove here leaves at least 3 points.
        int selectedIndex = castleView.getSelectedPointIndex();
        if (selectedIndex < 0) {
            return;
        }
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (castle == null) {
            return;
        }
        int selectedPolygonIndex = polygonEditor.indexOf(castle, selectedPolygon);
        if (selectedPolygonIndex < 0) {
            return;
        }
        List<CastleDocument.Point> newPoints = new ArrayList<>(selectedPolygon.points());
        newPoints.remove(selectedIndex);
        callbacks.castleEditCommitter().accept(polygonEditor.updatePoints(castle, selectedPolygonIndex, newPoints), false);
        CastleDocument.Castle updatedCastle = callbacks.selectedCastleSupplier().get();
        castleView.setSelectedPolygon(polygonEditor.polygonAt(updatedCastle, selectedPolygonIndex));
        // The removed point's index is no longer valid, so the point selection is cleared instead
        // of moved to a neighbour.
        castleView.setSelectedPointIndex(-1);
        onPointSelectionChanged();
    }

    void removePolygon() {
        CastleDocument.Polygon selectedPolygon = castleView.getSelectedPolygon();
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (selectedPolygon == null || castle == null) {
            return;
        }
        if (polygonEditor.indexOf(castle, selectedPolygon) < 0) {
            return;
        }
        callbacks.castleEditCommitter().accept(polygonEditor.remove(castle, selectedPolygon), false);
        // Only the view selection is cleared here; unlike the point edits, the status bar text is
        // left as it is.
        castleView.setSelectedPolygon(null);
        callbacks.selectionChangeNotifier().run();
    }

    void removeCannon() {
        int selectedIndex = castleView.getSelectedCannonIndex();
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        // Also checks the upper bound, so a stale cannon index from an older castle does nothing.
        if (selectedIndex < 0 || castle == null || selectedIndex >= castle.cannons().size()) {
            return;
        }
        CastleDocument.Castle updatedCastle = castleElementEditor.removeCannon(castle, selectedIndex);
        // The cannon selection is cleared before the commit, so the view no longer holds an index
        // into the old cannon list.
        castleView.setSelectedCannonIndex(-1);
        callbacks.castleEditCommitter().accept(updatedCastle, false);
        callbacks.selectionChangeNotifier().run();
    }

    void removeThrone() {
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (!castleView.isSelectedThrone() || castle == null) {
            return;
        }
        CastleDocument.Castle updatedCastle = castleElementEditor.removeThrone(castle);
        castleView.setSelectedThrone(false);
        callbacks.castleEditCommitter().accept(updatedCastle, false);
        callbacks.selectionChangeNotifier().run();
    }

    void removeWindVane() {
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (!castleView.isSelectedWindVane() || castle == null) {
            return;
        }
        CastleDocument.Castle updatedCastle = castleElementEditor.removeWindVane(castle);
        castleView.setSelectedWindVane(false);
        callbacks.castleEditCommitter().accept(updatedCastle, false);
        callbacks.selectionChangeNotifier().run();
    }

    void removeResourceArea() {
        ResourceArea selectedResourceArea = castleView.getSelectedResourceArea();
        CastleDocument.Castle castle = callbacks.selectedCastleSupplier().get();
        if (selectedResourceArea == null || castle == null) {
            return;
        }
        CastleDocument.Castle updatedCastle = resourceAreaEditor.remove(castle, selectedResourceArea);
        castleView.setSelectedResourceArea(null);
        // Unlike the other removals, this commits with the palette flag true, so the property
        // palette is reloaded after a resource area is removed.
        callbacks.castleEditCommitter().accept(updatedCastle, true);
        callbacks.selectionChangeNotifier().run();
    }

    /**
     * Shows the polygon hint key while a polygon is selected. With no polygon, it clears the
     * status bar only outside polygon creation mode, so creation text is not overwritten. It
     * always notifies the selection change.
     */
    void onPointSelectionChanged() {
        if (castleView.getSelectedPolygon() != null) {
            callbacks.statusBarUpdater().accept("polygon.selected_hint");
        } else if (!castleView.isInPolygonCreationMode()) {
            callbacks.statusBarUpdater().accept("");
        }
        callbacks.selectionChangeNotifier().run();
    }

    void onCannonSelectionChanged() {
        callbacks.selectionChangeNotifier().run();
    }

    /**
     * EditorPanel registers this as the view's polygon selection listener; it updates the status
     * bar by the same rules as onPointSelectionChanged but does not notify the selection change.
     */
    void onPolygonSelectionChanged() {
        if (castleView.getSelectedPolygon() != null) {
            callbacks.statusBarUpdater().accept("polygon.selected_hint");
        } else if (!castleView.isInPolygonCreationMode()) {
            callbacks.statusBarUpdater().accept("");
        }
    }
}
