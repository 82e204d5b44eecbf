package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.ChannelMembershipData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community channel: members post to it, other users join it (with or without approval)
 */
public final class Channel extends AbstractResource {

	public final int id;
	@NonNull
	public final String name;
	@NonNull
	public final String description;
	@NonNull
	public final String image;
	public final boolean member_approval_required;
	/**
	 * The membership of the member the request was made for (the user or its use-as member)
	 */
	@NonNull
	public final ChannelMembershipData membership_data;

	public Channel(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.image = Utils.getJSONOptionalString(json, "image", "");
		this.member_approval_required = Utils.getJSONOptionalBoolean(json, "member_approval_required", false);
		this.membership_data = new ChannelMembershipData(Utils.getJSONOptionalJSONObject(json, "membership_data", new JSONObject()));
	}
}
