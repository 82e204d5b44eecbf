/*
 * Maps campus wall threads onto the generic wall post rows: each accessor reads one field of the
 * thread or derives a value from it, and the action hooks open pages or call the account
 * controller. Messages are plain strings, so plainRichText wraps them into one rich text row, a
 * helper the social group adapters reuse. Categories come from the school session by the thread's
 * post_type, and both category accessors return null when no category is found. Likes are toggled
 * on the thread object itself before the request is sent, so the row updates without waiting for
 * the server.
 */
package com.jalladex.view.wall.postactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsPage;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.postcategory.CampusWallPostPage;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.subpage.BasePage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Campus wall threads adapter: reads the fields of CampusWallThread, opens its comments and edit
 * pages, and likes and deletes threads through the web service. Subclasses load the threads.
 */
public abstract class CommentsListPresenterBase extends AbstractWallPostAdapter<CampusWallThread> {
	
	public CommentsListPresenterBase(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, pendingScrollPostId);
	}
	
	/** The plain text of a post as rich text: one left-aligned text row at the default text size (14). */
	@NonNull
	static ReadyRichText plainRichText(@Nullable String text) {
		// A null text becomes the empty string, so the result always has a span and a plain_text.
		// Example: "Hi" gives plain_text "Hi" and one row of type text, align left, whose content
		// has a single child span with text "Hi" and text_size 14.
		try {
			String plainText = text == null ? "" : text;
			JSONObject span = new JSONObject().put("text", plainText).put("text_size", 14);
			JSONObject row = new JSONObject().put("type", "text").put("align", "left").put("content", new JSONObject().put("children", new JSONArray().put(span)));
			return new ReadyRichText(new JSONObject().put("plain_text", plainText).put("rows", new JSONArray().put(row)));
		} catch (JSONException e) {
			// Every put uses a fixed key with a string or int value, so the checked JSONException
			// is rewrapped as unchecked instead of being declared to callers.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Selecting a thread opens its comments page; editing opens the post page built with that
	 * thread.
	 */
	@Override protected void onPostSelected(@NonNull CampusWallThread post) { navigator.openPage(new CampusWallCommentsPage(host, post)); }
	@Override protected void onEditPost(@NonNull CampusWallThread post) { navigator.openPage(new CampusWallPostPage(host, post)); }
	@Override protected void onPostDeleted(@NonNull CampusWallThread post) {
		// The row goes away at once; the DeleteRequestCallBack is created without overrides, so no
		// reply is handled here.
		remove(post);
		app.getAccountController().deleteCampusWallThread(post.id, new DeleteRequestCallBack<CampusWallThread>());
	}
	
	/**
	 * Every campus wall thread may be liked and commented on; no permission check is made.
	 */
	@Override protected boolean canLike(@NonNull CampusWallThread post) { return true; }
	@Override protected boolean canComment(@NonNull CampusWallThread post) { return true; }
	
	@Override protected int getPostId(@NonNull CampusWallThread post) { return post.id; }
	@Override protected long getPostTimeMillis(@NonNull CampusWallThread post) { return post.added_time; }
	
	@Nullable
	private SocialPostCategory getCategory(CampusWallThread post) {
		// The category is looked up by the thread's post_type in the school session; the result
		// may be null, as the annotation allows.
		return app.getModel().getSchoolSession().getPostCategory(post.post_type);
	}
	
	@Override @Nullable protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(@NonNull CampusWallThread post) {
		SocialPostCategory category = getCategory(post);
		// No icon when the category is unknown; otherwise GroupFeedPage.categoryIconFor chooses
		// it.
		return category == null ? null : GroupFeedPage.categoryIconFor(category);
	}
	@Override @Nullable protected CharSequence getCategoryName(CampusWallThread post) {
		SocialPostCategory category = getCategory(post);
		return category == null ? null : category.name;
	}
	
	@Override protected int getUserId(@NonNull CampusWallThread post) { return post.user_id; }
	/**
	 * Authors of campus wall threads are always reported as USER members, whatever the thread
	 * holds.
	 */
	@Override @NonNull protected CommunityMemberType getMemberType(@NonNull CampusWallThread post) { return CommunityMemberType.USER; }
	/**
	 * Only a user_like of exactly 1 counts as liked; toggleLike writes only 0 or 1.
	 */
	@Override protected boolean isLiked(@NonNull CampusWallThread post) { return post.user_like == 1; }
	@Override protected int getLikesCount(CampusWallThread post) { return post.likes; }
	@Override protected int getCommentsCount(CampusWallThread post) { return post.comment_count; }
	/**
	 * The plain message is rebuilt into rich text on each call, so each call builds new JSON
	 * objects.
	 */
	@Override protected ReadyRichText getMessageText(CampusWallThread post) { return plainRichText(post.message); }
	/**
	 * has_image is a flag carried by the thread, separate from image_list, which the other image
	 * accessors read.
	 */
	@Override protected boolean hasMessageImage(CampusWallThread post) { return post.has_image; }
	@Override protected boolean hasMultipleImages(CampusWallThread post) { return WallImage.hasMultiImages(post.image_list); }
	@Override protected List<MetadataInformation> getLinkMetadata(CampusWallThread post) { return Collections.emptyList(); }
	@Override protected boolean shouldShowBadge(CampusWallThread post) { return false; }
	/**
	 * A hidden thread reports no message content.
	 */
	@Override protected boolean hasMessageContent(CampusWallThread post) { return !post.is_hidden; }
	@Override protected CharSequence getUserName(CampusWallThread post) { return post.display_name; }
	@Override protected String getUserAvatarUrl(CampusWallThread post) { return post.avatar_thumb; }
	@Override protected String getImageUrl(CampusWallThread post) { return WallImage.getImageUrl(post.image_list); }
	@Override protected String getImageThumbnailUrl(CampusWallThread post) { return WallImage.getImageThumbUrl(post.image_list); }
	@Override protected List<String> getImageUrls(CampusWallThread post) { return WallImage.getImagesThumbUrl(post.image_list); }
	@Override protected List<String> getFullScreenImageUrls(CampusWallThread post) { return WallImage.getImagesUrl(post.image_list); }
	/**
	 * Threads are top-level rows, never nested replies, and this adapter lists posts rather than
	 * comments.
	 */
	@Override protected boolean isNestedReply(CampusWallThread post) { return false; }
	@Override protected boolean isCommentList() { return false; }
	
	@Override protected void loadCommunityMembers(@NonNull CampusWallThread post, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// Likers are paged by fromIndex and limit for the thread id; the callback receives the
		// result directly.
		app.getAccountController().getCampusWallThreadLikes(post.id, fromIndex, limit, callback);
	}
	
	/**
	 * Toggles the like locally (any user_like below 1 counts as not liked), redraws the row, then
	 * sends true for a like and null for an unlike.
	 */
	private void toggleLike(@NonNull CampusWallThread post) {
		// Example: user_like 0 and likes 5 become user_like 1 and likes 6; a second tap gives 0
		// and 5 again.
		boolean like = post.user_like < 1;
		post.user_like = like ? 1 : 0;
		post.likes += like ? 1 : -1;
		// The local change is drawn before the request; the last argument is null, so no reply is
		// handled here.
		notifyDataSetChanged();
		app.getAccountController().likeCampusWallThread(post.id, like ? Boolean.TRUE : null, null);
	}
	
	/**
	 * Both handlers ignore the adapter argument and toggle the captured thread, so either one
	 * flips the same like state.
	 */
	@Override protected PostLikeHandler getPostLikeHandler(@NonNull final CampusWallThread post) { return adapter -> toggleLike(post); }
	@Override @NonNull protected CommentLikeHandler getCommentLikeHandler(@NonNull final CampusWallThread post) { return adapter -> toggleLike(post); }
}
