/*
 * Builds the drawer's list and wires two clicks: the header menu button opens the drawer, and a
 * row either opens the channel search page or makes its content the page's selection, closing the
 * drawer either way. setup must be called after construction to fill the rows and to refresh them
 * on model changes. The rows are rebuilt in this order: categories, groups, channels, then the
 * fixed messages row and the find row. The find row is therefore always last.
 */
package com.jalladex.view.community;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.channel.FindChannelSubPage;

/**
 * The left drawer of the community page: the campus wall categories, the user's groups, their
 * channels and the messages; choosing a row shows it on the page. Its last row opens the channel
 * search. (The page's layout holds a
 * Support Library DrawerLayout, shared with the older generation's community page.)
 */
final class CommunityChannelsDrawer {
	
	/** the row opening the channel search */
	private static final String FIND_A_CHANNEL = "find_a_channel";
	
	@NonNull private final MainViewManager mainView;
	@NonNull private final CommunityPage communityPage;
	@NonNull private final DrawerLayout drawerLayout;
	/**
	 * Each row shows Entry.toString, which is the entry's name.
	 */
	@NonNull private final ArrayAdapter<Entry> entries;
	
	CommunityChannelsDrawer(@NonNull MainViewManager mainView, @NonNull CommunityPage communityPage, @NonNull View pageView, @NonNull OLLIconButton menuButton) {
		this.mainView = mainView;
		this.communityPage = communityPage;
		this.drawerLayout = pageView.findViewById(R.id.page_community_drawer_layout);
		this.entries = new ArrayAdapter<>(mainView.getHost().getActivity(), android.R.layout.simple_list_item_1);
		
		ListView listView = pageView.findViewById(R.id.page_community_channels_drawer_listview);
		listView.setAdapter(entries);
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback) {
				// content may be a SocialPostCategory, a SocialGroup, a Channel, the "messages"
				// string or the find key. Comparing from the constant's side handles null content.
				Object content = entries.getItem(position).content;
				// The find row opens a page instead, so it never becomes the page's selection.
				if (FIND_A_CHANNEL.equals(content)) {
					mainView.showPage(new FindChannelSubPage(mainView));
				} else {
					CommunityChannelsDrawer.this.communityPage.setSelectedContent(content);
				}
				close();
				callback.complete();
			}
		});
		
		menuButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				drawerLayout.openDrawer(Gravity.START);
				callback.complete();
			}
		});
	}
	
	/**
	 * Fills the rows, keeps them current with the model, and shows the first row when nothing is
	 * selected yet.
	 */
	void setup() {
		// Model callbacks are routed through refreshEntriesAsync, because adapter changes belong
		// on the UI thread.
		communityPage.addModelListener(new ModelListener() {
			@Override public void onSocialPostCategoriesUpdated() { refreshEntriesAsync(); }
			@Override public void onSocialGroupsChanged() { refreshEntriesAsync(); }
			@Override public void onCommunityUpdated() { refreshEntriesAsync(); }
		});
		// Runs synchronously so the rows exist before the first row is read below.
		refreshEntries();
		if (communityPage.getSelectedContent() == null) {
			// The two fixed rows mean the list is never empty here. For example, with no
			// categories, groups or channels, the first row is messages, so "messages" becomes the
			// selection.
			communityPage.setSelectedContent(entries.isEmpty() ? null : entries.getItem(0).content);
		}
	}
	
	private void refreshEntriesAsync() {
		// Posts to the UI thread, where Android expects adapter changes.
		mainView.getHost().getActivity().runOnUiThread(new Runnable() {
			@Override public void run() { refreshEntries(); }
		});
	}
	
	private void refreshEntries() {
		// Rebuilds every row from the model. The selection is held by the page, not by the
		// adapter, so the rebuild doesn't change it.
		entries.clear();
		for (SocialPostCategory category : mainView.getHost().getModel().getSchoolSession().getSocialPostCategories()) {
			entries.add(new Entry(category.name, category));
		}
		for (SocialGroup group : mainView.getHost().getModel().getCommunityModel().getSocialGroups()) {
			entries.add(new Entry(group.name, group));
		}
		for (Channel channel : mainView.getHost().getModel().getCommunityModel().getChannels()) {
			entries.add(new Entry(channel.name, channel));
		}
		// The messages row's content is the plain string "messages", which the page receives as
		// its selection.
		entries.add(new Entry(mainView.getHost().getActivity().getString(R.string.messages), "messages"));
		entries.add(new Entry(mainView.getHost().getActivity().getString(R.string.find_a_channel), FIND_A_CHANNEL));
		entries.notifyDataSetChanged();
	}
	
	void close() {
		drawerLayout.closeDrawer(Gravity.START);
	}
	
	void setLocked(boolean locked) {
		// Locked closed keeps the user from swiping the start drawer open, and unlocking restores
		// that gesture.
		drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
	}
	
	/** True when the drawer was open and back closed it. */
	boolean handleBackButton() {
		// Only the start drawer is checked. If it is closed, back is left to the caller.
		if (!drawerLayout.isDrawerOpen(Gravity.START)) return false;
		close();
		return true;
	}
	
	/** A row: its name and what it shows on the page. */
	private static final class Entry {
		@NonNull private final String name;
		@Nullable private final Object content;
		
		Entry(@NonNull String name, @Nullable Object content) {
			this.name = name;
			this.content = content;
		}
		
		/**
		 * ArrayAdapter with simple_list_item_1 displays this string as the row text.
		 */
		@Override public String toString() { return name; }
	}
}
