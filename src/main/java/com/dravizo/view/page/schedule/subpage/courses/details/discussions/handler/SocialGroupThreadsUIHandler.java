/*
 * Lists the discussion threads of one social group as paged, clickable rows, each of which opens
 * that thread's comments page. Comments are the child type. A comment posted elsewhere reaches
 * this list through the model listener registered in the constructor, and getChildItemParentId
 * ties it to its thread. createParams enables row clicks and sets no poster, and
 * parentItemToUIBParams gives no header params for the group.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDCommentsSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.dravizo.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import java.util.List;

public class SocialGroupThreadsUIHandler extends AbstractSocialPostUIHandler<SocialGroup, SocialGroupThread, SocialGroupComment> {


	public SocialGroupThreadsUIHandler(@NonNull OLLController controller, @NonNull AbstractPage parentPage, @NonNull SocialGroup socialGroup, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroup, socialPostGlobalParams);

		// Comments posted from a thread's comments page are reported through the parent page's
		// model and handed to handleChildItemAdded.
		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment socialGroupComment) {
				SocialGroupThreadsUIHandler.this.handleChildItemAdded(socialGroupComment);
			}
		});
	}

	@Override
	@NonNull
	protected AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull final SocialGroupThread socialGroupThread, @Nullable SocialGroupThread selectedItem, @Nullable SocialGroupThread itemWithVisibleChildren) {
		// Thread rows use the raw thread params with ellipsized text, so long thread text is cut
		// short in the list.
		UIBSocialGroupThreadRaw.Params out = new UIBSocialGroupThreadRaw.Params(this.controller.getMainActivity(), socialGroupThread);
		// A row click opens the comments page for that thread, passing on the same global params
		// object, then reports the UI action complete.
		out.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				MainView mainView = SocialGroupThreadsUIHandler.this.controller.getMainView();
				mainView.openPage(new SchoolCourseDCommentsSubPage(mainView, socialGroupThread, SocialGroupThreadsUIHandler.this.handlerParams.socialPostGlobalParams));
				callback.onUIActionCompleted();
			}
		});
		out.setTextEllipsized(true);
		return out;
	}

	@Override
	@NonNull
	protected SocialPostUIHandlerParams<SocialGroup, SocialGroupThread> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
		// Row clicks are turned on to match the click listener set on each row. No poster is
		// attached.
		return new SocialPostUIHandlerParams<SocialGroup, SocialGroupThread>(socialPostGlobalParams).setRowClicksAllowed(true);
	}

	@Override
	protected void fetchBaseItems(@NonNull SocialGroup parent, int offset, int limit, @NonNull final com.dravizo.utils.Callback<List<SocialGroupThread>> callback) {
		// Threads are paged by offset and limit, with null as the fourth argument. A null resource
		// gives a null list.
		this.controller.getWebserviceAPISubController().getSocialGroupThreads(parent.id, offset, limit, null, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> resource) {
				callback.result(resource == null ? null : resource.resourcesList);
			}
		});
	}

	@Override
	@Nullable
	protected AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroup parentItem) {
		// Returns null, so no params are built for a group header.
		return null;
	}

	@Override
	protected int getBaseItemId(@NonNull SocialGroupThread socialGroupThread) {
		return socialGroupThread.id;
	}

	@Override
	@Nullable
	Integer getBaseItemId(AbstractUIBSocialPost.Params socialPostParams) {
		// Reads the thread id only from thread params; any other params give null.
		if (socialPostParams instanceof AbstractUIBSocialGroupThread.Params) {
			return ((AbstractUIBSocialGroupThread.Params) socialPostParams).socialGroupThread.id;
		}
		return null;
	}

	@Override
	@Nullable
	Integer getChildItemParentId(@NonNull SocialGroupComment childItem) {
		// A comment names its thread through group_thread_id.
		return childItem.group_thread_id;
	}

	@Override
	boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params socialPostParams) {
		// A row is a base row exactly when its params are thread params.
		return socialPostParams instanceof AbstractUIBSocialGroupThread.Params;
	}
}
