package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

import java.util.EventListener;

/**
 * Listener specifying methods for notifying data changes in the app.
 * It is up to the listener to decide what to do when an event happens.
 */

public interface OLLModelListener extends EventListener {

    /**
     * The app configuration changed.
     * Listeners that ignore most events can extend {@link OLLModelAdapter}
     */
    void appConfigurationChanged();

    /**
     * The cached images of the tiles were updated
     */
    void cachedTileImagesUpdated();
    /**
     * The cached images of locations were updated.
     */
    void cachedLocationsImagesUpdated();

    /**
     * The current client changed.
     */
    void clientChanged();
    /**
     * The academic account linked to the user changed.
     */
    void academicAccountChanged();

    /**
     * A school feature changed its enabled state
     */
    void schoolFeatureEnabledChanged();
    
    /**
     * The selected school changed.
     */
    void schoolChanged();
    
    /**
     * The list of personas available for the school changed.
     */
    void schoolPersonasListChanged();

    /**
     * The unread announcements counter value may have changed
     */
    void counterAnnouncementsChanged();

    /**
     * The unread inbox counter value may have changed
     */
    void counterInboxChanged();
    
    /**
     * The number of pending friend requests was updated
     */
    void counterFriendRequestsChanged();
    
    /**
     * The school security service configuration changed.
     */
    void schoolSecurityServiceV2Changed();
    
    /**
     * The list of integrations changed.
     */
    void integrationsListChanged();
    
    /**
     * The categories for campus feed posts changed.
     */
    void campusFeedPostCategoriesChanged();

    /**
     * Returns true when this listener takes over handling of the notification; the fireer then
     * stops asking other listeners.
     */
    boolean onPushNotificationIntercepted(final PushNotification pushNotificationReceived);

    /**
     * Sent when an unread emergency announcement appears
     */
    void emergencyAnnouncementAppeared();

    /**
     * Called when a page is closed.
     *
     * @param page the closed page
     */
    void pageClosed(AbstractPage page);

    /**
     * Called when a push notification was received.
     *
     * @param pushNotificationReceived the received notification
     */
    void onPushNotificationReceived(final PushNotification pushNotificationReceived);

    /**
     * Called when the content of the notification center changed
     */
    void notificationCenterContentChanged();


    /**
     * A campus wall thread was posted.
     */
    void campusWallThreadPosted(final CampusWallThread campusWallThread);

    void campusWallThreadEdited(@NonNull final CampusWallThread campusWallThread);

    void campusWallThreadCommentPosted(final CampusWallComment comment);

    /**
     * Comments of the given campus wall thread were fetched; only the id is passed.
     */
    void campusWallCommentsFetched(final int campusWallThreadId);

    void campusWallThreadDeleted(final int campusWallThreadId);

    /**
     * A comment was deleted from the given campus wall thread.
     */
    void campusWallThreadCommentDeleted(final int campusWallThreadId, final int campusWallCommentId);

    void socialGroupThreadPosted(final SocialGroupThread socialGroupThread);

    void socialGroupThreadEdited(@NonNull final SocialGroupThread socialGroupThread);

    void socialGroupThreadCommentPosted(final SocialGroupComment socialGroupComment);

    /**
     * A sub comment was posted under a social group comment.
     */
    void socialGroupThreadSubCommentPosted(final SocialGroupSubComment socialGroupSubComment);

    void socialGroupsListChanged();

    void socialGroupThreadCommentsFetched(final int socialGroupThreadId);

    void socialGroupThreadDeleted(final int socialGroupThreadId);

    /**
     * A comment was deleted from the given social group thread.
     */
    void socialGroupThreadCommentDeleted(final int groupThreadId, final int commentId);

    /**
     * The user's favorites changed.
     */
    void userFavoritesChanged();
}
