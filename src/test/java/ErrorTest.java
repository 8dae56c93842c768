/*
 * Checks how failures are wrapped and reported. A failing parse call yields a WrappedException,
 * and the tests check three things: the cause and the message chain it carries, the text
 * ArchiveReader.describeTrace builds from it, and the single line SpriteRenderer.reportError
 * prints.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ErrorTest {

	/**
	 * Each call provokes a new exception, so each test can extend its message without affecting
	 * the others.
	 */
	private static WrappedException nested() {
		return assertThrows(WrappedException.class, () -> ResourceLoader.createString(0, "x").parseInt((byte) 30));
	}

	@Test
	void wrapKeepsTheCauseAndAddsEachCallOutward() {
		WrappedException e = nested();
		assertEquals("i.AA(true,10) i.T(30)", e.message);
		assertInstanceOf(NumberFormatException.class, e.cause);
		// wrap hands back the same object when it is already wrapped, appending the new call text
		// after a space.
		assertSame(e, ErrorWrapper.wrap(e, "outer()"));
		assertEquals("i.AA(true,10) i.T(30) outer()", e.message);
	}

	@Test
	void describeTraceGivesMessageFramesAndFirstLine() throws IOException {
		String trace = ArchiveReader.describeTrace(nested(), -1);
		assertTrue(trace.startsWith("i.AA(true,10) i.T(30) | "), trace);
		assertTrue(trace.contains(" i:"), trace);
		assertTrue(trace.contains(" ErrorTest:"), trace);
		assertTrue(trace.endsWith(" | java.lang.NumberFormatException"), trace);
		// An exception with no wrapped message starts at its first frame and ends with its own
		// toString.
		String plain = ArchiveReader.describeTrace(new IllegalStateException("plain"), -1);
		assertTrue(plain.startsWith("ErrorTest:"), plain);
		assertTrue(plain.endsWith("| java.lang.IllegalStateException: plain"), plain);
	}

	@Test
	void reportErrorPrintsOneErrorLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// reportError writes to System.out, so it is swapped for a buffer and restored in finally
		// even if the call throws.
		System.setOut(new PrintStream(printed));
		try {
			SpriteRenderer.reportError(nested(), "while testing", 37);
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing line break before the one-line check.
		String line = printed.toString().trim();
		assertTrue(line.startsWith("Error: i.AA(true,10) i.T(30) | "), line);
		assertTrue(line.endsWith("| java.lang.NumberFormatException | while testing"), line);
		assertEquals(1, line.lines().count());
	}
}
