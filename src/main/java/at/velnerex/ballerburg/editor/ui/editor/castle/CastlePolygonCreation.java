/*
 * Holds the state of a polygon being drawn: its type, the points placed so far in click order and
 * the last pointer position. It counts as active exactly while a type is set.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class CastlePolygonCreation {

    private CastlePolygonType type;
    private final List<CastleDocument.Point> points = new ArrayList<>();
    private Point2D mousePosition;

    boolean isActive() {
        return type != null;
    }

    CastlePolygonType type() {
        return type;
    }

    List<CastleDocument.Point> points() {
        // Returns an unmodifiable copy, so callers cannot change the stored points.
        return List.copyOf(points);
    }

    Point2D mousePosition() {
        return mousePosition;
    }

    void start(CastlePolygonType type) {
        this.type = Objects.requireNonNull(type);
        points.clear();
        mousePosition = null;
    }

    /**
     * Like clearForCastleSelection, this leaves the pointer position as it is, while finish also
     * clears it.
     */
    void cancel() {
        type = null;
        points.clear();
    }

    void finish() {
        type = null;
        points.clear();
        mousePosition = null;
    }

    void clearForCastleSelection() {
        type = null;
        points.clear();
    }

    void addPoint(CastleDocument.Point point) {
        points.add(point);
    }

    void setMousePosition(Point2D mousePosition) {
        this.mousePosition = mousePosition;
    }
}
