/*
 * Runs the map viewer on two threads. init builds the canvas, listeners, host and screen, then
 * starts run on its own thread. run loads the archive, then loops: it runs tick as many times as
 * the timer counts, then draws one frame. tick reads the input that GameCanvas.saveState and
 * WrappedException.resetKeyState copy, then updates the view centre, zoom and selected icon type.
 * draw reads the same state through view(), so tick and draw agree on which cells are visible.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The applet and start of the program: loads the archive file "map" from the code base, decodes
 * its world region and draws it, with arrows, dragging and - / = to move and zoom, and a click on
 * an icon to ring every icon of its type.
 */
public class mapview extends Applet implements Runnable {

	// Always 0: every loop in the program runs to its end only while this is 0.
	static int debugFlag;
	// Mouse button held: 0 none, 1 left, 2 right.
	static volatile int mouseButton;
	// Set by paint and update, so the next progress bar clears the screen.
	static boolean clearPending;
	static i mapLabel = ResourceLoader.createString(-29049, "Map");
	static i sceneLabel = ResourceLoader.createString(-29049, "Scene");
	static i tradeLabel = ResourceLoader.createString(-29049, "Trade");

	/**
	 * Set by init before the thread starts and cleared by stop; the run loop checks it once per
	 * frame from the other thread.
	 */
	private volatile boolean running;
	private BitmapFont font;
	// Pixels per cell: 2, 3 or 4 for 50, 75 and 100 %.
	private int zoom = 4;
	/**
	 * The zoom key state from the last tick, so holding a zoom key steps the zoom only once per
	 * press.
	 */
	private boolean zoomKeyHeld;
	/**
	 * Screen pixel the drag is measured from; tick advances it by the whole cells it has scrolled,
	 * so remainders of less than a cell carry over.
	 */
	private int dragX;
	private int dragY;
	/**
	 * Tick counter handed to drawIcons.
	 */
	private int blink;

	// Layer 1 at the cursor: the map scene id.
	static byte mapSceneAt(byte guard) {
		if (GameCanvas.chunkMapScenes == null)
			return 0;
		return GameCanvas.chunkMapScenes[ResourceCache2.cursor];
	}

	public void init() {
		MapGlobals.screenWidth = getSize().width;
		SceneState.screenHeight = getSize().height;
		WorldBuilder.canvas = new GameCanvas(this);
		setLayout(new BorderLayout());
		add(WorldBuilder.canvas);
		validate();
		Archive.addMouseListeners(64, WorldBuilder.canvas);
		LinkedNode.addKeyListeners(WorldBuilder.canvas, (byte) 14);
		WorldBuilder.canvas.requestFocus();
		ResourceStore.initKeyMap((byte) 46);
		// The host must exist before load calls requestUrl on it.
		LinkedNode.host = new ReflectionCache(this);
		TextUtil.screen = SmoothRateTracker.createPeer(MapGlobals.screenWidth, WorldBuilder.canvas, (byte) 63, SceneState.screenHeight);
		MenuLabels.selectedIconType = -1;
		// Must be true before the thread starts, or run would leave its loop at once.
		running = true;
		new Thread(this).start();
	}

	public void run() {
		try {
			load();
			ResourceCache2 timer = PacketBuffer.createTimer((byte) 118);
			while (running) {
				// countTicks may return several ticks, or none, so game state advances
				// independently of how often a frame gets drawn.
				for (int ticks = timer.countTicks(1, (byte) 92, 20); ticks > 0; ticks--)
					tick();
				draw();
			}
		} catch (Exception e) {
			// Any exception, from loading or from a tick or draw, is reported and ends the thread.
			SpriteRenderer.reportError(e, null, 37);
		}
	}

	private void load() throws IOException {
		i[] labels = MenuLabels.getLabels(-33);
		// Label 5 is the loading text and label 6 the rendering text.
		MapRenderer.drawProgressBar(labels[5], 0, null, (byte) 36);
		UrlRequest request = LinkedNode.host.requestUrl((byte) 0, new URL(getCodeBase(), "map"));
		// requestUrl opens the stream before returning, so status is already 1 or 2 here.
		if (request.status == 2)
			throw new IOException("map");
		DataInputStream in = (DataInputStream) request.stream;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole file is read into memory before the archive is parsed.
		in.transferTo(bytes);
		in.close();
		GameCanvas.mapData = new ArchiveReader(bytes.toByteArray(), false, false);
		MapRenderer.drawProgressBar(labels[6], 50, null, (byte) 36);
		Archive archive = GameCanvas.mapData;
		// The icon sprites and map scene entities are looked up by group name.
		SmoothRateTracker.iconSprites = i.loadSprites(0, archive, archive.findGroup(Archive.spritesLabel, (byte) -70), 8);
		MapRenderer.mapScenes = i.loadEntities((byte) -18, archive.findGroup(ResourceStore.mapScene, (byte) -70), archive, 0);
		ArchiveReader.renderer = new MapRenderer();
		ArchiveReader.renderer.loadRegion(archive, 1);
		MapRenderer.initialised = true;
		font = new BitmapFont(12, true, WorldBuilder.canvas);
		MapRenderer.drawProgressBar(labels[6], 100, null, (byte) 36);
	}

	private void tick() {
		// The mouse and keys are copied once at the start of a tick, so every step below sees the
		// same input.
		GameCanvas.saveState(true);
		WrappedException.resetKeyState(-35);
		// The arrows move the view centre two cells a tick.
		if (PacketBuffer.keysDown[96])
			CacheHolder.viewCentreX -= 2;
		if (PacketBuffer.keysDown[97])
			CacheHolder.viewCentreX += 2;
		if (PacketBuffer.keysDown[98])
			ResourceCache2.viewCentreY -= 2;
		if (PacketBuffer.keysDown[99])
			ResourceCache2.viewCentreY += 2;
		// Key 26 zooms out and 27 in, one step per press, clamped to 2..4; with both held, 26
		// wins. At zoom 4, pressing 27 leaves it at 4.
		boolean zoomKey = PacketBuffer.keysDown[26] || PacketBuffer.keysDown[27];
		if (zoomKey && !zoomKeyHeld)
			zoom = Math.max(2, Math.min(4, zoom + (PacketBuffer.keysDown[26] ? -1 : 1)));
		zoomKeyHeld = zoomKey;
		// A press converts its pixel to a map cell: with zoom 4, the view at 100, 50 and a press
		// at 40, 20, the cell is 110, 55. Every icon within 2 cells on both axes is checked; the
		// last match wins, and no match leaves -1, clearing the selection.
		if (ResourceStore.savedPressButton != 0) {
			int[] view = view();
			int x = view[0] + ErrorWrapper.savedPressX / zoom;
			int y = view[1] + NodeCache.savedPressY / zoom;
			dragX = ErrorWrapper.savedPressX;
			dragY = NodeCache.savedPressY;
			MapRenderer renderer = ArchiveReader.renderer;
			MenuLabels.selectedIconType = -1;
			for (int n = 0; n < ByteUtil.iconCount; n++)
				if (Math.abs(renderer.iconXs[n] - x) <= 2 && Math.abs(renderer.iconYs[n] - y) <= 2)
					MenuLabels.selectedIconType = renderer.iconTypes[n];
		}
		if (Input.savedMouseButton != 0) {
			// Java division truncates toward zero: dragging 10 pixels right at zoom 3 gives -10 /
			// 3 = -3 cells. The centre moves 3 cells west and the anchor 9 pixels east, keeping
			// the 1-pixel remainder.
			int cellsX = (dragX - CacheHolder.savedMouseX) / zoom;
			int cellsY = (dragY - GameCanvas.savedMouseY) / zoom;
			CacheHolder.viewCentreX += cellsX;
			ResourceCache2.viewCentreY += cellsY;
			dragX -= cellsX * zoom;
			dragY -= cellsY * zoom;
		}
		// Keeps the centre within 0 to the map size, both ends included.
		CacheHolder.viewCentreX = Math.max(0, Math.min(SmoothRateTracker.mapWidth, CacheHolder.viewCentreX));
		ResourceCache2.viewCentreY = Math.max(0, Math.min(SceneState.mapHeight, ResourceCache2.viewCentreY));
		blink++;
	}

	// The visible cells x0, y0, x1, y1 around the view centre, clamped inside the map.
	private int[] view() {
		// Screen width 765 at zoom 4 gives 191 cells, capped at the map width.
		int width = Math.min(SmoothRateTracker.mapWidth, MapGlobals.screenWidth / zoom);
		int height = Math.min(SceneState.mapHeight, SceneState.screenHeight / zoom);
		// Near an edge, the window is clamped instead of centred: at centre 50 with 191 cells, x0
		// = 50 - 95 = -45, which becomes 0.
		int x0 = Math.max(0, Math.min(SmoothRateTracker.mapWidth - width, CacheHolder.viewCentreX - width / 2));
		int y0 = Math.max(0, Math.min(SceneState.mapHeight - height, ResourceCache2.viewCentreY - height / 2));
		return new int[] {x0, y0, x0 + width, y0 + height};
	}

	private void draw() {
		TextUtil.screen.makeTarget(111);
		// The screen is cleared black before the layers are drawn.
		Raster.fillRect(0, 0, MapGlobals.screenWidth, SceneState.screenHeight, 0);
		int[] view = view();
		int x0 = view[0];
		int y0 = view[1];
		int x1 = view[2];
		int y1 = view[3];
		// Pixel size of the visible window, never more than the screen, since it is whole cells
		// times zoom.
		int pw = (x1 - x0) * zoom;
		int ph = (y1 - y0) * zoom;
		MapRenderer renderer = ArchiveReader.renderer;
		// Layers draw in order (floors, map scenes, walls, icons), so each covers the ones before
		// it.
		renderer.drawFloors(y0, 0, 0, ph, x1, pw, y1, 0, x0);
		renderer.drawMapScenes(x1, ph, 0, y1, 0, y0, 29, 0.0, x0, pw);
		renderer.drawWalls(pw, x1, ph, (byte) 0, y0, x0, 0, 0, y1);
		renderer.drawIcons(y0, 0, x0, ph, -71, y1, x1, pw, blink, MenuLabels.selectedIconType, 0);
		// The zoom label: fiftyLabel at 2, extraLabel at 3 and hundredLabel at 4.
		i label = zoom == 2 ? SpriteRenderer.fiftyLabel : zoom == 3 ? ByteUtil.extraLabel : ResourceCache.hundredLabel;
		font.drawTextCentered(label, MapGlobals.screenWidth / 2, 16, 0xffffff, true);
		Graphics g = WorldBuilder.canvas.getGraphics();
		// getGraphics can return null, for example before the canvas is displayable; that frame is
		// then not shown.
		if (g != null) {
			TextUtil.screen.draw(0, g, 0, (byte) 0);
			g.dispose();
		}
	}

	public void stop() {
		running = false;
		// The run loop stops only after its current frame.
		LinkedNode.removeKeyListeners((byte) 8, WorldBuilder.canvas);
		ResourceStore.removeMouseListeners(WorldBuilder.canvas, -13);
	}

	public void destroy() {
		stop();
	}

	/**
	 * The AWT repaint draws nothing; the run thread draws every frame itself.
	 */
	public void paint(Graphics g) {
		clearPending = true;
	}

	public void update(Graphics g) {
		clearPending = true;
	}
}
