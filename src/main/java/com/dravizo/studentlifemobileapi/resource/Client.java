package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.ClientUpdatePromptData;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Client resource, it contains school group
 *
 */
public final class Client extends AbstractResource{
	
	public final int id;

	@Deprecated
	public final String name;

	@Deprecated
	public final String branding_color;

	@Deprecated
	public final String logo_url;

	public final List<SchoolGroup> school_groups;
	
	public final boolean has_login_button_on_welcome_page;

	/**
	 * Terms of use (HTML) and when they last changed (epoch seconds, -1 when the client has none)
	 */
	@Nullable
	public final String tos_html;
	public final long tos_last_edit_epoch;
	@Nullable
	public final String privacy_policy_url;

	/**
	 * A newer version of the app is out; the user must update when it is mandatory
	 */
	public final boolean has_update;
	public final boolean is_update_mandatory;
	@Nullable
	public final ClientUpdatePromptData update_prompt_data;


	/**
	 * Parses the raw JSON text first, so malformed text fails with a JSONException before any
	 * field is read.
	 */
	public Client(String process) throws JSONException{
		this(new JSONObject(process));
	}
	
	/**
	 * Every field except has_login_button_on_welcome_page is required; a missing key throws
	 * JSONException.
	 */
	public Client(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.branding_color = jsonObject.getString("branding_color");
		this.logo_url = jsonObject.getString("logo_url");
		this.school_groups = ResourceFactory.createResourcesListFromJSON(SchoolGroup.class, jsonObject, "school_groups");
		// Absent from the JSON means true, so the welcome page shows the login button by default.
		this.has_login_button_on_welcome_page = Utils.getJSONOptionalBoolean(jsonObject, "has_login_button_on_welcome_page", true);

		this.tos_html = Utils.getJSONOptionalString(jsonObject, "tos_html");
		this.tos_last_edit_epoch = Utils.getJSONOptionalLong(jsonObject, "tos_last_edit_epoch", -1L);
		this.privacy_policy_url = Utils.getJSONOptionalString(jsonObject, "privacy_policy_url");
		this.has_update = Utils.getJSONOptionalBoolean(jsonObject, "has_update", false);
		this.is_update_mandatory = Utils.getJSONOptionalBoolean(jsonObject, "is_update_mandatory", false);
		this.update_prompt_data = jsonObject.optJSONObject("update_prompt_data") == null ? null : new ClientUpdatePromptData(jsonObject.getJSONObject("update_prompt_data"));
	}

	/**
	 * @return the terms of use as HTML, "" when the client has none
	 */
	public String getTosHTMLText() {
		return this.tos_html == null ? "" : this.tos_html;
	}

	/**
	 * Get the head (first in the list) prod school group if it exists
	 * @return school group if any, null otherwise
	 */
	@Nullable
	public SchoolGroup getFirstProdSchoolGroup() {
		// Returns the first non-sandbox group in server order, not a chosen one; later prod groups
		// are ignored.
		for (SchoolGroup school_group : this.school_groups) {
			if (school_group.is_sandbox == false) {
				return school_group;
			}
		}
		return null;
	}

	/**
	 * Gets the client name to display in the login page
	 */
	public String getRawName() {
		return this.name;
	}

	/**
	 * Gets the client branding color
	 */
	private String getRawBrandingColor() {
		return this.branding_color;
	}
	
	/**
	 * Gets the client logo URL
	 */
	public String getRawLogoURL() {
		return this.logo_url;
	}
	
	/**
	 * Returns the name that should be displayed on the login page for the given client.
	 * If the client in question is an "Uni Edition" of the app, then we will return
	 * the name of the single school they are attached to. Otherwise we return
	 * the name of the client. 
	 * @param isSandboxApp true if app build is sandbox (the sandbox schools are read instead of the prod schools)
	 */
	@Nullable
	public static String getBrandingName(@Nullable Client client, boolean isSandboxApp) {
		if (client == null) {
			return null;
		}
		
		// Branding comes from a school only when the matching group holds exactly one school; zero
		// or several schools fall back to the client's own name.
		SimpleSchool school = getUniqueBrandingSchool(client, isSandboxApp);
		if (school != null) {
			return school.name;
		}
		
		return client.getRawName();
	}
	
	/**
	 * Returns the branding color that should be used on the login page for the given client.
	 * If the client in question is an "Uni Edition" of the app, then we will return
	 * the branding color of the single school they are attached to. Otherwise we return
	 * the branding color of the client. 
	 * @param isSandboxApp true if app build is sandbox (the sandbox schools are read instead of the prod schools)
	 */
	@Nullable
	public static String getBrandingColor(@Nullable Client client, boolean isSandboxApp) {
		if (client == null) {
			return null;
		}
		
		// Same single-school rule as getBrandingName, so the name, color and logo always come from
		// the same source.
		SimpleSchool school = getUniqueBrandingSchool(client, isSandboxApp);
		if (school != null) {
			return school.branding_color;
		}

		return client.getRawBrandingColor();
	}
	
	/**
	 * Returns the logo url that should be displayed on the login page for the given client.
	 * If the client in question is an "Uni Edition" of the app, then we will return
	 * the logo url of the single school they are attached to. Otherwise we return
	 * the logo url of the client. 
	 * @param isSandboxApp true if app build is sandbox (the sandbox schools are read instead of the prod schools)
	 */
	@Nullable
	public static String getBrandingLogoURL(@Nullable Client client, boolean isSandboxApp) {
		if (client == null) {
			return null;
		}
		
		// Same single-school rule as getBrandingName, so the logo matches the name and color shown
		// with it.
		SimpleSchool school = getUniqueBrandingSchool(client, isSandboxApp);
		if (school != null) {
			return school.logo_url;
		}
		
		return client.getRawLogoURL();
	}
	
	@Nullable
	private static SimpleSchool getUniqueBrandingSchool(@Nullable Client client, boolean isSandboxApp) {
		if (client == null) {
			return null;
		}
		
		// Only the first group of the requested kind is read; schools in later groups of that kind
		// never count.
		List<SimpleSchool> schools = isSandboxApp ? client.getSandboxSchools() : client.getProdSchools();
		// A missing group and a group with two schools are treated alike, since either way no
		// single school can stand for the client.
		if ((schools == null) || (schools.size() != 1)) {
			return null;
		}
		
		return schools.get(0);
	}

	/**
	 * gets the First sandbox school
	 * @return SimpleSchool if any, null otherwise
	 */
	@Nullable
	public final SimpleSchool getFirstSandboxSchool() {
		SchoolGroup sandboxGroup = getFirstSandboxSchoolGroup();
		// A sandbox group can exist with an empty school list, so it is checked before taking the
		// first school.
		if ((sandboxGroup != null) && (sandboxGroup.schools.isEmpty() == false)) {
			return sandboxGroup.schools.get(0);
		}
		return null;
	}

	@Nullable
	public SchoolGroup getFirstSandboxSchoolGroup() {
		for (SchoolGroup school_group : this.school_groups) {
			if (school_group.is_sandbox) {
				return school_group;
			}
		}
		return null;
	}

	/**
	 * Get the schools in the first prod school group
	 * @return prod school group if it exists or null if not
	 */
	@Nullable
	public List<SimpleSchool> getProdSchools() {
		SchoolGroup group = getFirstProdSchoolGroup();
		// Returns the group's own list, so callers see exactly what the group holds and should not
		// modify it.
		return group == null ? null : group.schools;
	}

	/**
	 * Get the schools in the first sandbox school group
	 * @return sandbox school group if it exists or null if not
	 */
	@Nullable
	public List<SimpleSchool> getSandboxSchools() {
		SchoolGroup group = getFirstSandboxSchoolGroup();
		return group == null ? null : group.schools;
	}

}
