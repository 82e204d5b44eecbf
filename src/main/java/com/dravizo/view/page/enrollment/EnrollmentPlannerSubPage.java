/*
 * Lists class planner entries for one enrollment term and opens a class search for a tapped entry.
 * A planner fetch runs on the shared thread pool when the components are built, and again each
 * time the user picks another term in the spinner. The fetch's begin callback clears the list and
 * shows progress; its completion fills the list or shows the empty layout. Each fetch is stored as
 * the latest task, so a slower, older result is dropped. Tapping a row reads the ClassPlanner
 * tagged on it, writes search parameters into the shared enrollment data and opens a classes
 * sub-page.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.ThreadPool;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.middlewareapi.resource.ClassPlanner;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentPlannerSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private BaseAdapter plannerList;
	/**
	 * Set by onClick from the tapped row's tag and read by doSearch right after, so it always
	 * holds the last tapped entry.
	 */
	private ClassPlanner selectedPlannerCourse;
	/**
	 * Read from the launching intent; it may be null, in which case the fetch gets null and the
	 * search leaves the key out.
	 */
	private String acadCareer;
	private SpinnerWithTextViewAttributes termSpinner;
	private TextView empty;
	// The first selection event comes from the spinner setup and is ignored
	private boolean spinneractive;
	/**
	 * Null until the first fetch begins; each begin or completion replaces it with a new list
	 * rather than changing it in place.
	 */
	private List<ClassPlanner> mPlannerList;
	// The newest planner fetch; a result of an older one that comes in later is not shown
	private Future<List<ClassPlanner>> latestPlannerTask;
	private LinearLayout plannerDetailEmptyLayout;
	private TextView empty_section_details_id;
	
	EnrollmentPlannerSubPage(MainView controller, EnrollmentSubPageParams params) {
		super(controller, params);
	}
	
	@Override
	public void viewDisplayed() {
		super.viewDisplayed();
		
		Terms term = enrollmentData.selectedTerm;
		int selTerm = 0;
		for(Terms t : enrollmentData.getTerms()){
			if(selTerm==0 && t.equals(term)){
				selTerm = enrollmentData.termAdapter.getPosition(t);
			}
		}
		// Guards against a position past the term count before selecting.
		if(selTerm<enrollmentData.getTerms().size()) termSpinner.setSelection(selTerm);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.ENROLLMENT_PLANNER;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_planner;
	}
	
	@Override
	protected void initComponentsImpl(View pageView) {
		super.initComponentsImpl(pageView);
		
		acadCareer = getIntent().getStringExtra("com.readyeducation.class.acadCareer");
		
		doStandardHeader(getString(R.string.enrollment_planner_title),this);
		
		empty = (TextView) findViewById(R.id.planner_empty);
		empty.setText(getString(R.string.msg_no_planner));
		empty.setVisibility(View.GONE);
		
		// Reset here so the selection fired by attaching the adapter below does not start a second
		// fetch on top of the one started at the end of this method.
		spinneractive=false;
		termSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.planner_spinner_id);
		if(termSpinner!=null){
			termSpinner.setPrompt(getString(R.string.select_enrollment_term));
			termSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
			termSpinner.setAdapter(enrollmentData.termAdapter);
			termSpinner.setOnItemSelectedListener(this);
		}
		
		ListView enrollmentList = (ListView) findViewById(R.id.enrollment_planner_list);
		plannerList = new MyAdapter();
		enrollmentList.setAdapter(plannerList);
		
		plannerDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_planner_empty_id);
		plannerDetailEmptyLayout.setVisibility(View.GONE);
		
		empty_section_details_id = (TextView) this.findViewById(R.id.empty_section_details_id);
		
		// The first fetch uses the term already selected in the shared data, so selectedTerm must
		// be non-null here.
		final Future<List<ClassPlanner>> taskPlanner = MWAPIEnrollment.callPlanner(enrollmentData.url, enrollmentData.getInstitution(), acadCareer, enrollmentData.selectedTerm.TermNo);
		latestPlannerTask = taskPlanner;
		new HandleListAsync<>(taskPlanner, new IAsyncCallback<List<ClassPlanner>>() {
			
			@Override
			public void onBegin() {
				plannerListTaskBegin();
			}
			
			@Override
			public void onComplete(List<ClassPlanner> result) {
				// Identity check: only the future stored last may update the list.
				if (taskPlanner == latestPlannerTask)
					plannerListTaskComplete(result);
			}
		}).executeOnExecutor(ThreadPool.getExecutor());
		
		// Runs before any fetch result, so the list shows whatever mPlannerList holds at this
		// point.
		plannerList.notifyDataSetChanged();
		
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field on every call, so replacing the list plus notifyDataSetChanged is
			// enough to refresh; null counts as zero rows.
			return (mPlannerList == null ? 0 : mPlannerList
					.size());
		}
		
		@Override
		public Object getItem(int position) {
			return (mPlannerList == null ? null
					: mPlannerList
							.get(position));
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			if (ret == null) {
				// The click listener on the root is set only when a new row is inflated; a
				// recycled row keeps it.
				ret = getLayoutInflater().inflate(
						R.layout.component_enrollment_item, null);
				ret.setOnClickListener(EnrollmentPlannerSubPage.this);
			}
			
			if (mPlannerList.size() == 0) {
				return ret;
			}
			
			// The inner item is the view whose id and tag onClick checks, so its listener is set
			// on every bind.
			View item = ret.findViewById(R.id.courses_list_item_id);
			item.setOnClickListener(EnrollmentPlannerSubPage.this);
			
			ClassPlanner e = mPlannerList
					.get(position);
			
			// For subject "MATH" and title "Calculus" this gives "MATH - Calculus".
			String text1 = e.subject + " - " 	+ e.courseTitle;
			
			String text2a;
			String catalogNo = e.catalogNo;
			// With a catalog number the second line shows it with a label; otherwise it falls back
			// to subjectDescr.
			if (!Utils.isTrimmedStringNullOrEmpty(catalogNo)) {
				text2a = getString(R.string.catalogNo) + " : " + catalogNo;
			} else {
				text2a = e.subjectDescr;
			}
			String text2b = e.termShortDesc;
			
			TextView txt = (TextView) item
					.findViewById(R.id.courses_list_item_text1_id);
			txt.setText(text1);
			
			// Visibility is reset on every bind because a recycled row may carry the INVISIBLE or
			// GONE state of an earlier entry.
			item.findViewById(R.id.courses_list_item_text2_id).setVisibility(View.GONE);
			item.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.VISIBLE);
			item.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.VISIBLE);
			
			item.findViewById(R.id.courses_list_item_text3a_id).setVisibility(View.GONE);
			item.findViewById(R.id.courses_list_item_text3b_id).setVisibility(View.GONE);
			
			if (!Utils.isTrimmedStringNullOrEmpty(text2a)) {
				txt = (TextView) item
						.findViewById(R.id.courses_list_item_text2a_id);
				txt.setText(text2a);
			} else {
				item.findViewById(R.id.courses_list_item_text2a_id).setVisibility(
						View.INVISIBLE);
			}
			
			txt = (TextView) item
					.findViewById(R.id.courses_list_item_text2b_id);
			txt.setText(text2b);
			
			// When both second-line texts are blank, the rows collapse fully, overriding the
			// INVISIBLE set above.
			if (Utils.isTrimmedStringNullOrEmpty(text2a) && Utils.isTrimmedStringNullOrEmpty(text2b)) {
				item.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.GONE);
				item.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.GONE);
			}
			
			// onClick reads this tag to know which entry was tapped.
			item.setTag(e);
			
			return ret;
			
		}
	}
	
	private void plannerListTaskBegin() {
		// The list is emptied as soon as a fetch starts, so stale rows from the previous term do
		// not stay visible while it loads.
		mPlannerList = new ArrayList<>();
		empty.setVisibility(View.GONE);
		enrollmentDialogs.progress(true);
	}
	
	private void plannerListTaskComplete(@Nullable List<ClassPlanner> result) {
		// Progress is hidden first, on both the empty and the filled path.
		enrollmentDialogs.progress(false);
		
		// A null result and an empty result are treated alike: the empty layout is shown and the
		// list is cleared.
		if (result == null || result.isEmpty()) {
			mPlannerList = new ArrayList<>();
			plannerList.notifyDataSetChanged();
			if (empty_section_details_id != null) {
				empty_section_details_id.setText(getString(R.string.enrollment_no_planner_msg));
			}
			plannerDetailEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			plannerDetailEmptyLayout.setVisibility(View.GONE);
			// The shown list is replaced by this result, so overlapping fetches never add into
			// one another's list.
			mPlannerList = new ArrayList<>(result);
			plannerList.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// The header navigation closes this sub-page; a tapped row starts a search only if it
		// carries a tagged entry.
		if(id == R.id.action_header_navigation_id) {
			closeSubPage();
		}
		else if(id == R.id.courses_list_item_id) {
			this.selectedPlannerCourse = (ClassPlanner) v.getTag();
			if(selectedPlannerCourse != null) {
				doSearch();
			}
		}
	}
	
	private void doSearch(){
		// Builds the criteria as {"searchparameters": {...}}, adding each optional key only when
		// its value is not blank.
		JSONObject options = new JSONObject();
		try{
			options.put("institution",enrollmentData.getInstitution());
			
			if (!Utils.isTrimmedStringNullOrEmpty(acadCareer)) {
				options.put("acadCareer", acadCareer);
			}
			
			String termNo = selectedPlannerCourse.termNo;
			// If the entry has no term number, the term picked in the spinner is used instead.
			if (!Utils.isTrimmedStringNullOrEmpty(termNo)) {
				options.put("termNo", termNo);
			} else {
				options.put("termNo", enrollmentData.selectedTerm.TermNo);
			}
			
			String courseId = selectedPlannerCourse.courseId;
			if (!Utils.isTrimmedStringNullOrEmpty(courseId)) {
				options.put("courseId", courseId);
			}
			
			String catalogNo = selectedPlannerCourse.catalogNo;
			if (!Utils.isTrimmedStringNullOrEmpty(catalogNo)) {
				options.put("catalogNo", catalogNo);
			}
			
			String subject = selectedPlannerCourse.subject;
			if (!Utils.isTrimmedStringNullOrEmpty(subject)) {
				options.put("subject", subject);
			}
			
			options.put("classType", "Y");
			
			// The shared criteria are replaced, not merged, so nothing from an earlier search
			// carries over.
			enrollmentData.searchCriteria = new JSONObject();
			enrollmentData.searchCriteria.put("searchparameters", options);
		}catch(Throwable e){
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("com.readyeducation.class.enroll", "A");
		
		openPage(new ClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
		// Skips the event caused by attaching the adapter; every later selection with a term
		// fetches that term's planner.
		if(spinneractive) {
			Terms term = (Terms)parent.getItemAtPosition(position);
			
			if(term != null) {
				// Stored before the fetch so viewDisplayed re-selects this term and doSearch falls
				// back to it.
				enrollmentData.selectedTerm = term;
				
				final Future<List<ClassPlanner>> taskPlanner = MWAPIEnrollment.callPlanner(enrollmentData.url, enrollmentData.getInstitution(), acadCareer, term.TermNo);
				latestPlannerTask = taskPlanner;
				new HandleListAsync<>( taskPlanner, new IAsyncCallback<List<ClassPlanner>>() {
					
					@Override
					public void onBegin() {
						plannerListTaskBegin();
					}
					
					@Override
					public void onComplete(List<ClassPlanner> result) {
						if (taskPlanner == latestPlannerTask)
							plannerListTaskComplete(result);
					}
				}).executeOnExecutor(ThreadPool.getExecutor());
			}
		}
		// Set after every event, including one whose term is null, so only the very first event is
		// skipped.
		spinneractive=true;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	
}
