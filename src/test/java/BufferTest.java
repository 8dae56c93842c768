/*
 * Checks PacketBuffer's big-endian reads and writes, its XTEA decryption against a local XTEA
 * encryptor, and NodeCache.crc32 against java.util.zip.CRC32.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class BufferTest {

	@Test
	void readsBigEndianValuesAndStrings() {
		PacketBuffer buffer = new PacketBuffer(new byte[] {(byte) 0x80, (byte) 0x80, 0x12, 0x34, (byte) 0xfe, 0x01, 0x02,
				0x03, (byte) 0x89, 0x22, 0x33, 0x44, 'h', 'i', 0, 9});
		assertEquals(128, buffer.readUnsignedByte((byte) -54));
		// Byte 0x80 reads as 128 unsigned and as -128 signed.
		assertEquals(-128, buffer.readByte(-1153317232));
		assertEquals(0x1234, buffer.readUnsignedShort(18127));
		assertEquals(0xfe0102, buffer.readMedium(true));
		// After 0xfe0102 is read from bytes 4 to 6, moving back to 5 reads 01 02 03.
		buffer.pos = 5;
		assertEquals(0x010203, buffer.readMedium(true));
		assertEquals(0x89223344, buffer.readInt(false));
		// Bytes 12 and 13 are "hi" and byte 14 ends the string, so pos ends at 15, past the
		// terminator.
		i text = buffer.readString(-100);
		assertTrue(text.sameContent(ResourceLoader.createString(0, "hi"), 0));
		assertEquals(15, buffer.pos);
		buffer.pos = 0;
		// Writes start again from pos 0 and overwrite the first five bytes.
		buffer.writeInt(0x11223344, 0);
		buffer.writeByte(false, 0x55);
		assertArrayEquals(new byte[] {0x11, 0x22, 0x33, 0x44, 0x55}, Arrays.copyOf(buffer.data, 5));
	}

	@Test
	void decryptXteaUndoesStandardXteaAndLeavesTrailingBytes() {
		int[] key = {0x01234567, 0x89abcdef, 0xfedcba98, 0x76543210};
		byte[] plain = new byte[21];
		for (int n = 0; n < plain.length; n++)
			plain[n] = (byte) (n * 37);
		byte[] data = plain.clone();
		// Only whole 8-byte blocks from offset 2 up to byte 18 are encrypted, those at 2 and 10;
		// bytes 0-1 and 18-20 stay plain.
		for (int block = 2; block + 8 <= 18; block += 8)
			encrypt(data, block, key);
		assertFalse(Arrays.equals(plain, data));
		PacketBuffer buffer = new PacketBuffer(data);
		buffer.pos = 3;
		// Decrypting from 2 to 21 must restore both blocks, leave the 3 trailing bytes unchanged
		// and leave pos at 3.
		buffer.decryptXtea(key, 2, false, 21);
		assertArrayEquals(plain, data);
		assertEquals(3, buffer.pos);
	}

	/**
	 * Standard XTEA: 32 rounds with delta 0x9e3779b9, on two big-endian words.
	 */
	private static void encrypt(byte[] data, int at, int[] key) {
		int v0 = get(data, at);
		int v1 = get(data, at + 4);
		int sum = 0;
		for (int round = 0; round < 32; round++) {
			v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + key[sum & 3];
			sum += 0x9e3779b9;
			v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
		}
		put(data, at, v0);
		put(data, at + 4, v1);
	}

	private static int get(byte[] data, int at) {
		return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
	}

	private static void put(byte[] data, int at, int value) {
		for (int n = 0; n < 4; n++)
			data[at + n] = (byte) (value >>> 24 - 8 * n);
	}

	@Test
	void crc32MatchesJavaUtilZip() {
		byte[] data = "The quick brown fox jumps over the lazy dog".getBytes();
		CRC32 crc = new CRC32();
		crc.update(data, 4, 10);
		// crc32 takes a start and an end, so 4 and 14 cover the same 10 bytes as offset 4 with
		// length 10.
		assertEquals((int) crc.getValue(), NodeCache.crc32(4, 14, false, data));
	}
}
