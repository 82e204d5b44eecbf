/*
 * Adapts social-group comments to the generic comments adapter, whose parentWallPost is the
 * social-group thread they belong to. Getters map SocialGroupComment fields, or WallImage helpers
 * over image_list, to what the base adapter displays. Deleting and loading comments both use the
 * parent thread's id. Comments cannot take replies, so their comment count is 0. A like is applied
 * locally, shown, and then sent through the controller.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<SocialGroupComment, SocialGroupThread> {

	public SocialGroupThreadCommentListAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshListViewContainer, AbstractFeedPostListViewAdapter<SocialGroupThread> parentThreadWallPostsAdapter, SocialGroupThread sgt, Integer feedPostWhoLikedAdapterItemIdInt) {
		super(mainView, parentPage, pullToRefreshListViewContainer, parentThreadWallPostsAdapter, sgt, feedPostWhoLikedAdapterItemIdInt);
	}

	@Override
	protected boolean canPostComments(SocialGroupComment item) {
		// Comments never accept replies, so this always returns false.
		return false;
	}

	@Override
	protected void deleteAction(final SocialGroupComment sgc) {
		// The row is removed on the UI thread before the delete request, which needs both the
		// parent thread id and the comment id.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(sgc);
				controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(SocialGroupThreadCommentListAdapter.this.parentWallPost.id, sgc.id);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(SocialGroupComment sgc) {
		// Sends false on the comment like endpoint, and only when user_like is above -1; at -1 or
		// lower no request is made.
		if (sgc.user_like > -1) {
			this.controller.getWebserviceAPISubController().putSocialGroupThreadCommentLike(sgc.id, false);
		}
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupComment item) {
		return item.added_time;
	}

	@Override
	@Nullable
	protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(SocialGroupComment item) {
		// No category icon or text exists for these comments, so both hooks return null.
		return null;
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupComment item) {
		return null;
	}

	@Override
	protected int getCommentsCount(SocialGroupComment item) {
		// Always 0, consistent with the 0 passed to setLikeButtonText in likeButtonAction.
		return 0;
	}

	@Override
	protected String getImageThumbUrl(SocialGroupComment item) {
		return WallImage.getImageThumbUrl(item.image_list);
	}

	@Override
	protected String getImageUrl(SocialGroupComment item) {
		return WallImage.getImageUrl(item.image_list);
	}

	@Override
	protected List<String> getImagesThumbUrl(SocialGroupComment item) {
		return WallImage.getImagesThumbUrl(item.image_list);
	}

	@Override
	protected List<String> getImagesUrl(SocialGroupComment item) {
		return WallImage.getImagesUrl(item.image_list);
	}

	@Override
	protected int getLikesCount(SocialGroupComment item) {
		return item.likes;
	}

	@Override
	protected String getMessageText(SocialGroupComment item) {
		// The displayed text is the comment field.
		return item.comment;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupComment item) {
		return item.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupComment item) {
		return item.display_name;
	}

	@Override
	protected int getUserId(SocialGroupComment item) {
		return item.user_id;
	}

	@Override
	protected int getWallPostId(SocialGroupComment item) {
		return item.id;
	}

	@Override
	protected boolean hasImage(SocialGroupComment item) {
		return item.has_image;
	}

	@Override
	protected boolean hasMultiImages(SocialGroupComment item) {
		return WallImage.hasMultiImages(item.image_list);
	}

	@Override
	protected boolean isCurrentUserLike(SocialGroupComment item) {
		// Only 1 counts as liked; 0 and negative values show as not liked.
		return item.user_like == 1;
	}

	@Override
	protected boolean isHiddenPost(SocialGroupComment item) {
		return item.is_hidden;
	}

	@Override
	protected void likeButtonAction(WallPostViewHolder wpvh, SocialGroupComment sgc) {
		// liking / unliking
		int delta;
		// Anything below 1 is treated as not liked. Trace: user_like -1 with likes 0 becomes
		// user_like 1 with likes 1 and sends true; pressing again gives 0 and 0 and sends null.
		if (sgc.user_like < 1) {
			// liking
			sgc.user_like = 1;
			delta = 1;
		}
		else {
			// unliking
			sgc.user_like = 0;
			delta = -1;
		}
		sgc.likes += delta;

		// The button is redrawn from the updated local values, with 0 as the comment count, before
		// the server responds.
		this.setLikeButtonText(sgc, sgc.user_like == 1, this.hasImage(sgc), sgc.likes, 0, wpvh);

		// true for a like, null for an unlike; false is reserved for flagInappropriateAction.
		this.controller.getWebserviceAPISubController().putSocialGroupThreadCommentLike(sgc.id, (delta == 1 ? true : null));
	}

	@Override
	protected void performWhoLikedRequest(int postId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		// The id and paging range are forwarded unchanged to the social-group comment likes
		// request.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(postId, start, end, callback);
	}

	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		// The page request is scoped to the parent thread's id, with start and end forwarded from
		// the base adapter.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadComments(this.parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> _list) {
				// A null response becomes a null result for the callback. Otherwise only the inner
				// resourcesList is passed on.
				if (_list == null) {
					_callback.result(null);
				}
				else {
					_callback.result(_list.resourcesList);
				}
			}
		});
	}
}
