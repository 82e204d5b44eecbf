/*
 * Lists the user's current classes so one can be tied to an event, with a first row that stands
 * for no class. The courses are fetched from the schedule manager once the list is built. They are
 * then shown as rows titled by course code, or by course name when the code is null or empty. A
 * tap hands the chosen course, or null for the first row, to the subclass and closes the page.
 * Subclasses only need to implement schoolCourseSelected.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses one of the user's classes (or none, the first row) to associate with an event
 */
abstract class SelectClassSubPage extends AbstractSimpleListAndCloseSubPage<SchoolCourse> {

	SelectClassSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * @param schoolCourse the chosen class, null for none
	 */
	protected abstract void schoolCourseSelected(@Nullable SchoolCourse schoolCourse);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_FROM_CURRENT_CLASSES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_class;
	}

	@NonNull
	@Override
	protected OLLArrayAdapter<SchoolCourse> createMainListViewAdapter() {
		return new OLLArrayAdapter<SchoolCourse>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				SchoolCourse course = this.getItem(position);
				// Null marks the none row. Otherwise the code is preferred as the title: a course
				// with code "" and name "Algebra" is titled "Algebra", while one with code
				// "MAT101" is titled "MAT101".
				String title = course == null ? SelectClassSubPage.this.controller.getMainActivity().getString(R.string.none)
						: Utils.isStringNullOrEmpty(course.course_code) ? course.course_name : course.course_code;
				return OLLListElementDisplay.getViewForListAdapter(SelectClassSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
						.setTitle(title)
						.setLongDescription(course == null ? null : course.course_name));
			}
		};
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		// The list stays empty, with the wait view shown, until this callback fills it.
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> courseInfos) {
				List<SchoolCourse> courses = new ArrayList<>();
				// The null placeholder must stay at index 0; the adapter and the click handler
				// both read null as the choice of no class.
				courses.add(null);
				// A null result still leaves the none row, so the user can always clear the class.
				if (courseInfos != null) {
					for (SchoolCourseInfo info : courseInfos) {
						// Infos with no course are skipped, so every entry after the first is
						// non-null.
						if (info.course != null) {
							courses.add(info.course);
						}
					}
				}
				setListAdapterContent(courses);
				setWaitViewVisible(false);
			}
		});
	}

	@Override
	protected void handleListItemClicked(@Nullable SchoolCourse schoolCourse) {
		// The subclass receives the choice before the page closes.
		this.schoolCourseSelected(schoolCourse);
		this.closeSubPage();
	}
}
