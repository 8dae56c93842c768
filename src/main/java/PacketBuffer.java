/*
 * Byte buffer with a single cursor, pos, used to parse and build binary data: each reader returns
 * the value at pos and advances pos by its width, and each writer stores at pos and advances it.
 * decryptXtea transforms a range in place in 8-byte blocks through readInt and writeInt, then
 * restores pos. Several methods take a guard argument; values other than the expected one make
 * them skip the work or take another path. Static fields hold text values, a key-state array and
 * other shared objects, which clearStatics sets to null.
 */
import java.io.DataInputStream;

final class PacketBuffer extends LinkedNode {

	byte[] data;
	static i cookeryShop = ResourceLoader.createString(-29049, "Cookery Shop");
	static i sawMill = ResourceLoader.createString(-29049, "Saw Mill");
	static i chainmailShop = ResourceLoader.createString(-29049, "Chainmail Shop");
	static DataInputStream input;
	static ImageLoader chunkSecondOverlays;
	static i staffShop = ResourceLoader.createString(-29049, "Staff Shop");
	static boolean[] keysDown = new boolean[112];
	static i archeryShop = ResourceLoader.createString(-29049, "Archery Shop");
	static int[] spritePalette;
	int pos;

	final int readUnsignedByte(byte b) {
		try {
			if (b > -52)
				pos = -43;
			// Masking returns 0 to 255, while readByte returns the signed byte.
			return 0xff & data[pos++];
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.J(" + b + ')');
		}
	}

	final byte readByte(int guard) {
		try {
			if (guard != -1153317232)
				readUnsignedShort(125);
			return data[pos++];
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.G(" + guard + ')');
		}
	}

	final int readUnsignedShort(int guard) {
		try {
			if (guard != 18127)
				writeByte(true, -15);
			// Two bytes, with the earlier one masked into bits 8 to 15.
			pos += 2;
			return (0xff & data[pos - 1])
					+ ((data[pos - 2] << -1436365592 & 0xff00));
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.F(" + guard + ')');
		}
	}

	final int readMedium(boolean flag) {
		try {
			// When flag is false, returns 79 and reads nothing.
			if (!flag)
				return 79;
			pos += 3;
			return (0xff & data[pos - 1]) + (((0xff & data[pos - 2])
					<< -224010936))
					+ (((0xff & data[pos - 3]) << -553153552));
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.L(" + flag + ')');
		}
	}

	final i readString(int guard) {
		try {
			// Guard values from -96 to -30 make this divisor zero, and the resulting
			// ArithmeticException is wrapped.
			int ignored = 6 % ((-63 - guard) / 34);
			int posIn = pos;
			// scan up to the zero terminator
			while ((~data[pos++]) != -1)
				;
			// The length excludes the zero terminator, and pos is left just past it: reading "ab"
			// plus a zero from index 0 gives length 2 and pos 3.
			return MenuLabels.copyBytes(4096, data, pos - 1 + -posIn, posIn);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.E(" + guard + ')');
		}
	}

	final void writeByte(boolean b, int val) {
		try {
			if (b)
				return;
			data[pos++] = (byte) val;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.B(" + b + ',' + val + ')');
		}
	}

	final void writeInt(int i, int check) {
		try {
			if (check != 0)
				return;
			// Four bytes, with the unshifted low byte written last.
			data[pos++] = (byte) (i >> 191060664);
			data[pos++] = (byte) (i >> 1789440976);
			data[pos++] = (byte) (i >> 733200680);
			data[pos++] = (byte) i;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.I(" + i + ',' + check + ')');
		}
	}

	final int readInt(boolean b) {
		try {
			if (b)
				data = null;
			pos += 4;
			// The masks put the earliest byte in the top eight bits and the latest in the low
			// eight; the "- -" simply adds.
			return ((0xff0000 & (data[pos - 3]
					<< -1906610928))
					+ ((~0xffffff & data[pos - 4]
							<< 93035480))
					+ ((data[pos - 2] << -537692792) & 0xff00)
					- -(data[pos - 1] & 0xff));
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.C(" + b + ')');
		}
	}

	static final ResourceCache2 createTimer(byte b) {
		try {
			if (b <= 58)
				chunkSecondOverlays = null;
			try {
				// Instantiates the class named "h" by reflection; any Throwable, including a
				// missing class, falls back to a new SmoothRateTracker.
				return (ResourceCache2) Class.forName("h").newInstance();
			} catch (Throwable t) {
				return new SmoothRateTracker();
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.H(" + b + ')');
		}
	}

	final void readBytes(int length, byte[] buffer, int off, int v) {
		try {
			if (v != 0)
				return;
			// Copies length bytes into buffer from off onwards, only when v is 0.
			for (int i = off; i < length + off; i++)
				buffer[i] = data[pos++];
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.K(" + length + ',' + (buffer != null ? "{...}" : "null") + ',' + off + ',' + v + ')');
		}
	}

	/**
	 * After this call, any use of `keysDown` or the shop strings throws NullPointerException.
	 */
	public static void clearStatics(int i) {
		try {
			sawMill = null;
			chainmailShop = null;
			cookeryShop = null;
			input = null;
			staffShop = null;
			archeryShop = null;
			spritePalette = null;
			chunkSecondOverlays = null;
			keysDown = null;
			if (i != 3)
				chainmailShop = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.A(" + i + ')');
		}
	}

	final void decryptXtea(int[] key, int start, boolean b, int end) {
		try {
			int k = mapview.debugFlag;
			// pos is saved and restored, so the caller's cursor does not change.
			int posin = pos;
			pos = start;
			// Only whole 8-byte blocks are processed: a 20-byte range processes 2 blocks and
			// leaves its last 4 bytes as they are.
			int blocks = (-start + end) / 8;
			if (b)
				createTimer((byte) 118);
			for (int block = 0; ~blocks < ~block; block++) {
				int v0 = readInt(false);
				int v1 = readInt(false);
				int sum = -957401312;
				int delta = -1640531527;
				// Each block is two big-endian ints passed through 32 rounds, then rewound 8 bytes
				// and overwritten in place.
				for (int rounds = 32; rounds-- > 0; /* empty */) {
					v1 -= v0 + (v0 << 1692190532 ^ v0 >>> 87877509)
							^ (key[(sum & 0x1e67)
									>>> -624677653] + sum);
					sum -= delta;
					v0 -= key[3 & sum] + sum
							^ (v1 << 2145747844
									^ v1 >>> -677366779) + v1;
					if (k != 0)
						break;
				}
				pos -= 8;
				writeInt(v0, 0);
				writeInt(v1, 0);
				if (k != 0)
					break;
			}
			pos = posin;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.D(" + (key != null ? "{...}" : "null") + ',' + start + ',' + b + ',' + end + ')');
		}
	}

	PacketBuffer(int size) {
		try {
			pos = 0;
			data = BufferAllocator.allocate(size, (byte) 118);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.<init>(" + size + ')');
		}
	}

	/**
	 * Uses the given array itself as data rather than a copy, with the cursor at 0.
	 */
	PacketBuffer(byte[] b) {
		try {
			data = b;
			pos = 0;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "ia.<init>(" + (b != null ? "{...}" : "null") + ')');
		}
	}
}
