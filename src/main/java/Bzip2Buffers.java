import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse listener, and the block buffer Bzip2Decoder shares between calls. Synchronized on itself,
 * it writes the mouse state that GameCanvas.saveState copies: the button held
 * (mapview.viewOffset: 0 none, 1 left, 2 right) and the position (WorldBuilder.crcState,
 * TextUtil.cachedIndex), and on a press the button and position of the press
 * (WrappedException.generation, NodeCache.accessCounter, ErrorWrapper.pendingSequence).
 */
final class Bzip2Buffers implements MouseListener, MouseMotionListener, FocusListener {

	static int[] block;
	static int canvasWidth;
	static boolean loaderUnavailable;
	static i tempBuffer = ResourceLoader.createString(-29049, "Temp Buffer");
	static i outputBuffer = ResourceLoader.createString(-29049, "Output Buffer");

	public final synchronized void mousePressed(MouseEvent e) {
		mapview.viewOffset = e.isMetaDown() ? 2 : 1;
		WorldBuilder.crcState = e.getX();
		TextUtil.cachedIndex = e.getY();
		WrappedException.generation = mapview.viewOffset;
		NodeCache.accessCounter = e.getX();
		ErrorWrapper.pendingSequence = e.getY();
	}

	public final synchronized void mouseReleased(MouseEvent e) {
		mapview.viewOffset = 0;
	}

	public final synchronized void mouseMoved(MouseEvent e) {
		WorldBuilder.crcState = e.getX();
		TextUtil.cachedIndex = e.getY();
	}

	public final void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public final synchronized void mouseExited(MouseEvent e) {
		WorldBuilder.crcState = -1;
		TextUtil.cachedIndex = -1;
	}

	public final void mouseEntered(MouseEvent e) {
		mouseMoved(e);
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void focusGained(FocusEvent e) {
	}

	public final synchronized void focusLost(FocusEvent e) {
		mapview.viewOffset = 0;
	}
}
