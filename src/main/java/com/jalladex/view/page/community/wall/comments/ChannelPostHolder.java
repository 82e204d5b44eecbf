package com.jalladex.view.page.community.wall.comments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.utils.ResultCallback;

/**
 * The channel post a comments page shows, known by id until it is loaded. feedParams is the group
 * id of the feed page: channel posts belong to no social group.
 */
public final class ChannelPostHolder {
	
	@Nullable final Integer feedParams = null;
	private final int postId;
	@Nullable private volatile ChannelPost post;
	
	private ChannelPostHolder(int postId) {
		this.postId = postId;
	}
	
	/** A top-level post of a channel. */
	@NonNull
	public static ChannelPostHolder forTopLevelPost(int postId) {
		return new ChannelPostHolder(postId);
	}
	
	/**
	 * A reply (sub-level post): the page shows the post with id postId, into which the reply with
	 * id replyId was made.
	 */
	@NonNull
	public static ChannelPostHolder forSubLevelPost(int postId, int replyId) {
		return new ChannelPostHolder(postId);
	}
	
	/** Null until loadPost succeeded. */
	@Nullable
	ChannelPost getPost() { return post; }
	
	/** The callback gets the post, or null when it could not be loaded. */
	void loadPost(@NonNull MainController controller, @NonNull final ResultCallback<ChannelPost> callback) {
		controller.getAccountController().getChannelPost(postId, new GetRequestCallBack<ChannelPost>() {
			@Override protected void requestResult(@Nullable ChannelPost loaded) {
				post = loaded;
				callback.result(loaded);
			}
		});
	}
}
