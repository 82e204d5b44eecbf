/*
 * Reads a pending join request or invitation for a channel. Both ids are required, while the
 * channel's texts and the creator's info fall back to empty values.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to join a channel: asked by the user, or an invitation sent to the user (creator_info
 * is who made it)
 */
public final class ChannelMembershipRequest extends AbstractResource {

	public final int id;
	public final int channel_id;
	@NonNull
	public final String channel_name;
	@NonNull
	public final String channel_description;
	@NonNull
	public final String channel_image;
	@NonNull
	public final MemberInfo creator_info;

	public ChannelMembershipRequest(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		// getInt throws JSONException if channel_id is absent. The request is then not built at
		// all, which keeps it from pointing at channel 0.
		this.channel_id = json.getInt("channel_id");
		this.channel_name = Utils.getJSONOptionalString(json, "channel_name", "");
		this.channel_description = Utils.getJSONOptionalString(json, "channel_description", "");
		this.channel_image = Utils.getJSONOptionalString(json, "channel_image", "");
		// When "creator_info" is missing, MemberInfo is built from an empty object instead of
		// leaving the field null.
		this.creator_info = new MemberInfo(Utils.getJSONOptionalJSONObject(json, "creator_info", new JSONObject()));
	}
}
