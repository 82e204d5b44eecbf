/*
 * Builds a carousel's image list by parsing each element of images as an RRTRowImageContent,
 * keeping the array order.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.subresource.RRTRowImageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of an images carousel row
 */
public final class RRTRowImagesCarouselContent extends RRTRowAbstractContent {

	@NonNull
	public final List<RRTRowImageContent> images;

	public RRTRowImagesCarouselContent(JSONObject json) throws JSONException {
		this.images = new ArrayList<>();
		JSONArray imagesJson = json.optJSONArray("images");
		// A missing or non-array images value leaves the list empty. Any element that is not a
		// JSON object throws JSONException, which aborts this row and the rich text that contains
		// it.
		for (int i = 0; imagesJson != null && i < imagesJson.length(); i++) {
			this.images.add(new RRTRowImageContent(imagesJson.getJSONObject(i)));
		}
	}
}
