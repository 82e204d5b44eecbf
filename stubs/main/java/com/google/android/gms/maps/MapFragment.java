package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Play services maps' map fragment in its AndroidX form, which generation J's AndroidX activity
 * hosts and finds in its support fragment manager (the AndroidX SDK names it {@code SupportMapFragment}, the name
 * {@link SupportMapFragment} holds here for the Support Library form D's activity needs): a fragment showing a map
 * (see {@link MapViewHolder}) whose {@link GoogleMap} is handed to {@link #getMapAsync} callbacks.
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
