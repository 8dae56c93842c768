/*
 * Declares a renderer that owns an int pixel buffer and its size, leaves init and draw to
 * subclasses, and lets makeTarget point Raster at the buffer. Static helpers turn the tables
 * filled by GameCanvas.decodeSprites into sprites, either handing them to a ClippedSprite or
 * mapping each pixel through the palette, and then call IntHashTable.clearSpriteTables.
 * reportError prints a message and sends it as a URL request relative to the applet code base.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.net.URL;

abstract class SpriteRenderer {
	
	static i fiftyLabel;
	static int frameIndex = 0;
	static i platebodyLabel = ResourceLoader.createString(-29049, "Platebody Shop");
	private static long lastErrorTime;
	int imageWidth;
	static final void reportError(Throwable throwable, String s, int i) {
		boolean debug = mapview.debugFlag != 0;
		try {
			try {
				String message = "";
				if (null != throwable)
					message = ArchiveReader.describeTrace(throwable, -1);
				if (s != null) {
					if (throwable != null)
						message += " | ";
					message += s;
				}
				System.out.println("Error: " + message);
				// The message goes into the query string, where '&' would start a new parameter
				// and '#' would end the query; ':' and '@' are replaced as well.
				String encoded = message.replace(':', '.').replace('@', '_').replace('&', '_').replace('#', '_');
				// The divisor is 0 for i from -119 to -3; the ArithmeticException then falls into
				// the inner catch, so nothing is sent. createTexture passes 37, giving -98 / 59 =
				// -1.
				int ignored = 103 / ((-61 - i) / 59); /*unused*/
				if (null != LinkedNode.host.applet) {
					UrlRequest request = LinkedNode.host.requestUrl((byte) -105,
											   (new URL(LinkedNode.host.applet.getCodeBase(),
														(((new StringBuilder()).append("clienterror.ws?c=").append(frameIndex).append("&u="))
														 .append(lastErrorTime).append("&v1=").append(ReflectionCache.version).append("&v2=")
														 .append(ReflectionCache.build)).append("&e=").append(encoded).toString())));
					// wait until the request has finished
					while (0 == request.status) {
						// Each pass hands 1 to sleep, which is not a multiple of 10, so that
						// call is never split.
						ImageLoader.sleep(1L, 19454);
						if (debug)
					        break;
					}
					// Only status 1 goes on to read one byte of the reply and close the stream.
					if (1 != request.status)
						return;
					DataInputStream datainputstream = (DataInputStream) request.stream;
					
					 datainputstream.read();
					 datainputstream.close();
					
				}
			} catch (Exception exception) {
				/* empty */
			}
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}
	
	int imageHeight;
	Image image;
	static ImageLoader chunkOverlays;
	final void makeTarget(int i) {
		try {
			Raster.setTarget(pixelBuffer, imageWidth, imageHeight);
			// The divisor is 0 for i from -12 to 110; the ArithmeticException is wrapped and
			// thrown after Raster.setTarget has already run.
			int ignored = -93 / ((-49 + i) / 62); /*unused*/
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("c.G(").append(i).append(')').toString());
		}
	}
	
	static i pottersWheelLabel;
	int pixelBuffer[];

	abstract void draw(int x, Graphics g, int y, byte b);
	
	abstract void init(int width, int check, Component component, int height);
	
	public static void releaseLabels(int i) {
		try {
			overviewLabel = null;
			chunkOverlays = null;
			fiftyLabel = null;
			pottersWheelLabel = null;
			platebodyLabel = null;
			if (i != 95)
				overviewLabel = null;
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("c.F(").append(i).append(')').toString());
		}
	}

	static i overviewLabel;
	static final ClippedSprite createTexture(int i, byte data[]) {
		try {
			if (null == data)
				return null;
			if (i > -44)
				reportError(null, null, 37);
			// The arrays come from the last GameCanvas.decodeSprites call, so that call has to
			// come first with the matching data.
			ClippedSprite sprite = new ClippedSprite(data, ResourceCache2.spriteOffsetsX, Allocator.spriteOffsetsY, Input.spriteWidths, MapTileLoader.spriteHeights, PacketBuffer.spritePalette, IntHashTable.spritePixels);
			IntHashTable.clearSpriteTables((byte) 36);
			return sprite;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("c.C(").append(i).append(',').append(data != null ? "{...}" : "null").append(')').toString());
		}
	}
	
	static final IndexedSprite[] buildFrames(byte b) {
		boolean debug = mapview.debugFlag != 0;
		try {
			IndexedSprite frames[] = new IndexedSprite[SceneState.spriteCount];
			int i = 0;
			do {
				if (i >= SceneState.spriteCount)
					break;
				IndexedSprite sprite = new IndexedSprite();
				sprite.offsetX = ResourceCache2.spriteOffsetsX[i];
				sprite.offsetY = Allocator.spriteOffsetsY[i];
				sprite.width = Input.spriteWidths[i];
				sprite.height = MapTileLoader.spriteHeights[i];
				byte pixelData[] = IntHashTable.spritePixels[i];
				int size = sprite.height * sprite.width;
				sprite.pixels = new int[size];
				int j = 0;
				do {
					if (~size >= ~j)
						break;
					// The mask maps the signed byte to 0..255, so byte -1 picks entry 255.
					// decodeSprites leaves entry 0 at 0 and turns every stored 0 into 1, so only
					// index 0 gives a 0 pixel.
					sprite.pixels[j] = PacketBuffer.spritePalette[SmoothRateTracker.and(pixelData[j], 255)];
					j++;
					if (debug)
				        break;
				} while (true);
				frames[i] = sprite;
				i++;
				if (debug)
			        break;
			} while (true);
			IntHashTable.clearSpriteTables((byte) 36);
			if (b >= -98)
				buildFrames((byte) 17);
			return frames;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("c.D(").append(b).append(')').toString());
		}
	}
	
	static {
		fiftyLabel = ResourceLoader.createString(-29049, "50(U");
		pottersWheelLabel = ResourceLoader.createString(-29049, "Potters Wheel");
		overviewLabel = ResourceLoader.createString(-29049, "Overview");
	}

	protected SpriteRenderer() {}

}
