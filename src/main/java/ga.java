import java.nio.ByteBuffer;

/**
 * Loaded by name from IntHashTable.wrapBytes: keeps the bytes in a direct buffer and gives a copy
 * back.
 */
final class ga extends CacheHolder {

	private ByteBuffer buffer;

	final byte[] getBytes(byte guard) {
		byte[] copy = new byte[buffer.capacity()];
		// setBytes leaves the position at the end, so it is rewound here; capacity equals
		// data.length.
		buffer.position(0);
		buffer.get(copy);
		return copy;
	}

	final void setBytes(byte guard, byte[] data) {
		buffer = ByteBuffer.allocateDirect(data.length);
		buffer.put(data);
	}
}
