/**
 * Holds static state shared across the program, such as chunkSecondShapes, which
 * MapTileLoader.applyTileLayers sets for the current chunk, and the fixed-size timestamps and
 * keyRing buffers. printJoined passes a whole array of strings on to LinkedNode.printJoined.
 * resetAll sets the array and string fields to null, while offset, cursor and viewCentreY keep
 * their values.
 */
abstract class ResourceCache2 {
   static int offset;
   static byte[] chunkSecondShapes;
   static int[] keyRing;
   static i helmetShop;
   static i fonts;
   static long[] timestamps;
   static int cursor;
   static int[] spriteOffsetsX;
   static int viewCentreY;

   public ResourceCache2() {
   }

   abstract int countTicks(int maxStep, byte guard, int limit);

   /**
    * Acts only when guard is exactly 100; any other value returns without printing. The whole
    * array is joined, from index 0 to its length.
    */
   static final void printJoined(i[] parts, byte guard) {
      try {
         if(guard != 100) {
            return;
         }

         LinkedNode.printJoined(0, parts, parts.length, -2);
      } catch (RuntimeException e) {
         // A null parts with guard 100 fails at parts.length and is rethrown tagged
         // ua.B(null,100); the array's contents never appear in the tag.
         throw ErrorWrapper.wrap(e, "ua.B(" + (parts != null?"{...}":"null") + ',' + guard + ')');
      }
   }

   public static void resetAll(boolean flag) {
      try {
         keyRing = null;
         helmetShop = null;
         fonts = null;
         if(flag) {
            helmetShop = null;
         }

         chunkSecondShapes = null;
         spriteOffsetsX = null;
         timestamps = null;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrap(e, "ua.C(" + flag + ')');
      }
   }

   static {
      helmetShop = ResourceLoader.createString(-29049, "Helmet Shop");
      fonts = ResourceLoader.createString(-29049, "fonts");
      timestamps = new long[32];
      viewCentreY = 0;
      keyRing = new int[128];
   }
}
