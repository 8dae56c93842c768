/**
 * Keeps text labels built at class load and nulled by clearStatics, a helper that copies a byte
 * array, and a lookup of the second-overlay colour at the current map cursor; the lookup reads
 * PacketBuffer.chunkSecondOverlays and Archive.overlayColors.
 */
final class ByteUtil {
    static i breweryLabel;
    static int chunkX;
    static int iconCount;
    static i extraLabel;
    static i spritesName;
    static i waitLabel;
    static i furTraderLabel;

    /**
     * Copies data into a new array of the same length, starting at offset in the copy; no bits are
     * changed. wrapBytes passes 0 to get a full copy.
     */
    static final byte[] xorCopy(int offset, byte[] data) {
        try {
            int length = data.length;
            byte[] out = new byte[length];
            ArrayUtil.copy(data, 0, out, offset, length);
            return out;
        } catch (RuntimeException exception) {
            throw ErrorWrapper.wrap(exception, "u.A(" + offset + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Returns 0 without a second-overlay chunk; otherwise the index is masked to 0..255, so
     * Archive.overlayColors needs 256 entries.
     */
    static final int secondOverlayColorAt(int check) {
        try {
            if (check <= 7) clearStatics(17);
            if (null == PacketBuffer.chunkSecondOverlays) return 0;
            // Without per-pixel data, one fillValue serves every cursor position in the chunk.
            if (null == PacketBuffer.chunkSecondOverlays.pixelData) return Archive.overlayColors[255 & PacketBuffer.chunkSecondOverlays.fillValue];
            // ResourceCache2.cursor indexes pixelData the same way Archive.wallAt indexes
            // chunkWalls.
            return Archive.overlayColors[255 & PacketBuffer.chunkSecondOverlays.pixelData[ResourceCache2.cursor]];
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer().append("u.B(").append(check).append(')').toString());
        }
    }

    public static void clearStatics(int token) {
        try {
            if (token > -17) xorCopy(126, null);
            extraLabel = null;
            spritesName = null;
            waitLabel = null;
            furTraderLabel = null;
            breweryLabel = null;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer().append("u.C(").append(token).append(')').toString());
        }
    }

    static {
        // Labels are set once at class load; clearStatics nulls them.
        spritesName = ResourceLoader.createString(-29049, "sprites");
        waitLabel = ResourceLoader.createString(-29049, "Please wait)3)3)3 Rendering Map");
        furTraderLabel = ResourceLoader.createString(-29049, "Fur Trader");
        extraLabel = ResourceLoader.createString(-29049, "75(U");
        breweryLabel = ResourceLoader.createString(-29049, "Brewery");
    }
}
