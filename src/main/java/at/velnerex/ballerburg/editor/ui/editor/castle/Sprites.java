/*
 * Turns the stroke-encoded coordinate arrays below into small ARGB images and draws them scaled
 * onto a Graphics2D. Each array is rasterized once, on its first draw, and cached by array
 * identity, so callers must pass these same array constants for the cache and the per-sprite
 * special cases to apply. draw places a sprite by its left x and its bottom y. rasterize and
 * spriteSize walk the data with the same marker rules and must stay in step with each other.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Rasterizes stroke-encoded sprite images on demand. In the coordinate data, {@code -2} sets
 * interior/style, {@code -4} toggles the filled/interior state, {@code -9} ends a stroke path, and
 * {@code -1} ends the sprite.
 */
final class Sprites {
	private static final Color INK = new Color(35, 35, 35);
	/**
	 * IdentityHashMap keys on the array object rather than its contents, so an equal copy of an
	 * array gets its own raster.
	 */
	private static final Map<int[], BufferedImage> RASTER_IMAGES = new IdentityHashMap<>();

	static final int[] KING = {-2, 2, 2, 8, 3, 5, 12, 8, 12, 12, 16, 12, 17, 14, 15, 15, 15, 17, 17, 17, 16, 21,
			11, 24, 11, 21, 3, -9, -4, 3, 0, 5, 2, 24, 2, 26, 0, -9, 19, 4, 18, 9, -9, 10, 4, 11, 9, -9, 14, 4,
			15, 4, -9, 8, 10, 11, 11, -9, 21, 10, 18, 11, -9, 14, 17, 15, 17, -9, 13, 19, 13, 19, -9, 16, 19, 16,
			19, -9, 12, 22, 12, 21, 15, 21, 14, 22, 17, 21, 17, 22, -9, 6, 13, 6, 17, 5, 16, 5, 17, 7, 17, 7, 16,
			-9, -1};
	static final int[] CANNON = {-2, 1, 1, 1, 0, 3, 3, 5, 0, 3, 3, 3, 11, 2, 11, 2, 9, 4, 9, 4, 11, 3, 11, 3, 8,
			0, 5, 3, 8, 6, 5, 3, 8, 3, 3, -9, 11, 0, 13, 2, 15, 0, 16, 0, 17, 1, 17, 2, 15, 4, 19, 8, 16, 11, 8,
			3, -9, -1};
	static final int[] MONEY = {-4, 1, 1, 1, 4, 2, 5, 2, 0, 3, 0, 3, 8, 2, 8, 4, 8, 3, 8, 3, 6, 4, 6, 4, 0, 5,
			0, 5, 6, 6, 5, 6, 1, -9, -1};
	static final int[] POWDER = {-4, 2, 0, 6, 0, 8, 3, 8, 5, 6, 8, 2, 8, 0, 5, 0, 3, 2, 0, 3, 0, 3, 3, 2, 4, 3,
			5, 3, 8, 5, 8, 5, 5, 6, 4, 5, 3, 5, 1, -9, -1};
	static final int[] BALL = {-2, 1, 1, 1, 0, 0, 1, 0, 3, 1, 4, 3, 4, 4, 3, 4, 1, 3, 0, -9, -1};
	static final int[] WIND_VANE = {0, 0, 0, 13, -9, 0, 13, 0, 13, 10, 10, 0, 7, -9, -1};

	private Sprites() {
	}

	static void draw(Graphics2D graphics, int[] data, double x, double bottom, double scale) {
		draw(graphics, data, x, bottom, scale, 1);
	}

	static void draw(Graphics2D graphics, int[] data, double x, double bottom, double scale, float alpha) {
		BufferedImage image = RASTER_IMAGES.computeIfAbsent(data, Sprites::rasterize);
		// BALL has a hand-drawn 7x7 raster but is laid out as 5x5 logical units, so it is drawn
		// squeezed into that box.
		int logicalWidth = (data == BALL) ? 5 : image.getWidth();
		int logicalHeight = (data == BALL) ? 5 : image.getHeight();
		int width = Math.max(1, (int) Math.round(logicalWidth * scale));
		int height = Math.max(1, (int) Math.round(logicalHeight * scale));
		int left = (int) Math.round(x);
		// Every sprite except CANNON is lifted by one scaled unit. top is chosen so the sprite's
		// last row sits at bottom minus that offset.
		double verticalOffset = (data == CANNON) ? 0 : scale;
		int top = (int) Math.round(bottom - (logicalHeight - 1) * scale - verticalOffset);
		// Drawing on a copy keeps the interpolation hint and alpha composite from leaking into the
		// caller's graphics. Nearest-neighbour interpolation keeps the pixels sharp when they are
		// scaled.
		Graphics2D spriteGraphics = (Graphics2D) graphics.create();
		spriteGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		if (alpha < 1) {
			spriteGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		}
		spriteGraphics.drawImage(image, left, top, width, height, null);
		spriteGraphics.dispose();
	}

	private static BufferedImage rasterize(int[] data) {
		if (data == BALL)
			return rasterizeBall();
		int[] size = spriteSize(data);
		BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		// Flipping the y axis puts data y 0 on the image's bottom row, so sprite coordinates grow
		// upward.
		g.translate(0, size[1] - 1);
		g.scale(1, -1);

		// These defaults apply until a -2 or -4 marker changes them: filled, interior 2, style 9.
		boolean fill = true;
		int interior = 2;
		int style = 9;
		int i = 0;
		while (data[i] != -1) {
			if (data[i] == -2) {
				interior = data[i + 1];
				style = data[i + 2];
				i += 3;
				continue;
			}
			if (data[i] == -4) {
				fill = !fill;
				i++;
				continue;
			}
			Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
			// Java evaluates arguments left to right, so each call consumes an x and then a y.
			path.moveTo(data[i++], data[i++]);
			int points = 1;
			while (data[i] != -9) {
				path.lineTo(data[i++], data[i++]);
				points++;
			}
			// A filled shape needs at least three points. A single point becomes one ink pixel,
			// and two-point or unfilled paths are drawn as outlines.
			if (fill && points >= 3) {
				path.closePath();
				g.setPaint(fillPaint(interior, style));
				g.fill(path);
				g.setColor(INK);
				g.draw(path);
			} else if (points == 1) {
				g.setColor(INK);
				g.fillRect((int) path.getCurrentPoint().getX(), (int) path.getCurrentPoint().getY(), 1, 1);
			} else {
				g.setColor(INK);
				g.draw(path);
			}
			// Steps past the -9 terminator.
			i++;
		}
		g.dispose();
		return image;
	}

	private static Paint fillPaint(int interior, int style) {
		if (interior == 1)
			return INK;
		// Interior 2 with style 2 gives a 2x2 tile with one inked pixel, a sparse pattern. Every
		// other combination fills with solid ink.
		if (interior == 2 && style == 2) {
			BufferedImage pattern = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
			pattern.setRGB(0, 0, INK.getRGB());
			return new TexturePaint(pattern, new Rectangle2D.Double(0, 0, 2, 2));
		}
		return INK;
	}

	private static int[] spriteSize(int[] data) {
		int maximumX = 0;
		int maximumY = 0;
		int i = 0;
		while (data[i] != -1) {
			if (data[i] == -2) {
				i += 3;
			} else if (data[i] == -4) {
				i++;
			} else {
				while (data[i] != -9) {
					maximumX = Math.max(maximumX, data[i++]);
					maximumY = Math.max(maximumY, data[i++]);
				}
				i++;
			}
		}
		// One is added because coordinates are pixel indices that start at 0.
		return new int[]{maximumX + 1, maximumY + 1};
	}

	private static BufferedImage rasterizeBall() {
		BufferedImage image = new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB);
		String[] rows = {"..###..", ".#####.", "#######", "#######", "#######", ".#####.", "..###.."};
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				if (rows[y].charAt(x) == '#')
					image.setRGB(x, y, INK.getRGB());
			}
		}
		return image;
	}
}
