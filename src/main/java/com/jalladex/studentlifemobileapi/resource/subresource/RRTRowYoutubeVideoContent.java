/*
 * Reads the video id of a YouTube row, with an empty string as the fallback when video_id is
 * absent.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a YouTube video row
 */
public final class RRTRowYoutubeVideoContent extends RRTRowAbstractContent {

	@NonNull
	public final String video_id;

	public RRTRowYoutubeVideoContent(JSONObject json) throws JSONException {
		this.video_id = Utils.getJSONOptionalString(json, "video_id", "");
	}
}
