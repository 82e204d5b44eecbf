/*
 * Parses a deal from JSON, either from raw text or from an already parsed object, with every field
 * required except code and user_like.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Deal extends AbstractResource{
	
	public final int id;
	public final int store_id;
	public final String title;
	public final String description;

	public final String image_thumb_url;
	public final String image_url;

	public final int start;
	public final long expiration;

	public final int likes;
	public final int dislikes;
	
	@Nullable
	public final String code;
	
	@Nullable
	public final Integer user_like;

	/**
	 * Parses the text into a JSONObject and delegates, so malformed text throws JSONException
	 * before any field is set.
	 */
	public Deal(String process) throws JSONException {
		this(new JSONObject(process));
	}
	
	public Deal(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		this.id = jsonObject.getInt("id");
		this.store_id = jsonObject.getInt("store_id");
		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("description");
		
		this.image_thumb_url = jsonObject.getString("image_thumb_url");
		this.image_url = jsonObject.getString("image_url");
		
		// start is read as an int while expiration is read as a long; both go through
		// getInt/getLong, which throw when the key is absent.
		this.start = jsonObject.getInt("start");
		this.expiration = jsonObject.getLong("expiration");
		
		this.likes = jsonObject.getInt("likes");
		this.dislikes = jsonObject.getInt("dislikes");

		this.code = Utils.getJSONOptionalString(jsonObject, "code");
		this.user_like = Utils.getJSONOptionalInteger(jsonObject, "user_like");
	}
}
