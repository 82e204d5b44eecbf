/*
 * Shows the users who liked something. When the components are initialised, it asks the subclass's
 * refreshQuery for LIKERS_COUNT likers starting at index 0. A null result closes the page.
 * Otherwise the list replaces the adapter content and the wait view is hidden. Each row shows the
 * user's avatar thumbnail and username in a big row. Tapping a row opens that user's page.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * The users who liked a post or a comment; a user opens their page
 */
public abstract class WhoLikedSubPage extends AbstractSimpleListAndCloseSubPage<SimpleUser> {

	//how many likers are fetched
	private static final int LIKERS_COUNT = 100;

	public WhoLikedSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * Fetches the users who liked, from start, count of them
	 */
	protected abstract void refreshQuery(int start, int count, Callback<List<SimpleUser>> callback);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WHO_LIKED_POST_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.likes;
	}

	@NonNull
	@Override
	protected OLLArrayAdapter<SimpleUser> createMainListViewAdapter() {
		return new OLLArrayAdapter<SimpleUser>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				SimpleUser user = this.getItem(position);
				// Rows are built through OLLListElementDisplay with the recycled convertView, so a
				// scrolled-off row view can be reused.
				return OLLListElementDisplay.getViewForListAdapter(WhoLikedSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url))
						.setTitle(user.username));
			}
		};
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		// Only this one batch from index 0 is requested, so likers beyond the first LIKERS_COUNT
		// are never loaded by this page.
		this.refreshQuery(0, LIKERS_COUNT, new Callback<List<SimpleUser>>() {
			@Override
			public void result(@Nullable List<SimpleUser> users) {
				// A null list closes the page; an empty list is kept and shown as a list with no
				// rows.
				if (users == null) {
					closeSubPage();
					return;
				}
				setListAdapterContent(users);
				setWaitViewVisible(false);
			}
		});
	}

	@Override
	protected void handleListItemClicked(@Nullable SimpleUser user) {
		// A null item is ignored, so a tap on a row without a user opens nothing.
		if (user != null) {
			OtherUserSubPage.openOtherUserSubPage(this.mainView, user.id);
		}
	}
}
