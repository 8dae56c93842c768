import java.awt.Canvas;

class WorldBuilder extends LinkedNode {
   static Canvas canvas;
   static volatile int mouseX;
   static int[] crcTable = new int[256];
   static i titleLabel = ResourceLoader.createString(-29049, "(U");
   static ArchiveReader[] entries;
   static volatile long lastMillis = 0L;

   /**
    * Builds one Entity per index below SceneState.spriteCount, so every per-index array read here
    * needs at least that many entries. A spriteCount of 0 gives an empty array. fullWidth, fullHeight
    * and palette are shared by every entity.
    */
   static final Entity[] buildEntities(int i) {
      int dbg = mapview.debugFlag;

      try {
         Entity[] result = new Entity[SceneState.spriteCount];
         if(i <= 126) {
            buildEntities(67);
         }

         int n = 0;

         while(n < SceneState.spriteCount) {
            Entity obj = new Entity();
            obj.fullWidth = Bzip2Buffers.spriteFullWidth;
            obj.fullHeight = NodeCache.spriteFullHeight;
            obj.offsetX = ResourceCache2.spriteOffsetsX[n];
            obj.offsetY = Allocator.spriteOffsetsY[n];
            obj.width = Input.spriteWidths[n];
            obj.height = MapTileLoader.spriteHeights[n];
            obj.palette = PacketBuffer.spritePalette;
            obj.pixels = IntHashTable.spritePixels[n];
            result[n] = obj;
            ++n;
            if(dbg != 0) {
               break;
            }
         }

         // Runs only after every index has been read into the entities.
         IntHashTable.clearSpriteTables((byte)36);
         return result;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "w.G(" + i + ')');
      }
   }

   public static void clearState(boolean b) {
      try {
         titleLabel = null;
         if(!b) {
            return;
         }

         entries = null;
         crcTable = null;
         canvas = null;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "w.H(" + b + ')');
      }
   }

   /**
    * Returns false without decoding when the archive yields no data. It returns true once the data
    * has been passed to decodeSprites. Any guard other than 1 also drops titleLabel.
    */
   static final boolean loadSpriteFile(Archive archive, int guard, int fileId, int groupId) {
      try {
         byte[] data = archive.loadFile(true, groupId, fileId);
         if(null == data) {
            return false;
         } else {
            if(guard != 1) {
               titleLabel = null;
            }

            GameCanvas.decodeSprites(data, true);
            return true;
         }
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "w.I(" + (archive != null?"{...}":"null") + ',' + guard + ',' + fileId + ',' + groupId + ')');
      }
   }

   static {
      mouseX = -1;

      // CRC-32 lookup table (reflected polynomial)
      int n;
      for(n = 0; n < 256; ++n) {
         int crc = n;

         // One shift per bit of the byte index, so crcTable[n] is the CRC of the single byte n.
         // For example, crcTable[0] stays 0.
         for(int i1 = 0; i1 < 8; ++i1) {
            if((crc & 1) == 1) {
               crc = crc >>> 1 ^ -306674912;
            } else {
               crc >>>= 1;
            }
         }

         crcTable[n] = crc;
      }

   }
}
