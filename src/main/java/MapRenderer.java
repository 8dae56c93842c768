/*
 * Loads one map region's layer data from an archive into chunked grids, then draws that data into
 * a raster as floors, walls, icon markers and map scene sprites; it also draws an AWT loading bar.
 * loadRegion reads the region bounds and sets the origin and size statics that every decoder uses.
 * It then allocates the per-chunk grids and runs the underlay, overlay, second-overlay and
 * location decoders, and only after that does applyShading turn underlay totals into per-cell
 * colours through hslToRgb. Each draw method that reads cells steps them in 16.16 fixed point,
 * calls SmoothRateTracker.setCursor once per column and ResourceCache.nextCursorRow once per row,
 * and reads cell values between those calls. drawWalls and drawIcons share the instance marker
 * arrays through markerCount, and drawMapScenes clears that count.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Instances own the 1500-entry marker and icon record arrays, while the map grids, origins and
 * sizes they read and write are static fields of other classes, so one loaded region is shared by
 * every instance.
 */
final class MapRenderer {

    /**
     * Returns 124 for any b below 67 without looking at data. Otherwise it returns NodeCache.crc32
     * for i and data.
     */
    static final int checksum(int i, byte[] data, byte b) {
		try{
		    // Only b picks the branch, and data is not touched below 67, so a null data array
		    // reaches NodeCache.crc32 only when b is 67 or more.
		    if(b < 67)
			return 124;
		    // The first and third arguments are fixed at 0 and false, so i and data are the only
		    // inputs that vary.
		    return NodeCache.crc32(0, i, false, data);
		} catch(RuntimeException runtimeexception) {
		    // Any RuntimeException is rethrown through ErrorWrapper.wrap with a tag built from the
		    // arguments; arrays appear only as {...} or null, so their contents never enter the
		    // message. Every method here follows this pattern.
		    throw ErrorWrapper.wrap(runtimeexception, "d.P(" + i + ',' + (data != null ? "{...}" : "null") + ',' + b + ')');
		}
    }

    /**
     * Reads location blocks. Each block is two position bytes, then 64 × 64 cells, each a list of
     * values ended by a 0 byte. Values 1–28 go to layer 0 unchanged, 29–159 go to layer 1 less 28,
     * and 160 and above go to layer 2 less 159. The last group is also appended to iconXs, iconYs
     * and iconTypes as value - 160.
     */
    private final void decodeLocations(int i, byte[] b) {
		try{
		    // The comments in these methods describe the path taken when mapview.debugFlag is 0,
		    // where every loop runs to its natural end.
		    int debug = mapview.debugFlag;
		    // tileIndex is the single read cursor over b. Every block, cell list and skipped list
		    // advances it, so the block format must be followed byte for byte.
		    int tileIndex = 0;
		    if(i > -39)
		        overlayIdAt(-87, 66, 64);
		    do {
		        // The test is tileIndex >= b.length, so reading ends cleanly only at a block
		        // boundary. A block cut short throws ArrayIndexOutOfBoundsException inside the
		        // cell loops, and a null b throws on its first use.
		        if(~b.length >= ~tileIndex)
		            return;
		        // Position bytes are unsigned block numbers. Multiplying by 64 and subtracting the
		        // origin gives the block's first cell in map coordinates: a byte of 50 with
		        // MapGlobals.originX 3072 gives tileX 3200 - 3072 = 128.
		        int tileX = (0xff & b[tileIndex++]) * 64 - MapGlobals.originX;
		        int tileY = (0xff & b[tileIndex++]) * 64 - ResourceStore.originY;
		        // A block is decoded only when it lies strictly inside the map: tileX and tileY
		        // must be above 0, and tileX + 64 must be below mapWidth (likewise for y). With
		        // mapWidth 640, a block at tileX 576 ends exactly on the edge and is skipped, as
		        // is any block at 0.
		        if(0 < tileX && 0 < tileY && ~SmoothRateTracker.mapWidth < ~(64 + tileX) && ~SceneState.mapHeight < ~(64 + tileY)){
		            for(int dx = 0; dx < 64; dx++){
		                // plotY tracks the same flipped row as the setTile calls. It starts at
		                // SceneState.mapHeight - tileY - 1 for the first cell of a column and drops by
		                // one per cell.
		                int plotY = -1 + (SceneState.mapHeight - tileY);
		                // dy runs from -64 up to -1, so each column has 64 cells and -dy counts
		                // the cells still left in it.
		                for(int dy = -64; ~dy > -1; dy++){
		                    // each cell holds a zero-terminated list of values
		                    while(true){
		                        int tileValue = 0xff & b[tileIndex++];
		                        // A 0 byte ends the current cell's list, so a cell with no values
		                        // takes just that one byte.
		                        if(0 == tileValue && debug == 0)
		                            break;
		                        // The row argument simplifies to mapHeight - tileY - 65 - dy,
		                        // which equals plotY for this cell; for dy = -64 it is mapHeight -
		                        // tileY - 1. The column is dx + tileX.
		                        if(-30 < ~tileValue){
		                            MenuLabels.setTile(-602950842, 0, (byte) tileValue, SceneState.mapHeight - (tileY + (64 - -dy - -1)), dx + tileX);
		                            if(debug == 0)
		                                continue;
		                        }
		                        if(tileValue < 160){
		                            // Layer 1 values start at 1: value 29 is stored as 1 and value
		                            // 159 as 131.
		                            MenuLabels.setTile(-602950842, 1, (byte) (tileValue - 28), SceneState.mapHeight - (tileY + 64 + (dy + 1)), tileX - -dx);
		                            if(debug == 0)
		                                continue;
		                        }
		                        // Layer 2 bytes also start at 1, so each stored byte is the icon
		                        // type plus 1. Value 165 gives layer byte 6 and icon type 5, and
		                        // value 255 gives 96 and 95.
		                        MenuLabels.setTile(-602950842, 2, (byte) (tileValue - 159), -dy - (65 - (SceneState.mapHeight - tileY)), tileX - -dx);
		                        // The record arrays hold 1500 entries: later values are not
		                        // recorded, but the list is still read to its end. loadRegion
		                        // resets ByteUtil.iconCount before this method runs.
		                        if(1500 <= ByteUtil.iconCount)
		                            continue;
		                        // The icon uses the same column and flipped row as the layer 2
		                        // write, so icon records and layer 2 agree cell for cell.
		                        iconXs[ByteUtil.iconCount] = dx - -tileX;
		                        iconYs[ByteUtil.iconCount] = plotY;
		                        iconTypes[ByteUtil.iconCount] = -160 + tileValue;
		                        ByteUtil.iconCount++;
		                        if(debug != 0)
		                            break;
		                    }
		                    plotY--;
		                    if(debug != 0)
		                        break;
		                }
		                if(debug != 0)
		                    break;
		            }
		            if(debug == 0)
		                continue;
		        }
		        // block lies outside the map area: skip its zero-terminated lists
		        for(int dx = 0; -65 < ~dx; dx++){
		            for(int dy = -64; 0 > dy; dy++){
		                // The loop body is empty; the condition alone moves tileIndex past one
		                // list, including its terminating 0.
		                while(~b[tileIndex++] != -1){
		                }
		                if(debug != 0)
		                    break;
		            }
		            if(debug != 0)
		                break;
		        }
		    } while(debug == 0);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.N(" + i + ',' + (b != null ? "{...}" : "null") + ')');
		}
    }

    /**
     * Walks the cells from startX to endX - 1 and from startY to endY - 1. It maps each cell to a
     * pixel box within the pixelLeft to pixelRight and pixelTop to pixelBottom spans, then draws
     * the wall code read for that cell as edge lines, corner pixels or a diagonal. Every cell with
     * a positive height is also checked for a marker, which is stored for drawIcons. The pixel
     * positions are offsets from 0; pixelLeft and pixelTop enter only through the spans.
     */
    final void drawWalls(int pixelRight, int endX, int pixelBottom, byte guard, int startY, int startX, int pixelLeft, int pixelTop, int endY) {
		try{
		    int debug = mapview.debugFlag;
		    // Markers collected here are drawn by drawIcons. That method reads its own
		    // markers only while markerCount is still 0, and it clears the count once it has drawn
		    // them. Calling this again first drops the previous set.
		    markerCount = 0;
		    // endX and endY are exclusive, so these are the numbers of cells drawn in each
		    // direction. Both must be nonzero for the divisions below, and positive for anything
		    // to be drawn.
		    int cellWidth = -startX + endX;
		    int cellHeight = -startY + endY;

		    int junk = -34 % ((-42 - guard) / 39);
		    // This is the pixel width per cell in 16.16 fixed point: the span pixelRight - pixelLeft
		    // shared among cellWidth cells. Both shift counts reduce to 16. For example, a span of
		    // 128 over 256 cells gives 128 * 65536 / 256 = 32768, half a pixel per cell. cellWidth
		    // must be nonzero or the division throws ArithmeticException. The span must stay below
		    // 32768 so the shifted value fits in an int.
		    int x = (pixelRight - pixelLeft << -1854926864) / cellWidth;
		    // Row height uses the same 16.16 form, taking the pixelTop to pixelBottom span over
		    // cellHeight rows; its shift count also reduces to 16.
		    int y = (-pixelTop + pixelBottom << 270104432) / cellHeight;

		    for(int px = 0; px < cellWidth; px++){
		        // x1 and x2 are the pixel edges of cell px, so neighbouring cells share an edge
		        // and the widths add up to the whole span. With x = 32768, px = 3 gives x1 = 1, x2
		        // = 2 and a width of 1. A column of width 0 is skipped, setCursor included.
		        int x1 = x * px >> 610782000;
		        int x2 = x * (1 + px) >> 1901774096;
		        int thisWidth = x2 - x1;
		        if(-1 > ~thisWidth){
			        // setCursor gets the map column and the first row once per column. The
			        // per-cell reads below take no position arguments, so they must stay between
			        // this call and the per-row nextCursorRow calls.
			        SmoothRateTracker.setCursor(px + startX, 114, startY);
			        for(int py = 0; py < cellHeight; py++){
				        // Here y1 is the bottom edge (row py + 1) and y2 the top edge, the reverse
				        // of the naming in drawIcons. thisHeight = y1 - y2 follows the same
				        // shared-edge rule as the columns.
				        int y1 = y * (py - -1) >> -27770288;
				        int y2 = py * y >> 65942128;
				        int thisHeight = -y2 + y1;

				        if(-1 > ~thisHeight){
				            // The wall code is read only for cells of positive height. A code of 0
				            // draws nothing, but the marker check below still runs.
				            int tileType = Archive.wallAt(-856) & 0xff;
				            drawTile: {
				                if(tileType != 0){
				                    int startX2;
				                    // startX2 is the cell's right-most pixel column. For a width
				                    // of 1, x1 already equals x2 - 1, so both branches give the
				                    // same column.
				                    if(1 == thisWidth){
				                        startX2 = x1;
				                        if(debug != 0)
				                            startX2 = x2 - 1;
				                    } else
				                        startX2 = x2 - 1;
				                    int cl = 13421772;

				                    // these codes are the red variants of the four codes below them
				                    if(5 <= tileType && -9 <= ~tileType || -14 >= ~tileType && -17 <= ~tileType || -22 >= ~tileType && ~tileType >= -25 || -28 == ~tileType || tileType == 28){
				                        // 13369344 is 0xCC0000 and the default 13421772 is
				                        // 0xCCCCCC. Subtracting 4 makes each red code take the
				                        // drawing branch of its grey code.
				                        cl = 13369344;
				                        tileType -= 4;
				                    }
				                    int yValue;
				                    // yValue is the cell's bottom pixel row, y1 - 1. A height of 1
				                    // gives y2, which is the same row.
				                    if(-2 == ~thisHeight){
				                        yValue = y2;
				                        if(debug != 0)
				                            yValue = y1 - 1;
				                    } else
				                        yValue = y1 - 1;

				                    // After the red mapping, the tree draws these codes. Code 1
				                    // draws the left edge x1, 2 the top edge y2, 3 the right edge
				                    // startX2 and 4 the bottom edge yValue. Codes 9 to 12 draw a
				                    // white side edge plus a top or bottom edge in cl. Codes 17 to
				                    // 20 draw one corner pixel each, and 25 and 26 a one-pixel
				                    // diagonal. Any other code draws nothing.
				                    if(1 != tileType){
				                        if(-3 != ~tileType){
				                            if(-4 != ~tileType){
				                                if(tileType != 4){
				                                    // Code 9 pairs a white left edge with a top edge in
				                                    // cl, both starting at x1, y2.
				                                    if(9 == tileType){
				                                        Raster.drawVerticalLine(x1, y2, thisHeight, 16777215);
				                                        Raster.drawHorizontalLine(x1, y2, thisWidth, cl);
				                                        if(debug == 0)
				                                            break drawTile;
				                                    }
				                                    // Code 10 moves the white edge to the right column
				                                    // startX2 and keeps the top edge.
				                                    if(~tileType == -11){
				                                        Raster.drawVerticalLine(startX2, y2, thisHeight, 16777215);
				                                        Raster.drawHorizontalLine(x1, y2, thisWidth, cl);
				                                        if(debug == 0)
				                                            break drawTile;
				                                    }
				                                    if(-12 != ~tileType){
				                                        // Code 12 draws a white left edge and the bottom
				                                        // edge at yValue, mirroring code 11.
				                                        if(~tileType == -13){
				                                            Raster.drawVerticalLine(x1, y2, thisHeight, 16777215);
				                                            Raster.drawHorizontalLine(x1, yValue, thisWidth, cl);
				                                            if(debug == 0)
				                                                break drawTile;
				                                        }
				                                        // This test excludes code 17 and the next excludes
				                                        // 18; those two single top-corner pixels are drawn
				                                        // further down.
				                                        if(-18 != ~tileType){
				                                            if(18 != tileType){
				                                                if(~tileType == -20){
				                                                    // Codes 19 and 20 light one pixel each, at the
				                                                    // bottom-right and bottom-left corners.
				                                                    Raster.drawHorizontalLine(startX2, yValue, 1, cl);
				                                                    if(debug == 0)
				                                                        break drawTile;
				                                                }
				                                                if(~tileType == -21){
				                                                    Raster.drawHorizontalLine(x1, yValue, 1, cl);
				                                                    if(debug == 0)
				                                                        break drawTile;
				                                                }
				                                                if(tileType != 25){
				                                                    if(~tileType != -27)
				                                                        break drawTile;
				                                                    // Code 26 steps thisHeight pixels down and to the
				                                                    // right from the top-left corner. With height 4 it
				                                                    // lights (x1, y2) through (x1 + 3, y2 + 3).
				                                                    for(int step = 0; ~thisHeight < ~step; step++){
				                                                        Raster.drawHorizontalLine(step + x1, step + y2, 1, cl);
				                                                        if(debug != 0)
				                                                            break;
				                                                    }
				                                                    if(debug == 0)
				                                                        break drawTile;
				                                                }
				                                                // Code 25 is the opposite diagonal, rising from the
				                                                // bottom-left corner: each step moves one pixel
				                                                // right of x1 and one row up from yValue.
				                                                for(int step = 0; ~step > ~thisHeight; step++){
				                                                    Raster.drawHorizontalLine(step + x1, -step + yValue, 1, cl);
				                                                    if(debug != 0)
				                                                        break;
				                                                }
				                                                if(debug == 0)
				                                                    break drawTile;
				                                            }
				                                            // Code 18 draws a single pixel at the top-right
				                                            // corner.
				                                            Raster.drawHorizontalLine(startX2, y2, 1, cl);
				                                            if(debug == 0)
				                                                break drawTile;
				                                        }
				                                        // Code 17 draws a single pixel at the top-left
				                                        // corner.
				                                        Raster.drawHorizontalLine(x1, y2, 1, cl);
				                                        if(debug == 0)
				                                            break drawTile;
				                                    }
				                                    // Code 11 draws a white right edge at startX2 and
				                                    // the bottom edge at yValue.
				                                    Raster.drawVerticalLine(startX2, y2, thisHeight, 16777215);
				                                    Raster.drawHorizontalLine(x1, yValue, thisWidth, cl);
				                                    if(debug == 0)
				                                        break drawTile;
				                                }
				                                // Code 4 draws only the bottom edge, across the full
				                                // cell width.
				                                Raster.drawHorizontalLine(x1, yValue, thisWidth, cl);
				                                if(debug == 0)
				                                    break drawTile;
				                            }
				                            // Code 3 draws only the right edge, over the full cell
				                            // height.
				                            Raster.drawVerticalLine(startX2, y2, thisHeight, cl);
				                            if(debug == 0)
				                                break drawTile;
				                        }
				                        // Code 2 draws only the top edge.
				                        Raster.drawHorizontalLine(x1, y2, thisWidth, cl);
				                        if(debug != 0)
				                            Raster.drawVerticalLine(x1, y2, thisHeight, cl);
				                    } else
				                        Raster.drawVerticalLine(x1, y2, thisHeight, cl);
				                }
				            }
				            // The marker value is read for every cell of positive height, whatever
				            // its wall code. A value of 0 means no marker, and stored types are
				            // one less than the value read, so value 1 selects iconSprites[0].
				            int markerType = 0xff & NodeCache.iconAt((byte) 92);
				            if(~markerType != -1 && markerCount < 1500){
					            // markerTypes, markerX and markerY hold 1500 entries, so one pass
					            // records at most 1500 markers.
					            markerTypes[markerCount] = markerType - 1;
					            // The marker point is the cell centre using integer halves: a 3 ×
					            // 5 cell at x1 10, y2 20 gives (11, 22). drawIcons then places the
					            // sprite 7 pixels up and to the left of that point.
					            markerX[markerCount] = thisWidth / 2 + x1;
					            markerY[markerCount] = thisHeight / 2 + y2;
					            markerCount++;
				            }
				        }
				        // nextCursorRow runs for every row, including rows of height 0 that read
				        // nothing, so the cursor stays in step with py.
				        ResourceCache.nextCursorRow(50);
				        if(debug != 0)
				            break;
			        }
		        }
		        if(debug != 0)
			        break;
		    }

		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.Q(" + pixelRight + ',' + endX + ',' + pixelBottom + ',' + guard + ',' + startY + ',' + startX + ',' + pixelLeft + ',' + pixelTop + ',' + endY + ')');
		}
    }

    /**
     * Reads overlay blocks. Each block is two position bytes, then 4096 cells. A 0 byte marks an
     * empty cell; any other byte is followed by one more byte for layer 3. Nonzero first bytes
     * also go into the 64 × 64 pixelData of the chunk's SceneState.overlayChunks entry, which is created on
     * first use.
     */
    private final void decodeOverlays(int i, byte[] b) {
		try{
		    int debug = mapview.debugFlag;
		    // loadRegion passes 126, so prevPageLabel is kept on that path.
		    if(i <= 28)
		        prevPageLabel = null;
		    // pos is the only read cursor. Cells with a value use two bytes and empty cells use
		    // one, so every block has to be walked cell by cell.
		    int pos = 0;
		    do {
		        // Reading stops once pos reaches the end; a block cut short throws inside the
		        // loops instead.
		        if(~pos <= ~b.length)
		            return;
		        int chunkX = (b[pos++] & 0xff) * 64 + -MapGlobals.originX;
		        int chunkY = (0xff & b[pos++]) * 64 + -ResourceStore.originY;
		        // This is the same strict in-map test as in decodeLocations: a block touching
		        // column or row 0, or reaching the right or bottom edge, is skipped.
		        if(-1 <= ~chunkX || chunkY <= 0 || ~SmoothRateTracker.mapWidth >= ~(chunkX + 64) || ~SceneState.mapHeight >= ~(chunkY - -64)){
		            // block lies outside the map area: skip it
		            for(int skip = -4096; 0 > skip; skip++){
		                if(b[pos++] != 0)
		                    pos++;
		                if(debug != 0)
		                    break;
		            }
		            if(debug == 0)
		                continue;
		        }
		        // The chunk column is chunkX / 64. The chunk row is (SceneState.mapHeight - chunkY - 1)
		        // / 64, counted from the flipped top; both shift counts reduce to 6. With mapHeight
		        // 640 and chunkY 64, the row is 575 >> 6 = 8.
		        ByteUtil.chunkX = chunkX >> 1661535686;
		        TextUtil.chunkY = SceneState.mapHeight + (-chunkY - 1) >> 1832401190;
		        for(int dx = 0; -65 < ~dx; dx++){
		            for(int dy = -64; ~dy > -1; dy++){
		                // value is the first byte and is kept for overlayChunks. The layer 3 write
		                // below takes the following byte as it stands, not value.
		                int value = 0xff & b[pos++];
		                if(-1 != ~value){
		                    // The row simplifies to mapHeight - chunkY - 65 - dy. It starts at
		                    // mapHeight - chunkY - 1 for dy = -64 and drops by one per cell,
		                    // matching the rows used by decodeLocations.
		                    MenuLabels.setTile(-602950842, 3, b[pos++], -1 + (-dy + -chunkY + (SceneState.mapHeight - 64)), chunkX - -dx);
		                    // A chunk gets its ImageLoader and a 4096-byte pixelData only when
		                    // some cell in it has a nonzero value. Chunks with no overlay stay
		                    // null, and overlayIdAt returns 0 for them.
		                    if(null == SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX]){
		                        SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX] = new ImageLoader();
		                        SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX].pixelData = new byte[4096];
		                    }
		                    // The pixel row is -(dy + 1): 63 for the first cell of a column, down
		                    // to 0 for the last. This equals the map row & 63 because mapHeight
		                    // and chunkY are multiples of 64, and overlayIdAt reads with the same
		                    // row × 64 + column layout. The shift count reduces to 6.
		                    SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX].pixelData[dx + (-(dy + 1) << -879640442)] = (byte) value;
		                }
		                if(debug != 0)
		                    break;
		            }
		            if(debug != 0)
		                break;
		        }
		        // Each block covers exactly one chunk, because block positions and both origins
		        // are multiples of 64. verifyData(1) therefore runs once per block on that chunk,
		        // but only if the chunk exists.
		        if(SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX] != null)
		            SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX].verifyData(1);
		    } while(debug == 0);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.E(" + i + ',' + (b != null ? "{...}" : "null") + ')');
		}
    }

    /**
     * Returns the value at map cell (x, y) from SceneState.overlayChunks. The result is 0 when the chunk
     * was never created and the chunk's fillValue when it has no pixelData. Both shift counts
     * reduce to 6, so chunkX = x / 64 for nonnegative x. Any check other than 1218220486 also sets
     * mapScenes to null.
     */
    private static final byte overlayIdAt(int x, int check, int y) {
		try{
		    // applyShading passes 1218220486, so its calls leave mapScenes untouched.
		    if(check != 1218220486)
		        mapScenes = null;
		    int chunkX = x >> 1218220486;
		    int chunkY = y >> -1368085562;
		    // Chunk rows and columns index the grids built by allocateTiles, so a cell outside the
		    // map gives an index outside them and throws.
		    if(SceneState.overlayChunks[chunkY][chunkX] == null)
		        return 0;
		    if(SceneState.overlayChunks[chunkY][chunkX].pixelData == null)
		        return SceneState.overlayChunks[chunkY][chunkX].fillValue;
		    // Worked example: x 130, y 70 gives chunk column 2, chunk row 1 and index 2 + 6 × 64 =
		    // 386. The byte is signed, so stored values 128 to 255 come back negative, and
		    // applyShading's test for a value above 0 treats them as absent.
		    return SceneState.overlayChunks[chunkY][chunkX].pixelData[(x & 0x3f) + ((y & 0x3f) << 6)];
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.C(" + x + ',' + check + ',' + y + ')');
		}
    }

    /**
     * Collects icon markers for the visible cells unless drawWalls has already done so, and draws
     * every marker's sprite. Then, while blink is positive, it redraws and rings the markers whose
     * type is selectedType. Cells are stepped exactly as in drawWalls, and the marker count is
     * cleared on the way out.
     */
    final void drawIcons(int startY, int pixelLeft, int startX, int pixelBottom, int guard, int endY, int endX, int pixelRight, int blink, int selectedType, int pixelTop) {
		try{
		    int debug = mapview.debugFlag;
		    // When drawWalls has already filled the marker arrays, reading is skipped and those
		    // markers are reused. Otherwise the markers are read here using the same cell
		    // stepping.
		    if(markerCount == 0) {
			    // These are cell counts across and down; endX and endY are exclusive.
			    int subXSub = -startX + endX;
			    int subYSub = endY + -startY;
			    // This is the same 16.16 step as in drawWalls, and the shift counts reduce to 16.
			    // subXSub and subYSub must be nonzero or the division throws.
			    int xRatio = (-pixelLeft + pixelRight << -1763676944) / (subXSub);
			    int yRatio = (pixelBottom - pixelTop << -211384624) / (subYSub);

			    for(int startIncX = 0; startIncX < subXSub; startIncX++){
					// x1 is the column's left offset. Marker points are not shifted by pixelLeft.
					int x1 = xRatio * startIncX >> -1583922224;
					// Unlike drawWalls, x2 here is the cell width rather than its right edge. y2
					// is the top edge and y1 the height.
					int x2 = (xRatio * (startIncX + 1) >> -1034671280) - x1;

					if(x2 > 0) {
						// The cursor is set once per column as in drawWalls, but with 113 as the
						// middle argument, and is advanced by nextCursorRow once per row.
						SmoothRateTracker.setCursor(startX + startIncX, 113, startY);

						for(int startIncY = 0; startIncY < subYSub; startIncY++){
							int y2 = startIncY * yRatio >> -474268144;
							int y1 = (yRatio * (startIncY + 1) >> 777418960) - y2;

							if(y1 > 0) {
								// Only iconAt is read here, not the wall code, so this pass
								// records markers without drawing any lines.
								int markerNum = NodeCache.iconAt((byte)92) & 0xff;
								if(markerNum != 0 && markerCount < 1500) {
									this.markerTypes[markerCount] = markerNum - 1;
									// The marker point is the cell centre: left edge plus half the
									// width, top edge plus half the height, using integer halves.
									this.markerX[markerCount] = x1 - -(x2 / 2);
									this.markerY[markerCount] = y2 + y1 / 2;
									markerCount++;
								}
					    	}

							ResourceCache.nextCursorRow(50);
							if(debug != 0)
						    	break;
				    	}
					}
					if(debug != 0)
					    break;
			    }
		    }

		    // Markers are drawn in the order they were recorded, column by column. A type whose
		    // iconSprites entry is null is skipped.
		    for(int markerNum = 0; markerNum < this.markerCount; markerNum++){
		    	if(null != SmoothRateTracker.iconSprites[this.markerTypes[markerNum]])
		    		SmoothRateTracker.iconSprites[this.markerTypes[markerNum]].drawClipped(this.markerX[markerNum] - 7, -7 + this.markerY[markerNum]);
		    	if(debug != 0)
		    		break;
		    }
		    if(guard > -71)
			    hslToRgb(-1.1904946038512785, 1.336911906959621, -115, -0.733296762026196);

		    // The test means blink > 0; with 0 or less nothing is highlighted.
		    if(-1 > ~blink){
		    	for(int markerNum = 0; this.markerCount > markerNum; markerNum++){
					// Only markers whose type equals selectedType are redrawn and ringed, and only
					// while blink is positive.
					if(selectedType == this.markerTypes[markerNum]){
				    	SmoothRateTracker.iconSprites[this.markerTypes[markerNum]].drawClipped(this.markerX[markerNum] - 7, this.markerY[markerNum] - 7);
				    	// highlight blinks with the counter
				    	if(-6 < ~(blink % 10)) {
							// Both rings share the marker point: the outer call passes 15, colour
							// 0xFFFF00 and 128, and the inner call passes 7, white and 256.
							Raster.drawCircle(this.markerX[markerNum], this.markerY[markerNum], 15, 16776960, 128);
							Raster.drawCircle(this.markerX[markerNum], this.markerY[markerNum], 7, 16777215, 256);
				    	}
					}
					if(debug != 0)
						break;
		    	}
		    }
		    // The count is cleared so the next drawWalls or drawIcons call starts with an
		    // empty marker list.
		    markerCount = 0;
		} catch(RuntimeException runtimeexception){
		    throw ErrorWrapper.wrap(runtimeexception, "d.D(" + startY + ',' + pixelLeft + ',' + startX + ',' + pixelBottom + ',' + guard + ',' + endY + ',' + endX + ',' + pixelRight + ',' + blink + ',' + selectedType + ',' + pixelTop + ')');
		}
    }

    /**
     * Fills each visible map cell with up to two colour layers.
     */
    final void drawFloors(int startY, int pixelTop, int guard, int pixelBottom, int endX, int pixelRight, int endY, int pixelLeft, int startX) {
	try{
		int debug = mapview.debugFlag;
		// These are cell counts. The 16.16 steps below need both to be nonzero, and both shift
		// counts reduce to 16.
		int columns = -startX + endX;
		int rows = -startY + endY;
		// rowStep and columnStep are pixels per cell in 16.16 form: 300 pixels over 100 columns
		// gives 3 × 65536 = 196608.
		int rowStep = (pixelBottom + -pixelTop << -180975056) / (rows);
		int columnStep = (pixelRight - pixelLeft << 67810192) / (columns);
		// The loop starts at the parameter guard, which is also XORed into the setCursor and
		// floorColorAt arguments. Passing 0 gives the full range, 0x71 (113) and floorColorAt(0).
		for(int column = guard; columns > column; column++){
	    	// columnLeft and columnRight are shared edges, so neighbouring columns meet with no
	    	// gap and no overlap. A column of width 0 is skipped whole, cursor included.
	    	int columnLeft = columnStep * column >> 412532752;
	    	int columnRight = columnStep * (column + 1) >> -733235024;
	    	int cellWidth = -columnLeft + columnRight;
	    	if(cellWidth > 0){
	    		SmoothRateTracker.setCursor(startX + column, guard ^ 0x71, startY);
				// Unlike drawWalls, the pixel box is made absolute here by adding pixelLeft and,
				// below, pixelTop.
				int left = columnLeft + pixelLeft;
				int right = columnRight + pixelLeft;
				for(int row = 0; row < rows; row++){
					int rowTop = row * rowStep >> -22007120;
					int rowBottom = rowStep * (1 + row) >> 435576240;
					int cellHeight = -rowTop + rowBottom;

					if(cellHeight > 0){
						int bottom = rowBottom + pixelTop;
						int top = rowTop + pixelTop;
						// Both colours are read with no position argument, between the column's
						// setCursor and the row's nextCursorRow. A value of 0 means that layer is
						// absent.
						int firstColor = MapGlobals.overlayColorAt(-87);
						int secondColor = ByteUtil.secondOverlayColorAt(78);
						// When both layer colours are 0, the whole cell gets floorColorAt(0).
						if(0 != firstColor || 0 != secondColor){
							byte type = ResourceLoader.shapeAt((byte) -62);
							// The shape byte packs the rotation in bits 0–1 and the pattern in
							// bits 2–7: type 13 gives rotation 1 and pattern 12 >> 2 = 3. The
							// shift count reduces to 2.
							int shape = type & 0xfc;
							// The test needs a width and a height of at least 2. Smaller cells,
							// and pattern 0, get a solid fill in firstColor instead.
							if(shape != 0 && -2 > ~cellWidth && cellHeight > 1){
								// With useAlt true, the part of the cell outside the pattern gets
								// floorColorAt(0).
								drawPattern(3 & type, firstColor, cellHeight, TextUtil.floorColorAt(0), Raster.pixels, true, cellWidth, shape >> -1475428382, 0, left + top * Raster.width);
								if(debug != 0)
									Raster.fillRect(left, top, cellWidth, cellHeight, firstColor);
							} else
								Raster.fillRect(left, top, cellWidth, cellHeight, firstColor);
							// The second layer is drawn over the first. useAlt is true only when
							// firstColor is 0, so where a first layer exists, the pixels outside the
							// second pattern keep its colour.
							if(secondColor > 0){
								byte secondType = NodeCache.secondShapeAt((byte) 124);
								// The second shape byte is split the same way as the first, and
								// the shift count below also reduces to 2.
								int secondShape = 0xfc & secondType;
								// drawPattern still runs after this solid fill. Pattern 0
								// returns without drawing, while a nonzero pattern on a small cell
								// is drawn over the fill.
								if(secondShape == 0 || 1 >= cellWidth || cellHeight <= 1)
							    	Raster.fillRect(left, top, cellWidth, cellHeight, secondColor);
								// guard ^ 0 is just guard, so with a guard of 0 the alternate
								// colour is the same floorColorAt(0) used for the first layer.
								drawPattern(3 & secondType, secondColor, cellHeight, TextUtil.floorColorAt(guard ^ 0), Raster.pixels, -1 == ~firstColor, cellWidth, secondShape >> 1059877922, 0, Raster.width * top - -left);
							}
							if(debug != 0)
								Raster.fillRect(left, top, right + -left, bottom + -top, TextUtil.floorColorAt(0));
						} else
							Raster.fillRect(left, top, right + -left, bottom + -top, TextUtil.floorColorAt(0));
					}
					// The cursor advances once per row, even for rows of height 0, so it stays in
					// step with row.
					ResourceCache.nextCursorRow(50);
					if(debug != 0)
						break;
				}
			}
			if(debug != 0)
				break;
	    }

	} catch(RuntimeException runtimeexception){
		throw ErrorWrapper.wrap(runtimeexception, "d.M(" + startY + ',' + pixelTop + ',' + guard + ',' + pixelBottom + ',' + endX + ',' + pixelRight + ',' + endY + ',' + pixelLeft + ',' + startX + ')');
	}
    }

    /**
     * The marker arrays belong to each instance and are sized 1500, the limit checked by drawWalls
     * and drawIcons. Only entries below markerCount are ever read.
     */
    private int[] markerTypes = new int[1500];
    static i renderingLabel;
    /**
     * drawMapScenes indexes this array by map scene id minus 1. clearStatics sets it to null, and
     * so does overlayIdAt when called with a check other than 1218220486.
     */
    static Entity[] mapScenes;
    static i holidayLabel;

    /**
     * Draws a 304 × 34 loading bar centred on a screen of MapGlobals.screenWidth by
     * SceneState.screenHeight. loadedPct should be 0–100. The coloured part is 3 pixels per percent and
     * the black rest is 300 - 3 × loadedPct, so 40 gives 120 and 180.
     */
    static final void drawProgressBar(i renderLabel, int loadedPct, Color maxColor, byte b){
		try{
		    try{
		        // All drawing sits inside this try. If getting the graphics, building the font or
		        // both drawing paths throw, the catch below only asks the canvas to repaint, so no
		        // bar is shown for that call.
		        Graphics g = WorldBuilder.canvas.getGraphics();
		        // The font and its metrics are created once and cached together. Style 1 is
		        // Font.BOLD, at size 13.
		        if(null == ResourceCache.font){
		            ResourceCache.font = new Font("Helvetica", 1, 13);
		            ResourceLoader.fontMetrics = WorldBuilder.canvas.getFontMetrics(ResourceCache.font);
		        }
		        // clearPending triggers one black fill of the whole screen and is reset, so later
		        // calls skip the fill.
		        if(mapview.clearPending){
		            mapview.clearPending = false;
		            g.setColor(Color.black);
		            g.fillRect(0, 0, MapGlobals.screenWidth, SceneState.screenHeight);
		        }
		        if(null == maxColor)
		            maxColor = new Color(140, 17, 17);
		        try{
		            if(null == ImageLoader.backgroundImage)
			            ImageLoader.backgroundImage = WorldBuilder.canvas.createImage(304, 34);
		            Graphics bg = ImageLoader.backgroundImage.getGraphics();
		            bg.setColor(maxColor);
		            // The layout is a maxColor outline at the image edge, a black outline one
		            // pixel in, and a 300 × 30 interior from (2, 2). The interior is split at 2 +
		            // 3 × loadedPct into the maxColor bar and black.
		            bg.drawRect(0, 0, 303, 33);
		            bg.fillRect(2, 2, loadedPct * 3, 30);
		            bg.setColor(Color.black);
		            bg.drawRect(1, 1, 301, 31);
		            bg.fillRect(2 + 3 * loadedPct, 2, 300 - 3 * loadedPct, 30);
		            bg.setFont(ResourceCache.font);
		            bg.setColor(Color.white);
		            // The label is centred across the 304-pixel width at (304 - text width) / 2,
		            // with 22 passed as the vertical position.
		            renderLabel.drawString(22, bg, (304 + -renderLabel.stringWidth(ResourceLoader.fontMetrics, 15275)) / 2, false);
		            // The finished image reaches the screen only when b is 36. Any other b leaves
		            // it drawn off screen only.
		            if(b == 36)
			            g.drawImage(ImageLoader.backgroundImage, MapGlobals.screenWidth / 2 - 152, -18 + SceneState.screenHeight / 2, null);
		        } catch(Exception exception1){
		            // draw straight to the screen when no off-screen image is available
		            int topLeftY = MapGlobals.screenWidth / 2 - 152;
		            int topLeftY2 = SceneState.screenHeight / 2 - 18;
		            g.setColor(maxColor);
		            g.drawRect(topLeftY, topLeftY2, 303, 33);
		            g.fillRect(topLeftY + 2, topLeftY2 + 2, loadedPct * 3, 30);
		            g.setColor(Color.black);
		            g.drawRect(topLeftY - -1, topLeftY2 - -1, 301, 31);
		            g.fillRect((loadedPct * 3) + 2  + topLeftY, 2 + topLeftY2, 300 - loadedPct * 3, 30);
		            g.setFont(ResourceCache.font);
		            g.setColor(Color.white);
		            // The label goes 22 below the bar's top and is centred across its width, as in
		            // the image path.
		            renderLabel.drawString(22 + topLeftY2, g, topLeftY + (304 + - renderLabel.stringWidth(ResourceLoader.fontMetrics, 15275)) / 2, false);
		        }
		    } catch(Exception exception){
		        // The outer catch takes any Exception, runtime ones included, so the wrapping
		        // catch below only sees a RuntimeException thrown by repaint itself.
		        WorldBuilder.canvas.repaint();
		    }
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.O(" + (renderLabel != null ? "{...}" : "null") + ',' + loadedPct + ',' + (maxColor != null ? "{...}" : "null") + ',' + b + ')');
		}
    }

    /**
     * This label is built when the class loads, like those in the static block, and clearStatics
     * clears it.
     */
    static i mapSuffixLabel = ResourceLoader.createString(-29049, " map");
    static i fishingShopLabel;
    static i separatorLabel;
    static i searchHintLabel;

    /**
     * Drops the static labels, mapScenes and gzip inflater. The static initialiser does not run
     * again, so these stay null afterwards, and initialised is left unchanged.
     */
    public static void clearStatics(int check){
		try{
		    searchHintLabel = null;
		    fishingShopLabel = null;
		    labelTable = null;
		    holidayLabel = null;
		    prevPageLabel = null;
		    combatTrainingLabel = null;
		    mapScenes = null;
		    mapSuffixLabel = null;

		    int junk = -52 % ((check - -54) / 44);
		    gzipInflater = null;
		    renderingLabel = null;
		    separatorLabel = null;
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.L(" + check + ')');
		}
    }

    /**
     * Reads underlay blocks: two position bytes, then 4096 bytes, 64 per column. The first byte of a
     * column lands at row SceneState.mapHeight - 1 - dstY and each later byte one row lower. Blocks
     * outside the map are skipped as 4096 bytes. Reading ends when src is used up, and a truncated
     * block throws.
     */
    private final void decodeUnderlays(byte[][] underlays, byte[] src, byte b) {
		try{
		    int debug = mapview.debugFlag;
		    if(b <= 125)
		        drawPattern(23, -102, -18, -20, null, true, 109, -35, 27, -33);
		    // pos is the read cursor over src. Every block takes exactly 2 + 4096 bytes, whether
		    // it is decoded or skipped.
		    int pos = 0;
		    do {
		        if(pos >= src.length)
		            return;
		        // The block position is in map cells, as in the other decoders: unsigned byte × 64
		        // minus the origin.
		        int dstX = 64 * (0xff & src[pos++]) - MapGlobals.originX;
		        int dstY = -ResourceStore.originY + (src[pos++] & 0xff) * 64;
		        // This is the usual strict in-map test: dstX and dstY must be above 0, and the
		        // block must end before mapWidth and mapHeight.
		        if(~dstX >= -1 || -1 <= ~dstY || SmoothRateTracker.mapWidth <= dstX - -64 || SceneState.mapHeight <= dstY + 64){
		            // Underlay cells are one byte each with no terminator, so a block outside the
		            // map is skipped by a fixed 4096.
		            pos += 64 * 64;
		            if(debug == 0)
		                continue;
		        }
		        for(int col = 0; col < 64; col++){
		            // underlays is indexed [column][row], so each map column is one array of
		            // mapHeight bytes.
		            byte[] columnUnderlays = underlays[dstX + col];
		            // The column starts at the flipped top row, mapHeight - 1 - dstY. With
		            // mapHeight 512 and dstY 128 that is row 383, and the column's 64 bytes fill
		            // rows 383 down to 320.
		            int dstIdx = -dstY + (SceneState.mapHeight - 1);
		            int row = -64;
		            while(~row > -1){
			            columnUnderlays[dstIdx--] = src[pos++];
			            row++;
			            if(debug != 0)
			                break;
		            }
		            if(debug != 0)
		                break;
		        }
		    } while(debug == 0);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.A(" + (underlays != null ? "{...}" : "null") + ',' + (src != null ? "{...}" : "null") + ',' + b + ')');
		}
    }

    /**
     * Loads one region from archive and decodes all its layers. check must be 1: it makes 18126 +
     * check equal 18127 like the other reads, and it adds one block to the width. The order
     * matters. allocateTiles creates the grids the decoders fill. decodeUnderlays fills underlays, and
     * decodeOverlays fills SceneState.overlayChunks, before applyShading reads both.
     */
    final void loadRegion(Archive archive, int check){
		try{
		    int debug = mapview.debugFlag;
		    // The details entry starts with six unsigned 16-bit values in block units: baseX,
		    // baseY, width, height, centreX and centreY. The third and fourth act as the last
		    // block indices.
		    PacketBuffer regionInfo = new PacketBuffer(archive.readEntry(TextUtil.detailsFile, -128, SceneState.worldLabel));
		    int baseX = regionInfo.readUnsignedShort(18127);
		    int baseY = regionInfo.readUnsignedShort(18127);
		    int width = regionInfo.readUnsignedShort(18127);
		    int height = regionInfo.readUnsignedShort(18127);
		    int centreX = regionInfo.readUnsignedShort(check + 18126);
		    int centreY = regionInfo.readUnsignedShort(18127);
		    regionInfo.readString(100);
		    // The map spans blocks baseY through height inclusive, hence the extra 64: baseY 48
		    // and height 55 give 8 blocks, or 512 cells.
		    SceneState.mapHeight = (height + -baseY) * 64 + 64;
		    // With check 1, the width has the same inclusive form: baseX 40 and width 49 give 64 ×
		    // 10 = 640 cells.
		    SmoothRateTracker.mapWidth = 64 * (width + (-baseX + check));
		    // The origins are the first block's cell coordinates. Every decoder subtracts them
		    // from its block positions, so they must be set before decoding starts.
		    ResourceStore.originY = 64 * baseY;
		    MapGlobals.originX = baseX * 64;
		    // This is the centre position in map cells, with y flipped to match the decoders:
		    // mapHeight - (64 × centreY - originY).
		    ResourceCache2.viewCentreY = SceneState.mapHeight + (ResourceStore.originY - 64 * centreY);
		    // Worked values: baseY 48, mapHeight 512 and centreY 50 give viewCentreY 512 + 3072 -
		    // 3200 = 384. baseX 40 and centreX 45 give viewCentreX 2880 - 2560 = 320.
		    CacheHolder.viewCentreX = -MapGlobals.originX + 64 * centreX;
		    // This must come after mapWidth and mapHeight are set, because the chunk grids are
		    // sized from them: 640 × 512 gives 10 chunk columns by 8 chunk rows.
		    allocateTiles(SmoothRateTracker.mapWidth, SceneState.mapHeight, 88);
		    // The floor colour entry holds a count followed by that many ints, then a second count
		    // followed by its ints for overlayColors. Both are read in that order from one buffer.
		    PacketBuffer resources = new PacketBuffer(archive.readEntry(ResourceCache.floorColorFile, -123, SceneState.worldLabel));
			int floors = resources.readUnsignedShort(18127);
		    // Entry 0 stays 0, so an underlay id of 0 has colour 0; entries 1 to floors come from
		    // the file. overlayColors below is filled the same way.
		    ImageLoader.underlayColors = new int[1 + floors];
		    for(int floor = 0; floors > floor; floor++){
			    ImageLoader.underlayColors[1 + floor] = resources.readInt(false);
			    if(debug != 0)
			        break;
		    }
		    int sharedCount = resources.readUnsignedShort(18127);
		    Archive.overlayColors = new int[sharedCount + 1];
		    for(int entry = 0; ~sharedCount < ~entry; entry++){
		    	Archive.overlayColors[entry + 1] = resources.readInt(false);
		    	if(debug != 0)
		    	    break;
		    }

		    byte[] underlayData = archive.readEntry(ImageLoader.underlayFile, -127, SceneState.worldLabel);
		    // This array is held only in a local: decodeUnderlays fills it and applyShading reads
		    // it, and neither keeps it. A 640 × 512 map takes 327,680 bytes here.
		    byte[][] underlays = new byte[SmoothRateTracker.mapWidth][SceneState.mapHeight];
		    decodeUnderlays(underlays, underlayData, (byte)126);
		    // With check 1, check ^ 0xffffff83 is 0xffffff82, the int -126, a negative constant
		    // like those the other readEntry calls pass.
		    decodeOverlays(126, archive.readEntry(NodeCache.overlayFile, check ^ 0xffffff83, SceneState.worldLabel));
		    // 1 ^ 0x59 is 88, which is above the 68 that decodeSecondOverlays tests for.
		    decodeSecondOverlays(archive.readEntry(MapTileLoader.overlay2File, -123, SceneState.worldLabel), check ^ 0x59);
		    byte[] locationData = archive.readEntry(MapTileLoader.locFile, -128, SceneState.worldLabel);
		    // decodeLocations appends to iconXs, iconYs and iconTypes starting from this count.
		    ByteUtil.iconCount = 0;
		    // -50 is not above -39, so decodeLocations starts reading at once without making its
		    // overlayIdAt call.
		    decodeLocations(-50, locationData);
		    applyShading(underlays, 0);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.K(" + (archive != null ? "{...}" : "null") + ',' + check + ')');
		}
    }

    /**
     * Uses the same block format as decodeOverlays, but writes layer 4 and ResourceStore.secondOverlayChunks. Here
     * yOff runs over columns and xOff over rows.
     */
    private final void decodeSecondOverlays(byte[] src, int check) {
		try{
		    int debug = mapview.debugFlag;
		    // srcIdx is the only cursor. As in decodeOverlays, a nonzero cell takes two bytes, so
		    // every block is walked cell by cell whether it is kept or skipped.
		    int srcIdx = 0;
		    while(srcIdx < src.length){
		        int centreX = (0xff & src[srcIdx++]) * 64 - MapGlobals.originX;
		        int centreY = (src[srcIdx++] & 0xff) * 64 - ResourceStore.originY;

		        // The do-while(false) gives each block one labelled scope: break label49 ends the
		        // block early, and the outer while moves on to the next block.
		        label49:
		        do{
			        // These are the same strict bounds as in the other decoders, with the bottom
			        // test written as 64 + centreY >= mapHeight.
			        if(centreX <= 0 || 0 >= centreY || SmoothRateTracker.mapWidth <= centreX + 64 || ~(64 + centreY) <= ~SceneState.mapHeight){
			            // block lies outside the map area: skip it
			            for(int xOff = -4096; -1 < ~xOff; xOff++){
			                if(0 != src[srcIdx++])
				                srcIdx++;
			                if(debug != 0)
				                break;
			            }

			            if(debug == 0)
			                break label49;
			        }

			        // chunk indices of this block
			        TextUtil.chunkY = -centreY + (SceneState.mapHeight - 1) >> -1327086714;
			        ByteUtil.chunkX = centreX >> 1015673254;

			        for(int yOff = 0; yOff < 64; yOff++){
				        for(int xOff = -64; xOff < 0; xOff++){
				            int value = src[srcIdx++] & 0xff;
				            if(~value != -1){
				                // The row is mapHeight - centreY - 65 - xOff, giving mapHeight -
				                // centreY - 1 for xOff = -64 and one less for each later cell; the
				                // column is centreX + yOff. The layer 4 byte is the cell's second
				                // byte.
				                MenuLabels.setTile(-602950842, 4, src[srcIdx++], -1 - xOff + (-64 + -centreY + SceneState.mapHeight), yOff + centreX);
				                if(null == ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX]){
				                    ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX] = new ImageLoader();
				                    ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX].pixelData = new byte[64 * 64];
				                }
				                // The pixel index is row × 64 + column, where the row -(xOff + 1)
				                // runs from 63 down to 0 and the column is yOff. The shift count
				                // reduces to 6.
				                ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX].pixelData[(-(xOff + 1) << -907710778) - -yOff] = (byte) value;
				            }
				            if(debug != 0)
				                break;
				        }
				        if(debug != 0)
				            break;
			        }

			        if(null != ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX])
				        ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX].verifyData(1);
		        } while(false);
		        if(debug != 0)
			        break;
		    }

		    // loadRegion passes 88, so this drawFloors call is not made on the load path.
		    if(check <= 68)
		        drawFloors(93, -38, -126, -63, -90, -117, -13, 96, 24);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.F(" + (src != null ? "{...}" : "null") + ',' + check + ')');
		}
    }

    /**
     * Each underlayColors entry packs three 10-bit fields: bits 20 and up, bits 10–19 and bits 0–9.
     * Across columns, lightning[y] keeps a running total of the entry 5 cells to the right minus
     * the one 5 to the left. Down each column, lRed, lGreen and lBlue keep running totals of
     * lightning 5 rows below minus 5 above, one field each. Shades are written only for columns 11
     * to maxX - 11 and rows 5 to maxY - 6.
     */
    private final void applyShading(byte[][] underlays, int startY) {
		try{
		    int debug = mapview.debugFlag;
		    // maxX and maxY come from the statics, so underlays must be the mapWidth × mapHeight
		    // array that loadRegion built.
		    int maxX = SmoothRateTracker.mapWidth;
		    int maxY = SceneState.mapHeight;
		    int[] lightning = new int[maxY];
		    for(int y = startY; ~maxY < ~y; y++){
		        lightning[y] = 0;
		        if(debug != 0)
			        break;
		    }
		    // x runs from 5 to maxX - 6, so underlays[x - 5] and underlays[x + 5] stay inside the
		    // array. At x = 5, lightning[y] becomes column 10's entry minus column 0's entry.
		    for(int x = 5; ~x > ~(maxX - 5); x++){
		        byte[] rowAhead = underlays[5 + x];
		        byte[] rowBehind = underlays[x - 5];
		        for(int y = 0; ~y > ~maxY; y++){
		            // Each underlay byte is an unsigned id. An id above the floor count read in
		            // loadRegion would index past underlayColors and throw.
		            int shadeG = ImageLoader.underlayColors[0xff & rowAhead[y]];
		            int shadeF = ImageLoader.underlayColors[0xff & rowBehind[y]];

		            // A cell whose colour entry is 0 or less but whose SceneState.overlayChunks value is
		            // positive counts as 64, which lands in the low field. For this reason
		            // decodeOverlays must run before this method.
		            if(shadeG <= 0 && 0 < overlayIdAt(5 + x, 1218220486, y))
		                shadeG = 64;

		            if(~shadeF >= -1 && 0 < overlayIdAt(x - 5, 1218220486, y))
		                shadeF = 64;
		            // Each column step adds one entry and removes another, so lightning[y] is
		            // updated with one addition instead of being summed again.
		            lightning[y] += -shadeF + shadeG;
		            if(debug != 0)
		                break;
		        }

		        if(-11 > ~x && ~x > ~(maxX - 10)){
		            int lRed = 0;
		            int lGreen = 0;
		            int lBlue = 0;
		            // y runs from 5 to maxY - 6, so lightning[y - 5] and lightning[y + 5] stay
		            // inside the array.
		            for(int y = 5; ~y > ~(-5 + maxY); y++){
			            int val2 = lightning[-5 + y];
			            int val3 = lightning[y - -5];
			            // The shift counts reduce to 20 here and to 10 for lBlue, while lGreen
			            // takes the low 10 bits, so each total follows one packed field.
			            lRed += -(val2 >> -1240126732) + (val3 >> -187919852);
			            lGreen += (0x3ff & val3) + -(0x3ff & val2);
			            lBlue += -(0x3ff & val2 >> 2065216874) + (0x3ff & val3 >> -1910110454);
			            shade:
			            if(~lGreen < -1){
			                // These are the cell's chunk indices; both shift counts reduce to 6.
			                int chunkY = y >> -1525325690;
			                int chunkX = x >> -734158618;

			                // A chunk's 4096-int colour array is created on its first write, so
			                // chunks with no shaded cells keep a null entry.
			                if(null == ImageLoader.floorColors[chunkY][chunkX])
				                ImageLoader.floorColors[chunkY][chunkX] = new int[64 * 64];

			                // Cells with underlay id 0 get shade 0. The index (x & 63) + ((y << 6)
			                // & 4032) is row * 64 + column inside the 64 × 64 chunk; the shift
			                // counts reduce to 6.
			                if(~(underlays[x][y] & 0xff) >= -1){
				                ImageLoader.floorColors[chunkY][chunkX][SmoothRateTracker.and(63, x) + SmoothRateTracker.and(4032, y << -490429818)] = 0;
				                if(debug == 0)
				                    break shade;
			                }
				            // The totals are divided by 8533.0 and passed as hue (high field),
				            // lightness (low field) and val (middle field). objectType 1 keeps
				            // hslToRgb from calling applyShading in turn.
				            ImageLoader.floorColors[chunkY][chunkX][SmoothRateTracker.and(y << 1863362662, 4032) + SmoothRateTracker.and(63, x)] = hslToRgb(lRed / 8533.0, lGreen / 8533.0, 1, lBlue / 8533.0);
			            }
			            if(debug != 0)
			                break;
		            }
		        }
		        if(debug != 0)
		            return;
		    }
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.B(" + (underlays != null ? "{...}" : "null") + ',' + startY + ')');
		}
    }

    /**
     * Converts hue, lightness and saturation (val), each expected in 0 to 1, into one int with red
     * from bit 16, green in bits 8–15 and blue below, each channel as (int)(256 × c). It builds an
     * upper bound var_val and a lower bound var_lightness, then evaluates each channel at hue +
     * 1/3, hue and hue - 1/3. Example: lightness 0.25 and val 1 give bounds 0.5 and 0; at hue 0,
     * red is 0.5 and green and blue are 0, so the result is 128 << 16 = 8388608.
     */
    private final int hslToRgb(double hue, double lightness, int objectType, double val) {
		int debug = mapview.debugFlag;
		double g2;
		int r;
		int b;
		try{
		    // When val is 0, the block below is skipped and all three channels equal lightness:
		    // 0.5 gives 128 for each, or 8421504 in all.
		    double r2 = lightness;
		    g2 = lightness;
		    double b2 = lightness;
		    convert: {
		        if(0.0 != val){
			        double var_val;
			        // var_val is lightness × (1 + val) when lightness is below 0.5, and otherwise
			        // lightness + val - lightness × val. var_lightness is then 2 × lightness -
			        // var_val.
			        if(0.5 > lightness){
			            var_val = (1.0 + val) * lightness;
			            if(debug != 0)
			                var_val = -(val * lightness) + (lightness + val);
			        } else
			            var_val = -(val * lightness) + (lightness + val);
			        double var_lightness = lightness * 2.0 - var_val;
			        // Red's hue is shifted by +1/3 and wrapped once if above 1.0, and blue's by
			        // -1/3 and wrapped once if below 0. Green uses hue unchanged and is not
			        // wrapped.
			        double redHue = 0.3333333333333333 + hue;
			        double greenHue = hue;
			        green: {
			            // Each channel follows the same four steps on its shifted hue t: it rises
			            // from var_lightness while 6t < 1, holds at var_val while 2t < 1, falls
			            // while 3t < 2, and is var_lightness after that.
			            if(greenHue * 6.0 < 1.0){
			                g2 = (var_val - var_lightness) * 6.0 * greenHue + var_lightness;
			                if(debug == 0)
			                    break green;
			            }
			            if(!(greenHue * 2.0 < 1.0)){
			                if(!(2.0 > 3.0 * greenHue)){
			                    g2 = var_lightness;
			                    if(debug == 0)
			                        break green;
			                }
			                g2 = var_lightness + (var_val - var_lightness) * (-greenHue + 0.6666666666666666) * 6.0;
			                if(debug != 0)
			                    g2 = var_val;
			            } else
			                g2 = var_val;
			        }
			        double blueHue = hue - 0.3333333333333333;
			        if(redHue > 1.0)
				        redHue -= 1.0;
			        red: {
			            if(!(1.0 > 6.0 * redHue)){
			                if(!(redHue * 2.0 < 1.0)){
			                    if(2.0 > redHue * 3.0){
			                        r2 = var_lightness + (0.6666666666666666 - redHue) * (var_val - var_lightness) * 6.0;
			                        if(debug == 0)
			                            break red;
			                    }
			                    r2 = var_lightness;
			                    if(debug == 0)
			                        break red;
			                }
			                r2 = var_val;
			                if(debug != 0)
			                    r2 = var_lightness + redHue * (6.0 * (-var_lightness + var_val));
			            } else
			                r2 = var_lightness + redHue * (6.0 * (-var_lightness + var_val));
			        }
			        if(blueHue < 0.0)
				        blueHue += 1.0;
			        if(!(blueHue * 6.0 < 1.0)){
			            if(1.0 > blueHue * 2.0){
			                b2 = var_val;
			                if(debug == 0)
			                    break convert;
			            }
			            if(blueHue * 3.0 < 2.0){
			                b2 = var_lightness + 6.0 * ((-var_lightness + var_val) * (-blueHue + 0.6666666666666666));
			                if(debug == 0)
			                    break convert;
			            }
			            b2 = var_lightness;
			            if(debug != 0)
			                b2 = blueHue * (6.0 * (-var_lightness + var_val)) + var_lightness;
			        } else
			            b2 = blueHue * (6.0 * (-var_lightness + var_val)) + var_lightness;
		        }
		    }
		    r = (int) (256.0 * r2);
		    b = (int) (b2 * 256.0);
		    if(objectType != 1)
			    applyShading(null, -113);
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.I(" + hue + ',' + lightness + ',' + objectType + ',' + val + ')');
		}
		// The shift counts reduce to 16 and 8, and the three channels are combined by addition.
		return (r << -810907696) + (((int) (g2 * 256.0) << 1723138440) + b);
    }

    /**
     * Draws one pattern into canvasPixels, width pixels per row for height rows, starting at
     * canvasIndex. rotation is 0–3, color the pattern colour, and altColor the colour of
     * the rest, written only when useAlt is true. width must not exceed Raster.width, because
     * remainingWidth is the step from the end of one row to the start of the next. With
     * defaultFloor 0, unknown patterns and rotations outside 0–3 draw nothing. canvasIndex always
     * moves forward, so rotations come from running y or x backwards. Every shift count in this
     * method reduces to 1.
     */
    private final void drawPattern(int rotation, int color, int height, int altColor, int[] canvasPixels, boolean useAlt, int width, int pattern, int defaultFloor, int canvasIndex) {
		try{
		    int debug = mapview.debugFlag;

		    // remainingWidth is added after each row, so the next row starts Raster.width pixels
		    // after the previous one: with Raster.width 512 and width 8 it is 504.
		    int remainingWidth = -width + Raster.width;

		    // patterns 9, 10 and 11 are rotated forms of 1 and 8
		    if(-10 == ~pattern){
		        pattern = 1;
		        rotation = 3 & rotation + 1;
		    }
		    if(10 == pattern){
		        pattern = 1;
		        rotation = 3 & rotation + 3;
		    }
		    if(~pattern == -12){
		        pattern = 8;
		        rotation = 3 & rotation + 3;
		    }

		    // Pattern 1 splits the cell on its diagonal, with the diagonal always in color. The
		    // rotations differ only in which way y and x are walked while canvasIndex moves
		    // forward.
		    if(-2 == ~pattern){
		        if(~rotation != -1){
		            if(~rotation != -2){
		                if(rotation != 2){
		                    if(3 == rotation){
		                        // Rotation 3 walks y backwards and colours where y <= x. At 4 × 4
		                        // the canvas rows get 1, 2, 3 and 4 color pixels from the right.
		                        for(int y = -1 + height; y >= 0; y--){
		                            for(int x = 0; ~width < ~x; x++){
		                                cell: {
		                                    if(y <= x){
		                                        canvasPixels[canvasIndex] = color;
		                                        if(debug == 0)
		                                            break cell;
		                                    }
		                                    if(useAlt)
		                                        canvasPixels[canvasIndex] = altColor;
		                                }
		                                canvasIndex++;
		                                if(debug != 0)
		                                    break;
		                            }
		                            canvasIndex += remainingWidth;
		                            if(debug != 0)
		                                return;
		                        }
		                        return;
		                    }
		                    return;
		                }
		                // Rotation 2 walks rows in order and colours where y <= x, so the first
		                // row is all color and each later row has one color pixel fewer on the
		                // left.
		                for(int y = 0; ~height < ~y; y++){
		                    for(int x = 0; ~x > ~width; x++){
		                        if(~y < ~x){
		                            if(useAlt){
		                                canvasPixels[canvasIndex] = altColor;
		                                if(debug != 0)
		                                    canvasPixels[canvasIndex] = color;
		                            }
		                        } else
		                            canvasPixels[canvasIndex] = color;
		                        canvasIndex++;
		                        if(debug != 0)
		                            break;
		                    }
		                    canvasIndex += remainingWidth;
		                    if(debug != 0)
		                        return;
		                }
		                return;
		            }
		            // Rotation 1 walks rows in reverse and colours where y >= x. At 4 × 4 the
		            // canvas rows get 4, 3, 2 and 1 color pixels from the left.
		            for(int y = height - 1; ~y <= -1; y--){
		                for(int x = 0; x < width; x++){
		                    if(~y > ~x){
		                        if(useAlt){
		                            canvasPixels[canvasIndex] = altColor;
		                            if(debug != 0)
		                                canvasPixels[canvasIndex] = color;
		                        }
		                    } else
		                        canvasPixels[canvasIndex] = color;
		                    canvasIndex++;
		                    if(debug != 0)
		                        break;
		                }
		                canvasIndex += remainingWidth;
		                if(debug != 0)
		                    return;
		            }
		            return;
		        }
		        // Worked example for pattern 1, rotation 0, at 4 × 4: a pixel gets color where y
		        // >= x. The rows then have 1, 2, 3 and 4 color pixels from the left, 10 of 16 in
		        // all, with the diagonal included.
		        for(int y = 0; y < height; y++){
		            for(int x = 0; width > x; x++){
		                if(~y > ~x){
		                    if(useAlt){
		                        canvasPixels[canvasIndex] = altColor;
		                        if(debug != 0)
		                            canvasPixels[canvasIndex] = color;
		                    }
		                } else
		                    canvasPixels[canvasIndex] = color;
		                canvasIndex++;
		                if(debug != 0)
		                    break;
		            }
		            canvasIndex += remainingWidth;
		            if(debug != 0)
		                return;
		        }
		        return;
		    }
		    // Pattern 2 uses half or double the slope, comparing y >> 1 or y << 1 against x, so
		    // its split line crosses the cell at a different rate than the diagonal.
		    if(~pattern == -3){
			    if(-1 != ~rotation){
			        if(-2 == ~rotation){
			            // Rotation 1 colours where x >= 2y. At 4 × 4 the rows get 4, 2, 0 and 0
			            // color pixels from the right.
			            for(int y = 0; y < height; y++){
			                for(int x = 0; ~width < ~x; x++){
				                if(~(y << -1774765279) < ~x){
				                    if(useAlt){
				                        canvasPixels[canvasIndex] = altColor;
				                        if(debug != 0)
				                            canvasPixels[canvasIndex] = color;
				                    }
				                } else
				                    canvasPixels[canvasIndex] = color;
				                canvasIndex++;
				                if(debug != 0)
				                    break;
				            }
				            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
			            }
			            return;
			        }
			        if(2 != rotation){
			            if(3 != rotation)
				            return;
			            // Rotation 3 walks both y and x backwards and colours where x >= 2y.
			            for(int y = -1 + height; -1 >= ~y; y--){
			                for(int x = -1 + width; ~x <= -1; x--){
				                if(~(y << 1835420929) < ~x){
				                    if(useAlt){
				                        canvasPixels[canvasIndex] = altColor;
				                        if(debug != 0)
				                            canvasPixels[canvasIndex] = color;
				                    }
				                } else
				                    canvasPixels[canvasIndex] = color;
				                canvasIndex++;
				                if(debug != 0)
				                    break;
				            }
				            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
			            }
			            return;
			        }
			        // Rotation 2 walks x backwards and colours where x <= y >> 1.
			        for(int y = 0; ~y > ~height; y++){
			            for(int x = width - 1; x >= 0; x--){
			                if(x > y >> 1374952513){
			                    if(useAlt){
			                        canvasPixels[canvasIndex] = altColor;
			                        if(debug != 0)
			                            canvasPixels[canvasIndex] = color;
			                    }
			                } else
			                    canvasPixels[canvasIndex] = color;
			                canvasIndex++;
			                if(debug != 0)
			                    break;
			            }
			            canvasIndex += remainingWidth;
			            if(debug != 0)
			                return;
			        }
			        return;
			    }
			    // Rotation 0 walks y backwards and colours where x <= y >> 1. At 4 × 4 the canvas
			    // rows, y 3 down to 0, get 2, 2, 1 and 1 color pixels from the left.
			    for(int y = -1 + height; y >= 0; y--){
			        for(int x = 0; width > x; x++){
			            cell: {
			                if(y >> 969376609 >= x){
			                    canvasPixels[canvasIndex] = color;
			                    if(debug == 0)
			                        break cell;
			                }
			                if(useAlt)
			                    canvasPixels[canvasIndex] = altColor;
			            }
			            canvasIndex++;
			            if(debug != 0)
			                break;
			        }
			        canvasIndex += remainingWidth;
			        if(debug != 0)
			            return;
			    }
			    return;
		    }
		    // Patterns 4 to 8 are handled inside this block. Pattern 3 skips the block and is
		    // drawn by the code after it.
		    if(-4 != ~pattern){
		        // Pattern 4 mixes the same two slopes. Rotation 0 colours x >= y >> 1, rotation 1
		        // colours x <= 2y, rotation 2 colours x >= y >> 1 with x reversed, and rotation 3
		        // colours x <= 2y with both axes reversed.
		        if(4 == pattern){
			        if(0 == rotation){
			            for(int y = -1 + height; -1 >= ~y; y--){
			                for(int x = 0; width > x; x++){
			                    cell: {
			                        if(~(y >> 324729473) >= ~x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(rotation != 1){
			            if(2 != rotation){
			                if(3 == rotation){
			                    for(int y = -1 + height; -1 >= ~y; y--){
			                        for(int x = -1 + width; x >= 0; x--){
			                            cell: {
			                                if(x <= y << -959723551){
			                                    canvasPixels[canvasIndex] = color;
			                                    if(debug == 0)
			                                        break cell;
			                                }
			                                if(useAlt)
			                                    canvasPixels[canvasIndex] = altColor;
			                            }
			                            canvasIndex++;
			                            if(debug != 0)
			                                break;
			                        }
			                        canvasIndex += remainingWidth;
			                        if(debug != 0)
			                            return;
			                    }
			                    return;
			                }
			                return;
			            }
			            for(int y = 0; height > y; y++){
			                for(int x = -1 + width; -1 >= ~x; x--){
			                    cell: {
			                        if(~x <= ~(y >> -1691914079)){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        for(int y = 0; ~height < ~y; y++){
			            for(int x = 0; ~width < ~x; x++){
			                if(~(y << 1751554177) > ~x){
			                    if(useAlt){
			                        canvasPixels[canvasIndex] = altColor;
			                        if(debug != 0)
			                            canvasPixels[canvasIndex] = color;
			                    }
			                } else
			                    canvasPixels[canvasIndex] = color;
			                canvasIndex++;
			                if(debug != 0)
			                    break;
			            }
			            canvasIndex += remainingWidth;
			            if(debug != 0)
			                return;
			        }
			        return;
		        }
		        // In pattern 5, rotations 0 and 2 colour x >= y >> 1 and rotations 1 and 3 colour
		        // x <= 2y, each with its own walk order.
		        if(~pattern == -6){
			        if(-1 == ~rotation){
			            for(int y = height - 1; -1 >= ~y; y--){
			                for(int x = -1 + width; -1 >= ~x; x--){
			                    if(~(y >> 976196129) < ~x){
			                        if(useAlt){
			                            canvasPixels[canvasIndex] = altColor;
			                            if(debug != 0)
			                                canvasPixels[canvasIndex] = color;
			                        }
			                    } else
			                        canvasPixels[canvasIndex] = color;
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(rotation == 1){
			            for(int y = height - 1; ~y <= -1; y--){
			                for(int x = 0; ~x > ~width; x++){
			                    if(x > y << -1318057759){
			                        if(useAlt){
			                            canvasPixels[canvasIndex] = altColor;
			                            if(debug != 0)
			                                canvasPixels[canvasIndex] = color;
			                        }
			                    } else
			                        canvasPixels[canvasIndex] = color;
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(2 == rotation){
			            for(int y = 0; ~y > ~height; y++){
			                for(int x = 0; x < width; x++){
			                    cell: {
			                        if(y >> 31665601 <= x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
		            }
			        if(~rotation == -4){
			            for(int y = 0; height > y; y++){
			                for(int x = -1 + width; ~x <= -1; x--){
			                    cell: {
			                        if(y << 412052449 >= x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        return;
		        }
		        // Pattern 6 splits the cell in half: rotation 0 colours x <= width / 2, 1 colours
		        // y <= height / 2, 2 colours x >= width / 2 and 3 colours y >= height / 2. With
		        // width 5, rotations 0 and 2 both colour the middle column x = 2.
		        if(pattern == 6){
			        if(0 == rotation){
			            for(int y = 0; y < height; y++){
			                for(int x = 0; ~width < ~x; x++){
			                    cell: {
			                        if(~(width / 2) <= ~x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(1 == rotation){
			            for(int y = 0; ~height < ~y; y++){
			                for(int x = 0; width > x; x++){
			                    if(~(height / 2) > ~y){
			                        if(useAlt){
			                            canvasPixels[canvasIndex] = altColor;
			                            if(debug != 0)
			                                canvasPixels[canvasIndex] = color;
			                        }
			                    } else
			                        canvasPixels[canvasIndex] = color;
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(2 == rotation){
			            for(int y = 0; height > y; y++){
			                for(int x = 0; ~width < ~x; x++){
			                    cell: {
			                        if(width / 2 <= x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(rotation == 3){
			            for(int y = 0; ~height < ~y; y++){
			                for(int x = 0; x < width; x++){
			                    cell: {
			                        if(y >= height / 2){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
		        }
		        if(defaultFloor != 0)
		            decodeLocations(55, null);

		        // Pattern 7 colours the small corner where x <= y - height / 2. At 4 × 4 with
		        // rotation 0 only rows 2 and 3 qualify, with 1 and 2 color pixels, 3 of 16 in all.
		        if(~pattern == -8){
			        if(rotation == 0){
			            for(int y = 0; ~height < ~y; y++){
			                for(int x = 0; ~width < ~x; x++){
			                    cell: {
			                        if(~x >= ~(-(height / 2) + y)){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
			            return;
			        }
			        if(-2 == ~rotation){
			            for(int y = height - 1; y >= 0; y--){
			                for(int x = 0; x < width; x++){
			                    cell: {
			                        if(~(y - height / 2) <= ~x){
			                            canvasPixels[canvasIndex] = color;
			                            if(debug == 0)
			                                break cell;
			                        }
			                        if(useAlt)
			                            canvasPixels[canvasIndex] = altColor;
			                    }
			                    canvasIndex++;
			                    if(debug != 0)
			                        break;
			                }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
				        return;
			        }
			        if(rotation == 2){
			            for(int y = -1 + height; -1 >= ~y; y--){
				            for(int x = -1 + width; -1 >= ~x; x--){
				                if(x > y - height / 2){
				                    if(useAlt){
				                        canvasPixels[canvasIndex] = altColor;
				                        if(debug != 0)
				                            canvasPixels[canvasIndex] = color;
				                    }
				                } else
				                    canvasPixels[canvasIndex] = color;
				                canvasIndex++;
				                if(debug != 0)
				                    break;
					        }
			                canvasIndex += remainingWidth;
			                if(debug != 0)
			                    return;
			            }
				        return;
			        }
			        if(-4 == ~rotation){
			            for(int y = 0; ~height < ~y; y++){
				            for(int x = width - 1; -1 >= ~x; x--){
				                cell: {
				                    if(-(height / 2) + y >= x){
				                        canvasPixels[canvasIndex] = color;
				                        if(debug == 0)
				                            break cell;
				                    }
				                    if(useAlt)
				                        canvasPixels[canvasIndex] = altColor;
				                }
				                canvasIndex++;
				                if(debug != 0)
				                    break;
				            }
                            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
			            }
			            return;
			        }
				}
			    // Pattern 8 colours the larger part, x >= y - height / 2, so it shares its
			    // boundary cells with pattern 7. At 4 × 4 it colours 15 pixels, and 15 + 3 - 2
			    // shared = 16.
			    if(8 == pattern){
			        if(-1 != ~rotation){
				        if(~rotation == -2){
				            for(int y = height - 1; ~y <= -1; y--){
				                for(int x = 0; ~width < ~x; x++){
				                    if(~x > ~(y + -(height / 2))){
				                        if(useAlt){
				                            canvasPixels[canvasIndex] = altColor;
				                            if(debug != 0)
				                                canvasPixels[canvasIndex] = color;
				                        }
				                    } else
				                        canvasPixels[canvasIndex] = color;
				                    canvasIndex++;
				                    if(debug != 0)
				                        break;
				                }
				                canvasIndex += remainingWidth;
				                if(debug != 0)
				                    return;
				            }
				            return;
				        }
				        if(2 == rotation){
				            for(int y = height - 1; 0 <= y; y--){
				                for(int x = width - 1; x >= 0; x--){
				                    if(~(-(height / 2) + y) < ~x){
				                        if(useAlt){
				                            canvasPixels[canvasIndex] = altColor;
				                            if(debug != 0)
				                                canvasPixels[canvasIndex] = color;
				                        }
				                    } else
					                    canvasPixels[canvasIndex] = color;
				                    canvasIndex++;
				                    if(debug != 0)
					                    break;
				                }
				                canvasIndex += remainingWidth;
				                if(debug != 0)
				                    return;
				            }
				            return;
				        }
				        if(3 != rotation)
				            return;
				        for(int y = 0; ~y > ~height; y++){
				            for(int x = width - 1; -1 >= ~x; x--){
				                cell: {
				                    if(~x <= ~(y + -(height / 2))){
				                        canvasPixels[canvasIndex] = color;
				                        if(debug == 0)
				                            break cell;
				                    }
				                    if(useAlt)
				                        canvasPixels[canvasIndex] = altColor;
				                }
					            canvasIndex++;
					            if(debug != 0)
					                break;
				            }
				            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
						}
					    return;
				    }
				    for(int y = 0; height > y; y++){
				        for(int x = 0; ~x > ~width; x++){
					        if(~(-(height / 2) + y) < ~x){
					            if(useAlt){
					                canvasPixels[canvasIndex] = altColor;
					                if(debug != 0)
					                    canvasPixels[canvasIndex] = color;
					            }
					        } else
					            canvasPixels[canvasIndex] = color;
					        canvasIndex++;
					        if(debug != 0)
					            break;
				        }
				        canvasIndex += remainingWidth;
				        if(debug != 0)
				            return;
				    }
				    return;
			    }
			    // Patterns 4 to 8 with a rotation outside 0–3, and any pattern number not handled
			    // above, end here without drawing.
			    return;
		    }
		    // Pattern 3: rotation 0 colours x <= y >> 1 with both axes walked backwards, 1 colours
		    // x >= 2y with y reversed, 2 colours x <= y >> 1 in plain order, and 3 colours x >= 2y
		    // with x reversed.
		    if(-1 != ~rotation) {
		        if(rotation != 1){
			        if(2 == rotation){
			            for(int y = 0; height > y; y++){
				            for(int x = 0; x < width; x++){
					            if(~(y >> -609618463) > ~x){
					                if(useAlt){
					                    canvasPixels[canvasIndex] = altColor;
					                    if(debug != 0)
					                        canvasPixels[canvasIndex] = color;
					                }
					            } else
						            canvasPixels[canvasIndex] = color;
					            canvasIndex++;
					            if(debug != 0)
					                break;
				            }
				            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
			            }
				        return;
				    }
				    if(~rotation == -4){
				        for(int y = 0; ~height < ~y; y++){
				            for(int x = -1 + width; -1 >= ~x; x--){
				                cell: {
				                    if(x >= y << -1953198047){
					                    canvasPixels[canvasIndex] = color;
					                    if(debug == 0)
				                            break cell;
				                    }
				                    if(useAlt)
					                    canvasPixels[canvasIndex] = altColor;
				                }
				                canvasIndex++;
				                if(debug != 0)
				                    break;
				            }
				            canvasIndex += remainingWidth;
				            if(debug != 0)
				                return;
				        }
				        return;
					}
				    // Any rotation other than 0 to 3 draws nothing for pattern 3.
				    return;
				}
			    for(int y = -1 + height; 0 <= y; y--){
			        for(int x = 0; ~width < ~x; x++){
				        if(~x > ~(y << 144410209)){
				            if(useAlt){
				                canvasPixels[canvasIndex] = altColor;
				                if(debug != 0)
				                    canvasPixels[canvasIndex] = color;
				            }
				        } else
				            canvasPixels[canvasIndex] = color;
				        canvasIndex++;
				        if(debug != 0)
				            break;
				    }
				    canvasIndex += remainingWidth;
				    if(debug != 0)
				        return;
		        }
				return;
		    }
		    for(int y = height - 1; 0 <= y; y--){
		        for(int x = -1 + width; -1 >= ~x; x--){
		            cell: {
		                if(x <= y >> 1837500001){
				            canvasPixels[canvasIndex] = color;
				            if(debug == 0)
				                break cell;
				        }
				        if(useAlt)
				            canvasPixels[canvasIndex] = altColor;
		            }
				    canvasIndex++;
				    if(debug != 0)
				        break;
			    }
			    canvasIndex += remainingWidth;
		        if(debug != 0)
			        return;
		    }
		    return;
		} catch(RuntimeException runtimeexception) {
		    throw ErrorWrapper.wrap(runtimeexception, "d.G(" + rotation + ',' + color + ',' + height + ',' + altColor + ',' + (canvasPixels != null ? "{...}" : "null") + ',' + useAlt + ',' + width + ',' + pattern + ',' + defaultFloor + ',' + canvasIndex + ')');
		}
    }

    private int[] markerX = new int[1500];
    static i labelTable;
    /**
     * decodeLocations fills this with the flipped row of each layer 2 value. iconXs and iconTypes
     * use the same index, and ByteUtil.iconCount is their shared length.
     */
    int[] iconYs;
    private int[] markerY = new int[1500];
    static i combatTrainingLabel;
    int[] iconTypes;
    /**
     * The number of valid marker entries. drawWalls resets and fills it, drawIcons fills it only
     * when it is 0 and clears it when done, and drawMapScenes clears it too.
     */
    private int markerCount;
    int[] iconXs;
    static i prevPageLabel;
    /**
     * Created by the static initialiser and set to null by clearStatics.
     */
    static ResourceStore gzipInflater;
    /**
     * The static initialiser sets this to false, and nothing in this class sets it to true.
     */
    static boolean initialised;

    static {
			// Runs once when the class loads; every label is built through
			// ResourceLoader.createString with the same first argument, -29049.
			holidayLabel = ResourceLoader.createString(-29049, "Holiday Event");
			searchHintLabel = ResourceLoader.createString( -29049, "Enter place name to find");
			separatorLabel = ResourceLoader.createString(-29049, "_");
			fishingShopLabel = ResourceLoader.createString(-29049, "Fishing Shop");
			renderingLabel = ResourceLoader.createString(-29049, "Please wait)3)3)3 Rendering Map");
			combatTrainingLabel = ResourceLoader.createString(-29049, "Combat Training");
			labelTable = ResourceLoader.createString(-29049, "labels)3dat");
			prevPageLabel = ResourceLoader.createString(-29049, "Prev page");
			gzipInflater = new ResourceStore();
			initialised = false;
	}

    /**
     * Creates the per-chunk grids for a map of width × height cells, indexed by chunk row, then
     * chunk column. Both sizes must be multiples of 64; loadRegion passes 64 × block counts. Inner
     * arrays stay null until first written. CacheHolder.tileLayers needs at least five slots.
     */
    private final void allocateTiles(int width, int height, int i)
    {
		try{
	    	// Converts cell counts to chunk counts, dropping any remainder below 64: 640 × 512
	    	// gives 10 columns and 8 rows.
	    	width >>= 6;
	        height >>= 6;

	        // Every grid here is [chunk rows][chunk columns], and its inner arrays stay null until
	        // a decoder or applyShading first writes that chunk.
	        ImageLoader.floorColors = new int[height][width][];
	        // Slots 0 to 4 each get a fresh grid, replacing any from an earlier region; the
	        // decoders pass the same layer numbers 0 to 4 to setTile.
	        CacheHolder.tileLayers[4] = new byte[height][width][];
	        CacheHolder.tileLayers[0] = new byte[height][width][];
	        CacheHolder.tileLayers[2] = new byte[height][width][];
	        SceneState.overlayChunks = new ImageLoader[height][width];
	        CacheHolder.tileLayers[3] = new byte[height][width][];

	        int junk = 108 % ((i - 11) / 33);

	        CacheHolder.tileLayers[1] = new byte[height][width][];
			ResourceStore.secondOverlayChunks = new ImageLoader[height][width];

	    } catch(RuntimeException runtimeexception){
	        // width and height in this tag are chunk counts, because they were shifted above.
	        throw ErrorWrapper.wrap(runtimeexception, "d.J(" + width + ',' + height + ',' + i + ')');
	    }
    }

    /**
     * Draws map scene sprites over the visible cells using the same 16.16 stepping as drawWalls; the
     * shift counts reduce to 16. mapScenes must be set and must hold an entry at index id - 1 for
     * every id read.
     */
    final void drawMapScenes(int endX, int pixelBottom, int pixelTop, int endY, int pixelLeft, int startY, int guard, double ignored, int startX, int pixelRight)
    {
		try{
		    int debug = mapview.debugFlag;
		    // These are cell counts across and down; both must be nonzero for the divisions below.
		    int globalXSize = -startX + endX;
		    int globalYSize = -startY + endY;
		    int xSize = (-pixelLeft + pixelRight << 1636048400) / (globalXSize);
		    int ySize = (-pixelTop + pixelBottom << 150391824) / globalYSize;

		    // Drawing is skipped unless endX - startX is at most pixelRight - pixelLeft, that is,
		    // unless the x step is at least one pixel per cell. The y step is not checked.
		    if(~(-startX + endX) >= ~(-pixelLeft + pixelRight)) {
				// Clearing the count means that a drawIcons call made after this one reads its own
				// markers instead of reusing the set from drawWalls.
				markerCount = 0;
				if(guard < 29)
				    applyShading(null, 68);
				for(int startIncX = 0; ~startIncX > ~globalXSize; startIncX++) {
				    int x = xSize * startIncX >> 2053871728;
				    int objectXSize = (xSize * (1 + startIncX) >> -1930862960) - x;
					if(objectXSize > 0) {
						// The same per-column cursor pattern as the other draw methods, with 125
						// as the middle argument.
						SmoothRateTracker.setCursor(startX + startIncX, 125, startY);
						for(int startIncY = 0; ~startIncY > ~globalYSize; startIncY++) {
						    // yModifier is the row's bottom edge and y its top edge, both as
						    // offsets from 0.
						    int yModifier = (1 + startIncY) * ySize >> 756881520;
						    int y = startIncY * ySize >> 1106641360;
						    int objectYSize = -y + yModifier;
						    drawOverlay:
							if(~objectYSize < -1) {
								// 0 means no scene. Any other value selects mapScenes[ms - 1], so
								// ms 1 uses entry 0.
								int ms = 0xff & mapview.mapSceneAt((byte)-59);
								if(ms != 0) {
									// Scenes 47 and 53 are anchored at the cell's top-left and
									// sized 2w + 1 by 2h + 1, while all others are centred on the
									// cell at 2w by 2h. For a 4 × 6 cell at (20, 30), 47 draws at
									// (20, 30) over 9 × 13 and others at (18, 27) over 8 × 12.
									if(ms == 47 || ms == 53) {
										mapScenes[ms - 1].drawOverlay(x, y, 1 + objectXSize * 2, 2 * objectYSize + 1);
										if(debug == 0)
										    break drawOverlay;
									}
									mapScenes[ms - 1].drawOverlay(
										-(objectXSize / 2) + x,
										-(objectYSize / 2) + y,
										2 * objectXSize,
										objectYSize * 2);
								}
							}
							// The cursor advances once per row, whether or not anything was drawn,
							// so it stays in step with startIncY.
							ResourceCache.nextCursorRow(50);
							if(debug != 0)
							    break;
						}
					}
					if(debug != 0)
					    break;
				}
		    }
		} catch(RuntimeException runtimeexception){
		    throw ErrorWrapper.wrap(runtimeexception, "d.H(" + endX + ',' + pixelBottom + ',' + pixelTop + ',' + endY + ',' + pixelLeft + ',' + startY + ',' + guard + ',' + ignored + ',' + startX + ',' + pixelRight + ')');
		}
    }

   	/**
   	 * The tile record arrays hold 1500 entries, the limit that decodeLocations checks.
   	 */
   	MapRenderer(){
		// ByteUtil.iconCount, which indexes these arrays, is static, so instances share the count
		// but not the arrays.
		iconYs = new int[1500];
		iconTypes = new int[1500];
	    markerCount = 0;
	    iconXs = new int[1500];
    }

}
