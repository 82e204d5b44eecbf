package com.jalladex.view.wall.postactions;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.ui.ViewUtils;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;

/**
 * "Yes" of the flag confirmation: a channel post is reported as inappropriate to the web service,
 * and the user is thanked.
 */
class FlagConfirmListener implements ViewUtils.DialogListener {
	private final FlagPostPrompt prompt;
	
	FlagConfirmListener(FlagPostPrompt prompt) {
		this.prompt = prompt;
	}
	
	@Override
	public void onClick(DialogInterface dialog, ViewUtils.DialogBuilder dialogBuilder, @Nullable Object extra) {
		if (prompt.post instanceof ChannelPost) {
			prompt.adapter.app.getAccountController().flagChannelPost(((ChannelPost) prompt.post).id);
		}
		ViewUtils.showToast(prompt.adapter.app.getActivity(), R.string.thank_you_for_your_feedback);
	}
}
