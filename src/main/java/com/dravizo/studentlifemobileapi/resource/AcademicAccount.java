/*
 * Parses an academic account record from a JSON object into immutable fields.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Academic Account
 *
 */
public class AcademicAccount extends AbstractResource {

	public final int						id;
	public final String						username;
	@Nullable
	public final String	password_ciphertext;
	public final int						auto_auth_status;
	public final long					last_successful_sync_time;
	
	public final String app_account_email;
	public final String temp_password;

	public AcademicAccount(JSONObject jo) throws JSONException {
		super(jo);

		// id, username and last_successful_sync_time are required; a missing key makes getInt,
		// getString or getLong throw JSONException.
		this.id = jo.getInt("id");
		this.username = jo.getString("username");
		this.password_ciphertext = Utils.getJSONOptionalString(jo, "password_ciphertext");
		// An absent auth status defaults to 1, and the email and temp password default to an empty
		// string, whereas password_ciphertext may stay null.
		this.auto_auth_status = Utils.getJSONOptionalInteger(jo, "auto_auth_status", 1);
		this.last_successful_sync_time = jo.getLong("last_successful_sync_time");
		
		this.app_account_email = Utils.getJSONOptionalString(jo, "app_account_email", "");
		this.temp_password = Utils.getJSONOptionalString(jo, "temp_password", "");
	}
}
