/*
 * Maps screen clicks to castle parts and finds polygons by their position in the drawing. Every
 * method shares one model-to-screen mapping: screen x = left + x * scale and screen y = bottom - y
 * * scale. Model y therefore grows upward while screen y grows downward, and a rectangle's model
 * top edge becomes its screen top. Polygon indices count only Polygon commands in drawing order,
 * which lets polygonAt and polygonIndexOf translate between a polygon and its index. Where parts
 * overlap, each finder returns the first match in list or enum order.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

final class CastleHitTester {
    private static final double POINT_HIT_RADIUS = 6.0;
    private static final double RESOURCE_CORNER_HIT_RADIUS = 6.0;

    /**
     * The index counts polygons only, skipping other drawing commands. The result is null for no
     * castle or an index that matches no polygon.
     */
    CastleDocument.Polygon polygonAt(CastleDocument.Castle castle, int polygonIndex) {
        if (castle == null) {
            return null;
        }

        int currentPolygonIndex = 0;
        for (var command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                if (currentPolygonIndex == polygonIndex) {
                    return polygon;
                }
                currentPolygonIndex++;
            }
        }
        return null;
    }

    /**
     * Returns null rather than throwing for any index out of range.
     */
    CastleDocument.Point polygonPointAt(CastleDocument.Castle castle, int polygonIndex, int pointIndex) {
        if (castle == null) {
            return null;
        }

        var polygon = polygonAt(castle, polygonIndex);
        if (polygon == null || pointIndex < 0 || pointIndex >= polygon.points().size()) {
            return null;
        }
        return polygon.points().get(pointIndex);
    }

    /**
     * Matches by reference, so an equal polygon from another castle copy gives -1; pass the
     * instance taken from this castle's drawing.
     */
    int polygonIndexOf(CastleDocument.Castle castle, CastleDocument.Polygon targetPolygon) {
        if (castle == null) {
            return -1;
        }

        int index = 0;
        for (var command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                if (polygon == targetPolygon) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Tests the filled outline, so a click anywhere inside counts, not only on the edges. The
     * first polygon in drawing order that contains the point wins.
     */
    CastleDocument.Polygon findClickedPolygon(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D clickPoint) {
        for (var command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon && polygonPath(polygon, left, bottom, scale).contains(clickPoint)) {
                return polygon;
            }
        }
        return null;
    }

    /**
     * Compares each vertex's screen position with the click using a fixed 6 px radius that does
     * not change with scale. If two vertices lie within 6 px, the lower index is returned.
     */
    int findClickedPointIndex(CastleDocument.Polygon polygon, double left, double bottom, double scale, Point2D clickPoint) {
        for (int index = 0; index < polygon.points().size(); index++) {
            var point = polygon.points().get(index);
            double screenX = left + point.x() * scale;
            double screenY = bottom - point.y() * scale;
            if (clickPoint.distance(screenX, screenY) <= POINT_HIT_RADIUS) {
                return index;
            }
        }
        return -1;
    }

    Path2D polygonPath(CastleDocument.Polygon polygon, double left, double bottom, double scale) {
        var path = new Path2D.Double();
        // getFirst throws on an empty point list, so polygons passed here need at least one point.
        // closePath joins the last point back to the first.
        var first = polygon.points().getFirst();
        path.moveTo(left + first.x() * scale, bottom - first.y() * scale);
        for (int index = 1; index < polygon.points().size(); index++) {
            var point = polygon.points().get(index);
            path.lineTo(left + point.x() * scale, bottom - point.y() * scale);
        }
        path.closePath();
        return path;
    }

    /**
     * The first cannon whose CastleViewPanel rectangle contains the click wins.
     */
    int findClickedCannonIndex(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D clickPoint) {
        for (int index = 0; index < castle.cannons().size(); index++) {
            var cannon = castle.cannons().get(index);
            if (CastleViewPanel.calculateCannonRectangle(cannon, left, bottom, scale).contains(clickPoint)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * An unset wind vane can never be hit.
     */
    boolean isWindVaneClicked(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D clickPoint) {
        var windVane = castle.windVane();
        if (!isPositioned(windVane)) {
            return false;
        }
        return CastleViewPanel.calculateWindVaneRectangle(windVane, left, bottom, scale).contains(clickPoint);
    }

    boolean isThroneClicked(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D clickPoint) {
        var throne = castle.throne();
        if (!isPositioned(throne)) {
            return false;
        }
        // The throne box is 30 by 25 model units, and its screen top comes from the model top y +
        // 25. With left 10, bottom 400, scale 2 and the throne at (20, 30), the rectangle is x 50,
        // y 290, 60 by 50.
        var throneRect = new Rectangle2D.Double(
                left + throne.x() * scale,
                bottom - (throne.y() + CastleFileFormat.THRONE_HEIGHT) * scale,
                CastleFileFormat.THRONE_WIDTH * scale,
                CastleFileFormat.THRONE_HEIGHT * scale);
        return throneRect.contains(clickPoint);
    }

    ResourceArea findClickedResourceArea(CastleDocument.Castle castle, double left, double bottom, double scale, Point2D clickPoint) {
        // Areas are tried in the enum's declaration order, and the first whose rectangle contains
        // the click is returned.
        for (var resourceArea : ResourceArea.values()) {
            var position = resourcePosition(castle, resourceArea);
            var size = resourceSize(castle, resourceArea);
            var bounds = resourceRectangle(position, size, left, bottom, scale);
            if (bounds.contains(clickPoint)) {
                return resourceArea;
            }
        }
        return null;
    }

    /**
     * Returns the index of the resource area corner near the click: 0 bottom left, 1 bottom right,
     * 2 top left, 3 top right, or -1 if no corner was hit.
     */
    int findClickedResourceCorner(CastleDocument.Castle castle,
                                  ResourceArea resourceArea,
                                  double left,
                                  double bottom,
                                  double scale,
                                  Point2D clickPoint) {
        var position = resourcePosition(castle, resourceArea);
        var size = resourceSize(castle, resourceArea);
        double x = left + position.x() * scale;
        // y is the screen top edge and y + height the bottom. Corners are tested in index order,
        // so on a small drawn area a click may be within 6 px of several corners, and the lowest
        // index wins.
        double y = bottom - (position.y() + size.height()) * scale;
        double width = size.width() * scale;
        double height = size.height() * scale;

        if (clickPoint.distance(x, y + height) <= RESOURCE_CORNER_HIT_RADIUS) {
            return 0;
        }
        if (clickPoint.distance(x + width, y + height) <= RESOURCE_CORNER_HIT_RADIUS) {
            return 1;
        }
        if (clickPoint.distance(x, y) <= RESOURCE_CORNER_HIT_RADIUS) {
            return 2;
        }
        if (clickPoint.distance(x + width, y) <= RESOURCE_CORNER_HIT_RADIUS) {
            return 3;
        }
        return -1;
    }

    /**
     * Pairs with resourceSize so callers can rebuild an area's rectangle from its position and
     * room size.
     */
    CastleDocument.Point resourcePosition(CastleDocument.Castle castle, ResourceArea resourceArea) {
        return switch (resourceArea) {
            case MONEY -> castle.money();
            case POWDER -> castle.powder();
            case BALLS -> castle.balls();
        };
    }

    CastleDocument.Size resourceSize(CastleDocument.Castle castle, ResourceArea resourceArea) {
        return switch (resourceArea) {
            case MONEY -> castle.moneyRoom();
            case POWDER -> castle.powderRoom();
            case BALLS -> castle.ballRoom();
        };
    }

    /**
     * Same top-edge conversion as the throne: position (0, 0), height 20, bottom 300 and scale 1
     * give a screen rectangle from y 280 to 300.
     */
    private Rectangle2D resourceRectangle(CastleDocument.Point position,
                                          CastleDocument.Size size,
                                          double left,
                                          double bottom,
                                          double scale) {
        return new Rectangle2D.Double(
                left + position.x() * scale,
                bottom - (position.y() + size.height()) * scale,
                size.width() * scale,
                size.height() * scale);
    }

    private boolean isPositioned(CastleDocument.Point point) {
        return point.isSet();
    }
}
