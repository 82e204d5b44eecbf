/*
 * General map page: a locations page whose category filter is chosen by the caller. It differs
 * from the dining page only in title and analytics context.
 */
package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

public class MapPage extends LocationsPage {
    
    public MapPage(@NonNull final MainViewManager parent, @NonNull final PoiCategoryHelper categoriesSetting) {
        super(parent, categoriesSetting);
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.map;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.LOCATIONS_HOME;
    }
}
