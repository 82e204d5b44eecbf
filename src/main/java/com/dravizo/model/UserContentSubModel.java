/*
 * Keeps the signed-in user's content state in memory (counters, current emergency announcement,
 * social groups, favorites, pending SSO registration data) under this object's monitor, plus read
 * marks persisted in shared preferences. Mutators change the state under the lock and then call a
 * model.fireer notification after leaving it, so listeners never run while the lock is held. List
 * getters hand out copies, and onUserLogout puts the state back to its empty starting values.
 */
package com.dravizo.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroup.SocialGroupType;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3NN;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the current user: the new content counters, the announcements read marks, the
 * social groups, the favorites and the read course announcements. The read marks are kept in the
 * "UnreadContentState" preferences file; the rest is refetched once the user is connected.
 * A setter fires only when the value actually changes.
 */
public class UserContentSubModel extends AbstractSubModel {
	
	/**
	 * Keys in the unread-content preferences file: the two epoch marks read back as -1 when never
	 * written, and the course announcement key holds all read ids as one string.
	 */
	private static final String KEY_REGULAR_ANNOUNCEMENTS_READ_EPOCH = "regular_announcements_read_epoch";
	private static final String KEY_EMERGENCY_ANNOUNCEMENTS_READ_EPOCH = "emergency_announcements_read_epoch";
	private static final String KEY_READ_COURSE_ANNOUNCEMENTS = "read_course_announcements";
	
	
	/**
	 * Counters start at 0 and go back to 0 on logout; only the inbox, announcements and friend
	 * request setters notify listeners.
	 */
	private int currentCounterUnreadNotifications = 0;
	private int currentCounterUnreadWallNotifications = 0;
	private int currentCounterInbox = 0;
	private int currentCounterAnnouncements = 0;
	private int currentCounterFriendRequests = 0;
	
	@Nullable
	private UserNotification currentEmergencyAnnouncement = null;
	
	@NonNull
	private List<SocialGroup> userSocialGroupsList = new ArrayList<>();
	
	@NonNull
	private List<UserFavorite> userFavorites = new ArrayList<>();
	
	/**
	 * Academic account, integration and credentials kept between an SSO sign in that found no
	 * user and the creation of that user's profile
	 */
	@Nullable
	private Tuple3NN<AcademicAccountInfo, IntegrationData, IntegrationAuthData> temporarySSORegistrationData = null;
	
	
	UserContentSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
	}
	
	
	/**
	 * Resets each field through its setter, so the setters that fire notify listeners here too;
	 * the inbox, announcements and friend request events fire only if that counter was not already
	 * 0. The regular and emergency read epochs and the current emergency announcement are left as
	 * they are.
	 */
	public void onUserLogout() {
		this.setCurrentCounterUnreadNotifications(0);
		this.setCurrentCounterUnreadWallNotifications(0);
		this.setCurrentCounterInbox(0);
		this.setCurrentCounterAnnouncements(0);
		this.setCurrentCounterFriendRequests(0);
		this.setUserSocialGroupsList(new ArrayList<SocialGroup>());
		this.setUserFavorites(new ArrayList<UserFavorite>());
		this.setTemporarySSORegistrationData(null);
		// Writing an empty string drops every read course announcement id stored for the previous
		// user.
		this.writeUnreadContentState(KEY_READ_COURSE_ANNOUNCEMENTS, "");
	}
	
	
	//---------- COUNTERS ----------//
	public synchronized int getCurrentCounterUnreadNotifications() {
		return this.currentCounterUnreadNotifications;
	}
	
	/**
	 * Stores the value without firing any notification, and the unread wall notifications setter
	 * does the same.
	 */
	public synchronized void setCurrentCounterUnreadNotifications(int counter) {
		this.currentCounterUnreadNotifications = counter;
	}
	
	public synchronized int getCurrentCounterUnreadWallNotifications() {
		return this.currentCounterUnreadWallNotifications;
	}
	
	public synchronized void setCurrentCounterUnreadWallNotifications(int counter) {
		this.currentCounterUnreadWallNotifications = counter;
	}
	
	public synchronized int getCurrentCounterInbox() {
		return this.currentCounterInbox;
	}
	
	/**
	 * Compares and assigns under the lock but fires after leaving it: setting 3 when already 3
	 * returns with no event, setting 4 fires counterInboxChanged once.
	 */
	public void setCurrentCounterInbox(int counter) {
		synchronized (this) {
			if (this.currentCounterInbox == counter) {
				return;
			}
			this.currentCounterInbox = counter;
		}
		this.model.fireer.counterInboxChanged();
	}
	
	public synchronized int getCurrentCounterAnnouncements() {
		return this.currentCounterAnnouncements;
	}
	
	public void setCurrentCounterAnnouncements(int counter) {
		synchronized (this) {
			if (this.currentCounterAnnouncements == counter) {
				return;
			}
			this.currentCounterAnnouncements = counter;
		}
		this.model.fireer.counterAnnouncementsChanged();
	}
	
	public void setCurrentCounterFriendRequests(int counter) {
		synchronized (this) {
			if (this.currentCounterFriendRequests == counter) {
				return;
			}
			this.currentCounterFriendRequests = counter;
		}
		this.model.fireer.counterFriendRequestsChanged();
	}
	
	
	//---------- ANNOUNCEMENTS ----------//
	@Nullable
	public synchronized UserNotification getCurrentEmergencyAnnouncement() {
		return this.currentEmergencyAnnouncement;
	}
	
	/**
	 * Fires emergencyAnnouncementAppeared when an announcement other than the current one is set
	 */
	public void setCurrentEmergencyAnnouncement(@Nullable UserNotification announcement) {
		// The field is always replaced, even by null, but an event fires only for a new non-null
		// announcement: id 5 then id 5 is silent, id 5 then id 7 fires, none then id 7 fires, and
		// null clears without firing.
		synchronized (this) {
			UserNotification previous = this.currentEmergencyAnnouncement;
			this.currentEmergencyAnnouncement = announcement;
			if (announcement == null || (previous != null && previous.id == announcement.id)) {
				return;
			}
		}
		this.model.fireer.emergencyAnnouncementAppeared();
	}
	
	/**
	 * A value of -1 means no mark has been written yet.
	 */
	public long getRegularAnnouncementsReadEpochSeconds() {
		return AndroidUtils.getSharedPreferenceLong(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_REGULAR_ANNOUNCEMENTS_READ_EPOCH, -1L);
	}
	
	public void setRegularAnnouncementsReadEpochSeconds(long epochSeconds) {
		AndroidUtils.writeLongSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_REGULAR_ANNOUNCEMENTS_READ_EPOCH, epochSeconds);
	}
	
	public long getEmergencyAnnouncementsReadEpochSeconds() {
		return AndroidUtils.getSharedPreferenceLong(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_EMERGENCY_ANNOUNCEMENTS_READ_EPOCH, -1L);
	}
	
	public void setEmergencyAnnouncementsReadEpochSeconds(long epochSeconds) {
		AndroidUtils.writeLongSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_EMERGENCY_ANNOUNCEMENTS_READ_EPOCH, epochSeconds);
	}
	
	public synchronized boolean isCourseAnnouncementRead(int schoolCourseAnnouncementId) {
		return this.getReadCourseAnnouncementIds().contains(schoolCourseAnnouncementId);
	}
	
	/**
	 * Reading, appending and writing back all happen under the lock, so two marks made at once
	 * through this object cannot drop each other's id; an id already present causes no write.
	 */
	public synchronized void markCourseAnnouncementAsRead(int schoolCourseAnnouncementId) {
		List<Integer> readIds = this.getReadCourseAnnouncementIds();
		if (readIds.contains(schoolCourseAnnouncementId)) {
			return;
		}
		readIds.add(schoolCourseAnnouncementId);
		this.writeUnreadContentState(KEY_READ_COURSE_ANNOUNCEMENTS, Utils.objectCollectionToString(readIds));
	}
	
	@NonNull
	private List<Integer> getReadCourseAnnouncementIds() {
		// Parses the stored string on every call, so each caller gets a fresh list that
		// markCourseAnnouncementAsRead can extend before writing it back.
		return Utils.stringToIntegersList(AndroidUtils.getSharedPreferenceString(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_READ_COURSE_ANNOUNCEMENTS, ""));
	}
	
	private void writeUnreadContentState(String key, String value) {
		AndroidUtils.writeStringSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, key, value);
	}
	
	
	//---------- SOCIAL GROUPS ----------//
	@NonNull
	public synchronized List<SocialGroup> getUserSocialGroupsList() {
		// Returns a copy so callers can iterate without the lock while a setter swaps in a new
		// list.
		return new ArrayList<>(this.userSocialGroupsList);
	}
	
	public void setUserSocialGroupsList(@NonNull List<SocialGroup> socialGroups) {
		synchronized (this) {
			// Copies the given list so later changes by the caller do not reach the model;
			// listeners are notified on every call, whether or not the groups differ.
			this.userSocialGroupsList = new ArrayList<>(socialGroups);
		}
		this.model.fireer.socialGroupsListChanged();
	}
	
	@Nullable
	public synchronized SocialGroup getSocialGroupById(@Nullable Integer socialGroupId) {
		// a feed not yet bound to a group asks with no id
		if (socialGroupId == null) {
			return null;
		}
		// Matches the boxed id by value through intValue; the first group with that id wins.
		for (SocialGroup socialGroup : this.userSocialGroupsList) {
			if (socialGroup.id == socialGroupId.intValue()) {
				return socialGroup;
			}
		}
		return null;
	}
	
	/**
	 * The int is boxed to call getSocialGroupById, which therefore never takes its null branch
	 * from here.
	 */
	public boolean hasSocialGroupWithId(int socialGroupId) {
		return this.getSocialGroupById(socialGroupId) != null;
	}
	
	@Nullable
	public SocialGroup getSocialGroupByCalendarId(int calendarId) {
		return this.getSocialGroupByRelatedObject(SocialGroupType.TYPE_CALENDAR, calendarId);
	}
	
	@Nullable
	public SocialGroup getSocialGroupByStoreId(int storeId) {
		return this.getSocialGroupByRelatedObject(SocialGroupType.TYPE_STORE_CLUB, storeId);
	}
	
	@Nullable
	private synchronized SocialGroup getSocialGroupByRelatedObject(SocialGroupType groupType, int relatedObjectId) {
		for (SocialGroup socialGroup : this.userSocialGroupsList) {
			// Both the related object id and the group type must match, so a calendar group and a
			// store club group with the same related id are told apart.
			if (socialGroup.related_obj_id == relatedObjectId && SocialGroupType.getSocialGroupType(socialGroup) == groupType) {
				return socialGroup;
			}
		}
		return null;
	}
	
	
	//---------- FAVORITES ----------//
	@NonNull
	public synchronized List<UserFavorite> getUserFavorites() {
		return new ArrayList<>(this.userFavorites);
	}
	
	public void setUserFavorites(@NonNull List<UserFavorite> favorites) {
		synchronized (this) {
			this.userFavorites = new ArrayList<>(favorites);
		}
		this.model.fireer.userFavoritesChanged();
	}
	
	/**
	 * There is no duplicate check: adding the same favorite twice keeps two entries and fires
	 * twice.
	 */
	public void addUserFavorite(@NonNull UserFavorite favorite) {
		synchronized (this) {
			this.userFavorites.add(favorite);
		}
		this.model.fireer.userFavoritesChanged();
	}
	
	public void removeUserFavorite(int favoriteId) {
		synchronized (this) {
			// getUserFavoriteById takes no lock of its own; both of its callers hold this object's
			// lock already. When no favorite has the id, nothing is removed and nothing fires.
			UserFavorite favorite = this.getUserFavoriteById(favoriteId);
			if (favorite == null) {
				return;
			}
			this.userFavorites.remove(favorite);
		}
		this.model.fireer.userFavoritesChanged();
	}
	
	/**
	 * @return the ids of the stored favorites whose object no longer gives a campus link
	 */
	@NonNull
	public synchronized List<Integer> getCorruptedFavoriteIdsList() {
		List<Integer> corruptedIds = new ArrayList<>();
		for (UserFavorite favorite : this.userFavorites) {
			// Favorites without an id are skipped, as there is no id to report for them.
			if (favorite.id != null && favorite.getObjAsCampusLink() == null) {
				corruptedIds.add(favorite.id);
			}
		}
		return corruptedIds;
	}
	
	/**
	 * @return the name the favorite's object carries, or null when it has none
	 */
	@Nullable
	public synchronized String getUserFavoriteName(int favoriteId) {
		UserFavorite favorite = this.getUserFavoriteById(favoriteId);
		if (favorite == null || !(favorite.obj_data instanceof JSONObject)) {
			return null;
		}
		// A missing name key yields null and an empty name becomes null as well, so callers get
		// either a real name or null.
		String name = ((JSONObject) favorite.obj_data).optString("name", null);
		return Utils.isStringNullOrEmpty(name) ? null : name;
	}
	
	@Nullable
	private UserFavorite getUserFavoriteById(int favoriteId) {
		for (UserFavorite favorite : this.userFavorites) {
			// The null check comes first because comparing the boxed id with an int unboxes it.
			if (favorite.id != null && favorite.id == favoriteId) {
				return favorite;
			}
		}
		return null;
	}
	
	
	//---------- SSO REGISTRATION ----------//
	@Nullable
	public synchronized Tuple3NN<AcademicAccountInfo, IntegrationData, IntegrationAuthData> getTemporarySSORegistrationData() {
		return this.temporarySSORegistrationData;
	}
	
	/**
	 * Set and cleared without notifying anyone; onUserLogout sets it back to null.
	 */
	public synchronized void setTemporarySSORegistrationData(@Nullable Tuple3NN<AcademicAccountInfo, IntegrationData, IntegrationAuthData> data) {
		this.temporarySSORegistrationData = data;
	}
	
}
