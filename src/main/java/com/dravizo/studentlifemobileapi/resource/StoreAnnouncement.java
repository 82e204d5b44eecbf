/*
 * Parses one store announcement from a JSON string or object into fields, after handing the object
 * to AbstractResource.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreAnnouncement extends AbstractResource {
	
	public static final int PRIORITY_EMERGENCY = 0;
	public static final int PRIORITY_URGENT = 1;
	public static final int PRIORITY_REGULAR = 2;
	
	public final int id;
	public final int store_id;
	public final String store_logo_url;
	public final String subject;
	public final String message;
	public final long sent_time;
	public final int priority;
	@Nullable
	public final String store_name;
	/**
	 * The link the announcement opens, or null
	 */
	@Nullable
	public final CampusLink data_obj;
	@NonNull
	public final List<MetadataInformation> metadata;
	
	public StoreAnnouncement(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public StoreAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
		
		// id, store_id, the logo url, subject, message, sent_time and priority are required: each
		// getter throws JSONException if its key is missing.
		this.id = obj.getInt("id");
		this.store_id = obj.getInt("store_id");
		this.store_logo_url = obj.getString("store_logo_url");
		this.subject = obj.getString("subject");
		this.message = obj.getString("message");
		this.sent_time = obj.getLong("sent_time");
		// Stored as received; the PRIORITY_* constants name the values 0 to 2.
		this.priority = obj.getInt("priority");
		this.store_name = Utils.getJSONOptionalString(obj, "store_name");
		// optJSONObject yields null both when the key is missing and when its value is not an
		// object, so either case leaves data_obj null instead of throwing; otherwise the object is
		// parsed into a CampusLink.
		this.data_obj = obj.optJSONObject("data_obj") == null ? null : new CampusLink(obj.getJSONObject("data_obj"));
		this.metadata = MetadataInformation.createListFromJSON(obj, "metadata");
	}
}
