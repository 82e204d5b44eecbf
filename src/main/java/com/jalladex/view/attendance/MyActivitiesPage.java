/*
 * Shows a paged, searchable list of the user's attendance logs, grouped under day headers, with an
 * optional category filter. initComponents wires an adapter, a search header and a row click
 * listener to the list view. Each time the adapter loads a page, refreshQuery reads the current
 * searchText and either filterId or the fixed filter from getDefaultFilter. Picking a category
 * clears and reloads the list through refreshUI, and search text changes reload it through
 * refreshMostRecent. Subclasses can supply a fixed filter, which means no category picker is
 * created, or turn off row selection.
 */
package com.jalladex.view.attendance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog.UnifiedAttendanceLogType;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage.Category;
import com.jalladex.view.categoryselection.CategorySelectionSubPage.CategoryProvider;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceGlobalLog;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.core.model.listener.ModelListener;

import java.util.ArrayList;
import java.util.List;

public class MyActivitiesPage extends SubPage {
	private OLLAListView listView;
	private AbstractFeedArrayAdapter<UnifiedAttendanceLog> adapter;
	private SearchHeader<Void> searchBar;
	
	/**
	 * Stays null when a subclass supplies a fixed filter, because createFilterPicker runs only
	 * when getDefaultFilter returns null; the search hint then falls back to the page title.
	 */
	@Nullable
	private CategoryProvider filterPicker = null;
	
	/**
	 * Starts empty so the length checks in performSearch and refreshQuery have a value before the
	 * first search is typed.
	 */
	private String searchText = "";
	
	/**
	 * Selected category id, where null means no category has been picked; refreshQuery ignores it
	 * when a fixed filter exists.
	 */
	@Nullable
	private Integer filterId = null;
	
	public MyActivitiesPage(MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Posts the hint update to the main thread so it can be called from the category callback as
	 * well as from initComponents.
	 */
	private void refreshHintOnUiThread() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshSearchHint();
			}
		});
	}
	
	/**
	 * Starts from the page title and swaps in the name of the category whose id equals filterId.
	 * For example, with filterId equal to the service type id, the hint uses the "services" label;
	 * if no category matches, the title is kept.
	 */
	private void refreshSearchHint() {
		String searchTargetName = getTitleString();
		if (filterPicker != null) {
			for (Category c : filterPicker.getCategories()) {
				if (Utils.isObjectsEqual(c.id, filterId)) {
					searchTargetName = c.name;
					break;
				}
			}
		}
		searchBar.getSearchEditText().setHint(controller.getMainActivity().getString(R.string.search_in_x, searchTargetName));
	}
	
	/**
	 * Builds the picker whose sub page opens with the current filterId preselected. doRefresh
	 * lists three fixed categories, each keyed by an attendance log type id.
	 */
	private void createFilterPicker() {
		filterPicker = new CategoryProvider(mainView, this, controller.getMainActivity().getString(R.string.all_activities)) {
			@Override
			protected CategorySelectionSubPage createSubPage() {
				return new CategorySelectionSubPage(MyActivitiesPage.this.mainView, this, MyActivitiesPage.this.filterId) {
					@Override
					protected void onCategorySelected(Integer categoryId) {
						// filterId must be stored before refreshUI, since the reload reads it in
						// refreshQuery.
						MyActivitiesPage.this.filterId = categoryId;
						MyActivitiesPage.this.refreshHintOnUiThread();
						MyActivitiesPage.this.refreshUI();
					}
				};
			}
			
			@Override
			protected void doRefresh() {
				List<Category> allCategories = new ArrayList<Category>();
				
				allCategories.add(new Category(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.id, MyActivitiesPage.this.controller.getMainActivity().getString(R.string.events)));
				allCategories.add(new Category(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.id, MyActivitiesPage.this.controller.getMainActivity().getString(R.string.services)));
				allCategories.add(new Category(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.id, MyActivitiesPage.this.controller.getMainActivity().getString(R.string.orientation_calendars)));
				
				setCategories(allCategories);
			}
		};
		
		// Fills the category list through doRefresh so the hint can resolve the selected name.
		filterPicker.refresh();
	}
	
	@DrawableRes
	protected int getEmptyImageRes() {
		return R.drawable.empty_rocket;
	}
	
	@StringRes
	protected int getEmptyMessageRes() {
		return R.string.no_activities;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_activities;
	}
	
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_my_activities_listview;
	}
	
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> viewIds) {
		viewIds.add(R.id.header_close_button);
		viewIds.add(R.id.header_title_textview);
		viewIds.add(R.id.header_filter_button);
		viewIds.add(R.id.header_search_button);
		viewIds.add(getAccTravFirstBodyViewId());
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
	
	@Override
	protected int getSoftInputMode() {
		// WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
		return 32;
	}
	
	@Override
	public void initComponents(View view) {
		// Captured by the adapter's refreshQuery; a non-null value overrides filterId for every
		// request.
		ActivityFilter fixedFilter = getDefaultFilter();
		if (fixedFilter == null) {
			createFilterPicker();
		}
		
		listView = view.findViewById(R.id.subpage_my_activities_listview);
		
		adapter = new AbstractFeedArrayAdapter<UnifiedAttendanceLog>(controller.getMainActivity(), listView) {
			@Nullable
			private String dayHeaderFor(int position, @NonNull UnifiedAttendanceLog obj) {
				// checkin_epoch is in seconds; the L suffix keeps the multiply in long arithmetic,
				// so 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
				CalendarDate currentDate = new CalendarDate(obj.checkin_epoch * 1000L);
				
				boolean showHeader = true;
				
				UnifiedAttendanceLog previous = null;
				
				// When the previous item is null, no comparison is made and the header stays
				// shown.
				if (position != 0 && (previous = getItem(position - 1)) != null) {
					CalendarDate previousDate = new CalendarDate(previous.checkin_epoch * 1000L);
					
					showHeader = !previousDate.equals(currentDate);
				}
				
				if (!showHeader) {
					return null;
				}
				
				return RETimeFormatter.calendarDayHeaderToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromCalendar(currentDate.toGregorianCalendar()));
			}
			
			@Override
			protected View createView(int position, final UnifiedAttendanceLog item, ViewGroup parent, View existingView) {
				UIBAttendanceGlobalLog uiBlock = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), UIBAttendanceGlobalLog.class, existingView);
				
				uiBlock.setAttendanceData(dayHeaderFor(position, item), item);
				
				return uiBlock.getInflatedView();
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), getEmptyImageRes(), controller.getMainActivity().getString(getEmptyMessageRes()), null, null);
			}
			
			@Override
			protected int getViewTypeOf(UnifiedAttendanceLog obj) {
				// Every row is the same attendance block, so a single view type is used.
				return 0;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// A row is enabled only when the page allows selection and the base adapter also
				// reports it clickable.
				return isRowSelectable() && super.isItemClickable(position);
			}
			
			@Override
			protected boolean isItemHighlighted(UnifiedAttendanceLog obj) {
				return false;
			}
			
			@Override
			protected boolean isItemSelected(UnifiedAttendanceLog obj) {
				return false;
			}
			
			@Override
			protected void refreshQuery(int nbItemsBefore, int maxNbItemsToLoad, final Runnable onSuccess, final Runnable onFailure) {
				// searches shorter than 3 characters are not sent
				String newSearch = searchText.length() < 3 ? null : searchText;
				// Without a fixed filter, the type comes from filterId and no type id is sent.
				// With a fixed filter, both its type and its id are sent.
				Integer filterTypeId = null;
				UnifiedAttendanceLogType filterType;
				if (fixedFilter == null) {
					filterType = UnifiedAttendanceLogType.getById(filterId);
				} else {
					filterType = fixedFilter.filterType;
					filterTypeId = fixedFilter.filterTypeId;
				}
				
				controller.getAccountController().getUnifiedAttendanceLog(filterType, filterTypeId, newSearch, nbItemsBefore, maxNbItemsToLoad, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>(){
					@Override
					protected void requestResult(ResourcesListResource<UnifiedAttendanceLog> result) {
						queryResult(nbItemsBefore, maxNbItemsToLoad, onSuccess, onFailure, result);
					}
				});
			}
		};
		
		searchBar = new SearchHeader<Void>(controller.getMainActivity(), this, view) {
			@Override
			protected void searchResultListChanged(List<Void> selectedResults) {
			
			}
			
			@Override
			protected void performSearch(String searchText, final ResultCallback<List<Void>> callback) {
				// The old text is kept before it is overwritten so the threshold check can compare
				// both values.
				String previousSearchText = MyActivitiesPage.this.searchText;
				
				MyActivitiesPage.this.searchText = searchText;
				
				// nothing to reload while both the old and the new text are below the search threshold
				if (previousSearchText.length() < 3 && searchText.length() < 3) {
					callback.result(null);
				} else {
					// Reloads in these cases: "ab" to "abc" starts a filtered query, and "abc" to
					// "ab" restores the unfiltered list.
					adapter.refreshMostRecent(new Runnable() {
						@Override
						public void run() {
							callback.result(null);
						}
					});
				}
			}
		};
		
		// Must run after searchBar is assigned, because refreshSearchHint writes into its edit
		// text.
		refreshHintOnUiThread();
		listView.addHeaderView(searchBar.getHeaderView());
		
		listView.setAdapter(adapter);
		
		if (isRowSelectable()) {
			listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
					// The position counts the search header row, so the item is read from the
					// list's own adapter. A null item, as for the header, opens nothing.
					UnifiedAttendanceLog attendance = (UnifiedAttendanceLog) listView.getAdapter().getItem(position);
					if (attendance == null) {
						return;
					}
					// Dispatches on the log type's resource path. Campus events open by
					// related_obj.id, while user events and services open by
					// related_obj.parent_id. Any other type opens nothing but still completes the
					// click.
					if (attendance.attendance_type.equals(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath)) {
						openPage(new EventDetailPage(mainView, attendance.related_obj.id));
					} else if (attendance.attendance_type.equals(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.resourcePath)) {
						openPage(new UserEventPage(mainView, attendance.related_obj.parent_id));
					} else if (attendance.attendance_type.equals(UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.resourcePath)) {
						openPage(new CampusServiceDetailsPage(mainView, attendance.related_obj.parent_id));
					}
					
					callback.complete();
				}
			});
		}
		
		// Any model change clears and reloads the list.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		adapter.refreshMostRecent();
	}
	
	/**
	 * Subclass hook; returning a filter pins every query to that type and id and skips the
	 * category picker.
	 */
	@Nullable
	protected ActivityFilter getDefaultFilter() {
		return null;
	}
	
	/**
	 * Subclass hook; returning false leaves the list without a click listener and disables every
	 * row.
	 */
	protected boolean isRowSelectable() {
		return true;
	}
	
	/**
	 * Immutable type and type id pair, passed unchanged to the attendance log request.
	 */
	public static final class ActivityFilter {
		@NonNull
		private final UnifiedAttendanceLogType filterType;
		private final int filterTypeId;
		
		public ActivityFilter(@NonNull UnifiedAttendanceLogType filterType, int filterTypeId) {
			this.filterType = filterType;
			this.filterTypeId = filterTypeId;
		}
	}
}
