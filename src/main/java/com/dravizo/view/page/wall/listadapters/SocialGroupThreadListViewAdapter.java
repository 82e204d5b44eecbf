/*
 * Loads social group threads into the feed list, either for all groups at once or for one selected
 * group, and keeps the empty-feed footer in step with what comes back. refreshQuery reads the
 * selected group id and the search text held by the feed UI. With no group selected it defers to
 * the inherited query; otherwise it checks the group locally before asking the web service.
 * setSelectedGroupId stores the id that later refreshQuery calls read, and adjusts the list on the
 * UI thread.
 */
package com.dravizo.view.page.wall.listadapters;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.jalladex.view.wall.threads.EmptyFeedView;

import java.util.ArrayList;

/**
 * List adapter allowing to display social group threads
 */
public class SocialGroupThreadListViewAdapter extends AbstractSocialGroupThreadListViewAdapter {
	
	private final AbstractFeedUI feedUI;
	private final EmptyFeedView emptyFeedUI;
	private final PullToRefreshListViewContainer pullToRefreshListViewContainer;
	
	/**
	 * Null means all groups; it is read by every refreshQuery call and by the runnable posted from
	 * setSelectedGroupId.
	 */
	private Integer selectedGroupId = null;
	
	public SocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _feedPage, AbstractFeedUI _feedUI, PullToRefreshListViewContainer _pullToRefreshListViewContainer, EmptyFeedView _emptyFeedUI, Integer _notifiedPostId) {
		super(_mainView, _feedPage, _pullToRefreshListViewContainer, _notifiedPostId);
		
		this.feedUI = _feedUI;
		this.emptyFeedUI = _emptyFeedUI;
		
		this.pullToRefreshListViewContainer = _pullToRefreshListViewContainer;
	}
	
	@Override
	public void hideContentEmptyView() {
		this.emptyFeedUI.updateEmptyState(this.controller.getMainActivity(), false, -1, -1);
	}
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		final String usedSearchText = this.feedUI.getSearchText();
		
		// Copied into a final local so the branch test and the request use the same id, even if
		// setSelectedGroupId runs in between.
		final Integer currentGroupId = this.selectedGroupId;
		// All groups selected
		if (currentGroupId == null) {
			this.queryResult(_start, _end, _preRunnable, _postRunnable);
		}
		// Single group selected
		else {
			final SocialGroup socialGroup = this.controller.getModel().getUserContent().getSocialGroupById(currentGroupId);
			// A group that is missing from the user content, or whose wall is disabled, gets an
			// empty list and no request, and the footer is hidden rather than showing a no-posts
			// message.
			if (socialGroup == null || SocialGroup.isWallDisabled(socialGroup)) {
				this.queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<SocialGroupThread>());
				this.emptyFeedUI.updateEmptyState(this.controller.getMainActivity(), false, -1, -1);
				return;
			}
			// Group exists, we send the request
			else {
				this.controller.getWebserviceAPISubController().getSocialGroupThreads(currentGroupId, _start, _end, usedSearchText, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
					
					@Override
					protected void requestResult(final ResourcesListResource<SocialGroupThread> _resource) {
						
						SocialGroupThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						
						// Only the first page decides the empty state; later pages never change
						// the footer.
						if (_start == 1) {
							SocialGroupThreadListViewAdapter.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// A null resource hides the footer. An empty list shows the
									// icon, with no_posts when the search text is null or empty
									// and the no-results message otherwise.
									if (_resource != null && _resource.resourcesList.isEmpty()) {
										int messageID = Utils.isStringNullOrEmpty(usedSearchText) ? R.string.no_posts : R.string.wall_posts_no_results_message;
										SocialGroupThreadListViewAdapter.this.emptyFeedUI.updateEmptyState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), true, R.drawable.ic_posts_empty, messageID);
									}
									else {
										SocialGroupThreadListViewAdapter.this.emptyFeedUI.updateEmptyState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), false, -1, -1);
									}
								}
							});
						}
					}
				});
			}
		}
	}
	
	/**
	 * @param _selectedGroupId can be null to display all groups at once
	 */
	public void setSelectedGroupId(Integer _selectedGroupId) {
		this.selectedGroupId = _selectedGroupId;
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// One group gives 1px dividers and enables pull-to-refresh; all groups gives no
				// dividers and disables it.
				SocialGroupThreadListViewAdapter.this.listView.setDividerHeight(SocialGroupThreadListViewAdapter.this.selectedGroupId == null ? 0 : 1);
				SocialGroupThreadListViewAdapter.this.pullToRefreshListViewContainer.setPullToRefreshMotionEnabled(SocialGroupThreadListViewAdapter.this.selectedGroupId != null);
			}
		});
		
	}
}
