/*
 * Student search page that plugs user lookups into the shared search sub page. Each typed query
 * goes to the webservice name lookup, and the returned users are shown as large round rows with
 * avatar, username and looking_for text. Tapping a row opens that user's profile page. Every
 * returned user is displayed and no short description is shown, so row content comes only from the
 * title, long description and image getters.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

/**
 * Sub page to Search students
 */
public class SearchStudentsSubPage extends AbstractSearchSubPage<User> {

	public SearchStudentsSubPage(MainView _mainView) {
		super(_mainView);
	}

	
	
	
	@Override
	protected @NonNull SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND;
	}
	

	@Override
	protected boolean passesFilter(int _filter, User _searchResult) {
		// The _filter value is ignored, so every user the server returns is displayed.
		return true; // no filter
	}
	

	@Override
	protected @NonNull String getSearchHintText() {
		return this.controller.getMainActivity().getString(R.string.search_users);
	}
	

	@Override
	protected @Nullable String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}
	

	@Override
	protected String getSearchResultImgUrl(@NonNull User _searchResult) {
		return _searchResult.avatar_thumb_url;
	}
	

	@Override
	protected String getSearchResultTitle(@NonNull User _searchResult) {
		return _searchResult.username;
	}
	

	@Override
	protected String getSearchResultLongDescription(@NonNull User _searchResult) {
		return _searchResult.looking_for;
	}
	

	@Override
	protected String getSearchResultShortDescription(@NonNull User _searchResult) {
		return null;
	}
	

	@Override
	protected void performSearch(String _currentSearchText, Callback<List<User>> _callback) {
		// The query text is passed unchanged to the name lookup. The callback forwards the list
		// inside the resource, or null when the request produced no resource, so a failed request
		// reaches the caller as null rather than an empty list.
		this.controller.getWebserviceAPISubController().getUserListFromName(_currentSearchText, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> resource) {
					
				if (resource == null) {
					_callback.result(null);
				} else {
					_callback.result(resource.resourcesList);
				}
			}
		});
	}


	@Override
	protected void actionClickOnSearchResult(@NonNull User _searchResult) {
		// Opens the profile by id only; this is the same id that getSearchResultId returns for the
		// row.
		OtherUserSubPage.openOtherUserSubPage(this.mainView, _searchResult.id);	
	}


	@Override
	protected int getSearchResultId(@NonNull User _searchResult) {
		return _searchResult.id;
	}


	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDENTS_SEARCH;
	}
	
	

}
