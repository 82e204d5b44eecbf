/*
 * Holds a store with its optional campus service, social group, item count and featured item
 * lists, and derives from them the titles, analytics action and details page a store screen uses.
 * The featured lists are copied into lists owned here, so a null argument becomes an empty list.
 */
package com.jalladex.view.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.events.CampusEventsPage;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.ArrayList;
import java.util.List;

class StoreInfoData {
	
	@NonNull private final Store store;
	@Nullable private final CampusService service;
	private final int itemCount;
	@Nullable private final SocialGroup socialGroup;
	/**
	 * Never null. The getters return these lists themselves, so a caller that changes them changes
	 * this object.
	 */
	@NonNull private final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();
	@NonNull private final List<UIBFeaturedItem.Params> secondaryFeaturedItems = new ArrayList<>();
	
	StoreInfoData(@NonNull Store store, @Nullable CampusService service,
				  int itemCount, @Nullable SocialGroup socialGroup,
				  @Nullable List<UIBFeaturedItem.Params> featuredItems, @Nullable List<UIBFeaturedItem.Params> secondaryFeaturedItems) {
		this.store = store;
		this.service = service;
		this.itemCount = itemCount;
		this.socialGroup = socialGroup;
		
		if (featuredItems != null)
			this.featuredItems.addAll(featuredItems);
		
		if (secondaryFeaturedItems != null)
			this.secondaryFeaturedItems.addAll(secondaryFeaturedItems);
	}
	
	@Nullable
	public CampusService getCampusService() {
		return service;
	}
	
	@NonNull
	public List<UIBFeaturedItem.Params> getFeaturedItems() {
		return featuredItems;
	}

    @NonNull
    public List<UIBFeaturedItem.Params> getSecondaryFeaturedItems() {
        return secondaryFeaturedItems;
    }
	
	public String getLogoUrl() {
		return store.logo_url;
	}
	
	public OLLAAppAction getAnalyticsAction() {
		// Services, and non-service stores with category_id 0 or 16, report STORE_HOME_EVENTS;
		// every other store reports STORE_HOME_DEALS.
		if (store.isService) {
			return OLLAAppAction.STORE_HOME_EVENTS;
		} else {
			if (store.category_id == 0 || store.category_id == 16) {
				return OLLAAppAction.STORE_HOME_EVENTS;
			}
		}
		
		return OLLAAppAction.STORE_HOME_DEALS;
	}
	
	public int getListTitleResId() {
		return Store.isDealsStore(store) ? R.string.deals : R.string.events;
	}
	
	@Nullable
	public SocialGroup getSocialGroup() {
		return socialGroup;
	}
	
	@NonNull
	public Store getStore() {
		return store;
	}
	
	public int getDetailsTitleResId() {
		// Services get the service title. Otherwise category_id 0 gets the club title, 16 the team
		// title, and any other value the generic store title.
		if (store.isService) {
			return R.string.service_details;
		} 
		else {
			if (store.category_id == 0) {
				return R.string.club_details;
			}
			else if (store.category_id == 16) {
				return R.string.team_details;
			}
		}
		
		return R.string.store_details;
	}
	
	public boolean hasSocialGroupMembers() {
		return socialGroup != null && socialGroup.member_count > 0;
	}
	
	public boolean hasItemCount() {
		return itemCount > 0;
	}
	
	public boolean isSocialGroupMember() {
		return socialGroup != null && socialGroup.is_member;
	}
	
	public void openDetailsPage(MainViewManager mainView) {
		// Uses the same Store.isDealsStore test as getListTitleResId, so the list title and the
		// opened page agree. Deals stores open DealsStorePage, and others open the events page
		// built with the store id.
		mainView.showPage(Store.isDealsStore(store) ? new DealsStorePage(mainView, store) : new CampusEventsPage(mainView, Integer.valueOf(store.id)));
	}
	
}
