/*
 * Parses a user profile from JSON into public fields, with secondary emails, postal addresses and
 * friends decoded into their own resource lists through ResourceFactory. Required keys throw
 * JSONException when missing; optional ones fall back to defaults or stay null, and the
 * notification and social-email flags stay mutable. Helper methods answer questions from the
 * parsed state: campus admin status from related_cc_admin_data, email verification from the
 * primary and secondary emails, special membership from member_type, and a static formatter turns
 * one UserPersonalAddress into display text.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.UserInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing the user info.
 */
public class User extends AbstractResource implements UserInterface {

	public static final int ACCESS_LEVEL_GROUP_WIDE = 0;
	public static final int ACCESS_LEVEL_CLIENT_WIDE = 1;
	public static final int ACCESS_LEVEL_ACROSS_CLIENT = 2;
	
	public static final String FIRST_NAME_FIELD_NAME = "firstname";
	public static final int FIRST_NAME_MAX_CHAR_COUNT = 60;
	public static final String LAST_NAME_FIELD_NAME = "lastname";
	public static final int LAST_NAME_MAX_CHAR_COUNT = 60;
	public static final int LOOKING_FOR_MAX_CHAR_COUNT = 128;
	public static final String PASSWORD_FIELD_NAME = "password";
	
	public final int id;
	public final String username;
	public final String firstname;
	public final String lastname;
	public final int school_id;
	public final int school_persona_id;
	public final int status;
	public final String avatar_url;
	public final String avatar_thumb_url;
	public final String cover_photo_url;
	public final String jid;
	public final String looking_for;
	public final int num_friends;
	@Nullable
	public final Boolean is_friend;
	@Nullable
	public final Boolean is_blocked;
	
	
	// Can be null, always use the same values as the server.
	@Nullable
	public final Boolean pending_friend_request_sent;
	@Nullable
	public final Boolean pending_friend_request_received;
	
	//the primary email, empty if not provided
	@NonNull
	public final String email;
	public final boolean primary_email_verified;
	
	/**
	 * List of secondary emails without the primary email (which is put in another object field)
	 */
	public final List<UserSecondaryEmail> secondary_emails;
	
	public final List<UserPersonalAddress> addresses;
	
	/**
	 * True if the account was created by logging in using your Facebook account
	 */
	public final boolean is_facebook;
	
	@Nullable
	public final String jid_pass;
	
	@Nullable
	public final String academic_year;
	
	//false if not provided
	public boolean global_notify;
	
	//false if not provided
	public boolean campus_wall_notify;
	
	//false if not provided
	public boolean group_wall_notify;
	
	//false if not provided
	public boolean announcement_notify;
	
	//false if not provided
	public boolean chat_notify;
	
	
	public final boolean is_dev;
	
	public final int access_level;
	
	/**
	 * List of read only fields that the current user can't modify
	 */
	@NonNull
	public final List<String> read_only_fields;
	
	// Can be null, always use the same values as the server.
	@Nullable
	public final Boolean is_membership_visible;
	
	public boolean receive_app_social_emails;
	
	@Nullable
	public final List<User> friend_list;
	
	/**
	 * NULL if it is not a member
	 * 1 for basic members
	 * 2 for special members (e.g. student council)
	 */
	@Nullable
	public final Integer member_type;
	@Nullable
	public final String member_position;
	
	public final String temp_password;

	/**
	 * The student id shown on the health pass, null when the school gave none
	 */
	@Nullable
	public final String student_identifier;
	public final boolean has_accepted_latest_tos;
	/**
	 * Campus admin data of a user who is also a campus admin (cc_admin_id), null otherwise
	 */
	@Nullable
	public final JSONObject related_cc_admin_data;
	
	public User(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public User(JSONObject obj) throws JSONException {
		
		// Keys id through num_friends are required; any missing one aborts construction with
		// JSONException.
		this.id = obj.getInt("id");
		this.username = obj.getString("username");
		this.firstname = obj.getString("firstname");
		this.lastname = obj.getString("lastname");
		this.school_id = obj.getInt("school_id");
		this.school_persona_id = obj.getInt("school_persona_id");
		this.status = obj.getInt("status");
		this.avatar_url = obj.getString("avatar_url");
		this.avatar_thumb_url = obj.getString("avatar_thumb_url");
		this.cover_photo_url = obj.getString("cover_photo_url");
		this.jid = obj.getString("jid");
		this.looking_for = obj.getString("looking_for");
		this.num_friends = obj.getInt("num_friends");
		// These four stay Boolean, so a value the server did not send is kept apart from false.
		this.is_friend = Utils.getJSONOptionalBoolean(obj, "is_friend");
		this.is_blocked = Utils.getJSONOptionalBoolean(obj, "is_blocked");
		this.pending_friend_request_sent = Utils.getJSONOptionalBoolean(obj, "pending_friend_request_sent");
		this.pending_friend_request_received = Utils.getJSONOptionalBoolean(obj, "pending_friend_request_received");
		
		// A missing email becomes the empty string, which isEmailVerified never matches because it
		// rejects empty input first.
		this.email = Utils.getJSONOptionalString(obj, "email", "");
		this.primary_email_verified = Utils.getJSONOptionalBoolean(obj, "primary_email_verified", false);
		
		this.secondary_emails = ResourceFactory.createResourcesListFromJSON(UserSecondaryEmail.class, obj, "secondary_emails");
		this.addresses = ResourceFactory.createResourcesListFromJSON(UserPersonalAddress.class, obj, "addresses");
		
		this.is_facebook = Utils.getJSONOptionalBoolean(obj, "is_facebook", false);
		
		//may not be always provided by the api
		this.jid_pass = Utils.getJSONOptionalString(obj, "jid_pass");
		
		this.academic_year = Utils.getJSONOptionalString(obj, "academic_year");
		
		// Boolean.TRUE.equals turns both a null result and false into false, so only an explicit
		// true enables a notification.
		this.global_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(obj, "global_notify"));
		this.campus_wall_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(obj, "campus_wall_notify"));
		this.group_wall_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(obj, "group_wall_notify"));
		this.announcement_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(obj, "announcement_notify"));
		this.chat_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(obj, "chat_notify"));
		
		this.is_dev = Utils.getJSONOptionalBoolean(obj, "is_dev", false);
		
		// optInt returns 0, ACCESS_LEVEL_GROUP_WIDE, when the key is missing or its value cannot
		// be read as a number.
		this.access_level = obj.optInt("access_level", User.ACCESS_LEVEL_GROUP_WIDE);
		
		this.read_only_fields = Utils.getJSONStringArray(obj, "read_only_fields");
		
		this.is_membership_visible = Utils.getJSONOptionalBoolean(obj, "is_membership_visible");
		
		this.receive_app_social_emails = Utils.getJSONOptionalBoolean(obj, "receive_app_social_emails", false);
		
		// The friend list is read with getString, so it arrives as a serialized string that
		// ResourceFactory decodes into User objects; without the key the field is an empty list,
		// not null.
		if (obj.has("friend_list")) {
			//decode the json stringified with the resource system
			this.friend_list = ResourceFactory.createResourcesListFromJSON(User.class, obj.getString("friend_list"));
		} else {
			this.friend_list = new ArrayList<>();
		}
		
		this.member_type = Utils.getJSONOptionalInteger(obj, "member_type");
		this.member_position = Utils.getJSONOptionalString(obj, "member_position");
		
		this.temp_password = Utils.getJSONOptionalString(obj, "temp_password");

		this.student_identifier = Utils.getJSONOptionalString(obj, "student_identifier");
		// A missing key counts as accepted, since true is the fallback.
		this.has_accepted_latest_tos = Utils.getJSONOptionalBoolean(obj, "has_accepted_latest_tos", true);
		this.related_cc_admin_data = Utils.getJSONOptionalJSONObject(obj, "related_cc_admin_data");
	}

	/**
	 * A campus admin acts for stores and calendars (use-as hosts)
	 */
	public boolean hasCCAdminId() {
		return hasCCAdminId(this.related_cc_admin_data);
	}

	/**
	 * True only for non-null data whose cc_admin_id is above 0; optInt gives 0 for a missing or
	 * non-numeric id. Example: {"cc_admin_id": 12} gives true, while {"cc_admin_id": 0} or null
	 * data gives false.
	 */
	static boolean hasCCAdminId(@Nullable JSONObject relatedCCAdminData) {
		return relatedCCAdminData != null && relatedCCAdminData.optInt("cc_admin_id", 0) > 0;
	}

	@Override
	public boolean hasCCUserBadge() {
		// The badge shows exactly when the user has a campus admin id.
		return this.hasCCAdminId();
	}

	@Override
	public String getAvatarThumbUrl() {
		return this.avatar_thumb_url;
	}

	@Override
	public String getUserName() {
		return this.username;
	}
	
	public static String getAddressToString(UserPersonalAddress userPersonalAddress) {
		// Joins the non-empty parts in a fixed order: the address lines and city each start a new
		// line, province follows the city after ", ", country follows city or province after ", ",
		// and postal code always goes on its own line. A part with nothing before it gets no
		// separator, an address with every part empty gives "", and the argument itself must be
		// non-null.
		StringBuilder address = new StringBuilder();
		
		// Records whether anything has been appended yet, so the first part never starts with a
		// separator.
		boolean hadValuesBefore = false;
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.address_1)) {
			address.append(userPersonalAddress.address_1);
			hadValuesBefore = true;
		}
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.address_2)) {
			if (hadValuesBefore) {
				address.append("\n");
			} else {
				hadValuesBefore = true;
			}
			
			address.append(userPersonalAddress.address_2);
		}
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.address_3)) {
			if (hadValuesBefore) {
				address.append("\n");
			} else {
				hadValuesBefore = true;
			}
			
			address.append(userPersonalAddress.address_3);
		}
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.city)) {
			if (hadValuesBefore) {
				address.append("\n");
			} else {
				hadValuesBefore = true;
			}
			
			address.append(userPersonalAddress.city);
		}
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.province)) {
			if (hadValuesBefore) {
				// Example: address_1 "12 Main St", city "Ottawa", province "ON", country "Canada"
				// and postal code "K1A" give "12 Main St\nOttawa, ON, Canada\nK1A"; with no city,
				// the province would start its own line instead.
				address.append(Utils.isStringNullOrEmpty(userPersonalAddress.city) ? "\n" : ", ");
			} else {
				hadValuesBefore = true;
			}
			
			address.append(userPersonalAddress.province);
		}
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.country)) {
			if (hadValuesBefore) {
				address.append(Utils.isStringNullOrEmpty(userPersonalAddress.city) && Utils.isStringNullOrEmpty(userPersonalAddress.province) ? "\n" : ", ");
			} else {
				hadValuesBefore = true;
			}
			
			address.append(userPersonalAddress.country);
		}
		
		if (!Utils.isStringNullOrEmpty(userPersonalAddress.postal_code)) {
			// The postal code is the last part, so the flag is not updated after it.
			if (hadValuesBefore) {
				address.append("\n");
			}
			
			address.append(userPersonalAddress.postal_code);
		}
		
		return address.toString();
	}
	
	
	public boolean isEmailVerified(String emailToCheck) {
		if (Utils.isStringNullOrEmpty(emailToCheck)) {
			return false;
		}
		
		// The primary email is checked first and its own verified flag wins; only then are the
		// secondary emails scanned, and the first matching entry decides.
		if (Utils.isObjectsEqual(this.email, emailToCheck)) {
			return this.primary_email_verified;
		}
		
		for (UserSecondaryEmail usrSecEmail : this.secondary_emails) {
			if (Utils.isObjectsEqual(usrSecEmail.secondary_email, emailToCheck)) {
				//status 1 means verified
				return usrSecEmail.status == 1;
			}
		}
		
		//the email is not one of this user's emails
		return false;
	}
	
	public boolean isSpecialMember() {
		// Calling equals on the constant 2 makes a null member_type give false instead of
		// throwing.
		return Integer.valueOf(2).equals( this.member_type );
	}
}
