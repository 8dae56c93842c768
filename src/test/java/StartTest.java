import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The program as the host starts it, on the sample data. */
class StartTest implements AppletStub {

	private static final int ROAD = 0x9a9a9a;

	private int pixel(int x, int y) {
		// The screen buffer is 640 pixels wide.
		return TextUtil.screen.pixelBuffer[x + y * 640];
	}

	// The leftmost white pixel of the zoom label at the top.
	private int labelLeft() {
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 20; y++)
				if (pixel(x, y) == 0xffffff)
					return x;
		return 640;
	}

	private void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 10 s, then asserts once more so the message names what never
		// happened.
		for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), what);
	}

	// Hands a press, then a release, to the key listeners init registered on the canvas.
	private void press(int key) throws InterruptedException {
		for (KeyListener listener : WorldBuilder.canvas.getKeyListeners()) {
			listener.keyPressed(new KeyEvent(WorldBuilder.canvas, KeyEvent.KEY_PRESSED, 0L, 0, key, KeyEvent.CHAR_UNDEFINED));
			// The pauses let the running loop see the key down and then up, so one press is one
			// step.
			Thread.sleep(150);
			listener.keyReleased(new KeyEvent(WorldBuilder.canvas, KeyEvent.KEY_RELEASED, 0L, 0, key, KeyEvent.CHAR_UNDEFINED));
			Thread.sleep(150);
		}
	}

	@Test
	void loadsDrawsMovesZoomsAndStops() throws Exception {
		mapview applet = new mapview();
		applet.setStub(this);
		Frame frame = new Frame();
		frame.add(applet);
		frame.setSize(640, 480);
		// addNotify makes the frame displayable without showing it.
		frame.addNotify();
		frame.validate();
		applet.setSize(640, 480);
		try {
			applet.init();
			applet.start();
			// The view centre (128, 128) lies where the two roads cross.
			await("map drawn", () -> MapRenderer.initialised && pixel(320, 240) == ROAD);
			// The raster is redrawn meanwhile: the least of a few looks is the label's edge.
			int left = 640;
			for (int look = 0; look < 5; look++, Thread.sleep(20))
				left = Math.min(left, labelLeft());
			int label100 = left;
			// One press is one step: 75 % has a narrower label than 100 %, and no road at (254, 204) as 50 % has.
			press(KeyEvent.VK_MINUS);
			await("zoomed out", () -> labelLeft() > label100 && labelLeft() < 640);
			assertNotEquals(ROAD, pixel(254, 204));
			press(KeyEvent.VK_MINUS);
			await("zoomed to 50 %", () -> pixel(254, 204) == ROAD);
			press(KeyEvent.VK_EQUALS);
			press(KeyEvent.VK_EQUALS);
			await("zoomed to 100 %", () -> labelLeft() == label100 && pixel(254, 204) != ROAD && pixel(320, 240) == ROAD);
			// A click on the icon of type 0 at cell (108, 117) selects its type.
			for (MouseListener listener : WorldBuilder.canvas.getMouseListeners())
				listener.mousePressed(new MouseEvent(WorldBuilder.canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, 242, 198, 1, false));
			await("icon selected", () -> MenuLabels.selectedIconType == 0);
			int centre = CacheHolder.viewCentreX;
			press(KeyEvent.VK_RIGHT);
			await("moved right", () -> CacheHolder.viewCentreX > centre);
		} finally {
			// Stop and destroy run even when a step fails; the pause lets work the applet started
			// wind down before the frame goes.
			applet.stop();
			applet.destroy();
			Thread.sleep(200);
			frame.dispose();
		}
		// The shared listeners must be off the canvas after destroy.
		assertFalse(Arrays.asList(WorldBuilder.canvas.getKeyListeners()).contains(ResourceCache.keyListener));
		assertFalse(Arrays.asList(WorldBuilder.canvas.getMouseListeners()).contains(i.mouseListener));
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	/**
	 * The code base is the data folder, where MapWriter.main writes the map by default.
	 */
	public URL getCodeBase() {
		try {
			return new File("data").getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
