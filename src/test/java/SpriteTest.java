/*
 * Builds a two-sprite file with MapWriter.sprites, puts it in a one-group archive, and checks how
 * the loaders read it and how the sprite classes draw into an 8 x 6 raster. loadSprites gives
 * IndexedSprite frames with offsets and RGB pixels. loadEntities gives frames that drawOverlay
 * scales. formatText finds the same group and file by name to draw clipped and blended glyphs.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpriteTest {

	private static final int RGB = 0x112233;
	private final int[] pixels = new int[8 * 6];
	private Archive archive;

	/**
	 * Two sprites in a frame of 4 x 5: a 3 x 2 at (2, 3) stored by rows, and a 2 x 3 at (0, 1)
	 * stored by columns. Palette entry 2 is black, which is stored as 1.
	 */
	@BeforeEach
	void load() throws IOException {
		byte[] file = MapWriter.sprites(new int[] {0, RGB, 0}, 4, 5, new int[][] {{2, 3, 3, 2}, {0, 1, 2, 3}},
				new byte[][] {{1, 0, 2, 2, 1, 0}, {1, 2, 0, 1, 2, 0}}, new boolean[] {false, true});
		archive = new ArchiveReader(MapWriter.archive(0, new MapWriter.Group("glyphs", 0).add("set", file)), false, false);
		Raster.setTarget(pixels, 8, 6);
	}

	private int at(int x, int y) {
		return pixels[x + y * 8];
	}

	@Test
	void loadSpritesKeepsOffsetsOrderAndTransparency() {
		IndexedSprite[] frames = i.loadSprites(0, archive, 0, 8);
		assertEquals(2, frames.length);
		assertEquals(2, frames[0].offsetX);
		assertEquals(3, frames[0].offsetY);
		assertEquals(3, frames[0].width);
		// Index 1 becomes RGB and 0 stays 0, while black index 2 comes back as 1. The
		// column-stored sprite comes back row by row.
		assertArrayEquals(new int[] {RGB, 0, 1, 1, RGB, 0}, frames[0].pixels);
		assertArrayEquals(new int[] {RGB, 1, 0, RGB, 1, 0}, frames[1].pixels);
		java.util.Arrays.fill(pixels, 7);
		// Sprite 1 at offset (0, 1), drawn at x -1, loses its left column, and its transparent
		// pixel leaves the 7 fill at (0, 3).
		frames[1].drawClipped(-1, 0);
		assertEquals(1, at(0, 1));
		assertEquals(RGB, at(0, 2));
		assertEquals(7, at(0, 3));
		assertEquals(7, at(1, 1));
		// Sprite 0 drawn at x 4 starts at x 6; its second pixel is transparent, so (7, 3) keeps
		// the 7 fill.
		frames[0].drawClipped(4, 0);
		assertEquals(RGB, at(6, 3));
		assertEquals(7, at(7, 3));
	}

	@Test
	void drawOverlayScalesTheWholeFrame() {
		Entity[] entities = i.loadEntities((byte) -18, 0, archive, 0);
		// The 4 x 5 frame drawn at 8 x 10 from (0, -4): sprite 0 covers x 4..9 and y 2..5.
		entities[0].drawOverlay(0, -4, 8, 10);
		assertEquals(RGB, at(4, 2));
		assertEquals(RGB, at(5, 3));
		assertEquals(0, at(6, 2));
		// At y 4 the sprite's second row begins with palette index 2, which is drawn as 1.
		assertEquals(1, at(4, 4));
		assertEquals(0, at(3, 2));
		assertEquals(0, at(4, 1));
	}

	@Test
	void formatTextGlyphsAreClippedAtTheRasterEdge() {
		ClippedSprite glyphs = TextUtil.formatText(ResourceLoader.createString(0, "set"), archive, (byte) 26,
				ResourceLoader.createString(0, "glyphs"), archive);
		// Only lit glyph pixels take the colour: on the bottom row, (1, 5) is lit and (0, 5) is
		// not.
		glyphs.drawClipped(0, -1, 5, 3, 2, 0xff);
		assertEquals(0xff, at(1, 5));
		assertEquals(0, at(0, 5));
		java.util.Arrays.fill(pixels, 0, 16, 0x0000ff);
		// Alpha 128 mixes half red with half the blue fill to give 0x7f007f, and unlit pixels stay
		// blue.
		glyphs.drawClippedAlpha(0, 6, 0, 3, 2, 0xff0000, 128);
		assertEquals(0x7f007f, at(6, 0));
		assertEquals(0x0000ff, at(7, 0));
		assertEquals(0x7f007f, at(7, 1));
	}
}
