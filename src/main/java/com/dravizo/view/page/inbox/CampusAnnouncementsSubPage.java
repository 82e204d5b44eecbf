/*
 * Shows campus announcements as a paged feed inside an inbox sub-page. initComponents wires a
 * ListView to a feed adapter whose rows are drawn by ChatDisplay and whose pages are fetched
 * through the webservice sub-controller. When the first page comes back non-empty, the sent time
 * of its first announcement is stored as the announcements read time. A model listener reloads the
 * feed when a push notification of the announcement type is intercepted, and refreshUI asks the
 * adapter for the most recent entries. refreshUI uses the adapter created in initComponents, so
 * initComponents must run before it.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public class CampusAnnouncementsSubPage extends AbstractSubPage {

    /**
     * Created in initComponents and used by refreshUI, so it is null until initComponents has run.
     */
    private AbstractFeedArrayAdapter<StoreAnnouncement> campusAnnouncementsListViewManager;

    public CampusAnnouncementsSubPage(MainView mainView) {
        super(mainView);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_ANNOUNCEMENT_LIST;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_announcements_d;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.campus_announcements;
    }

    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewed_notifications_ret) {
        // -2 marks every store announcement as viewed
        viewed_notifications_ret.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT, -2));
    }

    @Override
    public void initComponents(View container) {
        ListView lv_campus_announcements = container.findViewById(R.id.subpage_campus_announcements_list);
        // A null divider and a zero divider height remove the separator lines between rows, so
        // announcement bubbles sit directly under each other.
        lv_campus_announcements.setDivider(null);
        lv_campus_announcements.setDividerHeight(0);
        this.campusAnnouncementsListViewManager = new AbstractFeedArrayAdapter<StoreAnnouncement>(this.controller.getMainActivity(), lv_campus_announcements) {

            @Override
            protected View createView(int position, StoreAnnouncement feedObject, ViewGroup parent, View convertView) {
                // Row building is handed to ChatDisplay, which reuses convertView when the list
                // supplies one and renders the announcement as a left-hand bubble.
                return ChatDisplay.createStoreAnnouncementViewForArrayAdapter(CampusAnnouncementsSubPage.this.mainView, CampusAnnouncementsSubPage.this, position, feedObject, convertView, parent);
            }

            @Override
            protected int getObjectId(StoreAnnouncement feedObject) {
                // The announcement's own id is what the feed adapter uses to tell feed objects
                // apart.
                return feedObject.id;
            }

            @Override
            public boolean ollIsEnabled(int position) {
                // Every position is reported as not enabled.
                return false;
            }

            @Override
            protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
                // The start and end range from the adapter is passed straight to the request, and
                // the same range and runnables are handed back through queryResult.
                CampusAnnouncementsSubPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(start, end, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {

                    @Override
                    protected void requestResult(ResourcesListResource<StoreAnnouncement> result) {
                        // A null result still goes through queryResult, without a list, so the
                        // adapter receives the same runnables on failure as on success.
                        if (result == null) {
                            queryResult(start, end, preRunnable, postRunnable);
                            return;
                        }
                        // Only a request whose range starts at 1 updates the read time, so loading
                        // later pages never moves it. An empty first page leaves the stored value
                        // unchanged.
                        if (start == 1 && !result.resourcesList.isEmpty()) {
                            CampusAnnouncementsSubPage.this.controller.getNewContentCounterViewsController().setRegularAnnouncementsReadEpochSeconds(result.resourcesList.get(0).sent_time);
                        }
                        queryResult(start, end, preRunnable, postRunnable, result);
                    }
                });
            }

        };
        lv_campus_announcements.setAdapter(this.campusAnnouncementsListViewManager);
        // Registered after the adapter is set, so a refresh triggered by an intercepted push
        // always finds the adapter in place.
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
                // 301: store announcement push notification
                if (pushNotification.type == 301) {
                    CampusAnnouncementsSubPage.this.refreshUI();
                    // After refreshing, the listener returns true only when extra_obj_id is not
                    // equal to 0; any other notification type returns false and is not handled
                    // here.
                    return !Utils.isObjectsEqual(pushNotification.extra_obj_id, 0);
                }
                return false;
            }

        });
        // Loads the first data as soon as the list and listener are in place.
        this.refreshUI();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Runs after the base refresh; it throws if initComponents has not yet created the
        // adapter.
        this.campusAnnouncementsListViewManager.refreshMostRecent();
    }

}
