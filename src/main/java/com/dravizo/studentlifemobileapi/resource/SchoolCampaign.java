/*
 * Parses a school campaign from JSON text or object: its text, an image URL, three item counts,
 * and the video, image and link data lists.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCampaign extends AbstractResource {

	public final int id;

	public final String name;
	public final String description;

	public final String campaign_image_url;

	public final int vid_count;
	public final int img_count;
	public final int link_count;

	public final List<String> vid_data;
	public final List<Tuple2<String, String>> img_data;
	public final List<Tuple2<String, Integer>> link_data;


	/**
	 * Parses the text first, so malformed JSON throws before any field is read.
	 */
	public SchoolCampaign(String process) throws JSONException {
		this(new JSONObject(process));
	}


	public SchoolCampaign(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");

		this.name = jsonObject.getString("name");
		this.description = jsonObject.getString("description");

		this.campaign_image_url = jsonObject.getString("campaign_image_url");

		// The counts are read independently of the lists below, so nothing here ties vid_count to
		// vid_data.size().
		this.vid_count = jsonObject.getInt("vid_count");
		this.img_count = jsonObject.getInt("img_count");
		this.link_count = jsonObject.getInt("link_count");

		this.vid_data = Utils.getJSONStringArray(jsonObject, "vid_data");

		// img_data becomes string pairs and link_data string-integer pairs, each through its own
		// Utils reader.
		this.img_data = Utils.getJSONStringCoupleArray(jsonObject, "img_data");

		this.link_data = Utils.getJSONStringAndIntegerArray(jsonObject, "link_data");
	}

}
