/*
 * Wraps a channel membership record so that it can be shown as a community member. It reads two
 * ids: the membership's own id and the member_id of the user, store or calendar. It then answers
 * the CommunityMemberInterface calls from member_id, member_type and the nested member_info.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a channel (a user, a store or a calendar)
 */
public final class ChannelMember extends AbstractResource implements CommunityMemberInterface {

	public final int id;
	public final int member_id;
	public final int member_type;
	@NonNull
	public final MemberInfo member_info;

	public ChannelMember(JSONObject json) throws JSONException {
		super(json);
		// This is the membership's own id. getId returns member_id instead.
		this.id = json.getInt("id");
		this.member_id = json.getInt("member_id");
		this.member_type = json.getInt("member_type");
		this.member_info = new MemberInfo(Utils.getJSONOptionalJSONObject(json, "member_info", new JSONObject()));
	}

	/**
	 * The member's own id (user, store or calendar id), not the membership id
	 */
	@Override
	public int getId() {
		return this.member_id;
	}

	@NonNull
	@Override
	public CommunityMemberType getMemberType() {
		// getForMemberTypeCode turns an unrecognized code such as 7 into USER, so this method
		// never returns null.
		return CommunityMemberType.getForMemberTypeCode(this.member_type);
	}

	@Override
	public String getAvatarThumbUrl() {
		return this.member_info.image_url;
	}

	@Override
	public String getUserName() {
		return this.member_info.name;
	}

	@Override
	public boolean hasCCUserBadge() {
		// The badge is never shown for a channel member, whatever its type.
		return false;
	}
}
