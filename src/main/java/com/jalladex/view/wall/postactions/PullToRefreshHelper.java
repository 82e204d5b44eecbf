/*
 * Maps channel posts onto the generic wall post rows, with channel permissions deciding whether a
 * post can be liked or commented on. Selecting a post opens the comments page for its id, editing
 * opens the edit page, and deleting removes the row before the request. A like is toggled on the
 * post object and redrawn first, and the server's reply decides whether the list is reloaded.
 * Messages already arrive as rich text, so no conversion is done; the category accessors return
 * null and badges are off.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostHolder;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.ChannelPostEditPage;
import com.jalladex.view.subpage.BasePage;

import java.util.Collections;
import java.util.List;

/**
 * Channel posts adapter: reads the fields a ChannelPost carries (id, channel, author, rich message,
 * images, likes and comments counts), opens its comments and edit pages, and likes (where the
 * channel lets its members react) and deletes posts through the web service. Subclasses load the posts.
 */
public abstract class PullToRefreshHelper extends AbstractWallPostAdapter<ChannelPost> {
	
	public PullToRefreshHelper(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, pendingScrollPostId);
	}
	
	/**
	 * Only the post id is passed on, wrapped by ChannelPostHolder.forTopLevelPost, so the comments
	 * page does not receive this post object.
	 */
	@Override protected void onPostSelected(@NonNull ChannelPost post) { navigator.openPage(new ChannelPostCommentsPage(host, ChannelPostHolder.forTopLevelPost(post.id))); }
	@Override protected void onEditPost(@NonNull ChannelPost post) { navigator.openPage(new ChannelPostEditPage(host, post)); }
	@Override protected void onPostDeleted(@NonNull ChannelPost post) {
		// The row leaves the list at once; the delete request goes out with the post id alone.
		remove(post);
		app.getAccountController().deleteChannelPost(post.id, new DeleteRequestCallBack<ChannelPost>());
	}
	
	/**
	 * Both checks are made on each call through CommunityPermissions for the post's channel, so
	 * the answers can differ from channel to channel.
	 */
	@Override protected boolean canLike(@NonNull ChannelPost post) { return CommunityPermissions.canReactToPost(app, post.channel_id); }
	@Override protected boolean canComment(@NonNull ChannelPost post) { return CommunityPermissions.canCreateSubLevelPost(app, post.channel_id); }
	
	@Override protected int getPostId(@NonNull ChannelPost post) { return post.id; }
	@Override protected long getPostTimeMillis(@NonNull ChannelPost post) { return post.added_time; }
	@Override @Nullable protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(@NonNull ChannelPost post) { return null; }
	@Override @Nullable protected CharSequence getCategoryName(ChannelPost post) { return null; }
	@Override protected int getUserId(@NonNull ChannelPost post) { return post.user_id; }
	/**
	 * The numeric member_type code is mapped to a CommunityMemberType.
	 */
	@Override @NonNull protected CommunityMemberType getMemberType(@NonNull ChannelPost post) { return CommunityMemberType.getForMemberTypeCode(post.member_type); }
	/**
	 * Only a user_like of exactly 1 counts as liked; toggleLike stores 1 or 0.
	 */
	@Override protected boolean isLiked(@NonNull ChannelPost post) { return post.user_like == 1; }
	@Override protected int getLikesCount(ChannelPost post) { return post.likes; }
	@Override protected int getCommentsCount(ChannelPost post) { return post.comment_count; }
	/**
	 * message_json is used as is, unlike the thread adapters, which wrap plain text.
	 */
	@Override protected ReadyRichText getMessageText(ChannelPost post) { return post.message_json; }
	/**
	 * Image presence is derived from the list itself, so image_list must not be null.
	 */
	@Override protected boolean hasMessageImage(ChannelPost post) { return !post.image_list.isEmpty(); }
	@Override protected boolean hasMultipleImages(ChannelPost post) { return WallImage.hasMultiImages(post.image_list); }
	/**
	 * Link metadata is always an empty list and the badge is always off, whatever the post holds.
	 */
	@Override protected List<MetadataInformation> getLinkMetadata(ChannelPost post) { return Collections.emptyList(); }
	@Override protected boolean shouldShowBadge(ChannelPost post) { return false; }
	/**
	 * Content is always reported present; no hidden flag is read for channel posts.
	 */
	@Override protected boolean hasMessageContent(ChannelPost post) { return true; }
	@Override protected CharSequence getUserName(ChannelPost post) { return post.display_name; }
	@Override protected String getUserAvatarUrl(ChannelPost post) { return post.avatar_thumb; }
	@Override protected String getImageUrl(ChannelPost post) { return WallImage.getImageUrl(post.image_list); }
	@Override protected String getImageThumbnailUrl(ChannelPost post) { return WallImage.getImageThumbUrl(post.image_list); }
	@Override protected List<String> getImageUrls(ChannelPost post) { return WallImage.getImagesThumbUrl(post.image_list); }
	@Override protected List<String> getFullScreenImageUrls(ChannelPost post) { return WallImage.getImagesUrl(post.image_list); }
	/**
	 * Posts here are always top level, and the list is a post list, not a comment list.
	 */
	@Override protected boolean isNestedReply(ChannelPost post) { return false; }
	@Override protected boolean isCommentList() { return false; }
	
	@Override protected void loadCommunityMembers(@NonNull ChannelPost post, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// The channel id and post id select the likers; fromIndex and limit page them, and the
		// callback is passed straight through.
		app.getAccountController().getChannelPostLikes(post.channel_id, post.id, fromIndex, limit, callback);
	}
	
	/** Toggles the like locally, redraws the row, then sends the like or its removal; one the server refused reloads the posts. */
	private void toggleLike(@NonNull final ChannelPost post) {
		// Example: user_like 1 and likes 4 become user_like 0 and likes 3, and false is sent.
		boolean like = post.user_like < 1;
		post.user_like = like ? 1 : 0;
		post.likes += like ? 1 : -1;
		notifyDataSetChanged();
		// When the server accepts, the local values stay; when it reports failure, the newest
		// posts are reloaded through refreshMostRecent rather than the two fields being reverted
		// by hand.
		app.getAccountController().setChannelPostLiked(post.id, like, success -> { if (!success) refreshMostRecent(); });
	}
	
	/**
	 * Both handlers ignore the adapter argument and toggle the captured post.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final ChannelPost post) { return adapter -> toggleLike(post); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final ChannelPost post) { return adapter -> toggleLike(post); }
}
