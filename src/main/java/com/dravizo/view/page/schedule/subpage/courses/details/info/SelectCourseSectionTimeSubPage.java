/*
 * Shows the sections of one course-time code that the user can still add, grouped under a header
 * row. The constructor deep-copies the given sections and removes course times whose positive
 * local id is in the exclusion set. It then drops any section that ends up empty or whose first
 * entry has a different code. initComponents fills an adapter that mixes String headers with
 * section lists, and the adapter draws each kind differently. Tapping a section passes its code
 * and name, the stored course data and the parent page to
 * SchoolCourseInfoSubPage.actionAddSection.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.info;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SelectCourseSectionTimeSubPage extends AbstractSubPage {
	
	@Nullable
	private final SchoolCourseInfoSubPage parentPage;
	@NonNull
	private final CourseData courseData;
	
	private final List<List<SchoolCourseTime>> sectionsList;
	
	/**
	 * Each inner list is copied as well as the outer one, so removing entries below never changes
	 * the caller's lists.
	 */
	SelectCourseSectionTimeSubPage(MainView mainView, @Nullable SchoolCourseInfoSubPage parentPage, @NonNull CourseData courseData, String courseTimeCode, Set<Integer> excludeLocalIDs, List<List<SchoolCourseTime>> sectionsList) {
		super(mainView);
		this.parentPage = parentPage;
		this.courseData = courseData;
		
		// First copy the list of sections
		// We rebuild the list so we can remove the section classes that already have been added
		this.sectionsList = new ArrayList<>();
		for (List<SchoolCourseTime> section : sectionsList) {
			this.sectionsList.add(new ArrayList<>(section));
		}
		
		// Now we filter the list to keep the section for the current course -> type
		// and also remove the section classes already added
		for (int i = this.sectionsList.size() - 1; i >= 0; i--) {
			List<SchoolCourseTime> section = this.sectionsList.get(i);
			
			// we will remove the course times that already have been added
			for (int j = section.size() - 1; j >= 0; j--) {
				SchoolCourseTime schoolCourseTime = section.get(j);
				// Entries with a local_id of 0 or less are never excluded, whatever the set holds.
				if (schoolCourseTime.local_id > 0 && excludeLocalIDs.contains(schoolCourseTime.local_id)) {
					section.remove(j);
				}
			}
			
			// if the first item on the list is NOT from the current course -> type, remove
			if (section.isEmpty() || !courseTimeCode.equals(section.get(0).course_time_code)) {
				this.sectionsList.remove(i);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	private OLLArrayAdapter<Object> createSectionsListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
			
			@Override
			protected boolean ollHasCustomClickListeners(int position) {
				return true;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object object = this.getItem(position);
				if (object instanceof List<?>) {
					return 0;
				}
				return 1;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object object = this.getItem(position);
				if (object instanceof List<?>) {
					
					List<SchoolCourseTime> schoolCourseTimeList = (List<SchoolCourseTime>)getItem(position);
					if (schoolCourseTimeList == null) {
						schoolCourseTimeList = new ArrayList<>();
					}
					// The title, section name and type label all come from the first course time.
					// An empty or null list leaves the title, subtitle and center text null.
					SchoolCourseTime firstSchoolCourseTime = schoolCourseTimeList.isEmpty() ? null : schoolCourseTimeList.get(0);
					CalendarEventDisplay.CalendarEventViewHolder viewHolder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(SelectCourseSectionTimeSubPage.this.mainView, parent, convertView);
					
					String title = (firstSchoolCourseTime == null? null : firstSchoolCourseTime.course_time_code);
					String subTitle = (firstSchoolCourseTime == null? null : firstSchoolCourseTime.section_name);
					String extraTitle = SelectCourseSectionTimeSubPage.this.controller.getMainActivity().getString(R.string.section) + " " + subTitle;

					String center = (firstSchoolCourseTime == null? null : UICourseTimeChangesInfo.getSectionTypeString(SelectCourseSectionTimeSubPage.this.controller.getMainActivity(), firstSchoolCourseTime.section_type));
					
					// The listener captures the title and subTitle of this position at bind time,
					// so a recycled view gets a fresh listener on each bind.
					OLLAOnClickListener rowSelectionAction = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
							SchoolCourseInfoSubPage.actionAddSection(
									SelectCourseSectionTimeSubPage.this.mainView, SelectCourseSectionTimeSubPage.this.courseData,
									SelectCourseSectionTimeSubPage.this.parentPage,
									title, subTitle
							);
							
							callback.onUIActionCompleted();
						}
					};
					
					CourseTimesListDisplay.updateCourseTimeView(SelectCourseSectionTimeSubPage.this.controller, SelectCourseSectionTimeSubPage.this.courseData, viewHolder, extraTitle, center, schoolCourseTimeList, rowSelectionAction);
					return viewHolder.rootView;
				}
				
				// Any non-list item is treated as a header whose text is its toString().
				return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(
						new SimpleListElementDisplay.TitleHeaderViewHolder.Params(SelectCourseSectionTimeSubPage.this.controller.getMainActivity())
						.setTitleText(object.toString())
						, convertView, parent
				);
			}
		};
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SECTION_CLASS_TIME;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}
	
	@Override
	public void initComponents(View containerView) {
		
		ListView sectionsListView = containerView.findViewById(R.id.subpage_school_course_section_time_list);
		
		@SuppressWarnings("unchecked") OLLArrayAdapter<Object> adapter = this.createSectionsListAdapter();
		
		String currentCodeCourse = null;
		// A header is added each time the code differs from the previous row's. For example, codes
		// X, X, Y give: header X, row, row, header Y, row. Sections with no first entry or a null
		// code get no header of their own but are still added.
		for (List<SchoolCourseTime> sectionClasses : this.sectionsList) {
			SchoolCourseTime classTime = (sectionClasses == null || sectionClasses.isEmpty() ? null : sectionClasses.get(0));
			String newCodeCourse = (classTime == null ? null : classTime.course_time_code);
			if (newCodeCourse != null && !Utils.isObjectsEqual(currentCodeCourse, newCodeCourse)) {
				currentCodeCourse = newCodeCourse;
				adapter.add(currentCodeCourse);
			}
			adapter.add(sectionClasses);
		}
		
		sectionsListView.setAdapter(adapter);
		
	}
	
}
