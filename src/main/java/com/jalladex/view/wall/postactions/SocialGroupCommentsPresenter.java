/*
 * Lists the comments of one social group thread: refreshQuery asks requestComments for a range and
 * passes the list, or null, on to the inherited queryResult together with the range and both
 * runnables. requestComments is protected and separate from refreshQuery, so a subclass can change
 * where comments come from while the hand-off stays the same. Editing and deleting use the
 * thread's group id, read from the post field, together with the comment id. Likes are toggled on
 * the comment object and redrawn before the request is sent.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.ClassCommentEditPage;
import com.jalladex.view.subpage.BasePage;

import java.util.List;

/**
 * Comments of one social group thread, loaded from the web service.
 */
public class SocialGroupCommentsPresenter extends AbstractWallCommentsAdapter<SocialGroupComment, SocialGroupThread> {
	
	/**
	 * The thread adapter and the thread go to the base class; the thread is later read through the
	 * inherited post field.
	 */
	public SocialGroupCommentsPresenter(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @NonNull SocialGroupCommentsListBase threadAdapter, @NonNull SocialGroupThread thread, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, threadAdapter, thread, pendingScrollPostId);
	}
	
	@Override
	protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
		// The range and runnables are captured so the list returned later goes back with the range
		// it was asked for.
		requestComments(start, end, preRunnable, postRunnable, new ResultCallback<List<SocialGroupComment>>() {
			@Override
			public void result(@Nullable List<SocialGroupComment> comments) {
				queryResult(start, end, preRunnable, postRunnable, comments);
			}
		});
	}
	
	/** Hands the comments from start to end to the callback, null when the request failed. */
	protected void requestComments(int start, int end, Runnable preRunnable, Runnable postRunnable, final ResultCallback<List<SocialGroupComment>> callback) {
		// Only the thread id and the start and end bounds go to the service; a non-null resource
		// is unwrapped to its resourcesList.
		app.getAccountController().getSocialGroupThreadComments(post.id, start, end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> resource) {
				callback.result(resource == null ? null : resource.resourcesList);
			}
		});
	}
	
	/**
	 * The edit page gets the thread's group id as well as the comment.
	 */
	@Override protected void onEditPost(@NonNull SocialGroupComment comment) { navigator.openPage(new ClassCommentEditPage(host, post.group_id, comment)); }
	@Override protected void onPostDeleted(@NonNull SocialGroupComment comment) {
		// The row goes at once; the delete request is addressed by the thread's group id and the
		// comment id.
		remove(comment);
		app.getAccountController().deleteSocialGroupThreadComment(post.group_id, comment.id, new DeleteRequestCallBack<SocialGroupComment>());
	}
	
	@Override protected int getPostId(@NonNull SocialGroupComment comment) { return comment.id; }
	@Override protected long getPostTimeMillis(@NonNull SocialGroupComment comment) { return comment.added_time; }
	@Override protected int getUserId(@NonNull SocialGroupComment comment) { return comment.user_id; }
	/**
	 * Only a user_like of exactly 1 counts as liked; toggleLike writes 1 or 0.
	 */
	@Override protected boolean isLiked(@NonNull SocialGroupComment comment) { return comment.user_like == 1; }
	@Override protected int getLikesCount(SocialGroupComment comment) { return comment.likes; }
	/**
	 * The plain comment text is wrapped by the shared helper; null becomes an empty text row.
	 */
	@Override protected ReadyRichText getMessageText(SocialGroupComment comment) { return CommentsListPresenterBase.plainRichText(comment.comment); }
	/**
	 * has_image is carried by the comment, apart from image_list, which the other image accessors
	 * read.
	 */
	@Override protected boolean hasMessageImage(SocialGroupComment comment) { return comment.has_image; }
	@Override protected boolean hasMultipleImages(SocialGroupComment comment) { return WallImage.hasMultiImages(comment.image_list); }
	/**
	 * A hidden comment reports no message content.
	 */
	@Override protected boolean hasMessageContent(SocialGroupComment comment) { return !comment.is_hidden; }
	@Override protected CharSequence getUserName(SocialGroupComment comment) { return comment.display_name; }
	@Override protected String getUserAvatarUrl(SocialGroupComment comment) { return comment.avatar_thumb; }
	/**
	 * The four image accessors all read image_list: single full and thumbnail URLs, then the lists
	 * of thumbnail and full-size URLs.
	 */
	@Override protected String getImageUrl(SocialGroupComment comment) { return WallImage.getImageUrl(comment.image_list); }
	@Override protected String getImageThumbnailUrl(SocialGroupComment comment) { return WallImage.getImageThumbUrl(comment.image_list); }
	@Override protected List<String> getImageUrls(SocialGroupComment comment) { return WallImage.getImagesThumbUrl(comment.image_list); }
	@Override protected List<String> getFullScreenImageUrls(SocialGroupComment comment) { return WallImage.getImagesUrl(comment.image_list); }
	
	@Override protected void loadCommunityMembers(@NonNull SocialGroupComment comment, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// Likers of the comment are paged by fromIndex and limit and handed to the callback
		// unchanged.
		app.getAccountController().getSocialGroupThreadCommentLikes(comment.id, fromIndex, limit, callback);
	}
	
	/** Toggles the like locally, redraws the row, then sends true for a like and null for an unlike. */
	private void toggleLike(@NonNull SocialGroupComment comment) {
		// Example: user_like 1 and likes 3 become 0 and 2, and null is sent as the unlike.
		boolean like = comment.user_like < 1;
		comment.user_like = like ? 1 : 0;
		comment.likes += like ? 1 : -1;
		// The row is redrawn before the request, which carries no callback, so the local values
		// stay whatever the server replies.
		notifyDataSetChanged();
		app.getAccountController().likeSocialGroupThreadComment(comment.id, like ? Boolean.TRUE : null, null);
	}
	
	/**
	 * Both handlers ignore the adapter argument and toggle the captured comment.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final SocialGroupComment comment) { return adapter -> toggleLike(comment); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final SocialGroupComment comment) { return adapter -> toggleLike(comment); }
}
