/*
 * Immutable in-memory model of a castle data file: a document holds castles, and each castle holds
 * positions, storage sizes, starting resources, reserved values and an ordered drawing stream.
 * Every compact constructor copies its lists with List.copyOf, so a built value cannot change
 * later, and a null list or a null element fails with NullPointerException. Castle and Polygon
 * check their sizes against CastleFileFormat during construction, so any Castle that exists
 * already meets the cannon and reserved-value limits. DrawingCommand is sealed to FillStyle and
 * Polygon, so a switch over a drawing can be exhaustive.
 */
package at.velnerex.ballerburg.editor.model;

import java.util.List;

/**
 * Root data structure of a castle description file.
 *
 * @param castles editable castle definitions in file order.
 */
public record CastleDocument(List<Castle> castles) {

    /**
     * An empty list is valid and gives a document with no castles. List order is kept, so a castle
     * index refers to the castle's position in file order.
     */
    public CastleDocument {
        // Defensive copy keeps the document immutable.
        castles = List.copyOf(castles);
    }

    /**
     * 2D point of a castle element.
     */
    public record Point(int x, int y) {

        /**
         * Creates an unset point used by the editor when an object has no position yet.
         *
         * @return point whose both coordinates equal {@link Integer#MIN_VALUE}.
         */
        public static Point unset() {
            // Integer.MIN_VALUE is the marker, so a real coordinate with that value cannot be told
            // apart from an unset point.
            return new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        /**
         * Indicates whether both coordinates contain valid editor coordinates.
         *
         * @return {@code true} when neither coordinate uses the unset marker.
         */
        public boolean isSet() {
            // One marker coordinate is enough to make a point unset: Point(5,
            // Integer.MIN_VALUE).isSet() returns false.
            return x != Integer.MIN_VALUE && y != Integer.MIN_VALUE;
        }
    }

    /**
     * Dimensions of a stored object image.
     */
    public record Size(int width, int height) {

    }

    /**
     * Starting resources of a castle in original file units.
     */
    public record Resources(int money, int powder, int balls, int people) {

    }

    /**
     * Complete castle record.
     *
     * @param width      castle width.
     * @param cannons    cannon positions, at most ten.
     * @param throne     throne drawing position.
     * @param windVane   wind-vane drawing position.
     * @param money      position of the money resource area.
     * @param powder     position of the powder resource area.
     * @param balls      position of the cannonball resource area.
     * @param moneyRoom  size of the money area.
     * @param powderRoom size of the powder area.
     * @param ballRoom   size of the cannonball area.
     * @param resources  starting resources and crew size.
     * @param reserved   exactly four reserved values.
     * @param drawing    fill styles and polygons in file order.
     */
    public record Castle(int width,
                         List<Point> cannons,
                         Point throne,
                         Point windVane,
                         Point money,
                         Point powder,
                         Point balls,
                         Size moneyRoom,
                         Size powderRoom,
                         Size ballRoom,
                         Resources resources,
                         List<Integer> reserved,
                         List<DrawingCommand> drawing) {

        public Castle {
            // The copies are made before the checks below, so the sizes tested are those of the
            // lists that are actually stored.
            cannons = List.copyOf(cannons);
            reserved = List.copyOf(reserved);
            drawing = List.copyOf(drawing);

            // Fewer than CANNON_POSITION_COUNT cannons is valid: three cannons pass, while eleven
            // throw.
            if (cannons.size() > CastleFileFormat.CANNON_POSITION_COUNT) {
                throw new IllegalArgumentException("A castle may contain at most 10 cannon positions");
            }

            // Unlike cannons, the reserved list has a fixed length, so both three and five values
            // throw.
            if (reserved.size() != CastleFileFormat.RESERVED_VALUE_COUNT) {
                throw new IllegalArgumentException("A castle must contain exactly 4 reserved values");
            }
        }
    }

    /**
     * Castle drawing record.
     */
    public sealed interface DrawingCommand permits FillStyle, Polygon {
    }

    /**
     * Fill pattern command.
     *
     * @param style fill style.
     * @param index fill-pattern index.
     */
    public record FillStyle(int style, int index) implements DrawingCommand {

    }

    /**
     * Ordered polygon vertices.
     */
    public record Polygon(List<Point> points) implements DrawingCommand {

        public Polygon {
            // Copy before validation so callers cannot mutate the accepted vertex list later.
            points = List.copyOf(points);

            // Only an empty vertex list is rejected, so a polygon with one or two vertices is
            // still accepted.
            if (points.isEmpty()) {
                throw new IllegalArgumentException("A polygon must contain at least one point");
            }
        }
    }
}
