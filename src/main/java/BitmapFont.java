/*
 * Renders a fixed character set from a system font into grayscale bitmaps once, at construction,
 * then draws and measures text by copying those bitmaps into the shared Raster pixel buffer. The
 * constructor calls renderGlyph for each character. renderGlyph draws the character offscreen,
 * trims it to its lit pixels, and appends a 9-byte record plus its pixel rows to pixelData.
 * drawTextCentered measures with measureText and hands off to drawText, which finds each record
 * through charOffsets and calls drawGlyph. drawGlyph clips against the Raster clip bounds and
 * chooses blendGlyph or copyGlyphOpaque from the antialiased flag set during rendering.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

final class BitmapFont extends Raster
{

    /**
     * Reads the line-height byte of the first glyph's record, so every character is taken to share
     * one line height; the result is one less than the FontMetrics height.
     */
    final int getLineHeight()
    {
        return pixelData[8] - 1;
    }

    /**
     * Draws characters left to right with y as the baseline, advancing x by each glyph's stored
     * advance rather than its trimmed bitmap width.
     */
    private final void drawText(i text, int x, int y, int color, boolean shadow)
    {
        // The shadow is drawn in color 0, so it is dropped when the text itself is color 0, and
        // also for antialiased fonts.
        if(antialiased || color == 0)
            shadow = false;
        for(int index = 0; index < text.getLength(-66); index++)
        {
            int glyph = charOffsets[text.charAt(255, index)];
            if(shadow)
            {
                // The shadow is two copies, one pixel right and one pixel down, drawn first so the
                // main glyph covers them.
                drawGlyph(glyph, x + 1, y, 0, pixelData);
                drawGlyph(glyph, x, y + 1, 0, pixelData);
            }
            drawGlyph(glyph, x, y, color, pixelData);
            x += pixelData[glyph + 7];
        }

    }

    final int getAscent()
    {
        return pixelData[6];
    }

    /**
     * From glyph on, a record holds three 7-bit offset bytes, bitmap width, height, left bearing,
     * rise above the baseline, advance and line height; x is the pen position and y the baseline.
     */
    private final void drawGlyph(int glyph, int x, int y, int color, byte data[])
    {
        int drawX = x + data[glyph + 5];
        int drawY = y - data[glyph + 6];
        int glyphWidth = data[glyph + 3];
        int glyphHeight = data[glyph + 4];
        // Rebuilds the offset split in renderGlyph; bytes 0, 7 and 104 give 0 + 7*128 + 104 =
        // 1000. Keeping each byte within 0..127 means reading them as signed bytes needs no mask.
        int srcOffset = data[glyph] * 16384 + data[glyph + 1] * 128 + data[glyph + 2];
        int dstOffset = drawX + drawY * Raster.width;
        // dstStep is what must be added after one bitmap row to reach the same column on the next
        // Raster row; srcStep starts at zero because stored rows are packed with no gap.
        int dstStep = Raster.width - glyphWidth;
        int srcStep = 0;
        // Top clipping drops whole rows, so each offset jumps by that many rows of its own width.
        if(drawY < Raster.clipTop)
        {
            int clipped = Raster.clipTop - drawY;
            glyphHeight -= clipped;
            drawY = Raster.clipTop;
            srcOffset += clipped * glyphWidth;
            dstOffset += clipped * Raster.width;
        }
        if(drawY + glyphHeight >= Raster.clipBottom)
            glyphHeight -= ((drawY + glyphHeight) - Raster.clipBottom) + 1;
        // Side clipping shortens every row, so the skipped columns are added to both per-row
        // steps, and for the left side also to the start offsets. A 10-wide glyph at drawX 3 with
        // clipLeft 5 starts 2 columns in, copies 8 per row and skips 2 extra per row in both
        // arrays.
        if(drawX < Raster.clipLeft)
        {
            int clipped = Raster.clipLeft - drawX;
            glyphWidth -= clipped;
            drawX = Raster.clipLeft;
            srcOffset += clipped;
            dstOffset += clipped;
            srcStep += clipped;
            dstStep += clipped;
        }
        if(drawX + glyphWidth >= Raster.clipRight)
        {
            int clipped = ((drawX + glyphWidth) - Raster.clipRight) + 1;
            glyphWidth -= clipped;
            srcStep += clipped;
            dstStep += clipped;
        }
        // A fully clipped glyph ends with zero or negative size and is not drawn.
        if(glyphWidth > 0 && glyphHeight > 0)
            if(antialiased)
                blendGlyph(Raster.pixels, data, color, srcOffset, dstOffset, glyphWidth, glyphHeight, dstStep, srcStep);
            else
                copyGlyphOpaque(Raster.pixels, data, color, srcOffset, dstOffset, glyphWidth, glyphHeight, dstStep, srcStep);
    }

    /**
     * x is the horizontal centre and y the baseline; text lying wholly past a clip edge, or with
     * negative y, is skipped entirely instead of clipped per glyph.
     */
    final void drawTextCentered(i text, int x, int y, int color, boolean shadow)
    {
        int halfWidth = measureText(text) / 2;
        int ascent = getAscent();
        if(x - halfWidth > Raster.clipRight)
            return;
        if(x + halfWidth < Raster.clipLeft)
            return;
        if(y - ascent > Raster.clipBottom)
            return;
        if(y < 0)
            return;
        else
        {
            drawText(text, x - halfWidth, y, color, shadow);
            return;
        }
    }

    /**
     * index is the position in glyphChars and picks the record slot; bold here means faking bold
     * by overdrawing, separate from the font's own style.
     */
    private final void renderGlyph(Font font, FontMetrics fontmetrics, char c, int index, boolean bold)
    {
        int cellWidth = fontmetrics.charWidth(c);
        int advance = cellWidth;
        // For these letters the image is one pixel wider, so the second copy drawn at x+1 is not
        // cut off, while the stored advance keeps the unwidened width; the slash is never
        // overdrawn.
        if(bold)
        {
            try
            {
                if(c == '/')
                    bold = false;
                if(c == 'f' || c == 't' || c == 'w' || c == 'v' || c == 'k' || c == 'x' || c == 'y' || c == 'A' || c == 'V' || c == 'W')
                    cellWidth++;
            }
            catch(Exception exception) { }
        }
        int ascent = fontmetrics.getMaxAscent();
        int cellHeight = fontmetrics.getMaxAscent() + fontmetrics.getMaxDescent();
        int lineHeight = fontmetrics.getHeight();
        // White on black lets the grabbed brightness serve directly as coverage.
        Image image = WorldBuilder.canvas.createImage(cellWidth, cellHeight);
        Graphics g = image.getGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, cellWidth, cellHeight);
        g.setColor(Color.white);
        g.setFont(font);
        g.drawString(c + "", 0, ascent);
        // Bold is faked by drawing the character a second time, one pixel to the right
        if(bold)
            g.drawString(c + "", 1, ascent);
        int rgb[] = new int[cellWidth * cellHeight];
        // Fills rgb with one ARGB int per pixel, row by row, with a stride of cellWidth.
        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, cellWidth, cellHeight, rgb, 0, cellWidth);
        try
        {
            pixelgrabber.grabPixels();
        }
        catch(Exception exception) { }
        image.flush();
        image = null;
        // With no lit pixel at all, as for a space, no scan below breaks early, so the record
        // keeps the full cell with all-zero pixels.
        int left = 0;
        int top = 0;
        int right = cellWidth;
        int bottom = cellHeight;
        // Trim the cell to the bounding box of its lit pixels
        findTop:
        for(int row = 0; row < cellHeight; row++)
        {
            for(int col = 0; col < cellWidth; col++)
            {
                if((rgb[col + row * cellWidth] & 0xffffff) == 0)
                    continue;
                top = row;
                break findTop;
            }

        }

        findLeft:
        for(int col = 0; col < cellWidth; col++)
        {
            for(int row = 0; row < cellHeight; row++)
            {
                if((rgb[col + row * cellWidth] & 0xffffff) == 0)
                    continue;
                left = col;
                break findLeft;
            }

        }

        findBottom:
        for(int row = cellHeight - 1; row >= 0; row--)
        {
            for(int col = 0; col < cellWidth; col++)
            {
                if((rgb[col + row * cellWidth] & 0xffffff) == 0)
                    continue;
                bottom = row + 1;
                break findBottom;
            }

        }

        findRight:
        for(int col = cellWidth - 1; col >= 0; col--)
        {
            for(int row = 0; row < cellHeight; row++)
            {
                if((rgb[col + row * cellWidth] & 0xffffff) == 0)
                    continue;
                right = col + 1;
                break findRight;
            }

        }

        // 9-byte glyph record: data offset (3 x 7 bits), size, bearing, advance, line height
        pixelData[index * 9 + 0] = (byte)(writeOffset / 16384);
        pixelData[index * 9 + 1] = (byte)(writeOffset / 128 & 0x7f);
        pixelData[index * 9 + 2] = (byte)(writeOffset & 0x7f);
        pixelData[index * 9 + 3] = (byte)(right - left);
        pixelData[index * 9 + 4] = (byte)(bottom - top);
        pixelData[index * 9 + 5] = (byte)left;
        // The rise, ascent - top, lets drawGlyph place the trimmed bitmap against the baseline;
        // the advance keeps the full metrics width, so trimmed blank columns still count toward
        // spacing.
        pixelData[index * 9 + 6] = (byte)(ascent - top);
        pixelData[index * 9 + 7] = (byte)advance;
        pixelData[index * 9 + 8] = (byte)lineHeight;
        for(int row = top; row < bottom; row++)
        {
            for(int col = left; col < right; col++)
            {
                // The blue byte is used as coverage; for white drawn on black all three channels
                // are equal.
                int intensity = rgb[col + row * cellWidth] & 0xff;
                // One partly covered pixel marks the whole font antialiased, using the same 30 and
                // 230 limits at which blendGlyph skips or fully paints a pixel.
                if(intensity > 30 && intensity < 230)
                    antialiased = true;
                pixelData[writeOffset++] = (byte)intensity;
            }

        }

    }

    /**
     * Set while rendering and read at draw time; it applies to the whole font, not to single
     * glyphs.
     */
    private boolean antialiased = false;

    private final int measureText(i text)
    {
        int width = 0;
        for(int index = 0; index < text.getLength(-66); index++)
            if(text.charAt(255, index) == 64 && index + 4 < text.getLength(-66) && text.charAt(255, index + 4) == 64)
                index += 4;
            else
            if(text.charAt(255, index) == 126 && index + 4 < text.getLength(-66) && text.charAt(255, index + 4) == 126)
                index += 4;
            else
                width += pixelData[charOffsets[text.charAt(255, index)] + 7];

        return width;
    }

    private final void blendGlyph(int dest[], byte glyphData[], int color, int src, int dst, int width, int height, int dstStep, int srcStep)
    {
        // Loops count up from negative values to zero. Each row is unrolled into blocks of four
        // pixels plus width & 3 single pixels, so a width of 10 gives two blocks and two singles.
        int blocks = -(width >> 2);
        width = -(width & 3);
        for(int row = -height; row < 0; row++)
        {
            for(int block = blocks; block < 0; block++)
            {
                // Coverage of 30 or less leaves the pixel untouched and 230 or more writes the
                // color outright. Values between mix color and background, weighted alpha and 256
                // - alpha.
                int alpha = glyphData[src++] & 0xff;
                if(alpha > 30)
                {
                    if(alpha >= 230)
                    {
                        dest[dst++] = color;
                    } else
                    {
                        int background = dest[dst];
                        // Red and blue are weighted together under the 0xff00ff mask and green
                        // separately, then shifted down 8 bits; color 0xff0000 over black at alpha
                        // 128 gives 0x7f0000.
                        dest[dst++] = ((((color & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00) + (((color & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >> 8;
                    }
                } else
                {
                    dst++;
                }
                alpha = glyphData[src++] & 0xff;
                if(alpha > 30)
                {
                    if(alpha >= 230)
                    {
                        dest[dst++] = color;
                    } else
                    {
                        int background = dest[dst];
                        dest[dst++] = ((((color & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00) + (((color & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >> 8;
                    }
                } else
                {
                    dst++;
                }
                alpha = glyphData[src++] & 0xff;
                if(alpha > 30)
                {
                    if(alpha >= 230)
                    {
                        dest[dst++] = color;
                    } else
                    {
                        int background = dest[dst];
                        dest[dst++] = ((((color & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00) + (((color & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >> 8;
                    }
                } else
                {
                    dst++;
                }
                alpha = glyphData[src++] & 0xff;
                if(alpha > 30)
                {
                    if(alpha >= 230)
                    {
                        dest[dst++] = color;
                    } else
                    {
                        int background = dest[dst];
                        dest[dst++] = ((((color & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00) + (((color & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >> 8;
                    }
                } else
                {
                    dst++;
                }
            }

            for(int rest = width; rest < 0; rest++)
            {
                int alpha = glyphData[src++] & 0xff;
                if(alpha > 30)
                {
                    if(alpha >= 230)
                    {
                        dest[dst++] = color;
                    } else
                    {
                        int background = dest[dst];
                        dest[dst++] = ((((color & 0xff00ff) * alpha + (background & 0xff00ff) * (256 - alpha)) & 0xff00ff00) + (((color & 0xff00) * alpha + (background & 0xff00) * (256 - alpha)) & 0xff0000)) >> 8;
                    }
                } else
                {
                    dst++;
                }
            }

            dst += dstStep;
            src += srcStep;
        }

    }

    /**
     * Drops the character table and lookup array that the constructor, drawing and measuring all
     * read, so it belongs after every font is built and no longer used.
     */
    public static void release()
    {
        glyphChars = null;
        charOffsets = null;
    }

    BitmapFont(int size, boolean bold, Component component)
    {
        writeOffset = 0;
        // Records occupy the first charCount * 9 bytes and pixels are appended after them; the
        // buffer is cut to size at the end.
        pixelData = new byte[100000];
        writeOffset = charCount * 9;
        antialiased = false;
        // Style 1 is Font.BOLD and 0 is Font.PLAIN.
        Font font = font = new Font("Helvetica", bold ? 1 : 0, size);
        FontMetrics fontmetrics = component.getFontMetrics(font);
        for(int glyph = 0; glyph < charCount; glyph++)
            renderGlyph(font, fontmetrics, glyphChars.charAt(glyph), glyph, false);

        // If a real bold font renders antialiased, glyphs are rebuilt from the plain font. When
        // that plain rendering has no partial pixels, a third pass fakes bold by overdrawing each
        // plain glyph; otherwise the plain glyphs are kept. Each pass resets writeOffset and the
        // flag, so it overwrites the previous pass.
        if(bold && antialiased)
        {
            writeOffset = charCount * 9;
            antialiased = false;
            Font plainFont = new Font("Helvetica", 0, size);
            FontMetrics plainMetrics = component.getFontMetrics(plainFont);
            for(int glyph = 0; glyph < charCount; glyph++)
                renderGlyph(plainFont, plainMetrics, glyphChars.charAt(glyph), glyph, false);

            if(!antialiased)
            {
                writeOffset = charCount * 9;
                antialiased = false;
                for(int glyph = 0; glyph < charCount; glyph++)
                    renderGlyph(plainFont, plainMetrics, glyphChars.charAt(glyph), glyph, true);

            }
        }
        // Copies only the bytes written, so pixelData ends at the last glyph's pixels.
        byte trimmed[] = new byte[writeOffset];
        for(int index = 0; index < writeOffset; index++)
            trimmed[index] = pixelData[index];

        pixelData = trimmed;
    }

    /**
     * Same clipping and row stepping as blendGlyph, but any nonzero coverage byte paints the full
     * color; drawGlyph uses it only when no glyph had partial coverage.
     */
    private final void copyGlyphOpaque(int dest[], byte glyphData[], int color, int src, int dst, int width, int height, int dstStep, 
            int srcStep)
    {
        int blocks = -(width >> 2);
        width = -(width & 3);
        for(int row = -height; row < 0; row++)
        {
            for(int block = blocks; block < 0; block++)
            {
                if(glyphData[src++] != 0)
                    dest[dst++] = color;
                else
                    dst++;
                if(glyphData[src++] != 0)
                    dest[dst++] = color;
                else
                    dst++;
                if(glyphData[src++] != 0)
                    dest[dst++] = color;
                else
                    dst++;
                if(glyphData[src++] != 0)
                    dest[dst++] = color;
                else
                    dst++;
            }

            for(int rest = width; rest < 0; rest++)
                if(glyphData[src++] != 0)
                    dest[dst++] = color;
                else
                    dst++;

            dst += dstStep;
            src += srcStep;
        }

    }

    /**
     * Glyph records followed by packed glyph bitmaps.
     */
    private byte pixelData[];
    /**
     * Next free byte while glyphs are being appended.
     */
    private int writeOffset;
    /**
     * Characters in glyph order; a character's position times 9 is the offset of its record.
     */
    private static String glyphChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\243$%^&*()-_=+[{]};:'@#~,<.>/?\\| " + String.valueOf('\304') + String.valueOf('\313') + String.valueOf('\317') + String.valueOf('\326') + String.valueOf('\334') + String.valueOf('\344') + String.valueOf('\353') + String.valueOf('\357') + String.valueOf('\366') + String.valueOf('\374') + String.valueOf('\377') + String.valueOf('\337');
    private static int charCount = glyphChars.length();
    /**
     * Maps each character code 0..255 to its record offset in pixelData.
     */
    private static int charOffsets[] = new int[256];

    static 
    {
        // Characters missing from the glyph set fall back to glyph 74 (the space)
        for(int code = 0; code < 256; code++)
        {
            int position = glyphChars.indexOf(code);
            if(position == -1)
                position = 74;
            charOffsets[code] = position * 9;
        }

    }
}
