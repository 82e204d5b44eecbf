/*
 * Shows one user notification in full, with its title, body and link previews taken from the
 * notification passed in. Types 301 and 302 get the announcement title and analytics context, and
 * other types get the notification ones. Each refresh rebuilds the text: formatted display data is
 * used when present, and otherwise the plain text is split into a title line and a description. A
 * single analytics params object carrying the notification id is shared by the description's links
 * and the link previews.
 */
package com.jalladex.view.notificationcenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBUserNotification;
import com.jalladex.view.uicomponents.uiblock.UIBVLinkPreviewsGroup;

import java.util.List;

public class NotificationDetailsPage extends SubPage {
    
    @NonNull
    private final UserNotification notification;
    
    private TextView           titleView;
    private RETextView         descriptionView;
    private UIBVLinkPreviewsGroup linksView;
    
    NotificationDetailsPage(@NonNull MainViewManager mainView, @NonNull UserNotification notification) {
        super(mainView);
        
        this.notification = notification;
    }
    
    //////////////////////////////////////////////
    // INTERFACE METHODS
    //////////////////////////////////////////////
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        int type = notification.notification_type;
        if (type == 301 || type == 302) {
            return OLLAAppContext.CAMPUS_ANNOUNCEMENT_DETAILS;
        }
    
        return OLLAAppContext.NOTIFICATION_DETAILS;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_campus_announcement_details;
    }
    
    @Override
    protected int getTitleStringResId() {
        int type = notification.notification_type;
        if (type == 301 || type == 302) {
            return R.string.announcement_details;
        }
        
        return R.string.notification_details;
    }
    
    @Override
    protected void getViewedNotification(List<Tuple2<NotificationHelper.NotificationType, Integer>> _toList) {
        super.getViewedNotification(_toList);

        // After the base entries, adds this notification's type, converted by
        // NotificationData.fromTypeCode, paired with its id.
        _toList.add(new Tuple2<>(NotificationData.fromTypeCode(notification.notification_type), notification.id));
    }
    
    @Override
    protected void initComponents(View subpageView) {
        titleView = subpageView.findViewById(R.id.subpage_campus_announcement_details_title);
        descriptionView = subpageView.findViewById(R.id.subpage_campus_announcement_details_description);
        linksView = subpageView.findViewById(R.id.subpage_campus_announcement_details_links);
    }
    
    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();
    
        String title = null;
        CharSequence description;
        // When display_text_data is present, the whole formatted text becomes the description, and
        // title stays null, which hides the title view.
        if (! notification.display_text_data.isEmpty()) {
            description = UIBUserNotification.getUserNotificationText(controller.getMainActivity(), notification);
        } else {
            // Plain display text: first line is the title, the rest is the description
            title = "";
            description = "";
            try {
                // Example: "Exam moved\nRoom 4" gives title "Exam moved" and description "Room 4".
                // With no newline, substring past the end throws, so the title keeps the whole
                // text and the description stays empty. A null display_text fails at split, which
                // leaves both empty and hides the title.
                String[] parts = notification.display_text.split("\n");
                title = parts[0];
                description = notification.display_text.substring(title.length() + 1);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        
        if (Utils.isStringNullOrEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        
        AnalyticsParams analyticsParams = new AnalyticsParams(notification.id);
        
        descriptionView.setText(description);
        descriptionView.setLinkClickAnalyticsActionParams(analyticsParams);
        
        linksView.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity()).setLinksMetadataList(notification.metadata).setLinkClickAnalyticsActionParams(analyticsParams));
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
    
        // Fills the views each time the page is added; initComponents has already found them.
        refreshUI();
    }
}
