/*
 * Produces edited copies of a castle with one resource area added, moved, resized or removed.
 * Every operation goes through withArea, which builds a new Castle from the old one's values and
 * replaces only that area's position and size, plus the resources when an area is removed. The
 * castle passed in is not changed by this code.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument.Castle;
import at.velnerex.ballerburg.editor.model.CastleDocument.Point;
import at.velnerex.ballerburg.editor.model.CastleDocument.Resources;
import at.velnerex.ballerburg.editor.model.CastleDocument.Size;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

public final class ResourceAreaEditor {
	private static final Point UNSET_POSITION = Point.unset();
	private static final Size EMPTY_SIZE = new Size(0, 0);

	public Castle add(Castle castle, ResourceArea area) {
		// A new area always starts at the origin, sized to exactly one slot of that area.
		Point origin = new Point(0, 0);
		return withArea(castle, area, origin, slotSize(area), castle.resources());
	}

	public Castle move(Castle castle, ResourceArea area, Point position) {
		return withArea(castle, area, position, areaSize(castle, area), castle.resources());
	}

	public Castle resize(Castle castle, ResourceArea area, Point position, Size size) {
		return withArea(castle, area, position, size, castle.resources());
	}

	public Castle remove(Castle castle, ResourceArea area) {
		Resources oldResources = castle.resources();
		// Removing an area also sets that area's resource amount to zero and keeps the other
		// amounts and people as they were.
		Resources newResources = switch (area) {
			case MONEY -> new Resources(0, oldResources.powder(), oldResources.balls(), oldResources.people());
			case POWDER -> new Resources(oldResources.money(), 0, oldResources.balls(), oldResources.people());
			case BALLS -> new Resources(oldResources.money(), oldResources.powder(), 0, oldResources.people());
		};
		return withArea(castle, area, UNSET_POSITION, EMPTY_SIZE, newResources);
	}

	/**
	 * The position and size go into the constructor arguments that belong to the chosen area. A
	 * change to Castle's argument order must be mirrored in all three branches.
	 */
	private Castle withArea(Castle castle, ResourceArea area, Point position, Size size, Resources resources) {
		return switch (area) {
			case MONEY -> new Castle(castle.width(), castle.cannons(), castle.throne(), castle.windVane(), position,
					castle.powder(), castle.balls(), size, castle.powderRoom(), castle.ballRoom(), resources,
					castle.reserved(), castle.drawing());
			case POWDER -> new Castle(castle.width(), castle.cannons(), castle.throne(), castle.windVane(), castle.money(), position,
					castle.balls(), castle.moneyRoom(), size, castle.ballRoom(), resources, castle.reserved(),
					castle.drawing());
			case BALLS -> new Castle(castle.width(), castle.cannons(), castle.throne(), castle.windVane(), castle.money(),
					castle.powder(), position, castle.moneyRoom(), castle.powderRoom(), size, resources, castle.reserved(),
					castle.drawing());
		};
	}

	private Size areaSize(Castle castle, ResourceArea area) {
		return switch (area) {
			case MONEY -> castle.moneyRoom();
			case POWDER -> castle.powderRoom();
			case BALLS -> castle.ballRoom();
		};
	}

	/**
	 * These sizes equal the step sizes ResourceAreaResizer uses for the same areas, so a newly
	 * added area is one resize step wide and one step high.
	 */
	private Size slotSize(ResourceArea area) {
		return switch (area) {
			case MONEY -> new Size(CastleFileFormat.MONEY_WIDTH, CastleFileFormat.MONEY_HEIGHT);
			case POWDER -> new Size(CastleFileFormat.POWDER_WIDTH, CastleFileFormat.POWDER_HEIGHT);
			case BALLS -> new Size(CastleFileFormat.CANNONBALL_WIDTH, CastleFileFormat.CANNONBALL_HEIGHT);
		};
	}
}
