/*
 * Holds the full-size and thumbnail URLs of an uploaded image, either supplied directly or read
 * from two required JSON keys.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadedImage extends AbstractResource {
	
	public final String image_url;
	public final String image_thumb_url;
	
	/**
	 * Builds the image without JSON, so AbstractResource's no-argument constructor runs instead of
	 * super(jsonObj).
	 */
	public UploadedImage(@NonNull String image_url, @NonNull String image_thumb_url) {
		this.image_url = image_url;
		this.image_thumb_url = image_thumb_url;
	}
	
	public UploadedImage(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		this.image_url = jsonObj.getString("image_url");
		this.image_thumb_url = jsonObj.getString("image_thumb_url");
	}
}
