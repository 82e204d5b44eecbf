/*
 * Parses a link preview from JSON: first the link itself, then four lists of candidate values
 * (title, description, image, favicon) and a list of action buttons. Every list is filled by the
 * same loop shape, so each list field exists, possibly empty, even when its key is absent. The two
 * static helpers find one preview or a list of previews inside an enclosing object by key and
 * build each one with this constructor.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a link preview shows of a link (title, description, images) and its actions
 */
public final class MetadataInformation extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String link_url;
	public final int link_type;
	@NonNull
	public final String external_id;
	@NonNull
	public final List<MetadataInformationDataListEntry> title_data_list;
	@NonNull
	public final List<MetadataInformationDataListEntry> description_data_list;
	@NonNull
	public final List<MetadataInformationDataListEntry> image_url_data_list;
	@NonNull
	public final List<MetadataInformationDataListEntry> favicon_url_data_list;
	@NonNull
	public final List<MetadataInformationActionListEntry> action_list;

	public MetadataInformation(JSONObject json) throws JSONException {
		this.link_url = Utils.getJSONOptionalString(json, "link_url", "");
		this.link_type = Utils.getJSONOptionalInteger(json, "link_type", 0);
		this.external_id = Utils.getJSONOptionalString(json, "external_id", "");
		// Each list starts empty. optJSONArray yields null for a missing key or a non-array value,
		// and the null check in the loop condition then skips the loop; an element that is not an
		// object makes getJSONObject throw, which fails the whole preview.
		this.title_data_list = new ArrayList<>();
		JSONArray title_data_listJson = json.optJSONArray("title_data_list");
		for (int i = 0; title_data_listJson != null && i < title_data_listJson.length(); i++) {
			this.title_data_list.add(new MetadataInformationDataListEntry(title_data_listJson.getJSONObject(i)));
		}
		this.description_data_list = new ArrayList<>();
		JSONArray description_data_listJson = json.optJSONArray("description_data_list");
		for (int i = 0; description_data_listJson != null && i < description_data_listJson.length(); i++) {
			this.description_data_list.add(new MetadataInformationDataListEntry(description_data_listJson.getJSONObject(i)));
		}
		this.image_url_data_list = new ArrayList<>();
		JSONArray image_url_data_listJson = json.optJSONArray("image_url_data_list");
		for (int i = 0; image_url_data_listJson != null && i < image_url_data_listJson.length(); i++) {
			this.image_url_data_list.add(new MetadataInformationDataListEntry(image_url_data_listJson.getJSONObject(i)));
		}
		this.favicon_url_data_list = new ArrayList<>();
		JSONArray favicon_url_data_listJson = json.optJSONArray("favicon_url_data_list");
		for (int i = 0; favicon_url_data_listJson != null && i < favicon_url_data_listJson.length(); i++) {
			this.favicon_url_data_list.add(new MetadataInformationDataListEntry(favicon_url_data_listJson.getJSONObject(i)));
		}
		this.action_list = new ArrayList<>();
		JSONArray action_listJson = json.optJSONArray("action_list");
		for (int i = 0; action_listJson != null && i < action_listJson.length(); i++) {
			this.action_list.add(new MetadataInformationActionListEntry(action_listJson.getJSONObject(i)));
		}
	}

	/**
	 * @return the link previews listed under the key, none when it is missing
	 */
	@NonNull
	public static List<MetadataInformation> createListFromJSON(@NonNull JSONObject json, @NonNull String key) throws JSONException {
		// Same pattern one level up: a missing or non-array key gives an empty list, while a
		// single malformed element throws and fails the whole list.
		List<MetadataInformation> list = new ArrayList<>();
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MetadataInformation(array.getJSONObject(i)));
		}
		return list;
	}

	@Nullable
	public static MetadataInformation createFromJSON(@NonNull JSONObject json, @NonNull String key) throws JSONException {
		// optJSONObject serves only as the presence test, so null comes back when the key is
		// missing or holds a non-object such as a string or JSON null.
		return json.optJSONObject(key) == null ? null : new MetadataInformation(json.getJSONObject(key));
	}
}
