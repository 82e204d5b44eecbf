/*
 * Dining home page: a locations page limited to the dining category type. LocationsPage supplies
 * the content, and this class adds only its own title and analytics context.
 */
package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.view.MainViewManager;

public class DiningPage extends LocationsPage {
    
    public DiningPage(final MainViewManager parent) {
        // A new helper is built on each construction, so every DiningPage gets its own category
        // filter.
        super(parent, new PoiCategoryHelper().setCategoryTypeId(CampusPOICategory.CategoryType.DINING.categoryType));
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.dining;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.DINING_HOME;
    }
}
