/*
 * Doubly linked node carrying a long key, plus static helpers that attach or detach the shared
 * ResourceCache.keyListener as both the key and the focus listener of an AWT component. Static i
 * fields are filled from literal text through ResourceLoader.createString, and reset sets them to
 * null. Every method catches RuntimeException and rethrows it through ErrorWrapper.wrap with a
 * short tag and its arguments.
 */
import java.awt.Component;
import java.lang.reflect.Method;

class LinkedNode {

	long key;
	static ReflectionCache host;
	LinkedNode prev;
	static ArchiveReader handlerRef;
	LinkedNode next;
	static i sandpit = ResourceLoader.createString(-29049, "Sandpit");
	static i apothecary;
	static i craftingShop = ResourceLoader.createString(-29049, "Crafting Shop");
	static i skirtShop;
	static byte[][] byteTable = new byte[250][];
	static i suchen = ResourceLoader.createString(-29049, "Suchen");
	static i requesting;

	static {
		apothecary = ResourceLoader.createString(-29049, "Apothecary");
		skirtShop = ResourceLoader.createString(-29049, "Skirt Shop");
		requesting = ResourceLoader.createString(-29049, "Requesting");
	}

	/**
	 * Does nothing for a node with no prev, and acts only when i is -51 or less. It splices the
	 * neighbours together and clears both links, so next must be non-null whenever prev is.
	 */
	final void unlink(int i) {
		try {
			if (prev == null)
				return;
			if (i > -51)
				return;
			prev.next = this.next;
			this.next.prev = prev;
			this.next = null;
			prev = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.N(" + i + ')');
		}
	}

	public static void reset(boolean flag) {
		try {
			requesting = null;
			suchen = null;
			byteTable = null;
			sandpit = null;
			apothecary = null;
			if (flag)
				removeKeyListeners((byte) -12, null);
			host = null;
			skirtShop = null;
			handlerRef = null;
			craftingShop = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.S(" + flag + ')');
		}
	}

	/**
	 * Detaches the shared listener from the component and clears Input.lastKey; unless b is 8, it
	 * also clears the statics through reset(false).
	 */
	static final void removeKeyListeners(byte b, Component component) {
		try {
			component.removeKeyListener(ResourceCache.keyListener);
			component.removeFocusListener(ResourceCache.keyListener);
			if (b != 8)
				reset(false);
			Input.lastKey = -1;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.P(" + b + ',' + (component != null ? "{...}" : "null") + ')');
		}
	}

	public LinkedNode() {
		/* empty */
	}

	static final void addKeyListeners(Component component, byte identifier) {
		try {
			if (identifier != 14)
				removeKeyListeners((byte) -38, null);

			// Any failure of the reflective call is ignored, so the listeners are still added
			// afterwards.
			Method nameGetter = ReflectionCache.cachedMethod;
			if (null != nameGetter)
				try {
					nameGetter.invoke(component, Boolean.FALSE);
				} catch (Throwable t) {/* empty */
				}
			component.addKeyListener(ResourceCache.keyListener);
			component.addFocusListener(ResourceCache.keyListener);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.Q(" + (component != null ? "{...}" : "null") + ',' + identifier + ')');
		}
	}

	static final void releaseListener(int i) {
		try {
			if (null != ResourceCache.keyListener) {
				// Taking the listener's monitor first waits for any thread that currently holds it
				// before the field is cleared.
				synchronized (ResourceCache.keyListener) {
					ResourceCache.keyListener = null;
				}
			}
			if (i != 250)
				removeKeyListeners((byte) 41, null);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.O(" + i + ')');
		}
	}

	static final void printJoined(int start, i[] parts, int count, int check) {
		try {
			// The joined text is printed only when check differs from ~count (count 3 needs check
			// -4 to skip it); otherwise, or when the debug flag is set, parts[0] is printed.
			if (check != ~count) {
				ErrorWrapper.concat(check ^ 0xffffff86, start, parts, count).println(0);
				if (mapview.debugFlag == 0)
					return;
			}
			parts[0].println(0);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "k.R(" + start + ',' + (parts != null ? "{...}" : "null") + ',' + count + ',' + check + ')');
		}
	}
}
