package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

/**
 * Hands the answer to a channel invitation to the caller's callback; an accepted or declined
 * invitation changes the user's channels, so they are loaded again on success.
 */
class ChannelInviteCallback extends PutRequestCallBack<PlainTextResource> {
	final RemoteApi api;
	@NonNull
	final PutRequestCallBack<PlainTextResource> callBack;

	ChannelInviteCallback(RemoteApi api, @NonNull PutRequestCallBack<PlainTextResource> callBack) {
		this.api = api;
		this.callBack = callBack;
	}

	@Override
	protected void requestResult(@Nullable PlainTextResource result, int code, String body) {
		if (result != null) {
			api.controller.getCommunityModel().reloadChannels();
		}
		callBack.requestCompleted(result, code, body);
	}
}
