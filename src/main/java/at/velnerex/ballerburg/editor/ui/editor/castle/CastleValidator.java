/*
 * Checks a castle document and returns localized problems for the problems panel. Errors cover a
 * missing throne, resource room, wind vane or masonry wall, elements spread too wide, rooms not
 * fully inside a wall polygon, and element rectangles overlapping each other or polygons. Warnings
 * cover zero resource amounts and a castle with no cannons. Every placed element is treated as an
 * axis-aligned rectangle: fixed sizes for throne, cannon and wind vane, and the castle's room
 * sizes for money, balls and powder. Polygons are classified by replaying the drawing commands in
 * order and tracking the last fill style and fill index, so a polygon is wall when the masonry
 * style is in effect at that point.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;
import at.velnerex.ballerburg.editor.ui.editor.problems.ProblemsPanel;

import hgb.lib.HGBaseText;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public final class CastleValidator {
    /**
     * Limit in document units on the span from the leftmost x to the rightmost right edge over all
     * polygons and placed elements.
     */
    private static final int MAX_CASTLE_ELEMENT_WIDTH = 200;

    private record PositionedArea(CastleDocument.Point position, CastleDocument.Size size) {}

    /**
     * Pairs two areas with the text key that is reported as an error when their rectangles
     * intersect.
     */
    private record OverlapCheck(
            PositionedArea first,
            PositionedArea second,
            String localizationKey
    ) {}

    /**
     * Fixed footprints for elements that have no size in the document; they are used for the
     * width, wall and overlap checks.
     */
    private static final CastleDocument.Size THRONE_SIZE = new CastleDocument.Size(
            CastleFileFormat.THRONE_WIDTH, CastleFileFormat.THRONE_HEIGHT);
    private static final CastleDocument.Size CANNON_SIZE = new CastleDocument.Size(
            CastleFileFormat.CANNON_WIDTH, CastleFileFormat.CANNON_HEIGHT);
    private static final CastleDocument.Size WIND_VANE_SIZE = new CastleDocument.Size(
            CastleFileFormat.WIND_VANE_WIDTH, CastleFileFormat.WIND_VANE_HEIGHT);

    public List<ProblemsPanel.Problem> validate(CastleDocument.Castle castle) {
        List<ProblemsPanel.Problem> problems = new ArrayList<>();
        // A null castle yields an empty list rather than an error.
        if (castle == null) {
            return problems;
        }

        // Computed once. It feeds the missing-wall error and gates the inside-wall checks: with no
        // masonry polygon every placed room would fail isInsideWall, repeating the missing-wall
        // error as outside errors.
        boolean hasWall = hasWall(castle);
        addMissingProblem(problems, hasPoint(castle.throne()), "problems.missing_throne");
        addMissingProblem(problems, hasPoint(castle.money()), "problems.missing_money");
        addMissingProblem(problems, hasPoint(castle.balls()), "problems.missing_balls");
        addMissingProblem(problems, hasPoint(castle.powder()), "problems.missing_powder");
        addMissingProblem(problems, hasPoint(castle.windVane()), "problems.missing_windvane");
        addMissingProblem(problems, hasWall, "problems.missing_wall");
        addMissingProblem(problems, hasElementWidth(castle), "problems.elements_too_wide");

        if (hasWall) {
            addMissingProblem(problems, isInsideWall(castle, castle.throne(), THRONE_SIZE), "problems.throne_outside_wall");
            addMissingProblem(problems, isInsideWall(castle, castle.money(), castle.moneyRoom()), "problems.money_outside_wall");
            addMissingProblem(problems, isInsideWall(castle,castle.balls(), castle.ballRoom()), "problems.balls_outside_wall");
            addMissingProblem(problems, isInsideWall(castle, castle.powder(), castle.powderRoom()), "problems.powder_outside_wall");
        }

        // Areas are built even for unset points; addOverlapProblems skips any pair with an unset
        // side.
        PositionedArea throne = new PositionedArea(castle.throne(), THRONE_SIZE);
        PositionedArea money = new PositionedArea(castle.money(), castle.moneyRoom());
        PositionedArea balls = new PositionedArea(castle.balls(), castle.ballRoom());
        PositionedArea powder = new PositionedArea(castle.powder(), castle.powderRoom());

        addOverlapProblems(problems,
                new OverlapCheck(throne, money, "problems.overlap_throne_money"),
                new OverlapCheck(throne, balls, "problems.overlap_throne_balls"),
                new OverlapCheck(throne, powder, "problems.overlap_throne_powder"),
                new OverlapCheck(money, balls, "problems.overlap_money_balls"),
                new OverlapCheck(money, powder, "problems.overlap_money_powder"),
                new OverlapCheck(balls, powder, "problems.overlap_balls_powder")
        );

        addCannonOverlapProblems(problems, castle, throne, money, balls, powder);
        addWindVaneOverlapProblems(problems, castle, throne, money, balls, powder);

        // Each warning applies only when its element is placed. For people the presence test is
        // people >= 0, so that warning fires exactly when the count is 0.
        addZeroWarning(problems, hasPoint(castle.money()), castle.resources().money(), "problems.zero_money");
        addZeroWarning(problems, hasPoint(castle.powder()), castle.resources().powder(), "problems.zero_powder");
        addZeroWarning(problems, hasPoint(castle.balls()), castle.resources().balls(), "problems.zero_balls");
        addZeroWarning(problems, castle.resources().people() >= 0, castle.resources().people(), "problems.zero_people");

        if (castle.cannons().isEmpty()) {
            problems.add(problem(ProblemsPanel.ProblemSeverity.WARNING, "problems.no_cannons"));
        }

        return problems;
    }

    private boolean hasWall(CastleDocument.Castle castle) {
        // Starting at style 2 and index 9 means polygons drawn before any FillStyle command count
        // as masonry.
        int fillStyle = CastleFileFormat.FILL_STYLE_PATTERN;
        int fillIndex = CastleFileFormat.FILL_INDEX_MASONRY;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.FillStyle fillStyleCommand) {
                fillStyle = fillStyleCommand.style();
                fillIndex = fillStyleCommand.index();
            } else if (command instanceof CastleDocument.Polygon && isMasonry(fillStyle, fillIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the castle is narrow enough. Example: polygons from x 10 to 150 and a
     * cannon at x 190 give right 210 and span 200, which passes; a cannon at x 191 gives 201,
     * which fails.
     */
    private boolean hasElementWidth(CastleDocument.Castle castle) {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;

        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.Polygon(List<CastleDocument.Point> points)) {
                for (CastleDocument.Point point : points) {
                    left = Math.min(left, point.x());
                    right = Math.max(right, point.x());
                }
            }
        }

        if (hasPoint(castle.throne())) {
            left = Math.min(left, castle.throne().x());
            right = Math.max(right, castle.throne().x() + THRONE_SIZE.width());
        }
        if (hasPoint(castle.money())) {
            left = Math.min(left, castle.money().x());
            right = Math.max(right, castle.money().x() + castle.moneyRoom().width());
        }
        if (hasPoint(castle.powder())) {
            left = Math.min(left, castle.powder().x());
            right = Math.max(right, castle.powder().x() + castle.powderRoom().width());
        }
        if (hasPoint(castle.balls())) {
            left = Math.min(left, castle.balls().x());
            right = Math.max(right, castle.balls().x() + castle.ballRoom().width());
        }
        if (hasPoint(castle.windVane())) {
            left = Math.min(left, castle.windVane().x());
            right = Math.max(right, castle.windVane().x() + WIND_VANE_SIZE.width());
        }
        for (CastleDocument.Point cannon : castle.cannons()) {
            left = Math.min(left, cannon.x());
            right = Math.max(right, cannon.x() + CANNON_SIZE.width());
        }

        // Left stays at MAX_VALUE only when there are no polygon points and no placed elements,
        // and an empty castle passes.
        return left == Integer.MAX_VALUE || right - left <= MAX_CASTLE_ELEMENT_WIDTH;
    }

    private void addCannonOverlapProblems(
            List<ProblemsPanel.Problem> problems,
            CastleDocument.Castle castle,
            PositionedArea throne,
            PositionedArea money,
            PositionedArea balls,
            PositionedArea powder
    ) {
        // Each cannon is checked against the rooms, every polygon and only the later cannons
        // (otherIndex starts at i + 1), so each cannon pair is reported at most once.
        for (int i = 0; i < castle.cannons().size(); i++) {
            PositionedArea cannon = new PositionedArea(castle.cannons().get(i), CANNON_SIZE);
            addOverlapProblems(problems,
                    new OverlapCheck(cannon, throne, "problems.overlap_cannon_throne"),
                    new OverlapCheck(cannon, money, "problems.overlap_cannon_money"),
                    new OverlapCheck(cannon, balls, "problems.overlap_cannon_balls"),
                    new OverlapCheck(cannon, powder, "problems.overlap_cannon_powder")
            );
            addPolygonOverlapProblems(problems, cannon.position(), cannon.size(), castle, "problems.overlap_cannon_wall", "problems.overlap_cannon_roof");

            for (int otherIndex = i + 1; otherIndex < castle.cannons().size(); otherIndex++) {
                PositionedArea otherCannon = new PositionedArea(castle.cannons().get(otherIndex), CANNON_SIZE);
                addOverlapProblems(problems, new OverlapCheck(cannon, otherCannon, "problems.overlap_cannon_cannon"));
            }
        }
    }

    private void addWindVaneOverlapProblems(
            List<ProblemsPanel.Problem> problems,
            CastleDocument.Castle castle,
            PositionedArea throne,
            PositionedArea money,
            PositionedArea balls,
            PositionedArea powder
    ) {
        // Built even when the wind vane is unset; the overlap and polygon helpers then skip it.
        PositionedArea windVane = new PositionedArea(castle.windVane(), WIND_VANE_SIZE);
        addOverlapProblems(problems,
                new OverlapCheck(windVane, throne, "problems.overlap_windvane_throne"),
                new OverlapCheck(windVane, money, "problems.overlap_windvane_money"),
                new OverlapCheck(windVane, balls, "problems.overlap_windvane_balls"),
                new OverlapCheck(windVane, powder, "problems.overlap_windvane_powder")
        );
        for (CastleDocument.Point cannon : castle.cannons()) {
            addOverlapProblems(problems, new OverlapCheck(windVane, new PositionedArea(cannon, CANNON_SIZE), "problems.overlap_windvane_cannon"));
        }
        addPolygonOverlapProblems(problems, windVane.position(), windVane.size(), castle, "problems.overlap_windvane_wall", "problems.overlap_windvane_roof");
    }

    private void addPolygonOverlapProblems(
            List<ProblemsPanel.Problem> problems,
            CastleDocument.Point position,
            CastleDocument.Size size,
            CastleDocument.Castle castle,
            String wallTextKey,
            String roofTextKey
    ) {
        // Unset elements have no rectangle to test, so they produce no wall or roof errors.
        if (!hasPoint(position)) {
            return;
        }

        Rectangle2D area = rectangle(position, size);
        int fillStyle = CastleFileFormat.FILL_STYLE_PATTERN;
        int fillIndex = CastleFileFormat.FILL_INDEX_MASONRY;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.FillStyle fillStyleCommand) {
                fillStyle = fillStyleCommand.style();
                fillIndex = fillStyleCommand.index();
            } else if (command instanceof CastleDocument.Polygon polygon && polygonIntersects(polygon, area)) {
                problems.add(problem(ProblemsPanel.ProblemSeverity.ERROR, isMasonry(fillStyle, fillIndex) ? wallTextKey : roofTextKey));
            }
        }
    }

    /**
     * An unset element counts as inside, so it only gets its missing error. Contains needs the
     * whole rectangle inside a single masonry polygon, so a room spanning two adjacent wall
     * polygons fails.
     */
    private boolean isInsideWall(CastleDocument.Castle castle, CastleDocument.Point position, CastleDocument.Size size) {
        if (!hasPoint(position)) {
            return true;
        }

        Rectangle2D area = rectangle(position, size);
        int fillStyle = CastleFileFormat.FILL_STYLE_PATTERN;
        int fillIndex = CastleFileFormat.FILL_INDEX_MASONRY;
        for (CastleDocument.DrawingCommand command : castle.drawing()) {
            if (command instanceof CastleDocument.FillStyle fillStyleCommand) {
                fillStyle = fillStyleCommand.style();
                fillIndex = fillStyleCommand.index();
            } else if (command instanceof CastleDocument.Polygon polygon && isMasonry(fillStyle, fillIndex) && polygonContains(polygon, area)) {
                return true;
            }
        }
        return false;
    }

    private void addOverlapProblems(List<ProblemsPanel.Problem> problems, OverlapCheck... checks) {
        for (OverlapCheck check : checks) {
            PositionedArea first = check.first();
            PositionedArea second = check.second();
            // Rectangle2D.intersects uses strict comparisons, so rectangles that only share an
            // edge do not overlap: a throne at x 0 (width 30) and money at x 30 produce no error.
            if (hasPoint(first.position()) && hasPoint(second.position())
                    && rectangle(first.position(), first.size()).intersects(rectangle(second.position(), second.size()))) {
                problems.add(problem(ProblemsPanel.ProblemSeverity.ERROR, check.localizationKey()));
            }
        }
    }

    private void addMissingProblem(List<ProblemsPanel.Problem> problems, boolean isPresent, String localizationKey) {
        if (!isPresent) {
            problems.add(problem(ProblemsPanel.ProblemSeverity.ERROR, localizationKey));
        }
    }

    private void addZeroWarning(List<ProblemsPanel.Problem> problems, boolean isPresent, int value, String localizationKey) {
        if (isPresent && value == 0) {
            problems.add(problem(ProblemsPanel.ProblemSeverity.WARNING, localizationKey));
        }
    }

    private ProblemsPanel.Problem problem(ProblemsPanel.ProblemSeverity severity, String localizationKey) {
        // The message text is looked up with no arguments each time a problem is created.
        return new ProblemsPanel.Problem(severity, HGBaseText.getText(localizationKey, new String[0]));
    }

    private Rectangle2D rectangle(CastleDocument.Point position, CastleDocument.Size size) {
        // The position is the minimum corner, and the size extends toward larger x and y.
        return new Rectangle2D.Double(position.x(), position.y(), size.width(), size.height());
    }

    private boolean hasPoint(CastleDocument.Point point) {
        return point.isSet();
    }

    // Fill style 2 with fill index 9 marks polygons drawn as wall masonry.
    private boolean isMasonry(int fillStyle, int fillIndex) {
        return fillStyle == CastleFileFormat.FILL_STYLE_PATTERN
                && fillIndex == CastleFileFormat.FILL_INDEX_MASONRY;
    }

    private boolean polygonContains(CastleDocument.Polygon polygon, Rectangle2D area) {
        return polygonPath(polygon).contains(area);
    }

    private boolean polygonIntersects(CastleDocument.Polygon polygon, Rectangle2D area) {
        return polygonPath(polygon).intersects(area);
    }

    private Path2D polygonPath(CastleDocument.Polygon polygon) {
        Path2D path = new Path2D.Double();
        // Assumes the polygon has at least one point; getFirst throws on an empty list.
        CastleDocument.Point first = polygon.points().getFirst();
        path.moveTo(first.x(), first.y());
        for (int i = 1; i < polygon.points().size(); i++) {
            CastleDocument.Point point = polygon.points().get(i);
            path.lineTo(point.x(), point.y());
        }
        // Closing the path joins the last point to the first, so contains and intersects treat the
        // outline as a filled area under Path2D's default non-zero winding rule.
        path.closePath();
        return path;
    }
}
