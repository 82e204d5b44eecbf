/*
 * Shows one campus event, fetched by id, as a stack of UI blocks, and lets the user add it to or
 * remove it from their schedule. refreshUIImpl fetches the event, loadUserEvent then looks up the
 * matching schedule entry, and refreshEvent posts bindEvent to the UI thread to fill every block
 * from the event and that entry. The event and userEvent fields hold the latest data and are read
 * by the click handlers, the reminder listener and the attendance callback. Schedule changes go
 * through addEventToSchedule, which reloads the user event so the page rebinds with the new state.
 */
package com.jalladex.view.events;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventUpdateRequest;
import com.dravizo.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.store.StoreHomePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import java.util.Collections;
import java.util.List;

public class EventDetailPage extends SubPage {
  
  /**
   * Given at construction and never changed; it is used for fetching, for the page-view log and
   * for notification matching.
   */
  private final int eventId;
  /**
   * Set when the fetch succeeds or when the attendance controller reports an update; refreshEvent
   * does nothing while it is null.
   */
  private @Nullable Event      event      = null;
  /**
   * The user's schedule entry for this event, or null when the event is not in the schedule; it
   * decides whether the add button or the more button is visible.
   */
  private @Nullable UserEvent  userEvent  = null;
  
  private UIBImageBanner                imageBanner;
  private UIBAttendanceTimeSpent        attendanceTimeSpent;
  private UIBAttendanceFeedback         attendanceFeedback;
  private UIBLocation                   locationBlock;
  private UIBLinkPreviewsGroup          virtualLocationLinks;
  private UIBTimeTwoLines               timeRange;
  private UIBImageRowItem               hostRow;
  private UIBDescription                descriptionBlock;
  private UIBReminder                   reminderBlock;
  private UIBLinkPreviewsGroup          linksBlock;
  private UIBButton                     addButton;

  public EventDetailPage(MainViewManager mainView, int eventId) {
    super(mainView);
    this.eventId = eventId;
  }
  
  @Override
  public void initComponents(View vi) {
    // The wait view stays up until bindEvent has filled the blocks, and the more button stays
    // hidden until a user event is known to exist.
    setWaitViewVisible(true);
    setMoreButtonVisible(false);
    
    // One params object is shared by every block that needs a separator after it.
    UIBlocksContainer.UIBAddParams simpleSeparatorBlockParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);

    UIBlocksContainer uiBlockContainer = vi.findViewById(R.id.subpage_campus_event_display_uiblock);
    
    // The blocks are added in the order of these calls; each field keeps its block so bindEvent
    // can fill it later.
    imageBanner = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
    attendanceTimeSpent = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class, simpleSeparatorBlockParams);
    attendanceFeedback = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class, simpleSeparatorBlockParams);
    hostRow = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBImageRowItem.class, simpleSeparatorBlockParams);
    virtualLocationLinks = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class);
    timeRange = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class, simpleSeparatorBlockParams);
    locationBlock = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
    reminderBlock = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
    // Called when the user picks another reminder value; a change is sent only once a schedule
    // entry exists, as the new alert time of that entry.
    reminderBlock.setOnReminderValueChangedRunnable(new Runnable() {
      @Override
      public void run() {
        // Copies the field so the null check and the request use the same entry even if a reload
        // replaces userEvent in between.
        UserEvent myEvent = userEvent;
        if (myEvent == null) { return; }
        UserEventUpdateRequest request = new UserEventUpdateRequest(myEvent.id).setAlertTime(reminderBlock.getSelectedValue());
        controller.getScheduleManager().getWriter().updateUserEvent(request);
      }
    });
    linksBlock = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class, simpleSeparatorBlockParams);
    descriptionBlock = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, simpleSeparatorBlockParams);
    addButton = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBButton.class, new UIBlocksContainer.UIBAddParams().setBottomDocked(true));
    // The label, style and margin are set once here; setupAddButton only toggles visibility and
    // replaces the click listener.
    addButton.setParams(new UIBButton.Params(controller.getMainActivity()).setText(R.string.add_to_calendar)
                                            .setREStyle(new OLLRippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER))
                                            .setButtonMarginDIP(16));

    // Starts the first fetch; the blocks above stay empty until the event arrives.
    refreshUI();
  }
  
  /**
   * Must run on the UI thread, which refreshEvent ensures. Each call replaces the content of every
   * block, so it can run again after each user-event load and attendance update.
   */
  @UiThread
  private void bindEvent(@NonNull Event item, @Nullable UserEvent userEvent) {
    String imagePath = item.getImageUrl();
    
    imageBanner.setParams(new UIBImageBanner.Params(controller.getMainActivity())
                                            .setTitleText(item.title)
                                            .setImageUrl(imagePath));
    
    setupHost(item);
    setupVirtualLocation(item);
    setupTimes(item);
    setupLocation(item);
    setupReminder(userEvent);
    setupLinks(item);
    setupDescription(item);
    setupAddButton(item, userEvent);
    
    // A new controller is made on every bind; when it reports an updated event, that event
    // replaces the field and the page rebinds with the same userEvent.
    AbstractUIBAttendance.EventAttendanceController attendanceController = new AbstractUIBAttendance.EventAttendanceController(controller, item, new ResultCallback<Event>() {
      @Override
      public void result(@Nullable Event result) {
        if (result == null) { return; }
        event = result;
        refreshEvent();
      }
    });
    
    attendanceTimeSpent.locallySetAttendanceDataRun(attendanceController);
    attendanceFeedback.locallySetAttendanceDataRun(attendanceController);
    
    // Hidden last, after all blocks have their data.
    setWaitViewVisible(false);
  }
  
  /**
   * Shows the wait view, then stores the schedule entry found for the campus event (null if there
   * is none), runs each non-null callback, and rebinds. The callbacks run before the rebind is
   * posted.
   */
  private void loadUserEvent(final @NonNull Event event, final @NonNull Runnable ... callback) {
    setWaitViewVisible(true);
    setMoreButtonVisible(false);
    
    controller.getScheduleManager().getReader().getUserEventForCampusEvent(event.id, new ResultCallback<UserEvent>() {
      @Override
      public void result(@Nullable UserEvent userEvent) {
        EventDetailPage.this.userEvent = userEvent;
        for (Runnable task : callback) {
          if (task != null) {
            task.run();
          }
        }
        refreshEvent();
      }
    });
  }
  
  /**
   * isToBeAdded true adds the event to the schedule and false removes it; if promptVisitorSignIn
   * returns true, nothing is sent. Both buttons are hidden while the request runs; whatever result
   * comes back, the user event is reloaded, and the rebind then shows the add button if no entry
   * exists or the more button if one does.
   */
  private void addEventToSchedule(final @NonNull Event event, final boolean isToBeAdded) {
    if (controller.promptVisitorSignIn()) { return; }
    
    setMoreButtonVisible(false);
    addButton.setVisible(false);

    controller.getScheduleManager().getWriter().setCampusEventInSchedule(event, isToBeAdded, new ResultCallback<UserEvent>() {
      @Override
      public void result(@Nullable UserEvent result) {
        // The result itself is ignored; the reader is asked again for the current entry.
        loadUserEvent(event);
      }
    });
  }
  
  private AnalyticsParams createLinkAnalytics(@NonNull Event item) {
    return new AnalyticsParams(item.id);
  }
  
  @UiThread
  private void setupAddButton(final @NonNull Event item, final @Nullable UserEvent userEvent) {
    // Only one of the two is visible: the more button, whose action offers removal, when the event
    // is in the schedule, and the add button otherwise.
    setMoreButtonVisible(userEvent != null);
    addButton.setVisible(userEvent == null);
    
    addButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
      @Override
      public void onClickImpl(@NonNull View v, @NonNull ClickCallback clickCallback) {
        addEventToSchedule(item, true);
        clickCallback.complete();
      }
    });
  }
  
  @UiThread
  private void setupTimes(@NonNull Event item) {
    // Start and end are given in seconds.
    timeRange.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity())
                                         .setStartTime(RETimeFormatter.Timestamp.fromSeconds(item.start))
                                         .setEndTime(RETimeFormatter.Timestamp.fromSeconds(item.end))
                                         .setAllDay(item.is_all_day));
  }
  
  @UiThread
  private void setupDescription(@NonNull Event item) {
    descriptionBlock.setText(item.description);
    descriptionBlock.setLinkClickAnalyticsActionParams(createLinkAnalytics(item));
  }
  
  @UiThread
  private void setupHost(final @NonNull Event item) {
    hostRow.setParams(
        new UIBImageRowItem.Params(controller.getMainActivity())
                           .applyFaintTitleStyle()
                           .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(item.getHostThumbImageUrl()))
                           .setTitle(R.string.hosted_by)
                           .setDescription(item.store_name)
                           .setOnClickListener(new ActionClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
                             @Override
                             public void onClickImpl(@NonNull View v, @NonNull ClickCallback clickCallback) {
                               
                               if (mainView.getPagesContainer().getSecondTopPage() instanceof StoreHomePage) { // the store page is right below this one: go back to it
                                 closeSubPage();
                                 clickCallback.complete();
                               } else {
                                 // Otherwise a new store page is opened for the event's store, and
                                 // the store id is reported to clickCallback.
                                 int storeId = item.store_id;
                                 mainView.showPage(new StoreHomePage(mainView, storeId));
                                 clickCallback.completeWithId(storeId);
                               }
                             }
                           }));
  }
  
  @UiThread
  private void setupLinks(@NonNull Event item) {
    linksBlock.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
                                             .setLinksMetadataList(item.metadata)
                                             .setLinkClickAnalyticsActionParams(createLinkAnalytics(item)));
  }
  
  @UiThread
  private void setupLocation(@NonNull Event item) {
    locationBlock.setLocationInfo(controller, AbstractResourceWithLocation.getLocationString(item), item.latitude, item.longitude);
  }
  
  @UiThread
  private void setupReminder(@Nullable UserEvent userEvent) {
    // The reminder shows only for a schedule entry whose start, converted from seconds to
    // milliseconds, is now or later; past events and events not in the schedule hide it.
    if (userEvent != null && userEvent.start * 1000l >= System.currentTimeMillis()) {
      reminderBlock.setVisible(true);
      // -1 is passed through unscaled instead of becoming -1000; any other alert time is converted
      // from seconds to milliseconds, so 900 becomes 900000, before the matching index is chosen.
      long alertTime = userEvent.alert_time == -1l ? -1l : userEvent.alert_time * 1000l;
      reminderBlock.reminderInfo.selectIndexForValue((int)alertTime);
    } else {
      reminderBlock.setVisible(false);
    }
  }
  
  @UiThread
  private void setupVirtualLocation(@NonNull Event item) {
    // End is in seconds; an end equal to the current millisecond already hides the links.
    if (item.end * 1000l <= System.currentTimeMillis()) { // the event has ended
      virtualLocationLinks.setVisible(false);
      return;
    }
    
    virtualLocationLinks.setVisible(true);
    // A missing virtual location gives a null list rather than a list holding null.
    virtualLocationLinks.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
                                            .setLinksMetadataList(item.virtual_location_metadata == null ? null : Collections.singletonList(item.virtual_location_metadata))
                                            .setLinkClickAnalyticsActionParams(new AnalyticsParams(item.id)));
  }
  
  /**
   * Posts to the UI thread so callers on any thread can use it; the fields are read when the
   * runnable runs, so it binds the latest event and user event.
   */
  private void refreshEvent() {
    if (event == null) { return; }
    
    controller.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        bindEvent(event, userEvent);
      }
    });
  }
  
  @Override
  public synchronized void kill() {
    super.kill();
    UIBLocation.kill(locationBlock);
  }

  @Override
  public int getLayoutID() {
    return R.layout.subpage_campus_event_display;
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.event_details;
  }

  @Override
  public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.CAMPUS_EVENT_DETAILS;
  }
  
  @Override
  protected @Nullable Integer getLogEventPageViewedExtraId() {
    return eventId;
  }
  
  /**
   * Runs when the more button is tapped, which setupAddButton shows only when the event is in the
   * schedule. The event is removed only if the user confirms, but clickCallback completes as soon
   * as the dialog is shown.
   */
  @Override
  protected void actionContextButton(@NonNull ClickCallback clickCallback) {
    // Captured once, so a confirmed removal acts on the event that was shown when the button was
    // tapped.
    final Event eventToRemove = event;
    if (eventToRemove == null) { return; }
    
    ViewUtils.showDialog(
        new ViewUtils.DialogBuilder(controller.getMainActivity())
                     .setMessage(R.string.remove_from_schedule_question)
                     .setPositiveButton(R.string.yes)
                     .setNegativeButton(R.string.no)
                     .setPositiveAction(new Runnable() {
                       @Override
                       public void run() {
                         addEventToSchedule(eventToRemove, false);
                       }
                     }));
    clickCallback.complete();
  }

  @Override
  protected void refreshUIImpl(final @NonNull Runnable refreshCallback) {
    setWaitViewVisible(true);
    setMoreButtonVisible(false);
    controller.getAccountController().getEvent(eventId, new GetRequestCallBack<Event>() {
      @Override
      protected void requestResult(@Nullable Event result, int errorStatusCode, String apiErrorMessage) {
        if (result == null) { closeSubPageWithHttpErrorCode(errorStatusCode); return; }
        refreshCallback.run();
        event = result;
        loadUserEvent(result, refreshCallback);
      }
    });
  }
  @Override
  protected void getViewedNotification(List<Tuple2<NotificationHelper.NotificationType, Integer>> notifList) {
    // Reports the campus-event reminder notification for this event id in notifList.
    notifList.add(new Tuple2<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.APP_REMINDER_CAMPUS_EVENT, eventId));
  }  
}
