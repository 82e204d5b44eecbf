/*
 * Shows the thread feed of one selected social group and keeps it in step with model and session
 * events. The constructor registers listeners on the page that patch the shared list adapter one
 * thread at a time when comments or threads change. The same listeners call refreshUI when the
 * user's group membership or the connection state changes. setSocialGroupId switches groups: it
 * records the id, snapshots membership, narrows the adapter to the group and refreshes. refreshUI
 * recomputes the header's post and search visibility from the current user and group, then defers
 * to the base feed refresh.
 */
package com.dravizo.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.wall.listadapters.SocialGroupThreadListViewAdapter;
import com.jalladex.view.wall.threads.EmptyFeedView;

public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread> {

	/**
	 * The current social group Id selected for display
	 */
	private Integer socialGroupId;

	/**
	 * Whether the current user was a member of the selected group when last checked; null when no
	 * group is selected. socialGroupsListChanged compares against it, so a refresh happens only
	 * when membership flips, e.g. from false to true after joining.
	 */
	@Nullable
	private Boolean lastIsMemberValue = null;

	/**
	 * @param _controller
	 * @param _mainView
	 * @param _page
	 * @param _mainFrame
	 */
	public SocialGroupFeedUI(final OLLController _controller, MainView _mainView, AbstractPage _page, View _mainFrame) {
		super(_controller, _mainView, _page, _mainFrame);
		this.initListViewAttributes();

		// Comment events update only the thread that owns the comment, found by id, instead of
		// reloading the whole feed.
		_page.addModelListener(new OLLModelAdapter() {

			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// type 6: social group thread comment
				if (_pushNotification.type == 6 && _pushNotification.extra_obj_id != null) {
					// Applies only when the notification carries an object id; the method returns
					// false in every case.
					SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_pushNotification.extra_obj_id);
				}
				return false;
			}

			@Override
			public void socialGroupThreadCommentDeleted(int _socialGroupThreadId, int _socialGroupCommentId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_socialGroupThreadId);
			}

			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment _socialGroupComment) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_socialGroupComment.group_thread_id);
			}

			@Override
			public void socialGroupThreadCommentsFetched(int _socialGroupThreadId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_socialGroupThreadId);
			}

			@Override
			public void socialGroupThreadDeleted(final int _socialGroupThreadId) {
				// Removal and insertion are posted to the main activity's UI thread before they
				// touch the adapter.
				controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SocialGroupFeedUI.this.threadsListAdapter.removeItemWithId(_socialGroupThreadId);
					}
				});
			}

			@Override
			public void socialGroupThreadEdited(@NonNull SocialGroupThread _socialGroupThread) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItem(_socialGroupThread);
			}

			@Override
			public void socialGroupThreadPosted(final SocialGroupThread _socialGroupThread) {
				// Threads posted to another group, or posted while no group is selected, are
				// ignored; intValue unboxes the id for the int comparison with group_id.
				if (SocialGroupFeedUI.this.socialGroupId != null && _socialGroupThread.group_id == SocialGroupFeedUI.this.socialGroupId.intValue()) {
					SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// New threads go to the top, and the empty placeholder is hidden
							// because the list now holds at least one thread.
							SocialGroupFeedUI.this.threadsListAdapter.insertAtStart(_socialGroupThread);
							SocialGroupFeedUI.this.threadsListAdapter.hideContentEmptyView();
						}
					});

				}
			}

			@Override
			public void socialGroupsListChanged() {
				// Membership is recomputed on every groups-list change, but the feed refreshes
				// only when the value differs from lastIsMemberValue, so changes to other groups
				// leave this feed alone.
				boolean newIsMember = _controller.getModel().getUserContent().hasSocialGroupWithId(SocialGroupFeedUI.this.socialGroupId);
				if (!Utils.isObjectsEqual(newIsMember, SocialGroupFeedUI.this.lastIsMemberValue)) {
					SocialGroupFeedUI.this.lastIsMemberValue = newIsMember;
					refreshUI();
				}
			};
		});

		_page.addSessionManagerListener(new OLLSessionManagerAdapter(){

			@Override
			public void connectionStateChanged() {
				// state 2: connected
				if (SocialGroupFeedUI.this.controller.getSessionManager().getConnectionState() == 2) {
					// Only the connection state tested here triggers a refresh; any other state
					// change leaves the feed as it is.
					refreshUI();
				}
			}
		});

		// Sends the initial state through the same setter that later group switches use.
		this.setSocialGroupId(null);
	}


	/**
	 * Runs {@link #updateTopHeaderViewRun()}
	 */
	private void updateTopHeaderView() {
		// Posts the update to the UI thread so callers that are not on it can still request a
		// header update.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateTopHeaderViewRun();
			}

		});
	}

	/**
	 * Updates the top header view
	 * Sets the add or post buttons visibility
	 * For this to work, needs to be run on the UI thread
	 */
	private void updateTopHeaderViewRun() {
		User user = this.controller.getSessionManager().getCurrentUser();
		// Both buttons stay hidden when no group is selected or no user is logged in; otherwise
		// each follows the group's own rules.
		if (this.socialGroupId == null) {
			this.setPostButtonVisible(false);
			this.setSearchVisible(false);
		}
		else if (user == null) { // not logged in
			this.setSearchVisible(false);
			this.setPostButtonVisible(false);
		}
		else {
			this.setPostButtonVisible(this.isPostable());
			this.setSearchVisible(this.isSearchable());
		}
	}

	/**
	 * Does the add button action, post thread
	 */
	@Override
	public void actionAddButton() {
		// Without a selected group there is no group to post to, so the add button does nothing.
		if (this.socialGroupId == null) {
			return;
		}
		this.feedPage.openPage(new CreateSGTSubPage(this.mainView, this.socialGroupId));
	}

	/**
	 * Creates the list view adapter
	 */
	@Override
	protected AbstractFeedPostListViewAdapter<SocialGroupThread> createListAdapter(EmptyFeedView _emptyFeedUI, PullToRefreshListViewContainer _listViewContainer) {
		// The page must implement IFeedPage or this cast throws; its notified post id is handed to
		// the adapter when it is created.
		return new SocialGroupThreadListViewAdapter(this.mainView, this.feedPage, this, _listViewContainer, _emptyFeedUI, ((IFeedPage) this.feedPage).getNotifiedPostId());
	}

	/**
	 * @return the socialGroupId
	 */
	public Integer getSocialGroupId() {
		return this.socialGroupId;
	}

	@Override
	protected boolean isPostable() {
		// False when the group is not in the user's content. Posting needs member_type to reach
		// the group's minimum: member_type 2 with min_posting_member_type 1 passes, and 0 with 1
		// fails.
		SocialGroup socialGroup = this.controller.getModel().getUserContent().getSocialGroupById(this.socialGroupId);
		return (socialGroup != null &&
				socialGroup.member_type >= socialGroup.min_posting_member_type);
	}

	@Override
	protected boolean isSearchable() {
		SocialGroup socialGroup = this.controller.getModel().getUserContent().getSocialGroupById(this.socialGroupId);
		// Search is offered only for a group found in the user's content whose wall is not
		// disabled.
		return (socialGroup != null &&
				(!SocialGroup.isWallDisabled(socialGroup)));
	}

	@Override
	public void refreshUI(Runnable _andThen) {
		// Until the adapter exists, neither the header nor the base refresh runs.
		if (this.threadsListAdapter == null) {
			return;
		}

		// The header update is queued on the UI thread, and the base refresh starts right after it
		// is queued.
		this.updateTopHeaderView();
		super.refreshUI(_andThen);
	}

	/**
	 * @param _socialGroupId set the social group id
	 */
	public void setSocialGroupId(Integer _socialGroupId) {
		// Setting the id that is already selected returns early, so it causes no refresh.
		if (Utils.isObjectsEqual(this.socialGroupId, _socialGroupId)) {
			return;
		}

		this.socialGroupId = _socialGroupId;
		// The membership snapshot is taken at the switch, so the next groups-list change is
		// compared against this group.
		this.lastIsMemberValue = (this.socialGroupId == null ? null : this.controller.getModel().getUserContent().hasSocialGroupWithId(this.socialGroupId));
		((SocialGroupThreadListViewAdapter) this.threadsListAdapter).setSelectedGroupId(this.socialGroupId);
		this.refreshUI();
	}

}
