package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps' {@code MapFragment}, the framework-fragment form that any activity can
 * host (generation J's AndroidX activity hosts its maps with it, since {@link SupportMapFragment} is the Support
 * Library form D's activity needs): a fragment showing a map (see {@link MapViewHolder}) whose {@link GoogleMap} is
 * handed to {@link #getMapAsync} callbacks.
 */
public class MapFragment extends Fragment {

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
