/*
 * Shows the exam times of one course as a list, each row with its date, place and instructor and
 * either an add or a remove button. Add turns the exam time into an exam-type user event and asks
 * the user event editor to create it; remove asks the editor to delete it by the exam time id.
 * Which button a row shows depends on addedExamTimeIds, which refreshUI refills from the user's
 * fetched events before redrawing the adapter on the UI thread. refreshUI reads listAdapter, so it
 * needs initComponents to have run first.
 */
package com.jalladex.view.course.examtimes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventCreateRequest;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseExamTimesSubpage extends SubPage {
	
	@NonNull
	private final List<SchoolCourseExamTime> examTimes;
	
	/**
	 * Extra ids of the user's exam events, refilled from the server in refreshUI; an exam time counts
	 * as scheduled when its id is in this set.
	 */
	private final Set<Integer> addedExamTimeIds = new TreeSet<>();
	
	private OLLArrayAdapter<SchoolCourseExamTime> listAdapter;
	
	public SchoolCourseExamTimesSubpage(MainViewManager mainViewManager, @NonNull List<SchoolCourseExamTime> examTimes) {
		super(mainViewManager);
		
		this.examTimes = examTimes;
	}
	
	private void addToSchedule(SchoolCourseExamTime examTime) {
		// The title reuses the same x_exams string as the page title, filled with this exam's
		// course code.
		String name = controller.getMainActivity().getString(R.string.x_exams, examTime.course_code);
		String description = controller.getMainActivity().getString(R.string.section) + " " + examTime.section_name + " | " + getInstructorText(examTime);
		// Exam times are in seconds and the event wants milliseconds; the long literal makes the
		// product a long, so a value such as 3,000,000 seconds (3,000,000,000 ms) does not
		// overflow int.
		long startDueDate = examTime.start_time * 1000L;
		// An end_time of -1 marks an exam without an end, so the event gets a one-minute span:
		// start 3600 with end -1 gives an end of 3660 s, or 3,660,000 ms.
		long endDueDate = (examTime.end_time == -1 ? examTime.start_time + 60 : examTime.end_time) * 1000L;
		UserEventCreateRequest examEventRequest = new UserEventCreateRequest(UserEvent.UserEventType.SCHOOL_COURSE_EXAM, name, startDueDate, endDueDate);
		controller.getUserEventAPIController().getEditor().createUserEvent(examEventRequest
				.setDescription(description)
				.setLocationName(examTime.location)
				.setLatitude(examTime.latitude)
				.setLongitude(examTime.longitude)
				.setExtraId(examTime.id)
				.setCourseId(examTime.school_course_id));
		
		ViewUtils.showToast(controller.getMainActivity(), R.string.added_to_schedule);
		// The button state is not flipped locally; it changes when the events are refetched once
		// the event is stored (the schedule listener of initComponents).
		refreshUI();
	}
	
	private void removeFromSchedule(SchoolCourseExamTime examTime) {
		// Passes the exam time id, the same value addToSchedule stores as the event's extra id and
		// refreshUI reads back into addedExamTimeIds.
		controller.getUserEventAPIController().getEditor().removeUserEvent(examTime.id);
		ViewUtils.showToast(controller.getMainActivity(), R.string.removed_from_schedule);
		refreshUI();
	}
	
	private OLLArrayAdapter<SchoolCourseExamTime> createAdapter() {
		return new OLLArrayAdapter<SchoolCourseExamTime>(controller.getMainActivity(), android.R.layout.simple_list_item_1, examTimes) {
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final SchoolCourseExamTime examTime = getItem(position);
				View elemView;
				// Rows are recycled: a new row is inflated once and its views cached in a holder
				// kept in the tag, and a reused row gets that holder back.
				if (convertView == null) {
					elemView = ViewUtils.getLayoutInflater(controller.getMainActivity())
							.inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
					elemView.setTag(new ExamTimeViewHolder(elemView));
				} else {
					elemView = convertView;
				}
				
				ExamTimeViewHolder holder = (ExamTimeViewHolder) elemView.getTag();
				holder.titleText.setText(examTime.course_name);
				holder.sectionText.setText(controller.getMainActivity().getString(R.string.section_x_exam, examTime.section_name));
				holder.detailsText.setText(getInstructorText(examTime));
				String endTimeText;
				// Without an end only the start date and time are shown; otherwise the end's time
				// of day follows after " - ".
				if (examTime.end_time == -1) {
					endTimeText = "";
				} else {
					endTimeText = " - " + RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(examTime.end_time));
				}
				holder.timeText.setText(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(examTime.start_time)) + endTimeText);
				holder.locationText.setText(Utils.isStringNullOrEmpty(examTime.location) ? controller.getMainActivity().getString(R.string.location_not_available) : examTime.location);
				
				// Both buttons' visibility and the listener are set on every bind, because a
				// recycled row may carry the other state and the previous row's exam time.
				if (isInSchedule(examTime.id)) {
					holder.addButton.setVisibility(View.GONE);
					holder.removeButton.setVisibility(View.VISIBLE);
					holder.removeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.REMOVE_BUTTON) {
						
						@Override
						public void onClickImpl(View clickedView, @NonNull final ClickCallback clickCallback) {
							removeFromSchedule(examTime);
							// The click is reported complete right after the request is handed
							// off, not when the server answers.
							clickCallback.complete();
						}
					});
				} else {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setOnClickListener(new ActionClickListener(OLLAAppAction.EXAM_TIME_ADD_BUTTON) {
						
						@Override
						public void onClickImpl(View clickedView, @NonNull final ClickCallback clickCallback) {
							addToSchedule(examTime);
							clickCallback.complete();
						}
					});
					holder.removeButton.setVisibility(View.GONE);
				}
				
				return elemView;
			}
		};
	}
	
	private String getInstructorText(SchoolCourseExamTime examTime) {
		// Fills the instructor string with the instructor's name and the name_start and name_end
		// range.
		return controller.getMainActivity().getString(R.string.instructor_x_names_y_z, examTime.instructor_name, examTime.name_start, examTime.name_end);
	}
	
	private boolean isInSchedule(int examTimeId) {
		return addedExamTimeIds.contains(examTimeId);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_EXAM_TIMES;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_exam_times;
	}
	
	@Override
	public void initComponents(View v) {
		// With no exam times the title is filled with an empty course code.
		String courseCode = examTimes.isEmpty() ? "" : examTimes.get(0).course_code;
		setTitleComponentText(controller.getMainActivity().getString(R.string.x_exams, courseCode));
		
		ListView listView = v.findViewById(R.id.subpage_school_course_exam_times_listview);
		// The adapter is kept in a field because refreshUI redraws it after each fetch.
		listView.setAdapter(listAdapter = createAdapter());
		
		refreshUI();
		// The editor stores an added or removed exam once the web service has answered; the
		// schedule's change then refetches the events.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
	}
	
	@Override
	public void refreshUI() {
		// The wait view stays up until the fetched events have been applied below.
		setWaitViewVisible(true);
		controller.getUserEventAPIController().getReader().fetchUserEvents(new NonNullResultCallback<List<UserEvent>>() {
			@Override
			public void result(@NonNull final List<UserEvent> userEvents) {
				// The set the adapter reads and the list views are only changed inside this posted
				// Runnable, on the UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The set is cleared and rebuilt each time, so an exam removed on the
						// server loses its remove button.
						addedExamTimeIds.clear();
						for (UserEvent userEvent : userEvents) {
							// Only an exam event (the type addToSchedule makes) holds an exam time id; a
							// due date tied to a course holds the course's id there.
							if (userEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
								addedExamTimeIds.add(userEvent.extra_id);
							}
						}
						listAdapter.notifyDataSetChanged();
						setWaitViewVisible(false);
					}
				});
				
			}
		});
	}
	
	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	private static final class ExamTimeViewHolder {
		final TextView titleText;
		final TextView sectionText;
		final TextView detailsText;
		final TextView timeText;
		final TextView locationText;
		
		final View addButton;
		final View removeButton;
		
		ExamTimeViewHolder(View v) {
			titleText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			sectionText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			detailsText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			timeText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			locationText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
			addButton = v.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			removeButton = v.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
	}
	
}
