package app.core.model.listener;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.view.subpage.BasePage;

/**
 * Receives the changes of the app's data. Every method does nothing here: a listener overrides
 * only the changes it cares about.
 */
public abstract class ModelListener {

    /**
     * The app's data changed; the UI showing it should refresh.
     */
    public void onModelChanged() {
    }

    /**
     * A reload of the app's data finished.
     */
    public void onModelUpdated() {
    }

    /**
     * Content shown by the page changed.
     */
    public void onDataChanged() {
    }

    /**
     * Content shown by the page was reloaded.
     */
    public void onDataUpdated() {
    }

    /**
     * The campus content (announcements, tiles) changed.
     */
    public void onContentChanged() {
    }

    /**
     * The data must be fetched again from the server.
     */
    public void onDataReloadRequired() {
    }

    /**
     * The views must be redrawn from the data already held.
     */
    public void onViewRefreshRequired() {
    }

    /**
     * The client (the school's group) changed.
     */
    public void clientChanged() {
    }

    /**
     * The selected school changed.
     */
    public void onSchoolChanged() {
    }

    /**
     * The list of schools to choose from changed.
     */
    public void onSchoolsChanged() {
    }

    /**
     * The data of the selected school's session changed.
     */
    public void onSchoolSessionChanged() {
    }

    /**
     * The school personas or the selected one changed.
     */
    public void onPersonaChanged() {
    }

    /**
     * The signed-in user or their profile changed.
     */
    public void onUserChanged() {
    }

    /**
     * The social post categories must be loaded again (the configuration turning the campus wall on
     * or off changed).
     */
    public void onCategoriesChanged() {
    }

    /**
     * The social post categories shown on walls changed.
     */
    public void onSocialPostCategoriesUpdated() {
    }

    /**
     * The social groups of the user changed.
     */
    public void onSocialGroupsChanged() {
    }

    /**
     * The community (channels, groups) data changed.
     */
    public void onCommunityUpdated() {
    }

    /**
     * The channel invitations and requests changed.
     */
    public void onChannelMembershipRequestsChanged() {
    }

    /**
     * The unread counts of the community changed.
     */
    public void onUnreadCountsUpdated() {
    }

    /**
     * The academic integrations of the school changed.
     */
    public void onIntegrationsChanged() {
    }

    /**
     * The campus security services changed.
     */
    public void onSecurityChanged() {
    }

    /**
     * The notification center content changed.
     */
    public void onNotificationsChanged() {
    }

    /**
     * The badge counts of the tabs changed.
     */
    public void onBadgesUpdated() {
    }

    /**
     * The badge of the campus tab changed.
     */
    public void onCampusBadgeChanged() {
    }

    /**
     * The badge of the feed tab changed.
     */
    public void onFeedBadgeChanged() {
    }

    /**
     * The tabs to show changed (features enabled for the school).
     */
    public void onTabVisibilityChanged() {
    }

    /**
     * The campus guide must be shown.
     */
    public void onCampusGuideRequested() {
    }

    /**
     * The onboarding must be shown.
     */
    public void onOnboardingRequested() {
    }

    /**
     * The terms of use must be accepted before going on.
     */
    public void onTermsRequested() {
    }

    /**
     * The page on top changed.
     */
    public void onPageChanged(@NonNull BasePage page) {
    }

    /**
     * A push notification arrived.
     *
     * @return true if this listener handled it, so no system notification is shown
     */
    public boolean onNotification(@NonNull NotificationData data) {
        return false;
    }
}
