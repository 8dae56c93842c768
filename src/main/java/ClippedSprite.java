/**
 * Draws one frame of an indexed sprite clipped to the Raster clip box. Each draw method trims the
 * rectangle at the top, bottom, left and right, moving the source and destination start offsets
 * and row skips, then hands the result to IndexedSprite.plot or plotAlpha.
 */
final class ClippedSprite extends IndexedSprite {

	ClippedSprite(byte[] data, int[] xOffsets, int[] yOffsets,
			int[] widths, int[] heights, int[] palette, byte[][] pixels) {
		super(data, xOffsets, yOffsets, widths, heights, palette,
				pixels);
	}

	/**
	 * pixelsRemain is the write offset into Raster.pixels, finalIndex the read offset into
	 * framePixels[index], and the steps are what each row skips after _width pixels. Example:
	 * Raster.width 100, clipLeft 0, x = -3, width 10 gives width 7, finalIndex and srcStep 3,
	 * pixelsRemain y*100, destStep 93, so each destination row still advances 100.
	 */
	final void drawClipped(int index, int x, int y, int _width, int _height,
			int _colour) {
		int pixelsRemain = x + y * Raster.width;
		int destStep = Raster.width - _width;
		int srcStep = 0;
		int finalIndex = 0;
		// Top clipping skips whole rows; it runs before left clipping so _width is still the full
		// source row length.
		if (y < Raster.clipTop) {
			int clipped = Raster.clipTop - y;
			_height -= clipped;
			y = Raster.clipTop;
			finalIndex += clipped * _width;
			pixelsRemain += clipped * Raster.width;
		}
		// Bottom and right clipping shorten the run without moving either start offset.
		if (y + _height > Raster.clipBottom)
			_height -= (y + _height) - Raster.clipBottom;
		if (x < Raster.clipLeft) {
			int clipped = Raster.clipLeft - x;
			_width -= clipped;
			x = Raster.clipLeft;
			finalIndex += clipped;
			pixelsRemain += clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		if (x + _width > Raster.clipRight) {
			int clipped = (x + _width) - Raster.clipRight;
			_width -= clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		// A fully clipped sprite draws nothing.
		if (_width > 0 && _height > 0)
			IndexedSprite.plot(Raster.pixels, framePixels[index], _colour, finalIndex, pixelsRemain, _width,
					_height, destStep, srcStep);
	}

	/**
	 * Clips exactly as drawClipped does; only the final call differs, passing _alpha to plotAlpha.
	 */
	final void drawClippedAlpha(int index, int x, int y, int _width,
			int _height, int _colour, int _alpha) {
		int pixelsRemain = x + y * Raster.width;
		int destStep = Raster.width - _width;
		int srcStep = 0;
		int finalIndex = 0;
		if (y < Raster.clipTop) {
			int clipped = Raster.clipTop - y;
			_height -= clipped;
			y = Raster.clipTop;
			finalIndex += clipped * _width;
			pixelsRemain += clipped * Raster.width;
		}
		if (y + _height > Raster.clipBottom)
			_height -= (y + _height) - Raster.clipBottom;
		if (x < Raster.clipLeft) {
			int clipped = Raster.clipLeft - x;
			_width -= clipped;
			x = Raster.clipLeft;
			finalIndex += clipped;
			pixelsRemain += clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		if (x + _width > Raster.clipRight) {
			int clipped = (x + _width) - Raster.clipRight;
			_width -= clipped;
			srcStep += clipped;
			destStep += clipped;
		}
		if (_width > 0 && _height > 0)
			IndexedSprite.plotAlpha(Raster.pixels, framePixels[index], _colour, finalIndex, pixelsRemain, _width,
					_height, destStep, srcStep, _alpha);
	}
}
