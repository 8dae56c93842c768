import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keyboard listener. Each press puts its mapped code, each release the complement ~code, into the
 * key ring ResourceCache2.keyRing; WrappedException.resetKeyState replays the ring into
 * PacketBuffer.keysDown.
 */
final class Input implements KeyListener, FocusListener {

	static int[] keyCodes = new int[521];
	static int lastKey;
	// Write index of the key ring; -1 after focus loss, until resetKeyState clears every key.
	static int keyRingWrite;
	static int savedMouseButton;
	static int[] spriteWidths;
	static i focusLabel = ResourceLoader.createString(-29049, "Focus");

	static {
		// -1 marks a key code that is never recorded.
		for (int n = 0; n < keyCodes.length; n++)
			keyCodes[n] = -1;
		// VK_LEFT, VK_RIGHT, VK_UP and VK_DOWN map to 96..99, the indexes that mapview.tick reads
		// from keysDown.
		keyCodes[37] = 96;
		keyCodes[39] = 97;
		keyCodes[38] = 98;
		keyCodes[40] = 99;
	}

	public final void keyPressed(KeyEvent e) {
		record(e, 0);
	}

	public final void keyReleased(KeyEvent e) {
		record(e, -1);
	}

	// complement is 0 for a press and -1 for a release, so code ^ complement gives code or ~code.
	private final synchronized void record(KeyEvent e, int complement) {
		int key = e.getKeyCode();
		// Drops keys with no mapping, and every key while focus is lost.
		if (keyRingWrite < 0 || key < 0 || key >= keyCodes.length || keyCodes[key] < 0)
			return;
		ResourceCache2.keyRing[keyRingWrite] = keyCodes[key] ^ complement;
		// Precedence makes this (keyRingWrite + 1) & 127, so the ring wraps after 128 entries.
		keyRingWrite = keyRingWrite + 1 & 127;
	}

	public final void keyTyped(KeyEvent e) {
	}

	public final void focusGained(FocusEvent e) {
	}

	public final synchronized void focusLost(FocusEvent e) {
		keyRingWrite = -1;
	}
}
