/*
 * Lists the sub-comments of one group comment as a flat, paged list headed by that comment, and
 * posts new sub-comments. The child type is Void, so rows have no further level, and no child
 * fetching or parent-id mapping is overridden here. Unlike the comments handler, the constructor
 * registers no model listener. New entries come through the poster set in createParams.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;

import java.util.List;

public class SocialGroupSubCommentsUIHandler extends AbstractSocialPostUIHandler<SocialGroupComment, SocialGroupSubComment, Void> {


	public SocialGroupSubCommentsUIHandler(@NonNull OLLController controller, @NonNull AbstractPage parentPage, @NonNull SocialGroupComment socialGroupComment, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroupComment, socialPostGlobalParams);
	}

	@Override
	@NonNull
	protected AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull SocialGroupSubComment socialGroupSubComment, @Nullable SocialGroupSubComment selectedItem, @Nullable SocialGroupSubComment itemWithVisibleChildren) {
		// Selection compares references, so only the same instance counts, while expansion
		// compares ids.
		boolean selected = socialGroupSubComment == selectedItem;
		boolean visibleChildren = itemWithVisibleChildren != null && itemWithVisibleChildren.id == socialGroupSubComment.id;

		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(this.controller.getMainActivity(), false, socialGroupSubComment, selected, visibleChildren);
	}

	@Override
	@NonNull
	protected SocialPostUIHandlerParams<SocialGroupComment, SocialGroupSubComment> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {

		// The poster mirrors the one for comments but targets a single comment, so replies are
		// linked to it.
		return new SocialPostUIHandlerParams<SocialGroupComment, SocialGroupSubComment>(socialPostGlobalParams).setUiHandlerPoster(new SocialPostUIHandlerPoster<SocialGroupComment, SocialGroupSubComment>() {

			@Override
			@Nullable
			SocialGroupSubComment createTmpLocalMessage(@NonNull SocialGroupComment parentItem, @NonNull String content) {
				User currentUser = SocialGroupSubCommentsUIHandler.this.controller.getSessionManager().getCurrentUser();
				// Without a signed-in user, no local sub-comment is built and null is returned.
				if (currentUser == null) {
					return null;
				}

				// Here parentItem.id is the id of the comment being replied to, so the local
				// sub-comment is tied to it.
				return new SocialGroupSubComment(currentUser.id, parentItem.id, currentUser.username, content);
			}

			@Override
			void postMessage(@NonNull SocialGroupComment parentItem, @NonNull String content, @NonNull final CallbackNN<Tuple2<Integer, SocialGroupSubComment>> callback) {
				// With no signed-in user the method returns before any request, and the callback
				// is not called.
				if (SocialGroupSubCommentsUIHandler.this.controller.getSessionManager().getCurrentUser() == null) {
					return;
				}
				// The academic account id stays null unless both the courses academic account info
				// and its account are present.
				Integer academicAccountId = null;
				AcademicAccountInfo courseAAInfo = SocialGroupSubCommentsUIHandler.this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
				if (courseAAInfo != null) {
					AcademicAccount aa = courseAAInfo.getAcademicAccount();
					if (aa != null) {
						academicAccountId = aa.id;
					}
				}

				// The post goes to postSocialGroupThreadSubComment. Its result is relayed on the
				// main thread as a tuple of the HTTP code and the sub-comment, which may be null.
				SocialGroupSubCommentsUIHandler.this.controller.getWebserviceAPISubController().postSocialGroupThreadSubComment(academicAccountId, parentItem.id, content, new PostRequestCallBack<SocialGroupSubComment>() {
					@Override
					protected void requestResult(@Nullable final SocialGroupSubComment resource, final int httpErrorCode, String errorMessage) {
						SocialGroupSubCommentsUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.result(new Tuple2<>(httpErrorCode, resource));
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void fetchBaseItems(@NonNull SocialGroupComment parent, int offset, int limit, @NonNull final com.dravizo.utils.Callback<List<SocialGroupSubComment>> callback) {
		// Paged by offset and limit. This callback overload also receives the HTTP code and
		// message, which are not used, and a null resource gives a null list.
		this.controller.getWebserviceAPISubController().getSocialGroupCommentSubComments(parent.id, offset, limit, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resource, int httpErrorCode, String errorMessage) {
				callback.result(resource == null ? null : resource.resourcesList);
			}
		});
	}

	@Override
	protected int getBaseItemId(@NonNull SocialGroupSubComment socialGroupSubComment) {
		return socialGroupSubComment.id;
	}

	@Override
	boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params socialPostParams) {
		// Only comment params whose feedPostComment is a SocialGroupSubComment count as base rows.
		if (socialPostParams instanceof AbstractUIBSocialGroupComment.Params) {
			return ((AbstractUIBSocialGroupComment.Params) socialPostParams).feedPostComment instanceof SocialGroupSubComment;
		}
		return false;
	}

	@Override
	@Nullable
	protected AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroupComment parentItem) {
		// The parent comment heads the list. It is built with true as the second argument, where
		// rows pass false, and is never selected or expanded.
		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(this.controller.getMainActivity(), true, parentItem, false, false);
	}
}
