/*
 * Draws into real pixel arrays, using an AWT canvas in a frame that is never shown. One test
 * checks that BitmapFont centres its text and draws a shadow only when asked; the other checks the
 * progress bar image that drawProgressBar leaves in ImageLoader.backgroundImage.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.image.PixelGrabber;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DisplayTest {

	private static Frame frame;

	@BeforeAll
	static void canvas() {
		frame = new Frame();
		WorldBuilder.canvas = new Canvas();
		frame.add(WorldBuilder.canvas);
		frame.setSize(400, 100);
		// addNotify makes the canvas displayable without showing the frame.
		frame.addNotify();
	}

	@AfterAll
	static void close() {
		frame.dispose();
	}

	@Test
	void drawTextCenteredCentresTheTextWithAShadow() {
		BitmapFont font = new BitmapFont(12, true, WorldBuilder.canvas);
		int[] pixels = new int[100 * 30];
		for (boolean shadow : new boolean[] {true, false}) {
			// Against the 0x123456 background, white pixels are text and black pixels are shadow.
			Arrays.fill(pixels, 0x123456);
			Raster.setTarget(pixels, 100, 30);
			font.drawTextCentered(ResourceCache.hundredLabel, 50, 20, 0xffffff, shadow);
			int left = 100;
			int right = -1;
			int black = 0;
			for (int n = 0; n < pixels.length; n++) {
				if (pixels[n] == 0xffffff) {
					left = Math.min(left, n % 100);
					right = Math.max(right, n % 100);
					// No white pixel may fall below row 20, the y given to drawTextCentered.
					assertTrue(n / 100 <= 20, "below the baseline");
				}
				if (pixels[n] == 0)
					black++;
			}
			// Centred on x 50 means the leftmost and rightmost white columns sum to 100, within 3.
			assertTrue(Math.abs(left + right - 100) <= 3, left + ".." + right);
			assertEquals(shadow, black > 0);
		}
	}

	@Test
	void drawProgressBarPaintsTheBar() throws InterruptedException {
		MapGlobals.screenWidth = 400;
		SceneState.screenHeight = 100;
		MapRenderer.drawProgressBar(GameCanvas.loadingLabel, 40, null, (byte) 36);
		int[] bar = new int[304 * 34];
		new PixelGrabber(ImageLoader.backgroundImage, 0, 0, 304, 34, bar, 0, 304).grabPixels();
		// At 40 %, the 0x8c1111 fill reaches column 121 of row 3, black runs from 122 to 301, and
		// column 303 is border.
		assertEquals(0x8c1111, bar[0] & 0xffffff);
		assertEquals(0x8c1111, bar[121 + 3 * 304] & 0xffffff);
		assertEquals(0, bar[122 + 3 * 304] & 0xffffff);
		assertEquals(0, bar[301 + 3 * 304] & 0xffffff);
		assertEquals(0x8c1111, bar[303 + 3 * 304] & 0xffffff);
		assertTrue(Arrays.stream(bar).anyMatch(p -> (p & 0xffffff) == 0xffffff), "no label");
	}
}
