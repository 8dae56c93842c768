/**
 * A palette sprite, as WorldBuilder.buildObjects fills it: code x levelFlag palette indexes placed
 * at (size, entryValue) inside a full frame of source x nodeCount. Index 0 is transparent.
 */
final class Entity {

	int source;
	int nodeCount;
	int size;
	int entryValue;
	int code;
	int levelFlag;
	int[] blockBuffer;
	byte[] data;

	// Draws the sprite scaled so its full frame fills w x h pixels at x, y, clipped to the Raster.
	final void drawOverlay(int x, int y, int w, int h) {
		int top = Math.max(y, Raster.clipTop);
		int bottom = Math.min(y + h, Raster.clipBottom);
		int left = Math.max(x, Raster.clipLeft);
		int right = Math.min(x + w, Raster.clipRight);
		for (int row = top; row < bottom; row++) {
			int spriteY = (row - y) * nodeCount / h - entryValue;
			if (spriteY < 0 || spriteY >= levelFlag)
				continue;
			for (int col = left; col < right; col++) {
				int spriteX = (col - x) * source / w - size;
				if (spriteX < 0 || spriteX >= code)
					continue;
				int index = data[spriteX + spriteY * code] & 0xff;
				if (index != 0)
					Raster.pixels[col + row * Raster.width] = blockBuffer[index];
			}
		}
	}
}
