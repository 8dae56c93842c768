/**
 * Holds a flag, a cursor row and two labels, and a sleep that returns early, without rethrowing,
 * when interrupted.
 */
final class Settings {

	static boolean flag;
	static int cursorY;
	static i settingsLabel = ResourceLoader.createString(-29049, "Settings");
	static i shopName = ResourceLoader.createString(-29049, "Shop Name");

	static final void delay(long ms, int guard) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
