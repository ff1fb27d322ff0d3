/*
 * Keeps every piece of selection and hover state for the castle view in one place. Each setter
 * returns true only when the stored value really changes, which is what lets the panel skip
 * needless repaints. Index fields use -1 for no selection. Some setters also clear dependent state
 * so stale hover or drag data never carries over to a new target.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.geom.Point2D;
import java.util.Objects;

final class CastleViewSelection {

    private CastleDocument.Polygon selectedPolygon;
    /**
     * -1 means no point is selected; the cannon index and dragging corner below use the same
     * convention.
     */
    private int selectedPointIndex = -1;
    private int selectedCannonIndex = -1;
    private boolean selectedThrone;
    private boolean selectedWindVane;
    private ResourceArea selectedResourceArea;
    private int draggingResourceCorner = -1;
    private Point2D edgeHoverPosition;

    CastleDocument.Polygon selectedPolygon() {
        return selectedPolygon;
    }

    int selectedPointIndex() {
        return selectedPointIndex;
    }

    int selectedCannonIndex() {
        return selectedCannonIndex;
    }

    boolean selectedThrone() {
        return selectedThrone;
    }

    boolean selectedWindVane() {
        return selectedWindVane;
    }

    ResourceArea selectedResourceArea() {
        return selectedResourceArea;
    }

    int draggingResourceCorner() {
        return draggingResourceCorner;
    }

    Point2D edgeHoverPosition() {
        return edgeHoverPosition;
    }

    boolean setSelectedPolygon(final CastleDocument.Polygon polygon) {
        // Compared by identity, so an equal but distinct polygon instance counts as a change.
        if (polygon == selectedPolygon) {
            return false;
        }
        selectedPolygon = polygon;
        // A hover position measured against the previous polygon must not produce a marker on the
        // new one.
        edgeHoverPosition = null;
        return true;
    }

    boolean setSelectedPointIndex(final int index) {
        if (selectedPointIndex == index) {
            return false;
        }
        selectedPointIndex = index;
        return true;
    }

    boolean setSelectedCannonIndex(final int index) {
        if (selectedCannonIndex == index) {
            return false;
        }
        selectedCannonIndex = index;
        return true;
    }

    boolean setSelectedThrone(final boolean selected) {
        if (selectedThrone == selected) {
            return false;
        }
        selectedThrone = selected;
        return true;
    }

    boolean setSelectedWindVane(final boolean selected) {
        if (selectedWindVane == selected) {
            return false;
        }
        selectedWindVane = selected;
        return true;
    }

    boolean setSelectedResourceArea(final ResourceArea resourceArea) {
        // Uses equals and is null-safe, so selecting an equal resource area again is not a change.
        if (Objects.equals(selectedResourceArea, resourceArea)) {
            return false;
        }
        selectedResourceArea = resourceArea;
        // A corner drag belongs to the previous area and is dropped.
        draggingResourceCorner = -1;
        return true;
    }

    boolean setDraggingResourceCorner(final int cornerIndex) {
        if (draggingResourceCorner == cornerIndex) {
            return false;
        }
        draggingResourceCorner = cornerIndex;
        return true;
    }

    boolean setEdgeHoverPosition(final Point2D position) {
        // Point2D equality compares coordinates, so moving to the same spot reports no change.
        if (Objects.equals(edgeHoverPosition, position)) {
            return false;
        }
        edgeHoverPosition = position;
        return true;
    }

    /**
     * Leaves the selected point index and the dragging corner as they are.
     */
    void clearForCastleSelection() {
        selectedPolygon = null;
        selectedCannonIndex = -1;
        selectedThrone = false;
        selectedWindVane = false;
        selectedResourceArea = null;
        edgeHoverPosition = null;
    }

    /**
     * Unlike clearForCastleSelection, this keeps the edge hover position.
     */
    void clearForPolygonCreation() {
        selectedPolygon = null;
        selectedCannonIndex = -1;
        selectedThrone = false;
        selectedWindVane = false;
        selectedResourceArea = null;
    }
}
