/*
 * Builds, posts and cancels the app's system notifications and reads their click-intent extras
 * back out. showFromBundle turns a push bundle into a showNotification call. showNotification
 * picks an icon from the tag's numeric code, attaches a MainActivity click intent, applies sound
 * or vibration, sets up a channel on Android O and later, posts the notification and records its
 * id under its tag. The static activeNotificationIds map is the shared state: cancelNotification
 * reads it to cancel every id under a tag, and cancelSystemNotification removes each id as it
 * cancels it.
 */
package com.jalladex.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.core.WhiteLabelConfig;
import app.core.ui.theme.ThemeUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NotificationHelper {
	
	public static enum NotificationType { // names are used as notification tags
		OTHER,
		APP_REMINDER_EVENT,
		APP_REMINDER_TODO,
		APP_REMINDER_EXAM,
		APP_REMINDER_CAMPUS_EVENT,
		NEW_CHAT_MESSAGE,
		APP_ANNOUNCEMENT,
		NEW_CAMPUS_WALL_THREAD,
		NEW_CAMPUS_WALL_COMMENT,
		NEW_CAMPUS_WALL_THREAD_LIKE,
		NEW_CAMPUS_WALL_COMMENT_LIKE,
		NEW_SOCIAL_GROUP_THREAD,
		NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_THREAD_LIKE,
		NEW_SOCIAL_GROUP_COMMENT_LIKE,
		USER_FRIEND_REQUEST,
		USER_SCHEDULE_REQUEST,
		USER_FRIEND_REQUEST_ACCEPTED,
		STORE_ANNOUNCEMENT,
		USER_TARGETED_ANNOUNCEMENT,
		CAMPUS_EVENT_NOTIFICATION,
		CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
		CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
		CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
		NEW_FINANCIAL_INFORMATION,
		CHANNEL_INVITATION,
		CHANNEL_JOIN_REQUEST_ACCEPTED,
		NEW_CHANNEL_TOP_LEVEL_POST,
		NEW_CHANNEL_SUB_LEVEL_POST,
		REACTION_TO_CHANNEL_TOP_LEVEL_POST,
		REACTION_TO_CHANNEL_SUB_LEVEL_POST,
	}
	
	/**
	 * Ids posted through showNotification and not yet cancelled through this class, grouped by
	 * tag; it lives only in process memory, so ids posted by an earlier process are not in it.
	 */
	private static final Map<String, Set<Integer>> activeNotificationIds = new HashMap<>();
	
	//---------------------
	
	private static void rememberNotification(String notificationTag, int notificationId) {
		// The set for a tag is created on first use; posting the same tag and id twice leaves one
		// entry.
		Set<Integer> ids = activeNotificationIds.get(notificationTag);
		if (ids == null) {
			ids = new TreeSet<>();
			activeNotificationIds.put(notificationTag, ids);
		}
		ids.add(notificationId);
	}
	
	private static int getNotificationIcon(String notificationTag) {
		// Codes not listed below, including the result for any tag codeOf does not recognise, fall
		// through to notification_default.
		int code = NotificationData.codeOf(notificationTag);
		
		switch (code) {
		case 101:
		case 102:
		case 114:
			return R.drawable.notification_forum;
		case -1:
			return R.drawable.notification_chat;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 110:
		case 111:
		case 112:
			return R.drawable.notification_forum;
		case 0:
		case 301:
		case 302:
		case 401:
			return R.drawable.notification_announcement;
		case 201:
		case 202:
		case 211:
			return R.drawable.notification_mood;
		case 601:
		case 403:
			return R.drawable.ic_event_rating;
		case -23:
		case -22:
		case -24:
		case -2:
		case 901:
		case 902:
			return R.drawable.notification_event;
		case 402:
			return R.drawable.ic_event_verified;
		case 701:
			return R.drawable.ic_finance;
		default:
			return R.drawable.notification_default;
		}
	}
	
	//---------------------
	
	@Nullable
	private static Integer getNullableInt(@Nullable Bundle dataBundle, @Nullable String key) {
		// This is null only when the bundle or key is missing; a bundle without the key yields
		// Bundle.getInt's default of 0, not null.
		return dataBundle == null || Utils.isStringNullOrEmpty(key) ? null : dataBundle.getInt(key);
	}
	
	@Nullable
	private static String getNullableString(@Nullable Bundle dataBundle, @Nullable String key) {
		return dataBundle == null || Utils.isStringNullOrEmpty(key) ? null : dataBundle.getString(key);
	}
	
	//---------------------
	
	@Nullable
	public static String getExtraData(@Nullable Bundle dataBundle) {
		// These keys match the extras showNotification puts on the click intent, so the getters
		// read those values back when MainActivity receives it.
		return getNullableString(dataBundle, "oll_intent_extra_data");
	}
	
	@Nullable
	private static String getIntentMessage(@Nullable Bundle dataBundle) {
		return getNullableString(dataBundle, "oll_intent_message");
	}
	
	@Nullable
	public static Integer getNotificationId(@Nullable Bundle dataBundle) {
		return getNullableInt(dataBundle, "oll_notification_id");
	}
	
	@Nullable
	public static String getNotificationTag(@Nullable Bundle dataBundle) {
		return getNullableString(dataBundle, "oll_notification_tag");
	}
	
	//---------------------
	
	/**
	 * @param notificationId pass null to cancel all notifications with this tag
	 */
	public static void cancelNotification(REService service, String notificationTag, @Nullable Integer notificationId) {
		// Null becomes the -2 marker, so passing -2 explicitly also cancels every id under the
		// tag, and a notification whose id is -2 cannot be cancelled alone.
		if (notificationId == null) {
			notificationId = -2;
		}
		
		if (-2 == notificationId) { // cancel all notifications with this tag
			List<Integer> idsToCancel = new ArrayList<>();
			Set<Integer> ids = activeNotificationIds.get(notificationTag);
			if (ids != null) {
				idsToCancel.addAll(ids); //make a copy to avoid modifying current ids during loop
			}
			// Each cancelSystemNotification call removes its id from the live set, so iterating
			// that set directly would throw ConcurrentModificationException.
			for (Integer id : idsToCancel) {
				cancelSystemNotification(service, notificationTag, id);
			}
		} else { // cancel a single notification
			cancelSystemNotification(service, notificationTag, notificationId);
		}
	}
	
	/**
	 * Only tags equal to an enum name are reached, and only ids remembered in this process are
	 * cancelled.
	 */
	static void cancelAllNotifications(REService service) {
		for (NotificationType nt : NotificationType.values()) {
			cancelNotification(service, nt.name(), -2);
		}
	}
	
	
	private static void cancelSystemNotification(Context applicationContext, String notificationTag, int notificationId) {
		NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a manager nothing is cancelled and the id stays remembered.
		if (manager == null) {
			return;
		}
		manager.cancel(notificationTag, notificationId);
		forgetNotification(notificationTag, notificationId);
	}
	
	private static void forgetNotification(String notificationTag, int notificationId) {
		Set<Integer> ids = activeNotificationIds.get(notificationTag);
		if (ids != null) {
			ids.remove(notificationId);
		}
	}
	
	//---------------------
	
	private static long lastAlertTime = 0;
	
	/**
	 * Repeated alerts are throttled. lastAlertTime is updated even on a suppressed call, so calls
	 * at 0, 900 and 1800 ms give only the first one sound or vibration, because each later call is
	 * 900 ms after the one before. On the first call lastAlertTime is 0, so elapsed time is the
	 * whole clock value and the alert plays.
	 */
	private static void applyAlertEffects(Context applicationContext, NotificationCompat.Builder notificationBuilder) {
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - lastAlertTime;
		lastAlertTime = currentTime;
		if (elapsedTime < 1000) {
			return; // no sound or vibration when called again within a second
		}
		
		AudioManager am = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return;
		}
		
		boolean vibrateExternal = false;
		boolean sourceExternal = false;
		
		// Silent mode and any other ringer value leave both effects off.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
			
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrateExternal = true;
			break;
			
		case AudioManager.RINGER_MODE_NORMAL:
			sourceExternal = true;
			break;
		}
		
		if (vibrateExternal) {
			// The pattern waits 1000 ms, then vibrates for 1000 ms.
			notificationBuilder.setVibrate(new long[] { 1000, 1000 });
		}
		if (sourceExternal) {
			try {
				// If the default sound lookup fails, the error is printed and the notification is
				// still posted without sound.
				notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	//---------------------
	
	public static void showNotification(Context applicationContext, String notificationTag, int notificationId, String messageTitle, String messageBody, String intentExtraData) {
		// Only tags codeOf recognises get a specific icon. If the manager is missing, nothing is
		// posted and nothing is remembered.
		int notificationIcon = getNotificationIcon(notificationTag);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext)
				.setSmallIcon(notificationIcon)
				.setContentTitle(messageTitle)
				.setContentText(messageBody)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
		
		Intent myIntent = new Intent(applicationContext, MainActivity.class);
		myIntent.setAction("com.jalladex.click_on_notification");
		myIntent.putExtra("oll_intent_message", messageBody);
		myIntent.putExtra("oll_notification_tag", notificationTag);
		myIntent.putExtra("oll_notification_id", notificationId);
		if (intentExtraData != null) {
			myIntent.putExtra("oll_intent_extra_data", intentExtraData);
		}
		
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras,
		// so the newest message body and extra data reach MainActivity.
		int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		flag |= PendingIntent.FLAG_UPDATE_CURRENT;
		
		// The notification id is used as the PendingIntent request code and the tag as an intent
		// category. Intents for different tags or ids therefore stay distinct, while a repeated tag
		// and id reuses and updates the same PendingIntent.
		myIntent.addCategory(notificationTag);
		builder.setContentIntent(PendingIntent.getActivity(applicationContext, notificationId, myIntent, flag));
		builder.setColor(ThemeUtils.getThemeColor(applicationContext));
		
		// Effects are set on the builder before build(), which snapshots them into the
		// notification.
		applyAlertEffects(applicationContext, builder);
		
		NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		
		// The flag is true only for the chat message and store announcement tags. Those two get
		// IMPORTANCE_MAX or PRIORITY_MAX, and every other tag gets the default level.
		boolean lowPriority = (NotificationType.NEW_CHAT_MESSAGE.toString().equals(notificationTag) || NotificationType.STORE_ANNOUNCEMENT.toString().equals(notificationTag));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setCategory(NotificationData.toCategory(notificationTag));
			String channelName = NotificationData.toCategoryName(notificationTag);
			String channelTitle = NotificationData.getCategoryTitle(applicationContext, notificationTag);
			int priority = lowPriority ? NotificationManager.IMPORTANCE_MAX : NotificationManager.IMPORTANCE_DEFAULT;
			// One channel is made per category name; creating a channel whose id already exists
			// does not change its importance, so the importance chosen the first time a category
			// is shown stays in force.
			NotificationChannel channel = new NotificationChannel(channelName, channelTitle, priority);
			manager.createNotificationChannel(channel);
			builder.setChannelId(channelName);
		} else if (lowPriority) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}
		
		// Posting again with the same tag and id replaces the notification already shown.
		manager.notify(notificationTag, notificationId, builder.build());
		
		//refresh the in-app notifications for known notification types
		int notificationCode = NotificationData.codeOf(notificationTag);
		// The in-app notification center is refreshed only when the context is the REService
		// itself and the tag's code is in NotificationData.knownTypes.
		if (applicationContext instanceof REService && NotificationData.knownTypes.contains(notificationCode)) {
			((REService)applicationContext).getNotificationCenter().refresh();
		}
		
		// The id is remembered only after a successful post, so a later tag-wide cancel can find
		// it.
		rememberNotification(notificationTag, notificationId);
	}
	
	/**
	 * The payload's object id becomes the notification id, and the title is always the app label;
	 * if the bundle has no object id, nothing is shown. Any exception, including one from parsing
	 * the bundle, is printed and swallowed.
	 */
	public static void showFromBundle(REService service, @NonNull Bundle notificationBundle) {
		try {
			NotificationData notificationData = new NotificationData(notificationBundle);
			Integer orderId = notificationData.getObjectId();
			if (orderId != null) {
				showNotification(service,
						notificationData.getTypeName(),
						orderId,
						WhiteLabelConfig.getAppLabel(service),
						getIntentMessage(notificationBundle),
						getExtraData(notificationBundle));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
