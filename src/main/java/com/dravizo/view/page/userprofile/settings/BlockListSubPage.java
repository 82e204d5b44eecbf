/*
 * Lists the users the current user has blocked, each shown with an avatar and full name. The list
 * loads from the web service through refreshUI, both on opening and after each unblock. Tapping a
 * user asks for confirmation. A yes sends an unblock request, and the list is then fetched again,
 * whatever the request's result.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * The users the current user blocked; a user can be unblocked from here
 */
class BlockListSubPage extends AbstractSimpleListAndCloseSubPage<User> {

	BlockListSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.BLOCK_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.blocked_users;
	}

	@NonNull
	@Override
	protected OLLArrayAdapter<User> createMainListViewAdapter() {
		return new OLLArrayAdapter<User>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				User user = this.getItem(position);
				// The name is the first name, a space, and the last name, the same text used in
				// the confirmation message.
				return OLLListElementDisplay.getViewForListAdapter(BlockListSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url))
						.setTitle(user.firstname + " " + user.lastname));
			}
		};
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		// The first load uses the same refresh path as the reload after an unblock.
		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The wait view covers the list while the request runs, including on later refreshes.
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> blockedUsers) {
				// On a failed request the previous rows stay as they are.
				if (blockedUsers != null) {
					setListAdapterContent(blockedUsers.resourcesList);
				}
				setWaitViewVisible(false);
				// The end runnable runs whether or not the request succeeded, so the refresh
				// always completes.
				refreshEndRunnable.run();
			}
		});
	}

	/**
	 * Asks whether to unblock the user, and unblocks
	 */
	@Override
	protected void handleListItemClicked(@Nullable final User user) {
		if (user == null) {
			return;
		}
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.unblock_x_question, user.firstname + " " + user.lastname))
				.setYesOptionText(R.string.unblock)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						// Nothing is removed locally; the row disappears only when the refreshed
						// list no longer contains the user.
						BlockListSubPage.this.controller.getWebserviceAPISubController().putUserUnblock(user.id, new PutRequestCallBack<User>() {
							@Override
							protected void requestResult(@Nullable User result, int httpResponseCode, String message) {
								// The refresh runs regardless of the result, so the list shows the
								// server's state after both a success and a failure.
								refreshUI();
							}
						});
					}
				}));
	}
}
