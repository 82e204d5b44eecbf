/*
 * Maps social group threads onto the generic wall post rows. Selecting a thread opens its comments
 * page, editing opens the class wall post page, and deleting removes the row before the request.
 * Commenting is decided from the thread's group as the community model returns it, and a group the
 * model does not return allows no comments. Liking is always allowed and is toggled on the thread
 * before the request is sent. Messages are plain strings wrapped into rich text by
 * CommentsListPresenterBase.plainRichText.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.ClassWallPostPage;
import com.jalladex.view.subpage.BasePage;

import java.util.Collections;
import java.util.List;

/**
 * Social group threads adapter: reads the fields of SocialGroupThread, opens its comments and edit
 * pages, and likes and deletes threads through the web service. Subclasses load the threads.
 */
public abstract class SocialGroupCommentsListBase extends AbstractWallPostAdapter<SocialGroupThread> {
	
	public SocialGroupCommentsListBase(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, pendingScrollPostId);
	}
	
	@Override protected void onPostSelected(@NonNull SocialGroupThread post) { navigator.openPage(new SocialGroupCommentsPage(host, post)); }
	/**
	 * Editing reuses the class wall post page, built with the thread.
	 */
	@Override protected void onEditPost(@NonNull SocialGroupThread post) { navigator.openPage(new ClassWallPostPage(host, post)); }
	@Override protected void onPostDeleted(@NonNull SocialGroupThread post) {
		// The row goes at once; the delete request carries only the thread id.
		remove(post);
		app.getAccountController().deleteSocialGroupThread(post.id, new DeleteRequestCallBack<SocialGroupThread>());
	}
	
	/**
	 * Every thread may be liked; no group check is made for likes.
	 */
	@Override protected boolean canLike(@NonNull SocialGroupThread post) { return true; }
	/**
	 * Only members of the thread's group: those whose rank reaches the group's commenting minimum,
	 * or anyone once the thread already has comments.
	 */
	@Override protected boolean canComment(@NonNull SocialGroupThread post) {
		SocialGroup group = app.getModel().getCommunityModel().getSocialGroup(post.group_id);
		// Example: with min_commenting_member_type 2 and member_type 1, commenting is allowed only
		// once comment_count is nonzero; with member_type 2 or more it is allowed even at zero
		// comments. A null group gives false.
		return group != null && (group.member_type >= group.min_commenting_member_type || post.comment_count != 0);
	}
	
	@Override protected int getPostId(@NonNull SocialGroupThread post) { return post.id; }
	@Override protected long getPostTimeMillis(@NonNull SocialGroupThread post) { return post.added_time; }
	@Override @Nullable protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(@NonNull SocialGroupThread post) { return null; }
	@Override @Nullable protected CharSequence getCategoryName(SocialGroupThread post) { return null; }
	@Override protected int getUserId(@NonNull SocialGroupThread post) { return post.user_id; }
	/**
	 * Thread authors are always reported as USER members.
	 */
	@Override @NonNull protected CommunityMemberType getMemberType(@NonNull SocialGroupThread post) { return CommunityMemberType.USER; }
	/**
	 * Only a user_like of exactly 1 counts as liked; toggleLike writes 1 or 0.
	 */
	@Override protected boolean isLiked(@NonNull SocialGroupThread post) { return post.user_like == 1; }
	@Override protected int getLikesCount(SocialGroupThread post) { return post.likes; }
	@Override protected int getCommentsCount(SocialGroupThread post) { return post.comment_count; }
	/**
	 * The plain message is wrapped by the campus wall adapter's helper; a null message gives an
	 * empty text row.
	 */
	@Override protected ReadyRichText getMessageText(SocialGroupThread post) { return CommentsListPresenterBase.plainRichText(post.message); }
	/**
	 * has_image is carried by the thread, apart from image_list, which the other image accessors
	 * read.
	 */
	@Override protected boolean hasMessageImage(SocialGroupThread post) { return post.has_image; }
	@Override protected boolean hasMultipleImages(SocialGroupThread post) { return WallImage.hasMultiImages(post.image_list); }
	/**
	 * No link metadata and no badge for any thread.
	 */
	@Override protected List<MetadataInformation> getLinkMetadata(SocialGroupThread post) { return Collections.emptyList(); }
	@Override protected boolean shouldShowBadge(SocialGroupThread post) { return false; }
	/**
	 * A hidden thread reports no message content.
	 */
	@Override protected boolean hasMessageContent(SocialGroupThread post) { return !post.is_hidden; }
	@Override protected CharSequence getUserName(SocialGroupThread post) { return post.display_name; }
	@Override protected String getUserAvatarUrl(SocialGroupThread post) { return post.avatar_thumb; }
	/**
	 * The four image accessors all read image_list: single full and thumbnail URLs, then the lists
	 * of thumbnail and full-size URLs.
	 */
	@Override protected String getImageUrl(SocialGroupThread post) { return WallImage.getImageUrl(post.image_list); }
	@Override protected String getImageThumbnailUrl(SocialGroupThread post) { return WallImage.getImageThumbUrl(post.image_list); }
	@Override protected List<String> getImageUrls(SocialGroupThread post) { return WallImage.getImagesThumbUrl(post.image_list); }
	@Override protected List<String> getFullScreenImageUrls(SocialGroupThread post) { return WallImage.getImagesUrl(post.image_list); }
	/**
	 * Threads are top level, and this adapter lists posts, not comments.
	 */
	@Override protected boolean isNestedReply(SocialGroupThread post) { return false; }
	@Override protected boolean isCommentList() { return false; }
	
	@Override protected void loadCommunityMembers(@NonNull SocialGroupThread post, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// Likers are paged by fromIndex and limit for the thread id; the callback receives the
		// result unchanged.
		app.getAccountController().getSocialGroupThreadLikes(post.id, fromIndex, limit, callback);
	}
	
	/** Toggles the like locally, redraws the row, then sends true for a like and null for an unlike. */
	private void toggleLike(@NonNull SocialGroupThread post) {
		// Example: user_like 0 and likes 2 become 1 and 3; tapping again returns them to 0 and 2.
		boolean like = post.user_like < 1;
		post.user_like = like ? 1 : 0;
		post.likes += like ? 1 : -1;
		notifyDataSetChanged();
		// The server gets Boolean.TRUE to like and null to unlike; with the last argument null, no
		// reply is handled, so the local values stand either way.
		app.getAccountController().likeSocialGroupThread(post.id, like ? Boolean.TRUE : null, null);
	}
	
	/**
	 * Both handlers ignore the adapter argument and toggle the captured thread.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final SocialGroupThread post) { return adapter -> toggleLike(post); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final SocialGroupThread post) { return adapter -> toggleLike(post); }
}
