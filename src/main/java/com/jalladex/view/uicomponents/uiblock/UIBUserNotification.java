package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.Fonts;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Row for one user notification: avatar, unread dot, message text with highlighted parts, and a
 * bottom line with a category icon and the elapsed time.
 */
public class UIBUserNotification extends AbstractUIB<UIBUserNotification.Params> {
	
	public static class Params extends AbstractUIBParams<UIBUserNotification> {
		
		@Nullable
		private UserNotification userNotification;
		@Nullable
		private Map<Integer, UserNotificationCategory> notificationCategoriesMap;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setUserNotification(@Nullable UserNotification userNotification) {
			this.userNotification = userNotification;
			return this;
		}
		
		public Params setNotificationCategoriesMap(@Nullable Map<Integer, UserNotificationCategory> notificationCategoriesMap) {
			this.notificationCategoriesMap = notificationCategoriesMap;
			return this;
		}
		
	}
	
	public static final int NOTIFICATION_MESSAGE_MAX_CHARS_LENGTH		= 128;
	public static final int NOTIFICATION_MESSAGE_VAR_MAX_CHARS_LENGTH	= 24;
	
	private AbstractWebImageView avatarImageView;
	private View unreadDotView;
	private TextView messageTextView;
	private ViewWithFlatScaledBackground bottomIconView;
	private TextView bottomTextView;
	
	public UIBUserNotification(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		Map<Integer, UserNotificationCategory> map = params.notificationCategoriesMap;
		UserNotification n = params.userNotification;
		
		String avatarImageUrl = "";
		String bottomIconImageUrl;
		String bottomMessage = "";
		boolean isUnread;
		int messageColor;
		int bottomColor;
		CharSequence messageContent;
		Typeface bottomTypeface;
		if (n == null) {
			bottomIconImageUrl = "";
			isUnread = false;
			
		} else {
			if (!n.image_list.isEmpty()) {
				avatarImageUrl = n.image_list.get(0).thumb_url;
			}
			
			// A read_at_epoch of -1 marks a notification that has not been read yet.
			isUnread = n.read_at_epoch == -1l;
			
			boolean isUrgent = false;
			boolean isEmergency = false;
			// For type 301, extra_obj_id 0 gives the emergency style and 1 the urgent style; every
			// other type gets neither.
			if (n.notification_type == 301) {
				isUrgent = n.extra_obj_id == 1;
				isEmergency = n.extra_obj_id == 0;
			}
			
			// Emergency uses the category's active icon and urgent uses the inactive one; both put
			// a prefix in front of the time text.
			if (isEmergency) {
				bottomIconImageUrl = getUserNotificationEntryIconUrl(map, n, true);
				bottomMessage = context.getString(R.string.notification_emergency_prefix);
				
			} else {
				bottomIconImageUrl = getUserNotificationEntryIconUrl(map, n, false);
				if (isUrgent) {
					bottomMessage = context.getString(R.string.notification_urgent_prefix);
				}
			}

			// The timestamp is always added, so a prefix such as "urgent" ends up directly before
			// the relative time.
			bottomMessage += RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(n.content_updated_time_epoch));
		}
		// When n is null, isUnread is false, so the null checks below are not needed.
		if (isUnread) {
			messageColor = ViewUtils.getColor(context, R.color.dark_gray3);
		} else {
			messageColor = ViewUtils.getColor(context, R.color.gray);
		}
		if (n == null) {
			messageContent = "";
		} else {
			messageContent = getUserNotificationText(n, messageColor, NOTIFICATION_MESSAGE_MAX_CHARS_LENGTH);
		}
		
		// Only reached with a non-null n, because isUnread is true only when n exists.
		if (isUnread) {
			if (n.notification_type == 301 && (n.extra_obj_id == 1 || n.extra_obj_id == 0)) {
				bottomColor = ViewUtils.getColor(context, R.color.color_palette_E04141);
				bottomTypeface = Fonts.getBoldTF(context);
			} else {
				bottomColor = ViewUtils.getColor(context, R.color.color_palette_2960D9);
				bottomTypeface = Fonts.getRegularTF(context);
			}
		} else {
			// A read notification shows its bottom line in the same gray as the message, with no
			// emphasis.
			bottomColor = messageColor;
			bottomTypeface = Fonts.getRegularTF(context);
		}
		
		avatarImageView.setBitmapUrl(avatarImageUrl);
		unreadDotView.setVisibility(isUnread ? View.VISIBLE : View.GONE);
		messageTextView.setTextColor(messageColor);
		messageTextView.setText(messageContent);
		bottomIconView.setAllPaintColors(bottomColor);
		AndroidImageLoaderUtils.loadImageIntoImageView(context, bottomIconView, bottomIconImageUrl);
		bottomTextView.setText(bottomMessage);
		bottomTextView.setTextColor(bottomColor);
		bottomTextView.setTypeface(bottomTypeface);
	}
	
	/**
	 * Falls back to the generic filter icon when there is no map, no notification or no category
	 * for its type.
	 */
	private static String getUserNotificationEntryIconUrl(@Nullable Map<Integer, UserNotificationCategory> notificationCategoriesMap, @Nullable UserNotification n, boolean isActive) {
		UserNotificationCategory category = notificationCategoriesMap == null || n == null ? null : notificationCategoriesMap.get(n.notification_type);
		return getUserNotificationEntryIconUrl(category, isActive);
	}
	
	/**
	 * Public so that other code can pick the same icon. isActive chooses the active icon over the
	 * inactive one.
	 */
	public static String getUserNotificationEntryIconUrl(@Nullable UserNotificationCategory category, boolean isActive) {
		if (category == null) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(isActive ? R.drawable.ic_filter_all_active : R.drawable.ic_filter_all);
		}
		return isActive ? category.active_icon_url : category.inactive_icon_url;
	}

	/**
	 * Returns the full text without a length limit, highlighted in the same color used for unread
	 * rows.
	 */
	public static @NonNull CharSequence getUserNotificationText(@NonNull Context context, @NonNull UserNotification n) {
		return getUserNotificationText(n, ViewUtils.getColor(context, R.color.dark_gray3));
	}
	
	private static @NonNull CharSequence getUserNotificationText(@NonNull UserNotification n, @ColorInt int highlightColor) {
		return getUserNotificationText(n, highlightColor, null);
	}
	
	/**
	 * Type 301 text has no variables, so only its first line is highlighted. Other types highlight
	 * each substituted value.
	 */
	private static @NonNull CharSequence getUserNotificationText(@NonNull UserNotification n, @ColorInt int highlightColor, @Nullable Integer maxChars) {
		int type = n.notification_type;
		if (type == 301) {
			return getUserNotificationTextForType301(n, highlightColor, maxChars);
		} else {
			return getUserNotificationTextRegular(n, highlightColor, maxChars);
		}
	}
	
	/**
	 * Truncating happens before the newline search, so the highlight never goes past the clipped
	 * text. With no newline, the whole string is highlighted.
	 */
	private static CharSequence getUserNotificationTextForFirstLineHighlighted(@NonNull String displayStr, int highlightColor, @Nullable Integer maxChars) {
		String displayStrClipped = Utils.stringToMaxLengthString(displayStr, maxChars);
		
		int firstLineEndIdx = displayStrClipped.indexOf("\n");
		return ViewUtils.highlightRange(displayStrClipped, highlightColor, 0, firstLineEndIdx < 0 ? displayStrClipped.length() : firstLineEndIdx);
	}
	
	private static CharSequence getUserNotificationTextForType301(@NonNull UserNotification n, int highlightColor, @Nullable Integer maxChars) {
		// Blank lines are collapsed so that the message keeps one line break between its parts.
		String formattedDisplayTextStr = n.display_text.replaceAll("\n\n", "\n");
		return getUserNotificationTextForFirstLineHighlighted(formattedDisplayTextStr, highlightColor, maxChars);
	}
	
	private static @NonNull CharSequence getUserNotificationTextRegular(@NonNull UserNotification n, int highlightColor, @Nullable Integer maxChars) {
		String displayText = n.display_text;
		Set<String> replacementkeys = n.display_text_data.keySet();
		
		// Without variables, the regular text falls back to first-line highlighting.
		if (replacementkeys.isEmpty()) {
			return getUserNotificationTextForFirstLineHighlighted(displayText, highlightColor, maxChars);
		}
		List<Tuple2<Integer, Integer>> replacedStringsIndexRangeList = new ArrayList<>();
		for (String varKey : replacementkeys) {
			displayText = applyReplacementKey(displayText, n.display_text_data, varKey, replacedStringsIndexRangeList);
		}
		
		// The ranges are clipped to the same maxChars limit as the string, so no highlight points
		// past the truncated end.
		displayText = clipHighightOccurrences(displayText, replacedStringsIndexRangeList, maxChars);
		return ViewUtils.highlightRanges(displayText, highlightColor, replacedStringsIndexRangeList);
	}
	
	/**
	 * Drops ranges that start at or after maxChars and shortens ranges that cross it. This changes
	 * the list in place. Example: with maxChars 128, a range (120,140) becomes (120,128) and a
	 * range (130,135) is removed.
	 */
	private static String clipHighightOccurrences(@NonNull String str, @NonNull List<Tuple2<Integer, Integer>> replacedStringsIndexRangeList, @Nullable Integer maxChars) {
		if (maxChars == null || maxChars >= str.length()) {
			return str;
		}
		Iterator<Tuple2<Integer, Integer>> it = replacedStringsIndexRangeList.iterator();
		while (it.hasNext()) {
			Tuple2<Integer, Integer> replacedStringsIndexRange = it.next();
			int start = replacedStringsIndexRange.get1();
			int end = replacedStringsIndexRange.get2();
			if (start >= maxChars) {
				it.remove();
			} else if (end >= maxChars) {
				replacedStringsIndexRange.set2(maxChars);
			}
		}
		str = Utils.stringToMaxLengthString(str, maxChars);
		return str;
	}
	
	/**
	 * Replaces every occurrence of varKey with its value, cut to 24 characters. The method records
	 * each inserted range and shifts the ranges already recorded after it. Example: key "{name}"
	 * (6 characters) replaced by "Al" (2 characters) moves later ranges by -4.
	 */
	private static @NonNull String applyReplacementKey(@NonNull String displayText, @NonNull Map<String, String> displayTextData, @NonNull String varKey, @NonNull List<Tuple2<Integer, Integer>> replacedStringsIndexRangeList) {
		String replacementStr = Utils.stringToMaxLengthString(displayTextData.get(varKey), NOTIFICATION_MESSAGE_VAR_MAX_CHARS_LENGTH);
		
		int idxStart = displayText.indexOf(varKey);
		while(idxStart >= 0) {
			int varKeyEnd = idxStart + varKey.length();
			int replacementStrEnd = idxStart + replacementStr.length();
			int strEndIdxOffset = replacementStrEnd - varKeyEnd;
			replacedStringsIndexRangeList.add(new Tuple2<>(idxStart, replacementStrEnd));
			
			// Quoting keeps regex characters in the key or in the value from being read as pattern
			// syntax or group references.
			displayText = displayText.replaceFirst(Pattern.quote(varKey), Matcher.quoteReplacement(replacementStr));
			if (strEndIdxOffset != 0) {
				// shift the ranges located after the replaced key
				for (Tuple2<Integer, Integer> replacedStringsIndexRange : replacedStringsIndexRangeList) {
					int start = replacedStringsIndexRange.get1();
					int end = replacedStringsIndexRange.get2();
					if (start >= varKeyEnd) {
						replacedStringsIndexRange.set1(start + strEndIdxOffset);
						replacedStringsIndexRange.set2(end + strEndIdxOffset);
					}
				}
			}
			
			// The search restarts from varKeyEnd, which is an index from before the replacement.
			// When the value is longer than the key, that index falls inside the inserted text.
			idxStart = displayText.indexOf(varKey, varKeyEnd);
		}
		return displayText;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_user_notification;
	}
	
	@Override
	protected void initView(View rootView) {
		avatarImageView = rootView.findViewById(R.id.ui_block_user_notification_avatar_imageview);
		unreadDotView = rootView.findViewById(R.id.ui_block_user_notification_unread_dot);
		messageTextView = rootView.findViewById(R.id.ui_block_user_notification_message_text);
		bottomIconView = rootView.findViewById(R.id.ui_block_user_notification_bottom_icon);
		bottomTextView = rootView.findViewById(R.id.ui_block_user_notification_bottom_text);
	}
	
}
