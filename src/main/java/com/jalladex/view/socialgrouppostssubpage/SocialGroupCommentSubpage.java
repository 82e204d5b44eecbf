/*
 * Shows one social group comment as a header row and its sub-comments below it, and posts new
 * sub-comments. The base SocialGroupPostsSubpage drives the flow. createConfig supplies the
 * fetcher that builds a local reply at once and then sends the real one. fetchPage loads the
 * replies page by page. getItemId keys them, and createParams and createParentParams turn the
 * replies and the comment into rows.
 */
package com.jalladex.view.socialgrouppostssubpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;

import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;

import java.util.List;

/**
 * One comment of a social group thread: the comment as a header, then its replies. Replies are
 * written in the reply box and have no replies of their own.
 */
public class SocialGroupCommentSubpage extends SocialGroupPostsSubpage<SocialGroupComment, SocialGroupSubComment, Void> {
  
  /**
   * The comment becomes the base's parent item, so it is the value later passed to fetchPage and
   * createParentParams.
   */
  public SocialGroupCommentSubpage(@NonNull MainController host, @NonNull BasePage parentPage, @NonNull SocialGroupComment comment, @NonNull PageLimit pageLimit) {
    super(host, parentPage, comment, pageLimit);
  }
  
  @NonNull
  @Override
  FetchConfig<SocialGroupComment, SocialGroupSubComment> createConfig(@NonNull PageLimit limit) {
    // Keeps the base configuration for this limit and only swaps in this page's fetcher.
    return super.createConfig(limit).setFetcher(new PostFetcher<SocialGroupComment, SocialGroupSubComment>() {
      @Nullable
      @Override
      SocialGroupSubComment findCached(@NonNull SocialGroupComment comment, @NonNull String text) {
        // The local stand-in shown while the reply is sent; none without a signed-in user.
        User user = host.getUserController().getCurrentUser();
        // The reply is built from the user's id and username, the parent comment's id and the
        // typed text, so it can be drawn before the server answers.
        return user == null ? null : new SocialGroupSubComment(user.id, comment.id, user.username, text);
      }
      
      @Override
      void requestItems(@NonNull SocialGroupComment comment, @NonNull String text, @NonNull final ResultCallback2<Tuple2<Integer, SocialGroupSubComment>> callback) {
        // With no signed-in user nothing is sent and the callback is not called.
        if (host.getUserController().getCurrentUser() == null) {
          return;
        }
        // The null first argument and the comment id are passed to the account controller as they
        // are.
        host.getAccountController().createSocialGroupSubComment(null, comment.id, text, new PostRequestCallBack<SocialGroupSubComment>() {
          @Override
          protected void requestResult(@Nullable final SocialGroupSubComment reply, final int httpCode, String responseBody) {
            // The HTTP code is delivered together with the reply, which may be null, and always on
            // the activity's UI thread.
            host.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                callback.result(new Tuple2<>(httpCode, reply));
              }
            });
          }
        });
      }
    });
  }
  
  @Override
  protected void fetchPage(@NonNull SocialGroupComment comment, int start, int limit, @NonNull final ResultCallback<List<SocialGroupSubComment>> callback) {
    // Replies are addressed by the comment's thread id and its own id, starting at offset start.
    host.getAccountController().getSocialGroupCommentSubComments(comment.group_thread_id, comment.id, start, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
      @Override
      protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resource) {
        // A failed request, seen as a null resource, is passed on as a null list, not as an empty
        // one.
        callback.result(resource == null ? null : resource.resourcesList);
      }
    });
  }
  
  @Override
  protected int getItemId(@NonNull SocialGroupSubComment reply) {
    // The reply's server id is the key the base uses for this row.
    return reply.id;
  }
  
  /** The reply being sent shows as syncing; the one just posted is highlighted. */
  @NonNull
  @Override
  protected AbstractUIBSocialPost.Params createParams(@NonNull SocialGroupSubComment reply, @Nullable SocialGroupSubComment pending, @Nullable SocialGroupSubComment top) {
    // pending is compared by reference, so only the exact object the fetcher built shows as
    // syncing, while top is matched by id. For example, with top.id 42, the row whose reply has id
    // 42 is highlighted even if it is another object.
    return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(host.getActivity(), false, reply, reply == pending, top != null && top.id == reply.id);
  }
  
  @Nullable
  @Override
  protected AbstractUIBSocialPost.Params createParentParams(@NonNull SocialGroupComment comment) {
    // The header row is built with the true flag and is never syncing or highlighted.
    return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(host.getActivity(), true, comment, false, false);
  }
  
  @Override
  boolean isTopLevel(@NonNull AbstractUIBSocialPost.Params params) {
    // Only rows whose params hold a SocialGroupSubComment, the item type of this page, count as
    // top level.
    return params instanceof AbstractUIBSocialGroupComment.Params && ((AbstractUIBSocialGroupComment.Params) params).feedPostComment instanceof SocialGroupSubComment;
  }
}
