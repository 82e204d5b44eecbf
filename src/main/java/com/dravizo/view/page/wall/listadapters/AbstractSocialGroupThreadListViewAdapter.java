/*
 * Adapts social-group threads to the generic feed post list adapter. Each getter maps a
 * SocialGroupThread field, or a WallImage helper over its image_list, to what the base adapter
 * renders. User actions become either a page opened through parentPage or a web service call
 * through the controller. A like updates the local item first, redraws the button, and only then
 * sends the request. Refreshing one item fetches it by id and returns it through queryResult.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;

import java.util.List;

public abstract class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {

	public AbstractSocialGroupThreadListViewAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshListViewContainer, Integer feedPostWhoLikedAdapterItemIdInt) {
		super(mainView, parentPage, pullToRefreshListViewContainer, feedPostWhoLikedAdapterItemIdInt);
	}

	@Override
	protected boolean canPostComments(SocialGroupThread sgt) {
		// Membership is inferred from whether the group can be found in the current user's
		// content, so a null lookup means the user is not a member.
		SocialGroup sg = this.controller.getModel().getUserContent().getSocialGroupById(sgt.group_id);
		boolean isMember = sg != null;
		// Testing isMember first short-circuits the expression, so sg.member_type is never read
		// when sg is null.
		boolean canPostBecauseAllowedCommentingMinimumMemberType = isMember && sg.member_type >= sg.min_commenting_member_type;

		// A member below the minimum commenting type can still post once the thread already has
		// comments. For example, member_type 1, min 2 and comment_count 3 gives true, but
		// comment_count 0 gives false. A non-member always gets false.
		return isMember && (canPostBecauseAllowedCommentingMinimumMemberType || sgt.comment_count != 0);
	}

	@Override
	protected void commentsButtonAction(SocialGroupThread sgt) {
		this.parentPage.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, sgt));
	}

	@Override
	protected void deleteAction(final SocialGroupThread sgt) {

		// The row is removed from the adapter on the UI thread before the delete request is
		// issued, so it disappears without waiting for the server.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(sgt);
				controller.getWebserviceAPISubController().deleteSocialGroupThread(sgt.id);
			}
		});
	}

	@Override
	protected void editAction(SocialGroupThread sgt) {
		this.parentPage.openPage(new CreateSGTSubPage(this.mainView, sgt));
	}

	@Override
	protected void flagInappropriateAction(SocialGroupThread sgt) {
		// This reuses the like endpoint with false, and only when user_like is above -1, so an
		// item already at -1 or lower sends no request.
		if (sgt.user_like > -1) {
			this.controller.getWebserviceAPISubController().putSocialGroupThreadLike(sgt.id, false);
		}
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupThread item) {
		return item.added_time;
	}

	@Override
	@Nullable
	protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(SocialGroupThread sgt) {
		// Social-group threads have no category, so both the icon and the text hooks return null.
		return null;
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupThread sgt) {
		return null;
	}

	@Override
	protected int getCommentsCount(SocialGroupThread sgt) {
		return sgt.comment_count;
	}

	@Override
	protected String getImageThumbUrl(SocialGroupThread sgt) {
		return WallImage.getImageThumbUrl(sgt.image_list);
	}

	@Override
	protected String getImageUrl(SocialGroupThread sgt) {
		return WallImage.getImageUrl(sgt.image_list);
	}

	@Override
	protected List<String> getImagesThumbUrl(SocialGroupThread sgt) {
		return WallImage.getImagesThumbUrl(sgt.image_list);
	}

	@Override
	protected List<String> getImagesUrl(SocialGroupThread sgt) {
		return WallImage.getImagesUrl(sgt.image_list);
	}

	@Override
	protected int getLikesCount(SocialGroupThread sgt) {
		return sgt.likes;
	}

	@Override
	protected String getMessageText(SocialGroupThread sgt) {
		return sgt.message;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupThread sgt) {
		return sgt.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupThread sgt) {
		return sgt.display_name;
	}

	@Override
	protected int getUserId(SocialGroupThread sgt) {
		return sgt.user_id;
	}

	@Override
	protected int getWallPostId(SocialGroupThread sgt) {
		return sgt.id;
	}

	@Override
	protected boolean hasImage(SocialGroupThread sgt) {
		return sgt.has_image;
	}

	@Override
	protected boolean hasMultiImages(SocialGroupThread sgt) {
		return WallImage.hasMultiImages(sgt.image_list);
	}

	@Override
	protected boolean isCommentAdapter() {
		// Marks this adapter as listing posts rather than comments.
		return false;
	}

	@Override
	protected boolean isCurrentUserLike(SocialGroupThread sgt) {
		// Only the value 1 counts as liked; 0 and negative values do not.
		return sgt.user_like == 1;
	}

	@Override
	protected boolean isHiddenPost(SocialGroupThread sgt) {
		return sgt.is_hidden;
	}

	@Override
	protected void likeButtonAction(WallPostViewHolder wpvh, SocialGroupThread sgt) {
		// liking / unliking
		int delta;
		// Any value below 1, including -1, is treated as not liked. Trace: user_like 0 and likes 4
		// become 1 and 5 and send true; a second press gives 0 and 4 and sends null.
		if (sgt.user_like < 1) {
			// liking
			sgt.user_like = 1;
			delta = 1;
		}
		else {
			// unliking
			sgt.user_like = 0;
			delta = -1;
		}
		sgt.likes += delta;

		// The button is redrawn from the locally updated values before any server reply arrives.
		this.setLikeButtonText(sgt, sgt.user_like == 1, this.hasImage(sgt), sgt.likes, sgt.comment_count, wpvh);

		// Liking sends true and unliking sends null; false is sent only by
		// flagInappropriateAction.
		this.controller.getWebserviceAPISubController().putSocialGroupThreadLike(sgt.id, (delta == 1 ? true : null));
	}

	@Override
	protected void performWhoLikedRequest(int postId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		// The post id and paging range are forwarded unchanged.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadLikes(postId, start, end, callback);
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		// The item id is kept in the closure so queryResult can match the fetched thread to its
		// row.
		this.controller.getWebserviceAPISubController().getSocialGroupThread(_itemId,
				new GetRequestCallBack<SocialGroupThread>() {
					@Override
					public void requestResult(SocialGroupThread _result) {
						queryResult(_itemId, _result);
					}
				});
	}
}
