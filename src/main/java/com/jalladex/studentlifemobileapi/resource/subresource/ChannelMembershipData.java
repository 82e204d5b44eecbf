/*
 * Reads the requester's membership in a channel from JSON, with a fixed fallback passed for each
 * key so that every field gets a value even when the server leaves keys out.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.subresource.ChannelPermissionData;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Membership of the requesting member in a channel: role (-1 when not a member), a pending request
 * or invitation (-1 when none), and what the role allows
 */
public class ChannelMembershipData extends AbstractResource.AbstractSubResource {

	public final int role_type;
	public final int pending_membership_request_id;
	public final int pending_membership_request_type;
	public final boolean can_join_without_approval;
	@NonNull
	public final ChannelPermissionData permission_data;

	public ChannelMembershipData(JSONObject json) throws JSONException {
		this.role_type = Utils.getJSONOptionalInteger(json, "role_type", -1);
		this.pending_membership_request_id = Utils.getJSONOptionalInteger(json, "pending_membership_request_id", -1);
		// Unlike the role and request id above, the fallback passed here is 0, not -1.
		this.pending_membership_request_type = Utils.getJSONOptionalInteger(json, "pending_membership_request_type", 0);
		this.can_join_without_approval = Utils.getJSONOptionalBoolean(json, "can_join_without_approval", false);
		// An empty object stands in for a missing permission_data, so a ChannelPermissionData is
		// always constructed and the field is never null; that class's own parsing decides what
		// the empty object yields.
		this.permission_data = new ChannelPermissionData(Utils.getJSONOptionalJSONObject(json, "permission_data", new JSONObject()));
	}
}
