public class mapview {

	// Always 0: every loop in the program runs to its end only while this is 0.
	static int debugFlag;
	// Mouse button held: 0 none, 1 left, 2 right.
	static volatile int viewOffset;
	// Set by paint and update, so the next progress bar clears the screen.
	static boolean clearPending;
	static i mapLabel = ResourceLoader.createString(-29049, "Map");
	static i sceneLabel = ResourceLoader.createString(-29049, "Scene");
	static i tradeLabel = ResourceLoader.createString(-29049, "Trade");

	// Layer 1 at the cursor: the map scene id.
	static byte overlayAt(byte guard) {
		if (GameCanvas.spriteData == null)
			return 0;
		return GameCanvas.spriteData[ResourceCache2.cursor];
	}
}
