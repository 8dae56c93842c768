final class MapGlobals {

	// West edge of the map, in cells.
	static int originX;
	static int screenWidth;

	/**
	 * Colour of the first overlay at the cursor, through SpriteRenderer.chunkOverlays, as
	 * ByteUtil.secondOverlayColorAt gives the second's; 0 without a chunk.
	 */
	static final int overlayColorAt(int guard) {
		if (null == SpriteRenderer.chunkOverlays)
			return 0;
		// Without pixel data the whole chunk shares fillValue. & 255 reads the byte as 0..255.
		if (null == SpriteRenderer.chunkOverlays.pixelData)
			return Archive.overlayColors[255 & SpriteRenderer.chunkOverlays.fillValue];
		return Archive.overlayColors[255 & SpriteRenderer.chunkOverlays.pixelData[ResourceCache2.cursor]];
	}
}
