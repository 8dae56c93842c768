/**
 * Pixels are row-major with width ints per row. drawClipped treats zero as transparent.
 */
final class IndexedSprite extends Surface
{
    int offsetY;
    int[] pixels;
    int width;
    int height;
    int offsetX;
    
    /**
     * Copies height rows of width ints. destStep and srcStep are the gaps added after each row.
     */
    private static final void copyRows(final int[] dest, final int[] src, int srcPos, int destPos, final int width, final int height, final int destStep, final int srcStep) {
        for (int row = -height; row < 0; ++row) {
            // Ending the four-copy loop 3 short of the row end keeps it inside the row. Width 10
            // takes two passes of four, then two single copies.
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
    
    final void drawClipped(final int drawX, final int drawY) {
        final int startX = drawX + this.offsetX;
        final int startY = drawY + this.offsetY;
        int destPos = startX + startY * Surface.width;
        int srcPos = 0;
        int height = this.height;
        int width = this.width;
        int destStep = Surface.width - width;
        int srcStep = 0;
        int y = startY;
        // Top clipping must run before horizontal clipping, since each skipped source row is the
        // full sprite width.
        if (y < Surface.clipTop) {
            final int overflow = Surface.clipTop - y;
            height -= overflow;
            y = Surface.clipTop;
            srcPos += overflow * width;
            destPos += overflow * Surface.width;
        }
        // clipBottom and clipRight are exclusive.
        if (y + height > Surface.clipBottom) {
            height -= y + height - Surface.clipBottom;
        }
        int x = startX;
        // Advances both start positions and widens both steps so each row skips the cut columns.
        // Width 10, Surface.width 100 and a cut of 3 give width 7, srcStep 3 and destStep 93.
        if (x < Surface.clipLeft) {
            final int overflow = Surface.clipLeft - x;
            width -= overflow;
            x = Surface.clipLeft;
            srcPos += overflow;
            destPos += overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        if (x + width > Surface.clipRight) {
            final int overflow = x + width - Surface.clipRight;
            width -= overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        // Also returns for sprites wholly outside the clip.
        if (width <= 0 || height <= 0) {
            return;
        }
        copyRowsTransparent(Surface.targetPixels, this.pixels, 0, srcPos, destPos, width, height, destStep, srcStep);
    }
    
    // Copies rows like copyRows but leaves the target untouched where the source pixel is zero
    private static final void copyRowsTransparent(final int[] dest, final int[] src, final int reserved, int srcPos, int destPos, final int width, final int height, final int destStep, final int srcStep) {
        // The negative counters run up to zero. Width 10 gives two blocks and two leftovers.
        final int blocks = -(width >> 2);
        final int remainder = -(width & 0x3);
        for (int row = -height; row < 0; ++row) {
            for (int block = blocks; block < 0; ++block) {
                final int pixel0 = src[srcPos++];
                if (pixel0 != 0) {
                    dest[destPos++] = pixel0;
                }
                else {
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
        Surface.setTarget(this.pixels, this.width, this.height);
    }
    
    /**
     * Same clipping as drawClipped, but zero pixels overwrite the target too.
     */
    final void drawClippedOpaque(final int drawX, final int drawY) {
        final int startX = drawX + this.offsetX;
        final int startY = drawY + this.offsetY;
        int destPos = startX + startY * Surface.width;
        int srcPos = 0;
        int height = this.height;
        int width = this.width;
        int destStep = Surface.width - width;
        int srcStep = 0;
        int y = startY;
        if (y < Surface.clipTop) {
            final int overflow = Surface.clipTop - y;
            height -= overflow;
            y = Surface.clipTop;
            srcPos += overflow * width;
            destPos += overflow * Surface.width;
        }
        if (y + height > Surface.clipBottom) {
            height -= y + height - Surface.clipBottom;
        }
        int x = startX;
        if (x < Surface.clipLeft) {
            final int overflow = Surface.clipLeft - x;
            width -= overflow;
            x = Surface.clipLeft;
            srcPos += overflow;
            destPos += overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        if (x + width > Surface.clipRight) {
            final int overflow = x + width - Surface.clipRight;
            width -= overflow;
            srcStep += overflow;
            destStep += overflow;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        copyRows(Surface.targetPixels, this.pixels, srcPos, destPos, width, height, destStep, srcStep);
    }
    
    /**
     * Leaves pixels null until assigned.
     */
    protected IndexedSprite() {
    }
    
    IndexedSprite(final int width, final int height) {
        // width * height is int arithmetic. A negative product throws NegativeArraySizeException.
        this.pixels = new int[width * height];
        this.width = width;
        this.height = height;
        this.offsetY = 0;
        this.offsetX = 0;
    }
}
