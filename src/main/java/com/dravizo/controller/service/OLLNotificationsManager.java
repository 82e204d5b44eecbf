package com.dravizo.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OLLNotificationsManager {
	
	public static enum NotificationsTag {
		OTHER,
		
		// reminder notifications
		APP_REMINDER_EVENT,
		APP_REMINDER_TODO,
		APP_REMINDER_EXAM,
		APP_REMINDER_CAMPUS_EVENT,
		APP_REMINDER_COURSE,
		
		// Timer
		STUDY_TIMER,
		
		// chat
		NEW_CHAT_MESSAGE,
		
		// announcements
		APP_ANNOUNCEMENT,
		
		// campus wall
		NEW_CAMPUS_WALL_THREAD,
		NEW_CAMPUS_WALL_COMMENT,
		NEW_CAMPUS_WALL_THREAD_LIKE,
		NEW_CAMPUS_WALL_COMMENT_LIKE,
		
		// social groups
		NEW_SOCIAL_GROUP_THREAD,
		NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_THREAD_LIKE,
		NEW_SOCIAL_GROUP_COMMENT_LIKE,
		
		// games (steal a prize)
		CAMPUS_GAME_PRIZE_STEAL,
		
		// friends
		USER_FRIEND_REQUEST,
		
		USER_SCHEDULE_REQUEST,

		USER_FRIEND_REQUEST_ACCEPTED,

		// store announcements
		STORE_ANNOUNCEMENT,

		// user targeted announcement
		USER_TARGETED_ANNOUNCEMENT,

		// new campus event
		CAMPUS_EVENT_NOTIFICATION,
		CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
		CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,

		// campus service provider rating request
		CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
		
		// new finance info
		NEW_FINANCIAL_INFORMATION,
	}
	
	
	
	
	/*
	 * Static fields
	 */
	
	
	/**
	 * Map that stores the currently displayed notifications. For each notification, it has an association [notification tag -> notification ids] 
	 */
	private static final Map<String, Set<Integer>> currentlyShownNotificationsMap = new HashMap<>();
	
	// we record the last notification sound play time to avoid playing notifications sound too close
	private static long lastNotificationSoundPlayTime = 0;
	
	// minimum time to wait between two notification sound
	private static final long NOTIFICATION_SOUND_COOLDOWN = 1000;
	
	// used to hide ALL notifications
	public static final int ID_ALL = -2;
	
	
	
	
	
	
	
	/**
	 * Lazily creates the id set per tag; a TreeSet keeps ids unique, so showing the same tag and
	 * id twice records it once.
	 */
	private static void addNotificationToMap(String tag, int notification_id){
		Set<Integer> notification_ids_set = currentlyShownNotificationsMap.get(tag);
		if(notification_ids_set == null){
			notification_ids_set = new TreeSet<Integer>();
			currentlyShownNotificationsMap.put(tag, notification_ids_set);
		}
		notification_ids_set.add(notification_id);
	}
	
	
	
	
	
	
	
	
	/**
	 * Fetches the notification icon corresponding to the given tag
	 * 
	 * @param tag notification tag
	 * @return id of the corresponding notification icon for the given tag
	 */
	private static int getNotificationIcon (String tag){
		int notification_icon = R.drawable.notification_forum;
		// The icon depends on the numeric push type mapped from the tag, not on the tag text, so
		// several tags can share one icon.
		int type = PushNotification.getNotificationTypeByTag(tag);
		switch(type){
			case -4:
				notification_icon = R.drawable.notification_default;
				break;
			case -3:
				notification_icon = R.drawable.notification_timer;
				break;
			case -2:
				notification_icon = R.drawable.notification_event;
				break;
			case -1:
				notification_icon = R.drawable.notification_chat;
				break;
			case 0:
				notification_icon = R.drawable.notification_announcement;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				notification_icon = R.drawable.notification_forum;
				break;
			case 101:
				notification_icon = R.drawable.notification_map;
				break;
			case 201:
			case 202:
				notification_icon = R.drawable.notification_mood;
				break;
			case 211:
				notification_icon = R.drawable.notification_mood;
				break;
			case 301:
			case 302:
				notification_icon = R.drawable.notification_announcement;
				break;
			case 401:
				notification_icon = R.drawable.notification_announcement;
				break;
			case 402:
				notification_icon = R.drawable.ic_event_verified;
				break;
			case 403:
				notification_icon = R.drawable.ic_event_rating;
				break;
			case -21:
			case -22:
			case -23:
			case -24:
				notification_icon = R.drawable.notification_event;
				break;
			case 601:
				notification_icon = R.drawable.ic_event_rating;
				break;
			case 701:
				notification_icon = R.drawable.ic_finance;
				break;
			// Any type not listed, including tags the mapping does not know, falls back to the
			// default icon.
			default:
				notification_icon = R.drawable.notification_default;
				break;
		}
		return notification_icon;
	}
	
	
	
	
	
	/**
	 * @param intentExtras bundle
	 * @param extra_name name of the extra to return
	 * @return value of the extra with given name for given intentExtra bundle, null if not supplied in bundle (or bad argument)
	 */
	@Nullable
	private static String getNotificationIntentExtraString(@Nullable Bundle intentExtras, @Nullable String extra_name) {
		String toReturn = null;
		if (intentExtras != null && Utils.isStringNullOrEmpty(extra_name) == false) {
			toReturn = intentExtras.getString(extra_name);
		}
		return toReturn;
	}
	
	
	/**
	 * @param intentExtras bundle
	 * @param extra_name name of the extra to return
	 * @return value of the extra with given name for given intentExtra bundle, null if not supplied in bundle (or bad argument)
	 */
	@Nullable
	private static Integer getNotificationIntentExtraInteger(@Nullable Bundle intentExtras, @Nullable String extra_name) {
		// Bundle.getInt returns 0 for a missing key, so once the bundle and name are present this
		// never yields null, only 0.
		Integer toReturn = null;
		if (intentExtras != null && Utils.isStringNullOrEmpty(extra_name) == false) {
			toReturn = intentExtras.getInt(extra_name);
		}
		return toReturn;
	}
	
	
	@Nullable
	public static String getNotificationIntentExtrasExtraData(@Nullable Bundle intentExtras) {
		return OLLNotificationsManager.getNotificationIntentExtraString(intentExtras, OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
	}
	
	@Nullable
	private static String getNotificationIntentExtrasMessage(@Nullable Bundle intentExtras) {
		return OLLNotificationsManager.getNotificationIntentExtraString(intentExtras, OLLService.INTENT_EXTRA_MESSAGE);
	}
	
	@Nullable
	public static String getNotificationIntentExtrasTag(@Nullable Bundle intentExtras) {
		return OLLNotificationsManager.getNotificationIntentExtraString(intentExtras, OLLService.INTENT_EXTRA_NOTIFICATION_TAG);
	}
	
	@Nullable
	public static Integer getNotificationIntentExtrasNotificationId(@Nullable Bundle intentExtras) {
		return OLLNotificationsManager.getNotificationIntentExtraInteger(intentExtras, OLLService.INTENT_EXTRA_NOTIFICATION_ID);
	}
	
	
	
	
	/**
	 * 
	 * Hide the notification having given tag and id.
	 * If id == OLLNotificationsManager.ID_ALL, all notifications with the given tag will be hidden.
	 * 
	 * @param service OLLService instance
	 * @param tag tag of the notification to hide
	 * @param notification_id id of the notification to hide, if null it is interpreted as "hide all notifications with given tag"
	 */
	public static void hideNotification(OLLService service, String tag, @Nullable Integer notification_id) {
		// A null id is treated like ID_ALL, so callers can pass null to clear every notification
		// under the tag.
		if (OLLNotificationsManager.ID_ALL == (notification_id == null ? OLLNotificationsManager.ID_ALL : notification_id)) {
			
			// The ids are copied into a list first because hideNotificationRun removes each id
			// from the live set; iterating that set directly while removing would throw a
			// ConcurrentModificationException.
			List<Integer> idsSet = new ArrayList<>();
			Set<Integer> set = currentlyShownNotificationsMap.get(tag);
			if(set != null){
				idsSet.addAll(set);
			}
			
			// With no entry for the tag the loop runs zero times and nothing is cancelled.
			for(int id : idsSet){
				OLLNotificationsManager.hideNotificationRun(service, tag, id);
			}
		} else {
			OLLNotificationsManager.hideNotificationRun(service, tag, notification_id);
		}
	}
	
	
	/**
	 * Hide all OLL notifications (for all notifications tags and all ids)
	 * 
	 * @param service OLLService instance
	 */
	public static void hideNotificationAllNotifications(OLLService service) {
		// Only tags named in NotificationsTag are cleared; notifications shown under any other tag
		// string stay visible.
		for (NotificationsTag tag : NotificationsTag.values()) {
			OLLNotificationsManager.hideNotification(service, tag.name(), OLLNotificationsManager.ID_ALL);
		}
	}
	
	
	/**
	 * Actually hide the notification
	 * 
	 * @param context app or service context
	 * @param tag tag of the notification to hide
	 * @param notification_id id of the notification to hide
	 */
	private static void hideNotificationRun(Context context, String tag, int notification_id){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a NotificationManager the id also stays in the map, so map and system stay
		// consistent.
		if (notificationManager == null) {
			return;
		}
		
		// The map entry is dropped only after the system cancel, so the map tracks what was
		// actually requested to be cancelled.
		notificationManager.cancel(tag, notification_id);
		removeNotificationFromMap(tag, notification_id);
	}
	
	
	
	
	/**
	 * Removes notification from map [notification tag -> notification ids]
	 * 
	 * @param tag tag of the notification
	 * @param notification_id id of the notification to remove
	 */
	private static void removeNotificationFromMap(String tag, int notification_id){
		Set<Integer> notification_ids_set = currentlyShownNotificationsMap.get(tag);
		if(notification_ids_set != null){
			// Removing an id that is not present, or from a tag never seen, is a no-op; empty sets
			// are kept in the map.
			notification_ids_set.remove(notification_id);
		}
	}
	
	
	
	
	/**
	 * Depending on the ringer mode and the notification settings, adds a sound and/or a vibration to the notification.
	 * If the ringer is set to silent, lets silent.
	 * 
	 * @param context app or service context
	 * @param settingsManager notification settings
	 * @param builder builder to add the sound/vibrate to
	 */
	private static void setSoundOrVibrateForNotification(Context context, SettingsManager settingsManager, NotificationCompat.Builder builder) {
		
		// The timestamp is updated even when this call ends up silent, so a burst of notifications
		// each under a second apart stays silent until a full second passes with none.
		long now = System.currentTimeMillis();
		long lastNotificationSoundPlayTime_saved = OLLNotificationsManager.lastNotificationSoundPlayTime;
		OLLNotificationsManager.lastNotificationSoundPlayTime = now;
		// if a notification sound was played too close we don't play it
		if ((now - lastNotificationSoundPlayTime_saved) < OLLNotificationsManager.NOTIFICATION_SOUND_COOLDOWN) {
			return;
		}
		
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return;
		}
		
		boolean play_sound = false;
		boolean use_vibrations = false;
		// Any ringer mode other than these three leaves both flags false, so the notification is
		// silent.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_VIBRATE: // on vibrate
			
			// Following the system default on vibrate mode always vibrates, whatever the app's own
			// vibrate setting.
			if (settingsManager.isNotificationSystemDefault()) {

					use_vibrations = true;

			} else {
				
				use_vibrations = settingsManager.isNotificationVibrate();
			}
			break;
		case AudioManager.RINGER_MODE_SILENT: // on silent
			use_vibrations = false;
			break;
		case AudioManager.RINGER_MODE_NORMAL: // when ringer is on
			// Following the system default on normal mode plays the sound but never vibrates.
			if (settingsManager.isNotificationSystemDefault()) {
				use_vibrations = false;
				play_sound = true;
			} else {
				use_vibrations = settingsManager.isNotificationVibrate();
				play_sound = settingsManager.isNotificationSound();
			}
			break;
		}
		
		
		if (use_vibrations) { //Vibrations
			// Vibration pattern: wait 1000 ms, then vibrate 1000 ms.
			long[] p = { 1000, 1000 };
			builder.setVibrate(p);
		}
		
		if (play_sound) { //Sound
			// A failure to resolve the default sound only drops the sound; the notification is
			// still built and shown.
			try {
				Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				builder.setSound(notificationSound);
			} catch (Throwable e) {
				e.printStackTrace(); 
			}
		}
	}
	
	
	
	/**
	 * Show a notification
	 * 
	 * @param context app or service context
	 * @param settingsManager notification settings
	 * @param tag tag of the notification to show
	 * @param notification_id notification id
	 * @param title notification title
	 * @param content notification content
	 * @param jsonClassAssociated extra data passed along when the notification is clicked
	 */
	public static void showNotification(Context context, SettingsManager settingsManager, String tag, int notification_id, String title, String content, String jsonClassAssociated){
		
		final int icon = OLLNotificationsManager.getNotificationIcon(tag);
		
		// Only chat message content is passed through EmojiParser.parseToUnicode before display;
		// the transformed text is also what goes into the click intent's message extra.
		if(NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag)){
			content = EmojiParser.parseToUnicode(content);
		}
		
		// common
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(content)
		;
		
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(content);
		builder.setStyle(style);
		
		
		// set LED for notification
		if (settingsManager.isNotificationUseLED()) {
			// The setting is read as flashes per second; for example a value of 2 gives 500 ms on
			// and 500 ms off. The value must be nonzero.
			final int realFrequency = 1000 / settingsManager.getNotificationLEDFrequency();
			int color = settingsManager.getNotificationLEDColor();
			// A stored color of 0 means no custom color was chosen, so the branding color is used.
			if (color == 0) {
				color = AppBranding.getBrandingColorForTitleBar(context);
			}
			
			builder.setLights(color, realFrequency, realFrequency);
		}
		
		
		// set intent
		Intent switchActivityIntent = new Intent(context, OLLService.class);
		switchActivityIntent.setAction(OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION);
		switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_MESSAGE, content);
		switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_TAG, tag);
		switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_ID, notification_id);
		
		if(jsonClassAssociated != null){
			switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, jsonClassAssociated);
		}
		
		// The notification id doubles as the PendingIntent request code and the tag and id form the
		// intent data; with FLAG_UPDATE_CURRENT a later notification with the same tag and id
		// replaces the extras of the earlier one, while different tags or ids keep separate intents.
		switchActivityIntent.setData(Uri.fromParts("notification", String.valueOf(tag), String.valueOf(notification_id)));
		PendingIntent pendingIntent = PendingIntent.getService(context, notification_id, switchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		
		
		
		
		builder.setColor(AppBranding.getBrandingColorForTitleBar(context));
		
		// Vibration & sound
		setSoundOrVibrateForNotification(context, settingsManager, builder);
		
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returning here means the notification is neither shown nor recorded in the map.
		if (notificationManager == null) {
			return;
		}
		
		// Oreo specific
		if (Build.VERSION.SDK_INT >= 26) {
			
			// set category
			builder.setCategory(PushNotification.getNotificationCategoryByTag(tag));
			
			String channelId = PushNotification.getNotificationChannelIdByTag(tag);
			String channelName = PushNotification.getNotificationNameByTag(context, tag);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			if (
				NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag) ||
				NotificationsTag.STORE_ANNOUNCEMENT.toString().equals(tag) ||
				NotificationsTag.STUDY_TIMER.toString().equals(tag)) {
				// Chat, store announcements and the study timer get the highest importance; the
				// same three tags get PRIORITY_MAX below on older versions.
				importance = NotificationManager.IMPORTANCE_MAX;
			}
			
			
			// The channel is created on every show; creating an existing channel id does not
			// change its importance, so changing the importance here has no effect on devices
			// where the channel already exists.
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationManager.createNotificationChannel(notificationChannel);
			builder.setChannelId(channelId);
		}
		else {
			if (
				NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag) ||
				NotificationsTag.STORE_ANNOUNCEMENT.toString().equals(tag) ||
				NotificationsTag.STUDY_TIMER.toString().equals(tag)) {
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
			}
		}
		
		
		
		notificationManager.notify(tag, notification_id, builder.build());
		
		int notificationType = PushNotification.getNotificationTypeByTag(tag);
		
		// Only a service context can reach the notification center, so notifications shown from
		// other contexts never trigger a refresh.
		if(context instanceof  OLLService){
			if(PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(notificationType)){
				OLLService s = (OLLService) context;
				s.getNotificationCenterManager().refreshFromBackend();
			}
		}
		
		
		//Add this notification in the map of current notifications
		addNotificationToMap(tag, notification_id);
	}
	
	
	
	
	
	/**
	 * Show a notification built from the given intent extras (from onStartCommand)
	 * 
	 * @param service OLLService instance
	 * @param intentExtras extras of the received intent
	 */
	public static void showNotification(OLLService service, @NonNull Bundle intentExtras) {
		try {
			PushNotification notification = new PushNotification(intentExtras);
			Integer notification_id = notification.getNotificationId();
			// A push without a resolvable id is dropped silently, as are any exceptions while
			// parsing the extras.
			if (notification_id != null) {
				String tag = notification.getNotificationTag();
				String message = OLLNotificationsManager.getNotificationIntentExtrasMessage(intentExtras);
				String jsonAssociatedClass = OLLNotificationsManager.getNotificationIntentExtrasExtraData(intentExtras);
				OLLNotificationsManager.showNotification(service, tag, notification_id, OLLAppConstants.getAppName(service), message, jsonAssociatedClass);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Show a notification
	 * 
	 * @param service OLLService instance
	 * @param tag tag of the notification to show
	 * @param notification_id notification id
	 * @param title notification title
	 * @param content notification content
	 * @param jsonClassAssociated extra data passed along when the notification is clicked
	 */
	public static void showNotification(OLLService service, String tag, int notification_id, String title, String content, String jsonClassAssociated) {
		// Uses the service's own settings manager for sound, vibration and LED choices.
		OLLNotificationsManager.showNotification(service, service.getSettingsManager(), tag, notification_id, title, content, jsonClassAssociated);
	}
	

}
