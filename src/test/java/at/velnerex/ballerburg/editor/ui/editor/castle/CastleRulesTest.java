/*
 * Builds castles from plain points and sizes, then checks the problem texts and severities
 * CastleValidator reports and how CastleHitTester maps a screen point to a cannon or the wind
 * vane. Each case starts from complete(), which has one cannon, every store, the wind vane and one
 * rectangular wall. It swaps in one or two altered elements, so any problem listed comes from that
 * change alone. The expected lists also fix the order in which the validator reports its problems.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleDocument.Point;
import at.velnerex.ballerburg.editor.model.CastleDocument.Size;
import at.velnerex.ballerburg.editor.ui.editor.problems.ProblemsPanel.Problem;
import at.velnerex.ballerburg.editor.ui.editor.problems.ProblemsPanel.ProblemSeverity;

import java.awt.geom.Point2D;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The validation and hit-testing rules the editing jobs rest on. */
public class CastleRulesTest {

    /**
     * Every castle built here has the same leading 0, the same three sizes and a list of four
     * zeros. Only the positions, the resources and the drawing vary, so the tests compare just
     * those.
     */
    static CastleDocument.Castle castle(List<Point> cannons, Point throne, Point windVane, Point money, Point powder,
            Point balls, CastleDocument.Resources resources, CastleDocument.DrawingCommand... drawing) {
        return new CastleDocument.Castle(0, cannons, throne, windVane, money, powder, balls, new Size(14, 20),
            new Size(18, 18), new Size(12, 12), resources, List.of(0, 0, 0, 0), List.of(drawing));
    }

    /**
     * A 200 by 100 rectangle from the origin. complete() puts its throne and stores inside it at y
     * 10, and its cannon and wind vane on top of it at y 102, so neither of those touches the
     * wall.
     */
    static final CastleDocument.Polygon WALL = new CastleDocument.Polygon(
        List.of(new Point(0, 0), new Point(200, 0), new Point(200, 100), new Point(0, 100)));
    /**
     * All four amounts are nonzero, so complete() raises none of the empty-store or no-people
     * warnings. The warnings test swaps in all zeros.
     */
    static final CastleDocument.Resources RESOURCES = new CastleDocument.Resources(300, 60, 4, 10);

    public static CastleDocument.Castle complete() {
        return castle(List.of(new Point(20, 102)), new Point(10, 10), new Point(150, 102), new Point(50, 10),
            new Point(80, 10), new Point(110, 10), RESOURCES, WALL);
    }

    /**
     * Reduces the problems to their texts in the validator's order, so one list comparison checks
     * both the wording and the order.
     */
    private static List<String> texts(CastleDocument.Castle castle) {
        return new CastleValidator().validate(castle).stream().map(Problem::text).toList();
    }

    @Test
    void aCompleteCastleInsideItsWallHasNoProblems() {
        assertEquals(List.of(), texts(complete()));
        // A null castle gives an empty problem list rather than an exception.
        assertEquals(List.of(), texts(null));
    }

    @Test
    void missingElementsAreErrors() {
        // The castle built here has no cannon and no drawing at all, and every single element is
        // left unset.
        Point unset = Point.unset();
        List<Problem> problems = new CastleValidator().validate(
            castle(List.of(), unset, unset, unset, unset, unset, RESOURCES));
        assertEquals(List.of("The throne is missing.", "The money store is missing.",
            "The cannonball store is missing.", "The powder store is missing.", "The wind vane is missing.",
            "The castle has no wall.", "The castle has no cannon."), problems.stream().map(Problem::text).toList());
        // Only the two ends are checked: the missing throne, listed first, is an error, while the
        // missing cannon, listed last, is only a warning.
        assertEquals(ProblemSeverity.ERROR, problems.getFirst().severity());
        assertEquals(ProblemSeverity.WARNING, problems.getLast().severity());
    }

    @Test
    void elementsOutsideTheWallOrOverlappingAreErrors() {
        CastleDocument.Castle base = complete();
        // Moving the money store to x 300 puts it past the wall's right edge at 200, which also
        // makes the castle too wide. The width problem is listed before the outside-the-wall one.
        assertEquals(List.of("The castle is too wide.", "The money store lies outside the wall."),
            texts(castle(base.cannons(), base.throne(), base.windVane(), new Point(300, 10), base.powder(),
                base.balls(), RESOURCES, WALL)));
        // Powder at (55, 15) sits only 5 units right of and above the money store at (50, 10),
        // less than either room size set in castle(), so the two areas overlap.
        assertEquals(List.of("The money store overlaps the powder store."),
            texts(castle(base.cannons(), base.throne(), base.windVane(), base.money(), new Point(55, 15),
                base.balls(), RESOURCES, WALL)));
        // At y 50 the cannon and the wind vane sit within the wall's height of 0 to 100 rather
        // than on top of it at 102, so both overlap the wall.
        assertEquals(List.of("A cannon overlaps the wall.", "The wind vane overlaps the wall."),
            texts(castle(List.of(new Point(20, 50)), base.throne(), new Point(150, 50), base.money(), base.powder(),
                base.balls(), RESOURCES, WALL)));
        // A second cannon at x 145 stands at the same height as the wind vane at x 150, so the two
        // overlap. No other problem is reported.
        assertEquals(List.of("The wind vane overlaps a cannon."),
            texts(castle(List.of(new Point(20, 102), new Point(145, 102)), base.throne(), base.windVane(),
                base.money(), base.powder(), base.balls(), RESOURCES, WALL)));
    }

    @Test
    void emptyStoresAndNoPeopleAreWarnings() {
        CastleDocument.Castle base = complete();
        List<Problem> problems = new CastleValidator().validate(castle(base.cannons(), base.throne(),
            base.windVane(), base.money(), base.powder(), base.balls(), new CastleDocument.Resources(0, 0, 0, 0), WALL));
        assertEquals(List.of("The castle has no money.", "The castle has no powder.", "The castle has no cannonballs.",
            "The castle has no people."), problems.stream().map(Problem::text).toList());
        assertTrue(problems.stream().allMatch(p -> p.severity() == ProblemSeverity.WARNING));
    }

    @Test
    void cannonsAndTheWindVaneAreHitWithinTheirDrawnBoxes() {
        CastleDocument.Castle castle = complete();
        CastleHitTester hitTester = new CastleHitTester();
        // Left 0, bottom 400, scale 2: the cannon at (20, 102) covers x 40 to 80 and y 174 to 198.
        assertEquals(0, hitTester.findClickedCannonIndex(castle, 0, 400, 2, new Point2D.Double(41, 175)));
        assertEquals(0, hitTester.findClickedCannonIndex(castle, 0, 400, 2, new Point2D.Double(79, 197)));
        assertEquals(-1, hitTester.findClickedCannonIndex(castle, 0, 400, 2, new Point2D.Double(81, 190)));
        assertEquals(-1, hitTester.findClickedCannonIndex(castle, 0, 400, 2, new Point2D.Double(50, 199)));
        // The wind vane at (150, 102) covers x 300 to 322 and y 168 to 196.
        assertTrue(hitTester.isWindVaneClicked(castle, 0, 400, 2, new Point2D.Double(301, 169)));
        // y 197 lies just below the vane's box, which ends at 196, so it misses. A castle whose
        // vane is unset is never hit, even at a point inside the old box.
        assertFalse(hitTester.isWindVaneClicked(castle, 0, 400, 2, new Point2D.Double(301, 197)));
        assertFalse(hitTester.isWindVaneClicked(castle(List.of(), castle.throne(), Point.unset(), castle.money(),
            castle.powder(), castle.balls(), RESOURCES, WALL), 0, 400, 2, new Point2D.Double(301, 169)));
    }
}
