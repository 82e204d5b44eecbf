package com.dravizo.controller.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager that handles managing notification center data
 */
public class NotificationCenterManager extends AbstractOLLServiceManager {
    
    private static final String PREF_FILE_NAME = "NotificationCenter";
    private static final String KEY_STORED_NOTIFICATIONS = "StoredNotifications";
    private static final String KEY_ANNOUNCEMENT_READ_TIMES = "AnnouncementsReadTimes";
    
    private static final int WS_GET_REQUEST_PAGE_SIZE = 200;
    
    /**
     * Orders notifications newest first by content_updated_time_epoch, with nulls last. For
     * example, times 100 and 250 give 250 - 100 = 150 > 0, so 250 comes first.
     */
    private static final Comparator<UserNotification> USER_NOTIFICATION_COMPARATOR = new Comparator<UserNotification>() {
        
        @Override
        public int compare(final UserNotification un1, final UserNotification un2) {
            
            // Comparator cheat sheet :
            // < 0: lhs less than rhs
            // 0: lhs equals rhs
            // > 0: lhs greater than rhs
            
            if (un1 == un2) {
                return 0;
            }
            if (un1 == null) {
                // null is > to a not null element (the list would be sorted if we had the null items after other items)
                return 1;
            }
            if (un2 == null) {
                // not null is lower than null (the list would be sorted if null items were after other items)
                return -1;
            }
            
            // sort from most recent to least recent 
            // subtraction could overflow (if difference is really high but timestamps are unlikely to be that high...)
            return (int) (un2.content_updated_time_epoch - un1.content_updated_time_epoch);
        }
        
    };
    
    @Nullable
    private OLLModel model;
    
    @NonNull
    private final List<UserNotification> notificationsList = new ArrayList<>();
    
    @NonNull
    private final Map<Integer, Long> campusAnnouncementIdToReadTime = new HashMap<>();
    
    /**
     * Ids of the notifications the server answered read here, kept read until a list holds them read (one answered
     * before the server stored their PUT gives them unread)
     */
    @NonNull
    private final Set<Integer> notificationIdsReadHere = Collections.synchronizedSet(new HashSet<Integer>());
    
    /**
     * Instantiates a new NotificationCenterManager
     *
     * @param service the OLL service
     */
    NotificationCenterManager(final OLLService service) {
        super(service);
    }
    
    /**
     * Checks if a push notification type matches a stored un-read user notification type for mark as read purposes...
     */
    private static boolean areNotificationTypesMatching(final int pushNotificationType, final int unreadUserNotificationType) {
        // Types 2 and 9 match each other, and types 6 and 10 match each other. Any other type
        // matches only itself.
        switch (pushNotificationType) {
            case 2:
            case 9:
                return unreadUserNotificationType == 2
                        || unreadUserNotificationType == 9;
            case 6:
            case 10:
                return unreadUserNotificationType == 6
                        || unreadUserNotificationType == 10;
            default:
                return pushNotificationType == unreadUserNotificationType;
        }
    }
    
    /**
     * Converts the given store announcement into a notification JSON object (so that it can be parsed into a
     * UserNotification)
     */
    private JSONObject createJSONObjectForAnnouncement(@NonNull final StoreAnnouncement storeAnnouncement) throws JSONException {
        JSONObject json = new JSONObject();
        
        // content id
        json.put("id", storeAnnouncement.id);
        
        // notification type of store campus announcements
        json.put("notification_type", 301);
        
        // unused id
        json.put("related_obj_id", -1);
        
        // we set it to the priority of the announcement
        json.put("extra_obj_id", storeAnnouncement.priority);
        
        // display text is subject and the announcement content
        json.put("display_text", storeAnnouncement.subject + "\n" + storeAnnouncement.message);
        
        // display text data is empty for new format
        json.put("display_text_data", new JSONObject());
        
        // store logo as the notification image
        {
            JSONArray array = new JSONArray();
            JSONObject jsonImage = new JSONObject();
            jsonImage.put("url", storeAnnouncement.store_logo_url);
            jsonImage.put("thumb_url", storeAnnouncement.store_logo_url);
            array.put(jsonImage);
            
            json.put("image_list", array);
        }
        
        // need this for the content time text in the notification center
        json.put("content_updated_time_epoch", storeAnnouncement.sent_time);
        
        // read time if this announcement was read locally, -1 otherwise
        Long readTimeSeconds = campusAnnouncementIdToReadTime.get(storeAnnouncement.id);
        // -1 is the value every unread check in this class compares against. A stored read time
        // marks a rebuilt announcement as read.
        json.put("read_at_epoch", (readTimeSeconds == null ? -1L : readTimeSeconds));
        return json;
    }
    
    /**
     * Returns the un-read user notification corresponding to the given push notification.
     *
     */
    @Nullable
    private UserNotification getUnreadNotification(final PushNotification pushNotification) {
        
        // we need some obj ids
        if (pushNotification.related_obj_id == null || pushNotification.extra_obj_id == null) {
            return null;
        }
        
        // only support certain notification types
        if (!PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(pushNotification.type)) {
            return null;
        }
        
        final List<Integer> typesInWhichRelatedObjIdIsMainObjectID = Arrays.asList(
                3,
                4,
                7,
                8
                );
        
        // find matching map entry to mark as read or not :
        synchronized (notificationsList) {
            for (final UserNotification notification : notificationsList) {
                
                // this is criterion #1 to match a notification
                boolean isMatchingRelatedId;
                
                // For types 3, 4, 7 and 8, related_obj_id must also match. For every other type,
                // only the read state, the type group and extra_obj_id decide a match.
                boolean typeInWhichRelatedIdIsActualMainObjectId = typesInWhichRelatedObjIdIsMainObjectID.contains(pushNotification.type);
                if (typeInWhichRelatedIdIsActualMainObjectId) {
                    // we check that the related obj id is the same
                    isMatchingRelatedId = (notification.related_obj_id == pushNotification.related_obj_id.intValue());
                } else {
                    // the related obj id is not checked for other types
                    isMatchingRelatedId = true;
                }
                
                if (isMatchingRelatedId) {
                    // Only notifications with read_at_epoch equal to -1 are candidates, so a push
                    // never resolves to a notification that is already read. Because the list is
                    // sorted newest first, the first match returned is the most recent one.
                    if (notification.read_at_epoch == -1) {
                        if (areNotificationTypesMatching(pushNotification.type, notification.notification_type)) {
                            if (notification.extra_obj_id == pushNotification.extra_obj_id.intValue()) {
                                // we found an unread notification
                                return notification;
                            }
                        }
                    }
                }
                
            }
        }
        
        return null;
    }
    
    /**
     * Returns the current user notification given its id or null if there is not one
     *
     * @param notificationId the notification id
     * @return the corresponding user notification or null if none
     */
    @Nullable
    private UserNotification getUserNotificationById(final int notificationId) {
        synchronized (notificationsList) {
            for (final UserNotification notification : notificationsList) {
                if (notification.id == notificationId) {
                    return notification;
                }
            }
            return null;
        }
    }
    
    /**
     * Reads the stored notifications list and the announcement read times (overwrites what is currently in memory)
     */
    private void loadStoredNotificationsList() {
        
        synchronized (notificationsList) {
            // Both collections are cleared first, so stored data replaces the in-memory state
            // instead of merging with it.
            notificationsList.clear();
            campusAnnouncementIdToReadTime.clear();
            
            // load stored notifications :
            try {
                String notificationsArrayJSON = AndroidUtils.getSharedPreferenceString(service, PREF_FILE_NAME, KEY_STORED_NOTIFICATIONS,
                        "[]");
                // Defaults to an empty array when nothing is stored. A parse failure leaves the
                // list empty but still lets the read times load.
                List<UserNotification> notificationsList = ResourceFactory.createResourcesListFromJSON(UserNotification.class,
                        notificationsArrayJSON);
                this.notificationsList.addAll(notificationsList);
                
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            // load announcement read times
            try {
                String announcementReadTimesJSON = AndroidUtils.getSharedPreferenceString(service, PREF_FILE_NAME,
                        KEY_ANNOUNCEMENT_READ_TIMES, "{}");
                // Keys are announcement ids stored as strings, because JSON object keys must be
                // strings, and they are parsed back into Integer. A bad entry stops loading the
                // remaining entries.
                JSONObject announcementReadTimesJSONObject = new JSONObject(announcementReadTimesJSON);
                Iterator<String> keysIterator = announcementReadTimesJSONObject.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    long value = announcementReadTimesJSONObject.getLong(key);
                    campusAnnouncementIdToReadTime.put(Integer.parseInt(key), value);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Overwrites all the current notifications with the given user notifications and store announcements
     */
    private void overwriteLocalNotifications(@NonNull final List<UserNotification> userNotifications,
            @NonNull final List<StoreAnnouncement> storeAnnouncements) {
        
        synchronized (notificationsList) {
            notificationsList.clear();
            
            // An announcement that fails to convert is skipped rather than aborting the whole
            // refresh.
            for (StoreAnnouncement storeAnnouncement : storeAnnouncements) {
                UserNotification announcementNotification = storeAnnouncementToUserNotification(storeAnnouncement);
                if (announcementNotification == null) {
                    continue;
                }
                
                notificationsList.add(announcementNotification);
            }
            
            notificationsList.addAll(userNotifications);
            // The list is sorted after merging, so announcements and user notifications end up
            // interleaved by time rather than grouped.
            Collections.sort(notificationsList, USER_NOTIFICATION_COMPARATOR);
        }
        
        // A list answered before the server stored a PUT gives that notification unread: it stays read here until a
        // list holds it read
        for (UserNotification userNotification : userNotifications) {
            if (userNotification.read_at_epoch != -1) {
                notificationIdsReadHere.remove(userNotification.id);
            } else if (notificationIdsReadHere.contains(userNotification.id)) {
                updateNotificationsReadAt(userNotification.id);
            }
        }
        
        // The model is null until onPostModelCreate runs. Before then, changes are only written to
        // preferences.
        if (model != null) {
            model.notifyNotificationCenterContentChanged();
        }
        
        writeCurrentNotificationsList();
    }
    
    /**
     * Refreshes the user notifications and the store announcements from backend
     */
    private void refreshFromBackend(@Nullable final Callback<Void> _completedCallback) {
        // Without a logged-in user, there are no user notifications to fetch. With a selected
        // school persona, only announcements are fetched. With no persona, the list is cleared and
        // the callback is never called.
        if (service.getSessionManager().getCurrentUser() == null) {
            if (service.getSettingsManager().getSelectedSchoolPersona() == null) {
                this.overwriteLocalNotifications(new ArrayList<UserNotification>(), new ArrayList<StoreAnnouncement>());
            } else {
                this.refreshFromBackend(new ArrayList<UserNotification>(), _completedCallback);
            }
            return;
        }
        
        this.service.getWsAPIBridge().getUserNotifications(WS_GET_REQUEST_PAGE_SIZE, new GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>() {
            
            @Override
            protected void requestResult(PaginatedResourcesListResource<UserNotification> results) {
                // On a failed fetch the callback still runs, but local data is left unchanged.
                if (results == null) {
                    if (_completedCallback != null) {
                        _completedCallback.result(null);
                    }
                    return;
                }
                
                NotificationCenterManager.this.refreshFromBackend(results.getList(), _completedCallback);
            }
        });
    }
    
    /**
     * Fetches the store announcements from backend and stores them along with the given user notifications
     */
    private void refreshFromBackend(@NonNull final List<UserNotification> _userNotificationList, @Nullable final Callback<Void> _completedCallback) {
        this.service.getWsAPIBridge().getStoreAnnouncements(this.service.sessionManager.getSchoolIdToUseForNSRequest(), 1, WS_GET_REQUEST_PAGE_SIZE,
                new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
            
            @Override
            protected void requestResult(@Nullable ResourcesListResource<StoreAnnouncement> _result) {
                // If the announcement fetch fails, the user notifications just fetched are dropped
                // and the previous local list is kept. The callback runs either way.
                if (_result != null) {
                    NotificationCenterManager.this.overwriteLocalNotifications(_userNotificationList, _result.getList());
                }
                
                if (_completedCallback != null) {
                    _completedCallback.result(null);
                }
            }
        });
    }
    
    /**
     * Converts the store announcement given, and converts it into a user notification (to be added to the local
     * notifications list)
     */
    @Nullable
    private UserNotification storeAnnouncementToUserNotification(@NonNull StoreAnnouncement storeAnnouncement) {
        try {
            return new UserNotification(this.createJSONObjectForAnnouncement(storeAnnouncement));
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
    
    /**
     * Updates all the notifications with given id read_at to be read or all if id is null
     */
    private void updateNotificationsReadAt(@Nullable Integer notificationId) {
        synchronized (notificationsList) {
            long currentTimeSeconds = System.currentTimeMillis() / 1000L;
            for (int i = 0; i < notificationsList.size(); i++) {
                UserNotification notification = notificationsList.get(i);
                
                // A null id marks every unread notification. A given id only touches the first
                // notification with that id, because the loop breaks right after it.
                if (notificationId == null || notification.id == notificationId) {
                    if (notification.read_at_epoch == -1) {
                        // we mark this as read :
                        try {
                            JSONObject notificationJSON = notification.toJSONObject();
                            notificationJSON.put("read_at_epoch", currentTimeSeconds);
                            
                            // Replacing the element at the same index keeps the list order and
                            // keeps the loop index valid, because remove and add at i leave the
                            // size unchanged. The rebuilt notification is created from the edited
                            // JSON rather than by setting read_at_epoch on the existing object.
                            this.notificationsList.remove(i);
                            this.notificationsList.add(i, new UserNotification(notificationJSON));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Stops after the first id match, whether or not that notification was already
                // read, so any later duplicates of the id stay as they are.
                if (notificationId != null && notification.id == notificationId) {
                    break;
                }
            }
        }
        
        if (this.model != null) {
            this.model.notifyNotificationCenterContentChanged();
        }
        this.writeCurrentNotificationsList();
    }
    
    /**
     * Writes the current notifications and campus announcement read times to disk
     */
    private void writeCurrentNotificationsList() {
        
        synchronized (notificationsList) {
            try {
                AndroidUtils.writeStringSharedPreference(service, PREF_FILE_NAME, KEY_STORED_NOTIFICATIONS,
                        AbstractResource.resourceListToJSONArray(this.notificationsList).toString());
                
                JSONObject announcementReadTimesJSONObject = new JSONObject();
                // Ids are written as string keys to match how loadStoredNotificationsList parses
                // them back.
                for (Integer id : this.campusAnnouncementIdToReadTime.keySet()) {
                    announcementReadTimesJSONObject.put(id.toString(), this.campusAnnouncementIdToReadTime.get(id));
                }
                AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_ANNOUNCEMENT_READ_TIMES,
                        announcementReadTimesJSONObject.toString());
                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gets the notifications list
     *
     * @return the notifications list
     */
    @NonNull
    public List<UserNotification> getNotificationsList() {
        synchronized (notificationsList) {
            // Returns a copy, so callers can iterate without holding the lock, and edits to the
            // copy do not affect the stored list.
            return new ArrayList<>(notificationsList);
        }
    }
    
    /**
     * Gets the unread user's notification list
     *
     * @return the unread notifications list
     */
    public List<UserNotification> getUnreadNotificationList() {
        List<UserNotification> unreadNotifications = new ArrayList<UserNotification>();
        
        synchronized (notificationsList) {
            
            for (UserNotification notification : notificationsList) {
                if (notification.read_at_epoch == -1) {
                    unreadNotifications.add(notification);
                }
            }
        }
        
        return unreadNotifications;
    }
    
    /**
     * Gets the current count of unread notifications
     *
     * @return the current count of unread notifications
     */
    public int getUnreadNotificationsCount() {
        int unreadNotificationCount = 0;
        
        synchronized (notificationsList) {
            
            for (UserNotification notification : notificationsList) {
                if (notification.read_at_epoch == -1) {
                    unreadNotificationCount++;
                }
            }
        }
        
        return unreadNotificationCount;
    }
    
    /**
     * Returns the number of un-read notifications that link to the wall
     *
     * @return the number of un-read notifications that link to the wall
     */
    public int getUnreadWallNotificationsCount() {
        
        int unreadWallNotifications = 0;
        
        synchronized (notificationsList) {
            for (UserNotification notification : notificationsList) {
                // has it not been read :
                if (notification.read_at_epoch == -1) {
                    // Types 1 and 5 are the ones counted as linking to the wall.
                    if (notification.notification_type == 1 || notification.notification_type == 5) {
                        unreadWallNotifications++;
                    }
                }
            }
        }
        
        return unreadWallNotifications;
    }
    
    /**
     * Marks all notifications as read [async]
     */
    public void markAllNotificationsAsRead() {
        // This skips the backend call when the model's counter reports no unread notifications.
        // That counter is separate from the local list.
        if (service.model.getUserContent().getCurrentCounterUnreadNotifications() <= 0) {
            return;
        }
        
        for (UserNotification currentNotification : this.getNotificationsList()) {
            // Announcement read times are recorded locally before the server call. A backend
            // refresh therefore keeps them read even if the request fails.
            if (currentNotification.notification_type == 301) {
                this.campusAnnouncementIdToReadTime.put(currentNotification.id, System.currentTimeMillis() / 1000L);
            }
        }
        this.writeCurrentNotificationsList();
        
        // Inform the backend :
        this.service.getWsAPIBridge().putUserNotification(null, new PutRequestCallBack<PlainTextResource>() {
            
            @Override
            protected void requestResult(@Nullable PlainTextResource _result, int _responseCode, String _serverResponse) {
                // Everything in memory is marked read only on a 200 response. Otherwise only the
                // type 301 read times recorded above have changed.
                if (_responseCode == 200) {
                    // we mark all as read in memory
                    NotificationCenterManager.this.updateNotificationsReadAt(null);
                }
            }
        });
    }
    
    /**
     * Marks the given notification as read [async]
     */
    public void markNotificationAsRead(final int _notificationId) {
        UserNotification notification = getUserNotificationById(_notificationId);
        if (notification == null) {
            return;
        }
        // A notification that is already read is left alone, so no repeated server call is made
        // for it.
        if (notification.read_at_epoch != -1) {
            return;
        }
        
        // Type 301 entries exist only on this device, so their read state is kept in
        // campusAnnouncementIdToReadTime and applied immediately, without a server call. That map
        // is reapplied when announcements are rebuilt after a refresh.
        if (notification.notification_type == 301) {
            // this notification was read locally
            this.campusAnnouncementIdToReadTime.put(notification.id, System.currentTimeMillis() / 1000L);
            this.updateNotificationsReadAt(_notificationId);
            
        } else {
            // This is a regular notification, so we let the server know
            this.service.getWsAPIBridge().putUserNotification(_notificationId, new PutRequestCallBack<PlainTextResource>() {
                
                @Override
                protected void requestResult(@Nullable PlainTextResource _result, int _responseCode, String _serverResponse) {
                    // Local state changes only after the server answers 200. On any other response
                    // the notification stays unread in memory.
                    if (_responseCode == 200) {
                        // we mark as read in memory, and keep it read over a list answered before the server stored it
                        NotificationCenterManager.this.notificationIdsReadHere.add(_notificationId);
                        NotificationCenterManager.this.updateNotificationsReadAt(_notificationId);
                    }
                }
            });
        }
        
    }
    
    /**
     * Marks the notification corresponding to the given push notification as read only if there are enough fields to
     * get it if any [async]
     */
    public void markPushNotificationAsRead(@Nullable final PushNotification _pushNotification) {
        if (_pushNotification == null) {
            return;
        }
        
        // we can't take care of those notification types for now
        if (_pushNotification.type == 301 || _pushNotification.type == 302) {
            return;
        }
        
        UserNotification unreadNotification = this.getUnreadNotification(_pushNotification);
        if (unreadNotification == null) {
            // we refresh content from backend, and we will try to mark the notification as read after refresh
            this.refreshFromBackend(new Callback<Void>() {
                
                @Override
                public void result(@Nullable Void nothing) {
                    UserNotification unreadNotification = getUnreadNotification(_pushNotification);
                    if (unreadNotification != null) {
                        NotificationCenterManager.this.markNotificationAsRead(unreadNotification.id);
                    }
                }
            });
            
        } else {
            this.markNotificationAsRead(unreadNotification.id);
        }
    }
    
    @Override
    void onPostModelCreate() {
        this.model = this.service.model;
        // The stored list is loaded only once the model exists, so later changes can notify it.
        this.loadStoredNotificationsList();
    }
    
    @Override
    void onUserLogout() {
        // The announcement read times are cleared too, so a later user starts with every
        // announcement unread.
        synchronized (notificationsList) {
            this.notificationsList.clear();
            this.campusAnnouncementIdToReadTime.clear();
        }
        this.writeCurrentNotificationsList();
    }
    
    /**
     * Refreshes the user notifications from the backend
     */
    public void refreshFromBackend() {
        // A refresh without a completion callback.
        this.refreshFromBackend(null);
    }
}
