/*
 * Lists the user's social groups on PagedListPage. loadItems fetches the whole list through the
 * account controller's loadSocialGroups and serves it as the first page, answering any later page
 * with no more items. A click chooses a page by the group's type, and a social-groups change event
 * reloads the list.
 */
package com.jalladex.view.d.personal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Utils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.list.PagedListPage;
import com.jalladex.view.store.StoreHomePage;

import java.util.List;

/**
 * The social groups of the user, all on one page; a calendar group opens its calendar and a club
 * its store.
 */
public class GroupsPage extends PagedListPage<SocialGroup> {
	
	public GroupsPage(@NonNull MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.MY_GROUPS; }
	
	@Override
	protected int getTitleStringResId() { return R.string.my_groups; }
	
	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		setOnItemClickListener(new ItemClickListener<SocialGroup>() {
			@Override public void onItemClick(@Nullable SocialGroup group, @NonNull ClickCallback callback) {
				if (group == null) return;
				// The type is worked out from the group itself. Only the calendar and store-club
				// types open a page; any other type just completes the callback.
				SocialGroup.SocialGroupType type = SocialGroup.SocialGroupType.getSocialGroupType(group);
				if (type == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
					// related_obj_id is the id handed to the calendar page here and to the store
					// page below.
					openPage(new SchoolCalendarDetailsPage(mainView, group.related_obj_id));
				} else if (type == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
					openPage(new StoreHomePage(mainView, group.related_obj_id));
				}
				// Completes with the group id even when no page was opened.
				callback.completeWithId(group.id);
			}
		});
		addModelListener(new ModelListener() {
			// Reloads the list when the groups change elsewhere in the model.
			@Override public void onSocialGroupsChanged() { refreshUI(); }
		});
	}
	
	/** The groups come in one list, given whole as the first page. */
	@Override
	protected void loadItems(int start, int end, @NonNull String search, @NonNull final ItemLoadCallback<SocialGroup> callback) {
		// Only a request starting at 0 or 1 loads the groups; a request with start 21, for
		// example, gets onNoMoreItems. The end and search values are ignored.
		if (start > 1) {
			callback.onNoMoreItems();
			return;
		}
		controller.getAccountController().loadSocialGroups(new ResultCallback<List<SocialGroup>>() {
			@Override public void result(@Nullable List<SocialGroup> groups) {
				// A null list from a failed load is passed through unchanged.
				callback.onItemsLoaded(groups);
			}
		});
	}
	
	@Override protected String getItemTitle(@NonNull SocialGroup group) { return group.name; }
	
	/**
	 * Group rows have no description line.
	 */
	@Override protected String getItemDescription(@NonNull SocialGroup group) { return null; }
	
	@Override protected int getItemId(@NonNull SocialGroup group) { return group.id; }
	
	@Override
	protected OLLLoadableImage getItemImage(@NonNull SocialGroup group) {
		// A null or empty image_url falls back to the bundled groups icon.
		return Utils.isStringNullOrEmpty(group.image_url) ? new OLLLoadableImage(R.drawable.flat_icon_my_groups) : new OLLLoadableImage(group.image_url);
	}
}
