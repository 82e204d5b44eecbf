/*
 * Shows a paged list of the user's attendance logs, filtered by an activity type and a search text
 * that the page keeps in its own fields. initComponents builds three things: a category fetcher
 * offering three fixed types, a feed adapter whose refreshQuery asks the webservice for a range of
 * logs with the current type and text, and a title search bar that reloads when the text is at
 * least three characters long. Picking a category or a school change calls refreshUI, whose run
 * clears the adapter and loads the most recent range. Tapping a row opens a page chosen by the
 * log's attendance_type. initComponents must run before refreshUIRun and the hint update, since
 * both use objects it creates.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceGlobalLog;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Page that shows a user's global attendance logs (for events, calendars and service providers)
 *
 */
public class MyActivitiesSubPage extends AbstractSubPage{

	/**
	 * Null until initCategoriesFetcher runs; the hint update checks for null and then falls back
	 * to the page title.
	 */
	private CategorySelectionSubPage.SelectableCategoriesFetcher categoriesFetcher = null;
	/**
	 * Starts empty rather than null so the length checks in performSearch and refreshQuery need no
	 * null test.
	 */
	private String searchText = "";
	
	/**
	 * Passed through UnifiedAttendanceLogType.getById on every query, and matched against category
	 * ids to choose the search hint.
	 */
	@Nullable
	private Integer selectedTypeId = null;
	
	private UITitleSearchInfo<Void> uiSearchInfo;
	
	private AbstractFeedArrayAdapter<UnifiedAttendanceLog> activitiesListAdapter;
	private OLLAListView activitiesListView;
	
	public MyActivitiesSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_activities;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_ACTIVITIES;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_my_activities;
	}
	
	
	/**
	 * The categories are three fixed log types built locally, not loaded from the server. The
	 * all-activities label is handed to the fetcher, and fetching starts at once.
	 */
	private void initCategoriesFetcher() {
		this.categoriesFetcher = new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, this.controller.getMainActivity().getString(R.string.all_activities)) {
			
			@Override
			protected void startFetchingCategoriesRun() {
				List<CategorySelectionSubPage.SelectableCategory> categories = new ArrayList<CategorySelectionSubPage.SelectableCategory>();
				
				// Category ids are the type enum ids, so a selected id can be mapped back through
				// getById in refreshQuery.
				categories.add(new CategorySelectionSubPage.SelectableCategory(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.id, MyActivitiesSubPage.this.controller.getMainActivity().getString(R.string.events)));
				categories.add(new CategorySelectionSubPage.SelectableCategory(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.id, MyActivitiesSubPage.this.controller.getMainActivity().getString(R.string.services)));
				categories.add(new CategorySelectionSubPage.SelectableCategory(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.id, MyActivitiesSubPage.this.controller.getMainActivity().getString(R.string.orientation_calendars)));
				
				this.categoriesFetchResult(categories);
			}
			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				// Receives the current selectedTypeId. On a pick, the id is stored before the
				// refresh because refreshQuery reads the field.
				return new CategorySelectionSubPage(MyActivitiesSubPage.this.mainView, this, MyActivitiesSubPage.this.selectedTypeId) {
					
					@Override
					protected void categorySelected(Integer categoryId) {
						MyActivitiesSubPage.this.selectedTypeId = categoryId;
						MyActivitiesSubPage.this.updateSearchEditTextHint();
						MyActivitiesSubPage.this.refreshUI(); //refresh list
					}
				};
			}
		};
		this.categoriesFetcher.startFetchingCategories();
	}
	
	/**
	 * Posts the hint change with runOnUiThread, so callers need not be on the UI thread.
	 */
	private void updateSearchEditTextHint() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MyActivitiesSubPage.this.updateSearchEditTextHintRun();
			}
		});
	}
	
	/**
	 * The hint is "search in X", where X is the name of the category whose id equals
	 * selectedTypeId. If the fetcher is null or no id matches, X is the page title. isObjectsEqual
	 * allows a null id to be compared. For example, a selected service-provider id gives the
	 * services string.
	 */
	private void updateSearchEditTextHintRun() {
		
		String title = this.getTitleString();
		
		if (this.categoriesFetcher != null) {
			for (CategorySelectionSubPage.SelectableCategory selectableCategory : this.categoriesFetcher.getAvailableCategories()) {
				if (Utils.isObjectsEqual(selectableCategory.categoryId, this.selectedTypeId)) {
					title = selectableCategory.categoryName;
					break;
				}
			}
		}
		this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, title));
	}
	
	@Override
	public void initComponents(View view) {
		
		// Created first so the hint update later in this method can look up category names.
		this.initCategoriesFetcher();
		
		this.activitiesListView = (OLLAListView) view.findViewById(R.id.subpage_my_activities_listview);
		
		
		this.activitiesListAdapter = new AbstractFeedArrayAdapter<UnifiedAttendanceLog>(this.controller.getMainActivity(), this.activitiesListView) {
			
			
			// Returns a day header only for the first row, or when this row's check-in day differs
			// from the previous row's; otherwise null. Logs from the same day thus share one
			// header. If the previous item is null, the header is shown.
			@Nullable
			private String getHeaderText(int position, @NonNull UnifiedAttendanceLog attendance) {
				
				// checkin_epoch is in seconds. Multiplying by 1000L gives milliseconds in long
				// arithmetic; an int product would overflow, since 1,500,000,000 × 1000 exceeds
				// the int range.
				Day currentEventDay = new Day(attendance.checkin_epoch * 1000L);
				boolean showDateHeader = true;
				if (position != 0) {
					UnifiedAttendanceLog previousAttendance = this.getItem(position - 1);
					if (previousAttendance != null) {
						Day previousEventLogDay = new Day(previousAttendance.checkin_epoch * 1000L);
						showDateHeader = (!previousEventLogDay.equals(currentEventDay));
					}
				}
				
				if (showDateHeader == false) {
					return null;
				}
				
				return RETimeFormatter.calendarDayHeaderToString(MyActivitiesSubPage.this.controller.getMainActivity(), RETimeFormatter.REDate.fromGC(currentEventDay.getGregorianCalendar()));
			}
			
			// Every log gets id 0, and none is marked ignored or duplicate, so these hooks filter
			// nothing out.
			@Override
			protected int getObjectId(UnifiedAttendanceLog object) {
				return 0;
			}
			
			@Override
			protected boolean isIgnoredObject(UnifiedAttendanceLog object) {
				return false;
			}
			
			@Override
			protected boolean isDuplicateObject(UnifiedAttendanceLog object) {
				return false;
			}
			
			@Override
			protected View createView(int position, UnifiedAttendanceLog item, ViewGroup parent, View convertView) {
				UIBAttendanceGlobalLog attendanceUIB = UIBlocksContainer.getAsViewHolder(MyActivitiesSubPage.this.controller.getMainActivity(), UIBAttendanceGlobalLog.class, convertView);
				// The header depends on the neighbouring item, so it is recomputed each time a row
				// view is built.
				attendanceUIB.setAttendanceData(this.getHeaderText(position, item), item);
				return attendanceUIB.getInflatedView();
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(MyActivitiesSubPage.this.controller.getMainActivity(), R.drawable.empty_rocket, MyActivitiesSubPage.this.controller.getMainActivity().getString(R.string.no_activities), null, null);
			}

			@Override
			protected void refreshQuery(final int startIndex, final int endIndex, final Runnable preRunnable, final Runnable postRunnable) {
			
				// Text shorter than three characters is sent as null: "ab" queries unfiltered,
				// while "abc" filters.
				String queryText = MyActivitiesSubPage.this.searchText;
				if (queryText.length() < 3) {
					queryText = null;
				}
				
				// The callback hands the range and both runnables back to queryResult so the
				// adapter can place this page of results.
				MyActivitiesSubPage.this.controller.getWebserviceAPISubController().getUnifiedAttendanceLog(UnifiedAttendanceLog.UnifiedAttendanceLogType.getById(MyActivitiesSubPage.this.selectedTypeId), queryText, startIndex, endIndex, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<UnifiedAttendanceLog> r) {
						queryResult(startIndex, endIndex, preRunnable, postRunnable, r);
					}
				});
			}
		};
		
		
		
		this.uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, view) {
			
			@Override
			protected void performSearch(String newSearchText, final Callback<List<Void>> callback) {
				// Reloads only if the old or new text has at least three characters. "a" to "ab"
				// skips the reload, because both queries would be unfiltered. "abc" to "ab"
				// reloads to drop the filter. The callback is answered after the reload or at
				// once, always with null because the type is Void.
				String oldSearchText = MyActivitiesSubPage.this.searchText;
				MyActivitiesSubPage.this.searchText = newSearchText;
				if ((oldSearchText.length() >= 3) || (newSearchText.length() >= 3)) {
					MyActivitiesSubPage.this.activitiesListAdapter.refreshMostRecent(new Runnable() {
						
						@Override
						public void run() {
							callback.result(null);
						}
					});
				}
				else {
					callback.result(null);
				}
			}
			
			@Override
			protected void searchResultListChanged(List<Void> resultList) {
				//nothing
			}
		};
		// Called only now, because the hint is written into uiSearchInfo's edit text.
		this.updateSearchEditTextHint();
		this.activitiesListView.addOnScrollListener(this.uiSearchInfo.getOnListViewScrollListener());
		
		
		this.activitiesListView.setAdapter(this.activitiesListAdapter);
		
		this.activitiesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				
				// The item is read by position from the list view's own adapter.
				UnifiedAttendanceLog attendance = (UnifiedAttendanceLog) MyActivitiesSubPage.this.activitiesListView.getAdapter().getItem(position);
				if (attendance == null) {
					return;
				}
				
				// attendance_type is compared with each type's resourcePath. Campus events open by
				// the related object's id; user events and service providers open summary pages by
				// its parent_id. Other types open nothing, but the action is still reported
				// complete.
				if (attendance.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath)) {
					MyActivitiesSubPage.this.openPage(new EventDetailsSubPage(MyActivitiesSubPage.this.mainView, attendance.related_obj.id));
				}
				else if (attendance.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.resourcePath)) {
					MyActivitiesSubPage.this.openPage(new SchoolCalendarAttendanceSummarySubPage(MyActivitiesSubPage.this.mainView, attendance.related_obj.parent_id));
				}
				else if (attendance.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.resourcePath)) {
					MyActivitiesSubPage.this.openPage(new ServiceAttendanceSummarySubPage(MyActivitiesSubPage.this.mainView, attendance.related_obj.parent_id));
				}
				
				callback.onUIActionCompleted();
			}
		});
		
		// A school change reloads the list from scratch.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged(){
				MyActivitiesSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// Clearing and notifying first drops rows from the previous filter or school before the
		// first range is queried.
		this.activitiesListAdapter.clear();
		this.activitiesListAdapter.notifyDataSetChanged();
		
		this.activitiesListAdapter.refreshMostRecent();
	}
}
