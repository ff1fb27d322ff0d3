/*
 * Writes BALLER.DAT texts into a JUnit temporary folder, reads them with CastleReader, writes
 * documents back with CastleWriter and reads those again. The tests check that a document survives
 * a round trip, that writing shifts a castle so its smallest coordinates are zero, and that each
 * kind of malformed input is rejected with an IOException naming the reason.
 */
package at.velnerex.ballerburg.editor.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleDocument.Point;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CastleIoTest {

    /**
     * One castle as whitespace-separated numbers. It starts with width 100, then one cannon at 10
     * 40 followed by nine unset -1 -1 slots, then the throne at 50 60 and an unset -1 -1 wind
     * vane. Reserved values 1 2 3 4 come next, and the drawing starts at -2. Only set cannons come
     * back, so the castle has one Point.
     */
    static final String CASTLE = "100 10 40" + " -1 -1".repeat(9)
        + " 50 60 -1 -1 20 70 40 70 60 70 10 10 10 10 10 10 1000 100 20 50 1 2 3 4"
        + " -2 2 9 0 100 100 100 100 0 0 0 -9 -1\n";

    @TempDir
    Path dir;

    /**
     * Every read goes through a real file, so the reader sees exactly the given characters.
     */
    private CastleDocument read(String text) throws IOException {
        return new CastleReader().read(Files.writeString(dir.resolve("BALLER.DAT"), text));
    }

    @Test
    void writtenCastlesReadBackUnchanged() throws IOException {
        // The starred text is a comment the reader skips, and -999 ends the file after the two
        // castles.
        CastleDocument document = read("* two castles *\n" + CASTLE + CASTLE.replace(',', ' ') + "-999");
        CastleDocument.Castle castle = document.castles().getFirst();
        assertEquals(List.of(new Point(10, 40)), castle.cannons());
        assertFalse(castle.windVane().isSet());
        assertEquals(List.of(1, 2, 3, 4), castle.reserved());

        Path copy = dir.resolve("COPY.DAT");
        new CastleWriter().write(copy, document);
        // Writing and reading again must give an equal document, with the reserved values and the
        // unset wind vane kept.
        assertEquals(document, new CastleReader().read(copy));
    }

    @Test
    void writingShiftsTheCastleSoItsSmallestPositionIsZero() throws IOException {
        CastleDocument.Castle castle = read(CASTLE + "-999").castles().getFirst();
        // The drawing spans x from -20 to 80 and y from 30 to 130. Its smallest x and y, -20 and
        // 30, lie below those of the cannon and the throne, so writing adds 20 to every x and
        // subtracts 30 from every y.
        List<Point> moved = List.of(new Point(-20, 30), new Point(80, 30), new Point(80, 130));
        CastleDocument.Castle shifted = new CastleDocument.Castle(0, List.of(new Point(-10, 50)), castle.throne(),
            Point.unset(), castle.money(), castle.powder(), castle.balls(), castle.moneyRoom(), castle.powderRoom(),
            castle.ballRoom(), castle.resources(), castle.reserved(), List.of(new CastleDocument.Polygon(moved)));

        Path file = dir.resolve("SHIFTED.DAT");
        new CastleWriter().write(file, new CastleDocument(List.of(shifted)));
        CastleDocument.Castle written = new CastleReader().read(file).castles().getFirst();

        // Traced through that shift: (-20,30) becomes (0,0), the cannon (-10,50) becomes (10,20)
        // and the parsed throne (50,60) becomes (70,30). The width, given as 0, reads back as 100,
        // the span of the drawing.
        assertEquals(List.of(new Point(0, 0), new Point(100, 0), new Point(100, 100)),
            ((CastleDocument.Polygon) written.drawing().getFirst()).points());
        assertEquals(List.of(new Point(10, 20)), written.cannons());
        assertEquals(new Point(70, 30), written.throne());
        assertFalse(written.windVane().isSet());
        assertEquals(100, written.width());
    }

    /**
     * Each row gives the file text and a part of the message the exception must contain; '|'
     * separates the two because the texts hold spaces and semicolons.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "-5 |Invalid castle width -5",
        "100 1 2|Expected x coordinate",
        "-999 7|Data found after -999 file terminator",
        "100 * open|Unterminated comment",
        "100; 2|Unexpected character ';'",
        "99999999999|Integer outside the supported range",
        "CASTLE -3 -1 -999|Unknown drawing command -3",
        "CASTLE 5 5 -4 -1 -999|Unexpected polygon marker -4"})
    void malformedFilesAreRejectedWithTheReason(String text, String reason) {
        // CASTLE in a row stands for the castle cut before its first -2, so it has no drawing and
        // the numbers after it are read as drawing commands.
        String source = text.replace("CASTLE", CASTLE.substring(0, CASTLE.indexOf(" -2")));
        IOException error = assertThrows(IOException.class, () -> read(source));
        assertTrue(error.getMessage().contains(reason), error.getMessage());
    }
}
