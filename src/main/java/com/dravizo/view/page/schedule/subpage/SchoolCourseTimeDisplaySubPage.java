package com.dravizo.view.page.schedule.subpage;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBButton;
import com.dravizo.view.uicomponents.uiblock.UIBCalendar;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBPerson;
import com.dravizo.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.dravizo.view.uicomponents.uiblock.UIBTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SubPage that represents a school course time (event)
 */
public class SchoolCourseTimeDisplaySubPage
	extends AbstractSubPage{

	/**
	 * Identifies the course whose time slot is looked up against the loaded semesters.
	 */
	private final int schoolCourseId;
	/**
	 * Used both as the reference instant for picking the closest slot and as the displayed start
	 * time.
	 */
	private final long startTimeMillis;
	private final long endTimeMillis;

	//items
	private UIBTitle titleItem;
	private UIBTimeTwoLines timeItem;
	private UIBLocation locationItem;
	private UIBCalendar calendarItem;
	private UIBPerson instructorItem;
	private UIBDescription descriptionItem;

	/**
	 * Constructor
	 * @param mainView
	 * @param _schoolCourseId
	 */
	public SchoolCourseTimeDisplaySubPage(@NonNull MainView mainView, int _schoolCourseId){
		this(mainView, _schoolCourseId, null, null);
	}

	/**
	 * Constructor
	 * @param _mainView
	 * @param _schoolCourseId
	 * @param _startTimeMillis optional, start time of our event
	 * @param _endTimeMillis optional, end time of our event
	 */
	public SchoolCourseTimeDisplaySubPage(
			@NonNull MainView _mainView,
			int _schoolCourseId,
			@Nullable Long _startTimeMillis,
			@Nullable Long _endTimeMillis){

		super(_mainView);
		this.schoolCourseId = _schoolCourseId;

		// A missing start or end falls back to the same current instant, so both default to now
		// and the displayed range is empty.
		long currentTimeMillis = System.currentTimeMillis();
		this.startTimeMillis = (_startTimeMillis == null) ? currentTimeMillis : _startTimeMillis.longValue();
		this.endTimeMillis = (_endTimeMillis == null) ? currentTimeMillis : _endTimeMillis.longValue();
	}

	@Override
	protected int getLayoutID(){
		return R.layout.subpage_user_event_display_d;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.SCHOOL_COURSE_TIME;
	}

	@Override
	protected int getTitleStringResId(){
		return R.string.course_time_details;
	}

	@Override
	protected void initComponents(View mainView){
		this.setEditButtonVisible(false);

		//blocks
		UIBlocksContainer container = (UIBlocksContainer) mainView.findViewById(R.id.subpage_user_event_display_uiblock);
		// Blocks are added in display order: title, time, location, calendar, instructor,
		// description, then the details button.
		this.titleItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBTitle.class);
		this.timeItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBTimeTwoLines.class);
		this.locationItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBLocation.class);
		this.calendarItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBCalendar.class);
		this.instructorItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBPerson.class);
		this.descriptionItem = container.addUIBlockItem(this.controller.getMainActivity(), UIBDescription.class);
		UIBButton openCourseDetailsButton = container.addUIBlockItem(this.controller.getMainActivity(), UIBButton.class);

		//setup
		this.instructorItem.setVisible(false);
		this.descriptionItem.setVisible(false);
		openCourseDetailsButton.setText(R.string.open_course_details);
		//set button UI
		OLLRippleTouchFeedbackView.Attrs uiStateAttrs = new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_DARK);
		uiStateAttrs.customBackgroundColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		openCourseDetailsButton.setOllStyle(uiStateAttrs);
		openCourseDetailsButton.setTextColor(Color.WHITE);
		//add action
		openCourseDetailsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OPEN_COURSE_DETAILS){

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback){
				openPage(new SchoolCourseHomeSubPage(SchoolCourseTimeDisplaySubPage.this.mainView, SchoolCourseTimeDisplaySubPage.this.schoolCourseId));
				callback.onUIActionCompleted();
			}
		});

		// The first refresh is started only after every block exists, since refreshUIRun writes to
		// all of them.
		this.refreshUI();
	}

	@Override
	public synchronized void kill(){
		super.kill();

		// The location block is released separately after the base kill.
		UIBLocation.kill(this.locationItem);
	}

	/**
	 * Retrieves from given map the UserCalendar and time slot, among semesters, that are in range and
	 * closest to the event start time.
	 * We stop early if we find an exact match.
	 * @param _semestersIdToSemesterMap a map that maps local_ids into UserCalendar, representing semesters
	 * @param schoolCourse a Schoolcourse containing time info
	 * @return a tuple of UserCalendar and SchoolCourseTime representing time slot matching, or null if none found
	 */
	private @Nullable Tuple2NN<UserCalendar, SchoolCourseTime> getMatchingSchoolCourseTime(
			@NonNull Map<Integer, UserCalendar> _semestersIdToSemesterMap,
			@NonNull SchoolCourse schoolCourse){

		//calendar object from our starting time
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(this.startTimeMillis);

		// Day code of the event start, in UserEvent's day numbering, compared against each slot's
		// day_of_week.
		int ourDayCode = UserEvent.getDayCodeFromGregorianCode(gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK));
		// Midnight of the event's day; slot times are offsets from it, so a slot at start_time
		// 32400 s lands at midnight + 9 h.
		long ourDayStartMillis = Utils.getDayStartMillis(gregorianCalendar);

		// Long.MAX_VALUE lets the first in-range slot always win; reaching 0 means an exact match
		// and ends the loop early.
		long closestTimeMatching = Long.MAX_VALUE;
		UserCalendar matchingCalendar = null;
		SchoolCourseTime matchingTime = null;

		//loop on each time slot for this school course
		for (SchoolCourseTime time : schoolCourse.time_info){
			//if we have already found the same time already (minimum possible)
			if (closestTimeMatching == 0){
				//stop as we cannot get more accurate
				break;
			}

			//for this time, retrieve semester related to it
			UserCalendar semester = _semestersIdToSemesterMap.get(time.calendar_id);
			// Slots belonging to semesters absent from the map are ignored rather than failing the
			// lookup.
			if (semester == null){
				//we found one time for a semester we do not recognize, skip
				continue;
			}

			//find which is the active from/until to use
			long actualTimeSlotActiveFromMillis = (time.active_until == -1) ?
					((semester.active_from == -1) ? -1 : semester.active_from * 1000L) :
					(time.active_from * 1000L);
			// Both bounds use the slot's own range only when its active_until is set, otherwise
			// the semester's; -1 means unbounded. Seconds become milliseconds, e.g. 1000 s gives
			// 1,000,000 ms.
			long actualTimeSlotActiveUntilMillis = (time.active_until == -1) ?
					((semester.active_until == -1) ? -1 : semester.active_until * 1000L) :
					(time.active_until * 1000L);

			//check if matching day first
			if (ourDayCode != time.day_of_week){
				//we are not in same day of week, skip
				continue;
			}

			//determine time slot as if it was on same week as ours
			long actualTimeSlotTime = ourDayStartMillis + time.start_time * 1000L;


			//now check if we are in range
			if ((actualTimeSlotActiveFromMillis == -1 ||
					actualTimeSlotActiveFromMillis <= actualTimeSlotTime) && (
					actualTimeSlotActiveUntilMillis == -1 ||
						actualTimeSlotActiveUntilMillis >= actualTimeSlotTime)){
				//yes we are in range, check if we are closer or not
				long distanceBetweenEventStartAndTimeSlot = Math.abs(actualTimeSlotTime - this.startTimeMillis);
				// Strict less-than keeps the earliest slot in iteration order when two are equally
				// close.
				if (distanceBetweenEventStartAndTimeSlot < closestTimeMatching){
					//we are closer to start that previous, we are winner
					closestTimeMatching = distanceBetweenEventStartAndTimeSlot;
					matchingTime = time;
					matchingCalendar = semester;
				}
			}
		}

		// matchingTime is set together with matchingCalendar, so a non-null calendar guarantees
		// both tuple members are non-null.
		if (matchingCalendar == null){
			//we could not find any calendar matching
			return null;
		}
		else{
			//build the tuple and return it
			return new Tuple2NN<>(matchingCalendar, matchingTime);
		}
	}

	/**
	 * Called after we got school course info
	 * @param semestersList
	 * @param schoolCourseInfo
	 */
	private void refreshUIRun(@NonNull final List<UserCalendar> semestersList, @Nullable SchoolCourseInfo schoolCourseInfo){
		// Missing info or course closes the page instead of showing empty blocks.
		if (schoolCourseInfo != null && schoolCourseInfo.course != null){
			//we got course and calendar, fill UI
			SchoolCourse schoolCourse = schoolCourseInfo.course;

			//create a map between semester ids and semesters
			TreeMap<Integer, UserCalendar> semestersIdToSemesters = new TreeMap<>();
			for (UserCalendar semester : semestersList){
				// Keyed by local_id, matching SchoolCourseTime.calendar_id in the lookup.
				semestersIdToSemesters.put(Integer.valueOf(semester.local_id), semester);
			}

			Tuple2NN<UserCalendar, SchoolCourseTime> matchingCalendarAndCourseTime = this.getMatchingSchoolCourseTime(
					semestersIdToSemesters,
					schoolCourse);
			// No in-range slot on the event's weekday means the course is not in any current
			// semester, so the page closes.
			if (matchingCalendarAndCourseTime == null){
				//we could not find our school course in current semesters
				this.closeSubPage();
				return;
			}

			String calendarName = matchingCalendarAndCourseTime.get1().name;
			//description
			StringBuilder descriptionSB = new StringBuilder();

			// With both present they are separated by a blank line; with only one present it is
			// used alone; with neither the description is empty.
			if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name) && !Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)){
				//we have both
				descriptionSB.append(schoolCourseInfo.course.course_name);
				descriptionSB.append("\n\n");
				descriptionSB.append(schoolCourseInfo.course.course_description);
			}
			else{
				//one might be null
				if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name)){
					descriptionSB.append(schoolCourseInfo.course.course_name);
				}
				if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)){
					descriptionSB.append(schoolCourseInfo.course.course_description);
				}
			}
			String description = descriptionSB.toString();

			// Location, coordinates and instructor come from the matched slot, since they can
			// differ per time slot.
			String location = matchingCalendarAndCourseTime.get2().location;
			double locationLatitude = matchingCalendarAndCourseTime.get2().latitude;
			double locationLongitude = matchingCalendarAndCourseTime.get2().longitude;


			//set contents to UI
			this.titleItem.setText(schoolCourseInfo.course.course_code);
			// The time shown is the page's own start and end, not the slot's start_time.
			this.timeItem.setParams(new UIBTimeTwoLines.Params(this.controller.getMainActivity())
					.setStartTime(RETimeFormatter.REDate.fromEpochMillis(this.startTimeMillis))
					.setEndTime(RETimeFormatter.REDate.fromEpochMillis(this.endTimeMillis)));
			this.locationItem.setLocationInfo(this.controller, location, locationLatitude, locationLongitude);
			this.calendarItem.setText(calendarName);

			if (Utils.isStringNullOrEmpty(matchingCalendarAndCourseTime.get2().instructor_name)){
				this.instructorItem.setVisible(false);
			}
			else{
				this.instructorItem.setVisible(true);
				this.instructorItem.setText(matchingCalendarAndCourseTime.get2().instructor_name);
			}
			this.descriptionItem.setText(description);

			//hide wait view
			this.setWaitViewVisible(false);
		}
		else{
			//we could not find our calendar or school course, close the sub page
			this.closeSubPage();
		}
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable){
		//we want to display the calendar whom school course is associated to
		//so first load all calendars
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>(){

			@Override
			public void result(final @NonNull List<UserCalendar> _semestersList){
				//now load our school course
				SchoolCourseTimeDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(SchoolCourseTimeDisplaySubPage.this.schoolCourseId, new Callback<SchoolCourseInfo>(){

					@Override
					public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo){
						//now update UI
						SchoolCourseTimeDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){

							@Override
							public void run(){
								SchoolCourseTimeDisplaySubPage.this.refreshUIRun(_semestersList, _schoolCourseInfo);
							}
						});

						//we can tell that refresh is complete
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
}
