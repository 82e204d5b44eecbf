package com.jalladex.view.onboarding;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.navigation.PageTypes.PageCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.subpage.SubPage;

/**
 * Base of the onboarding steps shown to a signed-in user who has not gone through them yet: the
 * profile picture, the favorites and the closing page, one after the other. Finished steps are
 * kept per user in the UI state, so a step is not shown again after a restart.
 */
public abstract class OnboardingSubPage extends SubPage {
	
	/** The steps of the flow, in the order they are shown; the closing page (ALL) ends it. */
	private static final PageCategory[] FLOW = { PageCategory.PROFILE_PICTURE, PageCategory.FAVORITES, PageCategory.ALL };
	
	OnboardingSubPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@NonNull
	abstract PageCategory getFlowCategory();
	
	/**
	 * Records this page's step as done for the signed-in user.
	 */
	void onPageCompleted() {
		User user = controller.getUserController().getCurrentUser();
		if (user == null) return;
		controller.getUiState().edit().putBoolean(stepKey(user, getFlowCategory()), true).apply();
	}
	
	private static String stepKey(@NonNull User user, @NonNull PageCategory category) {
		return "onboarding_" + user.id + "_" + category.name();
	}
	
	/**
	 * Shows the first step not yet done, unless no user is signed in, every step is done or an
	 * onboarding page is already open.
	 */
	public static void showOnboarding(@NonNull final MainViewManager mainView, boolean animated) {
		// Later on the UI thread: the pages that a new session closes (sign-in, sign-up) close first,
		// and the pages above them with them; an open sign-up page shows the onboarding once it closes
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mainView.getPagesContainer().findPage(OnboardingSubPage.class) != null) return;
				if (mainView.getPagesContainer().findPage(SignUpSubPage.class) != null) return;
				OnboardingSubPage first = createStep(mainView, 0);
				if (first != null) mainView.showPage(first);
			}
		});
	}
	
	/**
	 * Closes the current step and opens the next one not yet done.
	 */
	public static void goToPage(@NonNull MainViewManager mainView, @NonNull OnboardingSubPage current, boolean animated) {
		int index = 0;
		for (int i = 0; i < FLOW.length; i++) {
			if (FLOW[i] == current.getFlowCategory()) index = i + 1;
		}
		if (animated) current.closeSubPage();
		else current.closeSubPageWithoutAnimation();
		OnboardingSubPage next = createStep(mainView, index);
		if (next != null) mainView.showPage(next);
	}
	
	@Nullable
	private static OnboardingSubPage createStep(@NonNull MainViewManager mainView, int fromIndex) {
		MainController controller = mainView.getHost();
		User user = controller.getUserController().getCurrentUser();
		if (user == null) return null;
		SharedPreferences uiState = controller.getUiState();
		for (int i = fromIndex; i < FLOW.length; i++) {
			if (uiState.getBoolean(stepKey(user, FLOW[i]), false)) continue;
			switch (FLOW[i]) {
				case PROFILE_PICTURE: return new OnboardingUserPictureSubPage(mainView);
				case FAVORITES: return new UserFavoritesPage(mainView);
				default: return new CompletePage(mainView);
			}
		}
		return null;
	}
}
