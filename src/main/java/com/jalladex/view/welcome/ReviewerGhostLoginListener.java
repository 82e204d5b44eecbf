/*
 * Hidden click handler: four quick taps open a password dialog, and the entered password is used
 * to sign in to fixed reviewer accounts on the current client's first production school group and
 * first production school. Control runs from onClick to promptPassword and loginWithPassword, then
 * to a posted progress task that calls tryReviewerLogins, which tries postReviewerLogin once or
 * twice. The only state is the list of recent tap times.
 */
package com.jalladex.view.welcome;

import app.action.MainController;
import app.core.WhiteLabelConfig;
import app.core.ui.ViewUtils;

import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class ReviewerGhostLoginListener implements View.OnClickListener {
	
	@NonNull
	private final MainController controller;
	
	/**
	 * Millisecond timestamps of recent taps, at most four once onClick returns.
	 */
	@NonNull
	private final List<Long> tapTimes = new ArrayList<>();
	
	
	ReviewerGhostLoginListener(@NonNull MainController controller) {
		this.controller = controller;
	}
	
	
	/**
	 * Returns silently when the session has no client, no production school group or no production
	 * school, so no task starts.
	 */
	private void loginWithPassword(@NonNull String password) {
		final Client client = controller.getModel().getSchoolSession().getClient();
		if (client == null) {
			return;
		}
		
		final SchoolGroup schoolGroup = client.getFirstProdSchoolGroup();
		if (schoolGroup == null) {
			return;
		}
		
		List<SimpleSchool> prodSchools = client.getProdSchools();
		if (prodSchools == null || prodSchools.isEmpty()) {
			return;
		}
		
		final int groupId = schoolGroup.id;
		final int schoolId = prodSchools.get(0).id;
		
		// The login attempts run inside a progress task that shows the loading message.
		controller.postTask(new MainController.ProgressTask().setMessageResId(R.string.loading).setRunnable(new Runnable() {
			@Override
			public void run() {
				tryReviewerLogins(groupId, schoolId, password);
			}
		}));
	}
	
	/**
	 * The first attempt appends the app version code to the typed password, e.g. password abc with
	 * version code 42 sends abc42; the second sends the password unchanged. Only when both fail
	 * does the generic failure dialog appear.
	 */
	private void tryReviewerLogins(int groupId, int schoolId, @NonNull String password) {
		// try android login
		if (postReviewerLogin(groupId, schoolId, "mobileappreview+android@vendor.example", password + WhiteLabelConfig.getVersionCode(controller.getContext()))) {
			return;
		}
		
		// try regular login
		if (postReviewerLogin(groupId, schoolId, "mobileappreview@vendor.example", password)) {
			return;
		}
		
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getContext()).setTitle(R.string.generic_api_failure_title).setMessage(R.string.generic_api_failure_message));
	}
	
	/**
	 * Success means a non-null result with a non-null resource; only then is the session connected
	 * with the same credentials and true returned, which stops any further attempt.
	 */
	private boolean postReviewerLogin(int groupId, int schoolId, @NonNull String email, @NonNull String password) {
		PostRequestCallBack callBack = new PostRequestCallBack<>();
		controller.getAccountController().createSession(groupId, schoolId, email, password, callBack);
		SLMAPIWebServiceCaller.SLMAPIRequestResult res = callBack.waitAndGetResult();
		if (res != null && res.resource != null) {
			controller.getAccountController().connect(groupId, schoolId, null, email, password);
			return true;
		}
		
		return false;
	}
	
	private void promptPassword() {
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getContext())
				.setTitle(R.string.login_password_input_hint)
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.setInputHint(R.string.login_password_input_hint)
				.setNegativeButton(R.string.cancel)
				.setPositiveButton(R.string.log_in)
				.setInputCallback(new ResultCallback<String>() {
					@Override
					public void result(@Nullable String password) {
						// Cancelled or empty input starts no login.
						if (Utils.isStringNullOrEmpty(password)) {
							return;
						}
						
						loginWithPassword(password);
					}
				}));
	}
	
	@Override
	public void onClick(View v) {
		// four taps within four seconds open the password prompt
		long now = System.currentTimeMillis();
		tapTimes.add(now);
		if (tapTimes.size() < 4) {
			return;
		}
		
		// Keeps only the last four taps.
		while (tapTimes.size() > 4) {
			tapTimes.remove(0);
		}
		
		// Example: taps at 0, 1000, 2000 and 3500 ms give a threshold of -500, so the prompt opens
		// and the list is cleared; taps at 0, 1000, 2000 and 5000 give 1000, the oldest tap is not
		// newer, and nothing opens. A first tap exactly 4000 ms old does not count.
		long firstTapThreshold = now - 4000;
		if (tapTimes.get(0) > firstTapThreshold) {
			tapTimes.clear();
			promptPassword();
		}
	}
}
