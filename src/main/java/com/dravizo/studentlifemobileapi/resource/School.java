/*
 * Parses a school from JSON text or object: identity, names, coordinates, logo and Android app
 * URL, optional branding colour, and two lists of email suffixes.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class School extends AbstractResource{

	public final int id;

	@Nullable
	public final Integer client_id;

	public final String name;
	public final String short_name;

	public final double latitude;
	public final double longitude;

	public final String logo_url;
	public final String app_url_android;

	@Nullable
	public final String branding_color;

	public final List<String> allowed_email_suffixes;
	
	public final List<String> official_email_suffixes; 


	public School(String process) throws JSONException {
		this(new JSONObject(process));
	}
	

	public School(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");
		
		// optInt never throws, and 0 doubles as "no client": a missing, zero or non-numeric
		// client_id all give null, while 42 gives 42.
		int clientId = jsonObject.optInt("client_id", 0);
		this.client_id = (clientId == 0) ? null : clientId;
		
		this.name = jsonObject.getString("name");
		this.short_name = jsonObject.getString("short_name");
		
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		
		this.logo_url = jsonObject.getString("logo_url");
		this.app_url_android = jsonObject.getString("app_url_android");
		
		// branding_color may be absent, unlike logo_url, which is required.
		this.branding_color = Utils.getJSONOptionalString(jsonObject, "branding_color");

		// Both suffix lists are parsed the same way and kept separate; nothing here checks one
		// against the other.
		this.allowed_email_suffixes = Utils.getJSONStringArray(jsonObject, "allowed_email_suffixes");
		this.official_email_suffixes = Utils.getJSONStringArray(jsonObject, "official_email_suffixes");
	}
	
}
