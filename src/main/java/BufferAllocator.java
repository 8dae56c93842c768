/**
 * Allocates a new, zero-filled byte array of size bytes.
 */
final class BufferAllocator {

	static final byte[] allocate(int size, byte guard) {
		return new byte[size];
	}
}
