/*
 * Holds a set of static text values and caches that can be cleared together, plus helpers that
 * remove input listeners, inflate GZIP data and fill the Input.keyCodes table. The static
 * initializer builds the text values through ResourceLoader.createString and allocates a 1000-slot
 * archive array. An instance carries only a lazily created Inflater, which inflateGzip reuses
 * between calls. Failures are rethrown through ErrorWrapper.wrap with a tag and the call's
 * arguments, with objects shown only as "{...}" or "null".
 */
import java.awt.Component;
import java.util.zip.Inflater;

final class ResourceStore
{

    /**
     * Unregisters the three listener types that were registered with i.mouseListener.
     */
    static final void removeMouseListeners(Component target, int guard) {
        try {
            target.removeMouseListener(i.mouseListener);
            target.removeMouseMotionListener(i.mouseListener);
            target.removeFocusListener(i.mouseListener);
            mapview.mouseButton = 0;
            if (guard >= -12) dungeon = null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ra.A(" + (target != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }

	
	static i platelegsShop;
	
	static i dungeon;
	
	static i spinningWheel;
	
	static i key;
	
	static i mapScene;
	
	static byte[][] archives;
	
	static int currentIndex;
	
	static int originY;
	
	static byte[] chunkShapes;
	
	private Inflater inflater;

	static ImageLoader[][] secondOverlayChunks;
	
	static int savedPressButton;
	
	static boolean ready;
	
	public ResourceStore()
	{
		this(-1, 1000000, 1000000);
	}

	/**
	 * Nulls each static reference the initializer creates, leaving the counters and the ready flag
	 * unchanged.
	 */
	public static void clearCaches(byte guard)
    {
        try
        {
            key = null;
            archives = null;
            chunkShapes = null;
            int ignored = (-81 / ((-13 - guard) / 49));
            secondOverlayChunks = null;
            platelegsShop = null;
            spinningWheel = null;
            dungeon = null;
            mapScene = null;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ErrorWrapper.wrap(runtimeexception, "ra.B(" + guard + ')');
        }
    }
	/**
	 * The arguments are ignored; the public constructor passes fixed values here.
	 */
	private ResourceStore(int ii, int ifsiblebuffsize, int floodfill)
	{
	}

	/**
	 * Decompresses the GZIP member starting at p.pos into out, filling at most out.length bytes;
	 * p.pos is not advanced.
	 */
	final void inflateGzip(PacketBuffer p, int isGzip, byte out[])
    {
        try
        {
            // The first byte must equal the isGzip argument, and the second must be -117, which is
            // 0x8B, the second byte of the GZIP magic number.
            if(p.data[p.pos] != isGzip || p.data[p.pos + 1] != -117)
                throw new RuntimeException("Invalid GZIP header!");
            // Inflater(true) reads raw deflate data without a zlib wrapper, which is the form that
            // follows a GZIP header.
            if(inflater == null)
                inflater = new Inflater(true);
            try
            {
                // Skip the 10-byte GZIP header and the 8-byte trailer
                inflater.setInput(p.data, p.pos + 10, (p.data.length + -p.pos) - 18);
                inflater.inflate(out);
            }
            catch(Exception _ex)
            {
                // Resetting on both failure and success lets the next call start clean.
                inflater.reset();
                throw new RuntimeException("Invalid GZIP compressed data!");
            }
            inflater.reset();
        }
        catch(RuntimeException runtimeexception)
        {
            throw ErrorWrapper.wrap(runtimeexception, "ra.D(" + (p != null ? "{...}" : "null") + ',' + isGzip + ',' + (out != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Fills Input.keyCodes with fixed index and value pairs chosen by the platform vendor,
     * Platform.keyLayoutHint and mapview.debugFlag; later writes to the same index overwrite
     * earlier ones.
     */
    static final void initKeyMap(byte guard)
    {
        int debug = mapview.debugFlag;
        try
        {
            int ignored = 69 / ((10 - guard) / 36);
            // On the "microsoft" vendor branch, the method returns after these mappings when
            // debug is 0. Otherwise the general mappings below are also applied.
            if(-1 != Platform.vendor.toLowerCase().indexOf("microsoft"))
            {
                Input.keyCodes[221] = 43;
                Input.keyCodes[190] = 72;
                Input.keyCodes[192] = 58;
                Input.keyCodes[188] = 71;
                Input.keyCodes[186] = 57;
                Input.keyCodes[220] = 74;
                Input.keyCodes[187] = 27;
                Input.keyCodes[222] = 59;
                Input.keyCodes[223] = 28;
                Input.keyCodes[189] = 26;
                Input.keyCodes[191] = 73;
                Input.keyCodes[219] = 42;
                if(debug == 0)
                    return;
            }
            Input.keyCodes[92] = 74;
            Input.keyCodes[61] = 27;
            Input.keyCodes[59] = 57;
            Input.keyCodes[44] = 71;
            Input.keyCodes[45] = 26;
            // With no layout hint, a zero debug flag leaves indices 192 and 222 at 58 and 59. A
            // nonzero flag replaces them with the same three writes the hinted branch makes.
            if(Platform.keyLayoutHint == null)
            {
                Input.keyCodes[192] = 58;
                Input.keyCodes[222] = 59;
                if(debug != 0)
                {
                    Input.keyCodes[222] = 58;
                    Input.keyCodes[192] = 28;
                    Input.keyCodes[520] = 59;
                }
            } else
            {
                Input.keyCodes[222] = 58;
                Input.keyCodes[192] = 28;
                Input.keyCodes[520] = 59;
            }
            Input.keyCodes[46] = 72;
            Input.keyCodes[47] = 73;
            Input.keyCodes[91] = 42;
            Input.keyCodes[93] = 43;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ErrorWrapper.wrap(runtimeexception, "ra.C(" + guard + ')');
        }
    }

	/**
	 * Runs once when the class loads; clearCaches nulls these values again, and nothing in this
	 * class recreates them.
	 */
	static 
	{
		ready = true;
		platelegsShop = ResourceLoader.createString(-29049, "Platelegs Shop");
		dungeon = ResourceLoader.createString(-29049, "Dungeon");
		key = ResourceLoader.createString(-29049, "Key");
		spinningWheel = ResourceLoader.createString(-29049, "Spinning Wheel");
		mapScene = ResourceLoader.createString(-29049, "mapscene");
		archives = new byte[1000][];	
		currentIndex = -1;
		savedPressButton = 0;	
	}
}
