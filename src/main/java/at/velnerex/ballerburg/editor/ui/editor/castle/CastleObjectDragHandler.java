/*
 * Moves a single cannon, the throne or the wind vane while the mouse is dragged, and writes each
 * new position to the editor panel. A start method records which object is dragged and the pointer
 * offset from the object's screen position. dragTo then places the object at the pointer minus
 * that offset, and clear ends the drag. adjustForScroll shifts the offset when the view
 * auto-scrolls, so the object keeps moving.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.geom.Point2D;

final class CastleObjectDragHandler {

    private final CastleViewPanel panel;

    private DraggedObject draggedObject = DraggedObject.NONE;
    /**
     * Meaningful only while a cannon is dragged; -1 otherwise.
     */
    private int cannonIndex = -1;
    private Point2D pointerOffset;

    CastleObjectDragHandler(CastleViewPanel panel) {
        this.panel = panel;
    }

    void startCannonDrag(int cannonIndex, Point2D pointerOffset) {
        this.cannonIndex = cannonIndex;
        this.pointerOffset = pointerOffset;
        this.draggedObject = DraggedObject.CANNON;
    }

    void startThroneDrag(Point2D pointerOffset) {
        this.pointerOffset = pointerOffset;
        this.draggedObject = DraggedObject.THRONE;
    }

    void startWindVaneDrag(Point2D pointerOffset) {
        this.pointerOffset = pointerOffset;
        this.draggedObject = DraggedObject.WIND_VANE;
    }

    boolean isDragging() {
        return draggedObject != DraggedObject.NONE;
    }

    void dragTo(
        Point2D dragPoint,
        double left,
        double bottom,
        double scale
    ) {
        if (!isDragging()) {
            return;
        }

        // Subtracting the offset first keeps the grab point under the pointer: with offset (5,
        // -5), left 100, bottom 500, scale 2 and the pointer at (205, 355), the position is (50,
        // 70).
        int x = (int) Math.round(((dragPoint.getX() - pointerOffset.getX()) - left) / scale);
        int y = (int) Math.round((bottom - (dragPoint.getY() - pointerOffset.getY())) / scale);
        CastleDocument.Point newPosition = new CastleDocument.Point(x, y);

        switch (draggedObject) {
            case CANNON ->
                panel.getEditorPanel().updateCannonPosition(cannonIndex, newPosition);
            case THRONE ->
                panel.getEditorPanel().updateThronePosition(newPosition);
            case WIND_VANE ->
                panel.getEditorPanel().updateWindVanePosition(newPosition);
            default -> { }
        }
    }

    void adjustForScroll(
        Point2D dragPoint,
        int deltaX,
        int deltaY,
        double left,
        double bottom,
        double scale
    ) {
        if (pointerOffset == null) {
            return;
        }

        // Reducing the offset by the scroll delta moves the result by deltaX / scale in x and by
        // -deltaY / scale in y for the same pointer; with scale 2 and deltaX 10, the object moves
        // 5 units right.
        pointerOffset = new Point2D.Double(
                pointerOffset.getX() - deltaX,
                pointerOffset.getY() - deltaY
        );
        dragTo(dragPoint, left, bottom, scale);
    }

    void clear() {
        draggedObject = DraggedObject.NONE;
        cannonIndex = -1;
        pointerOffset = null;
    }

    private enum DraggedObject {
        NONE,
        CANNON,
        THRONE,
        WIND_VANE
    }
}
