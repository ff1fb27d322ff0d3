/*
 * Handles keys and mouse presses while the castle view is in polygon creation mode: left clicks
 * add outline points in castle units, and Enter or a right click ends the drawing. Ending finishes
 * the polygon when at least three points exist and cancels it otherwise; Escape always cancels.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

final class CastlePolygonCreationHandler {

    private final CastleViewPanel panel;

    CastlePolygonCreationHandler(CastleViewPanel panel) {
        this.panel = panel;
    }

    void handleKeyPressed(KeyEvent event) {
        // Keys outside creation mode are ignored, because every key press on the panel is
        // forwarded here.
        if (!panel.isInPolygonCreationMode()) {
            return;
        }

        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            panel.getEditorPanel().cancelPolygonCreation();
        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            finishOrCancelCreation();
        }
    }

    void handleMousePressed(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            CastleDocument.Castle castle = panel.getCastle();
            if (castle == null) {
                return;
            }

            double[] parameters = panel.getRenderingParameters();
            double scale = parameters[2];
            // A non-positive scale would break the division in toCastlePoint, so the click is
            // dropped.
            if (scale <= 0) {
                return;
            }

            panel.addCreationPoint(toCastlePoint(
                event.getPoint(),
                parameters[0],
                parameters[1],
                scale
            ));
        } else if (event.getButton() == MouseEvent.BUTTON3) {
            finishOrCancelCreation();
        }
    }

    private void finishOrCancelCreation() {
        List<CastleDocument.Point> points = panel.getCreationPoints();
        // Fewer than three points cannot enclose an area, so Enter after only two clicks cancels
        // instead of finishing.
        if (points.size() >= 3) {
            panel.getEditorPanel().finishPolygonCreation(points);
        } else {
            panel.getEditorPanel().cancelPolygonCreation();
        }
    }

    private CastleDocument.Point toCastlePoint(
        Point2D point,
        double left,
        double bottom,
        double scale
    ) {
        // Same conversion as in the mouse handler: with left 100, bottom 500 and scale 2, a click
        // at (151, 419) gives (26, 41).
        int x = (int) Math.round((point.getX() - left) / scale);
        int y = (int) Math.round((bottom - point.getY()) / scale);
        return new CastleDocument.Point(x, y);
    }
}
