/*
 * Works out the tab and campus badge counts from the notification center and the community model,
 * and keeps the notification categories the user can configure. Announcements are the center's
 * notifications of type 301, filtered again on each call. Which of them count as unread depends on
 * two epoch-second marks in the activity's shared preferences: one for emergency announcements and
 * one for the rest. Until the app model has a controller, both marks read as 0, the announcement
 * list is empty and the setters store nothing.
 */
package app.core.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.controller.service.NotificationCenter;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;

import java.util.ArrayList;
import java.util.List;

import app.action.MainController;
import app.core.components.AppComponents;

/**
 * What the badges of the tabs and the campus header count, read from the notification center and
 * the community: unread announcements (and the emergency one not yet acknowledged), unread
 * notifications, new community items and unread chat messages. Also keeps the notification
 * categories the user can configure.
 */
public class NotificationsModel {

    /**
     * The preference file and keys that hold the two read marks, in epoch seconds; they are kept
     * across launches.
     */
    private static final String PREF_FILE_NAME = "NotificationsModel";
    private static final String KEY_EMERGENCY_READ_EPOCH = "emergencyReadEpochSeconds";
    private static final String KEY_REGULAR_READ_EPOCH = "regularReadEpochSeconds";

    @NonNull
    private final AppModel model;
    @NonNull
    private final AppComponents components;
    /**
     * Guarded by this object's lock; readers get copies.
     */
    private final List<UserNotificationCategory> categories = new ArrayList<>();

    NotificationsModel(@NonNull AppModel model, @NonNull AppComponents components) {
        this.model = model;
        this.components = components;
    }

    @NonNull
    private List<UserNotification> getAnnouncements() {
        // A new list on each call, so callers may change it; it stays empty when there is no
        // controller or notification center.
        final List<UserNotification> announcements = new ArrayList<>();
        final MainController controller = model.getController();
        final NotificationCenter center = controller == null ? null : controller.getNotificationCenter();
        if (center != null) {
            for (UserNotification notification : center.getNotifications()) {
                // Only notifications of type 301 are treated as announcements here.
                if (notification.notification_type == 301) {
                    announcements.add(notification);
                }
            }
        }
        return announcements;
    }

    private long getEmergencyReadEpoch() {
        return getReadEpoch(KEY_EMERGENCY_READ_EPOCH);
    }

    private long getReadEpoch(@NonNull String key) {
        final MainController controller = model.getController();
        // Returns 0 when there is no controller or nothing was stored, so every announcement with
        // a positive content time is then past the mark.
        return controller == null ? 0 : controller.getActivity().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * The campus announcements up to the given sent time (epoch seconds) have been seen in the list.
     */
    public void setLastSeenAnnouncementTime(long epochSeconds) {
        final MainController controller = model.getController();
        // Without a controller nothing is stored and listeners are not told.
        if (controller == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so badge
        // counts read by the listeners below already see the new mark.
        controller.getActivity().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_REGULAR_READ_EPOCH, epochSeconds).apply();
        components.onNotificationsChanged();
    }

    /**
     * The emergency announcements up to the given content time (epoch seconds) are acknowledged.
     */
    public void setEmergencyReadEpoch(long epochSeconds) {
        final MainController controller = model.getController();
        if (controller == null) {
            return;
        }
        controller.getActivity().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_EMERGENCY_READ_EPOCH, epochSeconds).apply();
        components.onNotificationsChanged();
    }

    /**
     * The latest emergency announcement updated since the last one acknowledged, or null.
     */
    @Nullable
    public UserNotification getEmergencyNotification() {
        final long readEpoch = getEmergencyReadEpoch();
        UserNotification latest = null;
        // Both comparisons are strict: an announcement exactly at the mark counts as acknowledged,
        // and of two with the same content time the first one listed is kept. For example, with
        // the mark at 1000 and emergencies at 900, 1200 and 1500, the one at 1500 is returned.
        for (UserNotification announcement : getAnnouncements()) {
            // The announcement's priority travels in extra_obj_id.
            if (announcement.extra_obj_id == StoreAnnouncement.PRIORITY_EMERGENCY && announcement.content_updated_time_epoch > readEpoch
                    && (latest == null || announcement.content_updated_time_epoch > latest.content_updated_time_epoch)) {
                latest = announcement;
            }
        }
        return latest;
    }

    /**
     * The announcements not read yet; an emergency one counts until acknowledged.
     */
    public int getUnreadAnnouncementsCount() {
        final long readEpoch = getEmergencyReadEpoch();
        final long regularReadEpoch = getReadEpoch(KEY_REGULAR_READ_EPOCH);
        int count = 0;
        for (UserNotification announcement : getAnnouncements()) {
            // Emergencies ignore read_at_epoch and count only against their own mark. Others must
            // still have read_at_epoch -1 and be newer than the regular mark. With the regular
            // mark at 1000, an unread one at 1200 counts, while one at 900 or one already read
            // does not.
            if (announcement.extra_obj_id == StoreAnnouncement.PRIORITY_EMERGENCY ? announcement.content_updated_time_epoch > readEpoch
                    : announcement.read_at_epoch == -1L && announcement.content_updated_time_epoch > regularReadEpoch) {
                count++;
            }
        }
        return count;
    }

    /**
     * The campus badge is the unread announcement count.
     */
    public int getCampusUnreadCount() {
        return getUnreadAnnouncementsCount();
    }

    /**
     * The feed badge counts new wall threads and likes plus channel invitations; the extra count
     * below is the inbox's unread messages.
     */
    public int getFeedUnreadCount() {
        return model.getCommunityModel().getNewItemsCount();
    }

    public int getFeedExtraCount() {
        return model.getCommunityModel().getUnreadPostsCount();
    }

    public int getNotificationsUnreadCount() {
        final MainController controller = model.getController();
        // Returns 0 before a controller exists; otherwise it passes on the notification center's
        // own count.
        return controller == null ? 0 : controller.getNotificationCenter().getUnreadCount();
    }

    @NonNull
    public synchronized List<UserNotificationCategory> getCategories() {
        return new ArrayList<>(categories);
    }

    /**
     * Replaces the held categories under the lock, then notifies outside it, so listener code runs
     * without holding this lock.
     */
    public void setCategories(@NonNull List<UserNotificationCategory> categories) {
        synchronized (this) {
            this.categories.clear();
            this.categories.addAll(categories);
        }
        components.onNotificationsChanged();
    }
}
