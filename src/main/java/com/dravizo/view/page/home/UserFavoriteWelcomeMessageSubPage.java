/*
 * Shows the favorites welcome dialog until the user has closed it once. displayIfNeeded checks a
 * settings flag, and the anonymous subclass sets that flag in closeSubPage().
 */
package com.dravizo.view.page.home;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

/**
 * Subpage that displays a welcome message about favorites to the user,
 * as long as it has not been seen yet
 */
public class UserFavoriteWelcomeMessageSubPage extends AbstractUserFavoriteMessageSubPage {


    public static void displayIfNeeded(@NonNull final MainView _mainView) {
        if (_mainView.getController().getSettingsManager().hasSeenFavoritesWelcomeMessage()) {
            return;
        }

        _mainView.openPage(new UserFavoriteWelcomeMessageSubPage(_mainView) {
            @Override
            public void closeSubPage() {
                super.closeSubPage();

                // The flag is set only on close, not when the dialog opens. If the dialog is
                // opened but never closed, it can appear again.
                _mainView.getController().getSettingsManager().setHasSeenFavoritesWelcomeMessage(true);
            }
        });
    }

    private UserFavoriteWelcomeMessageSubPage(@NonNull MainView _mainView) {
        // Supplies a title resource and null details, so the title view is shown and the details
        // view is hidden.
        super(_mainView, R.color.yellow, R.drawable.ic_starfilled, R.string.welcome_to_favorites, R.string.favorites_welcome_message, null);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.USER_FAVORITE_WELCOME_DIALOG;
    }

}
