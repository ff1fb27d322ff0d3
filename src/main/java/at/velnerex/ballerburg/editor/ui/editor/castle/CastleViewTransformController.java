/*
 * Owns zoom and scroll for the castle panel and computes the model-to-pixel mapping. Pixels per
 * model unit are BASE_SCALE times the zoom factor, and a fixed margin surrounds the castle bounds.
 * While both rendering offsets are zero, content smaller than the panel is centered. A zoom around
 * the mouse stores the leftover shift in those offsets, which switches centering off until reset
 * clears them. A positive offset shifts the drawing origin; a negative one only adds room past
 * the far edge, so no part of the castle is drawn at negative panel coordinates. Preferred size,
 * scroll position and drawing origin must be recomputed together, which is why
 * updatePreferredSize runs again after every offset change.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

final class CastleViewTransformController {

    /**
     * Every zoom change is clamped to this range, from 10% to 1000%.
     */
    static final double MIN_ZOOM_FACTOR = 0.10d;
    static final double MAX_ZOOM_FACTOR = 10.0d;

    /**
     * Factor applied on top of the scroll bar's unit increment for each wheel step.
     */
    private static final int WHEEL_SCROLL_MULTIPLIER = 4;

    /**
     * Pixels per model unit at zoom factor 1.
     */
    private static final double BASE_SCALE = 4.0d;
    /**
     * Pixel gap kept on every side of the castle bounds.
     */
    private static final double MARGIN = 24.0d;

    private final CastleViewPanel panel;
    private final CastleBoundsCalculator boundsCalculator;
    private double zoomFactor = 1.0d;
    /**
     * Extra pixel shift of the drawing origin set by a mouse-anchored zoom, or, when negative,
     * extra room past the far edge; nonzero values turn off centering.
     */
    private double renderingOffsetX;
    private double renderingOffsetY;
    private Runnable zoomListener;

    CastleViewTransformController(final CastleViewPanel panel, final CastleBoundsCalculator boundsCalculator) {
        this.panel = panel;
        this.boundsCalculator = boundsCalculator;
    }

    double zoomFactor() {
        return zoomFactor;
    }

    void setZoomListener(final Runnable zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Notifies the zoom listener even if the zoom was already 1.
     */
    void reset() {
        zoomFactor = 1.0d;
        renderingOffsetX = 0.0d;
        renderingOffsetY = 0.0d;
        notifyZoomChanged();
    }

    void setZoomFactor(final double zoomFactor) {
        // Converts an absolute zoom into a multiplier for adjustZoom, with no mouse anchor; an
        // unchanged clamped value notifies no one.
        final double boundedZoomFactor = Math.clamp(zoomFactor, MIN_ZOOM_FACTOR, MAX_ZOOM_FACTOR);
        if (this.zoomFactor != boundedZoomFactor) {
            adjustZoom(boundedZoomFactor / this.zoomFactor);
        }
    }

    void adjustZoom(final double multiplier) {
        adjustZoom(multiplier, null);
    }

    /**
     * Zooms while keeping the model point under the mouse fixed on screen. Example: mouse at panel
     * (300,200), view at (100,50), old left 100, bottom 300, scale 4 gives viewport point
     * (200,150) and model point (50,25). At double zoom with new left 24 and bottom 424 the point
     * lands at (424,224), so the view scrolls to (224,74). If scrolling stops at 150, offset x
     * becomes 200 + 150 - 424 = -74, the panel grows by 74 and the view scrolls on to 224.
     */
    void adjustZoom(final double multiplier, final Point mousePoint) {
        final JViewport viewport = getViewport();
        final Point oldViewPosition = viewport == null ? null : viewport.getViewPosition();
        final double[] oldRenderingParameters = mousePoint == null ? null : renderingParameters(panel.getCastle());
        // The mouse point is in panel coordinates; subtracting the view position gives its place
        // inside the visible area.
        final Point mouseViewportPoint = viewport == null || mousePoint == null
                ? null
                : new Point(mousePoint.x - oldViewPosition.x, mousePoint.y - oldViewPosition.y);
        final double worldX = mousePoint == null
                ? 0.0d
                : (mousePoint.x - oldRenderingParameters[0]) / oldRenderingParameters[2];
        final double worldY = mousePoint == null
                ? 0.0d
                : (oldRenderingParameters[1] - mousePoint.y) / oldRenderingParameters[2];

        // Multiplying and then clamping means a request beyond the limits stops at the limit, so
        // the model point may not stay exactly under the mouse there.
        zoomFactor *= multiplier;
        zoomFactor = Math.clamp(zoomFactor, MIN_ZOOM_FACTOR, MAX_ZOOM_FACTOR);
        // Offsets are cleared so this first size pass is based on the zoom alone.
        renderingOffsetX = 0.0d;
        renderingOffsetY = 0.0d;
        updatePreferredSize(panel.getCastle());
        panel.setSize(panel.getPreferredSize());
        if (mousePoint != null && viewport != null) {
            // Centering is disabled here because placement is governed by the scroll position and
            // stored offsets.
            final double[] newRenderingParameters = renderingParameters(panel.getCastle(), false);
            final double newPanelX = newRenderingParameters[0] + worldX * newRenderingParameters[2];
            final double newPanelY = newRenderingParameters[1] - worldY * newRenderingParameters[2];
            final Point newViewPosition = new Point(
                    (int) Math.round(newPanelX - mouseViewportPoint.x),
                    (int) Math.round(newPanelY - mouseViewportPoint.y)
            );
            // Validating the scroll pane makes the extent size below reflect the resized panel.
            if (viewport.getParent() instanceof JScrollPane scrollPane) {
                scrollPane.validate();
            }
            final Dimension extent = viewport.getExtentSize();
            final Dimension viewSize = panel.getPreferredSize();
            // The view cannot scroll past these limits of the current size; clamping can leave the
            // target position out of reach until the offsets below make room.
            final int maxScrollX = Math.max(0, viewSize.width - extent.width);
            final int maxScrollY = Math.max(0, viewSize.height - extent.height);
            final int scrollX = Math.clamp(newViewPosition.x, 0, maxScrollX);
            final int scrollY = Math.clamp(newViewPosition.y, 0, maxScrollY);
            // Whatever the clamped scroll could not cover is absorbed by shifting the drawing
            // origin instead, or, past the far edge, by room the view then scrolls into.
            renderingOffsetX = mouseViewportPoint.x + scrollX - newPanelX;
            renderingOffsetY = mouseViewportPoint.y + scrollY - newPanelY;
            // The new offsets change the required size, so the size pass is repeated.
            updatePreferredSize(panel.getCastle());
            panel.setSize(panel.getPreferredSize());
            // A negative offset made room past the far edge, so the view reaches the target there.
            viewport.setViewPosition(new Point(renderingOffsetX < 0.0d ? newViewPosition.x : scrollX,
                    renderingOffsetY < 0.0d ? newViewPosition.y : scrollY));
            viewport.revalidate();
            if (viewport.getParent() != null) {
                viewport.getParent().revalidate();
            }
        }
        notifyZoomChanged();
        panel.repaint();
    }

    /**
     * Scrolls the enclosing JScrollPane by wheel events, and does nothing unless the panel sits in
     * a viewport owned by a scroll pane.
     */
    void scrollByWheel(final MouseWheelEvent event, final boolean horizontal) {
        final JViewport viewport = getViewport();
        if (viewport == null || !(viewport.getParent() instanceof JScrollPane scrollPane)) {
            return;
        }
        final JScrollBar scrollBar = horizontal
                ? scrollPane.getHorizontalScrollBar()
                : scrollPane.getVerticalScrollBar();
        // Some wheel events report zero units to scroll; the raw rotation count is used then.
        int units = event.getUnitsToScroll();
        if (units == 0) {
            units = event.getWheelRotation();
        }
        int unitIncrement = scrollBar.getUnitIncrement(units);
        if (unitIncrement <= 0) {
            unitIncrement = Math.max(1, event.getScrollAmount());
        }
        // Example: 3 units with an increment of 16 moves the bar by 3 * 16 * 4 = 192 pixels; the
        // scroll bar limits the result to its range.
        scrollBar.setValue(scrollBar.getValue() + units * unitIncrement * WHEEL_SCROLL_MULTIPLIER);
    }

    /**
     * Sizes the panel to the scaled castle bounds plus margins, never smaller than the viewport,
     * and large enough for the far edge of the content from the current origin.
     */
    void updatePreferredSize(final CastleDocument.Castle castle) {
        final CastleBoundsCalculator.Bounds bounds = boundsCalculator.calculate(castle);
        final double scale = BASE_SCALE * zoomFactor;
        final int contentWidth = bounds.maximumX() - bounds.minimumX();
        final int contentHeight = bounds.maximumY() - bounds.minimumY();
        int preferredWidth = (int) Math.ceil(MARGIN * 2.0d + contentWidth * scale);
        int preferredHeight = (int) Math.ceil(MARGIN * 2.0d + contentHeight * scale);
        final JViewport viewport = getViewport();
        if (viewport != null) {
            // Example: 100 units wide at scale 4 gives 448 pixels; a 600-pixel viewport raises
            // this to 600.
            preferredWidth = adjustPreferredDimension(preferredWidth, viewport.getWidth(), renderingOffsetX);
            preferredHeight = adjustPreferredDimension(preferredHeight, viewport.getHeight(), renderingOffsetY);
        }
        final double[] origin = renderingOrigin(bounds, scale, false);
        // Guarantees the right and bottom edges of the content plus margin fit even after an
        // offset moved the origin; centering is left out, as it only fills room this size makes.
        preferredWidth = Math.max(preferredWidth, (int) Math.ceil(origin[0] + bounds.maximumX() * scale + MARGIN));
        preferredHeight = Math.max(preferredHeight, (int) Math.ceil(origin[1] - bounds.minimumY() * scale + MARGIN));
        panel.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        panel.revalidate();
        if (panel.getParent() instanceof JViewport parentViewport) {
            parentViewport.revalidate();
        }
    }

    /**
     * Scrolls so the middle of the panel is in the middle of the viewport; with a panel smaller
     * than the viewport both values are 0.
     */
    void centerCastle() {
        final JViewport viewport = getViewport();
        if (viewport == null || !(viewport.getParent() instanceof JScrollPane)) {
            return;
        }
        // Layout is forced first so the preferred and viewport sizes read below are current.
        viewport.revalidate();
        viewport.getParent().validate();
        final Dimension panelSize = panel.getPreferredSize();
        final Dimension viewportSize = viewport.getSize();
        final int scrollX = Math.max(0, (panelSize.width - viewportSize.width) / 2);
        final int scrollY = Math.max(0, (panelSize.height - viewportSize.height) / 2);
        viewport.setViewPosition(new Point(scrollX, scrollY));
    }

    double[] renderingParameters(final CastleDocument.Castle castle) {
        return renderingParameters(castle, renderingOffsetX == 0.0d && renderingOffsetY == 0.0d);
    }

    /**
     * Returns left, bottom and scale; center is used only when the panel is wider or taller than
     * the padded content.
     */
    double[] renderingParameters(final CastleDocument.Castle castle, final boolean center) {
        final CastleBoundsCalculator.Bounds bounds = boundsCalculator.calculate(castle);
        final double scale = BASE_SCALE * zoomFactor;
        final double[] origin = renderingOrigin(bounds, scale, center);
        return new double[]{origin[0], origin[1], scale};
    }

    /**
     * Example: bounds x 0 to 100, y 0 to 50, scale 4, panel 600 by 400, centered: widths 448 and
     * 248 give offsets 76 and 76, so left is 100 and bottom 300; model y 50 maps to screen y 100.
     */
    private double[] renderingOrigin(final CastleBoundsCalculator.Bounds bounds, final double scale, final boolean center) {
        final int contentWidthInUnits = bounds.maximumX() - bounds.minimumX();
        final double contentWidth = MARGIN * 2.0d + contentWidthInUnits * scale;
        final double contentHeight = MARGIN * 2.0d + (bounds.maximumY() - bounds.minimumY()) * scale;
        final double horizontalOffset = center ? Math.max(0.0d, (panel.getWidth() - contentWidth) / 2.0d) : 0.0d;
        final double verticalOffset = center ? Math.max(0.0d, (panel.getHeight() - contentHeight) / 2.0d) : 0.0d;
        return new double[]{
                MARGIN - bounds.minimumX() * scale + horizontalOffset + Math.max(0.0d, renderingOffsetX),
                MARGIN + bounds.maximumY() * scale + verticalOffset + Math.max(0.0d, renderingOffsetY)
        };
    }

    /**
     * Null when the panel is not placed directly inside a JViewport; callers then skip scrolling.
     */
    private JViewport getViewport() {
        return panel.getParent() instanceof JViewport viewport ? viewport : null;
    }

    /**
     * Adds the absolute offset when the content already exceeds the viewport, and the room of a
     * negative offset past the viewport in any case, then never returns less than the viewport
     * size.
     */
    private int adjustPreferredDimension(int preferred, final int viewportDimension, final double renderingOffset) {
        if (preferred > viewportDimension || renderingOffset < 0.0d) {
            preferred = Math.max(preferred, viewportDimension) + (int) Math.ceil(Math.abs(renderingOffset));
        }
        return Math.max(preferred, viewportDimension);
    }

    /**
     * Runs the zoom listener when one is set.
     */
    private void notifyZoomChanged() {
        if (zoomListener != null) {
            zoomListener.run();
        }
    }
}
