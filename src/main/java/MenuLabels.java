/**
 * Gathers static label objects and a few shared helpers: getLabels packs fourteen labels from
 * several classes into a new array, copyBytes keeps the nonzero bytes of a range,
 * currentTimeMillis gives a clock that does not go back when the system clock does, and setTile
 * writes into lazily allocated 64 by 64 chunks of CacheHolder.tileLayers. The static block fills
 * the label fields and clearLabels sets them to null.
 */
final class MenuLabels {
	
	static int selectedIconType = 0;
	static int scrollOffset;
	static int labelCount = 0;

	/**
	 * Each call reads the fields as they are now, so a label already cleared to null appears as a
	 * null element.
	 */
	static final i[] getLabels(int i) {
		try {
			if (i >= -32)
				copyBytes(-3, null, -60, 14);
			return new i[] { ArchiveReader.overviewLabel, SmoothRateTracker.findLabel, ResourceStore.key, 
				prevPageLabel, WrappedException.pageLabel, GameCanvas.loadingLabel, ByteUtil.waitLabel, 
				Allocator.allocatedLabel, LinkedNode.requesting, ByteUtil.spritesName, ResourceCache.fontsLabel, 
				MapTileLoader.mapLabel, mapview.mapLabel, SceneState.loadingLabel };
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("aa.D(").append(i).append(')').toString());
		}
	}
	
	static ReflectionCache fontStore;
	
	static int tabCount;
	private static i prevPageLabel;
	/**
	 * Copies data[offset] through data[offset + length - 1] but skips zero bytes. The buffer keeps
	 * size length and result.length counts the kept bytes, so data {5, 0, 7}, offset 0, length 3
	 * gives a buffer {5, 7, 0} with length 2.
	 */
	static final i copyBytes(int mask, byte data[], int length, int offset) {
	        boolean debug = mapview.debugFlag != 0;
	        try {
	            i result = new i();
	            result.bytes = new byte[length];
	            result.length = 0;
	            if(mask != 4096)
	                tabCount = 32;
	            int i = offset;
	            do
	            {
	                if(i >= offset + length)
	                    break;
	                // ~data[i] is -1 only when data[i] is 0.
	                if(~data[i] != -1)
	                    result.bytes[result.length++] = data[i];
	                i++;
	                if(debug)
	                    break;
	            } while(true);
	            return result;
	        }
	        catch(RuntimeException runtimeexception)
	        {
	            throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder("aa.C(")).append(mask).append(',').append(data != null ? "{...}" : "null").append(',').append(length).append(',').append(offset).append(')').toString());
	        }
	    }
	

	
	static i questStartLabel;
	/**
	 * Synchronized on the class, so concurrent callers of this method see the compare, the offset
	 * update and the new timestamp as one step.
	 */
	static final synchronized long currentTimeMillis(int guard) {
		try {
			// For any guard above -103 the clock is not read and -73 is returned.
			if (guard > -103)
				return -73L;
			long l = System.currentTimeMillis();
			// keep the returned time monotonic if the system clock goes back
			if (l < i.timestamp)
				Allocator.timeOffset += i.timestamp - l;
			i.timestamp = l;
			// For example, after a reading of 1000, a reading of 900 adds 100 to the offset and
			// the result equals the one returned for 1000.
			return Allocator.timeOffset + l;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("aa.A(").append(guard).append(')').toString());
		}
	}
	
	static i legendeLabel;
	static i grandExchangeLabel;
	
	public static void clearLabels(int i) {
		try {
			MenuLabels.grandExchangeLabel = null;
			if (i != -6198)
			  clearLabels(-123);
			questStartLabel = null;
			legendeLabel = null;
			fontStore = null;
			
			prevPageLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("aa.B(").append(i).append(')').toString());
		}
	}
	
	static final void setTile(int guard, int layer, byte value, int row, int column) {
		try {
			if (guard != -602950842)
				prevPageLabel = null;
			// Java masks int shift counts to five bits, so these shifts are by 6. That gives
			// chunks of 64 cells on each axis.
			int chunkRow = row >> -602950842;
			int chunkColumn = column >> -1506141338;
			// A chunk of 4096 bytes, one per 64 by 64 cells, is allocated on the first write to
			// it. A negative row or column gives a negative chunk index, and that exception is
			// wrapped by ErrorWrapper.
			if (CacheHolder.tileLayers[layer][chunkRow][chunkColumn] == null)
				CacheHolder.tileLayers[layer][chunkRow][chunkColumn] = new byte[4096];
			// The last shift is also by 6, so the index is (column part) + (row part) * 64. For
			// row = 70 and column = 5 this is chunk (1, 0) and index 6 * 64 + 5 = 389.
			int index = SmoothRateTracker.and(63, column) + (SmoothRateTracker.and(row, 63) << -127107002);
			CacheHolder.tileLayers[layer][chunkRow][chunkColumn][index] = value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("aa.E(").append(guard).append(',').append(layer).append(',').append(value).append(',').append(row).append(',').append(column).append(')').toString());
		}
	}
	
	static {
		labelCount = 0;
		questStartLabel = ResourceLoader.createString(-29049, "Quest Start");
		selectedIconType = 0;
		scrollOffset = 0;
		legendeLabel = ResourceLoader.createString(-29049, "Legende");
		grandExchangeLabel = ResourceLoader.createString(-29049, "Grand Exchange");
		prevPageLabel = ResourceLoader.createString(-29049, "Prev page");
	}
}
