package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.util.ArrayList;
import java.util.List;

import app.core.components.AppComponents;
import app.core.model.CommunityModel;

/**
 * The part of the main controller for the notification badges and read states: when the session
 * becomes active it loads what the badges count (inbox, community, favorites, notification
 * categories) into the model.
 */
public class NotificationController extends ActionHandler {

    NotificationController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
        refresh();
    }

    @Override
    void setActive(boolean active) {
        if (active) {
            refresh();
        } else {
            components.getModel().getCommunityModel().clear();
        }
    }

    /**
     * Loads again what the signed-in user's badges count; nothing without a signed-in user.
     */
    void refresh() {
        final CommunityModel community = components.getModel().getCommunityModel();
        if (controller.getUserController().getCurrentUser() == null) {
            return;
        }
        controller.accountManager.fetchUnreadInboxCount(new ResultCallback2<Integer>() {
            @Override
            public void result(@Nullable Integer count) {
                community.setUnreadInboxCount(count == null ? 0 : count);
            }
        });
        controller.accountManager.hasUseAsStores(new ResultCallback<Boolean>() {
            @Override
            public void result(@Nullable Boolean available) {
                community.setUseAsStoresAvailable(Boolean.TRUE.equals(available));
            }
        });
        controller.getNotificationCenter().refresh();
        community.reloadChannels();
        community.reloadSocialGroups(null);
        getUserFavorites(false, null);
        controller.accountManager.getUserNotificationCategories(new GetRequestCallBack<ResourcesListResource<UserNotificationCategory>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserNotificationCategory> result) {
                if (result != null) {
                    components.getModel().getNotificationsModel().setCategories(result.resourcesList);
                }
            }
        });
    }

    /**
     * Loads the user's favorites into the model, then hands them to the callback (may be null).
     * With the item details, the suggested favorites come too; only those with an id are kept.
     */
    public void getUserFavorites(final boolean includeItemDetails, @Nullable GetRequestCallBack<ResourcesListResource<UserFavorite>> callback) {
        final GetRequestCallBack<ResourcesListResource<UserFavorite>> storeFavorites = new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserFavorite> result) {
                if (result == null) {
                    return;
                }
                final List<UserFavorite> favorites = new ArrayList<>();
                for (UserFavorite favorite : result.resourcesList) {
                    if (!includeItemDetails || favorite.id != null) {
                        favorites.add(favorite);
                    }
                }
                components.getModel().getUserData().setFavorites(favorites);
            }
        };
        if (callback == null) {
            controller.accountManager.getUserFavorites(includeItemDetails, storeFavorites);
        } else {
            controller.accountManager.getUserFavorites(includeItemDetails, storeFavorites, callback);
        }
    }

    /**
     * The emergency announcement up to the given content time (epoch seconds) was acknowledged.
     */
    public void markEmergencyNotificationRead(long contentUpdatedEpochSeconds) {
        components.getModel().getNotificationsModel().setEmergencyReadEpoch(contentUpdatedEpochSeconds);
    }

    /**
     * Counts the unread notifications of one type into the community's unread counts.
     */
    private void refreshBadge(int notificationType) {
        int count = 0;
        for (UserNotification notification : controller.getNotificationCenter().getUnreadNotifications()) {
            if (notification.notification_type == notificationType) {
                count++;
            }
        }
        components.getModel().getCommunityModel().setUnreadCount(notificationType, count);
    }

    public void refreshCampusWallThreadBadge() {
        refreshBadge(1);
    }

    public void refreshCampusWallLikeBadge() {
        refreshBadge(3);
    }

    public void refreshSocialGroupThreadBadge() {
        refreshBadge(5);
    }

    public void refreshSocialGroupLikeBadge() {
        refreshBadge(7);
    }
}
