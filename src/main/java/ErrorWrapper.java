import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The fallback image producer of SmoothRateTracker.createPeer, and the helpers that wrap
 * exceptions and join byte strings.
 */
final class ErrorWrapper extends SpriteRenderer {

	static volatile int pressY;
	static int savedPressX;
	static i slot = ResourceLoader.createString(-29049, "Slot");
	private MemoryImageSource source;

	/**
	 * Wrapping a WrappedException again adds where to its message, so the message lists the
	 * calls from the innermost out.
	 */
	static WrappedException wrap(Throwable t, String where) {
		if (t instanceof WrappedException) {
			WrappedException wrapped = (WrappedException) t;
			// Changes and returns the same object, so the first cause and its stack trace are
			// kept.
			wrapped.message = wrapped.message + ' ' + where;
			return wrapped;
		}
		return new WrappedException(t, where);
	}

	/**
	 * Sums the lengths first so the array is sized once; count 0 gives an empty result.
	 */
	static i concat(int guard, int start, i[] parts, int count) {
		int length = 0;
		for (int n = start; n < start + count; n++)
			length += parts[n].length;
		i result = new i();
		result.bytes = new byte[length];
		for (int n = start; n < start + count; n++) {
			// result.length is the write position, and it advances after each part.
			ArrayUtil.copy(parts[n].bytes, 0, result.bytes, result.length, parts[n].length);
			result.length += parts[n].length;
		}
		return result;
	}

	final void init(int width, int check, Component component, int height) {
		imageWidth = width;
		imageHeight = height;
		pixelBuffer = new int[width * height];
		// The masks read pixels as 0xRRGGBB; the top byte does not affect the colour.
		source = new MemoryImageSource(width, height, new DirectColorModel(32, 0xff0000, 0xff00, 0xff), pixelBuffer, 0, width);
		// Animated, so each newPixels call in draw sends the current buffer to the image.
		source.setAnimated(true);
		image = component.createImage(source);
		makeTarget(111);
	}

	final void draw(int x, Graphics g, int y, byte b) {
		// Must come before drawImage, or the image may show the previous frame.
		source.newPixels();
		g.drawImage(image, x, y, null);
	}
}
