/*
 * Shows the comments under one channel post as list rows. The inherited comments adapter calls
 * refreshQuery to fetch a range from the account controller, gets the result back through
 * queryResult, and reads each row's fields through the accessor overrides. Delete removes the
 * comment from the list before the web service call, so the row goes without waiting for a reply.
 * Likes go through one private method shared by both like handlers, which reloads the newest
 * comments once the service reports success instead of changing counts locally.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.ChannelCommentEditPage;
import com.jalladex.view.subpage.BasePage;

import java.util.List;

/**
 * Comments of one channel post, loaded from the web service. They name their writers; they carry
 * no like state.
 */
public class CommentsAdapter extends AbstractWallCommentsAdapter<ChannelComment, ChannelPost> {
	
	/**
	 * The parent post adapter and the post go to the base class; the post is later read through
	 * the inherited post field for its channel and post ids.
	 */
	public CommentsAdapter(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @NonNull PullToRefreshHelper postAdapter, @NonNull ChannelPost post, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, postAdapter, post, pendingScrollPostId);
	}
	
	@Override
	protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
		// The start and end bounds go to the service unchanged, and the anonymous callback
		// captures them with both runnables so the result returns with the range it was asked for.
		// A null resource, which the callback's parameter allows, is passed on to queryResult
		// unchanged.
		app.getAccountController().getChannelComments(post.channel_id, post.id, start, end, new GetRequestCallBack<ResourcesListResource<ChannelComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<ChannelComment> resource) {
				queryResult(start, end, preRunnable, postRunnable, resource);
			}
		});
	}
	
	@Override protected void onEditPost(@NonNull ChannelComment comment) { navigator.openPage(new ChannelCommentEditPage(host, comment)); }
	@Override protected void onPostDeleted(@NonNull ChannelComment comment) {
		// The row is removed first, so the list updates at once; the delete request carries the
		// channel id and comment id, and its DeleteRequestCallBack is created without overrides.
		remove(comment);
		app.getAccountController().deleteChannelComment(comment.channel_id, comment.id, new DeleteRequestCallBack<ChannelComment>());
	}
	
	/**
	 * canLike, isLiked and getLikesCount report no likes for any comment, whatever the comment
	 * holds.
	 */
	@Override protected boolean canLike(@NonNull ChannelComment comment) { return false; }
	@Override protected int getPostId(@NonNull ChannelComment comment) { return comment.id; }
	@Override protected long getPostTimeMillis(@NonNull ChannelComment comment) { return comment.added_time; }
	@Override protected int getUserId(@NonNull ChannelComment comment) { return comment.user_id; }
	/**
	 * The numeric member_type code is mapped through CommunityMemberType, unlike the thread
	 * adapters, which always answer USER.
	 */
	@Override @NonNull protected CommunityMemberType getMemberType(@NonNull ChannelComment comment) { return CommunityMemberType.getForMemberTypeCode(comment.member_type); }
	@Override protected boolean isLiked(@NonNull ChannelComment comment) { return false; }
	@Override protected int getLikesCount(ChannelComment comment) { return 0; }
	@Override protected ReadyRichText getMessageText(ChannelComment comment) { return comment.message_json; }
	/**
	 * An image is reported whenever image_list holds at least one entry; the list is dereferenced,
	 * so it must not be null.
	 */
	@Override protected boolean hasMessageImage(ChannelComment comment) { return !comment.image_list.isEmpty(); }
	@Override protected boolean hasMultipleImages(ChannelComment comment) { return WallImage.hasMultiImages(comment.image_list); }
	/**
	 * Message content is always reported present; no hidden flag is read for these comments.
	 */
	@Override protected boolean hasMessageContent(ChannelComment comment) { return true; }
	@Override protected CharSequence getUserName(ChannelComment comment) { return comment.display_name; }
	@Override protected String getUserAvatarUrl(ChannelComment comment) { return comment.avatar_thumb; }
	/**
	 * The four image accessors all read image_list: a single full URL and a single thumbnail URL,
	 * then the list of thumbnail URLs and the list of full-size URLs.
	 */
	@Override protected String getImageUrl(ChannelComment comment) { return WallImage.getImageUrl(comment.image_list); }
	@Override protected String getImageThumbnailUrl(ChannelComment comment) { return WallImage.getImageThumbUrl(comment.image_list); }
	@Override protected List<String> getImageUrls(ChannelComment comment) { return WallImage.getImagesThumbUrl(comment.image_list); }
	@Override protected List<String> getFullScreenImageUrls(ChannelComment comment) { return WallImage.getImagesUrl(comment.image_list); }
	
	/**
	 * Likers are paged by fromIndex and limit, using the channel post likes query with the
	 * comment's channel id and comment id; the callback is handed straight through.
	 */
	@Override protected void loadCommunityMembers(@NonNull ChannelComment comment, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		app.getAccountController().getChannelPostLikes(comment.channel_id, comment.id, fromIndex, limit, callback);
	}
	
	/** Sends a like; the comments are reloaded once it is accepted. */
	private void like(@NonNull ChannelComment comment) {
		app.getAccountController().setChannelPostLiked(comment.id, true, success -> { if (success) refreshMostRecent(); });
	}
	
	/**
	 * Both handlers ignore the adapter they receive and call like for the captured comment, so a
	 * tap always sends true, never a removal.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final ChannelComment comment) { return adapter -> like(comment); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final ChannelComment comment) { return adapter -> like(comment); }
}
