package app.core.components;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.view.subpage.BasePage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.model.AppModel;
import app.core.model.listener.ModelListener;
import app.core.session.DataSource;
import app.core.session.SchoolSession;

/**
 * The app's data source: holds the school session data and tells the model listeners about its
 * changes.
 */
public class AppComponents implements DataSource {

    /**
     * The app's context (the service), whose settings keep the school's branding colours.
     */
    @NonNull
    public final Context context;

    /**
     * The data of the current school session, as loaded from the server.
     */
    @NonNull
    public final SchoolSession store = new SchoolSession(this);

    @NonNull
    private final AppModel model = new AppModel(this);

    private final List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();

    /**
     * The content time (epoch seconds) of the emergency announcement the campus guide was last
     * asked for.
     */
    private volatile long guideRequestedEpoch;

    public AppComponents(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SchoolSession getSchoolSession() {
        return store;
    }

    @NonNull
    public AppModel getModel() {
        return model;
    }

    public void addModelListener(@NonNull ModelListener listener) {
        if (!modelListeners.contains(listener)) {
            modelListeners.add(listener);
        }
    }

    public void removeModelListener(@Nullable ModelListener listener) {
        modelListeners.remove(listener);
    }

    /**
     * The pages changed (one was removed, another shows now).
     */
    public void setCurrentPage(@NonNull BasePage page) {
        for (ModelListener listener : modelListeners) {
            listener.onPageChanged(page);
        }
    }

    /**
     * The notification center's content changed, and with it the badges counting it.
     */
    public void onNotificationsChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onNotificationsChanged();
            listener.onBadgesUpdated();
            listener.onCampusBadgeChanged();
        }
        // A new emergency announcement (at sign-in, after a push): the campus guide is asked for,
        // which shows it as its notice.
        final UserNotification emergency = model.getNotificationsModel().getEmergencyNotification();
        if (emergency != null && emergency.content_updated_time_epoch > guideRequestedEpoch) {
            guideRequestedEpoch = emergency.content_updated_time_epoch;
            for (ModelListener listener : modelListeners) {
                listener.onCampusGuideRequested();
            }
        }
    }

    public void onModelChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onModelChanged();
        }
    }

    /**
     * A post or comment shown by the pages changed.
     */
    public void onModelUpdated() {
        for (ModelListener listener : modelListeners) {
            listener.onModelUpdated();
        }
    }

    public void onDataChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onDataChanged();
        }
    }

    public void onCommunityUpdated() {
        for (ModelListener listener : modelListeners) {
            listener.onCommunityUpdated();
        }
    }

    public void onChannelMembershipRequestsChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onChannelMembershipRequestsChanged();
        }
    }

    public void onSocialGroupsChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onSocialGroupsChanged();
        }
    }

    /**
     * The unread counts of the community changed, and with them the feed badge.
     */
    public void onUnreadCountsUpdated() {
        for (ModelListener listener : modelListeners) {
            listener.onUnreadCountsUpdated();
            listener.onFeedBadgeChanged();
        }
    }

    /**
     * The school or its configuration (the campus guide's tiles, the tabs it turns on) was loaded.
     */
    public void onContentChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onContentChanged();
            listener.onTabVisibilityChanged();
        }
    }

    /**
     * The school's personas were loaded: the selected persona is looked up again.
     */
    public void onPersonaChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onPersonaChanged();
        }
    }

    public void onCategoriesChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onCategoriesChanged();
        }
    }

    public void onSocialPostCategoriesUpdated() {
        for (ModelListener listener : modelListeners) {
            listener.onSocialPostCategoriesUpdated();
        }
    }

    public void onSecurityChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onSecurityChanged();
        }
    }

    /**
     * The client (its name, its schools and integrations) was loaded.
     */
    public void onClientChanged() {
        for (ModelListener listener : modelListeners) {
            listener.clientChanged();
        }
    }

    public void onIntegrationsChanged() {
        for (ModelListener listener : modelListeners) {
            listener.onIntegrationsChanged();
        }
    }

    /**
     * Offers the push notification to the listeners until one handles it.
     *
     * @return true if a listener handled it, so it needs no system notification
     */
    public boolean handleSystemNotification(@NonNull NotificationData data) {
        for (ModelListener listener : modelListeners) {
            if (listener.onNotification(data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the loaded school session data so it is loaded again.
     */
    public void reloadSession() {
        store.clear();
        for (ModelListener listener : modelListeners) {
            listener.onSchoolSessionChanged();
        }
    }
}
