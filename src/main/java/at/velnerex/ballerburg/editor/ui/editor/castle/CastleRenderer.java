/*
 * Paints a castle into a Graphics2D for one frame from an immutable RenderState, mapping castle
 * units to screen pixels as x = left + x * scale and y = bottom - y * scale, so castle y grows
 * upward from the bottom line. draw is the entry point: it paints the optional grid, then the
 * castle layers, then the polygon being created on top. Polygon fills come from two textures built
 * in code and anchored at the castle origin. Selection, hover and drag feedback is read only from
 * RenderState; apart from the static pattern images nothing is kept between calls.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** Renders a castle document without owning mouse state or editing operations. */
final class CastleRenderer {
    /**
     * Grid spacing in castle units; with a value of 1 a line is drawn at every whole unit.
     */
    private static final int GRID_SPACING = 1;
    private static final Color COLOR_GRID = new Color(210, 210, 210);
    private static final Color COLOR_SELECTED = new Color(255, 255, 0);
    private static final Color COLOR_HIGHLIGHTED = new Color(255, 100, 100);
    private static final Color COLOR_OUTLINE = new Color(45, 45, 45);
    private static final Color COLOR_FILL_DEFAULT = new Color(120, 130, 140);
    private static final Color COLOR_PATTERN_BRICK = new Color(35, 35, 35);
    private static final Color COLOR_PATTERN_MORTAR = new Color(245, 245, 245);
    /** Texture pixels per castle unit. */
    private static final int PATTERN_PIXELS_PER_UNIT = 4;
    /**
     * Both textures repeat every 12 castle units across; at 4 texture pixels per unit that is 48
     * pixels.
     */
    private static final int PATTERN_PERIOD = 12;
    /**
     * Masonry repeats every 6 units vertically, which holds two staggered courses of 3 units each.
     */
    private static final int MASONRY_PATTERN_HEIGHT = 6;
    /**
     * These initializers run in declaration order and read the color constants above, so they must
     * stay below them or those colors would still be null.
     */
    private static final BufferedImage MASONRY_PATTERN = createMasonryPattern();
    private static final BufferedImage ROOF_PATTERN = createRoofPattern();
    /**
     * Holds one resource type's sprite, room position and size, slot steps and item count. A
     * record compares array components by reference, so equals, hashCode and toString are
     * overridden to use the array contents.
     */
    private record ResourceDisplay(int[] sprite, CastleDocument.Point position,
                                     CastleDocument.Size room, int stepX, int stepY, int count) {
        @Override
        public boolean equals(Object other) {
            return this == other
                    || other instanceof ResourceDisplay(int[] otherSprite, CastleDocument.Point otherPosition,
                            CastleDocument.Size otherRoom, int otherStepX, int otherStepY, int otherCount)
                    && Arrays.equals(sprite, otherSprite) && Objects.equals(position, otherPosition)
                    && Objects.equals(room, otherRoom) && stepX == otherStepX && stepY == otherStepY
                    && count == otherCount;
        }

        @Override
        public int hashCode() {
            return Objects.hash(Arrays.hashCode(sprite), position, room, stepX, stepY, count);
        }

        @Override
        public String toString() {
            return "ResourceDisplay[sprite=" + Arrays.toString(sprite) + ", position=" + position + ", room=" + room
                    + ", stepX=" + stepX + ", stepY=" + stepY + ", count=" + count + "]";
        }
    }

    /**
     * Antialiasing is switched on for every pass. The creation preview is painted even without a
     * castle, and after the castle so it stays on top.
     */
    void draw(Graphics2D graphics, RenderState state) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (state.castle() != null) {
            if (state.gridVisible()) {
                drawGrid(graphics, state);
            }
            drawCastle(graphics, state);
        }
        if (state.polygonCreationMode()) {
            drawPolygonCreation(graphics, state);
        }
    }

    private void drawGrid(Graphics2D graphics, RenderState state) {
        double left = state.left();
        double bottom = state.bottom();
        double scale = state.scale();
        graphics.setColor(COLOR_GRID);
        graphics.setStroke(new BasicStroke(1f));
        // Converts the visible screen range back to castle units and rounds outward so partly
        // visible lines at the edges are included. For example left 100, scale 4 and width 400
        // give firstX -25 and lastX 75, which map to screen x 0 and 400.
        int firstX = (int) Math.floor(-left / scale / GRID_SPACING) * GRID_SPACING;
        int lastX = (int) Math.ceil((state.width() - left) / scale / GRID_SPACING) * GRID_SPACING;
        // Screen y grows downward while castle y grows upward, so the bottom screen edge (height)
        // gives the lowest castle y and screen 0 the highest.
        int firstY = (int) Math.floor((bottom - state.height()) / scale / GRID_SPACING) * GRID_SPACING;
        int lastY = (int) Math.ceil(bottom / scale / GRID_SPACING) * GRID_SPACING;
        for (int x = firstX; x <= lastX; x++) {
            double screenX = left + x * scale;
            graphics.draw(new Line2D.Double(screenX, 0, screenX, state.height()));
        }
        for (int y = firstY; y <= lastY; y++) {
            double screenY = bottom - y * scale;
            graphics.draw(new Line2D.Double(0, screenY, state.width(), screenY));
        }
    }

    /**
     * Later layers paint over earlier ones: resource sprites sit on their white areas, and the
     * edge hover marker lies above everything else.
     */
    private void drawCastle(Graphics2D graphics, RenderState state) {
        drawCastlePolygons(graphics, state);
        drawThrone(graphics, state);
        drawResourceAreas(graphics, state);
        drawCannons(graphics, state);
        drawResourceContents(graphics, state);
        drawWindVane(graphics, state);
        drawEdgeHover(graphics, state.edgeHoverMarker());
    }

    private void drawCastlePolygons(Graphics2D graphics, RenderState state) {
        // Masonry is used until the first FillStyle command; each FillStyle then applies to every
        // polygon after it, which matches the style-then-polygon pairs that
        // CastlePolygonEditor.add writes.
        Paint fill = paintFor(new CastleDocument.FillStyle(
                CastleFileFormat.FILL_STYLE_PATTERN, CastleFileFormat.FILL_INDEX_MASONRY), state);
        graphics.setStroke(new BasicStroke(1f));
        for (CastleDocument.DrawingCommand command : state.castle().drawing()) {
            if (command instanceof CastleDocument.FillStyle style) {
                fill = paintFor(style, state);
            } else if (command instanceof CastleDocument.Polygon polygon) {
                drawPolygon(graphics, polygon, fill, state);
            }
        }
    }

    private void drawPolygon(Graphics2D graphics, CastleDocument.Polygon polygon,
                             Paint fill, RenderState state) {
        // The path is closed; an empty point list makes createPolygonPath throw.
        Path2D path = createPolygonPath(polygon.points(), state.left(), state.bottom(), state.scale(), true);
        graphics.setPaint(fill);
        graphics.fill(path);
        graphics.setColor(COLOR_OUTLINE);
        graphics.draw(path);
        // Vertex handles appear only for the polygon instance held in the state, compared by
        // reference.
        if (polygon == state.selectedPolygon()) {
            drawSelectedPolygonPoints(graphics, polygon, state);
        }
    }

    private void drawSelectedPolygonPoints(Graphics2D graphics,
                                           CastleDocument.Polygon polygon, RenderState state) {
        for (int index = 0; index < polygon.points().size(); index++) {
            CastleDocument.Point point = polygon.points().get(index);
            double screenX = state.left() + point.x() * state.scale();
            double screenY = state.bottom() - point.y() * state.scale();
            // The selected vertex gets an 8-pixel yellow square and the others a 6-pixel one; an
            // index outside the list marks none as selected.
            if (index == state.selectedPointIndex()) {
                graphics.setColor(COLOR_SELECTED);
                graphics.fill(new Rectangle2D.Double(screenX - 4, screenY - 4, 8, 8));
            } else {
                graphics.setColor(COLOR_HIGHLIGHTED);
                graphics.fill(new Rectangle2D.Double(screenX - 3, screenY - 3, 6, 6));
            }
        }
    }

    private void drawThrone(Graphics2D graphics, RenderState state) {
        CastleDocument.Castle castle = state.castle();
        CastleDocument.Point throne = castle.throne();
        // An unset throne draws nothing, not even its white area.
        if (!isPositioned(throne)) {
            return;
        }
        // The throne area has a fixed size of 30 by 25 castle units, with the throne point as its
        // lower-left corner.
        CastleDocument.Size size = new CastleDocument.Size(
                CastleFileFormat.THRONE_WIDTH, CastleFileFormat.THRONE_HEIGHT);
        drawArea(graphics, throne, size, state);
        if (state.selectedThrone()) {
            // Same rectangle that drawArea fills: the top edge is castle y plus height, converted
            // to screen.
            Rectangle2D throneBounds = new Rectangle2D.Double(
                    state.left() + throne.x() * state.scale(),
                    state.bottom() - (throne.y() + size.height()) * state.scale(),
                    size.width() * state.scale(), size.height() * state.scale());
            drawSelectionOutline(graphics, throneBounds);
        }
        drawSprite(graphics, Sprites.KING, throne, state);
    }

    private void drawResourceAreas(Graphics2D graphics, RenderState state) {
        CastleDocument.Castle castle = state.castle();
        drawResourceArea(graphics, castle.money(), castle.moneyRoom(), ResourceArea.MONEY, state);
        drawResourceArea(graphics, castle.powder(), castle.powderRoom(), ResourceArea.POWDER, state);
        drawResourceArea(graphics, castle.balls(), castle.ballRoom(), ResourceArea.BALLS, state);
    }

    /**
     * Resource areas are drawn without an isPositioned check, unlike the throne and wind vane;
     * corner handles appear only for the area selected in the state.
     */
    private void drawResourceArea(Graphics2D graphics, CastleDocument.Point position,
                                  CastleDocument.Size size, ResourceArea area, RenderState state) {
        drawArea(graphics, position, size, state);
        if (state.selectedResourceArea() == area) {
            drawCornerPoints(graphics, position, size, state);
        }
    }

    private void drawCannons(Graphics2D graphics, RenderState state) {
        for (int index = 0; index < state.castle().cannons().size(); index++) {
            CastleDocument.Point cannon = state.castle().cannons().get(index);
            drawSprite(graphics, Sprites.CANNON, cannon, state);
            // A cannon is selected by its position in the castle's cannon list; the outline bounds
            // come from CastleViewPanel, not from a computation in this class.
            if (index == state.selectedCannonIndex()) {
                drawSelectionOutline(graphics, CastleViewPanel.calculateCannonRectangle(
                        cannon, state.left(), state.bottom(), state.scale()));
            }
        }
    }

    private void drawResourceContents(Graphics2D graphics, RenderState state) {
        CastleDocument.Castle castle = state.castle();
        // Amounts become sprite counts: one money sprite per started 150 and one powder sprite per
        // started 30, while balls are drawn one per ball. For example money 301 gives (301 + 149)
        // / 150 = 3 sprites.
        drawResources(graphics, new ResourceDisplay(Sprites.MONEY, castle.money(), castle.moneyRoom(),
                CastleFileFormat.MONEY_WIDTH, CastleFileFormat.MONEY_HEIGHT,
                divideRoundedUp(castle.resources().money(), CastleFileFormat.MONEY_PER_UNIT)), state);
        drawResources(graphics, new ResourceDisplay(Sprites.POWDER, castle.powder(), castle.powderRoom(),
                CastleFileFormat.POWDER_WIDTH, CastleFileFormat.POWDER_HEIGHT,
                divideRoundedUp(castle.resources().powder(), CastleFileFormat.POWDER_PER_UNIT)), state);
        drawResources(graphics, new ResourceDisplay(Sprites.BALL, castle.balls(), castle.ballRoom(),
                CastleFileFormat.CANNONBALL_WIDTH, CastleFileFormat.CANNONBALL_HEIGHT,
                castle.resources().balls()), state);
    }

    private void drawWindVane(Graphics2D graphics, RenderState state) {
        CastleDocument.Point windVane = state.castle().windVane();
        if (!isPositioned(windVane)) {
            return;
        }
        drawSprite(graphics, Sprites.WIND_VANE, windVane, state);
        if (state.selectedWindVane()) {
            drawSelectionOutline(graphics, CastleViewPanel.calculateWindVaneRectangle(
                    windVane, state.left(), state.bottom(), state.scale()));
        }
    }

    /**
     * The marker is already in screen coordinates and is drawn as an 8-pixel yellow square; null
     * means no marker.
     */
    private void drawEdgeHover(Graphics2D graphics, Point2D marker) {
        if (marker != null) {
            graphics.setColor(COLOR_SELECTED);
            graphics.fill(new Rectangle2D.Double(marker.getX() - 4, marker.getY() - 4, 8, 8));
        }
    }

    private void drawArea(Graphics2D graphics, CastleDocument.Point position,
                          CastleDocument.Size size, RenderState state) {
        // Converts the area's lower-left castle corner to the screen rectangle's top-left by
        // adding the height before flipping y.
        Rectangle2D area = new Rectangle2D.Double(
                state.left() + position.x() * state.scale(),
                state.bottom() - (position.y() + size.height()) * state.scale(),
                size.width() * state.scale(), size.height() * state.scale());
        graphics.setColor(Color.WHITE);
        graphics.fill(area);
    }

    private void drawSprite(Graphics2D graphics, int[] sprite,
                            CastleDocument.Point position, RenderState state) {
        Sprites.draw(graphics, sprite, state.left() + position.x() * state.scale(),
                state.bottom() - position.y() * state.scale(), state.scale());
    }

    private void drawResources(Graphics2D graphics,
                               ResourceDisplay display, RenderState state) {
        // Negative counts are treated as zero. Slots are filled row by row from the room's
        // lower-left corner, stepping stepX across the width and stepY up the height; remaining is
        // decremented in the inner loop's update, so filling can stop partway through a row. For
        // example a room 30 wide with stepX 6 has slots at x 0, 6, 12, 18 and 24, five per row.
        int remaining = Math.max(0, display.count());
        for (int y = 0; remaining > 0 && y < display.room().height(); y += display.stepY()) {
            for (int x = 0; remaining > 0 && x < display.room().width(); x += display.stepX(), remaining--) {
                drawSprite(graphics, display.sprite(), new CastleDocument.Point(
                        display.position().x() + x, display.position().y() + y), state);
            }
        }
        // A second pass walks the same slot grid and calls the Sprites.draw overload with 0.15f
        // for every slot at or beyond count, which are the slots the first pass left empty; with a
        // count of zero or less every slot gets this call.
        int slotIndex = 0;
        for (int y = 0; y < display.room().height(); y += display.stepY()) {
            for (int x = 0; x < display.room().width(); x += display.stepX()) {
                if (slotIndex >= display.count()) {
                    Sprites.draw(graphics, display.sprite(),
                            state.left() + (display.position().x() + x) * state.scale(),
                            state.bottom() - (display.position().y() + y) * state.scale(),
                            state.scale(), 0.15f);
                }
                slotIndex++;
            }
        }
    }

    private void drawSelectionOutline(Graphics2D graphics, Rectangle2D bounds) {
        graphics.setColor(COLOR_SELECTED);
        // Restores the 1-pixel stroke so later drawing in the same pass does not keep the thicker
        // outline stroke.
        graphics.setStroke(new BasicStroke(2f));
        graphics.draw(bounds);
        graphics.setStroke(new BasicStroke(1f));
    }

    private int divideRoundedUp(int value, int divisor) {
        // Ceiling division for positive values, for example 31 with divisor 30 gives (31 + 29) /
        // 30 = 2; zero and negative values give 0.
        return value <= 0 ? 0 : (value + divisor - 1) / divisor;
    }

    private Paint paintFor(CastleDocument.FillStyle style, RenderState state) {
        BufferedImage pattern;
        // Only style 2 with index 11 or 9 gets a texture; any other style pair is filled with the
        // flat default color.
        if (style.style() == CastleFileFormat.FILL_STYLE_PATTERN
                && style.index() == CastleFileFormat.FILL_INDEX_ROOF) {
            pattern = ROOF_PATTERN;
        } else if (style.style() == CastleFileFormat.FILL_STYLE_PATTERN
                && style.index() == CastleFileFormat.FILL_INDEX_MASONRY) {
            pattern = MASONRY_PATTERN;
        } else {
            return COLOR_FILL_DEFAULT;
        }
        double scale = state.scale();
        // The anchor scales with zoom, so one texture period always covers 12 castle units across
        // and 6 (masonry) or 12 (roof) units up. Placing it at left and bottom - height puts a
        // period corner on the castle origin, so the pattern stays fixed to the castle when the
        // view moves.
        double width = PATTERN_PERIOD * scale;
        double height = (pattern == MASONRY_PATTERN ? MASONRY_PATTERN_HEIGHT : PATTERN_PERIOD) * scale;
        Rectangle2D anchor = new Rectangle2D.Double(
                state.left(), state.bottom() - height, width, height);
        return new TexturePaint(pattern, anchor);
    }

    private static BufferedImage createMasonryPattern() {
        // Builds a 48 by 24 pixel brick image: two courses of 12 pixels, each with a 2-pixel
        // mortar line at its top and a 2-pixel vertical joint every 24 pixels. The second course
        // is shifted by 12 pixels, half a brick, so its joints fall at x 12 and 36 instead of 0
        // and 24.
        int width = PATTERN_PERIOD * PATTERN_PIXELS_PER_UNIT;
        int courseHeight = MASONRY_PATTERN_HEIGHT * PATTERN_PIXELS_PER_UNIT / 2;
        BufferedImage pattern = new BufferedImage(width, courseHeight * 2, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < pattern.getHeight(); y++) {
            int course = y / courseHeight;
            int verticalOffset = course == 0 ? 0 : width / 4;
            for (int x = 0; x < width; x++) {
                boolean mortar = (y % courseHeight) < 2 || ((x + verticalOffset) % (width / 2)) < 2;
                pattern.setRGB(x, y, (mortar ? COLOR_PATTERN_MORTAR : COLOR_PATTERN_BRICK).getRGB());
            }
        }
        return pattern;
    }

    private static BufferedImage createRoofPattern() {
        // Builds a 48 by 48 pixel image in the dark color, then outlines diamond tiles in two rows
        // centred at y 12 and 36, spaced 24 pixels apart. Row 0 starts at x 12 and row 1 at x 0,
        // so the rows are offset by half a tile.
        int tileSpacing = PATTERN_PERIOD * PATTERN_PIXELS_PER_UNIT / 2;
        int period = tileSpacing * 2;
        int tileRadius = 4;
        BufferedImage pattern = new BufferedImage(period, period, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < period; y++) {
            for (int x = 0; x < period; x++) {
                pattern.setRGB(x, y, COLOR_PATTERN_BRICK.getRGB());
            }
        }
        for (int row = 0; row < period / tileSpacing; row++) {
            int centerY = tileSpacing / 2 + row * tileSpacing;
            int horizontalOffset = (row & 1) == 0 ? tileSpacing / 2 : 0;
            for (int centerX = horizontalOffset; centerX < period + tileSpacing; centerX += tileSpacing) {
                drawRoofTile(pattern, centerX, centerY, tileRadius);
            }
        }
        return pattern;
    }

    private static void drawRoofTile(BufferedImage pattern,
                                     int centerX, int centerY, int tileRadius) {
        // Sets only pixels where |offsetX| + |offsetY| equals the radius, giving a diamond
        // outline. floorMod wraps coordinates, so a tile crossing an edge continues on the
        // opposite side and the repeated texture has no seam; for example centre x 0 with radius 4
        // puts the left tip at x -4, written to x 44.
        int period = pattern.getWidth();
        for (int offsetY = -tileRadius; offsetY <= tileRadius; offsetY++) {
            for (int offsetX = -tileRadius; offsetX <= tileRadius; offsetX++) {
                if (Math.abs(offsetX) + Math.abs(offsetY) == tileRadius) {
                    int x = Math.floorMod(centerX + offsetX, period);
                    int y = Math.floorMod(centerY + offsetY, period);
                    pattern.setRGB(x, y, COLOR_PATTERN_MORTAR.getRGB());
                }
            }
        }
    }

    private void drawCornerPoints(Graphics2D graphics,
                                  CastleDocument.Point position,
                                  CastleDocument.Size size,
                                  RenderState state) {
        // y is the area's top screen edge, so y + height is its bottom edge.
        double x = state.left() + position.x() * state.scale();
        double y = state.bottom() - (position.y() + size.height()) * state.scale();
        double width = size.width() * state.scale();
        double height = size.height() * state.scale();
        // Corner numbers in castle terms are 0 lower-left, 1 lower-right, 2 upper-left and 3
        // upper-right; they are compared directly with draggingResourceCorner.
        drawCornerPoint(graphics, 0, x, y + height, state);
        drawCornerPoint(graphics, 1, x + width, y + height, state);
        drawCornerPoint(graphics, 2, x, y, state);
        drawCornerPoint(graphics, 3, x + width, y, state);
    }

    private void drawCornerPoint(Graphics2D graphics, int corner, double x, double y, RenderState state) {
        // The corner being dragged is drawn 8 pixels wide in yellow, the others 6 pixels wide in
        // the highlight color.
        boolean dragging = state.draggingResourceCorner() == corner;
        double halfSize = dragging ? 4 : 3;
        graphics.setColor(dragging ? COLOR_SELECTED : COLOR_HIGHLIGHTED);
        graphics.fill(new Rectangle2D.Double(x - halfSize, y - halfSize, halfSize * 2, halfSize * 2));
    }

    private void drawPolygonCreation(Graphics2D graphics, RenderState state) {
        List<CastleDocument.Point> points = state.creationPoints();
        // Nothing is drawn until there is a placed point or a mouse position.
        if (points.isEmpty() && state.mousePosition() == null) {
            return;
        }
        // Takes the fill index from CastlePolygonType.fillIndex, so the preview fill matches the
        // polygon that add will create; a null polygonType throws NullPointerException.
        Paint fill = paintFor(new CastleDocument.FillStyle(CastleFileFormat.FILL_STYLE_PATTERN,
                state.polygonType().fillIndex()), state);
        // With two or more points and a mouse position, the preview is closed through the cursor,
        // which is already in screen coordinates and is appended without conversion. Without a
        // mouse position only the open outline is drawn, and a single point draws just its marker.
        if (points.size() >= 2 && state.mousePosition() != null) {
            Path2D path = createPolygonPath(points, state.left(), state.bottom(), state.scale(), false);
            path.lineTo(state.mousePosition().getX(), state.mousePosition().getY());
            path.closePath();
            graphics.setPaint(fill);
            graphics.fill(path);
            graphics.setColor(COLOR_OUTLINE);
            graphics.setStroke(new BasicStroke(1f));
            graphics.draw(path);
        } else if (points.size() >= 2) {
            Path2D path = createPolygonPath(points, state.left(), state.bottom(), state.scale(), false);
            graphics.setColor(COLOR_OUTLINE);
            graphics.setStroke(new BasicStroke(1f));
            graphics.draw(path);
        }
        for (CastleDocument.Point point : points) {
            double screenX = state.left() + point.x() * state.scale();
            double screenY = state.bottom() - point.y() * state.scale();
            graphics.setColor(COLOR_SELECTED);
            graphics.fill(new Rectangle2D.Double(screenX - 4, screenY - 4, 8, 8));
        }
        if (state.mousePosition() != null) {
            graphics.setColor(Color.YELLOW);
            graphics.fill(new Rectangle2D.Double(
                    state.mousePosition().getX() - 4, state.mousePosition().getY() - 4, 8, 8));
        }
    }

    private Path2D createPolygonPath(List<CastleDocument.Point> points, double left,
                                     double bottom, double scale, boolean close) {
        Path2D path = new Path2D.Double();
        // getFirst throws NoSuchElementException on an empty list, so callers must pass at least
        // one point. With close false the caller can still extend the path, as the creation
        // preview does with the mouse position.
        CastleDocument.Point first = points.getFirst();
        path.moveTo(left + first.x() * scale, bottom - first.y() * scale);
        for (int index = 1; index < points.size(); index++) {
            CastleDocument.Point point = points.get(index);
            path.lineTo(left + point.x() * scale, bottom - point.y() * scale);
        }
        if (close) {
            path.closePath();
        }
        return path;
    }

    private boolean isPositioned(CastleDocument.Point point) { return point.isSet(); }

    /** Immutable interaction state supplied by the panel for one paint pass. */
    record RenderState(
            CastleDocument.Castle castle,
            CastleDocument.Polygon selectedPolygon,
            int selectedPointIndex,
            int selectedCannonIndex,
            boolean selectedThrone,
            boolean selectedWindVane,
            ResourceArea selectedResourceArea,
            int draggingResourceCorner,
            boolean gridVisible,
            boolean polygonCreationMode,
            CastlePolygonType polygonType,
            List<CastleDocument.Point> creationPoints,
            Point2D mousePosition,
            Point2D edgeHoverMarker,
            double left,
            double bottom,
            double scale,
            int width,
            int height) {
        /**
         * The compact constructor copies the list and the mutable points so later changes made by
         * the caller do not reach this state. List.copyOf rejects a null list or null points with
         * NullPointerException, while either Point2D may be null.
         */
        RenderState {
            creationPoints = List.copyOf(creationPoints);
            mousePosition = copyPoint(mousePosition);
            edgeHoverMarker = copyPoint(edgeHoverMarker);
        }

        private static Point2D copyPoint(Point2D point) {
            return point == null ? null : new Point2D.Double(point.getX(), point.getY());
        }
    }
}
