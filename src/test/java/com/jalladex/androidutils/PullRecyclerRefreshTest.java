/*
 * Checks pull-to-refresh on an REPullRecyclerView hosted in a plain Activity, fed by a
 * RecyclerAdapter whose loadPage only records the start index and the callback, so the test
 * decides when and what each page answers. After the first page is answered, a finger drag is
 * dispatched, the main looper runs for a second, and exactly one reload from start 1 must be
 * requested. Answering that reload must stop the spinner and leave two rows. setUp turns on real
 * view animations and draw traversals, and tearDown turns them off so other tests keep the
 * defaults.
 */
package com.jalladex.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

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
import java.util.List;

/** Pulling a paged list down reloads it from its first page, and the spinner stops once that page is there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullRecyclerRefreshTest {

	@Before
	public void setUp() {
		// the spinner's view animation must run for the refresh to start
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
	}

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
		ShadowView.setUseRealDrawTraversals(false);
	}

	@Test
	public void pullingTheListDownReloadsTheFirstPage() {
		// The host activity is fully set up so views can attach; MainActivity is only built and
		// serves as the context for the adapter and row params.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		final List<Integer> starts = new ArrayList<>();
		final List<ItemLoadCallback<String>> callbacks = new ArrayList<>();
		REPullRecyclerView pullList = new REPullRecyclerView(host);
		pullList.getRecyclerView().setLayoutManager(new LinearLayoutManager(host));
		RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(activity, pullList, UIBImageRowItem.Params.class) {
			@Override
			protected void loadPage(int start, int end, @NonNull ItemLoadCallback<String> callback) {
				starts.add(start);
				callbacks.add(callback);
			}

			@Override
			protected int getObjectId(@NonNull String object) {
				return object.hashCode();
			}

			@Override
			protected AbstractUIBParams createItemParams(@NonNull String object) {
				return new UIBImageRowItem.Params(activity).setTitle(object);
			}
		};
		host.setContentView(pullList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// refresh triggers the first loadPage, whose callback is answered by hand on the next
		// line.
		adapter.refresh();
		callbacks.get(0).onItemsLoaded(List.of("old post"));
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so that only loads caused by the pull are counted below.
		starts.clear();

		// a finger pulls the list down by 400px
		long downTime = SystemClock.uptimeMillis();
		pullList.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// y runs 20, 50, … 410 in 30px steps, 14 move events after the down at y 10, before the up
		// at y 410.
		for (int y = 20; y <= 410; y += 30) {
			pullList.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullList.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		// One second of looper time lets the spinner animation run to the point where the refresh
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Exactly one load, from start 1: the pull reloads the first page rather than the next
		// one.
		assertEquals(List.of(1), starts);
		// The newest callback belongs to the refresh, so its answer replaces the list.
		callbacks.get(callbacks.size() - 1).onItemsLoaded(List.of("new post", "old post"));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(pullList.isRefreshing());
		assertEquals(2, adapter.getCount());
	}
}
