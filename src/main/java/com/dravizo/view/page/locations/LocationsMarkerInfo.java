/*
 * Ties one map marker to the point of interest and category it shows. At construction it builds a
 * search string from the category name, the POI name and the POI short name, joined by single
 * spaces. All fields are final, so the search text is built once and not updated afterwards.
 */
package com.dravizo.view.page.locations;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.Marker;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;

class LocationsMarkerInfo {
	@NonNull
	final CampusPOICategory campusPOICategory;
	@NonNull
	final CampusPOI campusPOI;
	@NonNull
	final Marker marker;
	
	@NonNull
	final String searchableText;
	
	LocationsMarkerInfo(@NonNull CampusPOICategory campusPOICategory, @NonNull CampusPOI campusPOI, @NonNull Marker marker) {
		this.campusPOICategory = campusPOICategory;
		this.campusPOI = campusPOI;
		this.marker = marker;
		
		this.searchableText = this.campusPOICategory.name + " " + this.campusPOI.name + " " + this.campusPOI.short_name;
	}
}
