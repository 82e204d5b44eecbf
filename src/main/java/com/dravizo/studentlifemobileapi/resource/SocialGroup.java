/*
 * Parses a social group from JSON, or builds a placeholder from an id and name, and adds helpers
 * around it. The nested enum maps the group_type code to one of three known types. The static
 * isWallDisabled reads the posting threshold, and a comparator orders groups by name.
 * is_membership_visible and receive_notification stay mutable so callers can change them after
 * parsing.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroup extends AbstractResource {

	/**
	 * Identifies the usual social group type
	 */
	public enum SocialGroupType {
		TYPE_STORE_CLUB(6),
		TYPE_CALENDAR(7),
		TYPE_COURSE_INTEGRATED(9);

		public final int code;

		SocialGroupType(int code) {
			this.code = code;
		}

		/**
		 * Get the social group type from the given social group
		 */
		@Nullable
		public static SocialGroupType getSocialGroupType(@Nullable SocialGroup socialGroup) {
			if (socialGroup == null) {
				return null;
			}
			for (SocialGroupType socialGroupTypeToCheck : values()) {
				if (socialGroupTypeToCheck.code == socialGroup.group_type) {
					return socialGroupTypeToCheck;
				}
			}
			return null;
		}

		/**
		 * Checks whether or not the given social group is of any of the given social group types
		 */
		public static boolean isSocialGroupOfType(@Nullable SocialGroup socialGroup, @Nullable SocialGroupType... socialGroupTypes) {
			if (socialGroupTypes == null) {
				return false;
			}

			SocialGroupType socialGroupType = getSocialGroupType(socialGroup);
			if (socialGroupType == null) {
				return false;
			}

			for (SocialGroupType socialGroupTypeToCheck : socialGroupTypes) {
				if (socialGroupTypeToCheck.code == socialGroupType.code) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * A min_posting_member_type equal to this value marks the wall as closed to posting. Any other
	 * value, including a larger one, does not.
	 */
	private static final int MIN_POSTING_MEMBER_TYPE_WALL_DISABLED = 100;

	public final int id;
	public final String name;
	public final String image_url;
	@Deprecated
	public final int group_type;
	public final int member_count;
	public boolean is_membership_visible;
	public final int related_obj_id;
	public final int min_posting_member_type;
	public final int min_commenting_member_type;
	public final boolean is_member;
	public final int member_type;
	public boolean receive_notification;
	public final int num_unread_threads;
	public final int group_message_max_length;

	/**
	 * Builds a local group that is not from the API. Every number is zero, image_url is empty, and
	 * group_message_max_length is -1, the same default the JSON constructor uses when that key is
	 * missing.
	 */
	public SocialGroup(int customId, String name) {
		this.id = customId;
		this.name = name;
		this.image_url = "";
		this.group_type = 0;
		this.member_count = 0;
		this.is_membership_visible = true;
		this.related_obj_id = 0;
		this.min_posting_member_type = 0;
		this.min_commenting_member_type = 0;
		this.is_member = false;
		this.member_type = 0;
		this.receive_notification = false;
		this.num_unread_threads = 0;
		this.group_message_max_length = -1;
	}

	public SocialGroup(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public SocialGroup(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.image_url = json_object.getString("image_url");
		this.group_type = json_object.getInt("group_type");
		this.member_count = json_object.getInt("member_count");
		// Optional keys fall back to defaults: membership visible, posting and commenting
		// thresholds 0, and message length -1. is_member and receive_notification go through
		// Utils.getJSONBoolean instead of the plain getter.
		this.is_membership_visible = Utils.getJSONOptionalBoolean(json_object, "is_membership_visible", true);
		this.related_obj_id = json_object.getInt("related_obj_id");
		this.min_posting_member_type = Utils.getJSONOptionalInteger(json_object, "min_posting_member_type", 0);
		this.min_commenting_member_type = Utils.getJSONOptionalInteger(json_object, "min_commenting_member_type", 0);
		this.is_member = Utils.getJSONBoolean(json_object, "is_member");
		this.member_type = json_object.getInt("member_type");
		this.receive_notification = Utils.getJSONBoolean(json_object, "receive_notification");
		this.num_unread_threads = json_object.getInt("num_unread_threads");
		this.group_message_max_length = Utils.getJSONOptionalInteger(json_object, "group_message_max_length", -1);
	}

	/**
	 * Checks whether or not posting is disabled for the given social group
	 */
	public static boolean isWallDisabled(@NonNull SocialGroup socialGroup) {
		return socialGroup.min_posting_member_type == MIN_POSTING_MEMBER_TYPE_WALL_DISABLED;
	}


	/**
	 * A comparator used to sort social groups by name
	 */
	public static final Comparator<SocialGroup> SOCIAL_GROUP_BY_NAME_COMPARATOR = new Comparator<SocialGroup>() {
		@Override
		public int compare(SocialGroup socialGroup1, SocialGroup socialGroup2) {
			if (socialGroup1 == socialGroup2) {
				return 0;
			}
			if (socialGroup1 == null) {
				return -1;
			}
			if (socialGroup2 == null) {
				return 1;
			}
			// Names are compared with String.compareTo, which is case-sensitive. Ties fall back to
			// id, so two groups named "Chess" with ids 4 and 9 sort id 4 first.
			int result = socialGroup1.name.compareTo(socialGroup2.name);
			if (result == 0) {
				result = ((Integer)socialGroup1.id).compareTo(socialGroup2.id);
			}
			return result;
		}
	};

}
