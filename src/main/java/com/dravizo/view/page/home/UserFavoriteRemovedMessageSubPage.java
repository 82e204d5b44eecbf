package com.dravizo.view.page.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.UserContentSubModel;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.home.favorites.UserFavoritesEditSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Subpage that displays a message to the user when some of his favorites have been removed.
 */
public class UserFavoriteRemovedMessageSubPage extends AbstractUserFavoriteMessageSubPage {


    /**
     * Returns without opening anything in three cases: a user modification is in progress, there
     * are no corrupted favorite IDs, or this dialog is already the top page.
     */
    public static void displayIfNeeded(@NonNull final MainView _mainView) {
        if (_mainView.getController().getSessionManager().isCurrentUserModificationOnGoing()) {
            // if a modification to the user is currently in progress we do not proceed
            return;
        }

        final UserContentSubModel userContentSubModel = _mainView.getController().getModel().getUserContent();
        // This list is captured by the anonymous subclass below. The same IDs shown when the
        // dialog opens are the ones deleted when it closes.
        final List<Integer> corruptedFavoriteIds = userContentSubModel.getCorruptedFavoriteIdsList();
        if (corruptedFavoriteIds.isEmpty()) {
            return;
        }

        // if this dialog is already opened just return
        AbstractPage topPage = _mainView.getPagesContainer().getTopPage();
        // Stops a second copy of the dialog from being stacked when displayIfNeeded is called
        // again while it is showing.
        if (topPage instanceof UserFavoriteRemovedMessageSubPage) {
            return;
        }

        // IDs with no known name are left out of the text but are still deleted on close.
        List<String> removedFavorites = new ArrayList<>();
        for (Integer favoriteId : corruptedFavoriteIds) {
            String userFavoriteName = userContentSubModel.getUserFavoriteName(favoriteId);
            if (userFavoriteName != null) {
                removedFavorites.add(userFavoriteName);
            }
        }

        // For example, names "Home" and "Work" give "• Home\n• Work". If no names were found, the
        // value is null and the details view is hidden.
        String detailsText = removedFavorites.isEmpty() ? null : "• " + Utils.objectCollectionToStringWithSeparator(removedFavorites, "\n• ");

        // Overrides closeSubPage so that the deletions and the refresh run when the close button
        // is pressed.
        _mainView.openPage(new UserFavoriteRemovedMessageSubPage(_mainView, detailsText) {
            @Override
            public void closeSubPage() {
                super.closeSubPage();

                // Sends one delete request per corrupted ID, after super.closeSubPage() has run.
                for (Integer favoriteId : corruptedFavoriteIds) {
                    // Delete favorites over webservice
                    controller.getWebserviceAPISubController().deleteUserFavorite(favoriteId, null);
                }

                // Refresh the favorites edit page once the user modification is over
                AbstractPage topPage = _mainView.getPagesContainer().getTopPage();
                // The top page is read again after this dialog's super.closeSubPage(). An edit
                // page found there is told to refresh once the user modification is over.
                if (topPage instanceof UserFavoritesEditSubPage) {
                    ((UserFavoritesEditSubPage) topPage).refreshAsSoonAsUserModificationOver();
                }
            }
        });
    }

    private UserFavoriteRemovedMessageSubPage(@NonNull MainView _mainView, @Nullable String _detailsText) {
        // Passing null as the title hides the title view. The removed names arrive as the details
        // text.
        super(_mainView, R.color.home_favorite_removed_icon_bg, R.drawable.ic_error, null, R.string.favorites_removed_message, _detailsText);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.USER_FAVORITE_REMOVED_DIALOG;
    }

}
