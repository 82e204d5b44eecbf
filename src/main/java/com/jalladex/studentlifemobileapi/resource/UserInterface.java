package com.jalladex.studentlifemobileapi.resource;

/**
 * What a user row shows of a user or another community member
 */
public interface UserInterface {

	String getAvatarThumbUrl();

	String getUserName();

	boolean hasCCUserBadge();
}
