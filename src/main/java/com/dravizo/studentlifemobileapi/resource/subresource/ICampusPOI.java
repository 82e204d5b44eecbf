package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

/**
 * A point of interest on the campus map: a campus POI or one of its sub POIs
 */
public interface ICampusPOI {

	public int getId();

	public String getName();

	public String getShortName();

	public double getLatitude();

	public double getLongitude();

	@Nullable
	public CampusTourData getTourData();
}
