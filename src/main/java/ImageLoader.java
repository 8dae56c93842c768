import java.awt.Image;

final class ImageLoader {
	
	/**
	 * Checks the first 4096 bytes, so pixelData must hold at least that many when it is not null.
	 */
	final void verifyData(int i) {
		boolean debug = mapview.debugFlag != 0;
		try {
			boolean same = true;
			if (pixelData != null) {
				// fillValue keeps the first byte, so a uniform block that gets dropped can still
				// be described by it.
				fillValue = pixelData[0];
				
				int index = 0;
				do {
					// ~index <= -4097 means index >= 4096.
					if (-4097 >= ~index)
						break;
					if (fillValue != pixelData[index]) {
						same = false;
						if (!debug)
					        break;
					}
					
					index++;
					if (debug)
				        break;
				} while (true);
				// drop data whose bytes are all the same
				if (same)
					pixelData = null;
			}
			// Any i other than 1 discards pixelData whatever it holds.
			if (i != 1)
				pixelData = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.B(").append(i).append(')').toString());
		}
	}
	
	static i windmillLabel = ResourceLoader.createString(-29049, "Windmill");
	static final void sleep(long ms, int guard) {
		try {
			// ~ms >= -1 means ms <= 0, so non-positive values do nothing.
			if (-1L <= ~ms)
				return;
			if (guard != 19454)
				releaseAll(-26);
			// Multiples of 10 are split into two calls, ms - 1 and 1. For example, 20 becomes 19
			// and 1.
			if (0L == ms % 10L) {
				Settings.delay(ms - 1L, 123);
				Settings.delay(1L, 122);
				if (mapview.debugFlag == 0)
					return;
			}
			Settings.delay(ms, 127);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.A(").append(ms).append(',').append(guard).append(')').toString());
		}
	}
	
	public static void releaseAll(int i) {
		try {
			backgroundImage = null;
			underlayFile = null;
			if (i != 10)
				windmillLabel = null;
			underlayColors = null;
			floorColors = null;
			windmillLabel = null;
			underlayLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.C(").append(i).append(')').toString());
		}
	}

	static i underlayFile = ResourceLoader.createString(-29049, "underlay)3dat");
	
	byte fillValue;
	byte pixelData[];
	static int underlayColors[];
	static Image backgroundImage;
	static int floorColors[][][];
	static i underlayLabel;

	static {
		underlayLabel = ResourceLoader.createString(-29049, "b12_full");
	}

}
