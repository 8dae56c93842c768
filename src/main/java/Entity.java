/**
 * A palette sprite, as WorldBuilder.buildEntities fills it: width x height palette indexes placed
 * at (offsetX, offsetY) inside a full frame of fullWidth x fullHeight. Index 0 is transparent.
 */
final class Entity {

	int fullWidth;
	int fullHeight;
	int offsetX;
	int offsetY;
	int width;
	int height;
	int[] palette;
	byte[] pixels;

	// Draws the sprite scaled so its full frame fills w x h pixels at x, y, clipped to the Raster.
	final void drawOverlay(int x, int y, int w, int h) {
		int top = Math.max(y, Raster.clipTop);
		int bottom = Math.min(y + h, Raster.clipBottom);
		int left = Math.max(x, Raster.clipLeft);
		int right = Math.min(x + w, Raster.clipRight);
		for (int row = top; row < bottom; row++) {
			// Maps a screen row to a frame row, then to a sprite row. For example, h 20,
			// fullHeight 10 and row y + 7 give frame row 3; offsetY 1 then gives sprite row 2.
			int spriteY = (row - y) * fullHeight / h - offsetY;
			if (spriteY < 0 || spriteY >= height)
				continue;
			for (int col = left; col < right; col++) {
				int spriteX = (col - x) * fullWidth / w - offsetX;
				if (spriteX < 0 || spriteX >= width)
					continue;
				// & 0xff keeps palette indexes 128..255 positive.
				int index = pixels[spriteX + spriteY * width] & 0xff;
				if (index != 0)
					Raster.pixels[col + row * Raster.width] = palette[index];
			}
		}
	}
}
