/*
 * Lists the courses linked to one user calendar under an upper-cased "courses" header and opens a
 * course's home page when one is tapped. initComponents installs an adapter with two row kinds
 * (header and course) and starts refreshUI. refreshUIImpl asks the schedule model for assignments
 * data, then filters and fills the adapter on the UI thread through populateCourses. The settings
 * button opens SemesterEditPage for the same calendar.
 */
package com.jalladex.view.subpage.userevent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;
import com.jalladex.view.list.courses.CourseListBase;

import java.util.ArrayList;
import java.util.List;

public class SemesterContentPage extends SubPage {
	
	/**
	 * The calendar whose courses are shown; its name is also the page title.
	 */
	private final UserCalendar calendar;
	/**
	 * Holds a mix of header strings and SchoolCourse objects. It is created in initComponents, so
	 * populateCourses must not run before that.
	 */
	private OLLArrayAdapter<Object> courseAdapter;
	
	public SemesterContentPage(@NonNull MainViewManager mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		this.calendar = calendar;
	}

	private void populateCourses(@Nullable List<CalendarCourseLink> courses) {
		// Each refresh rebuilds the list from scratch, so rows never pile up across refreshes.
		courseAdapter.clear();
		List<Object> schoolCourses = new ArrayList<>();
		if(courses != null) {
			for(CalendarCourseLink course : courses) {
				// Links missing a course or a calendar are skipped, as are links to other
				// calendars. Repeated courses are kept as they come.
				if(course.course == null || course.calendar == null) continue;
				if(course.calendar.id != calendar.id) continue;
				schoolCourses.add(course.course);
			}
		}
		// The header is added only when at least one course matches, so a calendar with no courses
		// shows an empty list.
		if(!schoolCourses.isEmpty()) {
			courseAdapter.add(Utils.toUpperCase(controller.getMainActivity().getString(R.string.courses)));
			for(Object a : schoolCourses) courseAdapter.add(a);
		}
		courseAdapter.notifyDataSetChanged();
	}

	@Override
	protected void actionSettingsButton(@NonNull ClickCallback clickCallback) {
		openPage(new SemesterEditPage(mainView, calendar));
		clickCallback.complete();
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SEMESTER_CONTENT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_semester_content;
	}

	@Override
	protected String getTitleString() {
		return calendar.name;
	}

	@Override
	protected void initComponents(View view) {
		final ListView listView = view.findViewById(R.id.subpage_semester_content_listview);
		listView.setAdapter(courseAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object row = getItem(position);
				// Any row that is not a course is a header, drawn from its toString text.
				if(row instanceof SchoolCourse) {
					ListCell cell = new ListCell();
					CourseListBase.fillCourseRow(cell, (SchoolCourse)row);
					return ListCellViews.getCellView(controller.getMainActivity(), convertView, parent, cell);
				} else {
					ListCellViews.TitleCell builder = new ListCellViews.TitleCell(controller.getMainActivity()).setTitle(row.toString());
					return ListCellViews.getTitleCellView(builder, convertView, parent);
				}
			}
			
			// Only course rows, view type 1, are enabled, so header rows cannot be tapped.
			@Override
			protected boolean ollIsEnabled(int position) {
				return getItemViewType(position) == 1;
			}
			
			// Course rows return 1 and header strings return 0. This must stay within the count of
			// 2 below so recycled convertViews match the row kind.
			@Override
			public int getItemViewType(int position) {
				Object row = getItem(position);
				if(row instanceof SchoolCourse) return 1;
				return 0;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
		});
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> lview, View view, int position, long id, ClickCallback clickCallback) {
				Object row = listView.getItemAtPosition(position);
				// Taps on anything other than a course do nothing.
				if(row instanceof SchoolCourse) {
					openPage(new SchoolCourseHomePage(mainView, ((SchoolCourse)row).id));
					clickCallback.complete();
				}
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getModel().getScheduleModel().requestAssignmentsData(new ResultCallback2<AssignmentsData>() {
			@Override
			public void result(@NonNull final AssignmentsData r) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						// populateCourses touches the adapter, so it is posted to the UI thread.
						populateCourses(CalendarCourseLink.fromAssignmentsData(r));
					}
				});
				// onDone runs right after the post, so it can run before the list has been filled.
				onDone.run();
			}
		});
	}
}
