/*
 * Paces a loop: countTicks measures call times against a ring of the ten latest ones, sleeps, and
 * returns how many fixed-size ticks to run, carrying a fractional phase between calls. The
 * constructor fills the ring with its start time before any measuring. Static helpers sit
 * alongside: byte extraction from an array or CacheHolder, cursor and chunk packing for the floor
 * colour lookup, draining an AWT event queue and posting a dummy ActionEvent, and creating a
 * SpriteRenderer by class name with a fallback. clearLabels drops the label references.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;

final class SmoothRateTracker extends ResourceCache2
{
    private long currentTime;
    private int targetRate;
    private long[] history;
    private int historyIndex;
    private int phase;
    private int step;
    static int defaultIndex;
    static i findLabel;
    static i guideLabel;
    static i miningSiteLabel;
    static i barLabel;
    static i rareTreesLabel;
    static i badUitextMessage;
    static i summoningStoreLabel;
    static int counter;
    static boolean ready;
    static IndexedSprite[] iconSprites;
    // Width of the map, in cells.
    static int mapWidth;
    
    static int and(final int value, final int mask) {
        return value & mask;
    }
    
    /**
     * A byte[] is returned as is, or through ByteUtil.xorCopy when copy is set; a CacheHolder
     * yields its own bytes. Null input gives null in every mode, and any other type gives null, or
     * throws when mode is 1.
     */
    static final byte[] asByteArray(final int mode, final Object value, final boolean copy) {
        try {
            if (value == null) {
                return null;
            }
            if (value instanceof byte[]) {
                final byte[] array = (byte[])value;
                if (copy) {
                    return ByteUtil.xorCopy(0, array);
                }
                return array;
            }
            else {
                if (value instanceof CacheHolder) {
                    return ((CacheHolder)value).getBytes((byte)2);
                }
                if (mode == 1) {
                    throw new IllegalArgumentException();
                }
                return null;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.E(" + mode + ',' + ((value != null) ? "{...}" : "null") + ',' + copy + ')');
        }
    }
    
    static final void setCursor(final int x, final int guard, final int y) {
        try {
            Settings.cursorY = (y & 0x3F);
            // Java uses only the low five bits of an int shift count, so this is x >> 6, the
            // chunk, while x & 0x3F is the cell inside it; x 197 gives chunk 3 and cell 5.
            ByteUtil.chunkX = x >> 2133134182;
            ResourceCache.cursorX = (x & 0x3F);
            // Settings.cursorY and cursorX must be set first. Packs two 6-bit fields into 0..4095;
            // for example x 5 and y 3 give 5 + 3*64 = 197.
            ResourceCache2.cursor = ResourceCache.cursorX + (Settings.cursorY << -547830362);
            // The shift count likewise reduces to 6, giving the chunk row.
            TextUtil.chunkY = y >> 1534664550;
            if (guard <= 98) {
                SmoothRateTracker.findLabel = null;
            }
            // Called last, once every cursor and chunk field holds the new values.
            MapTileLoader.applyTileLayers(-128);
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.G(" + x + ',' + guard + ',' + y + ')');
        }
    }
    
    static final void postDummyEvent(final byte guard, final ReflectionCache reflectionCache, final Object source) {
        final int debugFlag = mapview.debugFlag;
        try {
            // With no queue, nothing is waited for or posted.
            if (null != reflectionCache.queue) {
                int n = 0;
                // Checks up to 50 times for a pending event, calling ImageLoader.sleep with 1
                // between checks, then posts regardless of whether the queue emptied.
                while (n < 50 && null != reflectionCache.queue.peekEvent()) {
                    ImageLoader.sleep(1L, 19454);
                    ++n;
                    if (debugFlag != 0) {
                        break;
                    }
                }
                if (source != null) {
                    // 1001 is ActionEvent.ACTION_PERFORMED.
                    reflectionCache.queue.postEvent(new ActionEvent(source, 1001, "dummy"));
                }
                if (guard <= -26) {
                    return;
                }
                SmoothRateTracker.guideLabel = null;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.H(" + guard + ',' + ((reflectionCache != null) ? "{...}" : "null") + ',' + ((source != null) ? "{...}" : "null") + ')');
        }
    }
    
    // Derives a tick rate from the time elapsed over the last ten calls and returns the number of ticks to run
    final int countTicks(final int maxStep, final byte guard, final int limit) {
        final int debugFlag = mapview.debugFlag;
        try {
            // The previous step and rate are saved before the defaults 1 and 300 are set; the
            // saved values come back only when the ring slot is still zero.
            int step = this.step;
            int targetRate = this.targetRate;
            this.targetRate = 300;
            this.step = 1;
            this.currentTime = MenuLabels.currentTimeMillis(-123);
            rateCheck: {
                // The slot at historyIndex holds the time from ten calls ago, since the index
                // moves by one, mod 10, per call.
                if (0L == this.history[this.historyIndex]) {
                    this.step = step;
                    this.targetRate = targetRate;
                    if (debugFlag == 0) {
                        break rateCheck;
                    }
                }
                // ~a < ~b means a > b, so the rate is computed only when time has moved on since
                // that slot: 2560 * limit / elapsed, so ten calls over 200 ms with limit 20 give
                // 256.
                if (~this.currentTime < ~this.history[this.historyIndex]) {
                    this.targetRate = (int)(2560 * limit / (this.currentTime + -this.history[this.historyIndex]));
                }
            }
            // ~rate > -26 means rate < 25; with the next test the rate is held in 25..256.
            if (~this.targetRate > -26) {
                this.targetRate = 25;
            }
            if (256 < this.targetRate) {
                this.targetRate = 256;
                // At the top rate the step becomes limit minus the average gap per call; limit 20
                // and 100 ms over ten calls give 20 - 10 = 10.
                this.step = (int)(-((this.currentTime - this.history[this.historyIndex]) / 10L) + limit);
            }
            if (this.step > limit) {
                this.step = limit;
            }
            this.history[this.historyIndex] = this.currentTime;
            this.historyIndex = (this.historyIndex - -1) % 10;
            // When step exceeds 1, all ten nonzero ring times move forward by step, which shortens
            // later measured gaps by that amount.
            if (-2 > ~this.step) {
                int i = 0;
                do {
                    if (-11 >= ~i) {
                        break;
                    }
                    if (0L != this.history[i]) {
                        this.history[i] += this.step;
                    }
                    ++i;
                } while (debugFlag == 0);
            }
            int ticks = 0;
            // Any guard but 92 returns 76 without sleeping or counting ticks.
            if (guard != 92) {
                return 76;
            }
            // ~a < ~b means a > b, so step is raised to maxStep when below it, making the sleep at
            // least maxStep.
            if (~maxStep < ~this.step) {
                this.step = maxStep;
            }
            ImageLoader.sleep(this.step, 19454);
            // ~phase > -257 means phase < 256: each tick adds the rate until phase reaches 256,
            // and the low 8 bits remain as carry. Rate 100 from phase 0 gives three ticks and
            // phase 300, kept as 44.
            while (~this.phase > -257) {
                ++ticks;
                this.phase += this.targetRate;
                if (debugFlag != 0) {
                    break;
                }
            }
            this.phase &= 0x100 - 1;
            return ticks;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.A(" + maxStep + ',' + guard + ',' + limit + ')');
        }
    }
    
    static final SpriteRenderer createPeer(final int width, final Component component, final byte guard, final int height) {
        try {
            try {
                // The class is found by name at run time; any Throwable from lookup, creation or
                // init falls back to an ErrorWrapper given the same init arguments.
                final Class peerClass = Class.forName("na");
                if (guard < 63) {
                    SmoothRateTracker.ready = false;
                }
                final SpriteRenderer spriteRenderer = (SpriteRenderer)peerClass.newInstance();
                spriteRenderer.init(width, 0, component, height);
                return spriteRenderer;
            }
            catch (Throwable ex) {
                final ErrorWrapper errorWrapper = new ErrorWrapper();
                errorWrapper.init(width, 0, component, height);
                return errorWrapper;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.I(" + width + ',' + ((component != null) ? "{...}" : "null") + ',' + guard + ',' + height + ')');
        }
    }
    
    /**
     * Three labels are always cleared; the rest, and iconSprites, only when guard is -88 or lower.
     */
    public static void clearLabels(final byte guard) {
        try {
            SmoothRateTracker.findLabel = null;
            SmoothRateTracker.rareTreesLabel = null;
            SmoothRateTracker.summoningStoreLabel = null;
            if (guard > -88) {
                return;
            }
            SmoothRateTracker.barLabel = null;
            SmoothRateTracker.guideLabel = null;
            SmoothRateTracker.iconSprites = null;
            SmoothRateTracker.miningSiteLabel = null;
            SmoothRateTracker.badUitextMessage = null;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.D(" + guard + ')');
        }
    }
    
    SmoothRateTracker() {
        super();
        this.history = new long[10];
        final int debugFlag = mapview.debugFlag;
        try {
            this.phase = 0;
            this.step = 1;
            this.targetRate = 256;
            this.currentTime = MenuLabels.currentTimeMillis(-113);
            int n = 0;
            while (true) {
                if (n >= 10) {
                    return;
                }
                // Filling every slot with the start time makes the first ten countTicks calls
                // measure from creation.
                this.history[n] = this.currentTime;
                ++n;
                if (debugFlag != 0) {
                    break;
                }
            }
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "da.<init>()");
        }
    }
    
    static {
        SmoothRateTracker.defaultIndex = -1;
        SmoothRateTracker.findLabel = ResourceLoader.createString(-29049, "Find");
        SmoothRateTracker.miningSiteLabel = ResourceLoader.createString(-29049, "Mining Site");
        SmoothRateTracker.summoningStoreLabel = ResourceLoader.createString(-29049, "Summoning Store");
        SmoothRateTracker.rareTreesLabel = ResourceLoader.createString(-29049, "Rare Trees");
        SmoothRateTracker.barLabel = ResourceLoader.createString(-29049, "Pub)4Bar");
        SmoothRateTracker.ready = true;
        SmoothRateTracker.badUitextMessage = ResourceLoader.createString(-29049, "uitext has incorrect number of strings");
        SmoothRateTracker.guideLabel = ResourceLoader.createString(-29049, "Guide");
    }
}
