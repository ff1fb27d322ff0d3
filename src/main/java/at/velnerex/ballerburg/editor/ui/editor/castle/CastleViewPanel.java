/*
 * Displays one castle document and keeps the view state around it: what is selected, the polygon
 * being drawn, the grid flag and the edge-hover marker. Zoom, scrolling and the mapping from model
 * units to panel pixels are handed to CastleViewTransformController, and selection bookkeeping to
 * CastleViewSelection. Every paint builds a fresh CastleRenderer.RenderState from these parts.
 * Model x grows to the right and model y grows upward, so screen y is always bottom minus y times
 * scale. Selection setters repaint only when the selection object reports a real change.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;
import at.velnerex.ballerburg.editor.ui.editor.EditorPanel;

import hgb.gui.HGBasePanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Renders the currently selected castle.
 */
public final class CastleViewPanel extends HGBasePanel {

    private final transient CastleBoundsCalculator boundsCalculator;

    /**
     * Holds zoom factor and anchoring offsets; every coordinate conversion here uses its
     * renderingParameters array, laid out as left, bottom, scale.
     */
    private final transient CastleViewTransformController transformController;

    private final transient CastleRenderer renderer;
    /**
     * May be null; painting then draws nothing beyond the background unless polygon creation is
     * active.
     */
    private transient CastleDocument.Castle castle;
    private final transient CastleViewSelection selection;
    private boolean gridVisible;
    private EditorPanel editorPanel;

    private final transient CastlePolygonCreation polygonCreation;

    /**
     * Run only when the selected polygon actually changes, never for point, cannon or other
     * selection changes.
     */
    private transient Runnable polygonSelectionListener;

    public CastleViewPanel() {
        this.selection = new CastleViewSelection();
        this.boundsCalculator = new CastleBoundsCalculator();
        this.transformController = new CastleViewTransformController(this, boundsCalculator);
        this.renderer = new CastleRenderer();
        this.polygonCreation = new CastlePolygonCreation();
        CastleMouseHandler mouseHandler = new CastleMouseHandler(this);
        addMouseListener(mouseHandler);
        CastleZoomHandler zoomHandler = new CastleZoomHandler(this);
        addMouseWheelListener(zoomHandler);
    }


    public void setEditorPanel(final EditorPanel editorPanel) {
        this.editorPanel = editorPanel;
    }

    /**
     * Sets whether the grid overlay should be displayed.
     *
     * @param visible {@code true} to show the grid overlay, {@code false} to hide it
     */
    public void setGridVisible(final boolean visible) {
        // Repaints only when the flag flips, so repeated calls with the same value cost nothing.
        if (this.gridVisible != visible) {
            this.gridVisible = visible;
            repaint();
        }
    }

    public boolean isGridVisible() {
        return this.gridVisible;
    }

    /**
     * Registers a listener that is invoked after the zoom factor has changed.
     *
     * @param zoomListener listener to invoke after zooming
     */
    public void setZoomListener(final Runnable zoomListener) {
        transformController.setZoomListener(zoomListener);
    }

    public void setPolygonSelectionListener(final Runnable listener) {
        this.polygonSelectionListener = listener;
    }

    /**
     * Full switch to another castle: clears the object selection and any polygon in progress,
     * resets zoom to 1 with zero offsets (which notifies the zoom listener), then sizes and
     * centers the view.
     */
    public void setCastle(final CastleDocument.Castle castle) {
        this.castle = castle;
        selection.clearForCastleSelection();
        polygonCreation.clearForCastleSelection();
        transformController.reset();
        updatePreferredSize();
        centerCastle();
        // Centers a second time after pending events have run, by which point the layout requested
        // by updatePreferredSize has been applied and the viewport sizes match the new preferred
        // size.
        SwingUtilities.invokeLater(this::centerCastle);
        repaint();
    }

    /**
     * Updates the displayed castle without resetting the zoom level or scroll position.
     *
     * @param castle the updated castle, maybe {@code null}
     */
    public void updateCastle(final CastleDocument.Castle castle) {
        // Keeps selection, zoom factor and offsets; only the preferred size is recomputed because
        // the castle bounds may have changed.
        this.castle = castle;
        updatePreferredSize();
        repaint();
    }

    CastleDocument.Castle getCastle() {
        return castle;
    }

    EditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void setSelectedPolygon(final CastleDocument.Polygon polygon) {
        // The listener runs after the repaint is requested and only when the selection object
        // reports that the polygon changed.
        if (selection.setSelectedPolygon(polygon)) {
            repaint();
            if (this.polygonSelectionListener != null) {
                this.polygonSelectionListener.run();
            }
        }
    }

    public CastleDocument.Polygon getSelectedPolygon() {
        return selection.selectedPolygon();
    }

    public int getSelectedPointIndex() {
        return selection.selectedPointIndex();
    }

    public void setSelectedPointIndex(final int index) {
        if (selection.setSelectedPointIndex(index)) {
            repaint();
        }
    }

    public int getSelectedCannonIndex() {
        return selection.selectedCannonIndex();
    }

    public void setSelectedCannonIndex(final int index) {
        if (selection.setSelectedCannonIndex(index)) {
            repaint();
        }
    }

    public boolean isSelectedThrone() {
        return selection.selectedThrone();
    }

    public void setSelectedThrone(final boolean selected) {
        if (selection.setSelectedThrone(selected)) {
            repaint();
        }
    }

    public boolean isSelectedWindVane() {
        return selection.selectedWindVane();
    }

    public void setSelectedWindVane(final boolean selected) {
        if (selection.setSelectedWindVane(selected)) {
            repaint();
        }
    }

    public ResourceArea getSelectedResourceArea() {
        return selection.selectedResourceArea();
    }

    public void setSelectedResourceArea(final ResourceArea resourceArea) {
        if (selection.setSelectedResourceArea(resourceArea)) {
            repaint();
        }
    }

    void setDraggingResourceCorner(final int cornerIndex) {
        if (selection.setDraggingResourceCorner(cornerIndex)) {
            repaint();
        }
    }

    void adjustZoom(final double multiplier, final Point mousePoint) {
        transformController.adjustZoom(multiplier, mousePoint);
    }

    void scrollByWheel(final MouseWheelEvent event, final boolean horizontal) {
        transformController.scrollByWheel(event, horizontal);
    }

    public double getZoomFactor() {
        return transformController.zoomFactor();
    }

    public void setZoomFactor(final double zoomFactor) {
        transformController.setZoomFactor(zoomFactor);
    }

    private void updatePreferredSize() {
        transformController.updatePreferredSize(castle);
    }

    private void centerCastle() {
        transformController.centerCastle();
    }

    /**
     * Same array the paint uses: index 0 is the screen x of model x 0, index 1 the screen y of
     * model y 0, index 2 pixels per model unit.
     */
    double[] getRenderingParameters() {
        return transformController.renderingParameters(castle);
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);

        // Nothing to draw without a castle unless a new polygon is being drawn, which must show
        // even with no castle loaded.
        if (castle == null && !polygonCreation.isActive()) {
            return;
        }

        // Works on a copy so changes the renderer makes to the graphics state do not reach the
        // caller's Graphics; the finally block disposes it on every path.
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            final double[] transform = transformController.renderingParameters(castle);
            final double scale = transform[2];

            Point2D edgeHoverMarker = null;
            // The marker is only computed when a polygon is selected and a hover position is
            // known; it stays null when the pointer is not within reach of any edge.
            if (castle != null && selection.selectedPolygon() != null && selection.edgeHoverPosition() != null) {
                edgeHoverMarker = findClosestPointOnEdge(selection.selectedPolygon(), selection.edgeHoverPosition(), transform[0], transform[1], scale);
            }

            final CastleRenderer.RenderState state = new CastleRenderer.RenderState(
                    castle,
                    selection.selectedPolygon(),
                    selection.selectedPointIndex(),
                    selection.selectedCannonIndex(),
                    selection.selectedThrone(),
                    selection.selectedWindVane(),
                    selection.selectedResourceArea(),
                    selection.draggingResourceCorner(),
                    gridVisible,
                    polygonCreation.isActive(),
                    polygonCreation.type(),
                    polygonCreation.points(),
                    polygonCreation.mousePosition(),
                    edgeHoverMarker,
                    transform[0],
                    transform[1],
                    scale,
                    getWidth(),
                    getHeight()
            );

            renderer.draw(g, state);
        } finally {
            g.dispose();
        }
    }

    /**
     * Maps the cannon anchor to screen space and returns its hit box. Example with left 24, bottom
     * 424, scale 4 and cannon at (10, 5): anchor at (64, 404), box at y 360 with size 80 by 48, so
     * it reaches 11 units above and 1 unit below the anchor.
     */
    static Rectangle2D.Double calculateCannonRectangle(final CastleDocument.Point cannon, final double left,
            final double bottom, final double scale) {
        final double screenX = left + cannon.x() * scale;
        final double screenY = bottom - cannon.y() * scale;

        // Cannons are 20 units wide and 12 units high, extending 11 units above the anchor point
        final double rectWidth = CastleFileFormat.CANNON_WIDTH * scale;
        final double rectHeight = CastleFileFormat.CANNON_HEIGHT * scale;

        return new Rectangle2D.Double(screenX, screenY - 11.0 * scale, rectWidth, rectHeight);
    }

    /**
     * Example with left 24, bottom 424, scale 4 and vane at (10, 5): anchor at (64, 404), box at
     * (64, 348) sized 44 by 56, so it lies wholly above and to the right of the anchor.
     */
    static Rectangle2D.Double calculateWindVaneRectangle(final CastleDocument.Point windVane, final double left,
            final double bottom, final double scale) {
        final double screenX = left + windVane.x() * scale;
        final double screenY = bottom - windVane.y() * scale;

        // Wind vanes are 11 units wide and 14 units high, with the anchor point at the bottom-left corner
        final double rectY = screenY - 14.0 * scale;
        final double rectWidth = CastleFileFormat.WIND_VANE_WIDTH * scale;
        final double rectHeight = 14.0 * scale;

        return new Rectangle2D.Double(screenX, rectY, rectWidth, rectHeight);
    }

    /**
     * Starts polygon creation mode for the specified type.
     *
     * @param type the type of polygon to create
     */
    public void startPolygonCreation(final CastlePolygonType type) {
        // Clears the object selection but leaves the edge hover position and the selected point
        // index untouched, as clearForPolygonCreation does not reset them.
        polygonCreation.start(type);
        selection.clearForPolygonCreation();
        updatePreferredSize();
        repaint();
    }

    /**
     * Cancels polygon creation mode.
     */
    public void cancelPolygonCreation() {
        polygonCreation.cancel();
        updatePreferredSize();
        repaint();
    }

    /**
     * Returns whether the view is currently in polygon creation mode.
     *
     * @return {@code true} if in creation mode, {@code false} otherwise
     */
    public boolean isInPolygonCreationMode() {
        return polygonCreation.isActive();
    }

    /**
     * Returns the type of polygon being created.
     *
     * @return the polygon type being created
     */
    public CastlePolygonType getPolygonType() {
        return polygonCreation.type();
    }

    List<CastleDocument.Point> getCreationPoints() {
        return polygonCreation.points();
    }

    /**
     * Repaints after each added point so the preview of the polygon in progress updates at once.
     */
    void addCreationPoint(final CastleDocument.Point point) {
        polygonCreation.addPoint(point);
        repaint();
    }

    /**
     * Notifies the view that the polygon creation is finished.
     */
    public void finishPolygonCreation() {
        polygonCreation.finish();
        repaint();
    }

    /**
     * Repaints on every call, even when the position is unchanged, unlike the selection setters.
     */
    void setMousePosition(final Point2D position) {
        polygonCreation.setMousePosition(position);
        repaint();
    }

    /**
     * Repaints only when the stored hover position really changes.
     */
    void setEdgeHoverPosition(final Point2D position) {
        if (selection.setEdgeHoverPosition(position)) {
            repaint();
        }
    }

    /**
     * Finds the index of the selected polygon's edge near the current hover position.
     * Returns -1 if no suitable edge is found.
     */
    int findEdgeIndexForHoverPosition(final double left, final double bottom, final double scale) {
        final CastleDocument.Polygon selectedPolygon = selection.selectedPolygon();
        final Point2D edgeHoverPosition = selection.edgeHoverPosition();
        if (selectedPolygon == null || edgeHoverPosition == null) {
            return -1;
        }

        // First, get the closest point on any edge
        final Point2D closestPoint = findClosestPointOnEdge(selectedPolygon, edgeHoverPosition, left, bottom, scale);

        // If no edge is close enough, return -1
        if (closestPoint == null) {
            return -1;
        }

        // Now we need to find which edge the closest point lies on
        final List<CastleDocument.Point> points = selectedPolygon.points();
        // Pixel thresholds, kept equal to those in findClosestPointOnEdge; if they differ, the
        // drawn marker and the returned index can point at different edges.
        final double edgeThreshold = 8.0;
        final double cornerThreshold = 10.0;

        // Returns the first edge in index order that is within range, not necessarily the nearest.
        // Edge i runs from point i to point i + 1 and the last edge wraps to point 0, so with four
        // points edge 3 joins point 3 to point 0.
        for (int i = 0; i < points.size(); i++) {
            final CastleDocument.Point p1 = points.get(i);
            final CastleDocument.Point p2 = points.get((i + 1) % points.size());

            // Model to screen: x is shifted by left, y is flipped around bottom because model y
            // grows upward.
            final double screenX1 = left + p1.x() * scale;
            final double screenY1 = bottom - p1.y() * scale;
            final double screenX2 = left + p2.x() * scale;
            final double screenY2 = bottom - p2.y() * scale;

            // Check if we're near a corner point (within 10 pixels)
            final double distToP1 = edgeHoverPosition.distance(screenX1, screenY1);
            final double distToP2 = edgeHoverPosition.distance(screenX2, screenY2);

            // Any edge with an end point within 10 pixels of the pointer is skipped, so hovering
            // at a vertex yields no hit for the two edges meeting there.
            if (distToP1 < cornerThreshold || distToP2 < cornerThreshold) {
                continue;
            }

            final Point2D closestOnSegment = closestPointOnSegment(edgeHoverPosition, screenX1, screenY1, screenX2, screenY2);
            final double distance = edgeHoverPosition.distance(closestOnSegment);

            if (distance < edgeThreshold) {
                // This is the edge where the closest point lies
                return i;
            }
        }

        return -1;
    }

    /**
     * Scans every edge, including the closing one, and returns the nearest screen point within 8
     * pixels of the pointer on any edge whose end points are both at least 10 pixels away. An
     * empty polygon skips the loop and returns null; so does a pointer far from every edge.
     */
    private Point2D findClosestPointOnEdge(
            final CastleDocument.Polygon polygon,
            final Point2D mousePoint,
            final double left,
            final double bottom,
            final double scale
    ) {
        final double edgeThreshold = 8.0;
        final double cornerThreshold = 10.0;

        final List<CastleDocument.Point> points = polygon.points();
        Point2D closestPoint = null;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < points.size(); i++) {
            final CastleDocument.Point p1 = points.get(i);
            final CastleDocument.Point p2 = points.get((i + 1) % points.size());

            final double screenX1 = left + p1.x() * scale;
            final double screenY1 = bottom - p1.y() * scale;
            final double screenX2 = left + p2.x() * scale;
            final double screenY2 = bottom - p2.y() * scale;

            // Skip if we're near a corner
            final double distToP1 = mousePoint.distance(screenX1, screenY1);
            final double distToP2 = mousePoint.distance(screenX2, screenY2);

            if (distToP1 < cornerThreshold || distToP2 < cornerThreshold) {
                continue;
            }

            final Point2D closestOnSegment = closestPointOnSegment(mousePoint, screenX1, screenY1, screenX2, screenY2);
            final double distance = mousePoint.distance(closestOnSegment);

            // The strict comparison keeps the earlier edge when two edges are equally close.
            if (distance < edgeThreshold && distance < minDistance) {
                minDistance = distance;
                closestPoint = closestOnSegment;
            }
        }

        return closestPoint;
    }

    /**
     * Projects the point onto the segment and clamps to its ends. Example: segment (0,0) to (10,0)
     * and point (4,3) gives t = 40 / 100 = 0.4 and returns (4,0); point (15,2) gives t = 1.5,
     * clamped to 1, returning (10,0).
     */
    private Point2D closestPointOnSegment(
            final Point2D point,
            final double x1,
            final double y1,
            final double x2,
            final double y2
    ) {
        final double dx = x2 - x1;
        final double dy = y2 - y1;

        // A zero-length segment would divide by zero below, so its single point is returned
        // directly.
        if (dx == 0 && dy == 0) {
            return new Point2D.Double(x1, y1);
        }

        final double t = ((point.getX() - x1) * dx + (point.getY() - y1) * dy) / (dx * dx + dy * dy);

        // Points before the start return the start; clampedT then only limits values above 1.
        if (t <= 0) {
            return new Point2D.Double(x1, y1);
        }
        final double clampedT = Math.clamp(t, 0, 1);

        return new Point2D.Double(x1 + clampedT * dx, y1 + clampedT * dy);
    }
}
