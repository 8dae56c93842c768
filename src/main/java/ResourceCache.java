import java.awt.Font;

final class ResourceCache {
	
	static i fontsLabel;
	static i miningShopLabel = ResourceLoader.createString(-29049, "Mining Shop");
	static Input keyListener = new Input();
	static Font font;
	static i hundredLabel;
	
	static i findLabel;
	static final void nextCursorRow(int i) {
		try {
			// ~cursorY <= -65 means cursorY >= 64 after the increment. So cursorY cycles
			// through 0..63, and chunkY rises once every 64 calls.
			if (-65 >= ~++Settings.cursorY) {
				Settings.cursorY = 0;
				TextUtil.chunkY++;
				// The shift count reduces to 6, so this compares mapHeight / 64 with chunkY.
				if (SceneState.mapHeight >> -879276346 > TextUtil.chunkY)
					MapTileLoader.applyTileLayers(-128);
			}
			// The shift is by 6, giving cursorX + cursorY * 64. For example, cursorY 3
			// adds 192.
			ResourceCache2.cursor = cursorX + (Settings.cursorY << 598515366);
			if (i != 50)
				findLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("b.B(").append(i).append(')').toString());
		}
	}
	
	static int cursorX;
	static i vegetableStoreLabel;

	public static void release(boolean signature) {
		try {
			miningShopLabel = null;
			font = null;
			chunkTable = null;
			fontsLabel = null;
			vegetableStoreLabel = null;
			if (signature)
				miningShopLabel = null;
			hundredLabel = null;
			keyListener = null;
			findLabel = null;
			floorColorFile = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("b.A(").append(signature).append(')').toString());
		}
	}
	
	static byte[][] chunkTable = new byte[50][];
	static i floorColorFile;
	static {
		fontsLabel = ResourceLoader.createString(-29049, "fonts");
		hundredLabel = ResourceLoader.createString(-29049, "100(U");
		floorColorFile = ResourceLoader.createString(-29049, "floorcol)3dat");
		findLabel = ResourceLoader.createString(-29049, "Find");
		vegetableStoreLabel = ResourceLoader.createString(-29049, "Vegetable Store");
	}
}
