final class MapTileLoader {
   static i furnace = ResourceLoader.createString(-29049, "Furnace");
   static int loadCount;
   static i mapLabel;
   static long lastTime;
   static i requestLabel;
   static i locData;
   static int[] spriteHeights;
   static i mapName;
   static i mapIndex = ResourceLoader.createString(-29049, "overlay2)3dat");

   public MapTileLoader() {
   }

   /**
    * Copies the cell at [chunkY][chunkX] of each layer into a shared field. An absent
    * cell sets the field to null, so no value from an earlier cell survives.
    */
   static final void applyTileLayers(int i) {
      int dbg = mapview.debugFlag;

      try {
         if(null != CacheHolder.tileLayers[0][TextUtil.chunkY][ByteUtil.chunkX]) {
            IntHashTable.sharedBytes = CacheHolder.tileLayers[0][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               IntHashTable.sharedBytes = null;
            }
         } else {
            IntHashTable.sharedBytes = null;
         }

         if(null != CacheHolder.tileLayers[1][TextUtil.chunkY][ByteUtil.chunkX]) {
            GameCanvas.spriteData = CacheHolder.tileLayers[1][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               GameCanvas.spriteData = null;
            }
         } else {
            GameCanvas.spriteData = null;
         }

         // Layers 0 and 1 are always applied. The remaining layers and tables are applied only
         // when i is -125 or lower; for example, i = -124 stops here.
         if(i >= -124) {
            return;
         }

         if(CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX] == null) {
            IntHashTable.sharedBuffer = null;
            if(dbg != 0) {
               IntHashTable.sharedBuffer = CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX];
            }
         } else {
            IntHashTable.sharedBuffer = CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX];
         }

         if(CacheHolder.tileLayers[3][TextUtil.chunkY][ByteUtil.chunkX] != null) {
            ResourceStore.buffer = CacheHolder.tileLayers[3][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               ResourceStore.buffer = null;
            }
         } else {
            ResourceStore.buffer = null;
         }

         if(CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX] == null) {
            ResourceCache2.buffer = null;
            if(dbg != 0) {
               ResourceCache2.buffer = CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX];
            }
         } else {
            ResourceCache2.buffer = CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX];
         }

         if(SceneState.slots[TextUtil.chunkY][ByteUtil.chunkX] != null) {
            SpriteRenderer.imageLoader = SceneState.slots[TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               SpriteRenderer.imageLoader = null;
            }
         } else {
            SpriteRenderer.imageLoader = null;
         }

         if(null != ResourceStore.tiles[TextUtil.chunkY][ByteUtil.chunkX]) {
            PacketBuffer.cachedLoader = ResourceStore.tiles[TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               PacketBuffer.cachedLoader = null;
            }
         } else {
            PacketBuffer.cachedLoader = null;
         }

         // A missing height cell leaves valueTable null and returns, unless debugFlag is set. In
         // that case the null cell is assigned below.
         if(ImageLoader.tileHeights[TextUtil.chunkY][ByteUtil.chunkX] == null) {
            SceneState.valueTable = null;
            if(dbg == 0) {
               return;
            }
         }

         SceneState.valueTable = ImageLoader.tileHeights[TextUtil.chunkY][ByteUtil.chunkX];
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "v.A(" + i + ')');
      }
   }

   /**
    * The first three fields are always cleared. The others are cleared only when i is -44 or
    * lower.
    */
   public static void clearMapState(int i) {
      try {
         locData = null;
         mapLabel = null;
         spriteHeights = null;
         if(i >= -43) {
            return;
         }

         mapName = null;
         requestLabel = null;
         furnace = null;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "v.B(" + i + ')');
      }
   }

   static {
      mapName = ResourceLoader.createString(-29049, "map");
      mapLabel = ResourceLoader.createString(-29049, "map");
      // Both counters start from zero when the class loads.
      loadCount = 0;
      lastTime = 0L;
      requestLabel = ResourceLoader.createString(-29049, "Requesting");
      locData = ResourceLoader.createString(-29049, "loc)3dat");
   }
}
