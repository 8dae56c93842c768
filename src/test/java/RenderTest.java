/*
 * Loads MapWriter.smallRegion into a MapRenderer, along with its icon sprites and map scenes, and
 * checks the pixels each draw pass writes into a 256 x 256 raster set through Raster.setTarget.
 * The draw methods work from the state loadRegion built. drawIcons is checked both after drawWalls
 * and on its own. A last test checks clipping and blending of the Raster primitives on a 6 x 4
 * target.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Draws the inner block (cells 64..127) of MapWriter.smallRegion at 4 pixels per cell onto a
 * 256 x 256 raster, so cell (column, row) starts at pixel ((column - 64) * 4, (row - 64) * 4).
 */
class RenderTest {

	private final int[] pixels = new int[256 * 256];
	private MapRenderer renderer;

	@BeforeEach
	void load() throws IOException {
		Archive archive = new ArchiveReader(MapWriter.smallRegion(), false, false);
		// The sprites and mapscene groups are found by label, and their loaded frames go into the
		// static fields the renderer draws from, so they are set before loadRegion.
		SmoothRateTracker.iconSprites = i.loadSprites(0, archive, archive.findGroup(Archive.spritesLabel, (byte) -70), 8);
		MapRenderer.mapScenes = i.loadEntities((byte) -18, archive.findGroup(ResourceStore.mapScene, (byte) -70), archive, 0);
		renderer = new MapRenderer();
		renderer.loadRegion(archive, 1);
		Raster.setTarget(pixels, 256, 256);
	}

	private int at(int x, int y) {
		return pixels[x + y * 256];
	}

	/**
	 * Counts pixels of one colour in a size x size square whose corner is (x, y).
	 */
	private int count(int x, int y, int size, int colour) {
		int n = 0;
		for (int row = y; row < y + size; row++)
			for (int col = x; col < x + size; col++)
				if (at(col, row) == colour)
					n++;
		return n;
	}

	@Test
	void drawFloorsFillsOverlaysPatternsAndUnderlays() {
		// Block row 0, the south edge, is map row 127 and so pixel rows 252..255. Block column 0
		// at x 0 is solid overlay blue. Column 8 at x 32 carries pattern 1 and fills 10 of its 16
		// pixels. Column 16 at x 64 shows the second overlay's green. Block cell (30, 20) shows
		// the grey underlay.
		renderer.drawFloors(64, 0, 0, 256, 128, 256, 128, 0, 64);
		assertEquals(16, count(0, 252, 4, 0x0000ff));
		assertEquals(10, count(32, 252, 4, 0x0000ff));
		assertEquals(6, count(32, 252, 4, 0));
		assertEquals(16, count(64, 252, 4, 0x00ff00));
		assertEquals(16, count(120, 172, 4, 0x3f3f3f));
	}

	@Test
	void drawWallsWithTheirWhiteEdge() {
		// Wall 9 at block (30, 30) covers pixels 120..123 x 132..135, and wall 13 at (32, 30)
		// starts at x 128. Each draws a top line in its own colour and a white line down its left
		// side, leaving the inside empty.
		renderer.drawWalls(256, 128, 256, (byte) 0, 64, 64, 0, 0, 128);
		for (int y = 133; y < 136; y++) {
			assertEquals(0xffffff, at(120, y));
			assertEquals(0xffffff, at(128, y));
		}
		for (int x = 120; x < 124; x++) {
			assertEquals(0xcccccc, at(x, 132));
			assertEquals(0xcc0000, at(x + 8, 132));
		}
		assertEquals(0, at(122, 134));
	}

	@Test
	void drawIconsRingsTheSelectedType() {
		renderer.drawWalls(256, 128, 256, (byte) 0, 64, 64, 0, 0, 128);
		// Icon type 0 at block (50, 50) covers about x 200..203, y 52..55, and type 1 at (54, 50)
		// is 16 pixels to its right. With 6 as the ninth argument, nothing appears 10 pixels above
		// the first.
		renderer.drawIcons(64, 0, 64, 256, -71, 128, 128, 256, 6, 0, 0);
		assertEquals(MapWriter.ICON_COLOURS[0], at(202, 54));
		assertEquals(MapWriter.ICON_COLOURS[1], at(218, 54));
		assertEquals(0, at(202, 44));
		Arrays.fill(pixels, 0);
		// Without drawWalls before it, drawIcons finds the icons itself.
		renderer.drawIcons(64, 0, 64, 256, -71, 128, 128, 256, 1, 0, 0);
		// With 1 in that place, the type 0 icon has a white centre and a half-strength colour 10
		// pixels above, while type 1 keeps its own colour.
		assertEquals(0xffffff, at(202, 54));
		assertEquals(0x7f7f00, at(202, 44));
		assertEquals(MapWriter.ICON_COLOURS[1], at(218, 54));
	}

	@Test
	void drawsAtMost1500IconsAPass() throws IOException {
		renderer.loadRegion(new ArchiveReader(MapWriter.smallRegion((c, r) -> c < 25 ? 0 : -1), false, false), 1);
		// Columns 0..22 and the top 28 cells of column 23 hold the first 1500 icons; column 24 is left out.
		renderer.drawWalls(256, 128, 256, (byte) 0, 64, 64, 0, 0, 128);
		renderer.drawIcons(64, 0, 64, 256, -71, 128, 128, 256, 0, 0, 0);
		// Column 22 at x 88..91 is drawn and column 24 at x 96..99 is not.
		assertEquals(MapWriter.ICON_COLOURS[0], at(90, 254));
		assertEquals(0, at(98, 254));
		Arrays.fill(pixels, 0);
		// A second pass draws the same icons, so the cap holds on every pass.
		renderer.drawIcons(64, 0, 64, 256, -71, 128, 128, 256, 0, 0, 0);
		assertEquals(MapWriter.ICON_COLOURS[0], at(90, 254));
		assertEquals(0, at(98, 254));
	}

	@Test
	void drawMapScenesFromOnePixelPerCell() {
		renderer.drawMapScenes(128, 256, 0, 128, 0, 64, 29, 0.0, 64, 256);
		// Map scene 1 at block (40, 40) reaches pixel (159, 90) but not (158, 90).
		assertEquals(0x106010, at(159, 90));
		assertEquals(0, at(158, 90));
		Arrays.fill(pixels, 0);
		renderer.drawMapScenes(128, 128, 0, 128, 0, 64, 29, 0.0, 64, 32);
		assertEquals(0, Arrays.stream(pixels).filter(p -> p != 0).count());
	}

	@Test
	void rasterClipsLinesRectanglesAndBlendedCircles() {
		int[] small = new int[6 * 4];
		Raster.setTarget(small, 6, 4);
		// Of the 4-wide box from x -2, only columns 0 and 1 are filled, from row 2 to the bottom.
		Raster.fillRect(-2, 2, 4, 5, 0x0000ff);
		assertArrayEquals(new int[] {0x0000ff, 0x0000ff, 0}, Arrays.copyOfRange(small, 12, 15));
		assertEquals(0x0000ff, small[18 + 1]);
		Raster.drawHorizontalLine(4, 0, 5, 1);
		// The vertical line from y -1 is clipped to rows 0 and 1 at x 5.
		Raster.drawVerticalLine(5, -1, 3, 2);
		assertArrayEquals(new int[] {0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 2}, Arrays.copyOf(small, 12));
		// Alpha 128 blends half of red over black at the centre and the pixel below it, but not
		// the diagonal. Alpha 256 paints opaque white even at the clipped corner, leaving the blue
		// fill at (1, 3).
		Raster.drawCircle(0, 0, 1, 0xff0000, 128);
		assertEquals(0x7f0000, small[0]);
		assertEquals(0x7f0000, small[6]);
		assertEquals(0, small[7]);
		Raster.drawCircle(5, 3, 1, 0xffffff, 256);
		assertEquals(0xffffff, small[23]);
		assertEquals(0xffffff, small[17]);
		assertEquals(0x0000ff, small[19]);
	}
}
