/*
 * Shows one semester's courses as a list, with a header row followed by one row per course whose
 * calendar has the same local_id as the semester. initComponents builds an adapter with two row
 * kinds (a header string and a SchoolCourse), makes course rows open the course details page, then
 * calls refreshUI. refreshUIImpl fetches all course infos from the schedule manager, and
 * refreshUIRun filters them on the UI thread and rebuilds the adapter. The settings action opens
 * the edit page for this same semester.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the content of a semester, i.e. list of courses
 */
public class SemesterContentSubPage
	extends AbstractSubPage{

	/**
	 * The semester's name is the page title, and its local_id decides which courses are listed.
	 */
	private final UserCalendar semester;

	/**
	 * Holds a mix of Objects, the header String and SchoolCourse items. It is created in
	 * initComponents, which must run before refreshUIRun uses it.
	 */
	private OLLArrayAdapter<Object> contentListArrayAdapter;

	/**
	 * Constructor
	 * @param _mainView
	 * @param _semester the semester to be displayed
	 */
	public SemesterContentSubPage(@NonNull MainView _mainView, @NonNull UserCalendar _semester){
		super(_mainView);
		this.semester = _semester;
	}

	@Override
	protected int getLayoutID(){
		return R.layout.subpage_semester_content;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.SEMESTER_CONTENT;
	}

	@Override
	protected String getTitleString(){
		return this.semester.name;
	}

	@Override
	protected void initComponents(View mainView){
		final ListView contentListView = (ListView) mainView.findViewById(R.id.subpage_semester_content_listview);

		//create array adapter for content
		this.contentListArrayAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1){

			@Override
			public int getItemViewType(int position){
				// Any item that is not a SchoolCourse counts as type 0, the header. Both values
				// must stay below the count of 2 from getViewTypeCount, because ListView keeps
				// recycled views per type.
				Object currentItem = this.getItem(position);
				if (currentItem instanceof SchoolCourse){
					return 1;
				}
				else{
					return 0;//for title
				}
			}
			@Override
			public int getViewTypeCount(){
				return 2; //2 types: title and schoolcourse
			}

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent){
				Object currentItem = this.getItem(position);
				if (currentItem instanceof SchoolCourse){
					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
					// Fills the row params with the shared helper from the course list subpage, so
					// rows here look like rows there.
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, ((SchoolCourse) currentItem));
					return SimpleListElementDisplay.getViewForListAdapter(SemesterContentSubPage.this.controller.getMainActivity(), convertView, parent, builder);
				}
				else{
					//probably a title
					return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(
							new SimpleListElementDisplay.TitleHeaderViewHolder.Params(SemesterContentSubPage.this.controller.getMainActivity())
								.setTitleText(currentItem.toString())
							, convertView, parent);
				}
			}

			@Override
			protected boolean ollIsEnabled(int position){
				// Only course rows (type 1) are enabled, so the header row cannot be selected.
				return (this.getItemViewType(position) == 1);
			}
		};
		contentListView.setAdapter(this.contentListArrayAdapter);
		//on course selection, open the course details page
		contentListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback){
				Object object = contentListView.getItemAtPosition(position);
				// The header row yields a String, so a click on it does nothing here.
				if (object instanceof SchoolCourse){
					//open sub page summarizing it
					SemesterContentSubPage.this.openPage(new SchoolCourseHomeSubPage(SemesterContentSubPage.this.mainView, ((SchoolCourse) object).local_id));
					callback.onUIActionCompleted();
				}
			}
		});

		// The first load runs once the list and the adapter are in place.
		this.refreshUI();
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback){
		//when settings is clicked just open edit page
		this.openPage(new NewOrEditSemesterSubPage(this.mainView, this.semester));
		callback.onUIActionCompleted();
	}

	/**
	 * Called after we loaded school courses list
	 * @param schoolCoursesList
	 */
	private void refreshUIRun(@Nullable List<SchoolCourseInfo> schoolCoursesList){
		//clear adapter
		this.contentListArrayAdapter.clear();
		//list of courses in our calendar
		List<SchoolCourse> coursesList = new ArrayList<>();

		//populate courses if not null previously
		if (schoolCoursesList != null){
			for (SchoolCourseInfo schoolCourseInfo : schoolCoursesList){
				// Entries with a null course or calendar are skipped. For example, with semester
				// local_id 7, only courses whose calendar.local_id is 7 are kept.
				if (schoolCourseInfo.course != null && schoolCourseInfo.calendar != null && schoolCourseInfo.calendar.local_id == this.semester.local_id){
					//we found a course corresponding to same calendar id, it is ours
					coursesList.add(schoolCourseInfo.course);
				}
			}
		}

		//create UI for list of courses
		if (!coursesList.isEmpty()){
			// The header is added only when at least one course matched, so a semester with no
			// courses shows an empty list.
			this.contentListArrayAdapter.add(Utils.toUpperCase(this.controller.getMainActivity().getString(R.string.courses)));
			for (SchoolCourse schoolCourse : coursesList){
				this.contentListArrayAdapter.add(schoolCourse);
			}
		}

		//notify adapter of the new content
		this.contentListArrayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable){
		//list of school courses for us
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>(){

			@Override
			public void result(final @Nullable List<SchoolCourseInfo> _result){
				//now update UI
				SemesterContentSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){

					@Override
					public void run(){
						// refreshUIRun changes the adapter, so it is posted to the UI thread.
						SemesterContentSubPage.this.refreshUIRun(_result);
					}
				});
				// This runs right after the UI update is posted, so it can run before the list is
				// rebuilt.
				_refreshEndRunnable.run();
			}
		});
	}
}
