/*
 * Reads the requesting member's channel permissions from JSON, one boolean per action. Each flag
 * passes false as its fallback, so a key the server leaves out denies that action rather than
 * allowing it.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the requesting member may do in a channel: post, comment, react, report, edit or delete posts (its own, of users, of other members), list members
 */
public final class ChannelPermissionData extends AbstractResource.AbstractSubResource {

	public final boolean can_create_top_level_post;
	public final boolean can_create_sub_level_post;
	public final boolean can_react_on_post;
	public final boolean can_report_post;
	/**
	 * Editing and deleting are split three ways: the member's own posts, posts by user members and
	 * posts by non-user members. A member may hold any mix of these, so each case has to be
	 * checked on its own flag.
	 */
	public final boolean can_edit_self_post;
	public final boolean can_delete_self_post;
	public final boolean can_delete_user_member_post;
	public final boolean can_delete_non_user_member_post;
	public final boolean can_edit_user_member_post;
	public final boolean can_edit_non_user_member_post;
	/**
	 * Listing members is split the same way, between user members and non-user members. A screen
	 * that shows both kinds needs both flags.
	 */
	public final boolean can_list_user_member;
	public final boolean can_list_non_user_member;

	public ChannelPermissionData(JSONObject json) throws JSONException {
		this.can_create_top_level_post = Utils.getJSONOptionalBoolean(json, "can_create_top_level_post", false);
		this.can_create_sub_level_post = Utils.getJSONOptionalBoolean(json, "can_create_sub_level_post", false);
		this.can_react_on_post = Utils.getJSONOptionalBoolean(json, "can_react_on_post", false);
		this.can_report_post = Utils.getJSONOptionalBoolean(json, "can_report_post", false);
		this.can_edit_self_post = Utils.getJSONOptionalBoolean(json, "can_edit_self_post", false);
		this.can_delete_self_post = Utils.getJSONOptionalBoolean(json, "can_delete_self_post", false);
		this.can_delete_user_member_post = Utils.getJSONOptionalBoolean(json, "can_delete_user_member_post", false);
		this.can_delete_non_user_member_post = Utils.getJSONOptionalBoolean(json, "can_delete_non_user_member_post", false);
		this.can_edit_user_member_post = Utils.getJSONOptionalBoolean(json, "can_edit_user_member_post", false);
		this.can_edit_non_user_member_post = Utils.getJSONOptionalBoolean(json, "can_edit_non_user_member_post", false);
		this.can_list_user_member = Utils.getJSONOptionalBoolean(json, "can_list_user_member", false);
		this.can_list_non_user_member = Utils.getJSONOptionalBoolean(json, "can_list_non_user_member", false);
	}
}
