/*
 * Fills the community page's start-side drawer with a list: an all channels row, then each campus
 * feed post category, then each of the user's social groups. Tapping a row passes its category,
 * group or null to CommunityPage.setCurrentlySelectedWallObject and closes the drawer. The list is
 * rebuilt on the UI thread at construction and whenever the model reports that the post categories
 * or the social groups list changed. The page can set open and close runnables. These run only for
 * the start-gravity drawer, because the DrawerLayout listener receives events for every drawer in
 * the layout.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;

/**
 * The left drawer of the community page: all channels, the campus feed categories and the user's
 * groups; choosing one shows its wall on the page
 */
class CommunityChannelsDrawer {

	@NonNull
	private final OLLController controller;
	@NonNull
	private final CommunityPage communityPage;
	@NonNull
	private final DrawerLayout drawerLayout;
	/**
	 * Typed Object so the click handler can test each row with instanceof; refreshChannels only
	 * ever adds ChannelEntry rows.
	 */
	@NonNull
	private final OLLArrayAdapter<Object> channelsAdapter;

	/**
	 * Run when the start drawer finishes opening; null means nothing runs. The close runnable
	 * below works the same way on closing.
	 */
	@Nullable
	private Runnable onDrawerOpenRunnable;
	@Nullable
	private Runnable onDrawerClosedRunnable;

	CommunityChannelsDrawer(@NonNull MainView mainView, @NonNull CommunityPage communityPage, @NonNull View rootView) {
		this.controller = mainView.getController();
		this.communityPage = communityPage;
		this.drawerLayout = (DrawerLayout) rootView.findViewById(R.id.page_community_drawer_layout);

		//the rows: all channels, the post categories and the groups, shown by their name
		this.channelsAdapter = new OLLArrayAdapter<>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1);
		final ListView channelsListView = (ListView) rootView.findViewById(R.id.page_community_channels_drawer_listview);
		channelsListView.setAdapter(this.channelsAdapter);
		channelsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				Object item = channelsListView.getItemAtPosition(position);
				// An item that is not a ChannelEntry selects null, exactly like the all channels
				// row.
				CommunityChannelsDrawer.this.communityPage.setCurrentlySelectedWallObject(item instanceof ChannelEntry ? ((ChannelEntry) item).wallObject : null);
				closeDrawer();
				callback.onUIActionCompleted();
			}
		});

		// DrawerLayout reports every drawer of the layout to this listener, so each callback first
		// checks the drawer's gravity.
		this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (isChannelsDrawer(drawerView) && CommunityChannelsDrawer.this.onDrawerOpenRunnable != null) {
					CommunityChannelsDrawer.this.onDrawerOpenRunnable.run();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (isChannelsDrawer(drawerView) && CommunityChannelsDrawer.this.onDrawerClosedRunnable != null) {
					CommunityChannelsDrawer.this.onDrawerClosedRunnable.run();
				}
			}
		});

		communityPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				refreshChannels();
			}

			@Override
			public void socialGroupsListChanged() {
				refreshChannels();
			}
		});
		this.refreshChannels();
	}

	private boolean isChannelsDrawer(@NonNull View drawerView) {
		// Recognises the channels drawer by the gravity in its DrawerLayout layout params, the
		// same START gravity that the close, lock and back handling use.
		return ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.START;
	}

	private void refreshChannels() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommunityChannelsDrawer.this.channelsAdapter.clear();
				// The all channels row carries a null wall object, which the click handler passes
				// on to the page unchanged.
				CommunityChannelsDrawer.this.channelsAdapter.add(new ChannelEntry(CommunityChannelsDrawer.this.controller.getMainActivity().getString(R.string.all_channels), null));
				// Categories are added before groups, so the rows run: all channels, categories,
				// groups, each in the model's list order.
				for (SocialPostCategory category : CommunityChannelsDrawer.this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
					CommunityChannelsDrawer.this.channelsAdapter.add(new ChannelEntry(category.name, category));
				}
				for (SocialGroup group : CommunityChannelsDrawer.this.controller.getModel().getUserContent().getUserSocialGroupsList()) {
					CommunityChannelsDrawer.this.channelsAdapter.add(new ChannelEntry(group.name, group));
				}
				CommunityChannelsDrawer.this.channelsAdapter.notifyDataSetChanged();
			}
		});
	}

	void closeDrawer() {
		this.drawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * @return true if the drawer was open and the back button closed it
	 */
	boolean interceptBackButtonAction() {
		// Only the start drawer is checked, so an open end-side drawer is left to its own back
		// handling.
		if (!this.drawerLayout.isDrawerOpen(Gravity.START)) {
			return false;
		}
		this.closeDrawer();
		return true;
	}

	void setDrawerLocked(boolean locked) {
		// LOCKED_CLOSED keeps the drawer shut and stops the edge swipe from opening it; UNLOCKED
		// allows both again.
		this.drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
	}

	void setOnDrawerOpenRunnable(@Nullable Runnable onDrawerOpenRunnable) {
		this.onDrawerOpenRunnable = onDrawerOpenRunnable;
	}

	void setOnDrawerClosedRunnable(@Nullable Runnable onDrawerClosedRunnable) {
		this.onDrawerClosedRunnable = onDrawerClosedRunnable;
	}

	/**
	 * A row of the drawer: its name and the wall object it selects (null for all channels)
	 */
	private static final class ChannelEntry {
		@NonNull
		private final String name;
		@Nullable
		private final Object wallObject;

		private ChannelEntry(@NonNull String name, @Nullable Object wallObject) {
			this.name = name;
			this.wallObject = wallObject;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
