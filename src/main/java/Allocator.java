final class Allocator {

	static int[] spriteOffsetsY;
	// Added to the clock after it went back, so MenuLabels.currentTimeMillis never falls.
	static long timeOffset;
	static i allocated = ResourceLoader.createString(-29049, "Allocated");
	static i spare = ResourceLoader.createString(-29049, "Spare");
	static i pool = ResourceLoader.createString(-29049, "Pool");
	/**
	 * Same text as allocated; createString interns, so both fields refer to one object.
	 */
	static i allocatedLabel = ResourceLoader.createString(-29049, "Allocated");
}
