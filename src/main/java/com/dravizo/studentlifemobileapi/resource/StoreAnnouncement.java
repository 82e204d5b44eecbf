package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announcement sent by a store; every field is required in the JSON.
 */
public final class StoreAnnouncement extends AbstractResource {
	
	/**
	 * Lower value means higher priority: emergency 0, urgent 1, regular 2.
	 */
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
	
	public StoreAnnouncement(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public StoreAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
		
		this.id = obj.getInt("id");
		this.store_id = obj.getInt("store_id");
		this.store_logo_url = obj.getString("store_logo_url");
		this.subject = obj.getString("subject");
		this.message = obj.getString("message");
		this.sent_time = obj.getLong("sent_time");
		this.priority = obj.getInt("priority");
	}
}
