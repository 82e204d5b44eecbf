/*
 * Shows one social group thread as a summary header, then its comments, and can show each
 * comment's replies under it. The base SocialGroupPostsSubpage pages comments in through fetchPage
 * and posts new ones through the fetcher from createConfig. It builds comment rows with
 * createParams, where the comments action passes the comment to onNewItem and the reply action
 * opens the comment's own page. fetchChildren loads a comment's replies, and buildParams turns
 * each into a row. getParamsId, getCollapseKey and getCommentKey tie each reply row to its
 * comment's id.
 */
package com.jalladex.view.socialgrouppostssubpage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;

import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.coursediscussion.DiscussionCommentPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;

import java.util.List;

/**
 * One social group thread (course discussion): the thread as a summary header, then its comments.
 * A comment's replies are shown in place under it; replying to a comment opens the comment's page.
 * Comments are written in the reply box.
 */
public class SocialGroupThreadSubpage extends SocialGroupPostsSubpage<SocialGroupThread, SocialGroupComment, SocialGroupSubComment> {
  
  /**
   * The thread becomes the base's parent item, passed back to fetchPage and createParentParams.
   */
  public SocialGroupThreadSubpage(@NonNull MainController host, @NonNull BasePage parentPage, @NonNull SocialGroupThread thread, @NonNull PageLimit pageLimit) {
    super(host, parentPage, thread, pageLimit);
  }
  
  @NonNull
  @Override
  FetchConfig<SocialGroupThread, SocialGroupComment> createConfig(@NonNull PageLimit limit) {
    // Keeps the base configuration for this limit and only swaps in this page's fetcher.
    return super.createConfig(limit).setFetcher(new PostFetcher<SocialGroupThread, SocialGroupComment>() {
      @Nullable
      @Override
      SocialGroupComment findCached(@NonNull SocialGroupThread thread, @NonNull String text) {
        // The local stand-in shown while the comment is sent; none without a signed-in user.
        User user = host.getUserController().getCurrentUser();
        // The comment is built from the user's id and username, the thread id and the typed text,
        // so it can be drawn before the server answers.
        return user == null ? null : new SocialGroupComment(user.id, thread.id, user.username, text);
      }
      
      @Override
      void requestItems(@NonNull SocialGroupThread thread, @NonNull String text, @NonNull final ResultCallback2<Tuple2<Integer, SocialGroupComment>> callback) {
        // With no signed-in user nothing is sent and the callback is not called.
        if (host.getUserController().getCurrentUser() == null) {
          return;
        }
        // The two null arguments are passed to the account controller as they are.
        host.getAccountController().createSocialGroupThreadComment(null, thread.id, text, null, new PostRequestCallBack<SocialGroupComment>() {
          @Override
          protected void requestResult(@Nullable final SocialGroupComment comment, final int httpCode, String responseBody) {
            // The HTTP code is delivered together with the comment, which may be null, and always
            // on the activity's UI thread.
            host.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                callback.result(new Tuple2<>(httpCode, comment));
              }
            });
          }
        });
      }
    });
  }
  
  @Override
  protected void fetchPage(@NonNull SocialGroupThread thread, int start, int limit, @NonNull final ResultCallback<List<SocialGroupComment>> callback) {
    // Loads one page of the thread's comments, from offset start with at most limit entries, as
    // the request receives them.
    host.getAccountController().getSocialGroupThreadComments(thread.id, start, limit, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
      @Override
      protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> resource) {
        // A failed request is passed on as a null list, not as an empty one.
        callback.result(resource == null ? null : resource.resourcesList);
      }
    });
  }
  
  @Override
  void fetchChildren(@NonNull SocialGroupComment comment, @NonNull final ResultCallback<List<SocialGroupSubComment>> callback) {
    // Takes only the comment id and no offset, so every reply of the comment arrives in one
    // request.
    host.getAccountController().getAllSocialGroupSubComments(comment.id, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
      @Override
      protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resource) {
        // A failed request is passed on as a null list.
        callback.result(resource == null ? null : resource.resourcesList);
      }
    });
  }
  
  @Override
  protected int getItemId(@NonNull SocialGroupComment comment) {
    // The comment's server id keys its row; the same id is what getCollapseKey and getCommentKey
    // give for its replies.
    return comment.id;
  }
  
  /** The comment being sent shows as syncing; the one just posted is highlighted. */
  @NonNull
  @Override
  protected AbstractUIBSocialPost.Params createParams(@NonNull final SocialGroupComment comment, @Nullable SocialGroupComment pending, @Nullable SocialGroupComment top) {
    // pending is compared by reference, so only the object the fetcher built shows as syncing; top
    // is matched by id.
    return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(host.getActivity(), false, comment, comment == pending, top != null && top.id == comment.id)
        .setOnCommentsClickAction(new ActionClickListener(OLLAAppAction.THREAD_COMMENTS_VIEW) {
          @Override
          public void onClickImpl(View view, @NonNull ClickCallback callback) {
            // comment is final so that each row's listener keeps the comment it was built for.
            onNewItem(comment);
            callback.complete();
          }
        })
        .setOnReplyClickAction(new ActionClickListener(OLLAAppAction.THREAD_COMMENT_REPLY) {
          @Override
          public void onClickImpl(View view, @NonNull ClickCallback callback) {
            // The comment's page is opened on top of the parent page and gets the config's host.
            parentPage.openPage(new DiscussionCommentPage(host.getMainViewManager(), comment, config.host));
            callback.complete();
          }
        });
  }
  
  @Nullable
  @Override
  AbstractUIBSocialPost.Params buildParams(@NonNull SocialGroupSubComment reply) {
    // Reply rows are never syncing or highlighted, and no click actions are set on them here.
    return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(host.getActivity(), false, reply, false, false);
  }
  
  @Nullable
  @Override
  protected AbstractUIBSocialPost.Params createParentParams(@NonNull SocialGroupThread thread) {
    // The thread's summary params form the header above the comments.
    return AbstractUIBSocialGroupThread.createSummaryViewParamsFromSocialGroupThread(host.getActivity(), thread);
  }
  
  /** The id of a comment row; reply rows and the thread header have none. */
  @Nullable
  @Override
  Integer getParamsId(AbstractUIBSocialPost.Params params) {
    if (params instanceof AbstractUIBSocialGroupComment.Params && ((AbstractUIBSocialGroupComment.Params) params).feedPostComment instanceof SocialGroupComment) {
      // For params holding a comment with id 7, this gives 7; any other params give null.
      return ((SocialGroupComment) ((AbstractUIBSocialGroupComment.Params) params).feedPostComment).id;
    }
    return null;
  }
  
  /** The comment a reply row belongs to; other rows have none. */
  @Nullable
  @Override
  Integer getCollapseKey(@Nullable AbstractUIBSocialPost.Params params) {
    if (params instanceof AbstractUIBSocialGroupComment.Params && ((AbstractUIBSocialGroupComment.Params) params).feedPostComment instanceof SocialGroupSubComment) {
      // For a reply whose comment_id is 12, this gives 12, which is the id of its comment's row
      // and the value getCommentKey gives for that reply.
      return ((SocialGroupSubComment) ((AbstractUIBSocialGroupComment.Params) params).feedPostComment).comment_id;
    }
    return null;
  }
  
  @Nullable
  @Override
  Integer getCommentKey(@NonNull SocialGroupSubComment reply) {
    // Links a reply to the comment it answers by that comment's id.
    return reply.comment_id;
  }
  
  @Override
  boolean isTopLevel(@NonNull AbstractUIBSocialPost.Params params) {
    // Comment rows are the top level; the header and the reply rows are not.
    return params instanceof AbstractUIBSocialGroupComment.Params && ((AbstractUIBSocialGroupComment.Params) params).feedPostComment instanceof SocialGroupComment;
  }
}
