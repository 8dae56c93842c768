/**
 * Holds an int pixel rectangle with a draw offset and copies it into the shared Raster pixel array
 * at a given point, after trimming the rectangle to the Raster clip bounds. The two draw methods
 * work out the same clipped start indexes and per-row steps, then hand them to a row copier: one
 * copier writes every pixel, the other skips zero pixels so they show the target through.
 * renderToTarget passes this sprite's own array and size to Raster.setTarget. The static plot
 * helpers fill the nonzero cells of a byte mask with one colour, either outright or blended by an
 * alpha weight.
 */
class IndexedSprite extends Raster
{
    int offsetY;
    int[] pixels;
    int width;
    int height;
    int offsetX;
    byte[][] framePixels;
    
    /**
     * Copies height rows of width pixels each, counting rows up from -height to zero; after each
     * row destPos and srcPos jump by destStep and srcStep, which the callers set to the unused
     * rest of each row. The first inner loop moves four pixels per pass while more than three
     * remain, and the second finishes the last zero to three; for width 6, blockEnd is destPos +
     * 3, so one pass of four runs and then two single copies.
     */
    private static final void copyRows(final int[] dest, final int[] src, int srcPos, int destPos, final int width, final int height, final int destStep, final int srcStep) {
        for (int row = -height; row < 0; ++row) {
            final int blockEnd = destPos + width - 3;
            while (destPos < blockEnd) {
                dest[destPos++] = src[srcPos++];
                dest[destPos++] = src[srcPos++];
                dest[destPos++] = src[srcPos++];
                dest[destPos++] = src[srcPos++];
            }
            final int rowEnd = blockEnd + 3;
            while (destPos < rowEnd) {
                dest[destPos++] = src[srcPos++];
            }
            destPos += destStep;
            srcPos += srcStep;
        }
    }
    
    /**
     * Draws with zero pixels left transparent; destPos starts at the target index of the unclipped
     * top-left corner, with Raster.width as the target row length.
     */
    final void drawClipped(final int drawX, final int drawY) {
        final int startX = drawX + this.offsetX;
        final int startY = drawY + this.offsetY;
        int destPos = startX + startY * Raster.width;
        int srcPos = 0;
        int height = this.height;
        int width = this.width;
        int destStep = Raster.width - width;
        int srcStep = 0;
        int y = startY;
        // Rows above clipTop are dropped by moving both starts down overflow rows, using the
        // untrimmed sprite width as the source row length, so this must run before the column
        // trimming below; startY 2 and clipTop 5 drop three rows and advance srcPos by 3 * width.
        if (y < Raster.clipTop) {
            final int overflow = Raster.clipTop - y;
            height -= overflow;
            y = Raster.clipTop;
            srcPos += overflow * width;
            destPos += overflow * Raster.width;
        }
        // Only height shrinks for rows past clipBottom; the starts stay put because the copy
        // simply stops early.
        if (y + height > Raster.clipBottom) {
            height -= y + height - Raster.clipBottom;
        }
        int x = startX;
        // Advances both start positions and widens both steps so each row skips the cut columns.
        // Width 10, Raster.width 100 and a cut of 3 give width 7, srcStep 3 and destStep 93.
        if (x < Raster.clipLeft) {
            final int overflow = Raster.clipLeft - x;
            width -= overflow;
            x = Raster.clipLeft;
            srcPos += overflow;
            destPos += overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        // Columns past clipRight are cut from the end of each row only, so the starts stay put and
        // both steps grow by the cut.
        if (x + width > Raster.clipRight) {
            final int overflow = x + width - Raster.clipRight;
            width -= overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        // A sprite wholly outside the clip ends with zero or negative size here and nothing is
        // drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        copyRowsTransparent(Raster.pixels, this.pixels, 0, srcPos, destPos, width, height, destStep, srcStep);
    }
    
    // Copies rows like copyRows but leaves the target untouched where the source pixel is zero
    private static final void copyRowsTransparent(final int[] dest, final int[] src, final int reserved, int srcPos, int destPos, final int width, final int height, final int destStep, final int srcStep) {
        // Negative counts let the loops run up to zero: width 10 gives blocks -2 for two passes of
        // four and remainder -2 for two single pixels.
        final int blocks = -(width >> 2);
        final int remainder = -(width & 0x3);
        for (int row = -height; row < 0; ++row) {
            for (int block = blocks; block < 0; ++block) {
                final int pixel0 = src[srcPos++];
                if (pixel0 != 0) {
                    dest[destPos++] = pixel0;
                }
                else {
                    // A zero source pixel still advances destPos, so later pixels in the row stay
                    // aligned with their source.
                    ++destPos;
                }
                final int pixel1 = src[srcPos++];
                if (pixel1 != 0) {
                    dest[destPos++] = pixel1;
                }
                else {
                    ++destPos;
                }
                final int pixel2 = src[srcPos++];
                if (pixel2 != 0) {
                    dest[destPos++] = pixel2;
                }
                else {
                    ++destPos;
                }
                final int pixel3 = src[srcPos++];
                if (pixel3 != 0) {
                    dest[destPos++] = pixel3;
                }
                else {
                    ++destPos;
                }
            }
            for (int rest = remainder; rest < 0; ++rest) {
                final int pixel = src[srcPos++];
                if (pixel != 0) {
                    dest[destPos++] = pixel;
                }
                else {
                    ++destPos;
                }
            }
            destPos += destStep;
            srcPos += srcStep;
        }
    }
    
    final void renderToTarget() {
        Raster.setTarget(this.pixels, this.width, this.height);
    }
    
    /**
     * Same clipping as drawClipped, but every pixel in the region is copied, zero included, so the
     * sprite covers its whole rectangle.
     */
    final void drawClippedOpaque(final int drawX, final int drawY) {
        final int startX = drawX + this.offsetX;
        final int startY = drawY + this.offsetY;
        int destPos = startX + startY * Raster.width;
        int srcPos = 0;
        int height = this.height;
        int width = this.width;
        int destStep = Raster.width - width;
        int srcStep = 0;
        int y = startY;
        if (y < Raster.clipTop) {
            final int overflow = Raster.clipTop - y;
            height -= overflow;
            y = Raster.clipTop;
            srcPos += overflow * width;
            destPos += overflow * Raster.width;
        }
        if (y + height > Raster.clipBottom) {
            height -= y + height - Raster.clipBottom;
        }
        int x = startX;
        if (x < Raster.clipLeft) {
            final int overflow = Raster.clipLeft - x;
            width -= overflow;
            x = Raster.clipLeft;
            srcPos += overflow;
            destPos += overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        if (x + width > Raster.clipRight) {
            final int overflow = x + width - Raster.clipRight;
            width -= overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        copyRows(Raster.pixels, this.pixels, srcPos, destPos, width, height, destStep, srcStep);
    }
    
    protected IndexedSprite() {
    }
    
    /**
     * The new array is zero-filled, so until it is written the sprite draws nothing through
     * drawClipped and black through drawClippedOpaque.
     */
    IndexedSprite(final int width, final int height) {
        this.pixels = new int[width * height];
        this.width = width;
        this.height = height;
        this.offsetY = 0;
        this.offsetX = 0;
    }
    
    /**
     * A sheet of glyphs: pixels holds one byte array of palette indexes per glyph.
     */
    IndexedSprite(final byte[] data, final int[] xOffsets, final int[] yOffsets, final int[] widths, final int[] heights, final int[] palette, final byte[][] pixels) {
        this.framePixels = pixels;
    }
    
    // Writes colour wherever the glyph byte is nonzero.
    static final void plot(final int[] dest, final byte[] glyph, final int colour, int src, int dst, final int width, final int height, final int dstStep, final int srcStep) {
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col, ++src, ++dst) {
                if (glyph[src] != 0) {
                    dest[dst] = colour;
                }
            }
            dst += dstStep;
            src += srcStep;
        }
    }
    
    // Blends colour with alpha 0..256 wherever the glyph byte is nonzero.
    static final void plotAlpha(final int[] dest, final byte[] glyph, final int colour, int src, int dst, final int width, final int height, final int dstStep, final int srcStep, final int alpha) {
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col, ++src, ++dst) {
                if (glyph[src] != 0) {
                    final int background = dest[dst];
                    // Red and blue are weighted together in the 0xff00ff lanes and green alone in
                    // 0xff00, so each product fits in its lane before the shift by 8 divides by
                    // 256. Alpha 256 gives colour and 0 keeps the background; alpha 128 with
                    // channels 200 and 100 gives (200*128 + 100*128) / 256 = 150. The unsigned
                    // shift leaves the top byte zero.
                    dest[dst] = ((((colour & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00)
                            + (((colour & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >>> 8;
                }
            }
            dst += dstStep;
            src += srcStep;
        }
    }
}
