/*
 * Adapts campus wall comments to the generic comments adapter, which also holds the parent thread
 * as parentWallPost. Both deleting a comment and loading a page of comments need that parent's id.
 * Comments cannot be commented on: canPostComments returns false and the comment count is 0. Likes
 * are applied locally first and then sent. A loaded page is unwrapped from its
 * ResourcesListResource before being handed to the base adapter's callback.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public class CampusThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<CampusWallComment, CampusWallThread> {

	public CampusThreadCommentListAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshListViewContainer, AbstractFeedPostListViewAdapter<CampusWallThread> parentThreadWallPostsAdapter, CampusWallThread cwt, Integer feedPostWhoLikedAdapterItemIdInt) {
		super(mainView, parentPage, pullToRefreshListViewContainer, parentThreadWallPostsAdapter, cwt, feedPostWhoLikedAdapterItemIdInt);
	}

	@Override
	protected boolean canPostComments(CampusWallComment item) {
		// Comments never accept replies, whatever the item.
		return false;
	}

	@Override
	protected void deleteAction(final CampusWallComment cwc) {

		// The row is removed on the UI thread first, then the delete request is sent with both the
		// parent thread id and the comment id.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(cwc);
				controller.getWebserviceAPISubController().deleteCampusWallComment(CampusThreadCommentListAdapter.this.parentWallPost.id, cwc.id);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(CampusWallComment cwc) {
		if (cwc.user_like > -1) {
			// Sends false on the comment like endpoint, but only when user_like is above -1;
			// otherwise nothing is sent.
			this.controller.getWebserviceAPISubController().putLikeCampusWallComment(cwc.id, false);
		}
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallComment item) {
		return item.added_time;
	}

	@Override
	@Nullable
	protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(CampusWallComment item) {
		// Comments carry no category, so both hooks return null.
		return null;
	}

	@Override
	protected CharSequence getCategoryText(CampusWallComment item) {
		return null;
	}

	@Override
	protected int getCommentsCount(CampusWallComment item) {
		// Always 0, which matches the 0 passed as the comment count to setLikeButtonText below.
		return 0;
	}

	@Override
	protected String getImageThumbUrl(CampusWallComment item) {
		return WallImage.getImageThumbUrl(item.image_list);
	}

	@Override
	protected String getImageUrl(CampusWallComment item) {
		return WallImage.getImageUrl(item.image_list);
	}

	@Override
	protected List<String> getImagesThumbUrl(CampusWallComment item) {
		return WallImage.getImagesThumbUrl(item.image_list);
	}

	@Override
	protected List<String> getImagesUrl(CampusWallComment item) {
		return WallImage.getImagesUrl(item.image_list);
	}

	@Override
	protected int getLikesCount(CampusWallComment item) {
		return item.likes;
	}

	@Override
	protected String getMessageText(CampusWallComment item) {
		// The text comes from the comment field, not from a message field as on threads.
		return item.comment;
	}

	@Override
	protected String getUserAvatarUrl(CampusWallComment item) {
		return item.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(CampusWallComment item) {
		return item.display_name;
	}

	@Override
	protected int getUserId(CampusWallComment item) {
		return item.user_id;
	}

	@Override
	protected int getWallPostId(CampusWallComment item) {
		return item.id;
	}

	@Override
	protected boolean hasImage(CampusWallComment item) {
		return item.has_image;
	}

	@Override
	protected boolean hasMultiImages(CampusWallComment item) {
		return WallImage.hasMultiImages(item.image_list);
	}

	@Override
	protected boolean isCurrentUserLike(CampusWallComment cwt) {
		return cwt.user_like == 1;
	}

	@Override
	protected boolean isHiddenPost(CampusWallComment item) {
		return item.is_hidden;
	}

	@Override
	protected void likeButtonAction(WallPostViewHolder wpvh, CampusWallComment cwc) {
		// liking / unliking
		int delta;
		// A user_like below 1, including -1, means not yet liked. Trace: likes 2 with user_like 0
		// becomes likes 3 with user_like 1 and sends true; pressing again gives likes 2, user_like
		// 0 and sends null.
		if (cwc.user_like < 1) {
			// liking
			cwc.user_like = 1;
			delta = 1;
		}
		else {
			// unliking
			cwc.user_like = 0;
			delta = -1;
		}
		cwc.likes += delta;

		// The button is refreshed from the already updated local state, with 0 as the comment
		// count.
		this.setLikeButtonText(cwc, cwc.user_like == 1, this.hasImage(cwc), cwc.likes, 0, wpvh);

		// Liking sends true and unliking sends null; false is sent only by
		// flagInappropriateAction.
		this.controller.getWebserviceAPISubController().putLikeCampusWallComment(cwc.id, (delta == 1 ? true : null));
	}

	@Override
	protected void performWhoLikedRequest(int postId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		// The id and paging range are forwarded unchanged to the campus comment likes request.
		this.controller.getWebserviceAPISubController().getCampusWallCommentLikes(postId, start, end, callback);
	}

	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<CampusWallComment>> _callback) {
		// The request is scoped to the parent thread's id, with the base adapter's start and end
		// passed through.
		this.controller.getWebserviceAPISubController().getCampusWallComments(this.parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> _list) {
				// A null resource is passed on as null, so the base adapter sees the missing
				// result. Otherwise only the inner resourcesList is handed over, without its
				// wrapper.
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
