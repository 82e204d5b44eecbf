package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps' {@code SupportMapFragment} in its Support Library form (play-services-maps
 * before AndroidX, as generation D hosts it in its support activity): a fragment showing a map (see
 * {@link MapViewHolder}) whose {@link GoogleMap} is handed to {@link #getMapAsync} callbacks.
 */
public class SupportMapFragment extends Fragment {

	private final MapViewHolder holder = new MapViewHolder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return holder.createView(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		holder.onViewCreated();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		holder.getMapAsync(callback, getView() != null);
	}
}
