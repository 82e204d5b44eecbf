package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.utils.throttle.RefreshThrottle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A refresh asked for while one runs is not started; it is run once the running one ends, then its follow-up runs. */
public class RefreshThrottleTest {

	@Test
	public void aRefreshAskedForWhileOneRunsWaitsForIt() {
		final List<String> ran = new ArrayList<>();
		RefreshThrottle throttle = new RefreshThrottle();

		assertTrue(throttle.canRun(() -> ran.add("first done")));
		assertFalse(throttle.canRun(() -> ran.add("second done")));
		assertFalse(throttle.canRun());

		// the first refresh ends: its follow-up runs, and the caller is told to refresh again
		assertTrue(throttle.consumeRetry());
		assertEquals(List.of("first done"), ran);

		// the repeated refresh starts, serves the waiting request, and nothing more is pending
		assertTrue(throttle.canRun());
		assertFalse(throttle.consumeRetry());
		assertEquals(List.of("first done", "second done"), ran);
	}
}
