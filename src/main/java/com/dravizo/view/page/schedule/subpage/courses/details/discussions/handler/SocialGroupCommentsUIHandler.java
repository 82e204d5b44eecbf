/*
 * Shows the comments of one group discussion thread as rows under a summary header for the thread,
 * and each comment can expand its sub-comments in place. The shared base class drives loading and
 * display through the overrides here. fetchBaseItems pages comments from the web service,
 * fetchChildrenItems loads one comment's replies, and the ...ToUIBParams methods turn each item
 * into row parameters. New comments are sent through the poster set in createParams. Sub-comments
 * posted elsewhere arrive through the model listener registered in the constructor and are handed
 * to handleChildItemAdded.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDSubCommentsSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;

import java.util.List;

public class SocialGroupCommentsUIHandler extends AbstractSocialPostUIHandler<SocialGroupThread, SocialGroupComment, SocialGroupSubComment> {


	public SocialGroupCommentsUIHandler(@NonNull OLLController controller, @NonNull AbstractPage parentPage, @NonNull SocialGroupThread socialGroupThread, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroupThread, socialPostGlobalParams);

		// The listener is registered on the parent page, so a sub-comment posted from the reply
		// page opened below is passed to handleChildItemAdded here.
		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupThreadSubCommentPosted(SocialGroupSubComment subComment) {
				SocialGroupCommentsUIHandler.this.handleChildItemAdded(subComment);
			}
		});
	}

	@Override
	@NonNull
	protected AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull final SocialGroupComment socialGroupComment, @Nullable SocialGroupComment selectedItem, @Nullable SocialGroupComment itemWithVisibleChildren) {

		// Selection compares references, so only the exact instance passed as selectedItem counts.
		// Expansion compares ids, so a different object for the same comment still shows as
		// expanded.
		boolean selected = socialGroupComment == selectedItem;
		boolean visibleChildren = itemWithVisibleChildren != null && itemWithVisibleChildren.id == socialGroupComment.id;

		return AbstractUIBSocialGroupComment
				.createViewParamsFromSocialGroupComment(this.controller.getMainActivity(), false, socialGroupComment, selected, visibleChildren)
				.setOnCommentsClickAction(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENTS_VIEW) {
					@Override
					public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
						SocialGroupCommentsUIHandler.this.toggleChildrenVisible(socialGroupComment);
						callback.onUIActionCompleted();
					}
				})
				.setOnReplyClickAction(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_REPLY) {
					@Override
					public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
						MainView mainView = SocialGroupCommentsUIHandler.this.controller.getMainView();
						mainView.openPage(new SchoolCourseDSubCommentsSubPage(mainView, socialGroupComment, SocialGroupCommentsUIHandler.this.handlerParams.socialPostGlobalParams));
						callback.onUIActionCompleted();
					}
				});
	}

	@Override
	@NonNull
	protected AbstractUIBSocialPost.Params childItemToUIBParams(@NonNull SocialGroupSubComment socialGroupSubComment) {
		// Sub-comment rows are built with selected and expanded both false.
		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(this.controller.getMainActivity(), false, socialGroupSubComment, false, false);
	}

	@Override
	@NonNull
	protected SocialPostUIHandlerParams<SocialGroupThread, SocialGroupComment> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
		// The poster builds a local comment from the typed text and sends the real post to the web
		// service.
		return new SocialPostUIHandlerParams<SocialGroupThread, SocialGroupComment>(socialPostGlobalParams).setUiHandlerPoster(new SocialPostUIHandlerPoster<SocialGroupThread, SocialGroupComment>() {

			@Override
			@Nullable
			SocialGroupComment createTmpLocalMessage(@NonNull SocialGroupThread parentItem, @NonNull String content) {
				User currentUser = SocialGroupCommentsUIHandler.this.controller.getSessionManager().getCurrentUser();
				// Without a signed-in user, no local comment is built and null is returned.
				if (currentUser == null) {
					return null;
				}

				// The local comment is made only from local data: the user's id and username, the
				// thread id and the typed content.
				return new SocialGroupComment(currentUser.id, parentItem.id, currentUser.username, content);
			}

			@Override
			void postMessage(@NonNull SocialGroupThread parentItem, @NonNull String content, @NonNull final CallbackNN<Tuple2<Integer, SocialGroupComment>> callback) {
				// With no signed-in user the method returns before any request is made, and the
				// callback is not invoked.
				if (SocialGroupCommentsUIHandler.this.controller.getSessionManager().getCurrentUser() == null) {
					return;
				}
				// The academic account id is optional. It stays null unless both the courses
				// academic account info and its account are present.
				Integer academicAccountId = null;
				AcademicAccountInfo courseAAInfo = SocialGroupCommentsUIHandler.this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
				if (courseAAInfo != null) {
					AcademicAccount aa = courseAAInfo.getAcademicAccount();
					if (aa != null) {
						academicAccountId = aa.id;
					}
				}

				SocialGroupCommentsUIHandler.this.controller.getWebserviceAPISubController().postSocialGroupThreadComment(academicAccountId, parentItem.id, content, null, new PostRequestCallBack<SocialGroupComment>() {
					@Override
					protected void requestResult(@Nullable final SocialGroupComment resource, final int httpErrorCode, String errorMessage) {
						// The web-service result is moved onto the main thread with runOnUiThread
						// before the callback runs. The tuple pairs the HTTP code with the
						// returned comment, which may be null.
						SocialGroupCommentsUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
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
	protected void fetchBaseItems(@NonNull SocialGroupThread parent, int offset, int limit, @NonNull final com.dravizo.utils.Callback<List<SocialGroupComment>> callback) {
		// Comments are paged by offset and limit. A null resource reaches the callback as a null
		// list, not an empty one.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadComments(parent.id, offset, limit, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> resource) {
				callback.result(resource == null ? null : resource.resourcesList);
			}
		});
	}
	@Override
	protected void fetchChildrenItems(@NonNull SocialGroupComment baseItem, @NonNull final com.dravizo.utils.Callback<List<SocialGroupSubComment>> callback) {
		// Unlike comments, all sub-comments of a comment are fetched in one request with no offset
		// or limit, and a null resource gives a null list.
		this.controller.getWebserviceAPISubController().getAllSocialGroupCommentSubComments(baseItem.id, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resource) {
				callback.result(resource == null ? null : resource.resourcesList);
			}
		});
	}

	@Override
	protected int getBaseItemId(@NonNull SocialGroupComment socialGroupComment) {
		return socialGroupComment.id;
	}

	@Override
	@Nullable
	Integer getBaseItemId(AbstractUIBSocialPost.Params socialPostParams) {
		if (socialPostParams instanceof AbstractUIBSocialGroupComment.Params) {
			FeedPostComment feedPostComment = ((AbstractUIBSocialGroupComment.Params) socialPostParams).feedPostComment;
			if (feedPostComment instanceof SocialGroupComment) {
				return ((SocialGroupComment) feedPostComment).id;
			}
		}
		return null;
	}

	@Override
	@Nullable
	Integer getChildItemParentId(@NonNull SocialGroupSubComment socialGroupSubComment) {
		// A sub-comment points at its comment through comment_id.
		return socialGroupSubComment.comment_id;
	}

	@Override
	@Nullable
	Integer getChildItemParentId(@Nullable AbstractUIBSocialPost.Params socialPostParams) {
		if (socialPostParams instanceof AbstractUIBSocialGroupComment.Params) {
			FeedPostComment feedPostComment = ((AbstractUIBSocialGroupComment.Params) socialPostParams).feedPostComment;
			if (feedPostComment instanceof SocialGroupSubComment) {
				return ((SocialGroupSubComment) feedPostComment).comment_id;
			}
		}
		return null;
	}

	@Override
	boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params socialPostParams) {
		if (socialPostParams instanceof AbstractUIBSocialGroupComment.Params) {
			return ((AbstractUIBSocialGroupComment.Params) socialPostParams).feedPostComment instanceof SocialGroupComment;
		}
		return false;
	}

	@Override
	@Nullable
	protected AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroupThread parentItem) {
		// The thread heads the list as a summary, built from the thread itself.
		return AbstractUIBSocialGroupThread.createSummaryViewParamsFromSocialGroupThread(this.controller.getMainActivity(), parentItem);
	}
}
