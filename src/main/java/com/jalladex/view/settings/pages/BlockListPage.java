/*
 * Lists the users blocked by the current user and unblocks one after a confirmation dialog. Every
 * refresh fetches the list from the account controller and rebuilds the list adapter on the UI
 * thread. Tapping a row asks the user to confirm; a yes shows the wait view and sends the unblock
 * request, whose callback runs the fetch again so the list and wait view are updated.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;

import java.util.ArrayList;
import java.util.List;

import app.action.MainController;
import app.core.ui.ViewUtils;

/** SubPage displaying the list of the users blocked by the current connected user. */
public class BlockListPage extends SubPage {

	private ListView blockListView;
	
	public BlockListPage(MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.BLOCK_LIST; }
	
	@Override protected int getTitleStringResId() { return R.string.blocked_users; } 
	@Override public int getLayoutID() { return R.layout.subpage_user_profile_edit_blocklist; }

	@Override
	public void initComponents(View rootView) {
		blockListView = (ListView) rootView.findViewById(R.id.subpage_user_profile_edit_blocklist_listview);
		// The first load happens as soon as the list view is found.
		refreshUI();
	}

	@Override
	public void refreshUI() {
		// Overriding refreshUI means each refresh reloads the list from the network instead of
		// redrawing old data.
		controller.getAccountController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override protected void requestResult(ResourcesListResource<User> result) {
				final List<User> blockedUsers = new ArrayList<>();
				// A null result is shown as an empty list.
				if (result != null)
					blockedUsers.addAll(result.resourcesList);
				
				// The adapter is set on views, so the result is handed to the UI thread.
				controller.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showBlockedUsers(blockedUsers);
					}
				});
			}
		});
	}
	
	private void showBlockedUsers(List<User> blockList) {
		// A new adapter is built on each load, so the list always matches the latest server
		// response.
		OLLArrayAdapter<User> adapter = createBlockedUsersAdapter(controller, blockList);
		this.blockListView.setAdapter(adapter);
		this.blockListView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickContext) {
				final User blockedUser = adapter.getItem(position);
				// A position with no user is ignored, and the click is not completed.
				if (blockedUser == null)
					return;
				
				Runnable r = new Runnable() {
					@Override public void run() {
						setWaitViewVisible(true);
						controller.getAccountController().unblockUser(blockedUser.id, new PutRequestCallBack<User>() {
							@Override public void requestResult(User user, int error, String errorMessage) {
								// The list is fetched again whatever the result, and
								// showBlockedUsers then hides the wait view.
								refreshUI();
							}
						});
					}
				};
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
						.setMessage(R.string.unblock_question)
						.setPositiveButton(R.string.yes)
						.setNegativeButton(R.string.no)
						.setPositiveAction(r)
						);
				
				// The tap is completed with the user's id right after the dialog opens, before the
				// user answers it.
				clickContext.completeWithId(blockedUser.id);
			}
		});
		
		setWaitViewVisible(false);
	}
	
	/**
	 * Static, so the adapter holds the controller passed in rather than the page; each row is
	 * built by the shared user-row factory.
	 */
	private static OLLArrayAdapter<User> createBlockedUsersAdapter(final MainController controller, List<User> blockList) {
		return new OLLArrayAdapter<User>(controller.getActivity(),  android.R.layout.simple_list_item_1, blockList) {
			@NonNull @Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final User blockedUser = getItem(position);
				return ListRowViews.createUserRowView(controller, convertView, parent,
						blockedUser);
			}
		};
	}
}
