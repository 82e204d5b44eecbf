/*
 * Gathers the parameters of a PUT on users. With no user id only body fields are sent; with one,
 * the id also fills the path. Both constructors apply integrationDevEnv first. Callers then set
 * any of the public fields, from profile text and passwords to school choice, the block and
 * unfriend flags, notification switches and tou_affirmation_id. The fill methods pass on every
 * param each time, so the id and the fields a caller chose together make up the request.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditBooleanParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Edits the user (or, given a user id, the user's relation to another user: block, unfriend)
 */
public class UserPutRequestParamSet extends AbstractPutRequestParamSet<User> {

	/**
	 * Private and written only by the two-argument constructor; with the one-argument constructor
	 * it keeps the state its own constructor gave it.
	 */
	private final HTTPRequestPathIntegerParam user_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditStringParam secondary_email = new HTTPRequestEditStringParam("secondary_email");
	/**
	 * Integer flags such as this one sit beside separate boolean params further down; each param's
	 * class fixes the type of value it takes.
	 */
	public final HTTPRequestEditIntegerParam is_remove_secondary_email = new HTTPRequestEditIntegerParam("is_remove_secondary_email");
	public final HTTPRequestEditStringParam cover_photo_url = new HTTPRequestEditStringParam("cover_photo_url");
	public final HTTPRequestEditStringParam firstname = new HTTPRequestEditStringParam("firstname");
	public final HTTPRequestEditStringParam lastname = new HTTPRequestEditStringParam("lastname");
	public final HTTPRequestEditStringParam looking_for = new HTTPRequestEditStringParam("looking_for");
	/**
	 * Both password fields are plain string params, added to the body like any other field.
	 */
	public final HTTPRequestEditStringParam current_password = new HTTPRequestEditStringParam("current_password");
	public final HTTPRequestEditStringParam new_password = new HTTPRequestEditStringParam("new_password");
	public final HTTPRequestEditStringParam avatar_url = new HTTPRequestEditStringParam("avatar_url");
	public final HTTPRequestEditStringParam avatar_thumb_url = new HTTPRequestEditStringParam("avatar_thumb_url");
	public final HTTPRequestEditIntegerParam is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
	public final HTTPRequestEditIntegerParam user_cal_share = new HTTPRequestEditIntegerParam("user_cal_share");
	public final HTTPRequestEditIntegerParam receive_app_social_emails = new HTTPRequestEditIntegerParam("receive_app_social_emails");
	public final HTTPRequestEditIntegerParam school_id = new HTTPRequestEditIntegerParam("school_id");
	public final HTTPRequestEditIntegerParam school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");
	/**
	 * block and unfriend are integer params; nothing here stops them from being set together with
	 * profile fields.
	 */
	public final HTTPRequestEditIntegerParam block = new HTTPRequestEditIntegerParam("block");
	public final HTTPRequestEditIntegerParam unfriend = new HTTPRequestEditIntegerParam("unfriend");
	/**
	 * The five notify params are the only boolean-typed ones in this set.
	 */
	public final HTTPRequestEditBooleanParam announcement_notify = new HTTPRequestEditBooleanParam("announcement_notify");
	public final HTTPRequestEditBooleanParam campus_wall_notify = new HTTPRequestEditBooleanParam("campus_wall_notify");
	public final HTTPRequestEditBooleanParam chat_notify = new HTTPRequestEditBooleanParam("chat_notify");
	public final HTTPRequestEditBooleanParam global_notify = new HTTPRequestEditBooleanParam("global_notify");
	public final HTTPRequestEditBooleanParam group_wall_notify = new HTTPRequestEditBooleanParam("group_wall_notify");
	/**
	 * The only long-typed param in this set.
	 */
	public final HTTPRequestEditLongParam tou_affirmation_id = new HTTPRequestEditLongParam("tou_affirmation_id");

	/**
	 * Leaves user_id untouched, so the path param holds only what its own constructor set.
	 */
	public UserPutRequestParamSet(Boolean integrationDevEnv) {
		this.setIntegrationDevEnv(integrationDevEnv);
	}

	public UserPutRequestParamSet(Boolean integrationDevEnv, int userId) {
		this.setIntegrationDevEnv(integrationDevEnv);
		this.user_id.setValue(userId);
	}

	/**
	 * user_id is always added, whether or not a constructor set it.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.user_id);
	}

	/**
	 * Adds all 23 edit params in declaration order; a field declared above but missing here would
	 * never be supplied by this set.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.secondary_email);
		paramsList.add(this.is_remove_secondary_email);
		paramsList.add(this.cover_photo_url);
		paramsList.add(this.firstname);
		paramsList.add(this.lastname);
		paramsList.add(this.looking_for);
		paramsList.add(this.current_password);
		paramsList.add(this.new_password);
		paramsList.add(this.avatar_url);
		paramsList.add(this.avatar_thumb_url);
		paramsList.add(this.is_membership_visible);
		paramsList.add(this.user_cal_share);
		paramsList.add(this.receive_app_social_emails);
		paramsList.add(this.school_id);
		paramsList.add(this.school_persona_id);
		paramsList.add(this.block);
		paramsList.add(this.unfriend);
		paramsList.add(this.announcement_notify);
		paramsList.add(this.campus_wall_notify);
		paramsList.add(this.chat_notify);
		paramsList.add(this.global_notify);
		paramsList.add(this.group_wall_notify);
		paramsList.add(this.tou_affirmation_id);
	}
}
