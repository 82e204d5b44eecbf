/*
 * Parses wall images, each a full-size URL plus a thumbnail URL, from a JSON array. Static helpers
 * over such a list return the first image's URLs, every URL in order, or whether more than one
 * image exists.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallImage extends AbstractResource.AbstractSubResource {

	@NonNull
    public final String url;

	@NonNull
    public final String thumb_url;

	public WallImage(JSONObject json) throws JSONException {
		this.url = json.getString("url");
		this.thumb_url = json.getString("thumb_url");
	}

	@NonNull
	public static List<WallImage> createListFromJSON(JSONArray jsonArray) throws JSONException {
		List<WallImage> ret = new ArrayList<>();
		// Elements are added in JSON array order, so index 0 here is the image the first-image
		// helpers return.
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject rowObj = jsonArray.getJSONObject(i);
			ret.add(new WallImage(rowObj));
		}
		return ret;
	}


	@NonNull
	public static String getImageThumbUrl(@NonNull List<WallImage> images) {
		// An empty list yields an empty string instead of failing on get(0), so callers always get
		// a non-null value.
		if (images.isEmpty()) {
			return "";
		}
		return images.get(0).thumb_url;
	}
	@NonNull
	public static String getImageUrl(@NonNull List<WallImage> images) {
		if (images.isEmpty()) {
			return "";
		}
		return images.get(0).url;
	}
	@NonNull
	public static List<String> getImagesThumbUrl(@NonNull List<WallImage> images) {
		List<String> ret = new ArrayList<>();
		for (WallImage image : images) {
			ret.add(image.thumb_url);
		}
		return ret;
	}
	@NonNull
	public static List<String> getImagesUrl(@NonNull List<WallImage> images) {
		List<String> ret = new ArrayList<>();
		for (WallImage image : images) {
			ret.add(image.url);
		}
		return ret;
	}
	/**
	 * True only for two or more images; an empty list or a single image gives false.
	 */
	public static boolean hasMultiImages(@NonNull List<WallImage> images) {
		return images.size() > 1;
	}
}
