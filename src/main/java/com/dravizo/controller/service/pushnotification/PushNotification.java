/*
 * Represents a notification as an integer type code plus up to three optional ids, and converts
 * between those codes, the NotificationsTag names, channel ids, categories and display names. One
 * constructor reads a notification intent's extras, using the JSON payload when present and
 * otherwise only the tag; the other copies a UserNotification and folds the "other" comment codes
 * into plain comment codes. getNotificationTag and getNotificationTypeByTag convert a code to a
 * tag name and back. The category, channel and name lookups all take a tag string and match it
 * against enum names through isTagOneOf. All fields are final and are set once, in a constructor.
 */
package com.dravizo.controller.service.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances are immutable once constructed. Each constructor assigns every final field exactly
 * once on every branch, so adding a field means adding an assignment to each branch of both
 * constructors.
 */
public class PushNotification {
	
	// id of the notification channel for reminders
	private static final String NOTIFICATION_CHANNEL_ID_REMINDER = "REMINDER";
	// id of the notification channel for messages
	private static final String NOTIFICATION_CHANNEL_ID_MESSAGES = "MESSAGES";
	// id of the notification channel for Social notifications
	private static final String NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL = "SOCIAL";
	// id of the notification channel for everything else
	private static final String NOTIFICATION_CHANNEL_ID_OTHER = "OTHER";
	
	/**
	 * Negative codes are what getNotificationTypeByTag returns for the reminder, study timer and
	 * unknown tags, and -1 is the chat message code. The reminder codes (-2, -21 to -24) are the
	 * ones for which the Bundle constructor fills related_obj_id from the extras.
	 */
	public static final int NOTIFICATION_TYPE_APP_REMINDER_EVENT = -2;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_COURSE = -21;
	public static final int NOTIFICATION_TYPE_STUDY_TIMER = -3;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_TODO = -22;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_EXAM = -23;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT = -24;
	/**
	 * Returned by getNotificationTypeByTag for a null or unmatched tag, and set by the Bundle
	 * constructor when the JSON payload cannot be parsed.
	 */
	public static final int NOTIFICATION_TYPE_UNKNOWN = -4;

	public static final int PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE = -1;

	public static final List<Integer> ACADEMIC_NOTIFICATION_TYPES;
	static {
		// A fixed-size list from Arrays.asList, added whole to
		// NOTIFICATION_CENTER_NOTIFICATION_TYPES. None of these codes has a case in
		// getNotificationTagByType, so each maps to the OTHER tag.
		ACADEMIC_NOTIFICATION_TYPES = Arrays.asList(
				// Academic announcement 
				801,
				// Academic assignment  
				802, 
				// Academic bursar 
				803, 
				// Academic discussion reply 
				804, 
				// Academic discussion thread 
				805, 
				// Academic enrollment   
				806, 
				// Academic financial aid  
				807, 
				// Academic grade 
				808, 
				// Academic hold 
				809, 
				// Academic notification
				810,
				// Academic notification api
				811,
				// Academic email
				812
		);
	}
	
	public static final int PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT = 0;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD = 1;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT = 2;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE = 3;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE = 4;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD = 5;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT = 6;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE = 7;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE = 8;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_OTHER = 9;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_OTHER = 10;
	/**
	 * Unmodifiable list of 25 codes: the 13 added one by one below plus the 12 academic codes.
	 * Code 0 (app announcement) and the negative codes are not in it.
	 */
	public static final List<Integer> NOTIFICATION_CENTER_NOTIFICATION_TYPES;
	static {
		List<Integer> temp = new ArrayList<>();
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE);
		temp.add(PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE);
		// These three constants are declared further down, so they are qualified with the class
		// name. As compile-time int constants, their values are already fixed when this block
		// runs, so 301, 302 and 701 are added, not zeros.
		temp.add(PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT);
		temp.add(PushNotification.PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT);
		temp.add(PushNotification.PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION);
        temp.add(PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_OTHER);
        temp.add(PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_OTHER);
        temp.addAll(ACADEMIC_NOTIFICATION_TYPES);
		NOTIFICATION_CENTER_NOTIFICATION_TYPES = Collections.unmodifiableList(temp);
	}
	
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL = 101;
	
	public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST = 201;
	public static final int PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST = 202;
	
	public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED = 211;
	
	public static final int PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT = 301;
	public static final int PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT = 302;
	
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION = 401;
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED = 402; 
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER = 403;
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_USER_EVENT_RATING_REMINDER = 404;
	
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER = 601;

	public static final int PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION = 701;

	/**
	 * @param notificationExtras should NOT be null
	 */
	public PushNotification(@NonNull Bundle notificationExtras) {
		
		// The JSON payload string stored in the extras. When it is null or empty, the notification
		// is described only by its tag.
		String data = OLLNotificationsManager.getNotificationIntentExtrasExtraData(notificationExtras);
		
		if (Utils.isStringNullOrEmpty(data)) {
			
			// No payload, so the type comes from the tag alone. A missing or unknown tag yields
			// NOTIFICATION_TYPE_UNKNOWN (-4).
			int notificationType = getNotificationTypeByTag(OLLNotificationsManager.getNotificationIntentExtrasTag(notificationExtras));

			this.type = notificationType;
			// A tag-only notification carries no user id. getNotificationId reaches user_id for
			// the reminder codes, so it returns null for them.
			this.user_id = null;
			
			if (
					(notificationType == NOTIFICATION_TYPE_APP_REMINDER_EVENT) ||
					(notificationType == NOTIFICATION_TYPE_APP_REMINDER_TODO) ||
					(notificationType == NOTIFICATION_TYPE_APP_REMINDER_EXAM) ||
					(notificationType == NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT) ||
					(notificationType == NOTIFICATION_TYPE_APP_REMINDER_COURSE)) {
				
				// Only the five reminder codes take the extras' notification id as related_obj_id.
				// STUDY_TIMER (-3) and every other code get null.
				this.related_obj_id = OLLNotificationsManager.getNotificationIntentExtrasNotificationId(notificationExtras);
			} else {
				this.related_obj_id  = null;
			}
			
			this.extra_obj_id = null;
			
		} else {

			JSONObject json;

			// Any Throwable from parsing, such as malformed text, is caught here, leaving json
			// null and sending control to the UNKNOWN branch below.
			try {
				json = new JSONObject(data);
			} catch (Throwable e) {
				e.printStackTrace();
				json = null;
			}
			
			if (json == null) {
				
				// Unlike the tag-only path, an unparseable payload sets all three ids to -1, not
				// null.
				this.type = PushNotification.NOTIFICATION_TYPE_UNKNOWN;
				this.user_id = -1;
				this.related_obj_id = -1;
				this.extra_obj_id = -1;

			} else {

				// A payload without "type" defaults to -1, the chat message code, and one without
				// "user_id" defaults to -1. The two object ids use the overload without a default.
				// Example: {"type":2,"user_id":5,"extra_obj_id":77} gives type 2, user_id 5 and
				// extra_obj_id 77, so getNotificationId returns 77.
				this.type = Utils.getJSONOptionalInteger(json, "type", -1);
				this.user_id = Utils.getJSONOptionalInteger(json, "user_id", -1);
				this.related_obj_id = Utils.getJSONOptionalInteger(json, "related_obj_id");
				this.extra_obj_id = Utils.getJSONOptionalInteger(json, "extra_obj_id");
			}
		}
	}

	/**
	 * @param notification should be a Notification type that we should display to the user
	 */
	public PushNotification(@NonNull UserNotification notification) {
		
		// comments of other users are handled as plain comments
		if (notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_OTHER) {
			// Storing 2 or 6 instead of 9 or 10 makes getNotificationTagByType return a real
			// comment tag; 9 and 10 have no case there and would map to OTHER.
			this.type = PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT;
		} else if (notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_OTHER) {
			this.type = PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT;
		} else {
			this.type = notification.notification_type;
		}
		
		// user_id is null for every UserNotification-built instance, so getNotificationId returns
		// null for any code that reaches its last branch, such as 1 or 701.
		this.user_id = null;
		
		// for type:
		// 1 (campus wall thread), 2(campus wall comment), 4(campus wall comment like) and 5 (social group), 6(social group participation comment), 8 (social group participation comment like) 701 (new financial information), we should check to use extra_obj_id instead 
		if ((notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE) ||
				(notification.notification_type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION)) {
			
			// The test above uses the incoming notification_type, not this.type. Codes 9 and 10
			// are therefore not in the list: though stored as 2 and 6, they keep related_obj_id,
			// while a genuine 2 or 6 gets null here.
			this.related_obj_id = null; // should use extra_obj_id instead
		} else {
			this.related_obj_id = notification.related_obj_id;
		}
		
		this.extra_obj_id = notification.extra_obj_id;
	}
	
	/**
	 * The codes above, or any integer taken from JSON or a UserNotification. A code without a case
	 * in getNotificationTagByType maps to the OTHER tag.
	 */
	public final int type;

	/**
	 * Null when built from a tag-only Bundle or from a UserNotification, and -1 when the JSON
	 * could not be parsed.
	 */
	@Nullable
	public final Integer user_id;
	
	@Nullable
	public final Integer related_obj_id;
	
	@Nullable
	public final Integer extra_obj_id;


	/**
	 * Picks which stored id identifies this notification, based on type. Comment and comment-like
	 * codes, plus social group thread codes, read extra_obj_id. Prize steal, thread likes and
	 * targeted announcements read related_obj_id. Every other code reads user_id. Example: a
	 * UserNotification of type 2 with extra_obj_id 40 returns 40.
	 */
	@Nullable
	public Integer getNotificationId() {

		if ((this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT) ||
				(this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE)) {
					
			// the wall thread id is in the extra_obj_id
			return this.extra_obj_id;
					
		} else if ((this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD) ||
				(this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT) ||
				(this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE)) {
					
			// the social group thread id is in the extra_obj_id
			return this.extra_obj_id;
					
		} else if ((this.type == PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL) ||
				(this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE) ||
				(this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE) ||
				(this.type == PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT)) {
			
			// For 3, 7, 101 and 302, the UserNotification constructor copies related_obj_id,
			// because none of these are in its null list.
			return this.related_obj_id;
		} else {
			// Covers all codes not listed above, including the reminders, chat messages and codes
			// 1 and 701, so it returns null whenever user_id was left null.
			return this.user_id;
		}
	}

	/**
	 * @return the correct tag that should be used for this notification
	 */
	@NonNull
	public String getNotificationTag() {
		// Unmapped codes, such as the reminder codes or 404, give "OTHER".
		return getNotificationTagByType(this.type).name();
	}
	
	/**
	 * Uses the same three tag groups as getNotificationChannelIdByTag, so the two should be edited
	 * together or category and channel will disagree. A null tag and any tag outside the groups,
	 * such as OTHER, CAMPUS_GAME_PRIZE_STEAL or USER_SCHEDULE_REQUEST, fall through all three
	 * checks and return "msg".
	 */
	public static String getNotificationCategoryByTag(String notificationTag) {
		
		if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE,
				OLLNotificationsManager.NotificationsTag.STUDY_TIMER,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION
				)) {
			
			// NEW_FINANCIAL_INFORMATION and the campus event notices are grouped with the
			// reminders, not with the social tags.
			return "reminder";	
		}
		
		
		if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE,
				OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT,
				OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT
				)) {
			
			return "msg";	
		} 
		
		if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE,
				
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED
				)) {
			
			return "social";	
		} 
		
		// fallback case
		return "msg";
	}
	
	
	/**
	 * The same groups as getNotificationCategoryByTag, but the fallback differs: a null or
	 * unlisted tag, such as USER_TARGETED_ANNOUNCEMENT, gets the OTHER channel here, while the
	 * category lookup gives "msg".
	 */
	@NonNull
	public static String getNotificationChannelIdByTag(@Nullable String notificationTag) {
		
		if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE,
				OLLNotificationsManager.NotificationsTag.STUDY_TIMER,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION
				)) {
			
			return NOTIFICATION_CHANNEL_ID_REMINDER;
			
		} else if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE,
				OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT,
				OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT
				)) {
			
			return NOTIFICATION_CHANNEL_ID_MESSAGES;
			
		} else if (isTagOneOf(
				notificationTag,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE,
				
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED
				)) {
			
			return NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL;
			
		} else {
			
			return NOTIFICATION_CHANNEL_ID_OTHER;
		}
	}
	
	/**
	 * Derives the name from the channel, not directly from the tag. Example:
	 * "USER_SCHEDULE_REQUEST" resolves to the OTHER channel, which shows the same messages string
	 * as the messages channel.
	 */
	@NonNull
	public static String getNotificationNameByTag(@NonNull Context context, String notificationTag) {
		
		String channelId = getNotificationChannelIdByTag(notificationTag);
		
		if (NOTIFICATION_CHANNEL_ID_REMINDER.equals(channelId)) {
			
			return context.getString(R.string.reminder);
			
		} else if (NOTIFICATION_CHANNEL_ID_MESSAGES.equals(channelId)) {
			
			return context.getString(R.string.messages);
			
		} else if (NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL.equals(channelId)) {
			
			return context.getString(R.string.notification_type_social);
			
		} else {
			
			// The OTHER channel has no string of its own and reuses the messages label.
			return context.getString(R.string.messages);
		}
	} 

	/**
	 * Maps push codes to tags. The negative reminder and study timer codes, -4, 9, 10, 404 and 801
	 * to 812 have no case and return OTHER.
	 */
	@NonNull
	public static NotificationsTag getNotificationTagByType(int notificationType) {
		
		// Every case returns directly, so no break statements are needed and nothing falls
		// through.
		switch(notificationType) {

			case PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE: return NotificationsTag.NEW_CHAT_MESSAGE;
			
			case PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT: return NotificationsTag.APP_ANNOUNCEMENT;
			
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD: return NotificationsTag.NEW_CAMPUS_WALL_THREAD;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT: return NotificationsTag.NEW_CAMPUS_WALL_COMMENT;

			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE: return NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE: return NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE;
			
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD: return NotificationsTag.NEW_SOCIAL_GROUP_THREAD;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT: return NotificationsTag.NEW_SOCIAL_GROUP_COMMENT;
			
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE: return NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE: return NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE;
			
			case PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL: return NotificationsTag.CAMPUS_GAME_PRIZE_STEAL;
			
			case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST: return NotificationsTag.USER_FRIEND_REQUEST;
			case PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST: return NotificationsTag.USER_SCHEDULE_REQUEST;
			
			case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED: return NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED;
			
			case PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT: return NotificationsTag.STORE_ANNOUNCEMENT;
			case PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT: return NotificationsTag.USER_TARGETED_ANNOUNCEMENT;
			
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION: return NotificationsTag.CAMPUS_EVENT_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED: return NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER: return NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION;
			
			case PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER: return NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION;

			case PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION: return NotificationsTag.NEW_FINANCIAL_INFORMATION;
		}
		
		return NotificationsTag.OTHER;
	}
	
	/**
	 * Compares the tag to each enum name exactly and case-sensitively. A null tag never matches,
	 * so it returns -4. Push codes round-trip: type 2 gives "NEW_CAMPUS_WALL_COMMENT", which gives
	 * 2 again. Reminder tags do not: "APP_REMINDER_EXAM" gives -23, which getNotificationTagByType
	 * maps to OTHER.
	 */
	public static int getNotificationTypeByTag(@Nullable String notificationTag) {
		
		// The reminder and study timer tags are the only ones that resolve to negative local
		// codes. The Bundle constructor relies on them to decide whether to read the extras'
		// notification id.
		if (NotificationsTag.APP_REMINDER_EVENT.name().equals(notificationTag)) return NOTIFICATION_TYPE_APP_REMINDER_EVENT;
		if (NotificationsTag.APP_REMINDER_TODO.name().equals(notificationTag)) return NOTIFICATION_TYPE_APP_REMINDER_TODO;
		if (NotificationsTag.APP_REMINDER_EXAM.name().equals(notificationTag)) return NOTIFICATION_TYPE_APP_REMINDER_EXAM;
		if (NotificationsTag.APP_REMINDER_CAMPUS_EVENT.name().equals(notificationTag)) return NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT;
		if (NotificationsTag.APP_REMINDER_COURSE.name().equals(notificationTag)) return NOTIFICATION_TYPE_APP_REMINDER_COURSE;
		
		if (NotificationsTag.STUDY_TIMER.name().equals(notificationTag)) return NOTIFICATION_TYPE_STUDY_TIMER;

		if (NotificationsTag.NEW_CHAT_MESSAGE.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE;
		
		if (NotificationsTag.APP_ANNOUNCEMENT.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT;
		
		if (NotificationsTag.NEW_CAMPUS_WALL_THREAD.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD;
		if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT;
		if (NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE;
		if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE;
		
		if (NotificationsTag.NEW_SOCIAL_GROUP_THREAD.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD;
		if (NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT;
		if (NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE;
		if (NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE;
		
		if (NotificationsTag.CAMPUS_GAME_PRIZE_STEAL.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL;
		
		if (NotificationsTag.USER_FRIEND_REQUEST.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST;
		if (NotificationsTag.USER_SCHEDULE_REQUEST.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST;
		
		if (NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED;
		
		if (NotificationsTag.STORE_ANNOUNCEMENT.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT;
		if (NotificationsTag.USER_TARGETED_ANNOUNCEMENT.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT;
		
		if (NotificationsTag.CAMPUS_EVENT_NOTIFICATION.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION;
		if (NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED;
		if (NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER;
		
		if (NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER;
		
		if (NotificationsTag.NEW_FINANCIAL_INFORMATION.name().equals(notificationTag)) return PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION;
		
		return NOTIFICATION_TYPE_UNKNOWN;
	}
	
	/**
	 * @param tag the tag of the received notification
	 * @param possibleTags list of possible tags to check the resolved tag with
	 * @return true if the tag resolved for the given notification type is one of the possible tag
	 */
	private static boolean isTagOneOf(@Nullable String tag, @Nullable NotificationsTag... possibleTags) {
		
		// A null tag, a null array or an empty array all answer false before the loop, so callers
		// may pass a tag straight from the extras without checking it.
		if ((possibleTags == null) || (possibleTags.length == 0) || (tag == null)) return false;
		
		for (NotificationsTag possibleTag : possibleTags) {
			
			// Null entries in the list are skipped, not treated as a match.
			if (possibleTag == null) continue;
			
			// The match is by enum name, so a tag string matches only if it equals name() exactly,
			// case included.
			if (tag.equals(possibleTag.name())) return true;
		}
		// Reached when no listed tag matched, which sends each caller on to its next group or its
		// fallback.
		return false;
	}

}
