/*
 * Tracks one mouse drag of a castle resource area, either moving the whole area or resizing it by
 * a grabbed corner, and turns pointer positions into document updates sent through the panel's
 * editor panel. A caller starts with startCornerDrag or startMove, each returning false when
 * nothing was hit so other handlers can try. It then feeds pointer positions to dragTo, and to
 * adjustForScroll while moving, and ends with clear. The fields hold the state of the active drag:
 * a non-null resourceArea marks a drag in progress, and moving chooses between repositioning and
 * resizing. Screen y grows downward from bottom while document y grows upward, so every conversion
 * flips y.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.geom.Point2D;

final class CastleResourceAreaDragHandler {
    private final CastleViewPanel panel;
    private final CastleHitTester hitTester;
    private final ResourceAreaResizer resizer;

    private ResourceArea resourceArea;
    /**
     * -1 means no corner is grabbed, the same value clear passes to setDraggingResourceCorner.
     */
    private int cornerIndex = -1;
    private boolean moving;
    /**
     * Distance from the area's screen anchor to the pointer at grab time, so the area stays at the
     * same spot under the cursor; only startMove sets it.
     */
    private Point2D pointerOffset;
    private CastleDocument.Size originalSize;
    private CastleDocument.Point originalPosition;
    private Point2D dragStartPoint;

    CastleResourceAreaDragHandler(CastleViewPanel panel, CastleHitTester hitTester, ResourceAreaResizer resizer) {
        this.panel = panel;
        this.hitTester = hitTester;
        this.resizer = resizer;
    }

    /**
     * Works only on the area that is already selected. The start point and original size and
     * position are kept so each resize is computed from the grab state rather than added up step
     * by step.
     */
    boolean startCornerDrag(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D logicalPoint) {
        ResourceArea selectedResourceArea = panel.getSelectedResourceArea();
        if (selectedResourceArea == null) {
            return false;
        }

        int clickedCorner = hitTester.findClickedResourceCorner(castle, selectedResourceArea, left, bottom, scale, logicalPoint);
        if (clickedCorner < 0) {
            return false;
        }

        resourceArea = selectedResourceArea;
        cornerIndex = clickedCorner;
        dragStartPoint = logicalPoint;
        originalSize = hitTester.resourceSize(castle, selectedResourceArea);
        originalPosition = hitTester.resourcePosition(castle, selectedResourceArea);
        panel.setDraggingResourceCorner(clickedCorner);
        return true;
    }

    boolean startMove(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D logicalPoint) {
        ResourceArea clickedResourceArea = hitTester.findClickedResourceArea(castle, left, bottom, scale, logicalPoint);
        if (clickedResourceArea == null) {
            return false;
        }

        // Clicking an area makes it the only selection, so polygon, point, cannon, throne and wind
        // vane selections are cleared and the editor panel is told about the change.
        panel.setSelectedResourceArea(clickedResourceArea);
        panel.setSelectedPolygon(null);
        panel.setSelectedPointIndex(-1);
        panel.setSelectedCannonIndex(-1);
        panel.setSelectedThrone(false);
        panel.setSelectedWindVane(false);
        panel.getEditorPanel().onPointSelectionChanged();
        panel.getEditorPanel().onCannonSelectionChanged();

        resourceArea = clickedResourceArea;
        moving = true;
        CastleDocument.Point position = hitTester.resourcePosition(castle, clickedResourceArea);
        // Example: left 100, bottom 400, scale 2 and position (10, 20) give screen (120, 360); a
        // click at (125, 355) stores offset (5, -5).
        double resourceScreenX = left + position.x() * scale;
        double resourceScreenY = bottom - position.y() * scale;
        pointerOffset = new Point2D.Double(
                logicalPoint.getX() - resourceScreenX,
                logicalPoint.getY() - resourceScreenY
        );
        return true;
    }

    boolean isDragging() {
        return resourceArea != null;
    }

    void dragTo(Point2D logicalPoint, CastleDocument.Castle castle, double left, double bottom, double scale) {
        if (!isDragging()) {
            return;
        }
        if (moving) {
            updatePosition(logicalPoint, left, bottom, scale);
        } else {
            resize(logicalPoint, castle, scale);
        }
    }

    /**
     * Acts only when a move offset exists. Scrolling by (deltaX, deltaY) is taken off the offset,
     * and the position is recomputed from the current pointer.
     */
    void adjustForScroll(Point2D logicalPoint, int deltaX, int deltaY, double left, double bottom, double scale) {
        if (pointerOffset == null) {
            return;
        }
        pointerOffset = new Point2D.Double(pointerOffset.getX() - deltaX, pointerOffset.getY() - deltaY);
        updatePosition(logicalPoint, left, bottom, scale);
    }

    /**
     * Must be called when the drag ends, otherwise isDragging stays true and later dragTo calls
     * keep editing the area.
     */
    void clear() {
        resourceArea = null;
        cornerIndex = -1;
        moving = false;
        pointerOffset = null;
        originalSize = null;
        originalPosition = null;
        dragStartPoint = null;
        panel.setDraggingResourceCorner(-1);
    }

    private void updatePosition(Point2D logicalPoint, double left, double bottom, double scale) {
        // Inverts the conversion in startMove. Continuing the example, pointer (125, 355) gives x
        // = round((125 - 5 - 100) / 2) = 10 and y = round((400 - (355 + 5)) / 2) = 20.
        int x = (int) Math.round((logicalPoint.getX() - pointerOffset.getX() - left) / scale);
        int y = (int) Math.round((bottom - (logicalPoint.getY() - pointerOffset.getY())) / scale);
        panel.getEditorPanel().updateResourceAreaPosition(resourceArea, new CastleDocument.Point(x, y));
    }

    private void resize(Point2D logicalPoint, CastleDocument.Castle castle, double scale) {
        // The screen change is divided by scale to get document units; y is not flipped here, so
        // the resizer receives the raw screen direction.
        double changeX = (logicalPoint.getX() - dragStartPoint.getX()) / scale;
        double changeY = (logicalPoint.getY() - dragStartPoint.getY()) / scale;
        ResourceAreaResizer.ResizeResult result = resizer.resize(
                castle,
                resourceArea,
                originalPosition,
                originalSize,
                cornerIndex,
                changeX,
                changeY
        );
        panel.getEditorPanel().updateResourceAreaSize(resourceArea, result.position(), result.size());
    }
}
