package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;

/**
 * Gets the credentials of the user for a school integration
 */
public final class IntegrationAuth {

	private IntegrationAuth() {
	}

	/**
	 * Asks the user for the credentials of the integration (prefilled with the username of the
	 * academic account); the callback gets them, or null if the user gave up
	 */
	public static void performIntegrationAuth(@NonNull OLLController controller, @NonNull AcademicAccountInfo academicAccountInfo,
			@NonNull IntegrationData integrationData, @NonNull Callback<IntegrationAuthData> callback) {
		IntegrationAuthData savedAuthData = academicAccountInfo.getIntegrationAuthData();
		MainView mainView = controller.getMainView();
		mainView.openPage(new IntegrationNativeViewAuthSubPage(mainView, integrationData, savedAuthData == null ? null : savedAuthData.username, callback));
	}
}
