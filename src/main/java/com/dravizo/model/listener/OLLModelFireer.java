/*
 * Fans out each OLLModelListener event to every listener registered through the EventFireer base,
 * so code that raises model events talks to one object while any number of listeners receive them.
 * Each override loops over getListeners() in the order the base returns them and forwards its
 * arguments unchanged; the class keeps no state of its own. The one exception is
 * onPushNotificationIntercepted, which stops at the first listener that returns true and reports
 * whether any listener did. An exception thrown by a listener leaves the loop, so the listeners
 * after it are not called for that event.
 */
package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.EventFireer;
import com.dravizo.view.page.AbstractPage;

/**
 * Extending EventFireer supplies the listener list, and implementing OLLModelListener lets this
 * fireer stand wherever a listener is expected, each override being the broadcasting side of the
 * same event.
 */
public class OLLModelFireer extends EventFireer<OLLModelListener> implements OLLModelListener {

    /**
     * {@link OLLModelListener#appConfigurationChanged()}
     */
    @Override
    public void appConfigurationChanged() {
        // Calls each registered listener in turn; with no listeners registered the loop body never
        // runs and firing the event does nothing.
        for (final OLLModelListener listener : this.getListeners()) {
            listener.appConfigurationChanged();
        }
    }

    /**
     * {@link OLLModelListener#counterAnnouncementsChanged()}
     */
    @Override
    public void counterAnnouncementsChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.counterAnnouncementsChanged();
        }
    }

    /**
     * {@link OLLModelListener#counterInboxChanged()}
     */
    @Override
    public void counterInboxChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.counterInboxChanged();
        }
    }

    /**
     * {@link OLLModelListener#clientChanged()}
     */
    @Override
    public void clientChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.clientChanged();
        }
    }

    /**
     * Broadcast like the other argument-free events, though the interface documents no meaning for
     * it.
     */
    @Override
    public void academicAccountChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.academicAccountChanged();
        }
    }

    /**
     * {@link OLLModelListener#emergencyAnnouncementAppeared()}
     */
    @Override
    public void emergencyAnnouncementAppeared() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.emergencyAnnouncementAppeared();
        }
    }

    /**
     * {@link OLLModelListener#schoolChanged()}
     */
    @Override
    public void schoolChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.schoolChanged();
        }
    }

    /**
     * {@link OLLModelListener#schoolPersonasListChanged()}
     */
    @Override
    public void schoolPersonasListChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.schoolPersonasListChanged();
        }
    }

    /**
     * {@link OLLModelListener#cachedTileImagesUpdated()}
     */
    @Override
    public void cachedTileImagesUpdated() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.cachedTileImagesUpdated();
        }
    }

    /**
     * {@link OLLModelListener#userFavoritesChanged()}
     */
    @Override
    public void userFavoritesChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.userFavoritesChanged();
        }
    }

    /**
     * {@link OLLModelListener#onPushNotificationReceived(PushNotification)}
     */
    @Override
    public void onPushNotificationReceived(final PushNotification pushNotificationReceived) {
        // Every listener receives the same PushNotification instance, and unlike the interception
        // event no listener can stop delivery to the listeners after it.
        for (final OLLModelListener listener : this.getListeners()) {
            listener.onPushNotificationReceived(pushNotificationReceived);
        }
    }

    /**
     * {@link OLLModelListener#notificationCenterContentChanged()}
     */
    @Override
    public void notificationCenterContentChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.notificationCenterContentChanged();
        }
    }

    /**
     * {@link OLLModelListener#pageClosed(AbstractPage)}
     */
    @Override
    public void pageClosed(final AbstractPage page) {
        // The same page reference is handed to each listener, so all of them see the identical
        // closed page object.
        for (final OLLModelListener listener : this.getListeners()) {
            listener.pageClosed(page);
        }
    }

    /**
     * {@link OLLModelListener#cachedLocationsImagesUpdated()}
     */
    @Override
    public void cachedLocationsImagesUpdated() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.cachedLocationsImagesUpdated();
        }
    }

    /**
     * {@link OLLModelListener#onPushNotificationIntercepted(PushNotification)}
     */
    @Override
    public boolean onPushNotificationIntercepted(final PushNotification pushNotificationReceived) {
        // Starts false so that an empty listener list reports the notification as not intercepted.
        boolean intercepted = false;
        for (final OLLModelListener listener : this.getListeners()) {
            // The assignment inside the condition records each listener's answer; for example with
            // listeners A returning false, B returning true and C, only A and B are asked, the
            // loop breaks at B, C is never called and true is returned.
            if ((intercepted = listener.onPushNotificationIntercepted(pushNotificationReceived))) {
                // only one of the listeners will intercept the push notification
                break;
            }
        }
        // True only when the loop ended through the break, because each false answer is either
        // replaced by the next listener's answer or is the last one seen.
        return intercepted;
    }

    @Override
    public void schoolFeatureEnabledChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.schoolFeatureEnabledChanged();
        }
    }

    @Override
    public void campusWallThreadPosted(final CampusWallThread thread) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadPosted(thread);
        }
    }

    @Override
    public void campusWallThreadEdited(@NonNull final CampusWallThread thread) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadEdited(thread);
        }
    }

    @Override
    public void campusWallThreadCommentPosted(final CampusWallComment comment) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadCommentPosted(comment);
        }
    }

    /**
     * Only the thread id is broadcast, not the fetched comments, so listeners have to read the
     * comments from wherever they were stored.
     */
    @Override
    public void campusWallCommentsFetched(final int campusWallThreadId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallCommentsFetched(campusWallThreadId);
        }
    }

    @Override
    public void socialGroupThreadPosted(final SocialGroupThread thread) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadPosted(thread);
        }
    }

    @Override
    public void socialGroupThreadEdited(@NonNull final SocialGroupThread thread) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadEdited(thread);
        }
    }

    @Override
    public void socialGroupThreadCommentPosted(final SocialGroupComment comment) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentPosted(comment);
        }
    }

    /**
     * Sub-comments get their own event, separate from socialGroupThreadCommentPosted, so listeners
     * can tell a reply to a comment from a top-level comment by which method is called.
     */
    @Override
    public void socialGroupThreadSubCommentPosted(final SocialGroupSubComment subComment) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadSubCommentPosted(subComment);
        }
    }

    @Override
    public void socialGroupsListChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupsListChanged();
        }
    }

    @Override
    public void socialGroupThreadCommentsFetched(final int socialGroupThreadId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentsFetched(socialGroupThreadId);
        }
    }

    /**
     * Deletion events carry ids rather than resource objects, so listeners match on the int id of
     * the thread.
     */
    @Override
    public void campusWallThreadDeleted(final int campusWallThreadId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadDeleted(campusWallThreadId);
        }
    }

    /**
     * Arguments keep the interface order: thread id first, comment id second; swapping them would
     * make listeners look for the comment under the wrong thread.
     */
    @Override
    public void campusWallThreadCommentDeleted(final int campusWallThreadId, final int campusWallCommentId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadCommentDeleted(campusWallThreadId, campusWallCommentId);
        }
    }

    @Override
    public void socialGroupThreadDeleted(final int socialGroupThreadId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadDeleted(socialGroupThreadId);
        }
    }

    /**
     * The parameter is named commentToDeleteId here but commentId in the interface; only its
     * position matters, and it is forwarded as the second argument, the comment id.
     */
    @Override
    public void socialGroupThreadCommentDeleted(final int groupThreadId, final int commentToDeleteId) {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentDeleted(groupThreadId, commentToDeleteId);
        }
    }

    @Override
    public void counterFriendRequestsChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.counterFriendRequestsChanged();
        }
    }

    @Override
    public void schoolSecurityServiceV2Changed() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.schoolSecurityServiceV2Changed();
        }
    }

    @Override
    public void integrationsListChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.integrationsListChanged();
        }
    }

    /**
     * Same fan-out pattern as every other argument-free event; a new event added to
     * OLLModelListener needs a matching loop here or it is never delivered to registered
     * listeners.
     */
    @Override
    public void campusFeedPostCategoriesChanged() {
        for (final OLLModelListener listener : this.getListeners()) {
            listener.campusFeedPostCategoriesChanged();
        }
    }


}
