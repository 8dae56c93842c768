import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse listener, and the block buffer Bzip2Decoder shares between calls. Synchronized on itself,
 * it writes the mouse state that GameCanvas.saveState copies: the button held
 * (mapview.mouseButton: 0 none, 1 left, 2 right) and the position (WorldBuilder.mouseX,
 * TextUtil.mouseY), and on a press the button and position of the press
 * (WrappedException.pressButton, NodeCache.pressX, ErrorWrapper.pressY).
 */
final class Bzip2Buffers implements MouseListener, MouseMotionListener, FocusListener {

	static int[] block;
	static int spriteFullWidth;
	static boolean loaderUnavailable;
	static i tempBuffer = ResourceLoader.createString(-29049, "Temp Buffer");
	static i outputBuffer = ResourceLoader.createString(-29049, "Output Buffer");

	public final synchronized void mousePressed(MouseEvent e) {
		// AWT reports the right button as meta-down, so it becomes 2; every other button counts as
		// left.
		mapview.mouseButton = e.isMetaDown() ? 2 : 1;
		WorldBuilder.mouseX = e.getX();
		TextUtil.mouseY = e.getY();
		// The press fields are written only here, so they keep the last press after the button is
		// released.
		WrappedException.pressButton = mapview.mouseButton;
		NodeCache.pressX = e.getX();
		ErrorWrapper.pressY = e.getY();
	}

	public final synchronized void mouseReleased(MouseEvent e) {
		mapview.mouseButton = 0;
	}

	public final synchronized void mouseMoved(MouseEvent e) {
		WorldBuilder.mouseX = e.getX();
		TextUtil.mouseY = e.getY();
	}

	/**
	 * mouseMoved is synchronized, so dragging and entering take the same lock as the other
	 * writers.
	 */
	public final void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public final synchronized void mouseExited(MouseEvent e) {
		// -1, -1 marks the pointer as outside the component.
		WorldBuilder.mouseX = -1;
		TextUtil.mouseY = -1;
	}

	public final void mouseEntered(MouseEvent e) {
		mouseMoved(e);
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void focusGained(FocusEvent e) {
	}

	/**
	 * Clears the held button, because no release may arrive once focus has gone.
	 */
	public final synchronized void focusLost(FocusEvent e) {
		mapview.mouseButton = 0;
	}
}
