/*
 * Shows the comments of one social group thread, lets eligible members post, and sets the page
 * title from the member's standing in the group. The thread comes from the constructor or is
 * fetched by id in initComponents. initView then binds the write-comment footer, listens for group
 * changes and builds a SocialGroupCommentsPresenter over the layout's list before loading the
 * newest comments. Every refresh and every group change recomputes footer visibility and title on
 * the UI thread. A load from offset 1 also asks the community model to reload social groups, and a
 * posted comment triggers another refresh.
 */
package com.jalladex.view.page.community.wall.comments;

import app.core.ui.ListAdapterWrapper;
import app.core.model.listener.ModelListener;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.wall.postactions.SocialGroupCommentsListBase;
import com.jalladex.view.wall.postactions.SocialGroupCommentsPresenter;

import java.util.List;

@SuppressLint("ViewConstructor")
public final class SocialGroupCommentsPage extends GroupFeedPage
{
  /**
   * Its own query does nothing; it only forwards data-change notices to commentsPresenter once
   * that exists. It is built with a null group id, whatever groupId the page received.
   */
  private final SocialGroupCommentsListBase listPresenter;
  private final SocialGroupThread thread;
  private final int threadId;
  
  private SocialGroupCommentsPresenter commentsPresenter;
  
  private WriteNewCommentFooterView writeCommentFooter;
  
  public SocialGroupCommentsPage(MainViewManager mainView, int threadId)
  {
    // Fetches the thread by id, with no group id.
    this(mainView, threadId, null, null);
  }
  
  /**
   * All public constructors end here. A null thread makes initComponents load it by threadId.
   */
  private SocialGroupCommentsPage(final MainViewManager mainView, int threadId, SocialGroupThread thread, @Nullable final Integer groupId)
  {
    super(mainView, groupId);
    
    this.threadId = threadId;
    this.thread   = thread;
    
    this.listPresenter = new SocialGroupCommentsListBase(mainView, this, new PullToRefreshListViewContainer(controller.getActivity()), null)
    {
      @Override
      protected void refreshQuery(int offset, int limit, Runnable preSuccess, Runnable postSuccess)
      {
      }
      
      @Override
      public void notifyDataSetChanged()
      {
        // Drops notices that come before initView has created commentsPresenter.
        if (commentsPresenter == null) return;

        commentsPresenter.notifyDataSetChanged();
      }
    };
  }

  public SocialGroupCommentsPage(MainViewManager mainView, int threadId, Integer groupId)
  {
    this(mainView, threadId, null, groupId);
  }
  
  public SocialGroupCommentsPage(MainViewManager mainView, SocialGroupThread thread)
  {
    this(mainView, thread.id, thread, null);
  }
  
  @Override
  public int getLayoutID()
  {
    return R.layout.subpage_wall_post_comments;
  }
  
  @Override
  protected int getTitleStringResId()
  {
    // The title starts as loading and is replaced by updateFooterAndTitle once group data is read.
    return R.string.loading;
  }
  
  @NonNull
  @Override
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.CLASS_WALL_COMMENTS;
  }
  
  @Override
  protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> viewedNtf)
  {
    // Adds the new-comment and new-like notification kinds, both keyed by this thread's id.
    viewedNtf.add(new Tuple2<>(NotificationType.NEW_SOCIAL_GROUP_COMMENT, threadId));
    viewedNtf.add(new Tuple2<>(NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE, threadId));
  }
  
  @Override
  public void initComponents(final View mainView)
  {
    if (thread == null)
      controller.getAccountController().getSocialGroupThread(threadId, new ThreadLoadCallback(this, mainView));
    else
      initView(mainView, thread);
  }
  
  /**
   * The footer is bound first because the refresh at the end posts updateFooterAndTitle, which
   * changes writeCommentFooter's visibility.
   */
  final void initView(final View mainView, @NonNull final SocialGroupThread thread)
  {
    writeCommentFooter = mainView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
    writeCommentFooter.bind(controller, this, mainView, new WriteNewCommentFooterView.CommentSubmitter()
    {
      @Override
      @Nullable
      protected Integer getMaxLength()
      {
        // The character limit comes from the thread's own group, unlike the campus page, which
        // passes null.
        return GroupFeedPage.getPostCharLimit(controller, thread.group_id);
      }
      
      @Override
      @NonNull
      protected AbstractRequestCallBack<?> createRequest(final String message, final List<String> attachedFilePaths)
      {
        return postComment(message, attachedFilePaths);
      }
    });
    
    // Membership data can change after a group reload, so footer and title are worked out again
    // whenever social groups change.
    addModelListener(new ModelListener()
    {
      @Override
      public void onSocialGroupsChanged()
      {
        updateTitleAsync(thread);
      }
    });
    
    PullToRefreshListViewContainer commentsListView = mainView.findViewById(R.id.campus_feed_thread_comments_list);
    
    commentsPresenter = new SocialGroupCommentsPresenter(this.mainView, SocialGroupCommentsPage.this, commentsListView, listPresenter, thread, this.groupId)
    {
      @Override
      public void refreshMostRecent(Runnable postSuccess)
      {
        // Each refresh derives title and footer again from the current group data before the
        // comments load.
        updateTitleAsync(thread);
        
        super.refreshMostRecent(postSuccess);
      }
      
      @Override
      protected void requestComments(int offset, int limit, Runnable preSuccess, Runnable postSuccess, ResultCallback<List<SocialGroupComment>> apiCallback)
      {
        // Only a request from offset 1 also reloads the social groups before asking for comments,
        // so refreshing from the top brings fresh group data as well; later pages do not.
        if (offset == 1)
          controller.getModel().getCommunityModel().reloadSocialGroups(null);
        
        super.requestComments(offset, limit, preSuccess, postSuccess, apiCallback);
      }
    };
    commentsListView.setAdapter(new ListAdapterWrapper(commentsPresenter));
    
    commentsPresenter.refreshMostRecent();
    
    setWaitViewVisible(false);
  }
  
  @NonNull
  private AbstractRequestCallBack<?> postComment(String message, List<String> imagesFilePath)
  {
    PostRequestCallBack<SocialGroupComment> apiCallback = new PostRequestCallBack<SocialGroupComment>()
    {
      @Override
      protected void requestResult(@Nullable SocialGroupComment comment)
      {
        // the comment sent shows under its post once the comments are loaded again
        controller.getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            commentsPresenter.refreshMostRecent();
          }
        });
      }
    };
    
    controller.getAccountController().createSocialGroupThreadComment(null, threadId, message, imagesFilePath, apiCallback);
    
    return apiCallback;
  }
  
  /**
   * Model listeners and presenter refreshes call this, so the view changes are posted to the UI
   * thread.
   */
  private void updateTitleAsync(final SocialGroupThread thread)
  {
    controller.getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateFooterAndTitle(thread);
      }
    });
  }
  
  /**
   * Hides the footer and titles the page as a wall post when the group is unknown or the member
   * type is below the group's commenting minimum. Otherwise it shows the footer with the comments
   * title. For example, member_type 1 with min_commenting_member_type 2 hides the footer, while 2
   * against 2 shows it.
   */
  private void updateFooterAndTitle(final SocialGroupThread thread)
  {
    int groupId = thread.group_id;
    
    SocialGroup group = controller.getModel().getCommunityModel().getSocialGroup(groupId);
    
    int titleRes;
    if (group == null || group.member_type < group.min_commenting_member_type)
    {
      writeCommentFooter.setVisibility(View.GONE);
      
      titleRes = R.string.wall_post;
    }
    else
    {
      writeCommentFooter.setVisibility(View.VISIBLE);
      
      titleRes = R.string.comments;
    }
    
    setTitleComponentText(titleRes);
  }
}
