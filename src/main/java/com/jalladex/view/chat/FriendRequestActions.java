package com.jalladex.view.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;

/**
 * Answers to friend requests received from other users.
 */
final class FriendRequestActions {
	
	private FriendRequestActions() {}
	
	/**
	 * Accepts or declines the request the user received from otherUserId; the callback gets true
	 * once the server took the answer.
	 */
	static void respondToRequest(@NonNull MainController controller, int otherUserId, boolean accept, @NonNull final ResultCallback2<Boolean> callback) {
		controller.getAccountController().respondFriendRequest(otherUserId, accept, new PutRequestCallBack<PlainTextResource>() {
			@Override protected void requestResult(@Nullable PlainTextResource result) {
				callback.result(result != null);
			}
		});
	}
}
