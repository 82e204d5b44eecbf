/*
 * Loads the threads of one social group, page by page, into a pull-to-refresh list; the group is
 * chosen with setGroupId. refreshQuery looks the group up in the community model before any
 * request is sent. With no group it ends through queryResult with no data. A group that is missing
 * or has its wall disabled gets an empty list and a hidden empty view. Otherwise the group's
 * threads are fetched with the filter's search query, and the first page's result decides, on the
 * UI thread, whether the empty-state view shows.
 */
package com.jalladex.view.wall.postactions;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.WallThreadsPage;

import java.util.ArrayList;

public class SocialGroupWallList extends SocialGroupCommentsListBase {

    private final EmptyFeedView emptyStateView;
    private final WallThreadsPage threadFilter;
    private final PullToRefreshListViewContainer listContainer;

    /**
     * Null means no group is chosen; setGroupId then hides dividers and turns off pull-to-refresh.
     */
    private Integer groupId = null;

    public SocialGroupWallList(MainViewManager mainView, BasePage parentPage, WallThreadsPage threadFilter, PullToRefreshListViewContainer pullToRefreshListContainer,
                               EmptyFeedView emptyStateView, Integer initialPByOffset) {
        super(mainView, parentPage, pullToRefreshListContainer, initialPByOffset);
        this.threadFilter = threadFilter;
        this.emptyStateView = emptyStateView;
        this.listContainer = pullToRefreshListContainer;
    }

    @Override
    public void listContentChanged() {
        emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
    }

    public void setGroupId(final Integer groupId) {
        this.groupId = groupId;
        // The posted block reads the field when it runs, so the latest groupId wins: divider 1 and
        // pull enabled for a group, divider 0 and pull disabled for null.
        app.getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                listView.setDividerHeight(SocialGroupWallList.this.groupId == null ? 0 : 1);
                listContainer.setPullToRefreshMotionEnabled(SocialGroupWallList.this.groupId != null);
            }
        });
    }

    @Override
    protected void refreshQuery(final int pageToRequest, final int numberPerPage, final Runnable onSuccess, final Runnable onFailure) {
        final String query = threadFilter.getSearchQuery();
        // A local copy keeps the lookup and the request on the same group even if setGroupId is
        // called meanwhile.
        final Integer groupId = this.groupId;

        if (groupId == null) {
            // No group chosen: the page is ended without data and nothing is fetched.
            queryResult(pageToRequest, numberPerPage, onSuccess, onFailure);
            return;
        }

        SocialGroup group = app.getModel().getCommunityModel().getSocialGroup(groupId);

        // A missing group and a group with a disabled wall are handled alike: an empty page and a
        // hidden empty view instead of the no-posts message.
        if(group == null || SocialGroup.isWallDisabled(group)) {
            queryResult(pageToRequest, numberPerPage, onSuccess, onFailure, new ArrayList<>());
            emptyStateView.updateEmptyState(app.getMainActivity(), false, -1, -1);
            return;
        }

        // The filter's query is sent with the request so the server does the search; the empty
        // message later depends on that same captured query.
        app.getAccountController().getSocialGroupThreads(groupId, pageToRequest, numberPerPage, query, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
            @Override
            protected void requestResult(final ResourcesListResource<SocialGroupThread> resource) {
                queryResult(pageToRequest, numberPerPage, onSuccess, onFailure, resource);

                // Only the first page's response decides whether the group's feed counts as empty.
                if (pageToRequest == 1) {
                    app.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null resource hides the empty view; an empty list shows no_posts
                            // for an empty query and no_search_results for a non-empty one.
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
