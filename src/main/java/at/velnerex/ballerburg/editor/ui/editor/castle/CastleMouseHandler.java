/*
 * Turns mouse presses, drags, moves and key presses on the castle view panel into selection
 * changes and castle edits, handing each kind of gesture to a dedicated helper. A press picks
 * exactly one target in a fixed order and arms the matching drag handler with a pointer offset.
 * Later drag events go to whichever handler is armed, and release disarms all of them. Screen x is
 * left plus castle x times scale, and screen y is bottom minus castle y times scale, so castle y
 * grows upwards. An auto-scroller shifts the view while dragging near an edge and calls back so
 * the dragged item keeps moving with the view.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

final class CastleMouseHandler extends MouseAdapter {

    private final CastleViewPanel panel;
    /**
     * One hit tester instance is shared with the polygon and resource-area drag handlers, so all
     * three judge hits the same way.
     */
    private final CastleHitTester hitTester = new CastleHitTester();

    private final CastlePolygonCreationHandler polygonCreationHandler;
    private final CastlePolygonDragHandler polygonDragHandler;
    private final CastleObjectDragHandler objectDragHandler;
    private final CastleResourceAreaDragHandler resourceAreaDragHandler;
    /**
     * Receives applyEdgeScrollDelta as its callback; it is given the pointer position on every
     * drag event and stopped on release.
     */
    private final CastleDragAutoScroller autoScroller;

    CastleMouseHandler(CastleViewPanel panel) {
        this.panel = panel;
        this.polygonCreationHandler = new CastlePolygonCreationHandler(panel);
        this.polygonDragHandler = new CastlePolygonDragHandler(panel, hitTester);
        this.objectDragHandler = new CastleObjectDragHandler(panel);
        this.resourceAreaDragHandler = new CastleResourceAreaDragHandler(panel, hitTester, new ResourceAreaResizer());
        this.autoScroller = new CastleDragAutoScroller(panel, this::applyEdgeScrollDelta);

        // Only motion and key listeners are registered here; press and release arrive through this
        // adapter's own mousePressed and mouseReleased overrides.
        panel.addMouseMotionListener(createMouseMotionListener());
        panel.addKeyListener(createKeyListener());

        // The panel must be focusable and hold focus for key presses such as Escape and Enter to
        // reach the creation handler; every press on it takes the focus back.
        panel.setFocusable(true);
    }

    private MouseMotionAdapter createMouseMotionListener() {
        return new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                handleDrag(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // In creation mode the pointer position is stored for the panel; otherwise it is
                // cleared and the edge-hover position is updated instead, which tryAddPolygonPoint
                // later reads through findEdgeIndexForHoverPosition.
                if (panel.isInPolygonCreationMode()) {
                    panel.setMousePosition(e.getPoint());
                } else {
                    panel.setMousePosition(null);
                    panel.setEdgeHoverPosition(e.getPoint());
                }
            }
        };
    }

    private KeyListener createKeyListener() {
        return new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Every key press is forwarded; the creation handler itself ignores keys outside
                // creation mode.
                polygonCreationHandler.handleKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        };
    }

    // ------------------------------------------------------------------
    // Mouse pressed — click handling
    // ------------------------------------------------------------------

    @Override
    public void mousePressed(MouseEvent e) {
        panel.requestFocusInWindow();
        // Creation mode takes every press before any history group is opened or any hit test runs,
        // so clicks only add or finish outline points.
        if (panel.isInPolygonCreationMode()) {
            polygonCreationHandler.handleMousePressed(e);
            return;
        }

        CastleDocument.Castle castle = panel.getCastle();
        if (castle == null) {
            return;
        }

        // Opened before the scale check and every early return below, and mouseReleased always
        // closes it, so each press and release pair brackets the edits made by one gesture.
        panel.getEditorPanel().beginHistoryGroup();

        double[] params = panel.getRenderingParameters();
        // The array holds the left edge, bottom edge and scale at indices 0, 1 and 2.
        double left = params[0], bottom = params[1], scale = params[2];
        // A non-positive scale would make the division in toCastlePoint meaningless or divide by
        // zero, so the press is ignored.
        if (scale <= 0) {
            return;
        }

        // Targets are tried in order and the first hit wins: an edge of the selected polygon, a
        // resource-area corner or interior, the wind vane, the throne, a cannon, a vertex or the
        // interior of the selected polygon, and finally any polygon. Objects therefore win over
        // polygons beneath them, and the selected polygon wins over others it overlaps.
        Point2D clickPoint = e.getPoint();

        // --- Edge click on selected polygon → add point ---
        if (tryAddPolygonPoint(e, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Resource-area corner (resize) or interior (move) ---
        if (resourceAreaDragHandler.startCornerDrag(
                castle, left, bottom, scale, clickPoint) ||
                resourceAreaDragHandler.startMove(
                        castle, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Wind-vane check ---
        if (tryStartWindVaneDrag(castle, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Throne check ---
        if (tryStartThroneDrag(castle, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Cannon check ---
        if (tryStartCannonDrag(castle, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Selected polygon check ---
        if (tryStartSelectedPolygonDrag(castle, left, bottom, scale, clickPoint)) {
            return;
        }

        // --- Polygon selection ---
        selectClickedPolygon(castle, left, bottom, scale, clickPoint);
    }

    private boolean tryAddPolygonPoint(
            MouseEvent e,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        // Only the left button inserts points, and only when a polygon is selected.
        if (e.getButton() != MouseEvent.BUTTON1 ||
                panel.getSelectedPolygon() == null) {
            return false;
        }

        // The edge is found from the hover position recorded in mouseMoved, not from the click
        // point; a negative index means no edge is under the pointer.
        int edgeIndex = panel.findEdgeIndexForHoverPosition(left, bottom, scale);
        if (edgeIndex < 0) {
            return false;
        }

        // The new point is the click position rounded to castle units; no drag handler is armed,
        // so dragging after this press moves nothing until the next press.
        panel.getEditorPanel().addPolygonPoint(
                edgeIndex,
                toCastlePoint(clickPoint, left, bottom, scale)
        );
        // Clearing the hover position stops the same edge being reported again before the pointer
        // moves.
        panel.setEdgeHoverPosition(null);
        return true;
    }

    private boolean tryStartWindVaneDrag(
            CastleDocument.Castle castle,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        if (!hitTester.isWindVaneClicked(castle, left, bottom, scale, clickPoint)) {
            return false;
        }

        // Selecting the wind vane clears every other selection so only one item is selected, and
        // the editor panel is told that point and cannon selections changed.
        panel.setSelectedWindVane(true);
        panel.setSelectedPolygon(null);
        panel.setSelectedPointIndex(-1);
        panel.setSelectedCannonIndex(-1);
        panel.setSelectedThrone(false);
        panel.setSelectedResourceArea(null);

        panel.getEditorPanel().onPointSelectionChanged();
        panel.getEditorPanel().onCannonSelectionChanged();

        CastleDocument.Point windVane = castle.windVane();
        // The offset is click minus the vane's screen position: with left 100, bottom 500, scale 2
        // and the vane at (10, 20), the vane sits at screen (120, 460), and a click at (125, 455)
        // gives offset (5, -5), so the vane does not jump to the pointer when the drag begins.
        double windVaneScreenX = left + windVane.x() * scale;
        double windVaneScreenY = bottom - windVane.y() * scale;
        objectDragHandler.startWindVaneDrag(new Point2D.Double(
                clickPoint.getX() - windVaneScreenX,
                clickPoint.getY() - windVaneScreenY
        ));
        return true;
    }

    private boolean tryStartThroneDrag(
            CastleDocument.Castle castle,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        if (!hitTester.isThroneClicked(castle, left, bottom, scale, clickPoint)) {
            return false;
        }

        // Same selection reset as for the wind vane, with the throne as the only selected item.
        panel.setSelectedThrone(true);
        panel.setSelectedPolygon(null);
        panel.setSelectedPointIndex(-1);
        panel.setSelectedCannonIndex(-1);
        panel.setSelectedWindVane(false);
        panel.setSelectedResourceArea(null);

        panel.getEditorPanel().onPointSelectionChanged();
        panel.getEditorPanel().onCannonSelectionChanged();

        CastleDocument.Point throne = castle.throne();
        // Offset computed as for the wind vane, from the throne's screen position.
        double throneScreenX = left + throne.x() * scale;
        double throneScreenY = bottom - throne.y() * scale;
        objectDragHandler.startThroneDrag(new Point2D.Double(
                clickPoint.getX() - throneScreenX,
                clickPoint.getY() - throneScreenY
        ));
        return true;
    }

    private boolean tryStartCannonDrag(
            CastleDocument.Castle castle,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        // Gives the index into castle.cannons() of the hit cannon, or a negative value when none
        // is hit.
        int clickedCannonIndex = hitTester.findClickedCannonIndex(
                castle,
                left,
                bottom,
                scale,
                clickPoint
        );
        if (clickedCannonIndex < 0) {
            return false;
        }

        panel.setSelectedCannonIndex(clickedCannonIndex);
        panel.setSelectedPolygon(null);
        panel.setSelectedPointIndex(-1);
        panel.setSelectedThrone(false);
        panel.setSelectedWindVane(false);
        panel.setSelectedResourceArea(null);
        panel.getEditorPanel().onCannonSelectionChanged();

        // The object drag handler keeps this index, so every drag step updates the same cannon.
        CastleDocument.Point cannon = castle.cannons().get(clickedCannonIndex);
        double cannonScreenX = left + cannon.x() * scale;
        double cannonScreenY = bottom - cannon.y() * scale;
        objectDragHandler.startCannonDrag(clickedCannonIndex, new Point2D.Double(
                clickPoint.getX() - cannonScreenX,
                clickPoint.getY() - cannonScreenY
        ));
        return true;
    }

    private boolean tryStartSelectedPolygonDrag(
            CastleDocument.Castle castle,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        CastleDocument.Polygon selectedPolygon = panel.getSelectedPolygon();
        if (selectedPolygon == null) {
            return false;
        }

        // A negative index means the selected polygon is no longer found in the castle, and the
        // press falls through to ordinary polygon selection.
        int polygonIndex = hitTester.polygonIndexOf(castle, selectedPolygon);
        if (polygonIndex < 0) {
            return false;
        }

        int pointIndex = hitTester.findClickedPointIndex(
                selectedPolygon,
                left,
                bottom,
                scale,
                clickPoint
        );
        // Vertices are tested before the interior, so a vertex is dragged on its own even though
        // it also lies on the polygon outline.
        if (pointIndex >= 0) {
            startPolygonPointDrag(polygonIndex, pointIndex);
            return true;
        }

        // Outside the selected polygon the press falls through, so another polygon underneath can
        // be chosen or the selection cleared.
        if (!hitTester.polygonPath(selectedPolygon, left, bottom, scale)
                .contains(clickPoint)) {
            return false;
        }

        startPolygonMove(polygonIndex, selectedPolygon, left, bottom, scale, clickPoint);
        return true;
    }

    private void startPolygonPointDrag(int polygonIndex, int pointIndex) {
        polygonDragHandler.startPointDrag(polygonIndex, pointIndex);
        // The dragged vertex becomes the selected point; other item selections are cleared while
        // the polygon selection stays.
        panel.setSelectedPointIndex(pointIndex);
        clearNonPolygonSelections();
    }

    private void startPolygonMove(
            int polygonIndex,
            CastleDocument.Polygon polygon,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        polygonDragHandler.startPolygonMove(
                polygonIndex,
                polygon,
                left,
                bottom,
                scale,
                clickPoint
        );
        // Moving a whole polygon leaves no single vertex selected.
        panel.setSelectedPointIndex(-1);
        clearNonPolygonSelections();
    }

    /**
     * Resets the cannon, throne, wind-vane and resource-area selections and notifies the editor
     * panel, leaving the polygon selection untouched.
     */
    private void clearNonPolygonSelections() {
        panel.setSelectedCannonIndex(-1);
        panel.setSelectedThrone(false);
        panel.setSelectedWindVane(false);
        panel.setSelectedResourceArea(null);
        panel.getEditorPanel().onPointSelectionChanged();
        panel.getEditorPanel().onCannonSelectionChanged();
    }

    private void selectClickedPolygon(
            CastleDocument.Castle castle,
            double left,
            double bottom,
            double scale,
            Point2D clickPoint
    ) {
        CastleDocument.Polygon clickedPolygon = hitTester.findClickedPolygon(
                castle,
                left,
                bottom,
                scale,
                clickPoint
        );
        // A hit both selects the polygon and starts moving it in the same press, so a single
        // press-and-drag picks up an unselected polygon.
        if (clickedPolygon != null) {
            selectPolygon(clickedPolygon);
            int polygonIndex = hitTester.polygonIndexOf(castle, clickedPolygon);
            if (polygonIndex >= 0) {
                startPolygonMove(
                        polygonIndex,
                        clickedPolygon,
                        left,
                        bottom,
                        scale,
                        clickPoint
                );
            }
        } else {
            // Clicking empty space clears the polygon selection along with every other selection.
            selectPolygon(null);
        }
    }

    private void selectPolygon(CastleDocument.Polygon polygon) {
        panel.setSelectedPolygon(polygon);
        panel.setSelectedPointIndex(-1);
        clearNonPolygonSelections();
    }

    private CastleDocument.Point toCastlePoint(
            Point2D point,
            double left,
            double bottom,
            double scale
    ) {
        // Inverts the screen mapping and rounds to whole castle units: with left 100, bottom 500
        // and scale 2, a click at (151, 419) gives 25.5 and 40.5, rounded to (26, 41).
        int x = (int) Math.round((point.getX() - left) / scale);
        int y = (int) Math.round((bottom - point.getY()) / scale);
        return new CastleDocument.Point(x, y);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Closes the history group opened in mousePressed, then disarms all drag handlers and
        // stops the auto-scroller, so later motion events without a new press change nothing.
        panel.getEditorPanel().endHistoryGroup();
        polygonDragHandler.clear();
        objectDragHandler.clear();
        resourceAreaDragHandler.clear();
        autoScroller.stop();
    }

    // ------------------------------------------------------------------
    // MouseMotionListener — drag
    // ------------------------------------------------------------------

    private void handleDrag(MouseEvent e) {
        // Drags that began on empty space or in creation mode arm no handler and are ignored.
        if (!hasActiveDrag()) {
            return;
        }

        CastleDocument.Castle castle = panel.getCastle();
        if (castle == null) {
            return;
        }

        double[] params = panel.getRenderingParameters();
        double left = params[0], bottom = params[1], scale = params[2];
        // The scroller gets the pointer before the edit, so its callback works from the latest
        // position.
        autoScroller.setDragPoint(e.getPoint());

        // Only one handler is armed by a press; checking resource area, then object, then polygon
        // makes exactly one of them receive the drag.
        if (resourceAreaDragHandler.isDragging()) {
            resourceAreaDragHandler.dragTo(e.getPoint(), castle, left, bottom, scale);
            // Called after the edit, so the view follows the pointer once the item has moved.
            autoScroller.keepPointerVisible(e.getPoint());
            return;
        }

        if (objectDragHandler.isDragging()) {
            objectDragHandler.dragTo(e.getPoint(), left, bottom, scale);
            autoScroller.keepPointerVisible(e.getPoint());
            return;
        }

        if (polygonDragHandler.isDragging()) {
            Point2D dragPoint = e.getPoint();
            polygonDragHandler.dragTo(dragPoint, left, bottom, scale);

            autoScroller.keepPointerVisible(dragPoint);
        }
    }

    private boolean hasActiveDrag() {
        return polygonDragHandler.isDragging() ||
                objectDragHandler.isDragging() ||
                resourceAreaDragHandler.isDragging();
    }

    /**
     * Callback for the auto-scroller; it reads the rendering parameters at call time, after the
     * view has shifted, instead of reusing those from the last drag event.
     */
    private void applyEdgeScrollDelta(Point2D dragPoint, int deltaX, int deltaY) {
        CastleDocument.Castle castle = panel.getCastle();
        if (castle == null) {
            return;
        }

        double[] params = panel.getRenderingParameters();
        applyScrollDeltaToObject(
                dragPoint,
                deltaX,
                deltaY,
                params[0],
                params[1],
                params[2]
        );
    }

    private void applyScrollDeltaToObject(
            Point2D dragPoint,
            int deltaX,
            int deltaY,
            double currentLeft,
            double currentBottom,
            double currentScale
    ) {
        // The object handler is the fallback; it does nothing when no object drag has set its
        // pointer offset.
        if (polygonDragHandler.isDragging()) {
            polygonDragHandler.adjustForScroll(
                    dragPoint,
                    deltaX,
                    deltaY,
                    currentLeft,
                    currentBottom,
                    currentScale
            );
        } else if (resourceAreaDragHandler.isDragging()) {
            resourceAreaDragHandler.adjustForScroll(
                    dragPoint,
                    deltaX,
                    deltaY,
                    currentLeft,
                    currentBottom,
                    currentScale
            );
        } else {
            objectDragHandler.adjustForScroll(
                    dragPoint,
                    deltaX,
                    deltaY,
                    currentLeft,
                    currentBottom,
                    currentScale
            );
        }
    }
}
