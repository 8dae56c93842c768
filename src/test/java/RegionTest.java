import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** loadRegion on MapWriter.smallRegion: block (11, 11) holds cells 64..127, rows 127 - r. */
class RegionTest {

	private static MapRenderer renderer;

	@BeforeEach
	void load() throws IOException {
		renderer = new MapRenderer();
		renderer.loadRegion(new ArchiveReader(MapWriter.smallRegion(), false, false), 1);
	}

	// The byte of layer at block cell (c, r) of the inner block.
	private static int layer(int layer, int c, int r) {
		// Rows are stored from the north, so block row r is index 63 - r.
		return CacheHolder.tileLayers[layer][1][1][c + (63 - r) * 64];
	}

	@Test
	void decodesEachLayerAtItsCell() {
		// Three blocks of 64 cells each way.
		assertEquals(192, SmoothRateTracker.mapWidth);
		assertEquals(192, SceneState.mapHeight);
		assertEquals(64, CacheHolder.viewCentreX);
		assertEquals(128, ResourceCache2.viewCentreY);
		assertEquals(9, layer(0, 30, 30));
		assertEquals(13, layer(0, 32, 30));
		assertEquals(0, layer(0, 31, 30));
		assertEquals(1, layer(1, 40, 40));
		// Icon types are stored plus one, so type 0 reads 1.
		assertEquals(1, layer(2, 50, 50));
		assertEquals(2, layer(2, 54, 50));
		// Layer 3 holds the overlay shape: 1 << 2 from column 8, 0 in the solid part.
		assertEquals(4, layer(3, 8, 0));
		assertEquals(0, layer(3, 0, 0));
		// Block row 0 of a chunk is its last row, index 63 * 64.
		assertEquals(1, SceneState.overlayChunks[1][1].pixelData[63 * 64]);
		assertEquals(0, SceneState.overlayChunks[1][1].pixelData[16 + 63 * 64]);
		assertEquals(2, ResourceStore.secondOverlayChunks[1][1].pixelData[16 + 63 * 64]);
		assertEquals(0x0000ff, Archive.overlayColors[1]);
	}

	@Test
	void recordsIconsInTheRenderer() {
		assertEquals(2, ByteUtil.iconCount);
		// Block cells (50, 50) and (54, 50) are map cells 114 and 118 across; y counts from the
		// north, 191 - 114 = 77.
		assertArrayEquals(new int[] {114, 118}, java.util.Arrays.copyOf(renderer.iconXs, 2));
		assertArrayEquals(new int[] {77, 77}, java.util.Arrays.copyOf(renderer.iconYs, 2));
		assertArrayEquals(new int[] {0, 1}, java.util.Arrays.copyOf(renderer.iconTypes, 2));
	}

	@Test
	void readsEveryCellListPastTheLastRecordedIcon() throws IOException {
		// 1600 icons in columns 0..24, read before the wall in column 30 and the map scene in column 40.
		renderer.loadRegion(new ArchiveReader(MapWriter.smallRegion((c, r) -> c < 25 ? 0 : -1), false, false), 1);
		// Only 1500 of the 1600 icons are kept, yet later cell lists are still read.
		assertEquals(1500, ByteUtil.iconCount);
		assertEquals(1, layer(2, 24, 63));
		assertEquals(9, layer(0, 30, 30));
		assertEquals(1, layer(1, 40, 40));
	}

	@Test
	void shadesInnerCellsAndSkipsEdgeBlocks() {
		// Grey underlay of lightness 0.25 over the whole 10 x 10 window.
		assertEquals(0x3f3f3f, ImageLoader.floorColors[1][1][32 + 32 * 64]);
		// 30 cells of the window have no underlay but an overlay: each counts as lightness 64.
		assertEquals(0x656565, ImageLoader.floorColors[1][1][5 + 53 * 64]);
		assertEquals(0, ImageLoader.floorColors[1][1][5 + 63 * 64]);
		// The edge block (10, 11) had underlays too: they are not read, so its cells stay unshaded.
		assertEquals(0, ImageLoader.floorColors[1][0][20 + 36 * 64]);
		// Edge blocks get no layer arrays at all.
		assertTrue(CacheHolder.tileLayers[0][1][0] == null && CacheHolder.tileLayers[3][1][0] == null);
		assertTrue(SceneState.overlayChunks[1][0] == null && ResourceStore.secondOverlayChunks[1][0] == null);
	}
}
