/*
 * Holds the data shared by the store sub pages: the store, an optional campus service, a social
 * group id and group, and a list of featured items. Its getters derive the title, the items button
 * label, the analytics action and the page that button opens, using the store's isService flag,
 * its category_id and Store.isDealsStore. All fields are final. The featured list is filled once
 * in the constructor and getFeaturedItems returns that list itself, so callers can change it.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the store sub pages
 */
class StoreSubPageModel{

    /**
     * Group id read by hasSocialGroup; it is set separately from socialGroup, so it can be
     * positive while socialGroup is null.
     */
    private final int socialGroupId;

    /**
     * Never null: it starts empty and takes the constructor's entries, if there are any.
     */
    @NonNull
    private final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();

    @NonNull
    private final Store store;

    /*
     * SocialGroup associated with the store, if any
     */
    @Nullable
    private final SocialGroup socialGroup;

    // if store is campus service
    @Nullable
    private final CampusService campusService;

    /**
     * Copies the given entries into this model's own list, so later changes to the caller's list
     * do not reach it; a null list leaves it empty.
     */
    StoreSubPageModel(@NonNull Store _store, @Nullable CampusService _campusService, int _socialGroupId, @Nullable SocialGroup _socialGroup, @Nullable List<UIBFeaturedItem.Params> _featuredItems){
	super();
	this.store = _store;
	this.campusService = _campusService;
	this.socialGroupId = _socialGroupId;
	this.socialGroup = _socialGroup;

	// construct list of featuredItems
	if(_featuredItems != null){
	    this.featuredItems.addAll(_featuredItems);
	}
    }

    /**
     * @return the featuredItems
     */
    @NonNull
    public List<UIBFeaturedItem.Params> getFeaturedItems(){
	return this.featuredItems;
    }

    public String getHeaderImageURL(){
	return this.store.logo_url;
    }

    public IAnalyticsAppAction getItemsButtonAnalyticsAction(){
	// Services always get the events action. Otherwise any category_id other than 0 and 16 gets
	// deals, and those two fall back to events; for example, category_id 16 gives
	// STORE_HOME_EVENTS.
	if(this.store.isService){
	    return OLLAAppAction.STORE_HOME_EVENTS;
	}

	if(this.store.category_id != 0 && this.store.category_id != 16){
	    return OLLAAppAction.STORE_HOME_DEALS;
	}

	return OLLAAppAction.STORE_HOME_EVENTS;
    }

    public int getItemsButtonTextResId(){
	// Uses the same Store.isDealsStore test as itemsButtonAction, so the label matches the page
	// that opens.
	if(Store.isDealsStore(this.store)){ return R.string.deals;}
	return R.string.events;
    }

    @Nullable
    public SocialGroup getSocialGroup(){
	return this.socialGroup;
    }

    @NonNull
    public Store getStore(){
	return this.store;
    }

    public int getTitleComponentTextResId(){
	// Checked in order, with isService first, so a service with category_id 0 still gets
	// service_details rather than club_details.
	if(this.store.isService){ return R.string.service_details;}
	if(this.store.category_id == 0){ return R.string.club_details;}
	if(this.store.category_id == 16){ return R.string.team_details;}
	return R.string.store_details;
    }

    public boolean hasMembers(){
	// False when no group was supplied or its member_count is zero or below.
	return this.socialGroup != null && this.socialGroup.member_count > 0;
    }

    /**
     * @return if socialGroupId > 0
     */
    public boolean hasSocialGroup(){
	return this.socialGroupId > 0;
    }

    public boolean isGroupMember(){
	return this.socialGroup != null && this.socialGroup.is_member;
    }

    public void itemsButtonAction(MainView mainView){
	// A deals store opens the deal stores list; any other store opens the events page for its id.
	mainView.openPage(Store.isDealsStore(this.store) ? new DealStoresListSubPage(mainView, this.store) : new EventsSubPage(mainView, this.store.id));
    }

    @Nullable
    public CampusService getCampusService(){
	return this.campusService;
    }

}
