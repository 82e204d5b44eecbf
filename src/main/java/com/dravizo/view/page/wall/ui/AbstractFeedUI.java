package com.dravizo.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;
import com.jalladex.view.wall.threads.EmptyFeedView;

/**
 * Shared feed screen: a pull-to-refresh list with a post header, an optional search bar, an
 * empty-feed footer and a scroll-to-top button. Subclasses supply the adapter, postability and
 * searchability.
 */
public abstract class AbstractFeedUI<T extends FeedPost> {
	
	/** the Controller */
	final OLLController controller;
	
	/** the main view */
	final MainView mainView;
	
	/** the feed page */
	final AbstractPage feedPage;
	
	/** the list view for posts */
	private final PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer;
	
	/** the list adapter for thread messages */
	final AbstractFeedPostListViewAdapter<T> threadsListAdapter;
	
	/** the post header ui, containing for example avatar and "Make a new post message" button */
	private View groupPostHeader;
	
	@Nullable
	private UITitleSearchInfo<String> uiSearchInfo;
	private String currentSearchString = "";
	
	@Nullable
	private Runnable searchOpenRunnable;
	@Nullable
	private Runnable searchCloseRunnable;
	
	
	/** minimum index of the first visible row in the list view to activate the scroll top button appearance features -- SEE initListViewAttributes() */
	private static final int MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING = 10;
	
	
	
	
	/**
	 * The constructor runs before subclass fields are initialised. createListAdapter is called
	 * from here, so an override must not rely on subclass instance state.
	 */
	AbstractFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View _feedRootView) {
		this.controller = _controller;
		this.mainView = _mainView;
		this.feedPage = _feedPage;
		
		
		// THREADS VIEW AND ADAPTER -- THREADS VIEW AND ADAPTER -- THREADS VIEW AND ADAPTER -- THREADS VIEW AND ADAPTER
		
		this.feedPostsPullToRefreshListViewContainer = (PullToRefreshListViewContainer) _feedRootView.findViewById(R.id.page_wall_threads_list);
		// Dividers are removed by default. SocialGroupThreadListViewAdapter turns them back on for
		// a single group.
		this.feedPostsPullToRefreshListViewContainer.getListView().setDivider(null);
		this.feedPostsPullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		
		// SEARCH UI
		this.initSearchHeaderView(_feedRootView);
		
		// POST HEADER UI
		this.createAndAddTopHeaderView();
		
		// EMPTY THREADS VIEW UI
		final EmptyFeedView emptyFeedUI = new EmptyFeedView(
			this.controller.getMainActivity(),
			this.feedPostsPullToRefreshListViewContainer.getListView()
		);
		
		// INITIALLY HIDES THE UI
		emptyFeedUI.updateEmptyState(this.controller.getMainActivity(), false, -1, -1);
		
		// CAMPUS WALL THREAD ADAPTER CREATION AND CONFIGURATION
		this.threadsListAdapter = this.createListAdapter(
			emptyFeedUI,
			this.feedPostsPullToRefreshListViewContainer
		);
		
		// LIST VIEW
		this.feedPostsPullToRefreshListViewContainer.getListView().addFooterView(emptyFeedUI.getView());  // adding the header and footer before setting the adapter
		this.feedPostsPullToRefreshListViewContainer.setAdapter(this.threadsListAdapter);
	}
	
	
	/**
	 * create layouts instances and add them to the listview
	 */
	private void createAndAddTopHeaderView() {
		this.groupPostHeader = this.createPostHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
		this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(this.groupPostHeader);
		OLLRFBGDrawable.createSquareLightBg(this.groupPostHeader, true, -1, null);
	}
	
	
	@NonNull
	private View createPostHeaderView(OLLController _controller, OLLAListView _listView) {
		LayoutInflater l = AndroidUtils.getLayoutInflaterFromContext(_controller.getMainActivity());
		return l.inflate(R.layout.page_wall_social_group_post_header, _listView, false);
	}
	
	
	@Nullable
	private AndroidImageLoaderUtils.OLLLoadableImage getUserAvatarImage() {
		User user = this.controller.getSessionManager().getCurrentUser();
		if (user == null) {
			return null;
		}
		return new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url);
	}
	
	
	
	private void initSearchHeaderView(View _feedRootView) {
		// Search is optional. If the search UI cannot be built, uiSearchInfo stays null and every
		// search method below becomes a no-op.
		try {
			this.uiSearchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this.feedPage, _feedRootView) {
				
				@Override
				protected void openSearch() {
					super.openSearch();
					runIfNotNull(AbstractFeedUI.this.searchOpenRunnable);
				}
				
				@Override
				protected void performSearch(String _lastSearchString, Callback<List<String>> _callback) {
					// performSearch can run before the constructor has assigned
					// threadsListAdapter, because the search UI is built first. Until then the
					// call is dropped and the callback is never invoked.
					if (AbstractFeedUI.this.threadsListAdapter == null) {
						return;
					}
					// The stored text is what subclass adapters read through getSearchText when
					// they query. The callback gets null once the refresh completes, because
					// results appear in the list itself rather than in a suggestion list.
					AbstractFeedUI.this.currentSearchString = _lastSearchString;
					AbstractFeedUI.this.refreshUI(new Runnable() {
						
						@Override
						public void run() {
							_callback.result(null);
						}
					});
				}
				
				@Override
				protected void searchResultListChanged(List<String> _searchResultList) {}
				
				@Override
				public void closeSearch() {
					super.closeSearch();
					// the field is cleared without a search: the wall drops the closed search's text and shows all its posts again
					if (!AbstractFeedUI.this.currentSearchString.isEmpty()) {
						AbstractFeedUI.this.currentSearchString = "";
						AbstractFeedUI.this.refreshUI(null);
					}
					runIfNotNull(AbstractFeedUI.this.searchCloseRunnable);
				}
			};
			this.uiSearchInfo.setOpenSearchButtonRightMarginDip(48);
			this.uiSearchInfo.setSpinnerEnabled(false);
		}
		catch (Throwable _t) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Could not init UISearchInfo");
		}
	}
	
	private static void runIfNotNull(@Nullable Runnable _r) {
		if (_r == null) {
			return;
		}
		_r.run();
	}
	
	
	/**
	 * called when the postButton is Clicked
	 */
	protected abstract void actionAddButton();
	
	protected abstract boolean isPostable();
	
	protected abstract boolean isSearchable();
	
	
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedView _emptyFeedUI, PullToRefreshListViewContainer _pullToRefreshListViewContainer);
	
	
	void refreshUI(final Runnable _postRefreshRunnable) {
		// Runs on the UI thread. The adapter is cleared before refreshMostRecent so stale rows do
		// not stay visible while the new first page loads.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractFeedUI.this.setPostButtonVisible(AbstractFeedUI.this.isPostable());

				if(AbstractFeedUI.this.threadsListAdapter != null){
					AbstractFeedUI.this.threadsListAdapter.clear();
					AbstractFeedUI.this.threadsListAdapter.refreshMostRecent(_postRefreshRunnable);
				}
			}
		});
	}
	
	/**
	 * initializes the "scroll at start" button, the list view scroll listener and the post header
	 */
	void initListViewAttributes() {
		// The scroll-to-top button is looked up in the list container's parent, so the layout must
		// place page_wall_up_button there.
		final View pageWallFrameLayout = (View) this.feedPostsPullToRefreshListViewContainer.getParent();
		
		// "SCROLL AT START" BUTTON
		final Button scrollAtStartButton = (Button) pageWallFrameLayout.findViewById(R.id.page_wall_up_button);
		// adds OnClickListeners
		scrollAtStartButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_JUMP_TO_START_BUTTON) {
			
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				// A count of 1 or less is just the header row, so there is nothing to scroll.
				if (AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getCount() > 1) {
					AndroidUtils.stopFlingOnListView(AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView());
					AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().setSelection(0);
				}
				_callback.onUIActionCompleted();
			}
		});
		// initially invisible
		scrollAtStartButton.setVisibility(View.INVISIBLE);
		// adds a scroll listener to the list view
		this.feedPostsPullToRefreshListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			
			// init to -1 meaning the user is on top of the list view
			private int lastItemIndex = -1;
			// init to 0 meaning the user is on top of the list view
			private int lastItemScrollY = 0;
			
			@Override
			public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {
				if (AbstractFeedUI.this.uiSearchInfo != null) {
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScroll(_view, _firstVisibleItem, _visibleItemCount, _totalItemCount);
				}
				
				// if we are near the top of the list view, hide this button
				if (_firstVisibleItem < MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING) {
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
					return;
				}
				
				// Getting first view child from listView
				final View firstVisibleChild = AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getChildAt(0);
				if (firstVisibleChild == null) {
					return;
				}
				// Current scroll value in this child
				final int curItemScrollY = -firstVisibleChild.getTop();
				
				// if the user scrolls up, shows button
				if (this.lastItemIndex > _firstVisibleItem || this.lastItemIndex == _firstVisibleItem && this.lastItemScrollY > curItemScrollY) {
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.VISIBLE);
				}
				// if the user scrolls down, hides button
				if (this.lastItemIndex < _firstVisibleItem || this.lastItemIndex == _firstVisibleItem && this.lastItemScrollY < curItemScrollY) {
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
				}
				
				this.lastItemIndex = _firstVisibleItem;
				this.lastItemScrollY = curItemScrollY;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView _view, int _scrollState) {
				if (AbstractFeedUI.this.uiSearchInfo != null) {
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScrollStateChanged(_view, _scrollState);
				}
			}
		});
		
		// AVATARS AND POST BUTTON BAR
		
		// user's avatar
		final WebRoundImageView avatarImageView = (WebRoundImageView) this.groupPostHeader.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		avatarImageView.setImage(this.getUserAvatarImage());
		
		// "Make a post" button
		this.groupPostHeader.findViewById(R.id.page_wall_social_group_post_header_new_message_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_TEXT) {
			
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				// Postability is checked again on click, because the header can still be tapped
				// while the category is being changed.
				if (!AbstractFeedUI.this.isPostable()) {
					return;
				}
				AbstractFeedUI.this.actionAddButton();
				_callback.onUIActionCompleted();
			}
		});
		this.setPostButtonVisible(this.isPostable());
		this.setSearchVisible(this.isSearchable());
	}
	
	
	/**
	 * @return true if a search UI is active and search was closed
	 */
	public boolean interceptBackButtonAction() {
		if (this.uiSearchInfo == null) {
			return false;
		}
		return this.uiSearchInfo.interceptBackButtonAction();
	}
	
	public final void refreshUI() {
		this.refreshUI(null);
	}
	
	/**
	 * manually changes the visible state of the "Make a post" {@link View} (a post header upon the wall)
	 * it also sets the size of the specific listview header parent of the current view
	 */
	void setPostButtonVisible(boolean _visible) {
		// The header is made INVISIBLE, not GONE, and also shrunk to 1px, so the list header slot
		// stays but takes almost no space.
		final boolean visible = _visible && this.isPostable();

		this.groupPostHeader.setVisibility(visible ? (View.VISIBLE) : (View.INVISIBLE));  // change visibility of post button
		
		final ViewGroup.LayoutParams layoutParams = this.groupPostHeader.getLayoutParams();
		if (layoutParams != null) {
			// change size of post button in header
			if (_visible) {
				layoutParams.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 65);
			}
			else {
				layoutParams.height = 1;
			}
			this.groupPostHeader.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * @return the user searched text
	 */
	public String getSearchText() {
		return this.currentSearchString;
	}
	
	void setSearchVisible(boolean _value) {
		if (this.uiSearchInfo == null) {
			return;
		}
		this.uiSearchInfo.setOpenSearchButtonVisible(_value);
	}
	
	public void setOpenSearchButtonRightMarginDip(int _opendSearchButtonRightMarginDip) {
		if (this.uiSearchInfo == null) {
			return;
		}
		this.uiSearchInfo.setOpenSearchButtonRightMarginDip(_opendSearchButtonRightMarginDip);
	}
	
	public void setSearchOpenRunnable(@Nullable Runnable _searchOpenRunnable) {
		this.searchOpenRunnable = _searchOpenRunnable;
	}
	
	public void setSearchCloseRunnable(@Nullable Runnable _searchCloseRunnable) {
		this.searchCloseRunnable = _searchCloseRunnable;
	}
}
