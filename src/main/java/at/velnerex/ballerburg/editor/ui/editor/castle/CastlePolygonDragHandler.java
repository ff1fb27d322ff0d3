/*
 * Drags either one vertex or a whole polygon of the castle and writes the result through the
 * editor panel. Drag state is keyed by polygon index and, for a vertex drag, a point index. A
 * whole-polygon move instead stores the pointer offset from the polygon's first point. Every
 * update re-reads the polygon from the castle by index and reselects it, so the panel's selection
 * matches the edited polygon. adjustForScroll keeps the dragged geometry moving while the view
 * auto-scrolls.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

final class CastlePolygonDragHandler {

    private final CastleViewPanel panel;
    private final CastleHitTester hitTester;

    /**
     * -1 means idle; isDragging tests only this field.
     */
    private int polygonIndex = -1;
    private int pointIndex = -1;
    private boolean draggingEntirePolygon;
    private Point2D polygonDragOffset;

    CastlePolygonDragHandler(
        CastleViewPanel panel,
        CastleHitTester hitTester
    ) {
        this.panel = panel;
        this.hitTester = hitTester;
    }

    void startPointDrag(int polygonIndex, int pointIndex) {
        this.polygonIndex = polygonIndex;
        this.pointIndex = pointIndex;
        this.draggingEntirePolygon = false;
        // No offset is kept for a vertex drag, because the vertex is placed exactly under the
        // pointer.
        this.polygonDragOffset = null;
    }

    void startPolygonMove(
        int polygonIndex,
        CastleDocument.Polygon polygon,
        double left,
        double bottom,
        double scale,
        Point2D clickPoint
    ) {
        this.polygonIndex = polygonIndex;
        this.pointIndex = -1;
        this.draggingEntirePolygon = true;

        // The first point is the anchor; the polygon must have at least one point, or getFirst
        // throws.
        CastleDocument.Point anchor = polygon.points().getFirst();
        double anchorX = left + anchor.x() * scale;
        double anchorY = bottom - anchor.y() * scale;
        this.polygonDragOffset = new Point2D.Double(
                clickPoint.getX() - anchorX,
                clickPoint.getY() - anchorY
        );
    }

    boolean isDragging() {
        return polygonIndex >= 0;
    }

    void dragTo(
        Point2D dragPoint,
        double left,
        double bottom,
        double scale
    ) {
        if (draggingEntirePolygon) {
            updatePolygonPosition(dragPoint, left, bottom, scale);
        } else if (pointIndex >= 0) {
            int x = (int) Math.round((dragPoint.getX() - left) / scale);
            int y = (int) Math.round((bottom - dragPoint.getY()) / scale);
            panel.getEditorPanel().updatePolygonPoint(
                    polygonIndex,
                    pointIndex,
                    new CastleDocument.Point(x, y)
            );
            selectUpdatedPolygon();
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
        if (draggingEntirePolygon) {
            if (polygonDragOffset != null) {
                // Shifting the offset by the scroll delta moves the target by deltaX / scale and
                // -deltaY / scale castle units while the pointer rests.
                polygonDragOffset = new Point2D.Double(
                        polygonDragOffset.getX() - deltaX,
                        polygonDragOffset.getY() - deltaY
                );
            }
            updatePolygonPosition(dragPoint, left, bottom, scale);
        } else if (pointIndex >= 0) {
            // For a vertex, the delta is applied to its stored position rather than recomputed
            // from the pointer: point (10, 10), scale 2, deltaX 6 and deltaY 4 give (13, 8).
            CastleDocument.Point point = hitTester.polygonPointAt(
                    panel.getCastle(),
                    polygonIndex,
                    pointIndex
            );
            if (point == null) {
                return;
            }

            int x = (int) Math.round(point.x() + deltaX / scale);
            int y = (int) Math.round(point.y() - deltaY / scale);
            panel.getEditorPanel().updatePolygonPoint(
                    polygonIndex,
                    pointIndex,
                    new CastleDocument.Point(x, y)
            );
            selectUpdatedPolygon();
        }
    }

    void clear() {
        polygonIndex = -1;
        pointIndex = -1;
        draggingEntirePolygon = false;
        polygonDragOffset = null;
    }

    private void updatePolygonPosition(
        Point2D dragPoint,
        double left,
        double bottom,
        double scale
    ) {
        CastleDocument.Polygon polygon = hitTester.polygonAt(
                panel.getCastle(),
                polygonIndex
        );
        if (polygon == null || polygonDragOffset == null) {
            return;
        }

        // The anchor is the polygon's current first point; its target position comes from the
        // pointer minus the stored offset.
        CastleDocument.Point anchor = polygon.points().getFirst();

        int targetX = (int) Math.round(
                (dragPoint.getX() - polygonDragOffset.getX() - left) / scale
        );
        int targetY = (int) Math.round(
                (bottom - (dragPoint.getY() - polygonDragOffset.getY())) / scale
        );

        // The same whole-unit delta is added to every point, so the shape is kept exactly: anchor
        // (10, 10) and target (13, 8) give delta (3, -2), which moves a point at (20, 5) to (23,
        // 3).
        int deltaX = targetX - anchor.x();
        int deltaY = targetY - anchor.y();

        List<CastleDocument.Point> newPoints = new ArrayList<>();
        for (CastleDocument.Point point : polygon.points()) {
            newPoints.add(new CastleDocument.Point(
                    point.x() + deltaX,
                    point.y() + deltaY
            ));
        }

        panel.getEditorPanel().updatePolygonPoints(polygonIndex, newPoints);
        selectUpdatedPolygon();
    }

    /**
     * Re-reads the polygon at the dragged index after the update, so the panel selects what the
     * castle now holds there; tryStartSelectedPolygonDrag later looks the selection up with
     * polygonIndexOf.
     */
    private void selectUpdatedPolygon() {
        CastleDocument.Polygon updatedPolygon = hitTester.polygonAt(
                panel.getCastle(),
                polygonIndex
        );
        if (updatedPolygon != null) {
            panel.setSelectedPolygon(updatedPolygon);
        }
    }
}
