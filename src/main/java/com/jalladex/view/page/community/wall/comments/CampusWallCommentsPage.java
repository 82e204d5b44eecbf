/*
 * Shows the comments of one campus wall thread and lets the user post a new one. When only a
 * thread id is given, initComponents asks the account controller for the thread; when the thread
 * is passed in, initView runs at once. initView builds a CampusWallCommentsPresenter over the
 * layout's list, binds the write-comment footer and loads the most recent comments. Footer
 * visibility comes from the thread's post category and is checked again on every refresh and
 * whenever post categories change. A posted comment's result triggers another refresh.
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
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.wall.postactions.CampusWallCommentsPresenter;
import com.jalladex.view.wall.postactions.CommentsListPresenterBase;

import java.util.List;

@SuppressLint("ViewConstructor")
public final class CampusWallCommentsPage extends GroupFeedPage
{
  private final CampusWallThread thread;
  private final int threadId;
  private final CommentsListPresenterBase listPresenter;
  /**
   * Null until initView runs; the listPresenter's forwarding and the post callback both
   * dereference it.
   */
  private CampusWallCommentsPresenter commentsPresenter;
  
  private WriteNewCommentFooterView writeCommentFooter;
  
  /**
   * Loads the thread by id with no group; the null argument resolves to the Integer groupId
   * overload.
   */
  public CampusWallCommentsPage(MainViewManager mainView, int threadId)
  {
    this(mainView, threadId, null);
  }
  
  /**
   * All public constructors end here. A null thread makes initComponents fetch it by threadId.
   */
  private CampusWallCommentsPage(final MainViewManager mainView, int threadId, CampusWallThread thread, @Nullable final Integer groupId)
  {
    super(mainView, groupId);
    
    this.threadId = threadId;
    this.thread   = thread;
    
    // This helper's own query does nothing, and its list container is a fresh one, not the one
    // from the layout. It only passes data-change notices on to commentsPresenter.
    this.listPresenter = new CommentsListPresenterBase(mainView, this, new PullToRefreshListViewContainer(controller.getActivity()), groupId)
    {
      @Override
      protected void refreshQuery(int offset, int limit, Runnable preSuccess, Runnable postSuccess)
      {
      }
      
      @Override
      public void notifyDataSetChanged()
      {
        // Notices that arrive before initView has created commentsPresenter are dropped.
        if (commentsPresenter == null) return;
        
        commentsPresenter.notifyDataSetChanged();
      }
    };
  }
  
  public CampusWallCommentsPage(MainViewManager mainView, int threadId, @Nullable Integer groupId)
  {
    this(mainView, threadId, null, groupId);
  }
  
  public CampusWallCommentsPage(MainViewManager mainView, CampusWallThread thread)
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
    return R.string.comments;
  }
  
  @NonNull
  @Override
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.CAMPUS_FEED_COMMENT;
  }
  
  /**
   * Adds both the new-comment and the new-like notification kinds, each keyed by this thread's id.
   */
  @Override
  protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> viewedNtf)
  {
    viewedNtf.add(new Tuple2<>(NotificationType.NEW_CAMPUS_WALL_COMMENT,      threadId));
    viewedNtf.add(new Tuple2<>(NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE, threadId));
  }
  
  @Override
  public void initComponents(final View mainView)
  {
    if (thread == null)
      controller.getAccountController().getCampusWallThread(threadId, new ThreadLoadCallback(this, mainView));
    else
      initView(mainView, thread);
  }
  
  /**
   * Expects a non-null thread. writeCommentFooter is assigned before refreshMostRecent because
   * that refresh posts a footer update which uses it.
   */
  final void initView(View mainView, CampusWallThread thread)
  {
    PullToRefreshListViewContainer commentsListView = mainView.findViewById(R.id.campus_feed_thread_comments_list);
    writeCommentFooter = mainView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
    
    commentsPresenter = new CampusWallCommentsPresenter(this.mainView, CampusWallCommentsPage.this, commentsListView, listPresenter, thread, groupId)
    {
      @Override
      public void refreshMostRecent(Runnable postSuccess)
      {
        // Each refresh first checks again whether the footer may be shown for this thread's post
        // type.
        updateFooterVisibilityAsync(thread.post_type);
        
        super.refreshMostRecent(postSuccess);
      }
    };
    commentsListView.setAdapter(new ListAdapterWrapper(commentsPresenter));
    commentsListView.getListView().setDivider(null);
    commentsListView.getListView().setDividerHeight(0);
    
    writeCommentFooter.bind(controller, this, mainView, new WriteNewCommentFooterView.CommentSubmitter()
    {
      @Override
      @Nullable
      protected Integer getMaxLength()
      {
        // The limit is asked for with a null group id, whereas the group comments page passes the
        // thread's group.
        return GroupFeedPage.getPostCharLimit(controller, null);
      }
      
      @Override
      @NonNull
      protected AbstractRequestCallBack<?> createRequest(final String message, final List<String> attachedFilePaths)
      {
        // The footer gets back the same callback that postComment has already handed to the
        // request.
        return postComment(message, attachedFilePaths);
      }
    });
    
    // Categories may change after the page opens, so the footer decision is redone when they do.
    addModelListener(new ModelListener()
    {
      @Override
      public void onSocialPostCategoriesUpdated()
      {
        updateFooterVisibilityAsync(thread.post_type);
      }
    });
    
    commentsPresenter.refreshMostRecent();
    
    // By this point the thread is in hand and the list is wired, so the wait view is taken down.
    setWaitViewVisible(false);
  }
  
  /**
   * Model listeners and presenter refreshes call this, so the visibility change is posted to the
   * UI thread.
   */
  private void updateFooterVisibilityAsync(final int targetPostType)
  {
    controller.getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateFooterVisibility(targetPostType);
      }
    });
  }
  
  /**
   * Shows the footer only for a known category that is not integrated. For example, a post type
   * with no SocialPostCategory in the school session gives null and the footer goes to GONE, and
   * an integrated category hides it too.
   */
  private void updateFooterVisibility(int targetPostType)
  {
    SocialPostCategory postType = controller.getModel().getSchoolSession().getPostCategory(targetPostType);
    
    boolean showFooter = postType != null && !postType.is_integrated;
    writeCommentFooter.setVisibility(showFooter ? View.VISIBLE : View.GONE);
  }
  
  @NonNull
  private AbstractRequestCallBack<?> postComment(String message, List<String> imagesFilePath)
  {
    PostRequestCallBack<CampusWallComment> apiCallback = new PostRequestCallBack<CampusWallComment>()
    {
      @Override
      protected void requestResult(@Nullable CampusWallComment comment)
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
    
    controller.getAccountController().createCampusWallComment(threadId, message, imagesFilePath, apiCallback);
    
    return apiCallback;
  }
}
