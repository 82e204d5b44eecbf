/*
 * Narrows the locations data to dining. It first keeps the categories whose type is the dining
 * type, then keeps the points of interest whose category is one of those. It returns a new tuple
 * and does not change the input lists. Category display is switched off for this page.
 */
package com.dravizo.view.page.locations;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DiningHomeSubPage extends AbstractLocationsSubPage {

	public DiningHomeSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.dining;
	}

	@Override
	protected boolean isDisplayCategories() {
		return false;
	}
	
	@Override
	@NonNull
	Tuple2NN<List<CampusPOICategory>,List<CampusPOI>> getFilteredLocationsData(@NonNull Tuple2NN<List<CampusPOICategory>,List<CampusPOI>> rawTuple) {
		
		List<CampusPOICategory> diningCategoryList = new ArrayList<>();
		List<CampusPOI> diningPOIList = new ArrayList<>();
		
		// The IDs of the kept categories are gathered first, so each POI test in the second loop
		// is a set lookup instead of a scan of the category list.
		Set<Integer> diningCategoryIDsSet = new TreeSet<>();
		
		//first we filter the categories
		for(CampusPOICategory category : rawTuple.get1()) {
			if(category.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType) {
				diningCategoryList.add(category);
				diningCategoryIDsSet.add(category.id);
			}
		}
		
		//then we filter the POIs using those categories
		for(CampusPOI poi : rawTuple.get2()) {
			// If categories 3 and 7 are dining, a POI with category_id 7 is kept and one with 5 is
			// dropped. A POI whose category is not in the raw list is also dropped.
			if(diningCategoryIDsSet.contains(poi.category_id)) {
				diningPOIList.add(poi);
			}
		}
		
		return new Tuple2NN<>(diningCategoryList, diningPOIList);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.DINING_HOME;
	}
	
}
