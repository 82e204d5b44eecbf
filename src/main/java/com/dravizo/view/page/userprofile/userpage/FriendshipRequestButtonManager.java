package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.CallbackNN;

/**
 * Answers the friend requests received from other users
 */
public final class FriendshipRequestButtonManager {

	private FriendshipRequestButtonManager() {
	}

	/**
	 * Accepts or declines the friend request of the user; onDone runs once the server answered
	 */
	public static void putFriendRequestAnswer(@NonNull OLLController controller, int userId, boolean accept, @NonNull final Runnable onDone) {
		putFriendRequestAnswer(controller, userId, accept, new CallbackNN<Boolean>() {
			@Override
			public void result(@NonNull Boolean success) {
				onDone.run();
			}
		});
	}

	/**
	 * Accepts or declines the friend request of the user; the callback gets whether it succeeded
	 */
	public static void putFriendRequestAnswer(@NonNull OLLController controller, int userId, boolean accept, @NonNull final CallbackNN<Boolean> callback) {
		controller.getWebserviceAPISubController().putFriendRequest(userId, accept, new PutRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable PlainTextResource result, int httpResponseCode, String message) {
				callback.result(Boolean.valueOf(result != null));
			}
		});
	}
}
