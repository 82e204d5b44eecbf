/*
 * Builds the PUT body for a category's notification settings. The constructor turns each entry
 * into a JSON object with id and is_enabled and packs them into one array param next to
 * category_id. Both params are public, but this class fills them only once, in the constructor.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns notification settings of a category on or off
 */
public class UserNotificationSettingPutRequestParamSet extends AbstractPutRequestParamSet<UserNotificationSetting> {

	/**
	 * One setting and whether it is on
	 */
	public static class NotificationSettingParamEntry {
		/**
		 * Both fields are final, so an entry cannot change once built.
		 */
		public final int id;
		public final boolean is_enabled;

		public NotificationSettingParamEntry(int id, boolean isEnabled) {
			this.id = id;
			this.is_enabled = isEnabled;
		}
	}

	public final HTTPRequestEditIntegerParam category_id = new HTTPRequestEditIntegerParam("category_id");
	public final HTTPRequestEditArrayParam settings = new HTTPRequestEditArrayParam("settings");

	/**
	 * For entries (3, true) and (7, false) the array holds {"id":3,"is_enabled":true} then
	 * {"id":7,"is_enabled":false}, in list order; an empty list still sets an empty array, and
	 * duplicate ids are kept as given.
	 */
	public UserNotificationSettingPutRequestParamSet(int categoryId, @NonNull List<NotificationSettingParamEntry> entries) {
		this.category_id.setValue(categoryId);
		PrimitiveObjectsArray array = new PrimitiveObjectsArray();
		for (NotificationSettingParamEntry entry : entries) {
			Map<String, Object> setting = new HashMap<>();
			setting.put("id", entry.id);
			setting.put("is_enabled", entry.is_enabled);
			array.addJSONObject(new JSONObject(setting));
		}
		this.settings.setValue(array);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.category_id);
		paramsList.add(this.settings);
	}
}
