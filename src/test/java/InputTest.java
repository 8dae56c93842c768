/*
 * Drives the input listeners with synthetic AWT events on a bare canvas and checks the state they
 * leave in shared static fields. Key codes are mapped through Input.keyCodes, and their effect on
 * PacketBuffer.keysDown is read after each WrappedException.resetKeyState call. Mouse events are
 * copied into saved position and button fields by GameCanvas.saveState. postDummyEvent is checked
 * through an EventQueue subclass that records what is posted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class InputTest {

	private final Canvas canvas = new Canvas();

	private KeyEvent key(int id, int code) {
		return new KeyEvent(canvas, id, 0L, 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	private MouseEvent mouse(int id, int x, int y, int modifiers) {
		return new MouseEvent(canvas, id, 0L, modifiers, x, y, 1, false);
	}

	@Test
	void keysSetAndClearFlagsOnEachTickAndFocusLossClearsAll() {
		Input input = ResourceCache.keyListener;
		// After initKeyMap, minus, equals and the left arrow map to 26, 27 and 96, and A maps to
		// -1.
		ResourceStore.initKeyMap((byte) 46);
		assertEquals(26, Input.keyCodes[KeyEvent.VK_MINUS]);
		assertEquals(27, Input.keyCodes[KeyEvent.VK_EQUALS]);
		assertEquals(96, Input.keyCodes[KeyEvent.VK_LEFT]);
		assertEquals(-1, Input.keyCodes[KeyEvent.VK_A]);
		WrappedException.resetKeyState(-35);
		input.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT));
		input.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_EQUALS));
		input.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A));
		WrappedException.resetKeyState(-35);
		assertTrue(PacketBuffer.keysDown[96]);
		assertTrue(PacketBuffer.keysDown[27]);
		input.keyReleased(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT));
		WrappedException.resetKeyState(-35);
		// Releasing left clears its flag, while equals, pressed in the same earlier tick, stays
		// set.
		assertFalse(PacketBuffer.keysDown[96]);
		assertTrue(PacketBuffer.keysDown[27]);
		// Focus loss clears every flag at the next tick, and the left press made right after it
		// does not show either.
		input.focusLost(new FocusEvent(canvas, FocusEvent.FOCUS_LOST));
		input.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT));
		WrappedException.resetKeyState(-35);
		assertFalse(PacketBuffer.keysDown[27]);
		assertFalse(PacketBuffer.keysDown[96]);
		// A later press shows again, so focus loss does not block keys for good; the down arrow
		// maps to 99.
		input.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN));
		WrappedException.resetKeyState(-35);
		assertTrue(PacketBuffer.keysDown[99]);
		input.keyReleased(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN));
		WrappedException.resetKeyState(-35);
	}

	@Test
	void saveStateSnapshotsTheMouseAndConsumesAPress() {
		Bzip2Buffers mouse = i.mouseListener;
		mouse.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 10, 20, 0));
		// Button 3 with the meta mask is recorded as button 2, and the press position is kept
		// apart from the later drag position.
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 30, 40, InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK));
		mouse.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 35, 47, InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK));
		// The current button 2 is saved at the dragged (35, 47), and the press button 2 at the
		// press point (30, 40).
		GameCanvas.saveState(true);
		assertEquals(2, Input.savedMouseButton);
		assertEquals(35, CacheHolder.savedMouseX);
		assertEquals(47, GameCanvas.savedMouseY);
		assertEquals(2, ResourceStore.savedPressButton);
		assertEquals(30, ErrorWrapper.savedPressX);
		assertEquals(40, NodeCache.savedPressY);
		mouse.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 35, 47, 0));
		// After release and leaving the canvas, the position reads -1, -1 and the button 0. The
		// press, already saved once, is not reported again.
		mouse.mouseExited(mouse(MouseEvent.MOUSE_EXITED, 700, 47, 0));
		GameCanvas.saveState(true);
		assertEquals(0, Input.savedMouseButton);
		assertEquals(0, ResourceStore.savedPressButton);
		assertEquals(-1, CacheHolder.savedMouseX);
		assertEquals(-1, GameCanvas.savedMouseY);
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 6, InputEvent.BUTTON1_DOWN_MASK));
		// A press followed by focus loss is still saved as press button 1, while the held button
		// reads 0.
		mouse.focusLost(new FocusEvent(canvas, FocusEvent.FOCUS_LOST));
		GameCanvas.saveState(true);
		assertEquals(1, ResourceStore.savedPressButton);
		assertEquals(0, Input.savedMouseButton);
	}

	@Test
	void postDummyEventQueuesAnActionEvent() {
		AWTEvent[] posted = new AWTEvent[1];
		ReflectionCache host = new ReflectionCache(null);
		// Records the posted event instead of dispatching it, so the check needs no running event
		// thread.
		host.queue = new EventQueue() {
			public void postEvent(AWTEvent event) {
				posted[0] = event;
			}
		};
		// The event goes through host.queue as an ACTION_PERFORMED ActionEvent whose source is the
		// canvas passed in.
		SmoothRateTracker.postDummyEvent((byte) -26, host, canvas);
		assertInstanceOf(ActionEvent.class, posted[0]);
		assertEquals(ActionEvent.ACTION_PERFORMED, posted[0].getID());
		assertSame(canvas, posted[0].getSource());
	}
}
