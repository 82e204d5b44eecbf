/*
 * Shows the signed-in user's friends as a paged list on PagedListPage. The base asks loadItems for
 * a range; it calls the account controller's friend request with the user's id and passes the
 * result straight to the load callback. The four getters map a User to the row's title,
 * description, id and avatar. Clicking a row opens that user's profile.
 */
package com.jalladex.view.d.personal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.list.PagedListPage;

/**
 * The signed-in user's friends; a friend opens their profile.
 */
public class FriendsPage extends PagedListPage<User> {
	
	public FriendsPage(@NonNull MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.MY_FRIENDS; }
	
	@Override
	protected int getTitleStringResId() { return R.string.my_friends; }
	
	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		setOnItemClickListener(new ItemClickListener<User>() {
			@Override public void onItemClick(@Nullable User user, @NonNull ClickCallback callback) {
				// A null item does nothing, and its click callback is never completed.
				if (user == null) return;
				CommunityPermissions.openUserProfile(mainView, user.id);
				// The click completes with the user's id after the profile page has been asked to
				// open.
				callback.completeWithId(user.id);
			}
		});
	}
	
	/** The web service pages friends by first and last position. */
	@Override
	protected void loadItems(int start, int end, @NonNull String search, @NonNull final ItemLoadCallback<User> callback) {
		int userId = controller.getUserController().getUserId();
		// The signed-in user's id fills both id arguments; start and end go to the server
		// unchanged, and the search text is not used.
		controller.getAccountController().getUserFriends(userId, userId, start, end, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override protected void requestResult(@Nullable ResourcesListResource<User> friends) {
				// The list, or null when the request failed, is passed on unchanged; how null is
				// shown is up to the paging callback.
				callback.onItemsLoaded(friends);
			}
		});
	}
	
	@Override protected String getItemTitle(@NonNull User user) { return user.username; }
	/**
	 * The row description is the user's looking_for text.
	 */
	@Override protected String getItemDescription(@NonNull User user) { return user.looking_for; }
	@Override protected int getItemId(@NonNull User user) { return user.id; }
	/**
	 * Rows use the thumbnail avatar URL.
	 */
	@Override protected OLLLoadableImage getItemImage(@NonNull User user) { return new OLLLoadableImage(user.avatar_thumb_url); }
}
