import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Canvas that draws nothing itself: update and paint go to the component given to the constructor.
 */
final class GameCanvas extends Canvas {
	
	private Component component;
	static int savedMouseY = 0;
	
	public final void update(Graphics g) {
		try {
			// A RuntimeException is rethrown wrapped with the call shape, which shows only whether
			// g was null.
			component.update(g);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "a.update(" + (g != null ? "{...}" : "null") + ')');
		}
	}
	
	public final void paint(Graphics g) {
		try {
			component.paint(g);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "a.paint(" + (g != null ? "{...}" : "null") + ')');
		}
	}
	
	static i petShopLabel = ResourceLoader.createString(-29049, "Pet Shop");
	/**
	 * Reads a sprite archive that is laid out from both ends. Pixel data starts at offset 0. The
	 * palette and the per-sprite tables sit just before a 2-byte sprite count in the last two
	 * bytes.
	 */
	static final void decodeSprites(byte[] spriteData, boolean isFirstFile) {
		boolean debug = mapview.debugFlag != 0;
		try {
			PacketBuffer in = new PacketBuffer(spriteData);
			// the sprite header sits at the end of the data
			in.pos = spriteData.length - 2;
			SceneState.spriteCount = in.readUnsignedShort(18127);
			MapTileLoader.spriteHeights = new int[SceneState.spriteCount];
			Allocator.spriteOffsetsY = new int[SceneState.spriteCount];
			ResourceCache2.spriteOffsetsX = new int[SceneState.spriteCount];
			Input.spriteWidths = new int[SceneState.spriteCount];
			IntHashTable.spritePixels = new byte[SceneState.spriteCount][];
			// The table block is 7 + 8 * count bytes. It holds a 2-byte full width, a 2-byte full
			// height, a 1-byte palette size, four arrays of count 2-byte values, then the count
			// itself. For count 3 it starts 31 bytes before the end.
			in.pos = spriteData.length - 7 - SceneState.spriteCount * 8;
			Bzip2Buffers.spriteFullWidth = in.readUnsignedShort(18127);
			NodeCache.spriteFullHeight = in.readUnsignedShort(18127);
			// The stored byte is a palette size minus one, so paletteSize is in 1..256.
			int paletteSize = 1 + (in.readUnsignedByte((byte) -68) & 0xff);
			
			int index = 0;
			do {
				if (SceneState.spriteCount <= index)
					break;
                ResourceCache2.spriteOffsetsX[index] = in.readUnsignedShort(18127);
                index++;
				if (debug)
			        break;
            } while (true);
			for (int i = 0; ~SceneState.spriteCount < ~i; i++) {
				Allocator.spriteOffsetsY[i] = in.readUnsignedShort(18127);
				if (debug)
			        break;
			}
			
			for (int i = 0; ~i > ~SceneState.spriteCount; i++) {
				Input.spriteWidths[i] = in.readUnsignedShort(18127);
				if (debug)
			        break;
			}
			
			for (int i = 0; SceneState.spriteCount > i; i++) {
				MapTileLoader.spriteHeights[i] = in.readUnsignedShort(18127);
				if (debug)
			        break;
			}
			
			// Palette entries are 3 bytes each, packed directly before the table block. Entry 0 is
			// not stored, so with paletteSize 4 and count 3 the palette starts 31 + 9 bytes before
			// the end.
			in.pos = 3 - 3 * paletteSize + spriteData.length - 7 - SceneState.spriteCount * 8;
			PacketBuffer.spritePalette = new int[paletteSize];
			int paletteIndex = 1;
			do {
				if (paletteSize <= paletteIndex)
					break;
				PacketBuffer.spritePalette[paletteIndex] = in.readMedium(true);
				// A stored 0 becomes 1, so only entry 0 maps to 0.
				if (PacketBuffer.spritePalette[paletteIndex] == 0)
					PacketBuffer.spritePalette[paletteIndex] = 1;
				paletteIndex++;
				if (debug)
			        break;
			} while (true);
			in.pos = 0;
			for (int i = 0; SceneState.spriteCount > i; i++) {
				int pixelSizeX = Input.spriteWidths[i];
				int pixelSizeY = MapTileLoader.spriteHeights[i];
				int pixelSize = pixelSizeX * pixelSizeY;
				byte pixelData[] = new byte[pixelSize];
				IntHashTable.spritePixels[i] = pixelData;
				// Each sprite has one flag byte followed by width * height index bytes. Flag 0 is
				// stored row by row and flag 1 column by column. Any other flag reads no pixels,
				// so they stay 0 and the next byte is taken as the next sprite's flag.
				int flagType = in.readUnsignedByte((byte) -116);
				if (flagType == 0) {
					for (int pixel = 0; pixelSize > pixel; pixel++) {
						pixelData[pixel] = in.readByte(-1153317232);
						if (debug)
					        break;
					}
					
				} else if (1 == flagType) {
					for (int x = 0; ~pixelSizeX < ~x; x++) {
						for (int y = 0; ~pixelSizeY < ~y; y++) {
							pixelData[x + y * pixelSizeX] = in.readByte(-1153317232);
							if (debug)
						        break;
						}
						if (debug)
					        break;
					}
					// with the debug flag set, the linear read follows the column-wise one
					if (debug) {
						for (int pixel = 0; pixelSize > pixel; pixel++) {
							pixelData[pixel] = in.readByte(-1153317232);
							if (debug)
						        break;
						}
					}
				}
				if (debug)
			        break;
			}
			// This clears the static field, not the argument.
			if (!isFirstFile)
				GameCanvas.chunkMapScenes = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "a.A(" + (spriteData != null ? "{...}" : "null") + ',' + isFirstFile + ')');
		}
	}
	
	GameCanvas(Component component) {
		try {
			this.component = component;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "a.<init>(" + (component != null ? "{...}" : "null") + ')');
		}
	}
	
	public static void reset(int i) {
		try {
			petShopLabel = null;
			agilityTrainingLabel = null;
			waterSourceLabel = null;
			mapData = null;
			farmingPatchLabel = null;
			gemShopLabel = null;
			pendingText = null;
			loadingLabel = null;
			// The division throws unless (8 - i) / 52 is nonzero, which rules out i from -43 to
			// 59. When it throws, chunkMapScenes stays set. For example, i = 60 gives -52 / 52 = -1.
			int ignored = 109 / ((8 - i) / 52);
			chunkMapScenes = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, "a.B(" + i + ')');
		}
	}
	
	static i gemShopLabel = ResourceLoader.createString(-29049, "Gem Shop");
	static int cachedValue = 0;
	static final void saveState(boolean flag) {
		try {
			// Every copy below happens while holding the mouseListener lock, so code that locks the
			// same pool sees the snapshot complete or not at all.
			synchronized (i.mouseListener) {
				Input.savedMouseButton = mapview.mouseButton;
				CacheHolder.savedMouseX = WorldBuilder.mouseX;
				savedMouseY = TextUtil.mouseY;
				ResourceStore.savedPressButton = WrappedException.pressButton;
				ErrorWrapper.savedPressX = NodeCache.pressX;
				
				NodeCache.savedPressY = ErrorWrapper.pressY;
				// With flag false the snapshot is taken a second time. Either way, pressButton is
				// copied into savedPressButton before it is zeroed.
				if (!flag)
					saveState(true);
				WrappedException.pressButton = 0;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "a.C(" + flag + ')');
		}
	}
	
	static i farmingPatchLabel = ResourceLoader.createString(-29049, "Farming patch");
	static ArchiveReader mapData;
	static i loadingLabel = ResourceLoader.createString(-29049, "Loading )3)3)3");
	static i waterSourceLabel = ResourceLoader.createString(-29049, "Water Source");
	static byte[] chunkMapScenes;
	static i agilityTrainingLabel = ResourceLoader.createString(-29049, "Agility Training");
	static String pendingText;
	static int threshold = 50;
	
}
