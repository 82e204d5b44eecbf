/*
 * Called when an integration sign-in finishes. It refreshes the page, then shows the sync error
 * dialog for the reported code and error field, handing over the controller, page and account
 * manager it was built with.
 */
package com.jalladex.view.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.subpage.BasePage;

/**
 * Result of an integration sign-in (HTTP code, error field): the page is refreshed and a failure is
 * explained to the user.
 */
final class LoginCallback extends ResultCallback<Tuple2<Integer, String>> {
	
	@NonNull private final BasePage page;
	@NonNull private final MainController controller;
	@NonNull private final IntegrationAccountManager syncManager;
	
	LoginCallback(@NonNull BasePage page, @NonNull MainController controller, @NonNull IntegrationAccountManager syncManager) {
		this.page = page;
		this.controller = controller;
		this.syncManager = syncManager;
	}
	
	@Override
	public void result(@Nullable final Tuple2<Integer, String> codeAndField) {
		page.refreshUI();
		// A null pair leaves nothing to report, so only the refresh above happens.
		if (codeAndField == null) return;
		// The dialog is posted through the activity to the UI thread, whatever thread delivers the
		// result; the refresh above runs on the calling thread.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				IntegrationConfigPage.showSyncError(controller, page, syncManager, codeAndField.get1(), codeAndField.get2());
			}
		});
	}
}
