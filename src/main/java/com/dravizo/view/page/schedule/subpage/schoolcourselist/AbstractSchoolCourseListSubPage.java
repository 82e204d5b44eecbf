/*
 * Lists school courses grouped under their calendar names. getLocalItemList loads SchoolCourseInfo
 * records from the schedule manager. getFilteredItemList lets the parent filter them, then
 * flattens them into one list of String headers and SchoolCourse rows. The adapter picks each view
 * by runtime type, and subclasses decide what a course click does through actionClickSchoolCourse.
 * A schedule listener refreshes the page when school courses change.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSchoolCourseListSubPage extends AbstractListAndSearchSubPage<Object, SchoolCourse> {

	/**
	 * Adapter view types. The flattened list holds String calendar names as headers and
	 * SchoolCourse objects as rows, and headers get their own type so a recycled convertView is
	 * only reused for the same kind of row.
	 */
	private static final int VIEW_TYPE_TITLE  = 0;
	private static final int VIEW_TYPE_COURSE = 1;
	
	/**
	 * Maps a course onto a list row: the course code is the title, and the name and description
	 * become the short and long text only when non-empty; otherwise those builder fields are left
	 * as they are.
	 */
	public static void setParamsWithSchoolCourse(@NonNull SimpleListElementDisplay.SLEDParams.Builder paramsBuilder, @NonNull SchoolCourse schoolCourse) {
		paramsBuilder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND);
		paramsBuilder.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_course_icon_0));
		paramsBuilder.setIconBackgroundOutline(false);
		paramsBuilder.setTitle(schoolCourse.course_code);
		if(!Utils.isStringNullOrEmpty(schoolCourse.course_name)) {
			paramsBuilder.setShortDescription(schoolCourse.course_name);
		}
		if(!Utils.isStringNullOrEmpty(schoolCourse.course_description)) {
			paramsBuilder.setLongDescription(schoolCourse.course_description);
		}
	}
	
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	AbstractSchoolCourseListSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected void actionClickItem(@NonNull Object resource, final OLLAUIActionListenerCallback listener) {
		// Header strings can reach this method too; anything that is not a SchoolCourse returns
		// without calling the listener.
		if(!(resource instanceof SchoolCourse)) {
			return;
		}
		SchoolCourse course = (SchoolCourse) resource;
		this.actionClickSchoolCourse(course, listener);
	}
	
	protected abstract void actionClickSchoolCourse(SchoolCourse course, final OLLAUIActionListenerCallback listener);
	
	@Override
	@NonNull
	protected OLLArrayAdapter<Object> createItemsListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public int getItemViewType(int position) {
				if(this.getItem(position) instanceof String) { //this indicate a title
					return VIEW_TYPE_TITLE;
				}
				return VIEW_TYPE_COURSE; //it's a normal item
			}
			
			@Override
			public int getViewTypeCount() {
				// Must cover both VIEW_TYPE_ constants, since Android expects view types from 0 to
				// count minus one.
				return 2;
			}
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);

				if(item instanceof String) {
					String calendarName = (String) item;
					return SlidingTitleListViewAdapter.getDefaultTitleView(AbstractSchoolCourseListSubPage.this.controller.getMainActivity(), convertView, parent, calendarName);
				}
				
				SimpleListElementDisplay.SLEDParams.Builder sledParamsBuilder = new SimpleListElementDisplay.SLEDParams.Builder();
				AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(sledParamsBuilder, (SchoolCourse)item);
				return OLLListElementDisplay.getViewForListAdapter(AbstractSchoolCourseListSubPage.this.controller, convertView, parent, sledParamsBuilder);
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				return this.getItemViewType(position) != VIEW_TYPE_TITLE;
			}
			
		};
	}
	
	@Override
	protected void getFilteredItemList(List<Object> rawItemList, final Callback<List<Object>> callback) {
		
		// The parent filters first, and grouping runs on its result. That result is cast to
		// SchoolCourseInfo, so raw items must be of that type.
		super.getFilteredItemList(rawItemList, new Callback<List<Object>>() {

			@Override
			public void result(@Nullable List<Object> result) {
				//we have to group the result by calendar
				//We do this by first building a calendar.local_id -> list of course + calendar map
				Map<Integer, Tuple2NN<String, List<SchoolCourse>>> calendarIdToCoursesMap = new HashMap<>();

				if(result != null) {
					for(SchoolCourseInfo courseInfo : (List<SchoolCourseInfo>)(List<?>)result) {
						UserCalendar calendar = courseInfo.calendar;
						SchoolCourse course = courseInfo.course;
						
						// An entry without a calendar or a course cannot be placed under a header,
						// so it is dropped.
						if(calendar == null || course == null) {
							continue;
						}
						
						// Courses are grouped by calendar local_id, and the first course seen for
						// an id fixes the header text as that calendar's name.
						Tuple2NN<String, List<SchoolCourse>> coursesList = calendarIdToCoursesMap.get(calendar.local_id);
						if(coursesList == null) {
							coursesList = new Tuple2NN<>(calendar.name, new ArrayList<SchoolCourse>());
							calendarIdToCoursesMap.put(calendar.local_id, coursesList);
						}
						coursesList.get2().add(course);
					}
				}
				
				//remove calendar with no courses (if any)
				for(int calendarId : calendarIdToCoursesMap.keySet()) {
					// Each map entry is created just before a course is added to it, so the map
					// built above holds no empty lists.
					if(calendarIdToCoursesMap.get(calendarId).get2().isEmpty()) {
						calendarIdToCoursesMap.remove(calendarId);
					}
				}
				
				//once we have that, we can go ahead and flatten the list by having the calendar name as a header
				List<Object> flattenedCoursesList = new ArrayList<>();
				
				// Groups come out in HashMap key order, not input order. Example: courses A and B
				// in calendar 5 named Fall and C in calendar 7 named Winter give Fall, A, B,
				// Winter, C when key 5 comes first.
				for(int calendarId : calendarIdToCoursesMap.keySet()) {
					Tuple2NN<String, List<SchoolCourse>> coursesList = calendarIdToCoursesMap.get(calendarId);
					
					//add the title
					flattenedCoursesList.add(coursesList.get1());
					//add the items
					flattenedCoursesList.addAll(coursesList.get2());
				}
				
				// A null parent result yields an empty list rather than null.
				callback.result(flattenedCoursesList);
			}
		});
	}
	
	@Override
	protected void getLocalItemList(final Callback<List<Object>> callback) {
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {

			@Override
			public void result(@Nullable List<SchoolCourseInfo> localList) {
				// Copies into a List<Object> to fit the base type; a null list from the schedule
				// manager becomes an empty one.
				List<Object> localItemList = new ArrayList<>();
				if(localList != null) {
					localItemList.addAll(localList);
				}
				callback.result(localItemList);
			}
		});
	}
	
	@Override
	protected void initComponents(View parentView) {
		super.initComponents(parentView);
		
		// Any change to school courses reloads the page through refreshUI.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void schoolCoursesChanged() {
				AbstractSchoolCourseListSubPage.this.refreshUI();
			}
		});
	}

}
