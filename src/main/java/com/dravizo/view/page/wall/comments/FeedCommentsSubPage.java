/*
 * Shows one campus wall thread's comments in a pull-to-refresh list and lets the user post a new
 * comment from a footer view. The page params always hold the thread id and may also hold the
 * thread itself. initComponents either uses that thread or fetches it by id, then initComponents2
 * builds the comment adapter, the footer and a model listener. Posting goes through
 * shareButtonActionBlocking, which waits until the request callback has stored its result code. A
 * posted comment whose thread id matches triggers a reload of the most recent comments on the UI
 * thread.
 */
package com.dravizo.view.page.wall.comments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.CampusThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page that shows a Wall (campus feed) thread details
 */
public final class FeedCommentsSubPage extends AbstractFeedSubPage {

	
	/**
	 * Rebuilds the page from stored params, for example params parsed from JSON. commentIdToShow
	 * is passed as null, so a page built this way never focuses a particular comment.
	 */
	public static final PageFactory.AbstractPageBuilder<FeedCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<FeedCommentsSubPage>() {
		public FeedCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedCommentsSubPage> pageParams) {
			return new FeedCommentsSubPage(mainView, (PageParams) pageParams, null);
		}

		@Override
		public PageFactory.AbstractPageParams<FeedCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};
	
	
	
	
	

	/**
	 * The thread id is always set, but the thread may be null. In that case initComponents fetches
	 * it by id before building the list.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<FeedCommentsSubPage> {
		
		final int campusWallThreadId;
		final CampusWallThread campusWallThread;
		
		PageParams(int campusWallThreadId, CampusWallThread campusWallThread) {
			this.campusWallThreadId = campusWallThreadId;
			this.campusWallThread = campusWallThread;
		}
		
		PageParams(JSONObject json) throws JSONException {
			super(json);
			// getInt throws JSONException when the key is absent, so the id is required. The
			// thread is optional and is parsed from its JSON text by ResourceFactory.
			this.campusWallThreadId = json.getInt("campusWallThreadId");
			this.campusWallThread = json.has("campusWallThread") ?
											ResourceFactory.createResourceFromJSON(CampusWallThread.class, json.get("campusWallThread").toString()) :
											null
										;
		}
	}

	

	/**
	 * Its refreshQuery is empty, so this adapter never queries anything itself. It sits on a fresh
	 * container that is not part of the layout and is only handed to the comments adapter together
	 * with commentIdToShow.
	 */
	private final AbstractCampusWallThreadListViewAdapter wallThreadListViewAdapter;
	
	/**
	 * Wall thread comments list adapter
	 */
	private CampusThreadCommentListAdapter commentsListAdapter;
	

	/**
	 * Constructor
	 * @param mainView
	 * @param campusWallThreadId
	 */
	public FeedCommentsSubPage(MainView mainView, int campusWallThreadId) {
		this(mainView, campusWallThreadId, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param campusWallThreadId
	 * @param commentIdToShow
	 */
	public FeedCommentsSubPage(MainView mainView, int campusWallThreadId, @Nullable Integer commentIdToShow) {
		// Only the id is known here, so the thread stays null and initComponents will fetch it.
		this(mainView, new PageParams(campusWallThreadId, null), commentIdToShow);
	}

	
	/**
	 * Constructor
	 * @param mainView
	 * @param campusWallThread
	 */
	public FeedCommentsSubPage(MainView mainView, CampusWallThread campusWallThread) {
		// campusWallThread must not be null, because its id is read here.
		this(mainView, new PageParams(campusWallThread.id, campusWallThread), null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param pageParams
	 */
	private FeedCommentsSubPage(MainView mainView, PageParams pageParams, @Nullable Integer commentIdToShow) {
		super(mainView, pageParams, commentIdToShow);
		this.wallThreadListViewAdapter = new AbstractCampusWallThreadListViewAdapter(
				this.mainView,
				this,
				new PullToRefreshListViewContainer(this.controller.getMainActivity()),
				commentIdToShow
				) {
			@Override
			protected void refreshQuery(int pageNumber, int limit, Runnable onEmptyContent, Runnable onUpToDateContent) {
				//nothing
			}
		};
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
		return com.dravizo.R.string.comments;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> markAsReadList) {
		// Adds two entries keyed by this thread id, one for new comments and one for new comment
		// likes, so both kinds of notification for this thread go into the mark-as-read list.
		markAsReadList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT, this.getPageParams().campusWallThreadId));
		markAsReadList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE, this.getPageParams().campusWallThreadId));
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_FEED_COMMENT;
	}

	@Override
	public void initComponents(final View inflatedView) {
		
		// Fetch path. On success the rest of the setup is posted to the UI thread, because the
		// callback is not assumed to run there. A null thread closes the sub page with the
		// request's result code.
		if (this.getPageParams().campusWallThread == null) {
			//need to fetch
			
			this.controller.getWebserviceAPISubController().getCampusWallThread(this.getPageParams().campusWallThreadId, new GetRequestCallBack<CampusWallThread>() {
				@Override
				protected void requestResult(@Nullable CampusWallThread campusWallThread, int requestResultCode, String messageIfError) {
					if (campusWallThread != null) {
						FeedCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FeedCommentsSubPage.this.initComponents2(inflatedView, campusWallThread);
							}
						});
					} else {
						FeedCommentsSubPage.this.closeSubPageWithHttpErrorCode(requestResultCode);
					}
				}
			});
			
			
		} else {
			this.initComponents2(inflatedView, this.getPageParams().campusWallThread);
		}
		
		
	}

	/**
	 * Finish init components
	 * @param inflatedView
	 * @param campusWallThread
	 */
	private void initComponents2(View inflatedView, CampusWallThread campusWallThread) {

		
		// The list container comes from the inflated layout. The comments adapter is wrapped in an
		// InvertedListAdapter before it is attached.
		PullToRefreshListViewContainer listContainer = inflatedView.findViewById(com.dravizo.R.id.campus_feed_thread_comments_list);
		this.commentsListAdapter = new CampusThreadCommentListAdapter(
				this.mainView, this, listContainer,
				this.wallThreadListViewAdapter,
				campusWallThread, this.notifiedPostId
				);
		listContainer.setAdapter(new InvertedListAdapter(this.commentsListAdapter));
		// A null divider with zero height removes the separator lines between comment rows.
		listContainer.getListView().setDivider(null);
		listContainer.getListView().setDividerHeight(0);
		
		WriteNewCommentFooterView writeNewCommentFooterView = inflatedView.findViewById(com.dravizo.R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		// The footer's writer only delegates to shareButtonActionBlocking. That method blocks
		// until the post completes, so per its own doc it is meant to run on a background thread.
		writeNewCommentFooterView.init(this.controller, this, inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			
				@Override
				protected int shareButtonActionBlocking(String text, List<String> imageFilePaths) {
					return FeedCommentsSubPage.this.shareButtonActionBlocking(text, imageFilePaths);
				}
			}
		);
		

		//add listener to get new comments
		this.addModelListener(new OLLModelAdapter() {
			// This listener is added only after commentsListAdapter is assigned above, so its
			// refresh never finds the field null. The thread-id check runs inside the UI-thread
			// runnable.
			public void campusWallThreadCommentPosted(final CampusWallComment campusWallComment) {
				FeedCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//check if comment is for this thread
						if (campusWallThread.id != campusWallComment.campus_thread_id) {
							return;
						}
						
						// The comment shows once the comments are loaded again: the answer to a load asked
						// before it is left out (it would clear it), a list that shows it gets no second one.
						FeedCommentsSubPage.this.commentsListAdapter.refreshMostRecent();
					}
				});
			}
		});
		
		
		//load and show
		this.commentsListAdapter.refreshMostRecent();
		
		
		// On the fetch path the wait view stays visible until the thread has arrived and this
		// method has run.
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
		// The value stays -2 if the callback never sets it before the wait returns. A one-element
		// array is used because a local variable captured by the anonymous callback must be
		// effectively final.
		final int[] requestResult = {-2}; //need an array to edit in closure
		PostRequestCallBack<CampusWallComment> postCallBack = new PostRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment campusWallComment, int requestResultCode, String messageIfError) {
				//update requestResult
				requestResult[0] = requestResultCode;
			}
		};
		
		// The comment is posted under the thread id from the params, which is set on both
		// construction paths, even when the thread object itself was fetched.
		this.controller.getWebserviceAPISubController().postCampusWallComment(this.getPageParams().campusWallThreadId, text, imageFilePaths, postCallBack);
		
		//wait for request to complete and return result
		postCallBack.waitForRequestCompletion();
		// This holds the code the callback wrote, for example a success or HTTP error code, which
		// the footer's writer passes back as its result.
		return requestResult[0];
	}
	
}
