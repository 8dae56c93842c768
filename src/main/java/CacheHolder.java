/**
 * Holds a byte array out of the Java heap (see ga), and the map's shared tables.
 */
abstract class CacheHolder {

	// The shared table of interned i strings.
	static NodeCache nodeCache;
	static int savedMouseX;
	// Column of the view centre, in map cells.
	static int viewCentreX;
	// Five layers, each by chunk row, then chunk column, of 64 x 64 cells.
	static byte[][][][] tileLayers = new byte[5][][][];
	static i backup = ResourceLoader.createString(-29049, "Backup");
	static i sharedCache = ResourceLoader.createString(-29049, "Shared Cache");

	/**
	 * Subclasses return the stored bytes; ga gives back a new copy on every call.
	 */
	abstract byte[] getBytes(byte guard);

	/**
	 * Stores data for later getBytes calls.
	 */
	abstract void setBytes(byte guard, byte[] data);
}
