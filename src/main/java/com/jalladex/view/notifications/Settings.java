package com.jalladex.view.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserNotificationSettingPutRequestParamSet.NotificationSettingParamEntry;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.jalladex.utils.ResultCallback2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The notification settings shown on one page: the sections (top-level settings), which sections
 * are folded, and the toggles changed since the settings were loaded. Used on the UI thread.
 */
final class Settings {
	
	/** Sections with more rows than this can be folded. */
	private static final int FOLDABLE_MIN_ROWS = 4;
	
	@NonNull private List<UserNotificationSetting> settings;
	@NonNull private final Set<Integer> foldedSectionIds = new HashSet<>();
	/** Toggle values saved on the server since loading, by setting id. */
	@NonNull private final Map<Integer, Boolean> savedToggles = new HashMap<>();
	
	Settings(@NonNull List<UserNotificationSetting> settings) {
		this.settings = settings;
	}
	
	@NonNull List<UserNotificationSetting> getSettings() { return settings; }
	
	void setSettings(@NonNull List<UserNotificationSetting> settings) { this.settings = settings; }
	
	boolean isSectionFoldable(@NonNull UserNotificationSetting section) {
		return section.sub_items.size() >= FOLDABLE_MIN_ROWS;
	}
	
	boolean isSectionFolded(@NonNull UserNotificationSetting section) {
		return foldedSectionIds.contains(section.id);
	}
	
	void setSectionFolded(@NonNull UserNotificationSetting section, boolean folded, @NonNull ClickCallback clickCallback) {
		if (folded) foldedSectionIds.add(section.id);
		else foldedSectionIds.remove(section.id);
		clickCallback.complete();
	}
	
	/** The rows of a section switched off are shown but cannot be used. */
	boolean isItemEnabled(@NonNull UserNotificationSetting section, @NonNull UserNotificationSetting item) {
		return section.is_enabled == null || isItemSelected(section);
	}
	
	boolean isItemSelected(@NonNull UserNotificationSetting item) {
		Boolean saved = savedToggles.get(item.id);
		return saved != null ? saved : Boolean.TRUE.equals(item.is_enabled);
	}
	
	/**
	 * Saves the opposite value of the setting in its section (category) on the server; the result
	 * is true once saved.
	 */
	void toggleSetting(@NonNull MainController controller, @NonNull UserNotificationSetting section, @NonNull final UserNotificationSetting setting,
			@NonNull final ClickCallback clickCallback, @NonNull final ResultCallback2<Boolean> resultCallback) {
		final boolean newValue = !isItemSelected(setting);
		List<NotificationSettingParamEntry> entries = Collections.singletonList(new NotificationSettingParamEntry(setting.id, newValue));
		controller.getAccountController().updateUserNotificationSettings(section.id, entries, new PutRequestCallBack<PlainTextResource>() {
			@Override protected void requestResult(@Nullable PlainTextResource result, int errorCode, String responseBody) {
				final boolean success = errorCode >= 200 && errorCode < 300;
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if (success) savedToggles.put(setting.id, newValue);
						resultCallback.result(success);
					}
				});
			}
		});
		clickCallback.complete();
	}
	
	/** Forgets the folds and saved toggles, after the settings were loaded again. */
	void clearState() {
		foldedSectionIds.clear();
		savedToggles.clear();
	}
}
