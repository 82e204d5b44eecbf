/*
 * Lists the resources of type T that belong to a given set of course ids, and labels each row with
 * its course code. A refresh shows the wait view. loadSnapshot then issues the item, course and
 * user event requests from the calling thread and builds a Snapshot on a background thread, where
 * it blocks on each result. The finished snapshot goes to showSnapshot on the UI thread, which
 * rebuilds the adapter rows. Subclasses pick the item request and map each item to its course id,
 * user event id, date text and title text. initComponents must run before any snapshot is shown,
 * because showSnapshot uses the adapter and footer that it creates.
 */
package com.jalladex.view.course.items;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CourseItemsPage<T extends AbstractResource> extends SubPage {

	/**
	 * Items, courses and user events gathered for one refresh. Waits on the given requests,
	 * so it must be built off the main thread.
	 */
	public static final class Snapshot<T extends AbstractResource> {

		/**
		 * Holds only the items whose course id, from getCourseId, is in the page's course ids, in
		 * response order. It stays empty when no items callback is given or when its result holds
		 * no resource.
		 */
		@NonNull
		final List<T>                   items   = new ArrayList<>();
		/**
		 * Keyed by course id and limited to the page's course ids. A later course with the same id
		 * replaces an earlier one.
		 */
		@NonNull
		final Map<Integer, SchoolCourse> courses = new HashMap<>();
		/**
		 * Holds every returned user event, keyed by event id and not filtered by course. Rows read
		 * it through getUserEvent.
		 */
		@NonNull
		final Map<Integer, UserEvent>   events  = new HashMap<>();

		Snapshot(@NonNull CourseItemsPage<T> itemsPage,
				 @NonNull Set<Integer> courseIds,
				 @Nullable GetRequestCallBack<ResourcesListResource<T>> itemsCallback,
				 @Nullable GetRequestCallBack<SchoolCourse> courseCallback,
				 @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallback,
				 @Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> eventsCallback) {

			if (itemsCallback != null) {
				ResourcesListResource<T> resList = SLMAPIRequestResult.getResource(itemsCallback.waitAndGetResult());
				if (resList != null) {
					for (T item : resList.resourcesList) {
						// Example: with course ids {5} and items for courses 5 and 7, only the
						// course 5 item is kept.
						if (courseIds.contains(itemsPage.getCourseId(item))) {
							items.add(item);
						}
					}
				}
			}

			// The single course and the listed courses are merged into one list, so the same
			// course-id filter applies to both.
			List<SchoolCourse> courses = new ArrayList<>();
			if (courseCallback != null) {
				SchoolCourse resource = SLMAPIRequestResult.getResource(courseCallback.waitAndGetResult());
				if (resource != null) {
					courses.add(resource);
				}
			}
			if (coursesCallback != null) {
				ResourcesListResource<SchoolCourse> resList = SLMAPIRequestResult.getResource(coursesCallback.waitAndGetResult());
				if (resList != null) {
					courses.addAll(resList.resourcesList);
				}
			}
			for (SchoolCourse course : courses) {
				if (courseIds.contains(course.id)) {
					this.courses.put(course.id, course);
				}
			}

			if (eventsCallback != null) {
				ResourcesListResource<UserEvent> resList = SLMAPIRequestResult.getResource(eventsCallback.waitAndGetResult());
				if (resList != null) {
					for (UserEvent event : resList.resourcesList) {
						events.put(event.id, event);
					}
				}
			}
		}
	}

	/**
	 * Read by loadSnapshot to choose between the single-course and all-courses fetch, and by
	 * Snapshot for filtering.
	 */
	@NonNull
	private final Set<Integer> courseIds;
	private UIBlockAdapter adapter;
	private UIBEmptyStateListFooter emptyFooter;

	protected CourseItemsPage(MainViewManager mainViewManager, @NonNull Set<Integer> courseIds) {
		super(mainViewManager);
		this.courseIds = courseIds;
	}

	private void loadSnapshot(@NonNull ResultCallback2<Snapshot<T>> callback) {
		// Set only when there is exactly one id. An empty set or several ids give null, so all of
		// the user's courses are fetched; with an empty set the filters then keep nothing.
		Integer singleCourseId = courseIds.size() == 1 ?
				courseIds.iterator().next() : null;

		GetRequestCallBack<ResourcesListResource<T>> items = new GetRequestCallBack<>();
		requestItems(courseIds, items);

		// A single course is fetched directly; otherwise all courses are fetched and filtered
		GetRequestCallBack<SchoolCourse> course = null;
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> courses = null;
		if (singleCourseId != null) {
			course = new GetRequestCallBack<>();
			controller.getAccountController().getSchoolCourseById(singleCourseId, course);
		} else {
			courses = new GetRequestCallBack<>();
			controller.getAccountController().getCurrentUserSchoolCourses(courses);
		}

		GetRequestCallBack<ResourcesListResource<UserEvent>> events = new GetRequestCallBack<>();
		controller.getAccountController().getAllUserEvents(events);

		// These copies exist because course and courses are reassigned above. They are therefore
		// not effectively final and cannot be captured by the anonymous Runnable.
		GetRequestCallBack<SchoolCourse> finalCourse = course;
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> finalCourses = courses;
		// The requests are already issued at this point. Only the blocking waits inside the
		// Snapshot constructor run in the background, and the callback is invoked on that
		// background thread.
		controller.runInBackground(new Runnable() {
			@Override
			public void run() {
				callback.result(new Snapshot<>(CourseItemsPage.this, courseIds, items, finalCourse, finalCourses, events));
			}
		});
	}

	@NonNull
	private String getCourseCode(@NonNull Snapshot<T> snapshot, @NonNull T item) {
		// An item whose course is not in the snapshot gets an empty code rather than null.
		SchoolCourse course = snapshot.courses.get(getCourseId(item));
		return course == null ? "" : course.course_code;
	}

	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_coures_items_listing;
	}

	@StringRes
	protected abstract int getEmptyHintResId();

	@Nullable
	@StringRes
	private Integer getEmptyTitleResId() {
		return null;
	}

	@DrawableRes
	protected abstract int getEmptyIconResId();

	@Override
	protected void initComponents(View v) {
		RERecyclerView listView = v.findViewById(R.id.subpage_coures_items_listing_main_listview);

		// The footer starts hidden, and showSnapshot shows it only when a snapshot has no items.
		emptyFooter = UIBlocksContainer.createUIBlock(controller.getMainActivity(),
				new UIBEmptyStateListFooter.Params(controller.getMainActivity())
						.setHintTitleText(getEmptyTitleResId())
						.setHintBodyText(getEmptyHintResId())
						.setIconImageResId(getEmptyIconResId()));
		emptyFooter.setVisible(false);

		// Every row is a UIBMyEventsListItem, filled in showSnapshot from the course code, date
		// text and title text.
		adapter = new UIBlockAdapter(controller.getMainActivity(), UIBMyEventsListItem.Params.class);
		adapter.setFooterView(emptyFooter.getInflatedView());

		listView.setAdapter(adapter);
		adapter.setItemClickListener(createItemClickListener());

	}

	@Nullable
	protected abstract ItemClickListener<AbstractUIBParams> createItemClickListener();

	protected abstract String getDateText(@NonNull T item);

	protected abstract String getTitleText(@NonNull Snapshot<T> snapshot, @NonNull T item);

	protected abstract int getCourseId(@NonNull T item);

	protected abstract int getUserEventId(@NonNull T item);

	protected abstract void requestItems(@NonNull Set<Integer> courseIds, GetRequestCallBack<ResourcesListResource<T>> items);

	@Nullable
	protected UserEvent getUserEvent(@NonNull Snapshot<T> snapshot, @NonNull T item) {
		return snapshot.events.get(getUserEventId(item));
	}

	@UiThread
	private void showSnapshot(@NonNull Snapshot<T> snapshot) {
		// Rows are rebuilt from scratch on each refresh, so no row from an earlier snapshot is
		// left behind.
		adapter.clear();
		for (T item : snapshot.items) {
			UIBMyEventsListItem.Params params = new UIBMyEventsListItem.Params(controller.getMainActivity());
			// The item is attached to the row so that click listeners can get it back from the row
			// params.
			params.setAssociatedObject(item);

			params.setCategoryText(getCourseCode(snapshot, item));
			params.setDateText(getDateText(item));
			params.setTitleText(getTitleText(snapshot, item));

			adapter.addItem(params);
		}
		// The empty-state footer is shown exactly when the filtered item list is empty.
		emptyFooter.setVisible(snapshot.items.isEmpty());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshUIImpl(@NonNull Runnable callBackInMainThread) {
		setWaitViewVisible(true);
		// The snapshot's result callback arrives off the UI thread, so showSnapshot is posted back
		// to the UI thread.
		loadSnapshot(new ResultCallback2<Snapshot<T>>() {
			@Override
			public void result(@NonNull Snapshot<T> snapshot) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSnapshot(snapshot);
					}
				});
				setWaitViewVisible(false);
				// The main-thread callback is posted after showSnapshot and the wait view, so it
				// runs once the rows are shown.
				controller.getMainActivity().runOnUiThread(callBackInMainThread);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// The list is reloaded each time the page is added.
		refreshUI();
	}

}
