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

   abstract int countTicks(int start, byte check, int end);

   /**
    * Acts only when b is exactly 100; any other value returns without notifying. The whole array
    * is passed, from index 0 to its length.
    */
   static final void releaseArray(i[] lis, byte b) {
      try {
         if(b != 100) {
            return;
         }

         LinkedNode.notifyListeners(0, lis, lis.length, -2);
      } catch (RuntimeException e) {
         // The message records only whether the array was null, never its contents.
         throw ErrorWrapper.wrap(e, "ua.B(" + (lis != null?"{...}":"null") + ',' + b + ')');
      }
   }

   /**
    * Nulls the cached arrays and strings. The static initializer runs only once per class load, so
    * nothing here rebuilds them.
    */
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
