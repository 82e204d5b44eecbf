/*
 * When run, shows a yes/no dialog asking to confirm deleting a wall post. The answer goes to a
 * DeleteConfirmListener built from this prompt, which can reach the adapter and the post through
 * the package-visible fields.
 */
package com.jalladex.view.wall.postactions;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.WallPost;

class DeletePostPrompt implements Runnable {
	final AbstractWallPostAdapter adapter;
	final WallPost post;
	
	DeletePostPrompt(AbstractWallPostAdapter adapter, WallPost post) {
		this.adapter = adapter;
		this.post = post;
	}

	@Override
	public void run() {
		final DeleteConfirmListener listener = new DeleteConfirmListener(this);
		app.core.ui.ViewUtils.showDialog(new app.core.ui.ViewUtils.DialogBuilder(adapter.app.getActivity())
			.setTitle(R.string.question_confirm_delete_title)
			.setMessage(R.string.question_confirm_delete_message)
			.setPositiveButton(R.string.yes)
			.setNegativeButton(R.string.no)
			.setActionListener(listener));
	}
	
}
