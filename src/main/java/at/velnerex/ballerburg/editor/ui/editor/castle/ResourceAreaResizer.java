/*
 * Turns a corner drag on a resource area into a new position and size. The raw mouse delta is
 * snapped to the area's grid step and applied to the size according to which corner is dragged.
 * The size is then floored to whole steps and a minimum, and enlarged if the resulting grid of
 * slots cannot hold the castle's resource count. Finally the position is shifted so the edges
 * opposite the dragged corner stay where they were.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument.Castle;
import at.velnerex.ballerburg.editor.model.CastleDocument.Point;
import at.velnerex.ballerburg.editor.model.CastleDocument.Size;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

final class ResourceAreaResizer {
	ResizeResult resize(
			Castle castle,
			ResourceArea resourceArea,
			Point originalPosition,
			Size originalSize,
			int cornerIndex,
			double deltaX,
			double deltaY) {
		int stepX = getStepX(resourceArea);
		int stepY = getStepY(resourceArea);
		// Money needs one slot per started 150 and powder one per started 30; for example, 400
		// money gives 3 slots. Each ball needs its own slot.
		int resourceCount = getResourceCount(castle, resourceArea);
		Size minimumSize = calculateMinimumSize(resourceCount, stepX, stepY);

		ResizeConstraints constraints = new ResizeConstraints(minimumSize, resourceCount, stepX, stepY);

		// For example, a drag of 10 with step 7 rounds 10/7 to 1 and gives 7, while a drag of 3
		// gives 0 and leaves the size unchanged.
		int roundedDeltaX = (int) Math.round(deltaX / stepX) * stepX;
		int roundedDeltaY = (int) Math.round(deltaY / stepY) * stepY;

		Size newSize = calculateNewSize(originalSize, cornerIndex, roundedDeltaX, roundedDeltaY, constraints);

		Point newPosition = calculateNewPosition(originalPosition, originalSize, newSize, cornerIndex);

		return new ResizeResult(newPosition, newSize);
	}

	private Point calculateNewPosition(Point originalPosition, Size originalSize, Size newSize, int cornerIndex) {
		int newWidth = newSize.width();
		int newHeight = newSize.height();

		// These keep the original x+width and y+height edges fixed when the size changes. Corners
		// 0 and 2 keep the x edge, corners 0 and 1 keep the y edge, and corner 3 or any other
		// index keeps the original position.
		int rightAlignedX = originalPosition.x() + originalSize.width() - newWidth;
		int topAlignedY = originalPosition.y() + originalSize.height() - newHeight;

		return switch (cornerIndex) {
			case 0 -> new Point(rightAlignedX, topAlignedY);
			case 1 -> new Point(originalPosition.x(), topAlignedY);
			case 2 -> new Point(rightAlignedX, originalPosition.y());
			default -> originalPosition;
		};
	}

	private Size calculateNewSize(Size originalSize, int cornerIndex, int deltaX, int deltaY, ResizeConstraints constraints) {
		// Corners 0 and 2 shrink the width as deltaX grows, and corners 2 and 3 shrink the height
		// as deltaY grows, which matches the edges calculateNewPosition keeps fixed.
		Size resizedSize = switch (cornerIndex) {
			case 0 -> new Size(originalSize.width() - deltaX, originalSize.height() + deltaY);
			case 1 -> new Size(originalSize.width() + deltaX, originalSize.height() + deltaY);
			case 2 -> new Size(originalSize.width() - deltaX, originalSize.height() - deltaY);
			case 3 -> new Size(originalSize.width() + deltaX, originalSize.height() - deltaY);
			default -> originalSize;
		};

		// Coerce to be divisible by steps
		int width = Math.max(
				constraints.minimumSize().width(),
				(resizedSize.width() / constraints.stepX()) * constraints.stepX());
		int height = Math.max(
				constraints.minimumSize().height(),
				(resizedSize.height() / constraints.stepY()) * constraints.stepY());

		// Check if current size can fit the resources, if not find nearest valid size
		if (!canFitResources(width, height, constraints)) {
			Size validSize = findNearestValidSize(width, height, constraints);
			width = validSize.width();
			height = validSize.height();
		}

		return new Size(width, height);
	}

	private int getStepX(ResourceArea resourceArea) {
		return switch (resourceArea) {
			case MONEY -> CastleFileFormat.MONEY_WIDTH;
			case POWDER -> CastleFileFormat.POWDER_WIDTH;
			case BALLS -> CastleFileFormat.CANNONBALL_WIDTH;
		};
	}

	private int getStepY(ResourceArea resourceArea) {
		return switch (resourceArea) {
			case MONEY -> CastleFileFormat.MONEY_HEIGHT;
			case POWDER -> CastleFileFormat.POWDER_HEIGHT;
			case BALLS -> CastleFileFormat.CANNONBALL_HEIGHT;
		};
	}

	private int divideRoundedUp(int value, int divisor) {
		return value <= 0 ? 0 : (value + divisor - 1) / divisor;
	}

	private int getResourceCount(Castle castle, ResourceArea resourceArea) {
		return switch (resourceArea) {
			case MONEY -> divideRoundedUp(castle.resources().money(), CastleFileFormat.MONEY_PER_UNIT);
			case POWDER -> divideRoundedUp(castle.resources().powder(), CastleFileFormat.POWDER_PER_UNIT);
			case BALLS -> castle.resources().balls();
		};
	}

	private Size calculateMinimumSize(int resourceCount, int stepX, int stepY) {
		// With no resources, a single slot is the smallest allowed size.
		if (resourceCount <= 0) {
			return new Size(stepX, stepY);
		}

		int minWidth = Integer.MAX_VALUE;
		int minHeight = Integer.MAX_VALUE;

		// Try different "columns" (cols) configurations to find min dimensions
		for (int columns = 1; columns <= resourceCount; columns++) {
			int rows = (int) Math.ceil((double) resourceCount / columns);

			// These are the minimum pixels needed for this specific arrangement.
			// We take the MINIMUM of the required width and the MINIMUM of required height
			// across all possible valid arrangements to get the bounding box.
			minWidth = Math.min(minWidth, columns * stepX);
			minHeight = Math.min(minHeight, rows * stepY);
		}

		return new Size(minWidth, minHeight);
	}

	private boolean canFitResources(int width, int height, ResizeConstraints constraints) {
		if (constraints.resourceCount() <= 0) {
			return true;
		}
		int columns = width / constraints.stepX();
		int rows = height / constraints.stepY();
		// Capacity is whole slots per axis multiplied together; leftover pixels short of a full
		// step do not count.
		return columns > 0 && rows > 0 && (columns * rows) >= constraints.resourceCount();
	}

	private Size findNearestValidSize(int targetWidth, int targetHeight, ResizeConstraints constraints) {
		if (constraints.resourceCount() <= 0) {
			// No resources, any size above minimum is valid
			return new Size(
					Math.max(constraints.stepX(), targetWidth),
					Math.max(constraints.stepY(), targetHeight));
		}

		// Ensure minimum size is enforced so capacity logic doesn't return 0 columns/rows
		targetWidth = Math.max(constraints.stepX(), targetWidth);
		targetHeight = Math.max(constraints.stepY(), targetHeight);

		// 1. Calculate layout that prioritizes Target Width
		int columns = Math.max(1, targetWidth / constraints.stepX());
		int rows = (int) Math.ceil((double) constraints.resourceCount() / columns);
		Size sizeWithFixedWidth = new Size(columns * constraints.stepX(), rows * constraints.stepY());

		// 2. Calculate layout that prioritizes Target Height
		rows = Math.max(1, targetHeight / constraints.stepY());
		columns = (int) Math.ceil((double) constraints.resourceCount() / rows);
		Size sizeWithFixedHeight = new Size(columns * constraints.stepX(), rows * constraints.stepY());

		// 3. Compare which option is "nearer" to the user's mouse/target
		// We calculate the sum of absolute differences (Manhattan distance)
		double diffWithFixedWidth = Math.abs(sizeWithFixedWidth.width() - targetWidth) +
				Math.abs(sizeWithFixedWidth.height() - targetHeight);

		double diffWithFixedHeight = Math.abs(sizeWithFixedHeight.width() - targetWidth) +
				Math.abs(sizeWithFixedHeight.height() - targetHeight);

		// Return the size that is closer to where the user is dragging
		return (diffWithFixedWidth <= diffWithFixedHeight)
				? sizeWithFixedWidth
				: sizeWithFixedHeight;
	}

	record ResizeResult(Point position, Size size) {
	}

	private record ResizeConstraints(Size minimumSize, int resourceCount, int stepX, int stepY) {
	}
}
