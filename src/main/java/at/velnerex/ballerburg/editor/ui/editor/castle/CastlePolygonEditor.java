/*
 * Produces edited copies of a castle whose drawing is a sequence of commands, in which a fill
 * style command sets the fill for the polygons after it. Every method either only reads the
 * drawing or builds a new command list and hands it to withDrawing, so the castle passed in is not
 * modified and the caller must keep the returned one. Polygons are addressed by their position
 * counted over Polygon commands only, so in [FillStyle, A, FillStyle, B] index 1 means B. indexOf
 * and polygonAt convert between that index and a polygon instance, matching by reference.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import java.util.ArrayList;
import java.util.List;

/** Edits the polygons of a castle drawing, returning a new castle for every change. */
public final class CastlePolygonEditor {
    /** Appends a fill style for the polygon type followed by the polygon itself. */
    public CastleDocument.Castle add(
            CastleDocument.Castle castle,
            List<CastleDocument.Point> points,
            CastlePolygonType polygonType
    ) {
        List<CastleDocument.DrawingCommand> drawing = new ArrayList<>(castle.drawing());
        // Each added polygon gets its own fill style right before it, so its fill follows its type
        // and not whatever style the previous polygon used.
        drawing.add(new CastleDocument.FillStyle(CastleFileFormat.FILL_STYLE_PATTERN, polygonType.fillIndex()));
        drawing.add(new CastleDocument.Polygon(points));
        return withDrawing(castle, drawing);
    }

    /** Replaces one vertex without changing the polygon order. */
    public CastleDocument.Castle updatePoint(
            CastleDocument.Castle castle,
            int polygonIndex,
            int pointIndex,
            CastleDocument.Point newPoint
    ) {
        List<CastleDocument.DrawingCommand> drawing = new ArrayList<>();
        // Only Polygon commands advance the counter; fill style commands are copied through
        // unchanged and do not count.
        int currentPolygonIndex = 0;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                if (currentPolygonIndex == polygonIndex) {
                    // The point list is copied before the change, so the polygon in the input
                    // castle keeps its old vertex. A pointIndex outside the list makes set throw
                    // IndexOutOfBoundsException, while a polygonIndex with no polygon leaves every
                    // command as it was.
                    List<CastleDocument.Point> points = new ArrayList<>(polygon.points());
                    points.set(pointIndex, newPoint);
                    drawing.add(new CastleDocument.Polygon(points));
                } else {
                    drawing.add(polygon);
                }
                currentPolygonIndex++;
            } else {
                drawing.add(command);
            }
        }
        return withDrawing(castle, drawing);
    }

    /** Replaces all points of one polygon without changing its position in the drawing commands. */
    public CastleDocument.Castle updatePoints(
            CastleDocument.Castle castle,
            int polygonIndex,
            List<CastleDocument.Point> newPoints
    ) {
        List<CastleDocument.DrawingCommand> drawing = new ArrayList<>();
        int currentPolygonIndex = 0;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                // If no polygon has this index, the returned castle has the same commands as the
                // original.
                drawing.add(currentPolygonIndex == polygonIndex
                        ? new CastleDocument.Polygon(newPoints)
                        : polygon);
                currentPolygonIndex++;
            } else {
                drawing.add(command);
            }
        }
        return withDrawing(castle, drawing);
    }

    /** Removes only the given polygon command. */
    public CastleDocument.Castle remove(
            CastleDocument.Castle castle,
            CastleDocument.Polygon targetPolygon
    ) {
        List<CastleDocument.DrawingCommand> drawing = new ArrayList<>();
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            // Compares by reference, so only that exact instance is dropped, even if another
            // polygon has equal points. The fill style placed before it stays in the drawing, and
            // a polygon that is not found leaves the drawing unchanged.
            if (!(command instanceof CastleDocument.Polygon polygon) || polygon != targetPolygon) {
                drawing.add(command);
            }
        }
        return withDrawing(castle, drawing);
    }

    /** Returns the index of the polygon among all polygons, or -1 if it is not present. */
    public int indexOf(CastleDocument.Castle castle, CastleDocument.Polygon targetPolygon) {
        int index = 0;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                // Reference comparison: a polygon rebuilt by updatePoint or updatePoints is a new
                // instance, so an old reference returns -1 and must be looked up again by index.
                if (polygon == targetPolygon) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /** Resolves a polygon index among all polygons, or null if there is none at that index. */
    public CastleDocument.Polygon polygonAt(CastleDocument.Castle castle, int polygonIndex) {
        int index = 0;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon polygon) {
                if (index == polygonIndex) {
                    return polygon;
                }
                index++;
            }
        }
        return null;
    }

    /**
     * Rebuilds the castle with every field taken from the original except the drawing list.
     */
    private CastleDocument.Castle withDrawing(
            CastleDocument.Castle castle,
            List<CastleDocument.DrawingCommand> drawing
    ) {
        return new CastleDocument.Castle(
                castle.width(), castle.cannons(), castle.throne(), castle.windVane(),
                castle.money(), castle.powder(), castle.balls(),
                castle.moneyRoom(), castle.powderRoom(), castle.ballRoom(),
                castle.resources(), castle.reserved(), drawing);
    }
}
