/*
 * Checks the SmoothRateTracker that PacketBuffer.createTimer returns. Each countTicks call sleeps
 * at least its first argument in milliseconds and returns 1 to 11 ticks, and a caller that waits
 * longer between calls gets more ticks.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PacingTest {

	@Test
	void countTicksGivesOneToElevenTicksAndSleepsTheMinimum() {
		ResourceCache2 timer = PacketBuffer.createTimer((byte) 118);
		assertInstanceOf(SmoothRateTracker.class, timer);
		for (int frame = 0; frame < 30; frame++) {
			long start = System.nanoTime();
			int ticks = timer.countTicks(5, (byte) 92, 20);
			assertTrue(System.nanoTime() - start >= 5_000_000L, "slept less than the minimum");
			assertTrue(ticks >= 1 && ticks <= 11, "ticks " + ticks);
		}
	}

	@Test
	void aSlowCallerGetsMoreTicksThanAFastOne() throws InterruptedException {
		ResourceCache2 fast = PacketBuffer.createTimer((byte) 118);
		int fastTicks = 0;
		for (int frame = 0; frame < 20; frame++)
			fastTicks += fast.countTicks(1, (byte) 92, 20);
		ResourceCache2 slow = PacketBuffer.createTimer((byte) 118);
		int slowTicks = 0;
		for (int frame = 0; frame < 20; frame++) {
			// Over 20 calls, the slow loop must average at least 2 ticks per call and the fast
			// loop at most 1.5.
			Thread.sleep(60);
			slowTicks += slow.countTicks(1, (byte) 92, 20);
		}
		assertTrue(fastTicks <= 30, "fast " + fastTicks);
		assertTrue(slowTicks >= 40, "slow " + slowTicks);
	}
}
