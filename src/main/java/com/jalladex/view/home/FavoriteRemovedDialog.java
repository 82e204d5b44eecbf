/*
 * Dialog that tells a non-guest user which favorites were removed and then clears them.
 * showFavoritesRemovedDialog reads the removed ids from the favorites session, builds a bulleted
 * list of the names it can resolve, and shows the dialog unless one is already on top. Closing it
 * removes each id through the account controller and refreshes an edit-favorites page if that is
 * then on top.
 */
package com.jalladex.view.home;

import app.core.session.FavoritesSession;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.favorites.EditFavoritesSubPage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRemovedDialog extends FavoriteMessageSubPage {
	
	private FavoriteRemovedDialog(@NonNull MainViewManager mainView, @Nullable String details) {
		super(mainView, R.color.home_favorite_removed_icon_bg, R.drawable.ic_error, null, R.string.favorites_removed_message, details);
	}

	public static void showFavoritesRemovedDialog(@NonNull MainViewManager mainView) {
		// Guest users never see this dialog or trigger the removals.
		if (mainView.getHost().getUserController().isGuestUser()) return;
		
		final FavoritesSession favoritesSession = mainView.getHost().getSessionManager().getFavoritesSession();
		final List<Integer> ids = favoritesSession.getRemovedFavoriteIds();
		if (ids.isEmpty()) return;
		
		// Prevents stacking a second copy when this is called again while the dialog is still
		// showing.
		if (mainView.getPagesContainer().getTopPage() instanceof FavoriteRemovedDialog) return;
		
		final List<String> names = new ArrayList<>();
		// Ids with no known name are left out of the text but are still removed on close.
		for (final Integer id: ids) {
			final String name = favoritesSession.getFavoriteName(id);
			if (name != null) names.add(name);
		}
		
		String details;
		// Names "A" and "B" give "• A\n• B"; if no names resolved, details is null and the details
		// view is hidden.
		if (names.isEmpty()) details = null;
		else                 details = "\u2022 " + Utils.objectCollectionToStringWithSeparator(names, "\n\u2022 ");
		
		mainView.showPage(new FavoriteRemovedDialog(mainView, details) {
			@Override
			public void closeSubPage() {
				super.closeSubPage();
				
				// The same id list captured before showing is removed, so ids reported removed
				// after the dialog opened are not touched here.
				for (final Integer id: ids) {
					controller.getAccountController().removeFavorite(id, null);
				}
				
				BasePage topPage = mainView.getPagesContainer().getTopPage();
				if (topPage instanceof EditFavoritesSubPage) ((EditFavoritesSubPage) topPage).refreshWhenSessionReady();
			}
		});
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_FAVORITE_REMOVED_DIALOG;
	}
	
}
