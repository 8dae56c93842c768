/*
 * Checks ArchiveReader against an archive that MapWriter builds with three groups, of types 0, 1
 * and 2. Files are read by name, by index, and by name with unknown entries, and a corrupt archive
 * must be rejected.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ArchiveTest {

	private static final byte[] ONE = "one file, stored".getBytes();
	private static final byte[] TWO = new byte[300];
	private static final byte[] THREE = "the third file".getBytes();

	private static i s(String text) {
		return ResourceLoader.createString(0, text);
	}

	private static byte[] sample() throws IOException {
		// TWO is filled before each archive is built: 299 bytes of 7, then a final 1.
		Arrays.fill(TWO, (byte) 7);
		TWO[299] = 1;
		return MapWriter.archive(0, new MapWriter.Group("single", 0).add("one", ONE),
				new MapWriter.Group("Packed", 1).add("two", TWO).add("three", THREE),
				new MapWriter.Group("zipped", 2).add("four", THREE).add("five", ONE));
	}

	@Test
	void readsEveryFileOfStoredBzip2AndGzipGroupsByName() throws IOException {
		Archive archive = new ArchiveReader(sample(), false, false);
		assertArrayEquals(ONE, archive.readEntry(s("one"), -128, s("single")));
		// Names match regardless of case: "TWO" finds "two" and "packed" finds "Packed".
		assertArrayEquals(TWO, archive.readEntry(s("TWO"), -128, s("packed")));
		assertArrayEquals(THREE, archive.readEntry(s("three"), -128, s("packed")));
		assertArrayEquals(ONE, archive.readEntry(s("five"), -128, s("zipped")));
		int group = archive.findGroup(s("zipped"), (byte) -70);
		assertEquals(2, group);
		assertEquals(0, archive.findFile(s("four"), (byte) 67, group));
		assertArrayEquals(THREE, archive.loadFile(true, group, 0));
		// Group 1, file 0 is "two", the first file added to "Packed".
		assertArrayEquals(TWO, archive.loadFile(true, 1, 0));
	}

	@Test
	void unknownNamesGiveNothing() throws IOException {
		Archive archive = new ArchiveReader(sample(), false, false);
		// Unknown names give -1 from the find calls and null from readEntry, as does loadFile for
		// group 5, past the three groups.
		assertEquals(-1, archive.findGroup(s("missing"), (byte) -70));
		assertEquals(-1, archive.findFile(s("missing"), (byte) 67, 0));
		assertNull(archive.readEntry(s("one"), -128, s("missing")));
		assertNull(archive.readEntry(s("missing"), -128, s("single")));
		assertNull(archive.loadFile(true, 5, 0));
	}

	@Test
	void aBadProtocolOrATruncatedRecordFails() throws IOException {
		byte[] data = sample();
		byte[] badProtocol = data.clone();
		// Byte 5 holds the protocol number; 7 must be rejected with a message starting "s.F(" and
		// a cause naming the number.
		badProtocol[5] = 7;
		WrappedException e = assertThrows(WrappedException.class, () -> new ArchiveReader(badProtocol, false, false));
		assertTrue(e.message.startsWith("s.F("), e.message);
		assertEquals("Incorrect JS5 protocol number: 7", e.cause.getMessage());
		// Dropping the last byte must fail with an IOException.
		assertThrows(IOException.class, () -> new ArchiveReader(Arrays.copyOf(data, data.length - 1), false, false));
	}
}
