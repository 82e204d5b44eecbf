/*
 * Shows one campus event fetched by id from the web service, combined with the matching entry in
 * the user's local schedule if there is one. initComponents builds the UI blocks and starts a
 * refresh. refreshUIImpl fetches the Event and stores it in currentEvent.
 * refreshUIWithLocalCalendar then asks the schedule manager for the matching UserEvent and stores
 * it in currentUserEvent. refreshUILocally finally fills every block on the UI thread from those
 * two fields. Adding or removing the event, changing the reminder and attendance updates all go
 * back through these same fields and redraw the blocks.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.dravizo.view.uicomponents.uiblock.UIBButton;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBHost;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBReminder;
import com.dravizo.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class EventDetailsSubPage extends AbstractSubPage {

	/**
	 * Used both for the web fetch and as the notification id reported by getViewedNotification.
	 */
	private final int eventId;
	
	/**
	 * Null until the first fetch succeeds; while null, refreshUILocally and the context button
	 * action do nothing. It is replaced when the attendance controller reports a newer Event.
	 */
	@Nullable
	private Event currentEvent;
	/**
	 * Null when the event is not in the local schedule. Whether it is null decides which of the
	 * add and remove actions is shown and whether the reminder block appears.
	 */
	@Nullable
	private UserEvent currentUserEvent;
	
	
	//Ui items
	private UIBImageBanner bannerImageItem;
	
	private UIBHost hostItem;
	private UIBDescription descriptionItem;
	
	private UIBTimeTwoLines timeItem;
	private UIBLocation locationItem;
	private UIBReminder reminderItem;
	
	/**
	 * The add action, shown only while currentUserEvent is null.
	 */
	private UIBButton dockedButtonItem;
	
	private UIBAttendanceTimeSpent attendanceTimeSpentItem;
	private UIBAttendanceFeedback attendanceFeedbackItem; 
	 
	public EventDetailsSubPage(MainView mainView, int eventId) {
		super(mainView);
		this.currentEvent = null;
		this.currentUserEvent = null;
		
		this.eventId = eventId;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_event_display_d;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.event_details;
	}

	@Override
	public void initComponents(View v) {
		// The context button stays hidden until the schedule lookup says whether the event is
		// already in the schedule.
		this.setWaitViewVisible(true);
		this.setContextButtonVisible(false);

		UIBlocksContainer uiBlocksContainer = (UIBlocksContainer)v.findViewById(R.id.subpage_campus_event_display_uiblock);
		
		// Every block field must be assigned before refreshUILocallyRun runs, because it uses all
		// of them without null checks.
		this.bannerImageItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBImageBanner.class);
		this.attendanceTimeSpentItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBAttendanceTimeSpent.class);
		this.attendanceFeedbackItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBAttendanceFeedback.class);
		this.hostItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBHost.class);
		this.timeItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBTimeTwoLines.class);
		this.locationItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBLocation.class);
		
		this.reminderItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBReminder.class);
		// Saves a new reminder choice by re-applying the schedule entry with every field unchanged
		// except the reminder value. Start and end are converted from seconds to milliseconds, for
		// example 3600 becomes 3,600,000.
		this.reminderItem.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run() {
				UserEvent userEvent = EventDetailsSubPage.this.currentUserEvent;
				
				// The reminder block is hidden when there is no schedule entry, so this only
				// guards a change that arrives during a refresh.
				if(userEvent == null) {
					return;
				}
				
				EventDetailsSubPage.this.controller.getScheduleManager().applyUserEventModify(userEvent.local_id,
					userEvent.title,
					userEvent.description,
					userEvent.is_all_day,
					userEvent.start * 1000L,
					userEvent.end * 1000L,
					EventDetailsSubPage.this.reminderItem.reminderInfo.getSelectedValue(),
					userEvent.recurring_time_info,
					userEvent.location,
					userEvent.latitude,
					userEvent.longitude,
					userEvent.extra_id
				);
			}
		});
		
		this.descriptionItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBDescription.class);
		
		this.dockedButtonItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBButton.class, true);

		this.hostItem.setHostTitleText(R.string.hosted_by);
		this.dockedButtonItem.setText(R.string.add_to_calendar);
		
		OLLRippleTouchFeedbackView.Attrs ollAttrs = new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER);
		this.dockedButtonItem.setOllStyle(ollAttrs); 
		  
		this.dockedButtonItem.setButtonMargin((int)AndroidUtils.dipToPixels(this.controller.getMainActivity(), 16));
		
		// Starts the first load only after all blocks exist, since the load ends by filling them.
		this.refreshUI();
	}

	@Override
	public synchronized void kill() {
		super.kill();
		UIBLocation.kill(this.locationItem);
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> notification_ids_array) {
		// Reports the campus-event reminder notification keyed by this event's id as the one this
		// page displays.
		notification_ids_array.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT, this.eventId));
	}

	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// set waiting
		this.setWaitViewVisible(true);
		this.setContextButtonVisible(false);

		// A null result closes the page. Otherwise the event is stored and the schedule lookup
		// runs next, and it is passed refreshEndRunnable so the caller is notified only after both
		// lookups have finished.
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable Event event) {
				if (event == null) {
					EventDetailsSubPage.this.closeSubPage();
				}
				else {
					EventDetailsSubPage.this.currentEvent = event;
					EventDetailsSubPage.this.refreshUIWithLocalCalendar(event, refreshEndRunnable);
				}
			}
		});
	}

	/**
	 * The context button is visible only when the event is in the schedule, so it acts as "remove"
	 * after a yes/no confirmation. The UI action is reported completed as soon as the dialog is
	 * shown, not when it is answered.
	 */
	@SuppressWarnings("null")
	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback uiActionCallback) {
		// Reads the field once into a local, so the dialog acts on the event that was shown when
		// it opened.
		Event campusEvent = this.currentEvent;
		if (campusEvent == null) {
			return;
		}
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(R.string.remove_from_schedule_question)
			
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					EventDetailsSubPage.this.actionAddOrRemoveEventToCalendar(campusEvent, false);
				}
			})
		
		);
		uiActionCallback.onUIActionCompleted();
	}

	/**
	 * @param event
	 * @param addToCalendar true if add to calendar, false if remove
	 */
	private void actionAddOrRemoveEventToCalendar(final Event event, final boolean addToCalendar) {
		// When a login prompt is shown instead, the schedule is left unchanged.
		if (this.controller.actionIsPromptForLoginIfNecessary()) {
			return;
		}
		// Both actions are hidden while the schedule manager works so they cannot be triggered
		// twice. The callback ignores its value and re-reads the schedule, which puts the correct
		// button back.
		this.setContextButtonVisible(false);
		this.dockedButtonItem.setVisible(false);
		this.controller.getScheduleManager().addCampusEvent(event, addToCalendar, new Callback<Void>() {
			@Override
			public void result(@Nullable Void v) {
				EventDetailsSubPage.this.refreshUIWithLocalCalendar(event);
			}  
		});
	}
	
	/**
	 * Called with no runnables after add or remove, and with the refresh-end runnable from
	 * refreshUIImpl. Null entries are skipped.
	 */
	private void refreshUIWithLocalCalendar(final Event event, final Runnable... refreshEndRunnables) {
		// set waiting
		this.setWaitViewVisible(true);
		this.setContextButtonVisible(false);
		
		this.controller.getScheduleManager().getCampusEventAsUserEvent(event.id, new Callback<UserEvent>() {
			@Override
			public void result(@Nullable UserEvent userEvent) {
				EventDetailsSubPage.this.currentUserEvent = userEvent;
				
				//We run the refresh runnables first
				for(Runnable refreshEndRunnable : refreshEndRunnables) {
					if(refreshEndRunnable != null) {
						refreshEndRunnable.run();
					}
				}
				
				//Then refresh the UI
				EventDetailsSubPage.this.refreshUILocally();
			}
		});
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_DETAILS;
	}
	
	
	
	/**
	 * Can be called from any thread. The posted runnable reads both fields when it runs, so it
	 * draws the latest values rather than the values present at call time.
	 */
	private void refreshUILocally()  {
		if(this.currentEvent == null) {
			return;
		}
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventDetailsSubPage.this.refreshUILocallyRun(EventDetailsSubPage.this.currentEvent, EventDetailsSubPage.this.currentUserEvent);
			}
		});
	}
	
	@UiThread
	private void refreshUILocallyRun(@NonNull Event event, @Nullable UserEvent userEvent) {
		// Fills every block from the event and the optional schedule entry, then rebuilds the
		// attendance controller.
		String imageUrl = event.getImageUrl();
		this.bannerImageItem.setParams(
			new UIBImageBanner.Params(this.controller.getMainActivity())
				.setTitleText(event.title)
				.setImageUrl(imageUrl)
		);
		
		this.locallySetHostRun(event);
		this.locallySetDateTimeRun(event);
		this.locallySetLocationRun(event);
		this.locallySetReminderRun(userEvent);
		this.locallySetDescriptionRun(event);
		this.locallySetAddRemoveActionsRun(event, userEvent);
		
		// One controller is shared by both attendance blocks. When it returns an updated Event,
		// that Event replaces currentEvent and the page redraws; a null result is ignored.
		AbstractUIBAttendance.EventAttendanceController attendanceController = new AbstractUIBAttendance.EventAttendanceController(this.controller, event, new Callback<Event>() {
			@Override
			public void result(@Nullable Event currentEvent) {
				if(currentEvent == null) {
					return;
				}
				EventDetailsSubPage.this.currentEvent = currentEvent;
				EventDetailsSubPage.this.refreshUILocally();
			}
		});
		
		this.attendanceTimeSpentItem.locallySetAttendanceDataRun(attendanceController);
		this.attendanceFeedbackItem.locallySetAttendanceDataRun(attendanceController);
		
		// The wait view is cleared only here, after every block has been filled.
		this.setWaitViewVisible(false);
	}
	
	@UiThread
	private void locallySetReminderRun(@Nullable UserEvent userEvent) {
		// Hidden when the event is not in the schedule or has already started. start is in
		// seconds, so a start of 100 is compared as 100,000 ms against the current time.
		if(userEvent == null || userEvent.start * 1000L < System.currentTimeMillis()) {
			this.reminderItem.setVisible(false);
		}
		else {
			this.reminderItem.setVisible(true);
			
			// -1 is passed through unchanged as "no reminder"; any other alert_time is converted
			// from seconds to milliseconds, for example 900 becomes 900,000.
			long reminderMillis = -1;
			if(userEvent.alert_time != -1) {
				reminderMillis = userEvent.alert_time * 1000L;
			}
	
			this.reminderItem.reminderInfo.selectIndexForValue((int)reminderMillis);
		}
	}
	
	@UiThread
	private void locallySetHostRun(@NonNull final Event event) {
		this.hostItem.setHostInfo(event.getHostThumbImageUrl(), event.store_name, new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionCallback) {
				// If the page below is already a store page, this page closes to go back to it
				// instead of stacking another store page. Otherwise it opens the event's store and
				// reports the store id.
				if (EventDetailsSubPage.this.mainView.getPagesContainer().getSecondTopPage() instanceof StoreHomeSubPage) {
					EventDetailsSubPage.this.closeSubPage();
					uiActionCallback.onUIActionCompleted();
				}
				else {
					int store_id = event.store_id;
					EventDetailsSubPage.this.mainView.openPage(new StoreHomeSubPage(EventDetailsSubPage.this.mainView, store_id));
					uiActionCallback.onUIActionCompleted(Integer.valueOf(store_id));
				}
			}
		});
	}
	
	@UiThread
	private void locallySetDateTimeRun(@NonNull Event event) {
		// Event start and end are epoch seconds.
		this.timeItem.setParams(
			new UIBTimeTwoLines.Params(this.controller.getMainActivity())
				.setStartTime(RETimeFormatter.REDate.fromEpochSeconds(event.start))
				.setEndTime(RETimeFormatter.REDate.fromEpochSeconds(event.end))
		);
	}
	
	@UiThread
	private void locallySetLocationRun(@NonNull Event event) {
		this.locationItem.setLocationInfo(this.controller, Event.getLocationString(event), event.latitude, event.longitude);
	}
	
	@UiThread
	private void locallySetDescriptionRun(@NonNull Event event) {
		this.descriptionItem.setText(event.description);
	}
	
	@UiThread
	private void locallySetAddRemoveActionsRun(@NonNull final Event event, @Nullable UserEvent userEvent) {
		// Exactly one action shows: remove in the context button when a schedule entry exists,
		// otherwise the docked add button. Its listener is replaced on each redraw so it holds the
		// latest event.
		this.setContextButtonVisible(userEvent != null);
		this.dockedButtonItem.setVisible(userEvent == null);
		this.dockedButtonItem.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionCallback) {
				EventDetailsSubPage.this.actionAddOrRemoveEventToCalendar(event, true);
				uiActionCallback.onUIActionCompleted();
			}
		});
	}
}
