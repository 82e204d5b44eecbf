/*
 * Loads the posts of one channel, page by page, into a pull-to-refresh list; the channel is chosen
 * with setChannelId. refreshQuery takes one of three paths. With no channel it finishes through
 * queryResult with no data. With a channel absent from the community model it finishes with an
 * empty list and a hidden empty view. Otherwise it fetches the channel's posts with the filter's
 * search query, and the first page's result decides, on the UI thread, whether the empty-state
 * view shows.
 */
package com.jalladex.view.wall.postactions;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.WallThreadsPage;

import java.util.ArrayList;

public class ChannelWallList extends PullToRefreshHelper {

    private final EmptyFeedView     emptyStateView;
    private final WallThreadsPage   threadFilter;
    private final PullToRefreshListViewContainer listContainer;

    /**
     * Null means no channel is chosen; pull-to-refresh and dividers are then turned off by
     * setChannelId.
     */
    private Integer channelId = null;

    public ChannelWallList(MainViewManager mainView, BasePage parentPage, WallThreadsPage   threadFilter, PullToRefreshListViewContainer pullToRefreshListContainer,
                           EmptyFeedView emptyStateView, Integer initialPByOffset) {
        super(mainView, parentPage, pullToRefreshListContainer, initialPByOffset);
        this.threadFilter       = threadFilter;
        this.emptyStateView     = emptyStateView;
        this.listContainer      = pullToRefreshListContainer;
    }

    @Override
    public void listContentChanged() {
        emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
    }

    @Override
    protected void refreshQuery(final int pageToRequest, final int numberPerPage, final Runnable onSuccess, final Runnable onFailure) {
        final String query = threadFilter.getSearchQuery();
        // A local copy keeps this request on one channel even if setChannelId runs while it is
        // being built.
        final Integer channelId = this.channelId;

        if (channelId == null) {
            // With no channel chosen, the request is ended through the queryResult overload that
            // takes no result, and nothing is fetched.
            queryResult(pageToRequest, numberPerPage, onSuccess, onFailure);
            return;
        }

        if (app.getModel().getCommunityModel().getChannel(channelId) == null) {
            // An unknown channel yields an empty page and a hidden empty view, so the list stays
            // blank instead of saying there are no posts.
            queryResult(pageToRequest, numberPerPage, onSuccess, onFailure, new ArrayList<>());
            emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
            return;
        }

        app.getAccountController().getChannelPosts(channelId, pageToRequest, numberPerPage, query, new GetRequestCallBack<ResourcesListResource<ChannelPost>>() {
            @Override
            protected void requestResult(final ResourcesListResource<ChannelPost> resource) {
                queryResult(pageToRequest, numberPerPage, onSuccess, onFailure, resource);

                // Only page 1 changes the empty state; a null resource hides it, and an empty list
                // picks no_posts or no_search_results by whether the query is empty.
                if (pageToRequest == 1) {
                    app.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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

    public void setChannelId(final Integer channelId) {
        this.channelId = channelId;

        // View changes are posted to the UI thread and read the field when they run, so after two
        // quick calls both runs apply the later channel: divider height 1 and pull enabled for a
        // channel, 0 and disabled for null.
        app.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setDividerHeight(ChannelWallList.this.channelId == null ? 0 : 1);
                listContainer.setPullToRefreshMotionEnabled(ChannelWallList.this.channelId != null);
            }
        });
    }

}
