/*
 * Checks RecyclerAdapter paging with a page size of 3 on a RecyclerView in a plain host Activity;
 * loadPage only records each [start, end] and its callback. answer replies to the newest callback,
 * then measures and lays the list out at 480×4000 so every row is bound, and binding the last row
 * is what asks for the next page. The tests check the range of that request, that a short page
 * ends paging, and that a failed page keeps the rows and attaches the retry view. JUnit builds a
 * new instance per test, so these fields start empty each time.
 */
package com.jalladex.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A paged list asks for the next page when its last row is shown, stops after a short page, and keeps its rows when a page fails. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerPagingTest {

	private final List<int[]> requests = new ArrayList<>();
	private final List<ItemLoadCallback<String>> callbacks = new ArrayList<>();
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Only built, not set up; it is the context the adapter and row params need.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
	private final RecyclerView list = new RecyclerView(host);
	/**
	 * Set by createRetryView, so it stays null until the adapter asks for a retry view.
	 */
	private TextView retryView;

	private final RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(activity, list, UIBImageRowItem.Params.class) {
		@Override
		protected void loadPage(int start, int end, @NonNull ItemLoadCallback<String> callback) {
			requests.add(new int[] {start, end});
			callbacks.add(callback);
		}

		@Override
		protected int getObjectId(@NonNull String object) {
			return object.hashCode();
		}

		@Override
		protected AbstractUIBParams createItemParams(@NonNull String object) {
			return new UIBImageRowItem.Params(activity).setTitle(object).setAssociatedObject(object);
		}

		@Override
		protected int getPageSize() {
			// With 3 per page, the first request covers 1–3 and the next 4–6.
			return 3;
		}

		@Override
		protected View createRetryView() {
			retryView = new TextView(host);
			return retryView;
		}
	};

	/**
	 * The layout manager and adapter are set before the list is shown, and refresh then issues the
	 * first load.
	 */
	private void showList() {
		list.setLayoutManager(new LinearLayoutManager(host));
		list.setAdapter(adapter);
		host.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter.refresh();
	}

	private void answer(List<String> page) {
		callbacks.get(callbacks.size() - 1).onItemsLoaded(page);
		// the rows change on the UI thread, then are laid out and the last one is bound
		shadowOf(Looper.getMainLooper()).idle();
		// An explicit 4000px-tall layout fits every row, so the last one is bound and can trigger
		// the next load.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showingTheLastRowAsksForTheNextPage() {
		showList();
		answer(List.of("a", "b", "c"));

		// Request 0 comes from refresh; request 1 comes from binding row "c" and must cover 4 to
		// 6.
		assertEquals(2, requests.size());
		assertEquals(4, requests.get(1)[0]);
		assertEquals(6, requests.get(1)[1]);
	}

	@Test
	public void aShortPageStopsThePaging() {
		showList();
		answer(List.of("a", "b", "c"));
		// One item is fewer than the page size of 3, so no third request follows, and 3 + 1 gives
		// 4 rows.
		answer(List.of("d"));

		assertEquals(2, requests.size());
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void aFailedPageKeepsTheRowsAndShowsRetry() {
		showList();
		answer(List.of("a", "b", "c"));
		// A null page counts as a failed load: the three rows stay, and the retry view is created
		// and added as a child of the list.
		answer(null);

		assertEquals(3, adapter.getCount());
		assertNotNull(retryView);
		assertEquals(list, retryView.getParent());
	}
}
