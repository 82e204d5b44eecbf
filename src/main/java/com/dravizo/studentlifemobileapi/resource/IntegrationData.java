/*
 * Describes one integration's settings as sent by the server: how the user authenticates, which
 * kinds of data it provides, the prompt texts the app shows, and the request lists it carries.
 * Most fields are required and make the constructor throw JSONException when missing; only the
 * financial, grades and announcement flags default to false. isNoAuth is the one derived check,
 * built on the AUTH_METHOD_* constants.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationData extends AbstractResource {
	
	/**
	 * Values of auth_method; only AUTH_METHOD_NO_AUTH is tested in this class, by isNoAuth.
	 */
	public static final int AUTH_METHOD_NO_AUTH = 0;
	public static final int AUTH_METHOD_CLIENT_SIDE = 1;
	public static final int AUTH_METHOD_SERVER_SIDE = 2;
	

	public final int id;

	public final String integration_short_name;

	public final int auth_method;

	public final boolean allow_registration;

	public final boolean allow_app_auth;

	public final boolean has_user_data;

	public final boolean has_course_data;

	public final boolean has_user_event_data;

	public final boolean has_financial_data;

	public final boolean has_grades_data;
	
	public final boolean has_announcement_data;

	public final String app_credential_prompt_text;

	public final String app_username_prompt;

	public final String app_add_account_prompt_text;

	public final String app_register_prompt_text;

	public final String app_sync_prompt_text;

	public final String img_url;

	@NonNull
	public final List<RequestCycleA> client_auth;
	@NonNull
	public final List<RequestCycleI> client_int;

	@NonNull
	public final List<IntegrationExtraData> extra_data;
	

	public IntegrationData(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		

		this.id = jsonObject.getInt("id");

		this.integration_short_name = jsonObject.getString("integration_short_name");

		// Read as a plain int with no range check, so values other than the three constants are
		// kept as they are.
		this.auth_method = jsonObject.getInt("auth_method");

		// allow_registration through has_user_event_data are required booleans, unlike the
		// optional flags below.
		this.allow_registration = jsonObject.getBoolean("allow_registration");

		this.allow_app_auth = jsonObject.getBoolean("allow_app_auth");

		this.has_user_data = jsonObject.getBoolean("has_user_data");

		this.has_course_data = jsonObject.getBoolean("has_course_data");

		this.has_user_event_data = jsonObject.getBoolean("has_user_event_data");
		
		//optional field, defaults to false
		this.has_financial_data = Utils.getJSONOptionalBoolean(jsonObject, "has_financial_data", false);
		
		//optional field, defaults to false
		this.has_grades_data = Utils.getJSONOptionalBoolean(jsonObject, "has_grades_data", false);
		
		//optional field, defaults to false
		this.has_announcement_data = Utils.getJSONOptionalBoolean(jsonObject, "has_announcement_data", false);
		

		// Every prompt text and img_url is required; an absent key throws rather than defaulting
		// to an empty string.
		this.app_credential_prompt_text = jsonObject.getString("app_credential_prompt_text");

		this.app_username_prompt = jsonObject.getString("app_username_prompt");

		this.app_add_account_prompt_text = jsonObject.getString("app_add_account_prompt_text");

		this.app_register_prompt_text = jsonObject.getString("app_register_prompt_text");

		this.app_sync_prompt_text = jsonObject.getString("app_sync_prompt_text");

		this.img_url = jsonObject.getString("img_url");

		// The three lists are each built from the key of the same name, with the class token
		// picking the element type.
		this.client_auth = ResourceFactory.createResourcesListFromJSON(RequestCycleA.class, jsonObject, "client_auth");
		
		this.client_int = ResourceFactory.createResourcesListFromJSON(RequestCycleI.class, jsonObject, "client_int");

		this.extra_data = ResourceFactory.createResourcesListFromJSON(IntegrationExtraData.class, jsonObject, "extra_data");
	}
	
	/**
	 * True only when auth_method equals 0 (AUTH_METHOD_NO_AUTH); e.g. 1 or 2 give false.
	 */
	public boolean isNoAuth() {
		return this.auth_method == AUTH_METHOD_NO_AUTH;
	}
}
