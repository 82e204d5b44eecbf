/*
 * Base for lists of campus wall threads that load page by page and show an empty-state view when
 * there is nothing to list. refreshQuery reads the filter page's search query and requests the
 * page. The request carries this list's own searchQuery, the filter's query and the subclass's
 * isRefreshOnly flag. The response goes to queryResult, and for page 1 the empty-state view is
 * updated on the UI thread. listContentChanged hides that view.
 */
package com.jalladex.view.wall.postactions;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.WallThreadsPage;

public abstract class AbstractCampusWallList extends CommentsListPresenterBase {

    private final EmptyFeedView emptyStateView;
    private final WallThreadsPage threadFilter;
    /**
     * Kept apart from the filter page's query and sent alongside it; null until setSearchQuery is
     * called.
     */
    private String searchQuery = null;

    public AbstractCampusWallList(MainViewManager mainView, BasePage parentPage, WallThreadsPage threadFilter, PullToRefreshListViewContainer pullToRefreshListContainer,
                                  EmptyFeedView emptyStateView, Integer initialPByOffset) {
        super(mainView, parentPage, pullToRefreshListContainer, initialPByOffset);
        this.threadFilter = threadFilter;
        this.emptyStateView = emptyStateView;
    }

    protected String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Subclasses can override this to change the flag sent with every thread request.
     */
    protected boolean isRefreshOnly() {
        return false;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public void listContentChanged() {
        emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
    }

    @Override
    protected void refreshQuery(final int pageToRequest, final int numberPerPage, final Runnable onSuccess, final Runnable onFailure) {
        // Captured at request time so the empty-state message matches the query that produced this
        // response, even if the filter changes before it arrives.
        final String query = threadFilter.getSearchQuery();

        app.getAccountController().getCampusWallThreads(pageToRequest, numberPerPage, searchQuery, query, isRefreshOnly(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
            @Override
            protected void requestResult(final ResourcesListResource<CampusWallThread> resource) {
                queryResult(pageToRequest, numberPerPage, onSuccess, onFailure, resource);

                // Only the first page decides whether the whole feed is empty; later pages leave
                // the empty view as it is.
                if (pageToRequest == 1) {
                    app.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null resource hides the empty view instead of showing it; an empty
                            // list shows no_posts when the query is null or empty and
                            // no_search_results otherwise.
                            if (resource != null && resource.resourcesList.isEmpty()) {
                                int strId = Utils.isStringNullOrEmpty(query) ? R.string.no_posts : R.string.no_search_results;
                                emptyStateView.updateEmptyState(app.getMainActivity(), true,  R.drawable.ic_posts_empty, strId);
                            } else
                                emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
                        }
                    });
                }
            }
        });
    }

}
