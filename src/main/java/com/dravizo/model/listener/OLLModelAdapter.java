package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * Adapter for the OLL model listener
 */
public class OLLModelAdapter implements OLLModelListener {

    /**
     * {@link OLLModelListener#appConfigurationChanged()}
     */
    @Override
    public void appConfigurationChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#counterAnnouncementsChanged()}
     */
    @Override
    public void counterAnnouncementsChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#counterInboxChanged()}
     */
    @Override
    public void counterInboxChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#clientChanged()}
     */
    @Override
    public void clientChanged() {
        // Do nothing
    }

    /**
     * Called when the academic account changes; does nothing here, so subclasses override only the
     * events they care about.
     */
    @Override
    public void academicAccountChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#emergencyAnnouncementAppeared()}
     */
    @Override
    public void emergencyAnnouncementAppeared() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#schoolChanged()}
     */
    @Override
    public void schoolChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#schoolPersonasListChanged()}
     */
    @Override
    public void schoolPersonasListChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#cachedTileImagesUpdated()}
     */
    @Override
    public void cachedTileImagesUpdated() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#userFavoritesChanged()}
     */
    @Override
    public void userFavoritesChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#onPushNotificationReceived(PushNotification)}
     */
    @Override
    public void onPushNotificationReceived(final PushNotification pushNotificationReceived) {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#notificationCenterContentChanged()}
     */
    @Override
    public void notificationCenterContentChanged() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#pageClosed(AbstractPage)}
     */
    @Override
    public void pageClosed(final AbstractPage page) {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#cachedLocationsImagesUpdated()}
     */
    @Override
    public void cachedLocationsImagesUpdated() {
        // Do nothing
    }

    /**
     * {@link OLLModelListener#onPushNotificationIntercepted(PushNotification)}
     */
    @Override
    public boolean onPushNotificationIntercepted(final PushNotification pushNotificationReceived) {
        // Returning false means this adapter never claims a push notification, so the fireer keeps
        // asking the next listener.
        return false;
    }

    /**
     * Called when a school feature changes its enabled state; does nothing here.
     */
    @Override
    public void schoolFeatureEnabledChanged() {
        // Do nothing
    }

    /**
     * Called after a campus wall thread is posted; does nothing here.
     */
    @Override
    public void campusWallThreadPosted(final CampusWallThread thread) {
        // Do nothing
    }

    /**
     * Called after a campus wall thread is edited; the thread is declared non-null.
     */
    @Override
    public void campusWallThreadEdited(@NonNull final CampusWallThread thread) {
        // Do nothing
    }

    @Override
    public void campusWallThreadCommentPosted(final CampusWallComment comment) {
        // Do nothing
    }

    /**
     * Receives only the thread id, so a listener must look up the fetched comments itself.
     */
    @Override
    public void campusWallCommentsFetched(final int campusWallThreadId) {
        // Do nothing
    }

    @Override
    public void socialGroupThreadPosted(final SocialGroupThread thread) {
        // Do nothing
    }

    @Override
    public void socialGroupThreadEdited(@NonNull final SocialGroupThread thread) {
        // Do nothing
    }

    @Override
    public void socialGroupThreadCommentPosted(final SocialGroupComment comment) {
        // Do nothing
    }

    @Override
    public void socialGroupThreadSubCommentPosted(final SocialGroupSubComment subComment) {
        // Do nothing
    }

    @Override
    public void socialGroupsListChanged() {
        // Do nothing
    }

    @Override
    public void socialGroupThreadCommentsFetched(final int socialGroupThreadId) {
        // Do nothing
    }

    @Override
    public void campusWallThreadDeleted(final int campusWallThreadId) {
        // Do nothing
    }

    /**
     * Both ids are passed so a listener can find the comment inside its thread.
     */
    @Override
    public void campusWallThreadCommentDeleted(final int campusWallThreadId, final int campusWallCommentId) {
        // Do nothing
    }

    @Override
    public void socialGroupThreadDeleted(final int socialGroupThreadId) {
        // Do nothing.
    }

    /**
     * The comment id parameter is named differently from the interface, which has no effect on
     * overriding.
     */
    @Override
    public void socialGroupThreadCommentDeleted(final int groupThreadId, final int commentToDeleteId) {
        // Do nothing
    }

    @Override
    public void counterFriendRequestsChanged() {
        // Do nothing
    }

    @Override
    public void schoolSecurityServiceV2Changed() {
        // Do nothing
    }

    @Override
    public void integrationsListChanged() {
        // Do nothing
    }

    @Override
    public void campusFeedPostCategoriesChanged() {
        // Do nothing
    }
}
