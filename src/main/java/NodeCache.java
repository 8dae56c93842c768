/**
 * Keeps LinkedNode entries in buckets chosen by the low bits of a long key, each bucket a circular
 * doubly linked list around a sentinel. lookupNode finds the first match and leaves lastKey and a
 * cursor in current, and findNode resumes from that cursor, so nodes sharing a key come back one
 * by one. Static helpers compute a table-driven checksum, unpack a headered buffer and read chunk
 * bytes at a shared cursor.
 */
final class NodeCache {

	private long lastKey;
	private LinkedNode current;
	
	static i overlayFile = ResourceLoader.createString(-29049, "overlay)3dat");
	/**
	 * Bucket index is key & (capacity - 1): always in range for a positive capacity, but every
	 * bucket is reachable only when capacity is a power of two. With 6 the mask is 5, and buckets
	 * 2 and 3 stay empty.
	 */
	private int capacity;
	static i switchToLabel;
	private LinkedNode buckets[];
	static i cookingRangeLabel;
	
	/**
	 * With no cursor left by lookupNode, or no further match before the sentinel, this returns
	 * null; a miss also clears current, so later calls return null until the next lookupNode.
	 */
	final LinkedNode findNode(byte b) {
		try {
			if (null != current) {
				if( b <= 32 )
					NodeCache.switchToLabel = null;
				LinkedNode head = buckets[(int) (lastKey & capacity - 1)];
				for (; current != head; current = current.next) {
					if (lastKey == current.key) {
						LinkedNode node = current;
						current = current.next;
						return node;
					}
				}
				current = null;
				return null;
			}
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.A(").append(b).append(')').toString());
		}
	}
	
	final void insertNode(long key, LinkedNode node, boolean didReachEnd) {
		try {
			if (null != node.prev)
				node.unlink(-104);
			LinkedNode head = buckets[(int) (capacity - 1 & key)];
			node.key = key;
			// The node is linked just before the sentinel, at the tail, so scans meet earlier
			// nodes with the same key first. No existing key is checked, so duplicates are kept.
			node.prev = head.prev;
			node.next = head;
			if (!didReachEnd)
				decompress(null, 68);
			node.prev.next = node;
			node.next.prev = node;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.B(").append(key).append(',').append(node != null ? "{...}" : "null").append(',').append(didReachEnd).append(')').toString());
		}
	}
	
	static int spriteFullHeight;
	static final byte iconAt(byte b) {
		try {
			if (b != 92)
				return -97;
			// Returns 0 while the icon table is absent; otherwise the byte at
			// ResourceCache2.cursor, which ResourceCache.nextCursorRow sets to cursorX + cursorY *
			// 64.
			if (null == IntHashTable.chunkIcons)
				return 0;
			return IntHashTable.chunkIcons[ResourceCache2.cursor];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.H(").append(b).append(')').toString());
		}
	}
	
	static final byte secondShapeAt(byte b) {
		try {
			if (b < 117)
				crc32(-105, 10, false, null);
			if (null == ResourceCache2.chunkSecondShapes)
				return 0;
			return ResourceCache2.chunkSecondShapes[ResourceCache2.cursor];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.E(").append(b).append(')').toString());
		}
	}
	
	static int[] hashTable = new int[128];
	static final int crc32(int off, int len, boolean bool, byte buf[]) {
		boolean debug = mapview.debugFlag != 0;
		try {
			// len is an end index, not a count: off 2 and len 5 cover bytes 2, 3 and 4. The sum
			// starts as all ones, the shift count reduces to 8, and the result is inverted.
			int crc = -1;
			for (int i = off; i < len; i++) {
				crc = crc >>> -1746830328 ^ WorldBuilder.crcTable[255 & (crc ^ buf[i])];
				if (debug)
					break;
			}
			int result = ~crc;
			if (bool)
				crc32(-45, 84, false, null);
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.F(").append(off).append(',').append(len).append(',').append(bool).append(',').append(buf != null ? "{...}" : "null").append(')').toString());
		}
	}
	
	NodeCache(int capacity) {
		try {
			this.capacity = capacity;
			buckets = new LinkedNode[capacity];
			// each bucket starts as an empty circular list
			for (int i = 0; capacity > i; i++) {
				LinkedNode node = buckets[i] = new LinkedNode();
				node.next = node;
				node.prev = node;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.<init>(").append(capacity).append(')').toString());
		}
	}
	
	static i transportationLabel;
	static volatile int pressX = 0;
	final LinkedNode lookupNode(long key, int i) {
		try {
			// The key is kept so that findNode can resume this scan for more nodes with the same
			// key.
			lastKey = key;
			LinkedNode head = buckets[(int) (-1 + capacity & key)];
			for (current = head.next; head != current; current = current.next) {
				if (key == current.key) {
					LinkedNode node = current;
					current = current.next;
					return node;
				}
			}
			
			if( i > -101 )
				clearCache( 110 );
			current = null;
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.D(").append(key).append(',').append(i).append(')').toString());
		}
	}
	
	private static int maxSize = 0;
	public static void clearCache(int i) {
		try {
			switchToLabel = null;
			loomLabel = null;
			if( i > -51 )
				return;
			overlayFile = null;
			transportationLabel = null;
			cookingRangeLabel = null;
			hashTable = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.G(").append(i).append(')').toString());
		}
	}

	static final byte[] decompress(byte data[], int tag) {
		try {
			PacketBuffer in = new PacketBuffer(data);
			// The header is a type byte and a stored length; nonzero types add the unpacked length
			// after it.
			int compressType = in.readUnsignedByte((byte) -122);
			if( tag != -1746830328 )
				decompress( null, 42 );
			int compressLen = in.readInt( false );
			// maxSize is private and stays 0, which turns off the upper bound, so only negative
			// lengths are refused; a refusal becomes a RuntimeException wrapped by ErrorWrapper.
			if (compressLen < 0 || 0 != maxSize && compressLen > maxSize)
				throw new RuntimeException();
			if (compressType != 0) {
				int decompressLen = in.readInt( false );
				if (decompressLen < 0 || ~maxSize != -1 && maxSize < decompressLen)
					throw new RuntimeException();
				byte uDat[] = new byte[decompressLen];
				// type 1 is bzip2, other types go to the second decoder
				if (-2 == ~compressType)
					Bzip2Decoder.decompress(uDat, decompressLen, data, compressLen, 9);
				else
					MapRenderer.gzipInflater.inflateGzip(in, tag ^ 0x97e17c17, uDat);
				return uDat;
			}
			// Type 0 is stored as is: compressLen bytes are copied out.
			byte result[] = new byte[compressLen];
			in.readBytes(compressLen, result, 0, 0);
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ca.C(").append(data != null ? "{...}" : "null").append(',').append(tag).append(')').toString());
		}
	}

	static int savedPressY = 0;
	static i loomLabel;
	static boolean loaded = false;
	static {
		switchToLabel = ResourceLoader.createString(-29049, "Switch to ");
		transportationLabel = ResourceLoader.createString(-29049, "Transportation");
		cookingRangeLabel = ResourceLoader.createString(-29049, "Cooking Range");
		loomLabel = ResourceLoader.createString(-29049, "Loom");
	}
}
