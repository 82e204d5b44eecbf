/*
 * One-time welcome dialog for favorites: it is shown only while the app settings say the message
 * has not been seen, and the seen flag is set when the dialog is closed, so it keeps appearing on
 * each call until the user closes it.
 */
package com.jalladex.view.home;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

public class FavoriteWelcomeDialog extends FavoriteMessageSubPage {
	
	private FavoriteWelcomeDialog(@NonNull MainViewManager mainView) {
		super(mainView, R.color.yellow, R.drawable.ic_starfilled, R.string.welcome_to_favorites, R.string.favorites_welcome_message, null);
	}

	public static void showWelcomeDialog(@NonNull MainViewManager mainView) {
		// A page is created only while the seen flag is false.
		if (mainView.getHost().getAppSettings().hasSeenFavoritesWelcomeMessage()) return;
		
		mainView.showPage(new FavoriteWelcomeDialog(mainView) {
			@Override
			public void closeSubPage() {
				super.closeSubPage();
				
				mainView.getHost().getAppSettings().setHasSeenFavoritesWelcomeMessage(true);
			}
		});
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_FAVORITE_WELCOME_DIALOG;
	}
	
}
