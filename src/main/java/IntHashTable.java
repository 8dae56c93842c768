/**
 * Maps an int key to its position in the array given to the constructor; find returns that
 * position or -1. Keys and positions sit in pairs in one int array with linear probing, and -1 in
 * a position slot marks an empty bucket. The class also holds static state: a 256-entry CRC table,
 * text labels, chunk byte arrays and sprite tables, released by clearStatics and
 * clearSpriteTables.
 */
final class IntHashTable {
	private int[] table;
	static boolean disabled;
	static int keyRingRead;
	private static long[] crcTable;
	
	static byte[] chunkWalls;
	static int activeKey;
	static byte[] chunkIcons;
	static volatile boolean initialized;
	static byte[][] spritePixels;

	static i makeoverLabel;
	static i silverLabel;
	static i woodcuttingLabel;
	static i summonLabel;

	static {
		crcTable = new long[256];
		makeoverLabel = ResourceLoader.createString(-29049, "Makeover Mage");
		silverLabel = ResourceLoader.createString(-29049, "Silver Shop");
		woodcuttingLabel = ResourceLoader.createString(-29049, "Woodcutting stump");
		summonLabel = ResourceLoader.createString(-29049, "Summoning Obelisk");
		// For each byte value, eight shift steps, xoring in the constant when the low bit is 1,
		// build a reflected 64-bit CRC lookup table; a long shift uses only the low six bits of
		// its count, so >>> 667195841 is >>> 1.
		for (int i = 0; ~i > -257; i++) {
			long current = i;
			for (int k = 0; -9 < ~k; k++) {
				if (1L == (current & 1L))
					current = 0xc96c5795d7870f42L ^ current >>> 667195841;
				else
					current >>>= 1;
			}
			crcTable[i] = current;
		}
		initialized = false;
		activeKey = -1;
		disabled = false;
	}

	/**
	 * mask is tableSize - 1, since >> -1926556639 is >> 1 for an int. Probing from key & mask
	 * stops at the first empty bucket, which exists because tableSize exceeds the key count. With
	 * duplicate keys, the earlier one in the array is found. Any secondaryKey other than -31164
	 * nulls crcTable.
	 */
	final int find(int key, int secondaryKey) {
		try {
			if (secondaryKey != -31164)
				crcTable = null;
			int mask = -1 + (table.length >> -1926556639);
			int index = mask & key;
			for (;;) {
				int entry = table[1 + (index + index)];
				if (entry == -1)
					break;
				if (table[index + index] == key)
					return entry;
				index = mask & 1 + index;
			}
			return -1;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, "sa.B(" + key + ',' + secondaryKey + ')');
		}
	}

	/**
	 * Null gives null. Arrays longer than 136 bytes (-137 > ~len) are first offered to a
	 * CacheHolder created by class name; after one failure Bzip2Buffers.loaderUnavailable stays
	 * set and later calls skip that attempt. Otherwise it returns data itself, or a copy when copy
	 * is true.
	 */
	static final Object wrapBytes(byte[] data, int check, boolean copy) {
		try {
			if (null != data) {
				int divisorCheck = -18 / ((check - -59) / 47);
				if (-137 > ~data.length && !Bzip2Buffers.loaderUnavailable) {
					try {
						CacheHolder cacheHolder = (CacheHolder) Class
								.forName("ga").newInstance();
						cacheHolder.setBytes((byte) 28, data);
						return cacheHolder;
					} catch (Throwable throwable) {
						Bzip2Buffers.loaderUnavailable = true;
					}
				}
				if (!copy)
					return data;
				return ByteUtil.xorCopy(0, data);
			}
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "sa.D(" + (data != null ? "{...}" : "null") + ',' + check
							+ ',' + copy + ')');
		}
	}

	public static void clearStatics(int token) {
		try {
			chunkIcons = null;
			spritePixels = null;
			// With token != -30155, buildSprite gets check 32, which is at most 75, so it returns
			// null at once.
			if (token != -30155)
				buildSprite(120, null, 32, -28, null);
			silverLabel = null;
			makeoverLabel = null;
			crcTable = null;
			summonLabel = null;
			chunkWalls = null;
			woodcuttingLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "sa.A(" + token + ')');
		}
	}

	static final void clearSpriteTables(byte check) {
		try {
			MapTileLoader.spriteHeights = null;
			PacketBuffer.spritePalette = null;
			Input.spriteWidths = null;
			// Only check == 36 also clears the offset tables and spritePixels.
			if (check != 36)
				return;
			Allocator.spriteOffsetsY = null;
			ResourceCache2.spriteOffsetsX = null;
			spritePixels = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "sa.C(" + check + ')');
		}
	}

	/**
	 * Reads file fileId of group groupId from spriteCache; check must exceed 75.
	 */
	static final ClippedSprite buildSprite(int groupId, Archive archive, int check, int fileId, Archive spriteCache) {
		try {
			if (check <= 75)
				return null;
			// archive is only passed to WorldBuilder.loadSpriteFile; a false result returns null
			// before spriteCache is read.
			if (!WorldBuilder.loadSpriteFile(archive, 1, fileId, groupId))
				return null;
			return SpriteRenderer.createTexture(-106, spriteCache.loadFile(true, groupId, fileId));
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "sa.E(" + groupId + ',' + (archive != null ? "{...}" : "null")
							+ ',' + check + ',' + fileId + ','
							+ (spriteCache != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * tableSize is the smallest power of two above n + n/2 (>> 642732225 is >> 1); for 6 keys that
	 * is 9, giving 16. Key i goes in the first free bucket probed from key & (tableSize - 1), with
	 * the key at 2*index and i at 2*index+1.
	 */
	IntHashTable(int[] keys) {
		int debugFlag = mapview.debugFlag;
		try {
			int tableSize = 1;
			while (keys.length + (keys.length >> 642732225) >= tableSize) {
				tableSize <<= 1;
				if (debugFlag != 0)
					break;
			}
			table = new int[tableSize + tableSize];
			for (int i = 0; tableSize + tableSize > i; i++) {
				table[i] = -1;
				if (debugFlag != 0)
					break;
			}
			for (int i = 0; keys.length > i; i++) {
				int index = keys[i] & -1 + tableSize;
				while (table[index + index - -1] != -1) {
					index = 1 + index & tableSize - 1;
					if (debugFlag != 0)
						break;
				}
				table[index + index] = keys[i];
				table[1 + (index - -index)] = i;
				if (debugFlag != 0)
					break;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					"sa.<init>(" + (keys != null ? "{...}" : "null") + ')');
		}
	}
}
