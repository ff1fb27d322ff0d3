/*
 * Saves a CastleDocument as BALLER.DAT text that CastleReader can parse back. write emits a header
 * comment, then for each castle a numbered comment and its values, then the -999 terminator. Each
 * castle first goes through normalize, which shifts all set positions so the smallest x and y
 * become 0. writeCastle then checks the polygons, derives the width from the shifted geometry and
 * writes the fields one comma-separated line per group, in the order the reader consumes them.
 */
package at.velnerex.ballerburg.editor.io;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the {@code BALLER.DAT} numeric format using CRLF line endings.
 */
public final class CastleWriter {
    /**
     * The reader treats CR and LF alike as whitespace.
     */
    private static final String NEW_LINE = "\r\n";
    private static final int FIRST_CASTLE_NUMBER = 1;

    public void write(Path path, CastleDocument document) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(path, CastleReader.CHARSET)) {
            // Comment text must contain an even number of stars, because the reader toggles
            // comment mode on each one.
            writer.write("* BALLER.DAT written by Ballerburgen Editor *");
            writer.write(NEW_LINE);
            writer.write(NEW_LINE);

            int number = FIRST_CASTLE_NUMBER;
            for (CastleDocument.Castle castle : document.castles()) {
                // The number is incremented after use, so castles are labelled 1, 2, 3 in document
                // order.
                writer.write("* Castle " + number++ + " *");
                writer.write(NEW_LINE);
                writeCastle(writer, normalize(castle));
                writer.write(NEW_LINE);
            }

            writer.write("-999 * end of castle data *");
            writer.write(NEW_LINE);
        }
    }

    /**
     * The order of these calls mirrors CastleReader.readCastle: width, cannons, throne, wind vane,
     * the three store points, room sizes, resources, reserved values, drawing. Changing it would
     * make the reader put values into the wrong fields.
     */
    private void writeCastle(BufferedWriter writer, CastleDocument.Castle castle)
        throws IOException
    {
        validateCoordinates(castle);
        writeLine(writer, List.of(castleWidth(castle)));
        writeLine(writer, cannonPoints(castle.cannons()));
        writeLine(writer, point(castle.throne()));
        writeLine(writer, point(castle.windVane()));
        writeLine(writer, concat(
            point(castle.money()),
            point(castle.powder()),
            point(castle.balls())
        ));
        writeLine(writer, List.of(
            castle.moneyRoom().width(),
            castle.moneyRoom().height(),
            castle.powderRoom().width(),
            castle.powderRoom().height(),
            castle.ballRoom().width(),
            castle.ballRoom().height()
        ));
        writeLine(writer, List.of(
            castle.resources().money(),
            castle.resources().powder(),
            castle.resources().balls(),
            castle.resources().people()
        ));
        writeLine(writer, castle.reserved());

        // Drawing is flattened into one line: a fill style as -2, style, index; a polygon as its
        // x,y pairs followed by -9; and the list ends with -1. A polygon's first x lands where the
        // reader expects a command code, which works only because validateCoordinates has rejected
        // negative coordinates.
        List<Integer> drawing = new ArrayList<>();
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.FillStyle(int style, int index)) {
                drawing.add(CastleFileFormat.FILL_STYLE_COMMAND);
                drawing.add(style);
                drawing.add(index);
            } else if (command instanceof CastleDocument.Polygon(List<CastleDocument.Point> polygonPoints)) {
                drawing.addAll(points(polygonPoints));
                drawing.add(CastleFileFormat.POLYGON_TERMINATOR);
            }
        }
        drawing.add(CastleFileFormat.CASTLE_TERMINATOR);
        writeLine(writer, drawing);
    }

    /**
     * The written castle width is the largest x-coordinate of the polygon
     * geometry; geometry is saved relative to the castle's top-left corner.
     */
    private int castleWidth(CastleDocument.Castle castle) {
        // The search starts at 0, so a castle without polygons is written with width 0. Polygon x
        // values 0, 40 and 120 give 120.
        int width = 0;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon(List<CastleDocument.Point> points)) {
                for (CastleDocument.Point point : points) {
                    width = Math.max(width, point.x());
                }
            }
        }
        return width;
    }

    /**
     * The same instance is returned when no shift is needed. Otherwise cannons, set optional
     * points and polygon points move by the offset, while unset points stay unset. Room sizes,
     * resources and reserved values are not positions and pass through unchanged. Fill styles keep
     * their place among the polygons, so drawing order is preserved.
     */
    private CastleDocument.Castle normalize(CastleDocument.Castle castle) {
        CoordinateOffset offset = coordinateOffset(castle);
        if (offset.x() == 0 && offset.y() == 0) {
            return castle;
        }

        List<CastleDocument.Point> cannons = castle.cannons().stream()
            .map(point -> translate(point, offset))
            .toList();
        return new CastleDocument.Castle(
            castle.width(),
            cannons,
            translateIfSet(castle.throne(), offset),
            translateIfSet(castle.windVane(), offset),
            translateIfSet(castle.money(), offset),
            translateIfSet(castle.powder(), offset),
            translateIfSet(castle.balls(), offset),
            castle.moneyRoom(),
            castle.powderRoom(),
            castle.ballRoom(),
            castle.resources(),
            castle.reserved(),
            castle.drawing().stream().map(command -> {
                if (command instanceof CastleDocument.FillStyle) {
                    return command;
                }
                CastleDocument.Polygon polygon = (CastleDocument.Polygon) command;
                return new CastleDocument.Polygon(
                    polygon.points().stream().map(point -> translate(point, offset)).toList()
                );
            }).toList()
        );
    }

    /**
     * Cannons, polygon points and the five optional points are gathered, unset ones are skipped,
     * and the negated minimum of each axis is returned. A minimum x of 5 and minimum y of -3 give
     * the offset (-5, 3), moving (5,-3) to (0,0). With no set points the offset is (0,0).
     */
    private CoordinateOffset coordinateOffset(CastleDocument.Castle castle) {
        int minimumX = Integer.MAX_VALUE;
        int minimumY = Integer.MAX_VALUE;

        List<CastleDocument.Point> points = new ArrayList<>();
        points.addAll(castle.cannons());
        points.addAll(castle.drawing().stream()
            .filter(CastleDocument.Polygon.class::isInstance)
            .map(CastleDocument.Polygon.class::cast)
            .flatMap(polygon -> polygon.points().stream())
            .toList());
        points.add(castle.throne());
        points.add(castle.windVane());
        points.add(castle.money());
        points.add(castle.powder());
        points.add(castle.balls());

        for (CastleDocument.Point point : points) {
            if (!isSet(point)) {
                continue;
            }
            minimumX = Math.min(minimumX, point.x());
            minimumY = Math.min(minimumY, point.y());
        }

        return minimumX == Integer.MAX_VALUE
            ? new CoordinateOffset(0, 0)
            : new CoordinateOffset(-minimumX, -minimumY);
    }

    /**
     * Any negative polygon coordinate aborts the save with an IOException before this castle's
     * values are written. Earlier castles and the header are already in the file at that point.
     */
    private void validateCoordinates(CastleDocument.Castle castle) throws IOException {
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon(List<CastleDocument.Point> points)) {
                for (CastleDocument.Point point : points) {
                    if (point.x() < 0 || point.y() < 0) {
                        throw new IOException(
                            "Negative polygon coordinate after normalization: "
                                + point.x() + "," + point.y()
                        );
                    }
                }
            }
        }
    }

    private boolean isSet(CastleDocument.Point point) {
        return point.isSet();
    }

    private CastleDocument.Point translateIfSet(
        CastleDocument.Point point,
        CoordinateOffset offset
    ) {
        return isSet(point) ? translate(point, offset) : point;
    }

    private CastleDocument.Point translate(CastleDocument.Point point, CoordinateOffset offset) {
        return new CastleDocument.Point(point.x() + offset.x(), point.y() + offset.y());
    }

    /**
     * -1,-1 is the pair that CastleReader.readOptionalPoint turns back into unset.
     */
    private List<Integer> point(CastleDocument.Point point) {
        return isSet(point)
            ? List.of(point.x(), point.y())
            : List.of(-1, -1);
    }

    private List<Integer> points(List<CastleDocument.Point> points) {
        List<Integer> values = new ArrayList<>(points.size() * CastleFileFormat.COORDINATE_COMPONENT_COUNT);
        for (CastleDocument.Point point : points) {
            values.add(point.x());
            values.add(point.y());
        }
        return values;
    }

    /**
     * The list is padded to the ten cannon slots the reader always consumes, using (-1,-1), which
     * the reader drops again. Padding a copy leaves the castle's own list untouched.
     */
    private List<Integer> cannonPoints(List<CastleDocument.Point> cannons) {
        List<CastleDocument.Point> positions = new ArrayList<>(cannons);
        while (positions.size() < CastleFileFormat.CANNON_POSITION_COUNT) {
            positions.add(new CastleDocument.Point(
                CastleFileFormat.UNUSED_CANNON_COORDINATE, CastleFileFormat.UNUSED_CANNON_COORDINATE));
        }
        return points(positions);
    }

    @SafeVarargs
    private List<Integer> concat(List<Integer>... parts) {
        List<Integer> values = new ArrayList<>();
        for (List<Integer> part : parts) {
            values.addAll(part);
        }
        return values;
    }

    /**
     * Values are joined with commas and no spaces. An empty list still produces a line break.
     */
    private void writeLine(BufferedWriter writer, List<Integer> values) throws IOException {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            writer.write(Integer.toString(values.get(i)));
        }
        writer.write(NEW_LINE);
    }

    /**
     * The amount that translate adds to each coordinate.
     */
    private record CoordinateOffset(int x, int y) { }
}
