/*
 * Scrolls the enclosing scroll pane while something is dragged near the edge of the castle view.
 * keepPointerVisible takes each drag position and jumps the view so the pointer sits at least 50
 * px inside it. When a jump was needed, it starts a 50 ms Swing timer. setDragPoint stores the
 * point the timer ticks use, and each tick nudges the view 10 px toward the edge being held, then
 * reports the shift to the ScrollListener. stop clears the point and halts the timer; Swing Timer
 * fires on the event thread, so all state is touched there.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;

final class CastleDragAutoScroller {
    private static final int SCROLL_TIMER_DELAY_MILLIS = 50;
    private static final int EDGE_MARGIN_PIXELS = 50;
    private static final int SCROLL_STEP_PIXELS = 10;

    private final CastleViewPanel panel;
    private final ScrollListener scrollListener;
    private final Timer scrollTimer;

    /**
     * Last pointer position in panel coordinates. Null means no drag is active, and timer ticks
     * then do nothing.
     */
    private Point2D lastDragPoint;

    CastleDragAutoScroller(CastleViewPanel panel, ScrollListener scrollListener) {
        this.panel = panel;
        this.scrollListener = scrollListener;

        // The guard turns a tick into a no-op once stop() has cleared the drag point or the timer
        // is no longer running.
        scrollTimer = new Timer(SCROLL_TIMER_DELAY_MILLIS, event -> {
            Object source = event.getSource();
            if (source instanceof Timer timer && timer.isRunning() && lastDragPoint != null) {
                scrollAtEdge();
            }
        });
    }

    void setDragPoint(Point2D dragPoint) {
        lastDragPoint = dragPoint;
    }

    void keepPointerVisible(Point2D dragPoint) {
        var viewport = getScrollViewport();
        // Without a JViewport inside a JScrollPane there is nothing to scroll, so dragging near
        // the edge has no effect.
        if (viewport == null) {
            return;
        }

        var viewRect = viewport.getViewRect();
        var mouseX = (int) dragPoint.getX();
        var mouseY = (int) dragPoint.getY();
        // Pointer position relative to the visible rectangle: view x 200 and mouse x 220 give 20,
        // which is inside the 50 px margin.
        var viewportX = mouseX - viewRect.x;
        var viewportY = mouseY - viewRect.y;
        var scrollX = viewRect.x;
        var scrollY = viewRect.y;
        var needsScroll = false;
        if (viewportX < EDGE_MARGIN_PIXELS) {
            // Scrolls so the pointer ends exactly 50 px from the left edge: mouse x 220 gives
            // scroll x 170, floored at 0.
            scrollX = Math.max(0, mouseX - EDGE_MARGIN_PIXELS);
            needsScroll = true;
        } else if (viewportX > viewRect.width - EDGE_MARGIN_PIXELS) {
            // Scrolls so the pointer ends 50 px from the right edge, clamped to the content
            // overflow. A view 400 wide at x 200 with the mouse at 580 gives 230. The sum is
            // computed as a long, and Math.clamp returns an int within 0..maxScrollX.
            var maxScrollX = Math.max(0, panel.getPreferredSize().width - viewRect.width);
            scrollX = Math.clamp((long) mouseX - viewRect.width + EDGE_MARGIN_PIXELS, 0, maxScrollX);
            needsScroll = true;
        }
        if (viewportY < EDGE_MARGIN_PIXELS) {
            scrollY = Math.max(0, mouseY - EDGE_MARGIN_PIXELS);
            needsScroll = true;
        } else if (viewportY > viewRect.height - EDGE_MARGIN_PIXELS) {
            var maxScrollY = Math.max(0, panel.getPreferredSize().height - viewRect.height);
            scrollY = Math.clamp((long) mouseY - viewRect.height + EDGE_MARGIN_PIXELS, 0, maxScrollY);
            needsScroll = true;
        }

        // A jump means the pointer is at an edge, so the timer takes over to keep scrolling while
        // the pointer is held still. Once the pointer is back inside the margins, the timer stops.
        if (needsScroll) {
            viewport.setViewPosition(new Point(scrollX, scrollY));
            if (!scrollTimer.isRunning()) {
                scrollTimer.start();
            }
        } else {
            scrollTimer.stop();
        }
    }

    void stop() {
        lastDragPoint = null;
        scrollTimer.stop();
    }

    /**
     * One timer step: find which edges the stored point is near, move the view 10 px that way
     * within 0 and the content overflow, then notify the listener. lastDragPoint is not changed
     * here, so each step moves the point 10 px further from the view edge. Scrolling therefore
     * ends after a few ticks unless the caller keeps moving the point through setDragPoint.
     */
    private void scrollAtEdge() {
        var viewport = getScrollViewport();
        if (viewport == null) {
            return;
        }

        var viewRect = viewport.getViewRect();
        var mouseX = (int) lastDragPoint.getX();
        var mouseY = (int) lastDragPoint.getY();

        var viewportX = mouseX - viewRect.x;
        var viewportY = mouseY - viewRect.y;

        var leftEdge = viewportX < EDGE_MARGIN_PIXELS;
        var rightEdge = viewportX > viewRect.width - EDGE_MARGIN_PIXELS;
        var topEdge = viewportY < EDGE_MARGIN_PIXELS;
        var bottomEdge = viewportY > viewRect.height - EDGE_MARGIN_PIXELS;

        if (!leftEdge && !rightEdge && !topEdge && !bottomEdge) {
            scrollTimer.stop();
            return;
        }

        var scrollX = calculateEdgeScroll(viewRect.x, panel.getPreferredSize().width - viewRect.width, leftEdge, rightEdge);
        var scrollY = calculateEdgeScroll(viewRect.y, panel.getPreferredSize().height - viewRect.height, topEdge, bottomEdge);

        viewport.setViewPosition(new Point(scrollX, scrollY));

        // When the view is already at its limit the real shift is 0, yet the listener still gets a
        // nominal ±10 on an axis whose edge is held.
        var deltaX = effectiveScrollDelta(scrollX - viewRect.x, leftEdge, rightEdge);
        var deltaY = effectiveScrollDelta(scrollY - viewRect.y, topEdge, bottomEdge);
        scrollListener.scrolled(lastDragPoint, deltaX, deltaY);
    }

    private JViewport getScrollViewport() {
        // Only a panel that is the direct view of a JScrollPane's viewport is scrolled.
        if (!(panel.getParent() instanceof JViewport viewport) || !(viewport.getParent() instanceof JScrollPane)) {
            return null;
        }
        return viewport;
    }

    /**
     * nearStart wins when both flags hold, which happens when the visible extent is under 100 px.
     */
    private int calculateEdgeScroll(int currentPosition, int contentOverflow, boolean nearStart, boolean nearEnd) {
        if (nearStart) {
            return Math.max(0, currentPosition - SCROLL_STEP_PIXELS);
        }
        if (nearEnd) {
            var maxScroll = Math.max(0, contentOverflow);
            return Math.clamp((long) currentPosition + SCROLL_STEP_PIXELS, 0, maxScroll);
        }
        return currentPosition;
    }

    private int effectiveScrollDelta(int actualDelta, boolean nearStart, boolean nearEnd) {
        if (actualDelta != 0) {
            return actualDelta;
        }
        if (nearStart) {
            return -SCROLL_STEP_PIXELS;
        }
        return nearEnd ? SCROLL_STEP_PIXELS : 0;
    }

    @FunctionalInterface
    interface ScrollListener {
        void scrolled(Point2D dragPoint, int deltaX, int deltaY);
    }
}
