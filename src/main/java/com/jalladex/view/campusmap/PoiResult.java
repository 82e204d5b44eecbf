package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.Marker;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;

/**
 * A point of interest shown on the map, with its category and its marker; searchableName is what
 * the map's search matches against.
 */
final class PoiResult {
	@NonNull final CampusPOICategory category;
	@NonNull final CampusPOI poi;
	@NonNull final Marker marker;
	@NonNull final String searchableName;
	
	PoiResult(@NonNull CampusPOICategory category, @NonNull CampusPOI poi, @NonNull Marker marker) {
		this.category = category;
		this.poi = poi;
		this.marker = marker;
		this.searchableName = poi.name == null ? "" : poi.name;
	}
}
