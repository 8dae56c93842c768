import java.awt.FontMetrics;

/**
 * Makes the interned label strings, and holds the state of one bzip2 decode for Bzip2Decoder.
 */
final class ResourceLoader {

	static boolean strictMode;
	static int savedOffset;
	static FontMetrics fontMetrics;
	static i startLabel = createString(-29049, "Start");
	static i extraLabel = createString(-29049, "Extra");
	static i bowShop = createString(-29049, "Bow Shop");

	int blockMultiplier;
	int origPtr;
	boolean[] inUse16 = new boolean[16];
	boolean[] inUse256 = new boolean[256];
	byte[] seqToUnseq = new byte[256];
	int numUsed;
	/**
	 * Sized for at most 18002 selectors per block, the bzip2 limit.
	 */
	byte[] selectorMtf = new byte[18002];
	byte[] selectors = new byte[18002];
	/**
	 * Up to six Huffman tables, each of up to 258 symbols.
	 */
	byte[][] codeLengths = new byte[6][258];
	int[][] limit = new int[6][258];
	int[][] base = new int[6][258];
	int[][] perm = new int[6][258];
	int[] minLens = new int[6];
	int[] charCounts = new int[256];
	/**
	 * Sixteen move-to-front lists of 256 entries, each starting at its mtfBase entry.
	 */
	byte[] mtfSymbols = new byte[4096];
	int[] mtfBase = new int[16];
	int[] cftab = new int[257];
	int pendingRun;
	byte runByte;
	int prevByte;
	int tPos;
	int decodedCount;
	int blockLength;
	byte[] input;
	int inPos;
	byte[] output;
	int outPos;
	int outRemaining;
	int bitCount;
	int bitBuffer;
	int inTotal;
	int totalOut;

	/**
	 * Each char of text (0..255) becomes one byte. The result is interned, so equal constants are
	 * one shared, immutable object.
	 */
	static i createString(int guard, String text) {
		i result = new i();
		result.length = text.length();
		result.bytes = new byte[result.length];
		for (int n = 0; n < result.length; n++)
			result.bytes[n] = (byte) text.charAt(n);
		return result.intern(255);
	}

	// Layer 3 at the cursor: the shape of the first overlay.
	static byte shapeAt(byte guard) {
		// 0 when no chunk is loaded.
		if (ResourceStore.chunkShapes == null)
			return 0;
		return ResourceStore.chunkShapes[ResourceCache2.cursor];
	}
}
