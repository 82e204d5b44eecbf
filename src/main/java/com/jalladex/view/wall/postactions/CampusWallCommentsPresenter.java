/*
 * Shows the comments of one campus wall thread under the thread itself, filling each comment row
 * from the fields of its CampusWallComment. refreshQuery fetches a start-to-end range of the
 * thread's comments through the account controller and hands that page to queryResult. A delete
 * takes the comment out of the list before its request is sent. A like changes the comment in
 * place before its request goes out, so the row updates without waiting for the server. The users
 * who liked a comment are loaded page by page through loadCommunityMembers.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.CampusWallCommentEditPage;
import com.jalladex.view.subpage.BasePage;

import java.util.List;

/**
 * Comments of one campus wall thread, loaded from the web service.
 */
public class CampusWallCommentsPresenter extends AbstractWallCommentsAdapter<CampusWallComment, CampusWallThread> {
	
	/**
	 * threadAdapter draws the thread as the header of this list, and it binds that header again
	 * whenever the comments change.
	 */
	public CampusWallCommentsPresenter(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @NonNull CommentsListPresenterBase threadAdapter, @NonNull CampusWallThread thread, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, threadAdapter, thread, pendingScrollPostId);
	}
	
	@Override
	protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
		// post is the thread, so post.id selects its comments; the result, null included, goes
		// unchanged to queryResult along with the same range and runnables.
		app.getAccountController().getCampusWallComments(post.id, start, end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusWallComment> resource) {
				queryResult(start, end, preRunnable, postRunnable, resource);
			}
		});
	}
	
	@Override protected void onEditPost(@NonNull CampusWallComment comment) { navigator.openPage(new CampusWallCommentEditPage(host, comment)); }
	/**
	 * The comment leaves the list first; the delete request then names both the thread id and the
	 * comment id.
	 */
	@Override protected void onPostDeleted(@NonNull CampusWallComment comment) {
		remove(comment);
		app.getAccountController().deleteCampusWallComment(post.id, comment.id, new DeleteRequestCallBack<CampusWallComment>());
	}
	
	@Override protected int getPostId(@NonNull CampusWallComment comment) { return comment.id; }
	@Override protected long getPostTimeMillis(@NonNull CampusWallComment comment) { return comment.added_time; }
	@Override protected int getUserId(@NonNull CampusWallComment comment) { return comment.user_id; }
	/**
	 * A user_like of 1 means the current user likes the comment; any other value counts as not
	 * liked.
	 */
	@Override protected boolean isLiked(@NonNull CampusWallComment comment) { return comment.user_like == 1; }
	@Override protected int getLikesCount(CampusWallComment comment) { return comment.likes; }
	/**
	 * The comment text is wrapped as plain rich text by CommentsListPresenterBase.
	 */
	@Override protected ReadyRichText getMessageText(CampusWallComment comment) { return CommentsListPresenterBase.plainRichText(comment.comment); }
	@Override protected boolean hasMessageImage(CampusWallComment comment) { return comment.has_image; }
	@Override protected boolean hasMultipleImages(CampusWallComment comment) { return WallImage.hasMultiImages(comment.image_list); }
	@Override protected boolean hasMessageContent(CampusWallComment comment) { return !comment.is_hidden; }
	@Override protected CharSequence getUserName(CampusWallComment comment) { return comment.display_name; }
	@Override protected String getUserAvatarUrl(CampusWallComment comment) { return comment.avatar_thumb; }
	@Override protected String getImageUrl(CampusWallComment comment) { return WallImage.getImageUrl(comment.image_list); }
	@Override protected String getImageThumbnailUrl(CampusWallComment comment) { return WallImage.getImageThumbUrl(comment.image_list); }
	/**
	 * Rows with several images use the thumbnail urls from image_list, while the full screen view
	 * uses the full image urls.
	 */
	@Override protected List<String> getImageUrls(CampusWallComment comment) { return WallImage.getImagesThumbUrl(comment.image_list); }
	@Override protected List<String> getFullScreenImageUrls(CampusWallComment comment) { return WallImage.getImagesUrl(comment.image_list); }
	
	@Override protected void loadCommunityMembers(@NonNull CampusWallComment comment, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		app.getAccountController().getCampusWallCommentLikes(comment.id, fromIndex, limit, callback);
	}
	
	/** Toggles the like locally, redraws the row, then sends true for a like and null for an unlike. */
	private void toggleLike(@NonNull CampusWallComment comment) {
		// Example: user_like 0 and likes 4 give like true, then user_like 1 and likes 5; a second
		// toggle gives like false, then user_like 0 and likes 4.
		boolean like = comment.user_like < 1;
		comment.user_like = like ? 1 : 0;
		comment.likes += like ? 1 : -1;
		notifyDataSetChanged();
		app.getAccountController().likeCampusWallComment(comment.id, like ? Boolean.TRUE : null, null);
	}
	
	/**
	 * The post and comment like handlers both ignore their adapter argument and toggle this
	 * comment.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final CampusWallComment comment) { return adapter -> toggleLike(comment); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final CampusWallComment comment) { return adapter -> toggleLike(comment); }
}
