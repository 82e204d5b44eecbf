/*
 * Holds the image url and pixel size of an image row or of one carousel image, and derives from
 * the size the aspect ratio the layout needs.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowAbstractContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of an image row (or one image of a carousel)
 */
public final class RRTRowImageContent extends RRTRowAbstractContent {

	@NonNull
	public final String image_url;
	public final int width;
	public final int height;

	public RRTRowImageContent(JSONObject json) throws JSONException {
		this.image_url = Utils.getJSONOptionalString(json, "image_url", "");
		this.width = Utils.getJSONOptionalInteger(json, "width", 0);
		this.height = Utils.getJSONOptionalInteger(json, "height", 0);
	}

	/**
	 * width / height, 1 when a size is unknown
	 */
	public float getAspectRatio() {
		// A missing or non-positive size gives 1, which also avoids dividing by zero. Otherwise
		// the ratio is width over height; for example, 1600 by 900 gives about 1.78.
		return (this.width <= 0 || this.height <= 0) ? 1f : (float) this.width / this.height;
	}
}
