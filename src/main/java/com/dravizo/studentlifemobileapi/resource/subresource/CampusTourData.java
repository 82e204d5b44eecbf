/*
 * Reads the tour content of a campus POI from JSON: a description, lists of text blocks, image
 * string pairs and video strings, and a rank. Each count is taken from the size of its list.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tour content of a campus POI: a description, texts, images and videos
 */
public class CampusTourData extends AbstractResource.AbstractSubResource {

	public final String description;
	public final List<String> txt_data;
	public final List<Tuple2<String, String>> img_data;
	public final int img_count;
	public final List<String> vid_data;
	public final int vid_count;
	public final int rank;

	public CampusTourData(JSONObject o) throws JSONException {
		super(o);

		this.description = Utils.getJSONOptionalString(o, "description", "");
		this.txt_data = Utils.getJSONStringArray(o, "txt_data");
		this.img_data = Utils.getJSONStringCoupleArray(o, "img_data");
		// The counts are fixed once, from the list sizes at construction. For example, three image
		// pairs give img_count 3. They do not follow any later change to the lists.
		this.img_count = this.img_data.size();
		this.vid_data = Utils.getJSONStringArray(o, "vid_data");
		this.vid_count = this.vid_data.size();
		this.rank = o.optInt("rank", 0);
	}
}
