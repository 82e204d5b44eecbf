/*
 * Shows a list of distinct courses taken from the schedule's assignments data, plus a final "none"
 * row, and hands the user's pick to a subclass. initComponents asks the schedule model for the
 * data, keeps one link per course id, and then builds the adapter on the UI thread through
 * showCourses. A row tap passes the course, or null for the "none" row, to onCourseSelected,
 * closes the page and completes the click callback with the course id.
 */
package com.jalladex.view.subpage.userevent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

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
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class CourseSelectPage extends SubPage {

	private ListView listView;
	
	public CourseSelectPage(MainViewManager mainView) {
		super(mainView);
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_FROM_CURRENT_CLASSES;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_class;
	}

	@Override
	public void initComponents(View view) {
		listView = view.findViewById(R.id.subpage_select_class_listview);
		// The list stays empty until this callback arrives; showCourses later hides the wait view.
		controller.getModel().getScheduleModel().requestAssignmentsData(new ResultCallback2<AssignmentsData>() {
			@Override
			public void result(@NonNull AssignmentsData r) {
				final List<Object> courseIDs = new ArrayList<>();
				final List<CalendarCourseLink> courses = new ArrayList<>();
				for(CalendarCourseLink link : CalendarCourseLink.fromAssignmentsData(r)) {
					// Keeps only the first link seen for each course id, so links for courses A,
					// A, B give two rows, A and B. Links with no course are dropped.
					if((link.course == null) || courseIDs.contains(link.course.id)) continue;
					courseIDs.add(link.course.id);
					courses.add(link);
				}
				// trailing null entry is shown as the "none" row
				courses.add(null);
				// The adapter must be set on the UI thread. runOnUiThread posts the task when the
				// callback arrives on another thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCourses(courses);
					}
				});
			}
		});
	}
	
	/**
	 * The same courses list backs both the adapter and the click handler, so a row position
	 * indexes straight into it.
	 */
	private void showCourses(final List<CalendarCourseLink> courses) {
		listView.setAdapter(new OLLArrayAdapter<CalendarCourseLink>(controller.getMainActivity(), android.R.layout.simple_list_item_1, courses) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// A position past the end is treated like the trailing null entry and is drawn as
				// the "none" row.
				CalendarCourseLink course = position >= getCount() ? null : getItem(position);
				ListCell row = new ListCell();
				// The null sentinel, or a link without a course, falls to the else branch and
				// shows the localized "none" title.
				if(course != null && course.course != null) {
					row.setTitle(course.course.course_code);
					// An empty name or description leaves that line of the cell unset instead of
					// showing a blank line.
					if(!Utils.isStringNullOrEmpty(course.course.course_name)) row.setSubtitle(course.course.course_name);
					if(!Utils.isStringNullOrEmpty(course.course.course_description)) row.setDescription(course.course.course_description);
				} else {
					row.setTitle(controller.getMainActivity().getString(R.string.none));
				}
				return ListCellViews.getCellView(controller.getMainActivity(), convertView, parent, row);
			}
		});
		setWaitViewVisible(false);
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> lview, View view, int position, long id, ClickCallback clickCallback) {
				// The last position returns the null sentinel, so course is null exactly when
				// "none" is tapped.
				CalendarCourseLink course = courses.get(position);
				// The subclass is told about the choice before the page closes.
				onCourseSelected(course == null ? null : course.course);
				closeSubPage();
				// The id is null for the "none" row and for a link without a course.
				clickCallback.completeWithId(course == null || course.course == null ? null : course.course.id);
			}

		});
	}
	
	/**
	 * Receives null when the user picks the "none" row.
	 */
	protected abstract void onCourseSelected(SchoolCourse course);
}
