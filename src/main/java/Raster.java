/**
 * The 2D drawing target: an int pixel array, width pixels per row, with a clip rectangle whose
 * right and bottom edges are exclusive.
 */
class Raster {

	static int[] pixels;
	static int width;
	static int clipLeft;
	static int clipTop;
	static int clipRight;
	static int clipBottom;

	static final void setTarget(int[] pixels, int width, int height) {
		Raster.pixels = pixels;
		Raster.width = width;
		clipLeft = 0;
		clipTop = 0;
		clipRight = width;
		clipBottom = height;
	}

	// A vertical line of h pixels.
	static final void drawVerticalLine(int x, int y, int h, int colour) {
		fillRect(x, y, 1, h, colour);
	}

	// A horizontal line of w pixels.
	static final void drawHorizontalLine(int x, int y, int w, int colour) {
		fillRect(x, y, w, 1, colour);
	}

	static final void fillRect(int x, int y, int w, int h, int colour) {
		// The far edges are computed before x and y are clamped, so clipping the start keeps the
		// far edge in place. A w or h of 0 or less draws nothing.
		int right = Math.min(x + w, clipRight);
		int bottom = Math.min(y + h, clipBottom);
		x = Math.max(x, clipLeft);
		y = Math.max(y, clipTop);
		for (int row = y; row < bottom; row++)
			for (int col = x; col < right; col++)
				pixels[col + row * width] = colour;
	}

	// A filled circle blended with alpha 0..256, where 256 is opaque.
	static final void drawCircle(int x, int y, int radius, int colour, int alpha) {
		int top = Math.max(y - radius, clipTop);
		// The + 1 is needed because the clip edges are exclusive; the box spans 2 * radius + 1
		// pixels.
		int bottom = Math.min(y + radius + 1, clipBottom);
		int left = Math.max(x - radius, clipLeft);
		int right = Math.min(x + radius + 1, clipRight);
		for (int row = top; row < bottom; row++)
			for (int col = left; col < right; col++) {
				int dx = col - x;
				int dy = row - y;
				if (dx * dx + dy * dy > radius * radius)
					continue;
				int background = pixels[col + row * width];
				// Red and blue blend together inside 0xff00ff, and green blends alone, so no
				// channel carries into another. >>> 8 divides by 256.
				pixels[col + row * width] = ((((colour & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00)
						+ (((colour & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >>> 8;
			}
	}
}
