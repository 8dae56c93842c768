import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ByteStringTest {

	private static i s(String text) {
		return ResourceLoader.createString(0, text);
	}

	// A copy that is not interned, so it may be changed.
	private static i mutable(String text) {
		return s(text).substring(text.length(), 0, true);
	}

	private static String text(i value) {
		return new String(value.bytes, 0, value.length, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	void parseIntHandlesSignRadixAndOverflow() {
		assertEquals(-42, s("-42").parseInt((byte) 30));
		assertEquals(42, s("+42").parseInt((byte) 30));
		assertEquals(255, s("fF").parseIntRadix(true, 16));
		assertEquals(35, s("z").parseIntRadix(true, 36));
		assertEquals(Integer.MIN_VALUE, s("-2147483648").parseInt((byte) 30));
		for (String bad : new String[] {"2147483648", "-", "", "1-2", "12a"})
			assertInstanceOf(NumberFormatException.class, assertThrows(WrappedException.class, () -> s(bad).parseInt((byte) 30)).cause, bad);
		assertThrows(WrappedException.class, () -> s("9").parseIntRadix(true, 8));
	}

	@Test
	void comparesSearchesAndCuts() {
		assertTrue(s("abc").compareTo(1594, s("abd")) < 0);
		assertTrue(s("\u00e9").compareTo(1594, s("z")) > 0);
		assertTrue(s("ab").compareTo(1594, s("abc")) < 0);
		assertEquals(0, s("abc").compareTo(1594, mutable("abc")));
		assertTrue(s("mapview").startsWith(100, s("map")));
		assertFalse(s("map").startsWith(100, s("mapview")));
		assertEquals(3, s("overlay").indexOf('r', (byte) 20));
		assertEquals(-1, s("abc").indexOf('z', (byte) 20));
		assertEquals("erl", text(s("overlay").substring(5, 2, true)));
		assertEquals("lay", text(s("overlay").tail(4, -10)));
		assertThrows(WrappedException.class, () -> s("abc").substring(1, 2, true));
		assertEquals("abc\u00e0\u00d7", text(s("ABC\u00c0\u00d7").toLowerCase(0)));
		assertEquals("m_p", text(s("m.p").replaceChar('.', false, '_')));
	}

	@Test
	void growsInPowersOfTwoAndKeepsInternedStringsFixed() {
		i value = mutable("abcde");
		value.append('f', (byte) 29);
		assertEquals(8, value.bytes.length);
		assertEquals("abcdef", text(value));
		value.padTo((byte) -20, 9);
		assertEquals(16, value.bytes.length);
		assertEquals("abcdef   ", text(value));
		assertEquals(9, value.trimToSize(true).bytes.length);
		assertThrows(WrappedException.class, () -> value.append(0, (byte) 29));
		i shared = s("interned");
		assertSame(shared, s("interned"));
		assertSame(shared, mutable("interned").intern(255));
		assertThrows(WrappedException.class, () -> shared.append('x', (byte) 29));
		assertThrows(WrappedException.class, () -> shared.padTo((byte) -20, 10));
	}

	@Test
	void equalsAndHashFollowContent() {
		assertEquals(s("ab"), mutable("ab"));
		assertNotEquals(s("ab"), s("ba"));
		assertEquals(97 * 31 + 98, s("ab").hashCode());
		assertEquals(mutable("ab").hashCode(), s("ab").hashCode());
		assertThrows(WrappedException.class, () -> s("ab").equals("ab"));
		assertThrows(WrappedException.class, () -> s("ab").toString());
	}

	@Test
	void copiesJoinsAndListsLabels() {
		i copy = MenuLabels.copyBytes(4096, new byte[] {9, 5, 0, 7}, 3, 1);
		assertEquals("\u0005\u0007", text(copy));
		assertEquals("abc", text(SceneState.joinLabels(new i[] {s("a"), s("bc")}, 126)));
		assertThrows(WrappedException.class, () -> SceneState.joinLabels(new i[] {s("a")}, 126));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ResourceCache2.printJoined(new i[] {s("Map "), s("view")}, (byte) 100);
		} finally {
			System.setOut(out);
		}
		assertEquals("Map view", printed.toString().trim());
		i[] shops = i.getShopTable((byte) -111);
		assertEquals(95, shops.length);
		assertEquals("Start", text(shops[0]));
		assertEquals("Sword Shop", text(shops[1]));
		assertEquals("Pet Shop", text(shops[92]));
		i[] labels = MenuLabels.getLabels(-33);
		assertEquals(14, labels.length);
		assertEquals("Loading )3)3)3", text(labels[5]));
		assertEquals("Please wait)3)3)3 Rendering Map", text(labels[6]));
	}
}
