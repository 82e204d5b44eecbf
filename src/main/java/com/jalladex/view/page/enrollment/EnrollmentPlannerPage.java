/*
 * Shows the class planner entries for one enrollment term and lets a row open a class search for
 * that course. setupViews binds the term spinner and the list, then loads planners for
 * sharedState.selectedTerm on the ThreadPool executor. Only after that first result does it attach
 * the spinner listener that reloads on each term change. Each load calls showLoadingState when it
 * starts and showPlanners when its result arrives, and both replace the planners list the adapter
 * reads. A row click stores its planner in selectedPlanner, and openClassEnrollment writes search
 * criteria into sharedState before opening the class list page.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ActionItemSelectedListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.ClassPlanner;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentPlannerPage extends EnrollmentSubPage {

	private BaseAdapter plannerAdapter;
	private ClassPlanner selectedPlanner;
	
	private TextView emptyView, emptyDetailsView;
	private LinearLayout emptyContainer;
	
	/**
	 * Rows the adapter reads: null before the first load, then replaced by a new list when each
	 * load starts and on each non-empty result.
	 */
	private List<ClassPlanner> planners;
	private String acadCareer; 
	/**
	 * Future of the most recent term-change request; a result from any other future is dropped, so
	 * a slow reply for an earlier term cannot overwrite the current list.
	 */
	private Future<List<ClassPlanner>> latestPlannerRequest;
	
	EnrollmentPlannerPage(MainViewManager viewManager, PageArgs args) {
		super(viewManager, args);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ENROLLMENT_PLANNER;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_planner;
	}
	
	@Override
	protected void setupViews(View rootView) {
		super.setupViews(rootView);
		
		Intent intent = getIntent();
		// May be null; it is passed as is to every planner request and is only added to the search
		// criteria when non-empty.
		this.acadCareer = intent.getStringExtra("com.readyeducation.class.acadCareer");
		
		setHeader(getLocalizedString(R.string.enrollment_planner_title), new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
		
		// -- EMPTY VIEW
		emptyView = (TextView) findViewById(R.id.planner_empty);
		emptyView.setText(getLocalizedString(R.string.msg_no_planner));
		emptyView.setVisibility(View.GONE);
		
		// -- SPINNER
		final SpinnerWithTextViewAttributes spinner = (SpinnerWithTextViewAttributes) findViewById(R.id.planner_spinner_id);
		spinner.setPrompt(getLocalizedString(R.string.select_enrollment_term));
		spinner.setSelectorDrawable(R.drawable.spinner_holo_light);
		spinner.setAdapter(sharedState.termAdapter);
		
		// Preselects the shared term before any item-selected listener is attached.
		spinner.setSelection(sharedState.termAdapter.getPosition(sharedState.selectedTerm));
		
		// -- LISTVIEW
		ListView listview = (ListView) findViewById(R.id.enrollment_planner_list);
		listview.setAdapter(plannerAdapter = new PlannerAdapter());
		
		// -- EMPTY SECTION
		emptyContainer = (LinearLayout) findViewById(R.id.enrollment_planner_empty_id);
		emptyContainer.setVisibility(View.GONE);
		emptyDetailsView = (TextView) findViewById(R.id.empty_section_details_id);
		
		// The first load needs sharedState.selectedTerm to be non-null, since its TermNo is read
		// here.
		final Future<List<ClassPlanner>> future = MWAPIEnrollment.callPlanner(sharedState.url, sharedState.getInstitution(), acadCareer, sharedState.selectedTerm.TermNo);
		
		new ResourceListTask<>(future, new ResultCallback<List<ClassPlanner>>() {
			@Override
			public void onStart() {
				showLoadingState();
			}

			@Override
			public void onResult(List<ClassPlanner> classPlanners) {
				showPlanners(classPlanners);
				// The listener is attached only after the first result, so no term-change reload
				// can start before the initial list is shown.
				spinner.setOnItemSelectedListener(new ActionItemSelectedListener(OLLAAppAction.TOGGLE_ENROLLMENT_TERMS) {
					@Override
					protected void onItemSelectedImpl(AdapterView<?> parent, View selectedItemView, int position, long id, ClickCallback callback) {

						sharedState.selectedTerm = sharedState.termAdapter.getItem(position);
						
						// getItem may give null; then no request is made and the callback is not
						// completed.
						if(sharedState.selectedTerm != null) {
							final Future<List<ClassPlanner>> future = MWAPIEnrollment.callPlanner(sharedState.url, sharedState.getInstitution(), acadCareer, sharedState.selectedTerm.TermNo);
							latestPlannerRequest = future;
							
							new ResourceListTask<>(future, new ResultCallback<List<ClassPlanner>>() {
								@Override
								public void onStart() {
									showLoadingState();
								}
								
								@Override
								public void onResult(List<ClassPlanner> classPlanners) {
									// Identity check: choose term A, then term B; if A's reply
									// arrives last, its future is no longer latestPlannerRequest
									// and its planners are not shown.
									if(future == latestPlannerRequest) {
										showPlanners(classPlanners);
									}
								}
							}).executeOnExecutor(ThreadPool.getExecutor());
							
							callback.completeWithId(position);
						}
					}
				});
			}
		}).executeOnExecutor(ThreadPool.getExecutor());
	}
	
	private class PlannerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows until the first load assigns planners.
			return (planners == null) ? 0 : planners.size();
		}

		@Override
		public Object getItem(int position) {
			return (planners == null) ? null : planners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then reused, so every field below is set again on each
			// call; a reused row still holds the previous planner's values.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.component_enrollment_item, null);
			}
			
			// With no planners, the row is returned unfilled.
			if(planners.size() == 0) {
				return convertView;
			}
			
			View view = convertView.findViewById(R.id.courses_list_item_id);
			
			// -- LISTENER
			view.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					callback.complete();
					selectedPlanner = (ClassPlanner) v.getTag();
					
					if(selectedPlanner != null) {
						openClassEnrollment();
					}
				}
			});

			ClassPlanner planner = planners.get(position);
			
			// For example, subject "MATH" and title "Calculus" give "MATH - Calculus".
			String text1 = planner.subject+" - "+planner.courseTitle;
			String text2;
			
			final String catalogNo = planner.catalogNo;
			// The second line prefers the localized catalog number label and falls back to the
			// subject description when the catalog number is null or empty.
			if( ! Utils.isStringNullOrEmpty(catalogNo)) {
				text2 = getLocalizedString(R.string.catalogNo)+" : "+catalogNo;
			} else {
				text2 = planner.subjectDescr;
			}
			
			final String text2b = planner.termShortDesc;
			
			// -- Planner Informations
			((TextView) view.findViewById(R.id.courses_list_item_text1_id)).setText(text1);
			
			// This page only uses text1, text2a and text2b; the other slots are hidden.
			view.findViewById(R.id.courses_list_item_text2_id).setVisibility(View.GONE);
			view.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.VISIBLE);
			view.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.VISIBLE);
			view.findViewById(R.id.courses_list_item_text3a_id).setVisibility(View.GONE);
			view.findViewById(R.id.courses_list_item_text3b_id).setVisibility(View.GONE);
			
			// An empty text2 is made INVISIBLE rather than GONE, so its space is kept and text2b
			// stays in place, unless text2b is also empty, as below.
			if( ! Utils.isStringNullOrEmpty(text2)) {
				((TextView) view.findViewById(R.id.courses_list_item_text2a_id)).setText(text2);
			} else {
				view.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.INVISIBLE);
			}
			
			((TextView) view.findViewById(R.id.courses_list_item_text2b_id)).setText(text2b);
			
			// When both are empty, the whole second line collapses with GONE.
			if(Utils.isStringNullOrEmpty(text2) && Utils.isStringNullOrEmpty(text2b)) {
				view.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.GONE);
				view.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.GONE);
			}
			
			// Read back by the click listener above.
			view.setTag(planner);
			
			return convertView;
		}
	}
	
	private void showLoadingState() {
		
		// A fresh list instead of clear(), so the previous term's list is left as it was.
		planners = new ArrayList<>();
		plannerAdapter.notifyDataSetChanged();
		
		emptyView.setVisibility(View.GONE);
		// showPlanners turns this off again with setLoading(false) when the result is shown.
		progress.setLoading(true);
	}
	
	private void showPlanners(@Nullable List<ClassPlanner> classPlanners) {
		
		progress.setLoading(false);
		
		// Null and empty results are treated alike; planners keeps the empty list set when loading
		// began, so no rows show behind the empty message.
		if(classPlanners == null || classPlanners.isEmpty()) {
			
			if(emptyDetailsView != null) emptyDetailsView.setText(getLocalizedString(R.string.enrollment_no_planner_msg));
			
			emptyContainer.setVisibility(View.VISIBLE);
			
		} else {
			emptyContainer.setVisibility(View.GONE);
			
			// The shown list is replaced by this result, so overlapping loads never add into one
			// another's list.
			planners = new ArrayList<>(classPlanners);
			plannerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the class search criteria from selectedPlanner and opens the class list page;
	 * selectedPlanner must be set first.
	 */
	private void openClassEnrollment() {

		// Optional values are only added when non-empty, so the search leaves those fields out
		// instead of sending blanks.
		JSONObject searchParams = new JSONObject();
		try {
			searchParams.put("institution", sharedState.getInstitution());
			if( ! Utils.isStringNullOrEmpty(acadCareer)) searchParams.put("acadCareer", acadCareer);
			
			final String termNo = selectedPlanner.termNo;
			// The planner's own term wins, and the spinner's selected term is the fallback when
			// the planner's termNo is null or empty.
			searchParams.put("termNo", Utils.isStringNullOrEmpty(termNo) ? sharedState.selectedTerm.TermNo : termNo);
			
			final String courseId = selectedPlanner.courseId;
			if( ! Utils.isStringNullOrEmpty(courseId)) searchParams.put("courseId", courseId);
			
			final String catalogNo = selectedPlanner.catalogNo;
			if( ! Utils.isStringNullOrEmpty(catalogNo)) searchParams.put("catalogNo", catalogNo);
			
			final String subject = selectedPlanner.subject;
			if( ! Utils.isStringNullOrEmpty(subject)) searchParams.put("subject", subject);
			
			searchParams.put("classType", "Y");
			
			// The parameters are wrapped under "searchparameters" in a new object, which replaces
			// any earlier criteria in the shared state.
			sharedState.searchCriteria = new JSONObject();
			sharedState.searchCriteria.put("searchparameters", searchParams);
			
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("com.readyeducation.class.enroll", "A");
		
		openPage(new EnrollmentClassListPage(controller.getMainViewManager(), new PageArgs(intent)));
		// Records the automatic move from the planner context to the classes context.
		AnalyticsHandler.recordNewAppEvent(controller.getContext(), getAnalyticsCurrentContext(), OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_CLASSES, null);
	}
}
