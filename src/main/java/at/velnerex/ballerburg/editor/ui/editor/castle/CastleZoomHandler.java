/*
 * Routes wheel input on the castle view: Control plus wheel zooms the panel around the cursor, and
 * any other wheel movement is handed to the panel for scrolling.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class CastleZoomHandler implements MouseWheelListener {
	private static final double ZOOM_STEP = 0.1;

	private final CastleViewPanel panel;

	CastleZoomHandler(CastleViewPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		if (event.isControlDown()) {
			panel.adjustZoom(calculateZoomMultiplier(event), event.getPoint());
		} else {
			panel.scrollByWheel(event, event.isShiftDown());
		}
		event.consume();
	}

	private double calculateZoomMultiplier(MouseWheelEvent event) {
		double zoomMultiplier = 1 + ZOOM_STEP;
		// Rotating up multiplies the zoom by 1.1 and rotating down by 1/1.1, so one notch each way
		// restores the previous zoom. The precise rotation also gives the direction of a fraction
		// of a notch, as smooth wheels send it; no rotation leaves the zoom as it is.
		return Math.pow(zoomMultiplier, -Math.signum(event.getPreciseWheelRotation()));
	}
}
