/*
 * Shows one channel post with its comments and, when allowed, a footer for writing a new comment.
 * initComponents asks the ChannelPostHolder to load the post. setupViews then wires the footer,
 * the model listener and the comments adapter around the loaded ChannelPost. The title starts as
 * the loading string. updateFooterAndTitle later sets it from the user's permission to create
 * sub-level posts in the post's channel. A sent comment refreshes the list when its request
 * returns.
 */
package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import app.core.ui.ListAdapterWrapper;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.dravizo.studentlifemobileapi.resource.AbstractChannelPost;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.wall.postactions.CommentsAdapter;
import com.jalladex.view.wall.postactions.PullToRefreshHelper;

import java.util.List;

public final class ChannelPostCommentsPage extends GroupFeedPage {
	
	/**
	 * Supplies both the feed parameters given to the superclass and the post. getPost returns null
	 * until loading finishes, and several methods below check for that.
	 */
	@NonNull
	private final ChannelPostHolder postSource;
	private CommentsAdapter commentsAdapter;
	private WriteNewCommentFooterView footerView;
	/**
	 * The helper does no querying of its own, and refreshQuery is empty. It forwards
	 * notifyDataSetChanged to commentsAdapter, which stays null until setupViews runs, hence the
	 * null check.
	 */
	private final PullToRefreshHelper listHelper;
	
	public ChannelPostCommentsPage(MainViewManager mainView, @NonNull ChannelPostHolder postSource) {
		super(mainView, postSource.feedParams);
		this.postSource = postSource;
		this.listHelper = new PullToRefreshHelper(this.mainView, this, new PullToRefreshListViewContainer(controller.getActivity()), null) {
			@Override
			protected void refreshQuery(int offset, int limit, Runnable onSuccess, Runnable onError) {}
			
			@Override
			public void notifyDataSetChanged() {
				if (commentsAdapter == null) {
					return;
				}
				commentsAdapter.notifyDataSetChanged();
			}
		};
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANNEL_POST_COMMENTS;
	}
	
	/**
	 * Null until the post is loaded, otherwise the post id.
	 */
	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId() {
		AbstractChannelPost post = postSource.getPost();
		return post == null? null: Integer.valueOf(post.id);
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> container) {
		AbstractChannelPost post = postSource.getPost();
		if (post == null) {return;}
		
		container.add(new Tuple2<>(NotificationType.NEW_CHANNEL_SUB_LEVEL_POST, post.id));
		container.add(new Tuple2<>(NotificationType.REACTION_TO_CHANNEL_SUB_LEVEL_POST, post.id));
	}
	
	@Override
	public void initComponents(View view) {
		postSource.loadPost(controller, new ChannelPostLoadedCallback(this, view));
	}
	
	/**
	 * footerView must be bound before the listener and adapter are created, because refreshPost
	 * calls updateFooterAndTitle, which uses footerView. commentsAdapter must be assigned before
	 * refreshMostRecent is called at the end.
	 */
	final void setupViews(View view, @NonNull final ChannelPost post) {
		
		footerView = (WriteNewCommentFooterView)view.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		footerView.bind(controller, this, view, new WriteNewCommentFooterView.CommentSubmitter() {
			@Override
			protected Integer getMaxLength() {
				// Comments are capped at 750, and the footer's composer reads this through
				// getMaxLength.
				return 750;
			}
			
			@NonNull
			@Override
			protected AbstractRequestCallBack<?> createRequest(String comment, List<String> attachmentUrls) {
				return createCommentRequest(comment, attachmentUrls);
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelUpdated() {
				refreshPost(post);
			}
		});
		
		PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer)view.findViewById(R.id.campus_feed_thread_comments_list);
		commentsAdapter = new CommentsAdapter(mainView, this, listViewContainer, listHelper, post, groupId) {
			@Override
			public void refreshMostRecent(Runnable onSuccess) {
				refreshPost(post);
				super.refreshMostRecent(onSuccess);
			}
		};
		
		listViewContainer.setAdapter(new ListAdapterWrapper(commentsAdapter));
		commentsAdapter.refreshMostRecent();
		// The wait view is hidden here, once the list and footer exist.
		setWaitViewVisible(false);
	}
	
	@NonNull
	private AbstractRequestCallBack<?> createCommentRequest(String comment, List<String> attachmentUrls) {
		AbstractChannelPost post = postSource.getPost();
		// If the post is not loaded, channel and post ids fall back to 0 and the request is still
		// sent.
		int channelId	= post == null? 0: post.channel_id;
		int postId		= post == null? 0: post.id;
		
		// The list is refreshed on the UI thread whether or not a ChannelComment came back.
		PostRequestCallBack<ChannelComment> callback = new PostRequestCallBack<ChannelComment>() {
			@Override
			protected void requestResult(@Nullable ChannelComment comment) {
				// the comment sent shows under its post once the comments are loaded again
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commentsAdapter.refreshMostRecent();
					}
				});
			}
		};
		controller.getAccountController().createChannelComment(channelId, postId, comment, attachmentUrls, callback);
		
		return callback;
	}
	
	/**
	 * Hops to the UI thread, because model updates and refreshes may arrive from other threads.
	 */
	private void refreshPost(final ChannelPost post) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateFooterAndTitle(post);
			}
		});
	}
	
	private void updateFooterAndTitle(ChannelPost post) {
		int titleStringResId;
		
		// With permission, the footer shows and the title reads "comments". Without it, the footer
		// is removed from layout and the title reads as a wall post.
		if (CommunityPermissions.canCreateSubLevelPost(controller, post.channel_id)) {
			footerView.setVisibility(View.VISIBLE);
			titleStringResId = R.string.comments;
			
		} else {
			footerView.setVisibility(View.GONE);
			titleStringResId = R.string.wall_post;
		}
		
		setTitleComponentText(titleStringResId);
	}
	
}
