package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Google Play services maps stand-in (no class of the real SDK): what {@link SupportMapFragment}
 * (Support Library fragment, generation D) and {@link MapFragment} (AndroidX fragment, generation J) share. It makes the map's
 * view, a plain frame holding the map's my-location button (view id 2, as the real map view), and hands the
 * {@link GoogleMap} to {@code getMapAsync} callbacks on the main thread once that view exists.
 */
final class MapViewHolder {

	private static final int MY_LOCATION_BUTTON_ID = 0x2;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
	private GoogleMap map;

	View createView(Context context) {
		FrameLayout mapView = new FrameLayout(context);
		final GoogleMap newMap = new GoogleMap(mapView);
		ImageView myLocationButton = new ImageView(context);
		myLocationButton.setId(MY_LOCATION_BUTTON_ID);
		myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newMap.getUiSettings().isMyLocationButtonEnabled()) {
					newMap.onMyLocationButtonClicked();
				}
			}
		});
		mapView.addView(myLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		map = newMap;
		return mapView;
	}

	/** The fragment's view now exists: the callbacks asked for before are told. */
	void onViewCreated() {
		for (OnMapReadyCallback callback : pendingCallbacks) {
			deliver(callback);
		}
		pendingCallbacks.clear();
	}

	void getMapAsync(OnMapReadyCallback callback, boolean hasView) {
		if (map != null && hasView) {
			deliver(callback);
		} else {
			pendingCallbacks.add(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
