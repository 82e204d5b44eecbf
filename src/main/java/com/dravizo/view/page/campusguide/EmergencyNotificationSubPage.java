/*
 * Shows the current emergency announcement as a transparent, full-screen page that fades in and
 * out. On setup it reads the announcement from the user content model, and if there is none the
 * page closes itself before any view is bound. Otherwise it fills the time, title and body,
 * reusing the notification center's text helpers so both pages word a notification the same way. A
 * completed long press on the close button records the announcement as read, closes the page and
 * logs an analytics event, in that order.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.LongPressableButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;

public class EmergencyNotificationSubPage  extends AbstractSubPage {

    public EmergencyNotificationSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_emergency_notification;
    }

    @Override
    protected void initComponents(View content) {
        final UserNotification currentEmergencyAnnouncement = controller.getModel().getUserContent().getCurrentEmergencyAnnouncement();
        if(currentEmergencyAnnouncement == null){
            // With no announcement there is nothing to show, so the page closes at once and the
            // return keeps the code below from reading fields of a null announcement.
            closeSubPage();
            return;
        }

        TextView timeTextView = (TextView) content.findViewById(R.id.subpage_emergency_notification_time_textview);
        TextView titleTextView = (TextView) content.findViewById(R.id.subpage_emergency_notification_title_textview);
        TextView descriptionTextView = (TextView) content.findViewById(R.id.subpage_emergency_notification_description_textview);
        final LongPressableButton closeButton = (LongPressableButton) content.findViewById(R.id.subpage_emergency_notification_close_button);

        // content_updated_time_epoch is in epoch seconds and is wrapped by REDate.fromEpochSeconds
        // before formatting; the same value is stored as the read mark on close, so the time shown
        // and the read tracking use one timestamp.
        timeTextView.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(currentEmergencyAnnouncement.content_updated_time_epoch)));
        titleTextView.setText(NotificationCenterPage.getUserNotificationTitleText(controller.getMainActivity(), currentEmergencyAnnouncement));
        descriptionTextView.setText(NotificationCenterPage.getUserNotificationText(controller.getMainActivity(), currentEmergencyAnnouncement));


        // Only the long-press listener is registered in this method; no ordinary click handler is
        // set here.
        closeButton.setOnLongPressAchievedListener(new LongPressableButton.OnLongPressAchievedListener() {
            @Override
            public void onLongPressAchieved() {
                // Saves this announcement's update time as the read point for the
                // emergency-announcement counters that the new-content counter controller keeps.
                controller.getNewContentCounterViewsController().setEmergencyAnnouncementsReadEpochSeconds(currentEmergencyAnnouncement.content_updated_time_epoch);
                // The source context is taken from the button before the page closes, while the
                // no-argument call in the event below runs after closing, so the two contexts are
                // read at different moments; reordering these lines would change what is logged.
                OLLAAppContext sourceContext = controller.getCurrentAnalyticsContext(closeButton);
                closeSubPage();
                controller.recordNewAppEvent(controller.getMainActivity(), sourceContext, OLLAAppAction.BACK_CLOSE_BUTTON, controller.getCurrentAnalyticsContext(), null);
            }
        });

    }

    /**
     * Returning true keeps the page full screen even where the layout would otherwise split into
     * multiple panes.
     */
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public int getOutAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }

    @Override
    public int getInAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }

    /**
     * Transparent together with the matching fade animations, so the overlay fades over the page
     * beneath it.
     */
    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EMERGENCY_NOTIFICATION;
    }
}
