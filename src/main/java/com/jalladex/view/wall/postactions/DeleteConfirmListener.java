/*
 * Holds the prompt and, when the confirm button is clicked, hands the prompt's post to that
 * prompt's adapter through onPostDeleted.
 */
package com.jalladex.view.wall.postactions;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

/**
 * "Yes" of the delete confirmation: the adapter deletes the post.
 */
class DeleteConfirmListener implements ViewUtils.DialogListener {
	private final DeletePostPrompt prompt;
	
	DeleteConfirmListener(DeletePostPrompt prompt) {
		this.prompt = prompt;
	}
	
	/**
	 * The unchecked warning is suppressed for passing the prompt's post to its adapter's generic
	 * delete hook.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(DialogInterface dialog, ViewUtils.DialogBuilder dialogBuilder, @Nullable Object extra) {
		prompt.adapter.onPostDeleted(prompt.post);
	}
}
