/*
 * Lets the user search school courses by name and pick one to add to their schedule. Text typed in
 * the search field goes through a UISearchInfo subclass, whose performSearch asks the webservice
 * for matching courses. Its searchResultListChanged hands the results to updateListViewContent on
 * the UI thread. That method rebuilds the list as course rows or a single empty-state footer.
 * Tapping a row runs performAddAction, which fetches full course data and then hands off to the
 * class-times add action. initComponents must run first, because the edit text, list view and
 * adapter it creates are used by every later step.
 */
package com.dravizo.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.info.CourseData;
import com.dravizo.view.page.schedule.subpage.courses.details.info.SchoolCourseInfoSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithFlatIcon;

import java.util.ArrayList;
import java.util.List;

public class SearchAddCourseSubPage extends AbstractSubPage{

	
	private EditText searchEditText;
	
	private OLLAListView mainListView;
	private OLLUIBlockArrayAdapter mainListAdapter;
	
	
	SearchAddCourseSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SEARCH_ADD_COURSE;
	}
	
	
	@Override
	protected int getSoftInputMode(){
		return 32;
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_search_add_course;
	}
	
	
	@Override
	protected int getTitleStringResId() {
		return R.string.add_course;
	}
	

	@Override
	protected void initComponents(View rootView) {
		
		// Nothing is loading when the page opens, so the wait view starts hidden and is only shown
		// again while a picked course is being fetched.
		this.setWaitViewVisible(false);
		
		
		this.searchEditText = (EditText) rootView.findViewById(R.id.subpage_search_add_course_search_edittext);
		// The anonymous object is only wired to the edit text, the progress bar and the close
		// button. The 2 passed here is the same length threshold that updateListViewContent uses
		// to pick its empty-state hint.
		new UISearchInfo<SchoolCourse>(this.controller.getMainActivity(), rootView, 2, R.id.subpage_search_add_course_search_edittext, R.id.subpage_search_add_course_search_progressbar, R.id.subpage_search_add_course_close_search_button){
			
			
			@Override
			protected void performSearch(String searchText, final Callback<List<SchoolCourse>> callback) {
				SearchAddCourseSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseByName(searchText, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>(){
					@Override
					protected void requestResult(ResourcesListResource<SchoolCourse> resource) {
						// A null resource becomes an empty list, so the callback always receives a
						// list and the page falls back to the empty-state footer.
						callback.result(resource == null ? new ArrayList<SchoolCourse>() : resource.resourcesList);
					}
				});
			}


			@Override
			protected void searchResultListChanged(final List<SchoolCourse> resources) {
				// The adapter and list view are changed inside updateListViewContent, so the
				// rebuild is posted to the UI thread rather than run on whatever thread delivered
				// the results.
				SearchAddCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						SearchAddCourseSubPage.this.updateListViewContent(resources);
					}
				});
			}
		};
		
		
		this.mainListView = (OLLAListView) rootView.findViewById(R.id.subpage_search_add_course_main_listview);
		
		//Empty 64dp header view used as top spacing for the list
		this.mainListView.addHeaderView(new View(this.controller.getMainActivity()){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The measure specs are ignored and the size is fixed: 1 px wide and 64 dp tall,
				// so at a density of 2.0 the header is 128 px high.
				this.setMeasuredDimension(1, (int)AndroidUtils.dipToPixels(SearchAddCourseSubPage.this.controller.getMainActivity(), 64f));
			}
		});
		// Keeps a divider from being drawn under the spacer header.
		this.mainListView.setHeaderDividersEnabled(false);
		this.mainListView.addOnScrollListenerHidingSoftKeyboard(this.mainListView);
		
		this.mainListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBListItemWithFlatIcon.Params.class, UIBEmptyStateListFooter.Params.class){
			@Override
			protected boolean ollIsEnabled(int position) {
				// Only course rows are clickable; the empty-state footer row is disabled.
				return this.getItem(position) instanceof UIBListItemWithFlatIcon.Params;
			}
		};
		this.mainListView.setAdapter(this.mainListAdapter);
		
		// Passing null shows the empty-state hint before any search has run.
		this.updateListViewContent(null);
	}
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard is opened only once the view is attached, so the user can type into the
		// search field right away.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchEditText);
	}

	
	
	/**
	 * Clears the adapter and refills it from the given results. A null or empty list produces one
	 * footer whose hint depends on the typed length: typing "a" (length 1) shows the
	 * minimum-characters message, while "abc" with no matches shows the no-results message. Any
	 * results produce one clickable row per course.
	 */
	private void updateListViewContent(@Nullable List<SchoolCourse> searchResultList) {
		
		this.mainListAdapter.clear();
		if(searchResultList == null || searchResultList.isEmpty()) {
			// The empty state has no divider, while result rows are separated by a divider of
			// height 1.
			this.mainListView.setDividerHeight(0);
			UIBEmptyStateListFooter.Params noResultsFooter = new UIBEmptyStateListFooter.Params(this.controller.getMainActivity()).setParentListView(this.mainListView)
					.setIconImageResId(R.drawable.ic_generic_empty);
			if (this.searchEditText.getText().length() < 2){
				noResultsFooter.setHintText(this.controller.getMainActivity().getString(R.string.search_minimum_char_message, 2));
			} else {
				noResultsFooter.setHintText(R.string.no_search_results);
			}
			this.mainListAdapter.add(noResultsFooter);
		} else {
			this.mainListView.setDividerHeight(1);
			
			for(final SchoolCourse sc : searchResultList){
				
				// A course with a name shows the name as its title and the code as its
				// description. For example, name "Calculus I" with code "MATH101" is shown that
				// way, but an empty name makes "MATH101" the title with no description, so the
				// code is not shown twice.
				boolean hasCourseName = !Utils.isStringNullOrEmpty(sc.course_name);
				String title = hasCourseName ? sc.course_name : sc.course_code;
				String description = hasCourseName ? sc.course_code : null;
				
				this.mainListAdapter.add(new UIBListItemWithFlatIcon.Params(this.controller.getMainActivity())
						.setTitleText(title)
						.setDescriptionText(description)
						.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
							@Override
							public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
								// Each row's listener captures its own final sc, so a tap adds the
								// course that row displays.
								SearchAddCourseSubPage.this.performAddAction(sc.id, uiActionListenerCallback);
							}
						})
				);
			}
		}
		
		// Notified once, after every row has been added.
		this.mainListAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Shows the wait view while the full course data is fetched by ID. On a null result the wait
	 * view is hidden and nothing else happens. Otherwise the fetched data and the row's action
	 * callback are passed on to the class-times add action.
	 */
	private void performAddAction(int schoolCourseID, final OLLAUIActionListenerCallback uiActionListenerCallback) {
		this.setWaitViewVisible(true);
		CourseData.fetchCourseData(this.controller, schoolCourseID, new Callback<CourseData>(){
			@Override
			public void result(@Nullable CourseData result) {
				SearchAddCourseSubPage.this.setWaitViewVisible(false);
				
				if(result == null) {
					return;
				}
				
				SchoolCourseInfoSubPage.actionAddClassTimesButton(SearchAddCourseSubPage.this.mainView, null, result, uiActionListenerCallback);
			}
		});
	}

	
}
