package com.jalladex.view.notificationcenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oohlalamobiledsu.R;
import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The side drawer of the notification center: "All" and the notification categories of the page.
 * Picking a category keeps only its notification types in the list.
 */
class NotificationCenterDrawer {
	
	@NonNull private final MainController controller;
	@NonNull private final NotificationCenterPage page;
	@NonNull private final DrawerLayout drawerLayout;
	@NonNull private final ArrayAdapter<String> adapter;
	
	/** The category shown, null for all of them. */
	@Nullable private UserNotificationCategory selectedCategory;
	
	NotificationCenterDrawer(@NonNull MainController controller, @NonNull NotificationCenterPage page, @NonNull View subpageView) {
		this.controller = controller;
		this.page = page;
		this.drawerLayout = subpageView.findViewById(R.id.subpage_notification_center_drawer_layout);
		
		ListView listView = subpageView.findViewById(R.id.subpage_notification_center_drawer_listview);
		adapter = new ArrayAdapter<>(controller.getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is "All"; the others follow the page's categories.
				selectedCategory = position == 0 ? null : NotificationCenterDrawer.this.page.categories.get(position - 1);
				drawerLayout.closeDrawer(GravityCompat.END);
				NotificationCenterDrawer.this.page.refreshUI();
			}
		});
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override public void onDrawerOpened(View drawerView) { fillCategories(); }
		});
	}
	
	private void fillCategories() {
		adapter.clear();
		adapter.add(controller.getActivity().getString(R.string.all));
		for (UserNotificationCategory category : page.categories) {
			adapter.add(category.name);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes from the list the notifications outside the selected category.
	 *
	 * @return true when a category filter is applied
	 */
	boolean updateNotifications(@NonNull List<UserNotification> notifications) {
		UserNotificationCategory category = selectedCategory;
		if (category == null) return false;
		for (Iterator<UserNotification> it = notifications.iterator(); it.hasNext(); ) {
			if (!category.notification_types.contains(it.next().notification_type)) it.remove();
		}
		return true;
	}
	
	/**
	 * @return true when the drawer was open and is now closing
	 */
	boolean closeDrawerIfOpen() {
		if (!drawerLayout.isDrawerOpen(GravityCompat.END)) return false;
		drawerLayout.closeDrawer(GravityCompat.END);
		return true;
	}
}
