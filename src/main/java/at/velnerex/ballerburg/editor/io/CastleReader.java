/*
 * Turns BALLER.DAT text into a CastleDocument in three passes: removeComments blanks out starred
 * comments, readNumbers turns the rest into a flat list of integers and rejects any other
 * character, and a Cursor hands those integers out one at a time to read and its helpers. The
 * layout is positional, so every helper consumes values in a fixed order and nothing is ever
 * pushed back. Malformed input always ends in an IOException, never a partial document.
 */
package at.velnerex.ballerburg.editor.io;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the plain-text BALLER.DAT castle definition format.
 * Numbers are whitespace- or comma-separated; {@code *} starts a comment until
 * the next {@code *}. The drawing command {@code -2} changes the fill style, not
 * a polygon's point list.
 */
public final class CastleReader {
    /**
     * CastleWriter writes with this same charset, so a file that is read and saved keeps the same
     * byte-to-character mapping.
     */
    public static final Charset CHARSET = Charset.forName("IBM437");
    /**
     * A sign directly before the digits belongs to the number, so "1-2" with no separator yields 1
     * and -2.
     */
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

    /**
     * Each castle begins with its width, and -999 in that position ends the list. The terminator
     * is tested before the negative check so that it is not reported as an error. A file holding
     * only -999 gives zero castles.
     */
    public CastleDocument read(Path path) throws IOException {
        String source = Files.readString(path, CHARSET);
        Cursor cursor = new Cursor(readNumbers(removeComments(source)));
        List<CastleDocument.Castle> castles = new ArrayList<>();

        while (true) {
            int width = cursor.next("castle width or -999 file terminator");
            if (width == CastleFileFormat.FILE_TERMINATOR) {
                break;
            }
            if (width < 0) {
                throw cursor.errorAtLastValue("Invalid castle width " + width);
            }
            castles.add(readCastle(cursor, width));
        }

        // Numbers after -999 are rejected rather than silently ignored.
        cursor.requireEnd();
        return new CastleDocument(castles);
    }

    /**
     * Values are consumed in fixed order: ten cannon pairs, five optional points, three sizes,
     * four resources, four reserved values, then drawing commands up to -1. Reordering these calls
     * would shift every later value into the wrong field.
     */
    private CastleDocument.Castle readCastle(Cursor cursor, int width) throws IOException {
        List<CastleDocument.Point> cannons = readCannons(cursor);
        CastleDocument.Point throne = readOptionalPoint(cursor);
        CastleDocument.Point windVane = readOptionalPoint(cursor);
        CastleDocument.Point money = readOptionalPoint(cursor);
        CastleDocument.Point powder = readOptionalPoint(cursor);
        CastleDocument.Point balls = readOptionalPoint(cursor);
        CastleDocument.Size moneyRoom = readSize(cursor);
        CastleDocument.Size powderRoom = readSize(cursor);
        CastleDocument.Size ballRoom = readSize(cursor);
        CastleDocument.Resources resources = new CastleDocument.Resources(
            cursor.next("start money"),
            cursor.next("start powder"),
            cursor.next("start balls"),
            cursor.next("start people")
        );
        // The reserved values are kept exactly as read, so they can be written back unchanged.
        List<Integer> reserved = readValues(cursor, CastleFileFormat.RESERVED_VALUE_COUNT, "reserved value");
        List<CastleDocument.DrawingCommand> drawing = readDrawing(cursor);

        return new CastleDocument.Castle(
            width,
            cannons,
            throne,
            windVane,
            money,
            powder,
            balls,
            moneyRoom,
            powderRoom,
            ballRoom,
            resources,
            reserved,
            drawing
        );
    }

    /**
     * A -1 right away gives a castle with no drawing commands.
     */
    private List<CastleDocument.DrawingCommand> readDrawing(Cursor cursor) throws IOException {
        List<CastleDocument.DrawingCommand> commands = new ArrayList<>();
        for (;;) {
            int command = cursor.next("drawing command");
            if (command == CastleFileFormat.CASTLE_TERMINATOR) {
                return commands;
            }
            commands.add(readDrawingCommand(cursor, command));
        }
    }

    /**
     * A -2 is followed by exactly two values, style and index. Any other negative is rejected. A
     * non-negative value is not a command code but the first x of a polygon.
     */
    private CastleDocument.DrawingCommand readDrawingCommand(Cursor cursor, int command) throws IOException {
        if (command == CastleFileFormat.FILL_STYLE_COMMAND) {
            return new CastleDocument.FillStyle(
                cursor.next("fill style"),
                cursor.next("fill index")
            );
        }
        if (command < 0) {
            throw cursor.errorAtLastValue("Unknown drawing command " + command);
        }
        return readPolygon(cursor, command);
    }

    /**
     * Points are read as x,y pairs until -9 appears in an x position. For example 10 20 30 40 -9
     * gives (10,20),(30,40), so a polygon always has at least one point. Only x values are checked
     * for markers, so a negative y is stored as read.
     */
    private CastleDocument.Polygon readPolygon(Cursor cursor, int firstX) throws IOException {
        List<CastleDocument.Point> points = new ArrayList<>();
        points.add(new CastleDocument.Point(firstX, cursor.next("polygon y coordinate")));
        for (;;) {
            int x = cursor.next("polygon x coordinate or -9 terminator");
            if (x == CastleFileFormat.POLYGON_TERMINATOR) {
                return new CastleDocument.Polygon(points);
            }
            if (x < 0) {
                throw cursor.errorAtLastValue("Unexpected polygon marker " + x);
            }
            points.add(new CastleDocument.Point(x, cursor.next("polygon y coordinate")));
        }
    }

    private List<CastleDocument.Point> readPoints(Cursor cursor, int count) throws IOException {
        List<CastleDocument.Point> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            points.add(readPoint(cursor));
        }
        return points;
    }

    /**
     * All ten pairs are always consumed, then every (-1,-1) slot is dropped wherever it sits and
     * the rest keep their order. For example (5,6),(-1,-1),(7,8) becomes [(5,6),(7,8)].
     */
    private List<CastleDocument.Point> readCannons(Cursor cursor) throws IOException {
        CastleDocument.Point unusedPosition = new CastleDocument.Point(
            CastleFileFormat.UNUSED_CANNON_COORDINATE, CastleFileFormat.UNUSED_CANNON_COORDINATE);
        List<CastleDocument.Point> cannons = readPoints(cursor, CastleFileFormat.CANNON_POSITION_COUNT);
        cannons.removeIf(unusedPosition::equals);
        return cannons;
    }

    private List<Integer> readValues(Cursor cursor, int count, String expected)
    throws IOException {
        List<Integer> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(cursor.next(expected));
        }
        return values;
    }

    private CastleDocument.Point readPoint(Cursor cursor) throws IOException {
        return new CastleDocument.Point(
            cursor.next("x coordinate"),
            cursor.next("y coordinate")
        );
    }

    /**
     * (-1,-1) marks an absent point and becomes Point.unset(). CastleWriter writes unset points
     * back as -1,-1.
     */
    private CastleDocument.Point readOptionalPoint(Cursor cursor) throws IOException {
        CastleDocument.Point point = readPoint(cursor);
        return point.x() == -1 && point.y() == -1 ? CastleDocument.Point.unset() : point;
    }

    private CastleDocument.Size readSize(Cursor cursor) throws IOException {
        return new CastleDocument.Size(
            cursor.next("width"),
            cursor.next("height")
        );
    }

    /**
     * Each '*' toggles comment mode, so comments cannot nest: in *a*b* the b is data and the last
     * star opens a new comment. Every input character maps to exactly one output character and
     * newlines are kept, so "1 *x* 2" becomes "1     2". An odd number of stars throws.
     */
    private String removeComments(String source) throws IOException {
        StringBuilder data = new StringBuilder(source.length());
        boolean comment = false;
        for (int i = 0; i < source.length(); i++) {
            char character = source.charAt(i);
            if (character == '*') {
                comment = !comment;
                data.append(' ');
            } else {
                data.append(comment && character != '\n' ? ' ' : character);
            }
        }
        if (comment) {
            throw new IOException("Unterminated comment in BALLER.DAT");
        }
        return data.toString();
    }

    /**
     * The text before, between and after matches may hold only whitespace or commas, so "12a"
     * fails on 'a', while "1,,2" gives 1 and 2. Values beyond the int range make parseInt fail and
     * are reported as an IOException.
     */
    private List<Integer> readNumbers(String source) throws IOException {
        List<Integer> numbers = new ArrayList<>();
        Matcher matcher = INTEGER.matcher(source);
        int previousEnd = 0;
        while (matcher.find()) {
            validateSeparator(source, previousEnd, matcher.start());
            try {
                numbers.add(Integer.parseInt(matcher.group()));
            } catch (NumberFormatException exception) {
                throw new IOException("Integer outside the supported range: " + matcher.group(), exception);
            }
            previousEnd = matcher.end();
        }
        // This checks the tail after the last number, which the loop never reaches.
        validateSeparator(source, previousEnd, source.length());
        return numbers;
    }

    private void validateSeparator(String source, int start, int end) throws IOException {
        for (int i = start; i < end; i++) {
            char character = source.charAt(i);
            if (!Character.isWhitespace(character) && character != ',') {
                throw new IOException("Unexpected character '" + character + "' in BALLER.DAT");
            }
        }
    }

    /**
     * index counts the values already consumed and only ever grows.
     */
    private static final class Cursor {
        private final List<Integer> numbers;
        private int index;

        private Cursor(List<Integer> numbers) {
            this.numbers = numbers;
        }

        /**
         * Running out of numbers becomes an IOException that names the value expected, instead of
         * an index exception.
         */
        private int next(String expected) throws IOException {
            if (index >= numbers.size()) {
                throw error("Expected " + expected + ", but reached end of file");
            }
            return numbers.get(index++);
        }

        private void requireEnd() throws IOException {
            if (index != numbers.size())
                throw error("Data found after -999 file terminator");
        }

        /**
         * index + 1 is the one-based position of the next unread value, since source lines are no
         * longer known after parsing.
         */
        private IOException error(String message) {
            return new IOException(message + " (numeric value " + (index + 1) + ")");
        }

        /**
         * For a value that was read and then rejected, index is its one-based position.
         */
        private IOException errorAtLastValue(String message) {
            return new IOException(message + " (numeric value " + index + ")");
        }
    }
}
