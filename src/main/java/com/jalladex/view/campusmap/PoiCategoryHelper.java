package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What a map page shows: the point-of-interest categories (by id or by category type) to keep, and
 * the point to select first. Empty filters keep everything.
 */
public final class PoiCategoryHelper {
	
	@NonNull private final List<Integer> categoryIds = new ArrayList<>();
	@NonNull private final List<Integer> categoryTypeIds = new ArrayList<>();
	@Nullable private Integer initialSelection;
	
	@NonNull
	public PoiCategoryHelper setCategoryTypeId(int categoryTypeId) {
		categoryTypeIds.add(categoryTypeId);
		return this;
	}
	
	@NonNull
	public PoiCategoryHelper fromCategoryIds(@Nullable List<Integer> ids) {
		if (ids != null) categoryIds.addAll(ids);
		return this;
	}
	
	@NonNull
	public PoiCategoryHelper forPoiId(int poiId) {
		initialSelection = poiId;
		return this;
	}
	
	@NonNull Collection<Integer> getCategoryIds() { return categoryIds; }
	
	@NonNull Collection<Integer> getCategoryTypeIds() { return categoryTypeIds; }
	
	@Nullable Integer getInitialSelection() { return initialSelection; }
}
