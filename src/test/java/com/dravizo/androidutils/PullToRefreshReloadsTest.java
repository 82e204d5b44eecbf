/*
 * A PullToRefreshListViewContainer gets an anonymous AbstractFeedArrayAdapter of strings whose
 * refreshQuery only records the requested start and parks the reply in pendingQueryEnd, so the
 * test decides when the query finishes. A drag is dispatched as raw touch events and the looper is
 * advanced for a second, after which exactly one query must have been asked for and the container
 * must report refreshing. Running the parked reply must then stop refreshing and put the returned
 * items in the adapter, newest first.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pulling a feed list down reloads it from its most recent item, and the spinner stops once the items are there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullToRefreshReloadsTest {

	/**
	 * Set by refreshQuery and run by the test; it stays null until a query is asked for, so
	 * running it earlier would throw.
	 */
	private Runnable pendingQueryEnd;
	/**
	 * The start index of each query, in call order.
	 */
	private final List<Integer> queriedStarts = new ArrayList<>();

	@Before
	public void setUp() {
		// the spinner's view animation must run for the refresh to start
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
	}

	@After
	public void tearDown() {
		// These switches are static, so they are turned off again to leave other tests on
		// Robolectric's default view behaviour.
		ShadowView.setUseRealViewAnimations(false);
		ShadowView.setUseRealDrawTraversals(false);
	}

	@Test
	public void pullingTheListDownReloadsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListViewContainer container = new PullToRefreshListViewContainer(activity);
		final AbstractFeedArrayAdapter<String> adapter = new AbstractFeedArrayAdapter<String>(activity, container) {
			@Override
			protected View createView(int position, String object, ViewGroup viewGroup, View convertView) {
				TextView view = new TextView(viewGroup.getContext());
				view.setText(object);
				return view;
			}

			@Override
			protected int getObjectId(String object) {
				// Ids come from hashCode; the two strings returned differ.
				return object.hashCode();
			}

			@Override
			protected int getListWaitViewPosition() {
				return 0;
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				queriedStarts.add(start);
				pendingQueryEnd = new Runnable() {
					@Override
					public void run() {
						// The same start, end and runnables the container passed in are handed
						// back along with the two items, which completes that query.
						queryResult(start, end, preRunnable, postRunnable, Arrays.asList("newest post", "older post"));
					}
				};
			}
		};
		container.setAdapter(adapter);
		activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Only queries caused by the pull below are to be counted.
		queriedStarts.clear();

		// a finger pulls the list down by 400px
		long downTime = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves go from y 20 to 410 in steps of 30, fourteen events in all, after the press at y
		// 10.
		for (int y = 20; y <= 410; y += 30) {
			container.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		// the spinner animates to its place, then tells the refresh listener
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Exactly one query, with start 1; a second query from the pull would fail this.
		assertEquals(Arrays.asList(1), queriedStarts);
		assertTrue(container.isRefreshing());

		// Stands in for the reply arriving, which must end the spinner.
		pendingQueryEnd.run();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(container.isRefreshing());
		// The count equals the two items returned, with the first of them at index 0.
		assertEquals(2, adapter.getCount());
		assertEquals("newest post", adapter.getItem(0));
	}
}
