package com.jalladex.view.home;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.model.listener.ModelListener;
import app.core.ui.theme.ThemeUtils;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorites;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: a header with the school's name or logo on its colour, above the user's
 * favorites. The header shrinks as the list scrolls.
 */
public final class HomePage extends RootPage {
	
	private HomeHeader header;
	private UIBListAdapter listAdapter;
	private int favoritesPageIndex = 0;
	
	public HomePage(@NonNull MainViewManager mainView) { super(mainView); }
	
	/**
	 * Reloads the favorites of the open home page, if any (after the favorites were edited).
	 */
	public static void refresh(@NonNull MainViewManager mainView) {
		HomePage page = mainView.getPage(HomePage.class);
		if (page != null) page.refreshUI();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.HOME_PAGE; }
	
	@Override protected int getLayoutID() { return R.layout.page_home; }
	
	@Override
	protected void initComponents(View rootView) {
		header = new HomeHeader(controller, rootView, rootView.findViewById(R.id.component_header_container));
		
		ListView listView = rootView.findViewById(R.id.page_home_main_listview);
		listView.setDivider(null);
		listView.setAdapter(listAdapter = new UIBListAdapter(controller.getActivity(), UIBUserFavorites.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) { return false; }
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The offset is known only while the first row is on screen; further down the header stays collapsed.
				View first = view.getChildAt(0);
				header.setScrollOffset(firstVisibleItem == 0 && first != null ? -first.getTop() : null);
			}
		});
		// The favorites were added, removed or reordered (the edit page saved them).
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
			
			// The school or its configuration was loaded (after a sign-in the favorites can come first): its maximum of favorites.
			@Override
			public void onContentChanged() {
				refreshUI();
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable postAction) {
		controller.getCacheManager().getUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> resource) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						// favorites whose item is gone from the server are named once, then removed
						FavoriteRemovedDialog.showFavoritesRemovedDialog(mainView);
						updateHeader();
						if (resource != null) {
							// With the item details come the suggested favorites too, without an id: only the user's own are shown.
							List<UserFavorite> favorites = new ArrayList<>();
							for (UserFavorite favorite : resource.resourcesList) {
								if (favorite.id != null) favorites.add(favorite);
							}
							// until the school's configuration is loaded, the block's own maximum (4)
							AppConfiguration configuration = controller.getAppComponents().getSchoolSession().getConfiguration();
							listAdapter.clear();
							listAdapter.add(new UIBUserFavorites.Params(controller.getActivity())
									.setUserFavorites(favorites)
									.setMaxFavoritesCount(configuration == null ? 4 : configuration.max_num_user_favorites)
									.setPageIndex(favoritesPageIndex)
									.setPageIndexChangedCallback(new ResultCallback2<Integer>() {
										@Override public void result(Integer index) { favoritesPageIndex = index; }
									}));
							listAdapter.notifyDataSetChanged();
						}
						postAction.run();
					}
				});
			}
		});
	}
	
	private void updateHeader() {
		School school = controller.getAppComponents().getSchoolSession().getSchool();
		String title = school == null ? "" : school.name;
		header.updateHeader(new HomeHeader.HeaderState(title, school == null ? null : school.logo_url, ThemeUtils.getMainColor(controller.getActivity()), null, false));
	}
}
