import java.awt.Font;

final class ResourceCache {
	
	static i fontsLabel;
	static i miningShopLabel = ResourceLoader.createString(-29049, "Mining Shop");
	static Input keyListener = new Input();
	static Font font;
	static i hundredLabel;
	
	static i findLabel;
	static final void updateFrame(int i) {
		try {
			// ~frameIndex <= -65 means frameIndex >= 64 after the increment. So frameIndex cycles
			// through 0..63, and pendingCount rises once every 64 calls.
			if (-65 >= ~++Settings.frameIndex) {
				Settings.frameIndex = 0;
				TextUtil.pendingCount++;
				// The shift count reduces to 6, so this compares mapHeight / 64 with pendingCount.
				if (SceneState.mapHeight >> -879276346 > TextUtil.pendingCount)
					MapTileLoader.applyTileLayers(-128);
			}
			// The shift is by 6, giving frameCount + frameIndex * 64. For example, frameIndex 3
			// adds 192.
			ResourceCache2.cursor = frameCount + (Settings.frameIndex << 598515366);
			if (i != 50)
				findLabel = (i) null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("b.B(").append(i).append(')').toString());
		}
	}
	
	static int frameCount;
	static i vegetableStoreLabel;

	public static void release(boolean signature) {
		try {
			miningShopLabel = null;
			font = null;
			chunkTable = (byte[][]) null;
			fontsLabel = null;
			vegetableStoreLabel = null;
			if (signature)
				miningShopLabel = (i) null;
			hundredLabel = null;
			keyListener = null;
			findLabel = null;
			floorColorLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("b.A(").append(signature).append(')').toString());
		}
	}
	
	static byte[][] chunkTable = new byte[50][];
	static i floorColorLabel;
	static {
		fontsLabel = ResourceLoader.createString(-29049, "fonts");
		hundredLabel = ResourceLoader.createString(-29049, "100(U");
		floorColorLabel = ResourceLoader.createString(-29049, "floorcol)3dat");
		findLabel = ResourceLoader.createString(-29049, "Find");
		vegetableStoreLabel = ResourceLoader.createString(-29049, "Vegetable Store");
	}
}
