/*
 * Computes the model-space box a castle occupies. It starts from a box running from the origin to
 * the castle width and up to height 1. It then widens that box over every polygon point, the
 * throne, each cannon, each resource room that is set and the wind vane. Each part counts as a
 * rectangle reaching right and up from its position. A null castle gets a fixed default box.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

final class CastleBoundsCalculator {
    /**
     * Width used when there is no castle, giving bounds 0..100 by 0..1.
     */
    private static final int EMPTY_CASTLE_DEFAULT_WIDTH = 100;
    private static final int MINIMUM_CONTENT_MAX_Y = 1;

    Bounds calculate(CastleDocument.Castle castle) {
        // Minimums start at 0 and maximums at the castle width and 1, so the result always
        // contains the origin and the full castle width. For example, width 100, one polygon point
        // (-5, 40) and a throne at (90, 10) give x -5..120 and y 0..40, since the throne top is
        // 35.
        var minimumX = 0;
        var minimumY = 0;
        var maximumX = castle == null ? EMPTY_CASTLE_DEFAULT_WIDTH : castle.width();
        var maximumY = MINIMUM_CONTENT_MAX_Y;
        if (castle == null) {
            return new Bounds(minimumX, minimumY, maximumX, maximumY);
        }

        for (var command : castle.drawing()) {
            // Only polygon commands carry points, so other drawing commands never change the
            // bounds.
            if (command instanceof CastleDocument.Polygon(var points)) {
                for (var point : points) {
                    minimumX = Math.min(minimumX, point.x());
                    minimumY = Math.min(minimumY, point.y());
                    maximumX = Math.max(maximumX, point.x());
                    maximumY = Math.max(maximumY, point.y());
                }
            }
        }

        var throne = castle.throne();
        if (throne.isSet()) {
            // The throne counts as a 30 by 25 box above its position. The width is added
            // directly on the x side, and this size supplies the height for the top.
            var size = new CastleDocument.Size(CastleFileFormat.THRONE_WIDTH,
                    CastleFileFormat.THRONE_HEIGHT);
            minimumX = Math.min(minimumX, throne.x());
            minimumY = Math.min(minimumY, throne.y());
            maximumX = Math.max(maximumX, throne.x() + CastleFileFormat.THRONE_WIDTH);
            maximumY = Math.max(maximumY, areaTop(throne, size));
        }

        // Each cannon adds a 20 by 12 box to the right of and above its position.
        for (var cannon : castle.cannons()) {
            minimumX = Math.min(minimumX, cannon.x());
            minimumY = Math.min(minimumY, cannon.y());
            maximumX = Math.max(maximumX, cannon.x() + CastleFileFormat.CANNON_WIDTH);
            maximumY = Math.max(maximumY, cannon.y() + CastleFileFormat.CANNON_HEIGHT);
        }

        // Rooms whose position is unset are skipped. Otherwise the matching room size gives the
        // box.
        for (var resourceArea : ResourceArea.values()) {
            var position = resourcePosition(castle, resourceArea);
            if (position.isSet()) {
                var size = resourceSize(castle, resourceArea);
                minimumX = Math.min(minimumX, position.x());
                minimumY = Math.min(minimumY, position.y());
                maximumX = Math.max(maximumX, position.x() + size.width());
                maximumY = Math.max(maximumY, areaTop(position, size));
            }
        }

        var windVane = castle.windVane();
        if (windVane.isSet()) {
            minimumX = Math.min(minimumX, windVane.x());
            minimumY = Math.min(minimumY, windVane.y());
            maximumX = Math.max(maximumX, windVane.x() + CastleFileFormat.WIND_VANE_WIDTH);
            maximumY = Math.max(maximumY, windVane.y() + CastleFileFormat.WIND_VANE_HEIGHT);
        }

        return new Bounds(minimumX, minimumY, maximumX, maximumY);
    }

    private CastleDocument.Point resourcePosition(CastleDocument.Castle castle, ResourceArea resourceArea) {
        return switch (resourceArea) {
            case MONEY -> castle.money();
            case POWDER -> castle.powder();
            case BALLS -> castle.balls();
        };
    }

    private CastleDocument.Size resourceSize(CastleDocument.Castle castle, ResourceArea resourceArea) {
        return switch (resourceArea) {
            case MONEY -> castle.moneyRoom();
            case POWDER -> castle.powderRoom();
            case BALLS -> castle.ballRoom();
        };
    }

    /**
     * Top edge in model space, where y grows upward: position y 10 with height 25 gives 35.
     */
    private int areaTop(CastleDocument.Point position, CastleDocument.Size size) {
        return position.y() + size.height();
    }

    record Bounds(int minimumX, int minimumY, int maximumX, int maximumY) {
    }
}
