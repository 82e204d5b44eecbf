/*
 * Base class for a wall feed page. It wires a pull-to-refresh list with a header (the current
 * user's avatar, badge and new-message button), an EmptyFeedView footer, a search header and an up
 * button. The constructor sets up search and the header, gets the adapter from the subclass, then
 * adds the footer and sets the adapter; bindListeners has to be called afterwards to attach the
 * listeners. A search stores its query, then refreshFeed clears the adapter and reloads the most
 * recent posts. Subclasses decide whether posting is allowed, whether the empty state shows, and
 * what a new message does.
 */
package com.jalladex.view.wall.threads;

import app.action.MainController;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.postactions.AbstractWallPostAdapter;

import java.util.List;

public abstract class WallThreadsPage<T extends WallPost> {
	
	final MainController host;
	
	/**
	 * Assigned only after setupSearch has run, which is why the search and refresh code checks it
	 * for null.
	 */
	final AbstractWallPostAdapter<T> adapter;
	
	private final PullToRefreshListViewContainer threadsList;
	
	private View headerView;
	
	final MainViewManager controller;
	/**
	 * Stays null when building the SearchHeader throws; every use checks for that.
	 */
	@Nullable SearchHeader<String> searchInfo;
	
	private String searchQuery = "";
	
	/**
	 * onOpenCallback, set by setOnUnlockAction, runs when search closes; onCloseCallback, set by
	 * setOnLockAction, runs when search opens.
	 */
	@Nullable
	private Runnable onOpenCallback, onCloseCallback;
	
	@NonNull
	final BasePage parentPage;
	
	WallThreadsPage(MainController host, MainViewManager controller, @NonNull BasePage parentPage, View rootView) {
		this.host = host;
		this.controller = controller;
		this.parentPage = parentPage;
		
		this.threadsList = rootView.findViewById(R.id.page_wall_threads_list);
		threadsList.getListView().setDivider(null);
		threadsList.getListView().setDividerHeight(0);
		setupSearch(rootView);
		setupHeader();
		
		// The empty view starts hidden; the -1 resource ids are never read because the hidden
		// branch ignores them.
		EmptyFeedView emptyFeedView = new EmptyFeedView(host.getActivity(), threadsList.getListView());
		emptyFeedView.updateEmptyState(host.getActivity(), false, -1, -1);
		
		// Called from this constructor, so the subclass's own field initializers have not yet run
		// when createAdapter executes.
		adapter = createAdapter(emptyFeedView, threadsList);
		
		threadsList.getListView().addFooterView(emptyFeedView.getView());
		threadsList.setAdapter(adapter);
	}
	
	protected abstract void onNewMessageRequested();
	
	protected abstract AbstractWallPostAdapter<T> createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer threadsList);
	
	public String getSearchQuery() {
		return searchQuery;
	}
	
	@UiThread
	private void refreshAvatar() {
		WebRoundImageView avatarImageView = headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		View avatarBadge = headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_badge);
		
		// With no current user getUserAvatar returns null, and the badge is hidden as well.
		avatarImageView.setImage(getUserAvatar());
		avatarBadge.setVisibility(isCurrentUserBadged() ? View.VISIBLE : View.GONE);
	}
	
	@Nullable
	AndroidImageLoaderUtils.OLLLoadableImage getUserAvatar() {
		User user = host.getUserController().getCurrentUser();
		if(user == null) {
			return null;
		}
		
		return new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url);
	}
	
	boolean isCurrentUserBadged() {
		User user = host.getUserController().getCurrentUser();
		return user != null && user.hasCCUserBadge();
	}
	
	private void setupHeader() {
		// Inflated without attaching, then added as a list header, so it scrolls with the feed.
		headerView = inflateHeader(host, threadsList.getListView());
		threadsList.getListView().addHeaderView(headerView);
		
		OLLRFBGDrawable.createSquareLightBg(headerView, true, -1, null);
	}
	
	@NonNull
	private View inflateHeader(MainController host, OLLAListView listView) {
		LayoutInflater layoutInflater = app.core.ui.ViewUtils.getLayoutInflater(host.getActivity());
		return layoutInflater.inflate(R.layout.page_wall_social_group_post_header, listView, false);
	}
	
	private void setupSearch(View rootView) {
		try {
			searchInfo = new SearchHeader<String>(host.getActivity(), parentPage, rootView) {
				@Override
				protected void openSearch() {
					super.openSearch();
					// Opening search runs the lock action and closing it runs the unlock action,
					// through the swapped field names noted on the fields.
					runIfNotNull(onCloseCallback);
				}
				
				@Override
				public void closeSearch() {
					super.closeSearch();
					runIfNotNull(onOpenCallback);
				}
				
				@Override
				protected Integer getFirstBodyViewId() {
					return R.id.page_wall_threads_list;
				}
				
				@Override
				protected void performSearch(String newText, final ResultCallback<List<String>> callback) {
					// A search issued while the adapter is still null is dropped, and its callback
					// is never called.
					if (adapter == null) {
						return;
					}
					
					searchQuery = newText;
					// Results show in the feed itself, so the callback gets null as its list and
					// searchResultListChanged ignores result lists.
					refreshFeed(new Runnable() {
						@Override
						public void run() {
							callback.result(null);
						}
					});
				}
				
				@Override
				protected void searchResultListChanged(List<String> contentBeans) {
					/* Nothing. */
				}
			};
			searchInfo.setSearchButtonMargin(48);
			// Starts closed; the closeSearch override also runs onOpenCallback, which is still
			// null at this point.
			searchInfo.closeSearch();
		} catch (Throwable t) {
			// Any failure while building the search header is only logged and leaves searchInfo
			// null.
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Could not init UISearchInfo");
		}
	}
	
	private static void runIfNotNull(@Nullable Runnable runnable) {
		if (runnable == null)
			return;
		runnable.run();
	}
	
	final void refreshAvatarAsync() {
		host.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshAvatar();
			}
		});
	}
	
	void bindListeners() {
		// The up button is found in the list container's parent, so the container must already be
		// attached when bindListeners runs.
		View wrapperView = (View) threadsList.getParent();
		
		final Button upButton = wrapperView.findViewById(R.id.page_wall_up_button);
		upButton.setOnClickListener(new ActionClickListener(OLLAAppAction.FEED_JUMP_TO_START_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				if (threadsList.getListView().getCount() > 1) {
					app.core.ui.ViewUtils.stopScroll(threadsList.getListView());
					threadsList.getListView().setSelection(0);
				}
				// The callback completes whether or not the list jumped to the top.
				callback.complete();
			}
		});
		upButton.setVisibility(View.INVISIBLE);
		
		threadsList.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastFirstVisibleItem = -1;
			private int lastOffset = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (searchInfo != null) {
					searchInfo.getOnListViewScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				
				// Within the first ten rows the button stays hidden and the tracking fields are
				// not updated.
				if (firstVisibleItem < 10) {
					app.core.ui.ViewUtils.setViewVisibility(upButton, View.INVISIBLE);
				} else {
					View c = threadsList.getListView().getChildAt(0); //this is the first visible row
					if (c == null)
						return;
					// topOffset is how far the first visible row is scrolled past the top. For
					// example, row 12 at top -30 gives 30; a later event with row 12 at top -10
					// gives 10, which is below 30, so the list moved up and the button shows.
					int topOffset = -c.getTop();
					// show the up button while scrolling back up, hide it while scrolling down
					if (lastFirstVisibleItem > firstVisibleItem || (lastFirstVisibleItem == firstVisibleItem && lastOffset > topOffset))
						app.core.ui.ViewUtils.setViewVisibility(upButton, View.VISIBLE);
					if (lastFirstVisibleItem < firstVisibleItem || (lastFirstVisibleItem == firstVisibleItem && lastOffset < topOffset))
						app.core.ui.ViewUtils.setViewVisibility(upButton, View.INVISIBLE);
					
					// Since lastFirstVisibleItem starts at -1, the first event past row ten always
					// hides the button.
					lastFirstVisibleItem = firstVisibleItem;
					lastOffset = topOffset;
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (searchInfo != null)
					searchInfo.getOnListViewScrollListener().onScrollStateChanged(view, scrollState);
			}
		});
		
		// Called directly, so bindListeners must run on the UI thread.
		refreshAvatar();
		
		View newThreadButton = headerView.findViewById(R.id.page_wall_social_group_post_header_new_message_button);
		
		newThreadButton.setOnClickListener(new ActionClickListener(OLLAAppAction.POST_MESSAGE_TEXT) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// When posting is not allowed the click returns without completing its callback.
				if (!isPostingAllowed()) {
					return;
				}
				
				onNewMessageRequested();
				callback.complete();
			}
		});
		
		updateHeaderVisibility(isPostingAllowed());
		// The search button is shown only while the subclass reports its empty state as visible.
		setSearchVisible(isEmptyStateVisible());
	}
	
	public boolean handleBackButton() {
		if (searchInfo == null)
			return false;
		// With no search header the back press is reported as unhandled.
		return searchInfo.closeSearchIfOpen();
	}
	
	protected abstract boolean isPostingAllowed();
	
	protected abstract boolean isEmptyStateVisible();
	
	public final void refresh() {
		refreshFeed(null);
	}
	
	/**
	 * Runs on the UI thread: it rechecks the header, clears the adapter and reloads the most
	 * recent posts, passing the callback along. If the adapter is null the callback never runs.
	 */
	void refreshFeed(final Runnable callback) {
		host.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateHeaderVisibility(isPostingAllowed());
				if (adapter != null) {
					adapter.clear();
					adapter.refreshMostRecent(callback);
				}
			}
		});
	}
	
	/**
	 * Reloads the feed where the user left it: the row on top stays at its place.
	 */
	final void refreshFeedInPlace() {
		host.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final OLLAListView listView = threadsList.getListView();
				// The first visible position and its pixel top are captured before the clear; an
				// empty list uses a top of 0.
				final int position = listView.getFirstVisiblePosition();
				final int top = listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
				refreshFeed(new Runnable() {
					@Override
					public void run() {
						// The refresh callback is reposted to the UI thread before the list
						// position is restored.
						host.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.setSelectionFromTop(position, top);
							}
						});
					}
				});
			}
		});
	}
	
	public void setTitlePaddingRightDip(int position) {
		if (searchInfo == null)
			return;
		searchInfo.setSearchButtonMargin(position);
	}
	
	void updateHeaderVisibility(boolean headerIsRequired) {
		// Example: a false argument gives INVISIBLE and height 1. A true argument while posting is
		// not allowed gives INVISIBLE at WRAP_CONTENT, so the header still takes its space.
		boolean shouldShowHeader = headerIsRequired && isPostingAllowed();
		
		View headerView = this.headerView;
		headerView.setVisibility(shouldShowHeader ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
		// Without layout params only the visibility changes.
		if (layoutParams != null) {
			if (headerIsRequired) {
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				layoutParams.height = 1;
			}
			headerView.setLayoutParams(layoutParams);
		}
	}
	
	public void setOnUnlockAction(@Nullable Runnable callback) {
		onOpenCallback = callback;
	}
	
	public void setOnLockAction(@Nullable Runnable callback) {
		onCloseCallback = callback;
	}
	
	void setSearchVisible(boolean visible) {
		if (searchInfo == null)
			return;
		searchInfo.setSearchButtonVisible(visible);
	}
}
