/*
 * Shows one user calendar event as a stack of UI blocks, and lets its owner edit it, delete it or
 * set a reminder. viewAdded and schedule changes call refreshUI; refreshUIImpl loads the event
 * from the local store, or from the server if the store has none, then fetches its linked
 * calendar, course and quiz. It then binds everything on the UI thread in bindEventDetails.
 * initComponents must create every block field before any bind. The loaded event and its linked
 * elements sit in shared fields that the edit action, the reminder listener and the delete button
 * read later.
 */
package com.jalladex.view.subpage.userevent;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventUpdateRequest;
import com.dravizo.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBCalendar;
import com.jalladex.view.uicomponents.uiblock.UIBCourse;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBDueDate;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTitled;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class UserEventDisplayPage extends SubPage {
	
	/**
	 * Key for the store lookup, the server request, the page-viewed log, viewed notifications and
	 * deletion; it never changes, even when the loaded event does.
	 */
	private final int eventId;
	/**
	 * Null when built from an ID alone, in which case getAnalyticsCurrentContext falls back to
	 * USER_EVENT_DISPLAY.
	 */
	@Nullable private final Integer eventType; //used for the analytics context before we have a proper UserEvent
	
	/**
	 * When non-null, bindEventDetails treats the page as read-only, so edit, delete and the
	 * reminder picker stay hidden. It only seeds currentEvent until the first load replaces it.
	 */
	@Nullable private final UserEvent initialEvent; //used only if created with an UserEvent, not just an ID.
	/**
	 * Replaced on each successful load and on each attendance update; null until then unless
	 * initialEvent was given.
	 */
	@Nullable private UserEvent currentEvent;
	/**
	 * Filled from the linked-elements tuple on every refresh; all three stay null when no user is
	 * logged in.
	 */
	@Nullable private UserCalendar calendar;
	@Nullable private SchoolCourse schoolCourse=null;
	@Nullable private CourseQuiz courseQuiz=null;
	
	//blocks
	private UIBImageBanner imageBanner;
	/**
	 * Block fields are created in initComponents; bindEventDetails uses them without null checks,
	 * so it must not run before that.
	 */
	private UIBTitle title;
	private UIBAttendanceTimeSpent attendanceTimeSpent;
	private UIBAttendanceFeedback attendanceFeedback;
	private UIBLinkPreviewsGroup linkPreviews; //virtual location link, shown until the event ends
	private UIBTimeTwoLines timeTwoLines;
	private UIBLocation location;
	private UIBCourse courseBlock;
	private UIBCalendar calendarBlock;
	private UIBDueDate dueDate;
	/**
	 * startDate and endDate are two UIBTimeTitled instances, shown only for a quiz with an open or
	 * close time.
	 */
	private UIBTimeTitled startDate;
	private UIBTimeTitled endDate;
	private UIBReminder reminder;
	private UIBLinkPreviewsGroup metadataLinkPreviews; //event metadata links
	private UIBDescription description;
	private UIBButton deleteButton;
	
	/**
	 * Type unknown here, so analytics uses the generic display context until a later page with a
	 * type is opened.
	 */
	public UserEventDisplayPage(final @NonNull MainViewManager mainView, final int eventId) {
		super(mainView);
		this.eventId=eventId;
		this.eventType=null;
		this.initialEvent=null;
	}
	public UserEventDisplayPage(final @NonNull MainViewManager mainView, final int eventId, final int eventType) {
		super(mainView);
		this.eventId=eventId;
		this.eventType=eventType;
		this.initialEvent=null;
	}
	/**
	 * Copies id and type from the given event and keeps it as initialEvent, which forces read-only
	 * display.
	 */
	public UserEventDisplayPage(final MainViewManager mainView, final @NonNull UserEvent event) {
		super(mainView);
		this.eventId=event.id;
		this.eventType=event.type;
		this.initialEvent=event;
	}
	
	/**
	 * Folds the event's recurrence entries into one weekday mask ending at event.end in
	 * milliseconds. Example: entries mapping to MONDAY and WEDNESDAY give flags
	 * true,false,true,false,false,false,false. Repeated days set the same flag again, and codes
	 * mapping to no weekday set none. Returns null for a null event or an empty list, which
	 * bindEventDetails reads as non-recurring.
	 */
	@Nullable
	private static RecurringTimeInformationList buildRecurrence(final @Nullable UserEvent event) {
		if (event==null) return null;
		final List<RecurringTimeInformation> recurring_time_info=event.recurring_time_info;
		if (recurring_time_info.isEmpty()) return null;
		
		// event.end is in seconds; the 1000L factor keeps the product in long arithmetic.
		final long endDate=event.end*1000L;
		boolean mondayEnabled=false;
		boolean tuesdayEnabled=false;
		boolean wednesdayEnabled=false;
		boolean thursdayEnabled=false;
		boolean fridayEnabled=false;
		boolean saturdayEnabled=false;
		boolean sundayEnabled=false;
		
		for (final RecurringTimeInformation r : recurring_time_info) {
			// Each entry sets at most one flag, the first weekday its code maps to.
			if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.MONDAY) mondayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.TUESDAY) tuesdayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.WEDNESDAY) wednesdayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.THURSDAY) thursdayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.FRIDAY) fridayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.SATURDAY) saturdayEnabled=true;
			else if (UserEvent.getGregorianCodeFromDayCode(r.recurring_day_of_week)==Calendar.SUNDAY) sundayEnabled=true;
		}
		
		return new RecurringTimeInformationList(endDate, mondayEnabled, tuesdayEnabled, wednesdayEnabled, thursdayEnabled, fridayEnabled, saturdayEnabled, sundayEnabled);
	}
	
	/**
	 * Store first, network second: requestEvent runs only when the store yields null.
	 */
	private void loadEvent(final @NonNull ResultCallback<UserEvent> callback) {
		loadCachedEvent(new ResultCallback<UserEvent>() {
			@Override
			public void result(final @Nullable UserEvent event) {
				if (event == null) requestEvent(callback);
				else callback.result(event);
			}
		});
	}
	
	/**
	 * With no logged-in user the store is skipped and null is reported, which sends loadEvent to
	 * the server.
	 */
	private void loadCachedEvent(final @NonNull ResultCallback<UserEvent> callback) {
		if (controller.getSessionManager().getCurrentUser()==null) {
			callback.result(null);
			return;
		}
		
		controller.getScheduleManager().getUserEventStore().getUserEvent(eventId, new ResultCallback<UserEvent>() {
			@Override
			public void result(final @Nullable UserEvent event) {
				callback.result(event);
			}
		});
	}
	
	/**
	 * On a null response the page closes with the error type and the callback is never called, so
	 * the refresh chain stops there.
	 */
	private void requestEvent(final @NonNull ResultCallback<UserEvent> callback) {
		controller.getAccountController().getUserEvent(eventId, new GetRequestCallBack<UserEvent>() {
			@Override
			protected void requestResult(final @Nullable UserEvent requestedEvent, final int errorType, final @Nullable String errorMessage) {
				if (requestedEvent == null) closeSubPageWithHttpErrorCode(errorType);
				else callback.result(requestedEvent);
			}
		});
	}
	
	/**
	 * Without a user all three elements are null, so bindEventDetails shows neither course nor
	 * calendar. Otherwise the store looks up elements linked by event.extra_id.
	 */
	private void fetchEventDetails(final @NonNull UserEvent event, final ResultCallback2<Tuple3<UserCalendar, SchoolCourse, CourseQuiz>> callback) {
		if (controller.getSessionManager().getCurrentUser()==null) {
			callback.result(new Tuple3<>(null, null, null));
			return;
		}
		controller.getScheduleManager().getUserEventStore().getLinkedElements(event.extra_id, new UserEventDetailsCallback(this, event, callback));
	}
	
	/**
	 * Runs on the UI thread from refreshUIImpl. A null event returns before anything is bound, so
	 * the wait view is not hidden.
	 */
	private void bindEventDetails(final @Nullable UserCalendar calendar, final @Nullable UserEvent event, final @Nullable SchoolCourse schoolCourse, final @Nullable CourseQuiz courseQuiz) {
		if (event == null) return;
		
		final User loggedInUser = controller.getSessionManager().getCurrentUser();
		// Read-only if the page was built from an event object, the type is 3, 15 or 20, the
		// calendar is read-only, nobody is logged in, or someone else owns the event. Example:
		// user 7 viewing an event with user_id 9 gets no edit, delete or reminder.
		final boolean isReadOnly = this.initialEvent != null || event.type == 3 || event.type == 15 || event.type == 20 || (calendar != null && UserCalendar.isReadOnlyCalendarContent(calendar)) || loggedInUser == null || event.user_id != loggedInUser.id;
		
		//title
		int titleToShowResId;
		// Header text depends on type; 12 and 36 share one string, and unlisted types get the
		// generic one.
		if (event.type == 13) titleToShowResId=R.string.due_date_details;
		else if (event.type == 8) titleToShowResId=R.string.assignment_details;
		else if (event.type == 39) titleToShowResId=R.string.quiz_details;
		else if (event.type == 12 || event.type == 36) titleToShowResId=R.string.exam_and_quiz_details;
		else titleToShowResId=R.string.event_details;
		setTitleComponentText(titleToShowResId);
		
		//Image banner
		imageBanner.setParams(new UIBImageBanner.Params(controller.getMainActivity())
			.setImageUrl(event.image_url)
		);
		title.setText(event.title);
		
		// Attendance
		final AbstractUIBAttendance.EventAttendanceController eac=new AbstractUIBAttendance.EventAttendanceController(controller, event, new ResultCallback<UserEvent>() {
			@Override
			public void result(final @Nullable UserEvent updatedEvent) {
				if (updatedEvent == null) return;
				
				currentEvent=updatedEvent;
				refreshUI();
			}
		});
		// Both attendance blocks share one controller. Its callback ignores null and otherwise
		// replaces currentEvent and calls refreshUI, which reloads from the store.
		attendanceTimeSpent.locallySetAttendanceDataRun(eac);
		attendanceFeedback.locallySetAttendanceDataRun(eac);
		
		//virtual location links, hidden once the event is over
		if (event.end * 1000L <= System.currentTimeMillis()) linkPreviews.setVisible(false);
		else {
			// Reached only while event.end in milliseconds is after now; a null virtual location
			// yields a null list rather than an empty one.
			linkPreviews.setVisible(true);
			linkPreviews.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity()).setLinksMetadataList(event.virtual_location_metadata==null ? null : Collections.singletonList(event.virtual_location_metadata)).setLinkClickAnalyticsActionParams(new AnalyticsParams(eventId)));
		}
		
		//times
		final RecurringTimeInformationList recurringTime=buildRecurrence(event);
		// A start of -1 means ongoing: the first line shows the ongoing text and the second is
		// empty.
		if (event.start == -1) timeTwoLines.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity()).setTimeStrings(new Tuple2<>(controller.getMainActivity().getString(R.string.ongoing), "")));
		else {
			// To-dos show only their start time, with no end or recurrence.
			if (UserEvent.UserEventType.isTodo(event.type)) timeTwoLines.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity()).setStartTime(RETimeFormatter.Timestamp.fromSeconds(event.start)));
			else {
				// Non-recurring events show start, end and the all-day flag. Recurring ones get
				// two preformatted strings that include the weekday mask from buildRecurrence.
				if (recurringTime == null) timeTwoLines.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity()).setStartTime(RETimeFormatter.Timestamp.fromSeconds(event.start)).setEndTime(RETimeFormatter.Timestamp.fromSeconds(event.end)).setAllDay(event.is_all_day));
				else {
					final Tuple2<String, String> timeStrings=RETimeFormatter.dateTimeWithDurationToTwoString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(event.start), RETimeFormatter.Timestamp.fromSeconds(event.end), event.is_all_day, recurringTime);
					timeTwoLines.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity()).setTimeStrings(timeStrings));
				}
			}
		}
		//location
		location.setLocationInfo(controller, AbstractResourceWithLocation.getLocationString(event), event.latitude, event.longitude);
		
		//course and quiz
		final UIBCalendar.Params calendarBlockParams=new UIBCalendar.Params(controller.getMainActivity());
		// Without a course the quiz blocks stay hidden even if courseQuiz is set. The calendar
		// block shows the calendar name, or the due-dates string when the calendar type is 3.
		if (schoolCourse == null) {
			timeTwoLines.setVisible(true);
			courseBlock.setVisible(false);
			dueDate.setVisible(false);
			startDate.setVisible(false);
			endDate.setVisible(false);
			
			if (calendar != null) {
				calendarBlock.setVisible(true);
				calendarBlockParams.setTitle(calendar.type == 3 ? controller.getMainActivity().getString(R.string.my_due_dates) : calendar.name);
			} else calendarBlock.setVisible(false);
			
		} else {
			//course
			final UIBCourse.Params courseBlockParams=new UIBCourse.Params(controller.getMainActivity());
			// An empty course name puts the code in the title; otherwise the name is the title and
			// the code the description.
			if (Utils.isStringNullOrEmpty(schoolCourse.course_name)) courseBlockParams.setTitle(schoolCourse.course_code);
			else {
				courseBlockParams.setTitle(schoolCourse.course_name);
				courseBlockParams.setDescription(schoolCourse.course_code);
			}
			courseBlock.setParams(courseBlockParams);
			courseBlock.setVisible(true);
			
			calendarBlock.setVisible(false);
			
			//quiz
			if (courseQuiz == null) {
				timeTwoLines.setVisible(true);
				dueDate.setVisible(false);
				startDate.setVisible(false);
				endDate.setVisible(false);
			} else {
				// A quiz replaces the general time block with due, start and end blocks; an open
				// or close time of -1 hides that block.
				timeTwoLines.setVisible(false);
				
				dueDate.setVisible(true);
				dueDate.setParams((UIBDueDate.Params)new UIBDueDate.Params(controller.getMainActivity())
					.setTitle(R.string.due_date)
					.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(courseQuiz.due_epoch_time)))
				);
				
				if (courseQuiz.open_epoch_time == -1) startDate.setVisible(false);
				else {
					startDate.setParams((UIBTimeTitled.Params)new UIBTimeTitled.Params(controller.getMainActivity())
						.setTitle(R.string.start_date)
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(courseQuiz.open_epoch_time)))
					);
					startDate.setVisible(true);
				}
				
				if (courseQuiz.close_epoch_time == -1) endDate.setVisible(false);
				else {
					endDate.setParams((UIBTimeTitled.Params)new UIBTimeTitled.Params(controller.getMainActivity())
						.setTitle(R.string.end_date)
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(courseQuiz.close_epoch_time)))
					);
					endDate.setVisible(true);
				}
			}
		}
		// Set on every bind, so a page that gains a course ends up with blank calendar params.
		this.calendarBlock.setParams(calendarBlockParams);
		
		//reminder
		final long reminderTime=event.alert_time==-1 ? -1 : event.alert_time*1000L;
		// alert_time is converted from seconds to milliseconds, while -1 is kept as is. Example:
		// 900 becomes 900000 before the picker looks up the matching index.
		reminder.reminderInfo.selectIndexForValue((int)reminderTime);
		
		//metadata links
		final AnalyticsParams logParams=new AnalyticsParams(event.id);
		// Metadata links and the description log clicks with the same params keyed by the loaded
		// event's id.
		metadataLinkPreviews.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
			.setLinksMetadataList(event.metadata)
			.setLinkClickAnalyticsActionParams(logParams)
		);
		
		//description
		description.setText(event.description);
		description.setLinkClickAnalyticsActionParams(logParams);
		
		//reminder
		final boolean displayReminder=!isReadOnly && event.start * 1000L >= System.currentTimeMillis();
		// The picker is shown only when editable and the start, in milliseconds, is not yet past;
		// an event that has begun hides it.
		reminder.reminderContainer.setVisibility(displayReminder ? View.VISIBLE : View.GONE);
		
		//delete button
		final boolean showDeleteButton=!isReadOnly && UserEventEditPage.canDeleteEvent(eventId, event, calendar);
		// Deletion also needs UserEventEditPage.canDeleteEvent to approve this id, event and
		// calendar.
		deleteButton.setVisible(showDeleteButton);
		
		//Edit button is visible only if user is allowed to edit the event.
		setEditButtonVisible(!isReadOnly);
		
		// Hidden only after every block is bound, so an early return leaves it shown.
		setWaitViewVisible(false);
	}
	
	/**
	 * Uses a snapshot of currentEvent; before the first load the tap does nothing and the click is
	 * not completed.
	 */
	@Override
	protected void actionEditButton(final @NonNull ClickCallback onClickView) {
		final UserEvent event=currentEvent;
		if (event == null) return;
		
		openPage(new UserEventEditPage(mainView, event.id, event.type));
		onClickView.complete();
	}
	
	/**
	 * Decided from the constructor's type, not the loaded event: null gives USER_EVENT_DISPLAY, a
	 * to-do gives TO_DO_DETAILS, 12 or 36 give EXAM_DETAILS, and anything else the generic
	 * context.
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return eventType == null ? OLLAAppContext.USER_EVENT_DISPLAY : UserEvent.UserEventType.isTodo(eventType) ? OLLAAppContext.TO_DO_DETAILS : eventType == 12 || eventType == 36 ? OLLAAppContext.EXAM_DETAILS : OLLAAppContext.USER_EVENT_DISPLAY;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}
	
	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId() {
		// Uses the constructor ID, so it is known before the event loads.
		return eventId;
	}
	
	@Override
	protected int getTitleStringResId() {
		// Placeholder header until bindEventDetails sets the type-specific title.
		return R.string.loading;
	}
	
	@Override
	protected void getViewedNotification(final List<Tuple2<NotificationHelper.NotificationType, Integer>> outNotifTypes) {
		// All three reminder kinds are paired with the same id, since the page cannot tell which
		// kind was posted for this event.
		outNotifTypes.add(new Tuple2<>(NotificationHelper.NotificationType.APP_REMINDER_EVENT, eventId));
		outNotifTypes.add(new Tuple2<>(NotificationHelper.NotificationType.APP_REMINDER_TODO, eventId));
		outNotifTypes.add(new Tuple2<>(NotificationHelper.NotificationType.APP_REMINDER_EXAM, eventId));
	}
	
	@Override
	protected void initComponents(final View parent) {
		// Hidden until bindEventDetails decides whether the event is editable.
		setEditButtonVisible(false);
		
		final UIBlocksContainer uiBlocksContainer=parent.findViewById(R.id.subpage_user_event_display_uiblock);
		// One params object, shared by every block that wants a separator after it.
		final UIBlocksContainer.UIBAddParams separatorAfterUIBParams=new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
		imageBanner=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		title=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBTitle.class);
		attendanceTimeSpent=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class, separatorAfterUIBParams);
		attendanceFeedback=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class, separatorAfterUIBParams);
		linkPreviews=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class);
		timeTwoLines=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class, separatorAfterUIBParams);
		location=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		courseBlock=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBCourse.class, separatorAfterUIBParams);
		calendarBlock=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBCalendar.class, separatorAfterUIBParams);
		dueDate=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBDueDate.class, separatorAfterUIBParams);
		startDate=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTitled.class, separatorAfterUIBParams);
		endDate=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTitled.class, separatorAfterUIBParams);
		reminder=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
		// Picking a value queues an alert-time update for the current event; before the first load
		// the change is dropped.
		reminder.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run() {
				if (currentEvent == null) return;
				
				controller.getScheduleManager().getActionQueue().updateUserEvent(new UserEventUpdateRequest(currentEvent.id)
						.setAlertTime(reminder.getSelectedValue()));
			}
		});
		metadataLinkPreviews=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class, separatorAfterUIBParams);
		description=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, separatorAfterUIBParams);
		deleteButton=uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBButton.class);
		
		OLLRippleTouchFeedbackView.Attrs attrs = new OLLRippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_LIGHT);
		// The square light ripple style, with a custom background colour of -1 and red text
		// marking the destructive action.
		attrs.customBackgroundColor = -1;
		deleteButton.setParams((UIBButton.Params) new UIBButton.Params(controller.getMainActivity()).setREStyle(attrs).setText(R.string.delete).setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.red)).setOnClickListener(new ActionClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback onClickView) {
				// Passes the current event and calendar, which are null if tapped before loading,
				// and leaves the permission check to deleteIfAllowed.
				UserEventEditPage.deleteIfAllowed(mainView, UserEventDisplayPage.this, eventId, currentEvent, calendar);
				onClickView.complete();
			}
		}));
		
		//hidden until the event is loaded
		courseBlock.setVisible(false);
		// These blocks only become visible once bindEventDetails has data to decide with.
		calendarBlock.setVisible(false);
		startDate.setVisible(false);
		endDate.setVisible(false);
		deleteButton.setVisible(false);
		
		// Any schedule change reloads the event and rebinds all blocks.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		// The location block needs its own static teardown after the base page is killed.
		UIBLocation.kill(location);
	}
	
	/**
	 * Chains load, linked-element fetch and bind. Each run overwrites currentEvent and the three
	 * linked fields, so later refreshes pick up edits made elsewhere.
	 */
	@Override
	protected void refreshUIImpl(final @NonNull Runnable uiUpdate) {
		if (this.currentEvent == null) this.currentEvent=this.initialEvent; //init current event with initial event on first load
		
		loadEvent(new ResultCallback<UserEvent>() {
			@Override
			public void result(final @Nullable UserEvent event) {
				// No event leaves nothing to show, so the page closes instead of binding.
				if (event == null) {
					closeSubPage();
					return;
				}
				
				currentEvent=event;
				fetchEventDetails(event, new ResultCallback2<Tuple3<UserCalendar, SchoolCourse, CourseQuiz>>() {
					@Override
					public void result(final @NonNull Tuple3<UserCalendar, SchoolCourse, CourseQuiz> elements) {
						// Stored in fields so the delete button and later binds see the same
						// calendar, course and quiz.
						calendar=elements.get1();
						schoolCourse=elements.get2();
						courseQuiz=elements.get3();
						// Binding touches views, so it is posted to the main thread. uiUpdate runs
						// before the bind on each refresh.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uiUpdate.run();
								bindEventDetails(calendar, currentEvent, schoolCourse, courseQuiz);
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// First load happens once the page's view is attached.
		refreshUI();
	}
}
