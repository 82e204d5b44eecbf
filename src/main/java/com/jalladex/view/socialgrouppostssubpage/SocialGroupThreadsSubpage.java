/*
 * Lists a social group's threads page by page; tapping a row opens that thread's page. The base
 * SocialGroupPostsSubpage calls fetchPage to load each page of threads. It keys threads with
 * getItemId and getParamsId and builds rows with createParams. createConfig is not overridden
 * here, so the base's configuration is used as it is.
 */
package com.jalladex.view.socialgrouppostssubpage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;

import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.coursediscussion.DiscussionThreadPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import java.util.List;

/**
 * The threads of a social group (course discussions). A thread row opens the thread's page; no
 * thread is posted from this list.
 */
public class SocialGroupThreadsSubpage extends SocialGroupPostsSubpage<SocialGroup, SocialGroupThread, SocialGroupComment> {
  
  /**
   * group is passed to the base as it is; fetchPage later reads its id.
   */
  public SocialGroupThreadsSubpage(@NonNull MainController host, @NonNull BasePage parentPage, @Nullable SocialGroup group, @NonNull PageLimit pageLimit) {
    super(host, parentPage, group, pageLimit);
  }
  
  @Override
  protected void fetchPage(@NonNull SocialGroup group, int start, int limit, @NonNull final ResultCallback<List<SocialGroupThread>> callback) {
    // The request takes the group id, the offset start, the page size limit and one null argument.
    host.getAccountController().getSocialGroupThreads(group.id, start, limit, null, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
      @Override
      protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> resource) {
        // A failed request is passed on as a null list, not as an empty one.
        callback.result(resource == null ? null : resource.resourcesList);
      }
    });
  }
  
  @Override
  protected int getItemId(@NonNull SocialGroupThread thread) {
    // The thread's server id keys its row.
    return thread.id;
  }
  
  @NonNull
  @Override
  protected AbstractUIBSocialPost.Params createParams(@NonNull final SocialGroupThread thread, @Nullable SocialGroupThread pending, @Nullable SocialGroupThread top) {
    // pending and top are not read here, so thread rows never show as syncing or highlighted.
    UIBSocialGroupThreadRaw.Params params = new UIBSocialGroupThreadRaw.Params(host.getActivity(), thread);
    params.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
      @Override
      public void onClickImpl(View view, @NonNull ClickCallback callback) {
        // thread is final so that each row opens the thread it was built for; the page is opened
        // on top of the parent page with the config's host.
        parentPage.openPage(new DiscussionThreadPage(host.getMainViewManager(), thread, config.host));
        callback.complete();
      }
    });
    // The list shows shortened text; the thread's page shows all of it.
    params.setTextEllipsized(true);
    return params;
  }
  
  @Nullable
  @Override
  protected AbstractUIBSocialPost.Params createParentParams(@NonNull SocialGroup group) {
    // A group has no header row above its threads.
    return null;
  }
  
  @Nullable
  @Override
  Integer getParamsId(AbstractUIBSocialPost.Params params) {
    // Only thread rows have an id here; any other params give null.
    return params instanceof AbstractUIBSocialGroupThread.Params ? ((AbstractUIBSocialGroupThread.Params) params).socialGroupThread.id : null;
  }
  
  @Nullable
  @Override
  Integer getCommentKey(@NonNull SocialGroupComment comment) {
    // A comment is matched to its thread by the comment's group_thread_id.
    return comment.group_thread_id;
  }
  
  @Override
  boolean isTopLevel(@NonNull AbstractUIBSocialPost.Params params) {
    // Every thread row is top level.
    return params instanceof AbstractUIBSocialGroupThread.Params;
  }
}
