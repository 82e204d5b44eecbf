/*
 * Builds the app's data model around one OLLService: it creates an OLLModelFireer that holds
 * listeners, plus three sub-models that each receive the service and this model. The notify
 * methods forward to the fireer, so other code reports a change here and registered listeners
 * receive it. Sub-models read and write their persisted state through the package-private
 * shared-preference helpers, which all pass the service as context and the name "Model".
 * onUserLogout resets the school info and user content sub-models in that order.
 */
package com.dravizo.model;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelFireer;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

public class OLLModel implements OLLModelInterface {
	
	private final OLLService ollService;
	
	
	/**
	 * Package-private so sub-models in this package can fire events directly, as
	 * SchoolInfoSubModel does through model.fireer.
	 */
	final OLLModelFireer fireer;
	
	@NonNull
	public final SchoolInfoSubModel schoolInfo;
	public final UserContentSubModel userContent;
	
	private final UserRatingChoiceSubModel userRatingChoice;
	
	
	public OLLModel(OLLService ollService) {
		super();
		
		// Must be assigned before the sub-models are built, because SchoolInfoSubModel's
		// constructor reads preferences through this model's helpers, which use this service.
		this.ollService = ollService;
		
		this.fireer = new OLLModelFireer();
		
		// Passing this from inside the constructor works only because ollService and fireer are
		// already set; new fields that sub-model constructors need must be assigned above these
		// lines.
		this.schoolInfo = new SchoolInfoSubModel(this.ollService, this);
		this.userContent = new UserContentSubModel(this.ollService, this);
		this.userRatingChoice = new UserRatingChoiceSubModel(this.ollService, this);
	}
	
	
	
	//Listener
	@Override
	public void addOLLModelListener(OLLModelListener listener) {
		// Registration is held by the fireer, which delivers every event the notify methods
		// forward.
		this.fireer.addListener(listener);
	}
	@NonNull
	@Override
	public SchoolInfoSubModel getSchoolInfo() {
		return this.schoolInfo;
	}
	
	/**
	 * Every preference helper uses the same "Model" name, so all sub-models share one key space
	 * and must use distinct key strings.
	 */
	boolean getSharedPreferenceBoolean(String key, boolean defaultValue) {
		return AndroidUtils.getSharedPreferenceBoolean(this.ollService, "Model", key, defaultValue);
	}
	/**
	 * Model users shared preferences
	 */
	public int getSharedPreferenceInteger(String key, int defaultValue) {
		return AndroidUtils.getSharedPreferenceInteger(this.ollService, "Model", key, defaultValue);
	}
	String getSharedPreferenceString(String key, String defaultValue) {
		return AndroidUtils.getSharedPreferenceString(this.ollService, "Model", key, defaultValue);
	}
	@Override
	public UserContentSubModel getUserContent() {
		return this.userContent;
	}
	@Override
	public UserRatingChoiceSubModel getUserRatingChoice() {
		return this.userRatingChoice;
	}
	
	
	
	//Notify fireer
	public void notifyAcademicAccountChanged() {
		// Each notify method below forwards to the fireer unchanged and returns nothing to the
		// caller.
		this.fireer.academicAccountChanged();
	}
	public void notifyCachedLocationsImagesUpdated() {
		this.fireer.cachedLocationsImagesUpdated();
	}
	public void notifyCachedTileImagesUpdated() {
		this.fireer.cachedTileImagesUpdated();
	}
	
	
	//---------- Campus Wall ----------//
	public void notifyCampusWallCommentPosted(CampusWallComment comment) {
		this.fireer.campusWallThreadCommentPosted(comment);
	}
	public void notifyCampusWallCommentsFetched(int threadId) {
		this.fireer.campusWallCommentsFetched(threadId);
	}
	public void notifyCampusWallThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.campusWallThreadCommentDeleted(threadId, commentId);
	}
	public void notifyCampusWallThreadDeleted(int threadId) {
		this.fireer.campusWallThreadDeleted(threadId);
	}
	public void notifyCampusWallThreadEdited(@NonNull CampusWallThread thread) {
		this.fireer.campusWallThreadEdited(thread);
	}
	public void notifyCampusWallThreadPosted(CampusWallThread thread) {
		this.fireer.campusWallThreadPosted(thread);
	}
	//---------- END Campus Wall ----------//

	public void notifyNotificationCenterContentChanged() {
		this.fireer.notificationCenterContentChanged();
	}
	public void notifyPageClosed(AbstractPage closedPage) {
		this.fireer.pageClosed(closedPage);
	}
	
	/**
	 * @return true if the pushNotification was intercepted
	 */
	public boolean notifyPushNotificationReceived(PushNotification pushNotification) {
		// Interception is tried first; the ordinary received event fires only when interception
		// returns false, so a notification takes one path or the other, and the caller learns
		// which from the return value.
		boolean intercepted = this.fireer.onPushNotificationIntercepted(pushNotification);
		if (intercepted == false) {
			this.fireer.onPushNotificationReceived(pushNotification);
		}
		return intercepted;
	}
	
	
	//---------- Social Group ----------//
	public void notifySocialGroupThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.socialGroupThreadCommentDeleted(threadId, commentId);
	}
	public void notifySocialGroupThreadCommentPosted(SocialGroupComment comment) {
		this.fireer.socialGroupThreadCommentPosted(comment);
	}
	public void notifySocialGroupThreadCommentsFetched(int threadId) {
		this.fireer.socialGroupThreadCommentsFetched(threadId);
	}
	public void notifySocialGroupThreadDeleted(int threadId) {
		this.fireer.socialGroupThreadDeleted(threadId);
	}
	public void notifySocialGroupThreadEdited(@NonNull SocialGroupThread thread) {
		this.fireer.socialGroupThreadEdited(thread);
	}
	public void notifySocialGroupThreadPosted(SocialGroupThread thread) {
		this.fireer.socialGroupThreadPosted(thread);
	}
	public void notifySocialGroupThreadSubCommentPosted(SocialGroupSubComment subComment) {
		this.fireer.socialGroupThreadSubCommentPosted(subComment);
	}
	//---------- END Social Group ----------//
	
	
	public void onUserLogout() {
		// School info is cleared before user content; school info's own logout persists its
		// cleared values and may fire change events.
		this.schoolInfo.onUserLogout();
		this.userContent.onUserLogout();
	}
	@Override
	
	public void removeOLLModelListener(OLLModelListener listener) {
		// Removal goes to the same fireer that addOLLModelListener registered with.
		this.fireer.removeListener(listener);
	}
	
	/**
	 * Writes use the same "Model" name and context as the reads above, so a value written here is
	 * what the matching get helper returns.
	 */
	void writeBooleanSharedPreference(String key, boolean value) {
		AndroidUtils.writeBooleanSharedPreference(this.ollService, "Model", key, value);
	}
	/**
	 * Model users shared preferences
	 */
	void writeIntegerSharedPreference(String key, int value) {
		AndroidUtils.writeIntegerSharedPreference(this.ollService, "Model", key, value);
	}
	void writeStringSharedPreference(String key, String value) {
		AndroidUtils.writeStringSharedPreference(this.ollService, "Model", key, value);
	}

}
