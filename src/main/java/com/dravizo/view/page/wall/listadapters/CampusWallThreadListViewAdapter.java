/*
 * Adds search, an optional post-type filter and an empty-state view to the campus wall thread
 * feed. refreshQuery reads the current search text from the feed UI. It then requests a page of
 * threads with the filter, the search text and the isSelfPostsOnly flag, and passes the response
 * to queryResult. For the first page only, it shows or hides the empty view on the UI thread.
 */
package com.dravizo.view.page.wall.listadapters;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.jalladex.view.wall.threads.EmptyFeedView;

public abstract class CampusWallThreadListViewAdapter extends AbstractCampusWallThreadListViewAdapter {

	/**
	 * Null until setPostTypesQueryString is called; whatever value it holds is sent with every
	 * thread request.
	 */
	private String postTypesQueryString = null;

	private final AbstractFeedUI feedUI;
	/**
	 * The empty-state view is shown or hidden by the first page of each refresh.
	 */
	private final EmptyFeedView emptyFeedUI;

	public CampusWallThreadListViewAdapter(MainView mainView, AbstractPage parentPage, AbstractFeedUI feedUI, PullToRefreshListViewContainer pullToRefreshListViewContainer, EmptyFeedView emptyFeedUI, Integer feedPostWhoLikedAdapterItemIdInt) {
		super(mainView, parentPage, pullToRefreshListViewContainer, feedPostWhoLikedAdapterItemIdInt);

		this.feedUI = feedUI;
		this.emptyFeedUI = emptyFeedUI;
	}

	public String getPostTypesQueryString() {
		return this.postTypesQueryString;
	}

	@Override
	public void hideContentEmptyView() {
		// false with -1 for both the icon and the message hides the empty view.
		this.emptyFeedUI.updateEmptyState(this.controller.getMainActivity(), false, -1, -1);
	}

	/**
	 * Passed as the self-posts argument of each thread request; protected so a subclass can return
	 * true.
	 */
	protected boolean isSelfPostsOnly() {
		return false;
	}

	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

		// The search text is captured once, so the request and the later choice of empty message
		// use the same value even if the field changes in between.
		final String usedSearchText = this.feedUI.getSearchText();

		this.controller.getWebserviceAPISubController().getCampusWallThreads(_start, _end, this.postTypesQueryString, usedSearchText, this.isSelfPostsOnly(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
			@Override
			protected void requestResult(final ResourcesListResource<CampusWallThread> _resource) {

				// call queryResult with this resource
				CampusWallThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);

				// Only the first page (start 1) decides the empty state; later pages never toggle
				// it.
				if (_start == 1) {
					// showing / hiding no content empty view based on resource result
					CampusWallThreadListViewAdapter.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null resource hides the empty view instead of showing it. Only a
							// successful response with an empty list shows the empty message.
							if (_resource != null && _resource.resourcesList.isEmpty()) {

								int emptyMessageId;
								// With no search text the generic no-posts message is used; with
								// search text the no-results message is used.
								if (Utils.isStringNullOrEmpty(usedSearchText)) {
									// we have no search text -> using the default empty wall post message
									emptyMessageId = R.string.no_posts;
								}
								else {
									// we have search text -> using the search specific empty wall post message
									emptyMessageId = R.string.wall_posts_no_results_message;
								}
								CampusWallThreadListViewAdapter.this.emptyFeedUI.updateEmptyState(CampusWallThreadListViewAdapter.this.controller.getMainActivity(), true, R.drawable.ic_posts_empty, emptyMessageId);
							}
							else {
								CampusWallThreadListViewAdapter.this.emptyFeedUI.updateEmptyState(CampusWallThreadListViewAdapter.this.controller.getMainActivity(), false, -1, -1);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The new filter takes effect on the next refreshQuery; setting it does not start a refresh.
	 */
	public void setPostTypesQueryString(String _postTypesQueryString) {
		this.postTypesQueryString = _postTypesQueryString;
	}
}
