/*
 * Keeps one newest-first list of user notifications that merges server notifications with entries
 * built here for store announcements, incoming friend requests and a pending app-rating prompt,
 * and persists it through ViewUtils stored strings. A refresh passes a RefreshThrottle, then
 * either rebuilds from local sources alone or fetches the sources on the service executor and
 * rebuilds from their results. Each rebuild notifies the AppComponents listener and saves.
 * Announcement and friend-request read state lives only in two id-to-epoch maps that the JSON
 * builders read on each rebuild, while other notifications are marked read on the server first.
 * The list object is also the lock guarding both maps.
 */
package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig;
import app.core.components.AppComponents;
import app.core.model.rating.RatingPromptState;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.throttle.RefreshThrottle;
import com.dravizo.utils.Utils;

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

public class NotificationCenter extends BaseService {
  
  /**
   * Set from service.appComponents in onInit; every use checks for null, so calls before init skip
   * the notification.
   */
  @Nullable private AppComponents listener;
  /**
   * Entries are never edited in place: markRead swaps in a new UserNotification parsed from
   * modified JSON at the same index.
   */
  @NonNull private final List<UserNotification> notifications = new ArrayList<>();
  /**
   * Announcement id to read time in epoch seconds; announcementToJson reads it on each rebuild, so
   * an announcement id missing here comes back unread.
   */
  @NonNull private final Map<Integer, Long> announcementReadTimes = new HashMap<>();
  /**
   * Same role as the announcement map, keyed by friend request id and read by friendRequestToJson.
   */
  @NonNull private final Map<Integer, Long> friendRequestReadTimes = new HashMap<>();
  // Ids the server answered read here, kept read until a list holds them read (one answered before the server stored
  // their PUT gives them unread)
  @NonNull private final Set<Integer> readHereIds = Collections.synchronizedSet(new HashSet<Integer>());

  /**
   * Linear scan under the list lock that returns the first entry with this id, or null when none
   * has it.
   */
  @Nullable private UserNotification findNotificationById(int id) {
    synchronized (notifications) {
      for (UserNotification notification : notifications) {
        if (notification.id == id) {
          return notification;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Sorts by content_updated_time_epoch descending with nulls last; for entries at 200 and 100,
   * compare(entry100, entry200) gives 200 - 100 = 100 > 0, so the 200 entry comes first.
   */
  private static final Comparator<UserNotification> NEWEST_FIRST = new Comparator<UserNotification>() {
    @Override public int compare(UserNotification lhs, UserNotification rhs) {
      if (lhs == rhs) { return 0; }
      if (lhs == null) { return 1; }
      if (rhs == null) { return -1; }
      return (int) (rhs.content_updated_time_epoch - lhs.content_updated_time_epoch);
    }
  };
  
  /**
   * refreshWith asks canRun whether to start, passing any follow-up Runnable; after each rebuild,
   * consumeRetry reports whether another refresh was requested meanwhile, and that refresh is then
   * started.
   */
  private final RefreshThrottle refreshGate = new RefreshThrottle();

  NotificationCenter(@NonNull REService service) {
    super(service);
  }

  // Init/Reset
  
  @Override
  void onInit() {
    // Must be set before any rebuild, or that rebuild's change notification is skipped.
    listener = service.appComponents;
    
    // Restores the cached list so entries exist before the first refresh completes.
    loadFromStorage();
  }
  
  @Override
  protected void onReset() {
    // Maps are cleared under the list lock because that same lock guards them everywhere else.
    synchronized (notifications) {
      notifications.clear();
      announcementReadTimes.clear();
      friendRequestReadTimes.clear();
    }
    // Writes the empty state so the next loadFromStorage also starts empty.
    saveToStorage();
  }
  
  // Storage
  
  private static final String STORED_NOTIFICATIONS_KEY = "StoredNotifications";
  /**
   * All three keys live under the "NotificationCenter" storage name; saveToStorage writes the same
   * keys.
   */
  private static final String ANNOUNCEMENT_READ_TIMES_KEY = "AnnouncementsReadTimes";
  private static final String FRIEND_READ_TIMES_KEY = "FriendRequestsReadTimes";
  
  /**
   * Each part is parsed in its own try, so a corrupt value loses only that part; the "[]" and "{}"
   * defaults give empty results when nothing is stored, and clearing first means a failure leaves
   * that part empty rather than stale.
   */
  private void loadFromStorage() {
    synchronized (notifications) {
      notifications.clear();
      announcementReadTimes.clear();
      friendRequestReadTimes.clear();
      
      try {
        final String notificationsStr = ViewUtils.getStoredString(service, "NotificationCenter", STORED_NOTIFICATIONS_KEY, "[]");
        notifications.addAll(ResourceFactory.createResourcesListFromJSON(UserNotification.class, notificationsStr));
      } catch (Throwable e) { e.printStackTrace(); }
      
      try {
        final JSONObject announcementReadTimesObject = new JSONObject(ViewUtils.getStoredString(service, "NotificationCenter", ANNOUNCEMENT_READ_TIMES_KEY, "{}"));
        Iterator<?> announcementKeys = announcementReadTimesObject.keys();
        while (announcementKeys.hasNext()) {
          // saveToStorage writes ids as decimal strings; a key that fails to parse throws and ends
          // this loop, keeping the entries already put.
          final String announcementIdStr = (String) announcementKeys.next();
          final long announcementReadEpoch = announcementReadTimesObject.getLong(announcementIdStr);
          final int annoucementId = Integer.parseInt(announcementIdStr);
          announcementReadTimes.put(annoucementId, announcementReadEpoch);
        }
      } catch (Throwable e) { e.printStackTrace(); }
      
      try {
        final JSONObject friendReadTimesObject = new JSONObject(ViewUtils.getStoredString(service, "NotificationCenter", FRIEND_READ_TIMES_KEY, "{}"));
        Iterator<?> friendKeys = friendReadTimesObject.keys();
        while (friendKeys.hasNext()) {
          final String friendIdStr = (String) friendKeys.next();
          final long friendReadEpoch = friendReadTimesObject.getLong(friendIdStr);
          final int friendId = Integer.parseInt(friendIdStr);
          friendRequestReadTimes.put(friendId, friendReadEpoch);
        }
      } catch (Throwable e) { e.printStackTrace(); }
    }
  }
  
  // Rebuilding
  
  private void rebuildNotifications(
      @NonNull List<UserNotification> otherNotifications,
      @NonNull List<StoreAnnouncement> announcements,
      @NonNull List<FriendRequest> friendRequests) {
    
    // The list is rebuilt from scratch: announcements and friend requests are converted with read
    // state from the maps, and a conversion that returns null is dropped.
    synchronized (notifications) {
      notifications.clear();
      for (StoreAnnouncement announcement : announcements) {
        UserNotification userNotification = buildAnnouncementNotification(announcement);
        if (userNotification == null) {
          continue;
        }
        notifications.add(userNotification);
      }
      for (FriendRequest friendRequest: friendRequests) {
        UserNotification userNotification = buildFriendRequestNotification(friendRequest);
        if (userNotification == null) {
          continue;
        }
        notifications.add(userNotification);
      }

      // Add RatingPrompt
      final UserNotification ratingPromptNotification = buildRatingPromptNotification();
      // Present only while the app rating model holds a pending prompt.
      if(ratingPromptNotification != null) {
        notifications.add(ratingPromptNotification);
      }
      
      notifications.addAll(otherNotifications);
      // Sorting after all sources are added interleaves them by time instead of grouping by
      // source.
      Collections.sort(notifications, NEWEST_FIRST);
    }
    // A list answered before the server stored a PUT gives that notification unread: it stays read here until a list
    // holds it read
    for (UserNotification notification : otherNotifications) {
      // A read_at_epoch of -1 means unread throughout this class; markRead notifies the listener
      // and saves on its own, on top of the listener call and save below.
      if (notification.read_at_epoch != -1L) {
        readHereIds.remove(notification.id);
      } else if (readHereIds.contains(notification.id)) {
        markRead(notification.id);
      }
    }
    // Called after the lock is released, so the listener may read the list through the public
    // getters.
    if (listener != null) {
      listener.onNotificationsChanged();
    }
    saveToStorage();
  }
  
  /**
   * Runs fetchAndRebuild on service.executor instead of the calling thread.
   */
  private void refreshInBackground(@Nullable final List<UserNotification> otherNotifications) {
    service.executor.execute(new Runnable() {
      @Override public void run() {
        fetchAndRebuild(otherNotifications);
      }
    });
  }
  
  /**
   * A null list means user notifications are fetched (up to 200); a non-null list is used as
   * given. All requests are issued before any result is read, and friend requests are requested
   * only when there is a current user, otherwise an empty list stands in.
   */
  private void fetchAndRebuild(@Nullable List<UserNotification> otherNotifications) {
    GetRequestCallBack<PaginatedResourcesListResource<UserNotification>> notificationsCb = null;
    if (otherNotifications == null) {
      notificationsCb = new GetRequestCallBack<>();
      service.getWebServiceCaller().getUserNotifications(200, notificationsCb);
    }
    
    final GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> announcementsCb = new GetRequestCallBack<>();
    service.getWebServiceCaller().getStoreAnnouncements(service.getSchoolId(), 1, 200, announcementsCb);
    
    GetRequestCallBack<ResourcesListResource<FriendRequest>> friendRequestCb = null;
    if (service.getUserController().getCurrentUser() != null) {
      friendRequestCb = new GetRequestCallBack<>();
      service.getWebServiceCaller().getFriendRequestIncoming(1, 200, friendRequestCb);
    }

    if (notificationsCb != null) {
      otherNotifications = ResourcesListResource.getList(notificationsCb);
    }

    final List<StoreAnnouncement> announcements = ResourcesListResource.getList(announcementsCb);
    final List<FriendRequest> friendRequests = friendRequestCb == null ? new ArrayList<FriendRequest>() : ResourcesListResource.getList(friendRequestCb);

    // A null list from any source skips the rebuild, leaving the current list and storage
    // untouched.
    if (otherNotifications != null && announcements != null && friendRequests != null) {
      rebuildNotifications(otherNotifications, announcements, friendRequests);
    }
    
    // Check for pending refresh
    if (refreshGate.consumeRetry()) {
      // Replays a refresh that the gate recorded while this one ran.
      refresh();
    }
  }
  
  /**
   * Any failure while building or parsing the JSON yields null, which rebuildNotifications skips.
   */
  @Nullable private UserNotification buildAnnouncementNotification(@NonNull StoreAnnouncement announcement) {
    try {
      return new UserNotification(announcementToJson(announcement));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    
    return null;
  }

  /**
   * A null id marks every unread entry read; otherwise only the first entry with that id. Each
   * unread entry is replaced at the same index with one parsed from its JSON plus read_at_epoch =
   * now in seconds, so the loop index stays valid; for [A unread, B read], markRead(null) replaces
   * A and leaves B.
   */
  private void markRead(@Nullable Integer notificationId) {
    synchronized (notifications) {
      long now = System.currentTimeMillis() / 1000L;
      for (int i = 0; i < notifications.size(); i++) {
        final UserNotification notification = notifications.get(i);
        if (notificationId != null && notification.id != notificationId) {
          continue;
        }
        if (notification.read_at_epoch == -1L) {
          try {
            JSONObject json = notification.toJSONObject();
            json.put("read_at_epoch", now);
            notifications.remove(i);
            notifications.add(i, new UserNotification(json));
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
        // Checks the id of the entry as it was before replacement, which equals the new one's id,
        // so the loop stops after the requested entry.
        if (notificationId != null && notification.id == notificationId) {
          break;
        }
      }
    }
    if (listener != null) {
      listener.onNotificationsChanged();
    }
    saveToStorage();
  }
  
  /**
   * The list and both maps are written under one lock so the three stored values come from the
   * same moment; an exception stops the remaining writes.
   */
  private void saveToStorage() {
    synchronized (notifications) {
      try {
        final String notificationsString = AbstractResource.resourceListToJSONArray(notifications).toString();
        ViewUtils.putString(service, "NotificationCenter", STORED_NOTIFICATIONS_KEY, notificationsString);
        JSONObject announcementReadTimesObject = new JSONObject();
        for (int id : announcementReadTimes.keySet()) {
          announcementReadTimesObject.put(Integer.toString(id), announcementReadTimes.get(id));
        }
        ViewUtils.putString(service, "NotificationCenter", ANNOUNCEMENT_READ_TIMES_KEY, announcementReadTimesObject.toString());
        JSONObject friendReadTimesObject = new JSONObject();
        for (int id : friendRequestReadTimes.keySet()) {
          friendReadTimesObject.put(Integer.toString(id), friendRequestReadTimes.get(id));
        }
        ViewUtils.putString(service, "NotificationCenter", FRIEND_READ_TIMES_KEY, friendReadTimesObject.toString());
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }
  
  // Notification Events
  
  private static boolean isSameNotificationGroup(int lhs, int rhs) {
    // Types 2 and 9, 6 and 10, and 111 and 113 each form one group in either order; any other type
    // matches only itself, so (9, 2) gives true and (2, 6) gives false.
    if (lhs == 2 || lhs == 9) {
      return (rhs == 2 || rhs == 9);

    } else if (lhs == 6 || lhs == 10) {
      return (rhs == 6 || rhs == 10);

    } else if (lhs == 111 || lhs == 113) {
      return (rhs == 111 || rhs == 113);
    
    } else {
      return lhs == rhs;
    }
  }
  
  // Standard JSON
  
  @NonNull private JSONObject announcementToJson(@NonNull StoreAnnouncement announcement) throws JSONException {
    // Builds the same JSON fields the server notifications carry so UserNotification can parse it:
    // type 301, no related object, and the announcement priority as extra_obj_id.
    JSONObject json = new JSONObject();
    json.put("id", announcement.id);
    json.put("notification_type", 301);
    json.put("related_obj_id", -1);
    json.put("extra_obj_id", announcement.priority);
    String displayText = announcement.subject + "\n" + announcement.message;
    // The store name is appended only when there is no data_obj; subject "Sale", message "Today"
    // and store "Cafe" give "Sale\nToday\n\nCafe".
    if (!Utils.isStringNullOrEmpty(announcement.store_name) && announcement.data_obj == null) {
      displayText += "\n\n" + announcement.store_name;
    }
    json.put("display_text", displayText);
    JSONObject textData = new JSONObject();
    json.put("display_text_data", textData);
    json.put("metadata", AbstractResource.resourceListToJSONArray(announcement.metadata));
    JSONArray imageList = new JSONArray();
    JSONObject image = new JSONObject();
    // The store logo fills both url and thumb_url.
    image.put("url", announcement.store_logo_url);
    image.put("thumb_url", announcement.store_logo_url);
    imageList.put(image);
    json.put("image_list", imageList);
    json.put("content_updated_time_epoch", announcement.sent_time);
    // An announcement id missing from the read map gets -1, so it shows unread.
    final Long readTime = announcementReadTimes.get(announcement.id);
    json.put("read_at_epoch", readTime == null ? -1L : readTime.longValue());
    if (announcement.data_obj != null) {
      json.put("data_obj", announcement.data_obj.toJSONObject());
    }
    return json;
  }

  @Nullable private JSONObject friendRequestToJson(@NonNull FriendRequest request) throws JSONException {
    // Without other_user there is no username or avatar to show, so null is returned.
    if (request.other_user == null) { return null; }
    JSONObject json = new JSONObject();
    json.put("id", request.id);
    json.put("notification_type", 201);
    // related_obj_id carries the requesting user's id.
    json.put("related_obj_id", request.user_id);
    json.put("extra_obj_id", -1);
    String displayText = request.other_user.username + "\n" + service.getString(R.string.sent_you_a_friend_request);
    json.put("display_text", displayText);
    JSONObject textData = new JSONObject();
    json.put("display_text_data", textData);
    JSONArray imageList = new JSONArray();
    JSONObject image = new JSONObject();
    image.put("url", request.other_user.avatar_thumb_url);
    image.put("thumb_url", request.other_user.avatar_thumb_url);
    imageList.put(image);
    json.put("image_list", imageList);
    json.put("content_updated_time_epoch", request.time_sent);
    final Long readTime = friendRequestReadTimes.get(request.id);
    json.put("read_at_epoch", readTime == null ? -1L : readTime.longValue());
    return json;
  }

    /**
     * The rating prompt uses id -1 and type -3; display_text opens with a placeholder token whose
     * value, the app label, is supplied in display_text_data, and read state comes from
     * RatingPromptState rather than a local map.
     */
    private JSONObject ratingPromptToJson(@NonNull RatingPromptState ratingPromptState) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", -1);
        json.put("notification_type", -3);
        json.put("related_obj_id", -1);
        json.put("extra_obj_id", -1);
        String appName = WhiteLabelConfig.getAppLabel(service);
        String displayText = "$$$APP_NAME_STRING$$$\n" + service.getString(R.string.app_rating_prompt_initial_message, appName);
        json.put("display_text", displayText);
        JSONObject textData = new JSONObject();
        textData.put("$$$APP_NAME_STRING$$$", appName);
        json.put("display_text_data", textData);
        JSONArray imageList = new JSONArray();
        JSONObject image = new JSONObject();
        // A drawable is wrapped as a URL so the prompt fits the image_list shape the other entries
        // use.
        String imageUrl = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_rating_prompt);
        image.put("url", imageUrl);
        image.put("thumb_url", imageUrl);
        imageList.put(image);
        json.put("image_list", imageList);
        json.put("content_updated_time_epoch", ratingPromptState.time);
        json.put("read_at_epoch", ratingPromptState.readAtEpoch);
        return json;
    }

    @Nullable private UserNotification buildRatingPromptNotification() {
        // No pending prompt from the app rating model means no entry.
        RatingPromptState ratingPromptState = service.getAppRatingModel().getPendingPrompt();
        if(ratingPromptState == null) {
            return null;
        }
        try {
            return new UserNotification(ratingPromptToJson(ratingPromptState));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
  
  @Nullable private UserNotification buildFriendRequestNotification(@NonNull FriendRequest request) {
    try {
      return new UserNotification(friendRequestToJson(request));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Finds the unread entry a push event refers to: both ids and a known type are required, types
   * 3, 4, 7, 8, 112 and 114 must also match related_obj_id, and every match needs the same group
   * and extra_obj_id; an event of type 9 with extra id 5 matches an unread type 2 entry with extra
   * id 5.
   */
  @Nullable private UserNotification findMatchingNotification(@NonNull NotificationData data) {
    if (data.relatedObjId == null || data.extraObjId == null) {
      return null;
    }
      
    if (!NotificationData.knownTypes.contains(data.type)) {
      return null;
    }
    
    List<Integer> relatedObjIdMatchingTypes = Arrays.asList(3, 4, 7, 8, 112, 114);
    
    synchronized (notifications) {
      for (UserNotification notification : notifications) {
        boolean matches = true;
        if (relatedObjIdMatchingTypes.contains(data.type)) {
          if (notification.related_obj_id != data.relatedObjId) {
            matches = false;
          }
        }
        if (matches && notification.read_at_epoch == -1L
            && isSameNotificationGroup(data.type, notification.notification_type)
            && notification.extra_obj_id == data.extraObjId) {
          return notification;
        }
      }
    }
    
    return null;
  }
  
  // Public Methods
  
  public int countUnreadAlerts() {
    // Only unread entries of types 1 and 5 are counted.
    int result = 0;
    synchronized (notifications) {
      for (UserNotification notification : notifications) {
        if (notification.read_at_epoch == -1L && (notification.notification_type == 1 || notification.notification_type == 5)) {
          result++;
        }
      }
    }
    
    return result;
  }

  public void markAllRead() {
    // With nothing unread, no system notifications are cancelled and no request is sent.
    if (getUnreadCount() <= 0) {
      return;
    }

    NotificationHelper.cancelAllNotifications(service);
    boolean hasRatingPrompt = false;
    synchronized (notifications) {
      // Every type 301 and 201 entry gets the current time, read or not, replacing earlier times;
      // the rating prompt is marked only if still unread.
      for (UserNotification notification : getNotifications()) {
        if (notification.notification_type == 301) {
          announcementReadTimes.put(notification.id,  System.currentTimeMillis() / 1000L);
        }
        if (notification.notification_type == 201) {
          friendRequestReadTimes.put(notification.id,  System.currentTimeMillis() / 1000L);
        }
        if (notification.notification_type == -3 && notification.read_at_epoch == -1L) {
          hasRatingPrompt = true;
        }
      }
    }
    if (hasRatingPrompt) {
      service.getAppRatingModel().markPromptRead();
    }
    saveToStorage();
    // A null id asks the server to mark all read; only a 200 marks the in-memory list via
    // markRead(null), otherwise entries keep their state until a rebuild applies the saved read
    // times.
    service.getWebServiceCaller().putUserNotification(null, new PutRequestCallBack<PlainTextResource>() {
      @Override
      protected void requestResult(@Nullable PlainTextResource result, int statusCode, String message) {
        if (statusCode == 200) {
          markRead(null);
        }
      }
    });
  }

  /**
   * Unknown or already read ids do nothing. Types 301, 201 and -3 are recorded here and marked at
   * once; any other type is marked only after the server answers 200.
   */
  public void markReadById(int id) {
    final UserNotification notification = findNotificationById(id);
    if (notification != null && notification.read_at_epoch == -1L) {
      if (notification.notification_type == 301) {
        synchronized (notifications) {
          announcementReadTimes.put(notification.id, System.currentTimeMillis() / 1000L);
        }
      } else if (notification.notification_type == 201) {
        synchronized (notifications) {
          friendRequestReadTimes.put(notification.id, System.currentTimeMillis() / 1000L);
        }
      } else if(notification.notification_type == -3) {
        service.getAppRatingModel().markPromptRead();
      } else {
        service.getWebServiceCaller().putUserNotification(id, new PutRequestCallBack<PlainTextResource>() {
          @Override
          protected void requestResult(@Nullable PlainTextResource result, int statusCode, String message) {
            if (statusCode == 200) {
              // Lets a later list that still reports this id unread be marked read again in
              // rebuildNotifications.
              readHereIds.add(id);
              markRead(id);
            }
          }
        });
        // Returning here keeps markRead from running before the server confirms.
        return;
      }
      markRead(id);
    }
  }
  
  public void onEvent(@Nullable final NotificationData data) {
    // Null events and types 301 and 302 are ignored.
    if (data == null || data.type == 301 || data.type == 302) {
      return;
    }
    
    UserNotification matchingNotification = findMatchingNotification(data);
    if (matchingNotification == null) {
      // With no match in the current list, a refresh is requested with a Runnable that searches
      // again, against the list as it is when the Runnable runs.
      refreshWith(new Runnable() {
        @Override
        public void run() {
          UserNotification foundNotification = findMatchingNotification(data);
          if (foundNotification != null) {
            markReadById(foundNotification.id);
          }
        }
      });
    } else {
      markReadById(matchingNotification.id);
    }
  }
  
  public void refresh() {
    refreshWith(null);
  }
  
  public void refreshWith(@Nullable Runnable additionalCode) {
    // The gate may refuse to start, in which case nothing happens here.
    if (!refreshGate.canRun(additionalCode)) {
      return;
    }
    
    // Without a session, no school means a rebuild from local sources only, leaving at most the
    // rating prompt; with a school, the empty non-null list skips the user notification request
    // while announcements are still fetched. With a session, null fetches everything.
    if (service.getUserController().getCurrentSession() == null) {
      if (service.appComponents.getSchoolSession().getSchool() == null) {
        // Nothing to fetch: rebuild from local sources only
        rebuildNotifications(new ArrayList<UserNotification>(), new ArrayList<StoreAnnouncement>(), new ArrayList<FriendRequest>());
        // Check for pending refresh
        if (refreshGate.consumeRetry()) {
          refresh();
        }
      } else {
        // Fetch without user notifications
        refreshInBackground(new ArrayList<UserNotification>());
      }
    } else {
      refreshInBackground(null);
    }
  }

  /**
   * Removes the first type -3 entry, then rebuilds from a copy of the remaining entries passed as
   * server notifications, so built announcement and friend entries carry over unchanged; the
   * rebuild adds the prompt back if the rating model still holds a pending one.
   */
  public void removeRatingPrompt() {
    synchronized (notifications) {
      for(int i = 0; i < notifications.size(); i++) {
        final UserNotification notification = notifications.get(i);
        if(notification.notification_type == -3) {
          notifications.remove(i);
          break;
        }
      }
      rebuildNotifications(new ArrayList<>(notifications), new ArrayList<>(), new ArrayList<>());
    }
  }
  
  /**
   * Returns a copy, so callers can iterate or modify it without holding the lock.
   */
  public @NonNull List<UserNotification> getNotifications() {
    synchronized (notifications) {
      return new ArrayList<>(notifications);
    }
  }
  
  /**
   * Unread means read_at_epoch of -1, the same test getUnreadCount uses.
   */
  public List<UserNotification> getUnreadNotifications() {
    List<UserNotification> unreadNotifications = new ArrayList<>();
    
    synchronized (notifications) {
      for (UserNotification userNotification : notifications) {
        if (userNotification.read_at_epoch == -1) {
          unreadNotifications.add(userNotification);
        }
      }
    }
    
    return unreadNotifications;
  }
  
  /**
   * Counts every unread entry of any type, unlike countUnreadAlerts.
   */
  public int getUnreadCount() {
    int unreadCount = 0;
    
    synchronized (notifications) {
      for (UserNotification userNotification : notifications) {
        if (userNotification.read_at_epoch == -1) {
          unreadCount++;
        }
      }
    }
    
    return unreadCount;
  }
  
}
