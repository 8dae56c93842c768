/**
 * Keeps encoded label strings and per-chunk map state as static fields, and copies one chunk of
 * the scene's tile and overlay grids into current-chunk fields owned by other classes.
 * applyTileLayers takes the chunk index from TextUtil.chunkY and ByteUtil.chunkX, so both must be
 * set before it is called. clearMapState drops references set up by the static initialiser, and
 * its argument decides how many are dropped.
 */
final class MapTileLoader {
   static i furnace = ResourceLoader.createString(-29049, "Furnace");
   static int loadCount;
   static i mapLabel;
   static long lastTime;
   static i requestLabel;
   static i locFile;
   static int[] spriteHeights;
   static i mapName;
   static i overlay2File = ResourceLoader.createString(-29049, "overlay2)3dat");

   public MapTileLoader() {
   }

   /**
    * Copies the cell at [chunkY][chunkX] of each layer into a shared field. An absent
    * cell sets the field to null, so no value from an earlier cell survives.
    */
   static final void applyTileLayers(int i) {
      // debugFlag is read once into a local, so every branch below sees the same value for the
      // whole call. When it is nonzero, each present cell of layers 0, 1 and 3 and of the two
      // overlay grids ends as null.
      int dbg = mapview.debugFlag;

      try {
         if(null != CacheHolder.tileLayers[0][TextUtil.chunkY][ByteUtil.chunkX]) {
            IntHashTable.chunkWalls = CacheHolder.tileLayers[0][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               IntHashTable.chunkWalls = null;
            }
         } else {
            IntHashTable.chunkWalls = null;
         }

         if(null != CacheHolder.tileLayers[1][TextUtil.chunkY][ByteUtil.chunkX]) {
            GameCanvas.chunkMapScenes = CacheHolder.tileLayers[1][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               GameCanvas.chunkMapScenes = null;
            }
         } else {
            GameCanvas.chunkMapScenes = null;
         }

         // Only the first two layers are applied when i is -124 or more. For example, -124 returns
         // here, while -125 goes on to layers 2 to 4, the overlays and the floor colours.
         if(i >= -124) {
            return;
         }

         // This is tested the other way round from layer 0, but with debugFlag 0 the result is the
         // same: the field takes the cell, or null when the cell is absent.
         if(CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX] == null) {
            IntHashTable.chunkIcons = null;
            if(dbg != 0) {
               IntHashTable.chunkIcons = CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX];
            }
         } else {
            IntHashTable.chunkIcons = CacheHolder.tileLayers[2][TextUtil.chunkY][ByteUtil.chunkX];
         }

         if(CacheHolder.tileLayers[3][TextUtil.chunkY][ByteUtil.chunkX] != null) {
            ResourceStore.chunkShapes = CacheHolder.tileLayers[3][TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               ResourceStore.chunkShapes = null;
            }
         } else {
            ResourceStore.chunkShapes = null;
         }

         if(CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX] == null) {
            ResourceCache2.chunkSecondShapes = null;
            if(dbg != 0) {
               ResourceCache2.chunkSecondShapes = CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX];
            }
         } else {
            ResourceCache2.chunkSecondShapes = CacheHolder.tileLayers[4][TextUtil.chunkY][ByteUtil.chunkX];
         }

         if(SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX] != null) {
            SpriteRenderer.chunkOverlays = SceneState.overlayChunks[TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               SpriteRenderer.chunkOverlays = null;
            }
         } else {
            SpriteRenderer.chunkOverlays = null;
         }

         if(null != ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX]) {
            PacketBuffer.chunkSecondOverlays = ResourceStore.secondOverlayChunks[TextUtil.chunkY][ByteUtil.chunkX];
            if(dbg != 0) {
               PacketBuffer.chunkSecondOverlays = null;
            }
         } else {
            PacketBuffer.chunkSecondOverlays = null;
         }

         // A missing floor colour chunk leaves chunkFloorColors null and returns, unless debugFlag is set. In
         // that case the null cell is assigned below.
         if(ImageLoader.floorColors[TextUtil.chunkY][ByteUtil.chunkX] == null) {
            SceneState.chunkFloorColors = null;
            if(dbg == 0) {
               return;
            }
         }

         SceneState.chunkFloorColors = ImageLoader.floorColors[TextUtil.chunkY][ByteUtil.chunkX];
      } catch (RuntimeException e) {
         // Any RuntimeException is rethrown wrapped with a tag that names the argument; for i =
         // -125 the tag is v.A(-125).
         throw ErrorWrapper.wrap(e, "v.A(" + i + ')');
      }
   }

   public static void clearMapState(int i) {
      try {
         locFile = null;
         mapLabel = null;
         spriteHeights = null;
         // For i of -43 or more, only locFile, mapLabel and spriteHeights are cleared; -44 or less
         // also clears mapName, requestLabel and furnace. loadCount, lastTime and overlay2File are
         // left unchanged.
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
      // Runs after the field initialisers of furnace and overlay2File, which come earlier in the
      // text, so every label string exists once the class is loaded.
      mapName = ResourceLoader.createString(-29049, "map");
      mapLabel = ResourceLoader.createString(-29049, "map");
      loadCount = 0;
      lastTime = 0L;
      requestLabel = ResourceLoader.createString(-29049, "Requesting");
      locFile = ResourceLoader.createString(-29049, "loc)3dat");
   }
}
