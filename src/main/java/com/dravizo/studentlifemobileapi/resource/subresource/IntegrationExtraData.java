/*
 * Reads one extra data entry of an integration from JSON: its ids, image, short name, school, type
 * code and profile flag, plus the nested integration configuration when one is sent. Only id is
 * required; the other numbers fall back to 0 and show_on_profile falls back to false.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra data of an integration (e.g. an HTML5 app it provides)
 */
public class IntegrationExtraData extends AbstractResource.AbstractSubResource {

	/**
	 * extra_data_type of the HTML5 web apps an integration provides (1 enrollment, 2 web directory
	 * and 3 bookstore are native)
	 */
	public static final List<Integer> EXTRA_DATA_HTML5_APP_TYPES = Collections.unmodifiableList(Arrays.asList(4, 5));

	public final int id;
	public final String img_url;
	public final String short_name;
	public final int school_id;
	public final int extraObjId;
	public final int relatedObjId;
	public final IntegrationConfigData config_data;
	/**
	 * Checked against EXTRA_DATA_HTML5_APP_TYPES: a value of 4 or 5 marks an HTML5 web app. A
	 * value of 0 means the key was absent.
	 */
	public final int extra_data_type;
	public final boolean show_on_profile;

	public IntegrationExtraData(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.img_url = Utils.getJSONOptionalString(o, "img_url", "");
		this.short_name = Utils.getJSONOptionalString(o, "short_name", "");
		this.school_id = o.optInt("school_id", 0);
		this.extraObjId = o.optInt("extraObjId", 0);
		this.relatedObjId = o.optInt("relatedObjId", 0);
		// In org.json, isNull is true both for a missing key and for a JSON null, so either case
		// leaves config_data null.
		this.config_data = !o.isNull("config_data") ? new IntegrationConfigData(o.getJSONObject("config_data")) : null;
		this.extra_data_type = o.optInt("extra_data_type", 0);
		this.show_on_profile = o.optBoolean("show_on_profile", false);
	}
}
