package com.dravizo.view.page.wall.comments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractSocialGroupThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.SocialGroupThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThreadCommentsSubPage extends AbstractFeedSubPage {

	public static final PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage>() {
		public SocialGroupThreadCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> pageParams) {
			return new SocialGroupThreadCommentsSubPage(mainView, (PageParams) pageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};


	private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> {

		final int socialGroupThreadId;
		final SocialGroupThread socialGroupThread;

		private PageParams(int socialGroupThreadId, SocialGroupThread socialGroupThread) {
			this.socialGroupThreadId = socialGroupThreadId;
			this.socialGroupThread = socialGroupThread;
		}

		PageParams(JSONObject json) throws JSONException {
			super(json);
			// "socialGroupThreadId" is required and throws JSONException if absent; the thread
			// object is optional and left null when missing.
			this.socialGroupThreadId = json.getInt("socialGroupThreadId");
			this.socialGroupThread = json.has("socialGroupThread") ?
					ResourceFactory.createResourceFromJSON(SocialGroupThread.class, json.get("socialGroupThread").toString()) :
					null
					;
		}
	}

	



	private final AbstractSocialGroupThreadListViewAdapter wallThreadListViewAdapter;

	/**
	 * Wall thread comments list adapter
	 */
	private SocialGroupThreadCommentListAdapter commentsListAdapter;

	/**
	 * New comment footer view. Has to be made visible or not depending on the user's membership
	 */
	private WriteNewCommentFooterView writeNewCommentFooterView;
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param socialGroupThreadId
	 */
	public SocialGroupThreadCommentsSubPage(MainView mainView, int socialGroupThreadId) {
		this(mainView, socialGroupThreadId, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param socialGroupThreadId
	 * @param threadIdToLoad
	 */
	public SocialGroupThreadCommentsSubPage(MainView mainView, int socialGroupThreadId, Integer threadIdToLoad) {
		this(mainView, new PageParams(socialGroupThreadId, null), threadIdToLoad);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param socialGroupThread
	 */
	public SocialGroupThreadCommentsSubPage(MainView mainView, SocialGroupThread socialGroupThread) {
		// The id is taken from the thread itself, so the two params fields always agree on this
		// path.
		this(mainView, new PageParams(socialGroupThread.id, socialGroupThread), null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param pageParams
	 */
	public SocialGroupThreadCommentsSubPage(MainView mainView, PageParams pageParams) {
		this(mainView, pageParams, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param pageParams
	 * @param threadIdToLoad
	 */
	public SocialGroupThreadCommentsSubPage(MainView mainView, PageParams pageParams, Integer threadIdToLoad) {
		super(mainView, pageParams, threadIdToLoad);
		
		// Passes null for the item to show; the id given to the constructor goes only to the
		// superclass.
		this.wallThreadListViewAdapter = new AbstractSocialGroupThreadListViewAdapter(
				this.mainView,
				this,
				new PullToRefreshListViewContainer(this.controller.getMainActivity()),
				null
				) {
			
			@Override
			protected void refreshQuery(int pageNumber, int limit, Runnable onEmptyContent, Runnable onUpToDateContent) {
				//nothing
			}
			
			
			
		};
		
		//add listener to get new comments
		this.addModelListener(new OLLModelAdapter() {
			public void socialGroupThreadCommentPosted(final SocialGroupComment socialGroupComment) {
				
				//check if comment is for this thread
				if (socialGroupComment.group_thread_id != SocialGroupThreadCommentsSubPage.this.getPageParams().socialGroupThreadId) {
					return;
				}
				
				SocialGroupThreadCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// This listener is registered in the constructor, but commentsListAdapter
						// is only set in initComponents2, possibly after a network fetch, so a
						// comment arriving before then finds the field still null.
						// The comment shows once the comments are loaded again: the answer to a load asked
						// before it is left out (it would clear it), a list that shows it gets no second one.
						if (SocialGroupThreadCommentsSubPage.this.commentsListAdapter != null) {
							SocialGroupThreadCommentsSubPage.this.commentsListAdapter.refreshMostRecent();
						}
					}
				});
			}
		});
	}


	@Override
	public int getLayoutID() {
		return com.dravizo.R.layout.subpage_campus_thread_comments;
	}
	
	/**
	 * @return the page's params.
	 */
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	protected int getTitleStringResId() {
		// A placeholder title; updateCommentButtonVisibilityRun replaces it with "comments" or
		// "wall post" once membership is known.
		return com.dravizo.R.string.loading;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> markAsReadList) {
		// Opening the page marks both new-comment and new-comment-like notifications for this
		// thread as read.
		markAsReadList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT, this.getPageParams().socialGroupThreadId));
		markAsReadList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE, this.getPageParams().socialGroupThreadId));
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_WALL_COMMENTS;
	}

	@Override
	public void initComponents(final View inflatedView) {
		
		// A page built from an id alone, or from JSON without a "socialGroupThread" entry, has no
		// thread object yet and must fetch it first.
		if (this.getPageParams().socialGroupThread == null) {
			//need to fetch
			
			this.controller.getWebserviceAPISubController().getSocialGroupThread(this.getPageParams().socialGroupThreadId, new GetRequestCallBack<SocialGroupThread>() {
				@Override
				protected void requestResult(@Nullable SocialGroupThread socialGroupThread, int requestResultCode, String messageIfError) {
					if (socialGroupThread != null) {
						// The request callback may run off the UI thread, so view setup is posted
						// to the main activity's UI thread.
						SocialGroupThreadCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SocialGroupThreadCommentsSubPage.this.initComponents2(inflatedView, socialGroupThread);
							}
						});
					} else {
						// With no thread there is nothing to show, so the page closes and reports
						// the request's result code instead.
						SocialGroupThreadCommentsSubPage.this.closeSubPageWithHttpErrorCode(requestResultCode);
					}
				}
			});
			
			
		} else {
			this.initComponents2(inflatedView, this.getPageParams().socialGroupThread);
		}
		
		
	}

	/**
	 * Finish init components
	 * @param inflatedView
	 * @param socialGroupThread
	 */
	private void initComponents2(View inflatedView, SocialGroupThread socialGroupThread) {

		
		// The footer is kept in a field because its visibility changes later with the user's group
		// membership.
		this.writeNewCommentFooterView = inflatedView.findViewById(com.dravizo.R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		this.writeNewCommentFooterView.init(this.controller, this, inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			
			@Override
			protected int shareButtonActionBlocking(String text, List<String> imageFilePaths) {
				return SocialGroupThreadCommentsSubPage.this.shareButtonActionBlocking(text, imageFilePaths);
			}
		}
		);
		
		//update the comment button when the groups list changes
		this.addModelListener(new OLLModelAdapter() {
			public void socialGroupsListChanged() {
				SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(socialGroupThread);
			}
		});
		
		
		
		PullToRefreshListViewContainer listContainer = inflatedView.findViewById(com.dravizo.R.id.campus_feed_thread_comments_list);
		this.commentsListAdapter = new SocialGroupThreadCommentListAdapter(
				this.mainView, this, listContainer,
				this.wallThreadListViewAdapter,
				socialGroupThread, this.notifiedPostId
				) {
			
			@Override
			public void refreshMostRecent(@Nullable Runnable onUpToDateContent) {
				//update the visibility of the comment button according to the user's membership
				SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(socialGroupThread);
				super.refreshMostRecent(onUpToDateContent);
			}
			
			@Override
			protected void refreshQuery(int pageNumber, int pageSize, Runnable onEmptyContent, Runnable onUpToDateContent, Callback<List<SocialGroupComment>> onReceived) {
				// Only the first page of a refresh starts the social group update; loading older
				// pages does not.
				if (pageNumber == 1) {
					//updating reported to the right group
					SocialGroupThreadCommentsSubPage.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups();
				}
				super.refreshQuery(pageNumber, pageSize, onEmptyContent, onUpToDateContent, onReceived);
			}
			
			
		};
		listContainer.setAdapter(new InvertedListAdapter(this.commentsListAdapter));
		
		
		//load and show
		this.commentsListAdapter.refreshMostRecent();
		
		
		this.setWaitViewVisible(false);
	}
	
	
	/**
	 * Called when the share button is pressed.
	 * Assumed to be called from a background thread.
	 * @param text
	 * @param imageFilePaths
	 * @return the request result code.
	 */
	private int shareButtonActionBlocking(String text, List<String> imageFilePaths) {
		// Starts at -2 so a value the callback never overwrote can be told apart from any real
		// result code it reports.
		final int[] requestResult = {-2}; //need an array to edit in closure
		PostRequestCallBack<SocialGroupComment> postCallBack = new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment socialGroupComment, int requestResultCode, String messageIfError) {
				//update requestResult
				requestResult[0] = requestResultCode;
			}
		};
		
		// Blocks until the post callback has run; call only from a background thread, never the UI
		// thread.
		this.controller.getWebserviceAPISubController().postSocialGroupThreadComment(null, this.getPageParams().socialGroupThreadId, text, imageFilePaths, postCallBack);
		
		//wait for request to complete and return result
		postCallBack.waitForRequestCompletion();
		return requestResult[0];
	}

	/**
	 * Updates the visibility of the comment button according to the user's membership.
	 * Delegates to the main UI thread
	 * @param socialGroupThread the thread to find the group
	 */
	private void updateCommentButtonVisibility(final SocialGroupThread socialGroupThread) {
		// This may be called from model listeners on other threads, so the view change is posted
		// to the UI thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibilityRun(socialGroupThread);
			}
		});
	}
	
	/**
	 * Updates the visibility of the comment button according to the user's membership.
	 * Run on UI thread
	 * @param socialGroupThread
	 */
	private void updateCommentButtonVisibilityRun(SocialGroupThread socialGroupThread) {
		//obtain group
		int group_id = socialGroupThread.group_id;
		SocialGroup group = this.controller.getModel().getUserContent().getSocialGroupById(group_id);
		int titleStringResId;
		
		// Commenting is hidden when the group is unknown, which may happen only briefly while
		// groups refresh, or when the user's member_type is below min_commenting_member_type.
		if (group == null || group.member_type < group.min_commenting_member_type) {
			//if group ==null -> could be just while refreshing
			this.writeNewCommentFooterView.setVisibility(View.GONE);
			// Without comment rights the page is titled as a wall post rather than as comments.
			titleStringResId = com.dravizo.R.string.wall_post;
		} else {
			this.writeNewCommentFooterView.setVisibility(View.VISIBLE);
			titleStringResId = com.dravizo.R.string.comments;
		}
		
		this.setTitleComponentText(titleStringResId);
		
	}
	

}
