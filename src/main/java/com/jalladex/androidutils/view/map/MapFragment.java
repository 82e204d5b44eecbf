package com.jalladex.androidutils.view.map;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a map fragment of the activity's layout: operations asked before the map is ready
 * are kept and run, in order, once it is
 */
public class MapFragment {

	/**
	 * Operation run on the map once it is ready
	 */
	public interface MapReadyCallback {

		/**
		 * @param mapView the view of the map fragment (null if it has none)
		 */
		void onMapReady(@Nullable View mapView, @NonNull GoogleMap map);
	}

	@NonNull
	private final FragmentActivity activity;

	@NonNull
	private final com.google.android.gms.maps.MapFragment mapFragment;

	@Nullable
	private GoogleMap map;

	private final List<MapReadyCallback> pendingOperations = new ArrayList<MapReadyCallback>();

	public MapFragment(@NonNull FragmentActivity activity, @IdRes int mapFragmentId) {
		this.activity = activity;
		this.mapFragment = (com.google.android.gms.maps.MapFragment) activity.getSupportFragmentManager().findFragmentById(mapFragmentId);
		this.mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				MapFragment.this.map = map;
				map.getUiSettings().setMapToolbarEnabled(false);
				MapFragment.this.onMapCreated(map);
				for (MapReadyCallback operation : MapFragment.this.pendingOperations) {
					operation.onMapReady(MapFragment.this.mapFragment.getView(), map);
				}
				MapFragment.this.pendingOperations.clear();
			}
		});
	}

	/**
	 * Called once when the map is ready, before the pending operations run
	 */
	protected void onMapCreated(@NonNull GoogleMap map) {
	}

	/**
	 * Runs the operation on the UI thread now if the map is ready, or once it is
	 */
	public void runWhenReady(@NonNull final MapReadyCallback operation) {
		final GoogleMap readyMap = this.map;
		if (readyMap == null) {
			this.pendingOperations.add(operation);
			return;
		}
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				operation.onMapReady(MapFragment.this.mapFragment.getView(), readyMap);
			}
		});
	}

	/**
	 * Drops the pending operations and removes the map fragment from the activity
	 */
	public void destroy() {
		this.pendingOperations.clear();
		this.activity.getSupportFragmentManager().beginTransaction().remove(this.mapFragment).commitAllowingStateLoss();
	}
}
