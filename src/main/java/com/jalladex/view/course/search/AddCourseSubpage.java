/*
 * Runs a course search page: UISearchInfo watches the search field and calls performSearch, which
 * asks the account controller for courses matching the typed name and passes the list back, after
 * which searchResultListChanged rebuilds the rows through showCourses on the UI thread. Tapping a
 * course row loads that course's info and opens the add-class dialog. Null or empty results show a
 * single empty-state footer whose hint depends on how much has been typed. initComponents creates
 * searchHelper and the adapter, and viewAdded then opens the keyboard and starts the search, so it
 * relies on that order.
 */
package com.jalladex.view.course.search;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.classtime.CourseInfoData;
import com.jalladex.view.classtime.CourseInfoSubPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;

import java.util.ArrayList;
import java.util.List;

public class AddCourseSubpage extends SubPage {
	
	private EditText searchEditText;
	private OLLAListView listView;
	private UIBListAdapter adapter;
	private UISearchInfo<SchoolCourse> searchHelper;
	
	public AddCourseSubpage(@NonNull MainViewManager mainViewManager) {
		super(mainViewManager);
	}
	
	/**
	 * Shows the wait view while the course info loads; if the load yields null the wait view is
	 * hidden and nothing else happens.
	 */
	private void addCourse(final int courseId, final ClickCallback clickCallback) {
		setWaitViewVisible(true);
		CourseInfoData.load(controller,
				courseId, new ResultCallback<CourseInfoData>() {
			
			@Override
			public void result(@Nullable final CourseInfoData courseInfo) {
				setWaitViewVisible(false);
				if (courseInfo == null) {
					return;
				}
				// The click callback is handed to the dialog instead of being completed here.
				CourseInfoSubPage.showAddClassDialog(mainView, null, courseInfo, clickCallback);
			}
		});
	}
	
	private void showCourses(@Nullable final List<SchoolCourse> courses) {
		// The adapter is cleared first, so each call replaces every row rather than appending.
		adapter.clear();
		if (courses == null || courses.isEmpty()) {
			// Dividers are turned off while only the empty-state footer is shown and set back to 1
			// when course rows are listed.
			listView.setDividerHeight(0);
			final UIBEmptyStateListFooter.Params params = new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setParentListView(listView)
					.setIconImageResId(R.drawable.ic_generic_empty);
			// The hint matches the 2 given to UISearchInfo: typing "a" shows the minimum-length
			// message, while "ab" with no matches shows the no-results message.
			if (searchEditText.getText().length() < 2) {
				params.setHintBodyText(controller.getMainActivity().getString(R.string.search_minimum_char_message, 2));
			} else {
				params.setHintBodyText(R.string.no_search_results);
			}
			adapter.add(params);
		} else {
			listView.setDividerHeight(1);
			for (final SchoolCourse course : courses) {
				// A course without a name shows its code as the title and no description; with a
				// name, the code becomes the description.
				final boolean hasName = !Utils.isStringNullOrEmpty(course.course_name);
				final String title = hasName ? course.course_name : course.course_code;
				final String description = hasName ? course.course_code : null;
				adapter.add(new UIBLeftIconRowItem.Params(controller.getMainActivity())
						.setTitle(title)
						.setDescription(description)
						.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
							
							@Override
							public void onClickImpl(View clickedView, @NonNull final ClickCallback clickCallback) {
								addCourse(course.id, clickCallback);
							}
						}));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_search_add_course_main_listview;
	}
	
	@Override
	protected void getAccTravOrderViewIds(final @NonNull List<Integer> accTravViewIds) {
		super.getAccTravOrderViewIds(accTravViewIds);
		
		accTravViewIds.add(R.id.subpage_search_add_course_search_edittext);
		accTravViewIds.add(R.id.subpage_search_add_course_close_search_button);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SEARCH_ADD_COURSE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_search_add_course;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.add_course;
	}
	
	@Override
	protected void initComponents(final View view) {
		
		setWaitViewVisible(false);
		
		searchEditText = view.findViewById(R.id.subpage_search_add_course_search_edittext);
		// The 2 here is the same number showCourses uses for its minimum-length hint.
		searchHelper = new UISearchInfo<SchoolCourse>(controller.getMainActivity(), view, 2,
				R.id.subpage_search_add_course_search_edittext,
				R.id.subpage_search_add_course_search_progressbar,
				R.id.subpage_search_add_course_close_search_button) {
			
			protected Integer getListViewId() {
				return R.id.subpage_search_add_course_main_listview;
			}
			
			protected Integer getHeaderTitleViewId() {
				return R.id.header_title_textview;
			}
			
			@Override
			protected void performSearch(final String searchStr, final Callback<List<SchoolCourse>> callback) {
				controller.getAccountController().getSchoolCoursesByName(
						searchStr,
						new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
							
							@Override
							protected void requestResult(@Nullable final ResourcesListResource<SchoolCourse> resource) {
								// A null response is turned into an empty list, so the page shows
								// the empty state rather than keeping old rows.
								callback.result(resource == null ? new ArrayList<>():resource.resourcesList);
							}
						});
			}
			
			@Override
			protected void searchResultListChanged(final List<SchoolCourse> results) {
				// Results are shown through runOnUiThread because showCourses changes the list and
				// its adapter.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showCourses(results);
					}
				});
			}
			
		};
		
		listView = view.findViewById(R.id.subpage_search_add_course_main_listview);
		
		// Spacer header that keeps the first rows below the search bar
		final View headerView = new View(controller.getMainActivity()) {
			
			@Override
			protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
				// A fixed 64 dp tall, 1 px wide header pushes the first row down below the search
				// bar.
				setMeasuredDimension(1, ViewUtils.dpToPx(controller.getMainActivity(), 64.0F));
			}
		};
		AccessibilityUtils.setAccessibilityHideMode(headerView, AccessibilityUtils.AccessibilityHideMode.NO);
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false);
		listView.addOnScrollListenerHidingSoftKeyboard(listView);
		
		adapter = new UIBListAdapter(controller.getMainActivity(),
				UIBLeftIconRowItem.Params.class, UIBEmptyStateListFooter.Params.class) {
			
			@Override
			protected boolean ollIsEnabled(final int position) {
				// Only course rows are enabled; the empty-state footer cannot be selected.
				return getItem(position) instanceof UIBLeftIconRowItem.Params;
			}
		};
		listView.setAdapter(adapter);
		
		// The field is still empty here, so the list opens with the minimum-length hint.
		showCourses(null);
		
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard opens on the search field once the page is shown, then the search helper
		// starts.
		ViewUtils.showKeyboard(controller.getMainActivity(),
				searchEditText);
		
		searchHelper.startSearch();
	}
	
}
