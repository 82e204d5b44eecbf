/*
 * Search overlay that sends the typed text to a server search of users by name and lists each
 * result as a large round-avatar row showing username and status. Choosing a row opens that user's
 * profile. The base SearchOverlaySubPage drives the flow: it calls loadItems and relies on these
 * overrides to render, identify and filter each User.
 */
package com.jalladex.view.d.personal;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews.RowType;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.list.SearchOverlaySubPage;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class UserSearchList extends SearchOverlaySubPage<User> {

	public UserSearchList(MainViewManager pageNavigator) {
		super(pageNavigator);
	}

	@Override protected String getItemIconUrl(@NonNull User item) {
		return item.avatar_thumb_url;
	}
	
	@Override protected String getSecondaryText(@NonNull User item) {
		return item.looking_for;
	}
	
	/**
	 * User rows have no third text line.
	 */
	@Override protected String getTertiaryText(@NonNull User item) {
		return null;
	}
	
	@Override protected String getPrimaryText(@NonNull User item) {
		return item.username;
	}
	
	/**
	 * Every returned user is kept, whatever the current user id, so the list shows exactly the
	 * server's results.
	 */
	@Override protected boolean matchesFilter(int currentUserId, User item) {
		return true;
	}
	
	@NonNull
	@Override public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDENTS_SEARCH;
	}
	
	@Nullable
	@Override protected String getNoResultsText() {
		return controller.getActivity().getString(R.string.no_user_found_with_that_name);
	}
	
	@NonNull
	@Override protected String getHintText() {
		return controller.getActivity().getString(R.string.search_users);
	}
	
	@NonNull
	@Override protected RowType getRowType() {
		return RowType.VERY_BIG_ROW_ROUND;
	}
	
	/**
	 * A null response reaches the callback as null; otherwise the resource's list is passed on as
	 * it is.
	 */
	@Override protected void loadItems(String text, final ResultCallback callback) {
		controller.getAccountController().searchUsersByName(text, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> result) {
				if(result == null) callback.result(null);
				else {
					callback.result(result.resourcesList);
				}
			}
		});
	}
	
	@Override protected void onItemSelected(@NonNull User item) {
		// Opens the profile by user id only, through the community helper.
		CommunityPermissions.openUserProfile(mainView, item.id);
	}
	
	@Override @NonNull protected View createRowView(@Nullable View convertView, @Nullable ViewGroup parent, @NonNull User item) {
		return UIBlocksContainer.getAsViewHolder(controller.getActivity(), new UIBUserRowItem.Params(controller.getActivity()).setUser(item), convertView).getInflatedView();
	}
	
	/**
	 * The server-side user id serves as the row's item id.
	 */
	@Override protected int getItemId(@NonNull User item) {
		return item.id;
	}
}
