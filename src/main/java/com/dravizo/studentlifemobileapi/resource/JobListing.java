/*
 * Parses a job posting from JSON: its text, the posting organisation, two integer dates, tag and
 * year-of-study string lists, seven type flags and optional contact details. Required fields use
 * JSONObject getters and throw JSONException when absent; contact details go through the optional
 * Utils reader. YearOfStudyCode pairs each study level with a short code string.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListing extends AbstractResource {

	public final int id;

	public final String title;

	public final String description;

	public final String how_to_apply;

	public final int store_id;
	public final String store_name;
	public final String store_logo_url;
	public final String store_email;

	/**
	 * application_deadline and contract_start are stored as ints, unlike Deal's long expiration.
	 */
	public final int application_deadline;
	public final int contract_start;

	public final List<String> tags;

	@NonNull
	public final List<String> year_of_study;

	public final boolean is_full_time;
	public final boolean is_part_time;
	public final boolean is_summer;
	public final boolean is_internship;
	public final boolean is_credited;
	public final boolean is_volunteer;
	public final boolean is_oncampus;

	@Nullable
	public final String email;

	@Nullable
	public final String phone;

	@Nullable
	public final String location;

	public JobListing(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");

		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("description");
		this.how_to_apply = jsonObject.getString("how_to_apply");

		this.store_id = jsonObject.getInt("store_id");
		this.store_name = jsonObject.getString("store_name");
		this.store_logo_url = jsonObject.getString("store_logo_url");
		this.store_email = jsonObject.getString("store_email");

		this.application_deadline = jsonObject.getInt("application_deadline");
		this.contract_start = jsonObject.getInt("contract_start");

		// tags and year_of_study come as string lists, not JobListingTag objects or
		// YearOfStudyCode constants; nothing here converts between them.
		this.tags = Utils.getJSONStringArray(jsonObject, "tags");

		this.year_of_study = Utils.getJSONStringArray(jsonObject, "year_of_study");

		// The seven flags are read with Utils.getJSONBoolean rather than JSONObject.getBoolean.
		this.is_full_time = Utils.getJSONBoolean(jsonObject, "is_full_time");
		this.is_part_time = Utils.getJSONBoolean(jsonObject, "is_part_time");
		this.is_summer = Utils.getJSONBoolean(jsonObject, "is_summer");
		this.is_internship = Utils.getJSONBoolean(jsonObject, "is_internship");
		this.is_credited = Utils.getJSONBoolean(jsonObject, "is_credited");
		this.is_volunteer = Utils.getJSONBoolean(jsonObject, "is_volunteer");
		this.is_oncampus = Utils.getJSONBoolean(jsonObject, "is_oncampus");

		this.email = Utils.getJSONOptionalString(jsonObject, "email");
		this.phone = Utils.getJSONOptionalString(jsonObject, "phone");
		this.location = Utils.getJSONOptionalString(jsonObject, "location");
	}

	/**
	 * Each constant stores its code in codeString, e.g. UNDERGRADUATE_THIRD_YEAR holds "U3";
	 * matching a year_of_study entry means comparing against codeString, since the constant names
	 * differ from the codes.
	 */
	public static enum YearOfStudyCode {
		UNDERGRADUATE_FIRST_YEAR ("U1"),
		UNDERGRADUATE_SECOND_YEAR ("U2"),
		UNDERGRADUATE_THIRD_YEAR ("U3"),
		UNDERGRADUATE_FOURTH_YEAR ("U4"),
		MASTER_GRADUATE_ANY_YEAR ("MS"),
		POST_GRADUATE_PHD_ANY_YEAR ("PHD");


		private YearOfStudyCode(String codeString) {
			this.codeString = codeString;
		}


		/**
		 * Declared after the constructor but assigned in it, so every constant has a non-null
		 * code.
		 */
		public final String codeString;
	}

}
