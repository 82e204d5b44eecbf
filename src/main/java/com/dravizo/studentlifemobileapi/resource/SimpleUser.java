/*
 * Parses a user from JSON, or builds one from given values, and exposes it through
 * CommunityMemberInterface as a USER member. The getters return the stored fields. The badge check
 * hands related_cc_admin_data to User.hasCCAdminId, which receives null when that data is absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user object
 * This class is used to parse school users (from the school-users end point)
 */
public class SimpleUser extends AbstractResource implements CommunityMemberInterface {

	public final int id;
	public final String username;
	public final String avatar_thumb_url;
	@Nullable
	public final JSONObject related_cc_admin_data;

	public SimpleUser(int id, String username, String avatar_thumb_url) {
		// Shorter form with no admin data, so hasCCUserBadge passes null to User.hasCCAdminId.
		this(id, username, avatar_thumb_url, null);
	}

	public SimpleUser(int id, String username, String avatar_thumb_url, @Nullable JSONObject related_cc_admin_data) {
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatar_thumb_url;
		this.related_cc_admin_data = related_cc_admin_data;
	}

	/**
	 * Unlike the other resource constructors, this one does not call super(json_object), so
	 * AbstractResource is set up through its no-argument constructor.
	 */
	public SimpleUser(JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.username = json_object.getString("username");
		this.avatar_thumb_url = json_object.getString("avatar_thumb_url");
		this.related_cc_admin_data = Utils.getJSONOptionalJSONObject(json_object, "related_cc_admin_data");
	}

	@Override
	public int getId() {
		return this.id;
	}

	@NonNull
	@Override
	public CommunityMemberType getMemberType() {
		return CommunityMemberType.USER;
	}

	@Override
	public String getAvatarThumbUrl() {
		return this.avatar_thumb_url;
	}

	@Override
	public String getUserName() {
		return this.username;
	}

	@Override
	public boolean hasCCUserBadge() {
		return User.hasCCAdminId(this.related_cc_admin_data);
	}

}
