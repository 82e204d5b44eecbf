package com.jalladex.view.login.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

/**
 * Gets the user's credentials for a school integration.
 */
public final class IntegrationAuthHelper {
	
	private IntegrationAuthHelper() {}
	
	/**
	 * Asks the user for the integration credentials on the native form, prefilled with the
	 * username saved for the account; the callback gets them, or null if the user gave up.
	 */
	public static void requestCredentials(@NonNull MainController controller, @NonNull IntegrationAccountManager manager, @NonNull IntegrationData integrationData,
			@NonNull final ResultCallback<Credentials> callback) {
		Credentials saved = manager.getCredentials();
		MainViewManager mainView = controller.getPageNavigator();
		mainView.pushPage(new NativeIntegrationAuthPage(mainView, integrationData, saved == null ? null : saved.username) {
			@Override
			public void onCredentialsResolved(@Nullable Credentials credentials) {
				callback.result(credentials);
			}
		});
	}
}
