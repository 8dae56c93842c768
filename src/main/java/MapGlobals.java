final class MapGlobals {

	// West edge of the map, in cells.
	static int originX;
	static int screenWidth;

	/**
	 * Colour of the first overlay at the cursor, through SpriteRenderer.imageLoader, as
	 * ByteUtil.getSetting gives the second's; 0 without a chunk.
	 */
	static final int readColor(int guard) {
		if (null == SpriteRenderer.imageLoader)
			return 0;
		if (null == SpriteRenderer.imageLoader.pixelData)
			return Archive.sharedTable[255 & SpriteRenderer.imageLoader.lastValue];
		return Archive.sharedTable[255 & SpriteRenderer.imageLoader.pixelData[ResourceCache2.cursor]];
	}
}
