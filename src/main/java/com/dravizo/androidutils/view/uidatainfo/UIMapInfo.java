package com.dravizo.androidutils.view.uidatainfo;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for handling map operations.
 * <br>It also provides means to execute map operation that could arrive before the initialisation of the google map has been performed (postMapOperationUIRunnable method).
 * 
 *
 */
public class UIMapInfo {

	/**
	 * Operation run against the map once it exists. The root view may be null if the fragment has
	 * no view.
	 */
	public static interface MapOperationRunnable {

		public void run(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _map);
	}

	@NonNull
	private final FragmentActivity activity;

	@NonNull
	private final SupportMapFragment mapFragment;

	@Nullable
	private View mapFragmentRootView;

	@Nullable
	private GoogleMap googleMap = null;

	/**
	 * Holds operations posted before onMapReady. They run in insertion order and are cleared after
	 * they run or in kill().
	 */
	private final List<MapOperationRunnable> pendingMapOperationsQueue = new ArrayList<MapOperationRunnable>();


	/**
	 * @param _activity
	 * @param _mapFragmentViewRes
	 *            The R id of the map fragment view
	 */
	public UIMapInfo(@NonNull FragmentActivity _activity, int _mapFragmentViewRes) {
		this.activity = _activity;
		this.mapFragment = (SupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(_mapFragmentViewRes);

		// Initialise map and run the ready method
		this.mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(@Nullable GoogleMap _map) {
				// A null map never sets googleMap, so queued operations stay pending.
				if (_map == null) {
					return;
				}

				UIMapInfo.this.mapFragmentRootView = UIMapInfo.this.mapFragment.getView();
				UIMapInfo.this.googleMap = _map;
				UIMapInfo.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
				UIMapInfo.this.googleMap.setInfoWindowAdapter(UIMapInfo.this.createCustomInfoWindowAdapter());

				// Subclass setup in mapReady runs before queued operations, so they can rely on
				// it.
				UIMapInfo.this.mapReady(UIMapInfo.this.googleMap);

				// run the pending queued map operations
				for (MapOperationRunnable runnable : UIMapInfo.this.pendingMapOperationsQueue) {
					runnable.run(UIMapInfo.this.mapFragmentRootView, UIMapInfo.this.googleMap);
				}
				UIMapInfo.this.pendingMapOperationsQueue.clear();
			}
		});
	}

	/**
	 * Workaround for a Google Map crash, called from kill()
	 */
	private void killWorkaroundGMBug(){
		if(this.googleMap != null){
			try{
				this.googleMap.setMyLocationEnabled(false);
			} catch(Throwable error){
				error.printStackTrace();
			}
		}
	}

	/**
	 * Create and return the google maps custom infowindow adapter
	 * <br>Override this method in a subclass if you have custom infowindow needs
	 * <br>In addition, you may want to override mapReady to add a custom InfoWindowClickListener, especially if using a custom InfoWindow
	 * 
	 * @return
	 */
	@NonNull
	protected GoogleMap.InfoWindowAdapter createCustomInfoWindowAdapter() {
		return new GoogleMap.InfoWindowAdapter() {

			private View markerInfoView = null;
			private TextView titleTextView = null;
			private TextView descriptionTextView = null;

			/**
			 * By default, we return null, which causes maps to display the default 'white popup' with a tooltip whose content are defined by getInfoContents()
			 */
			@Override
			public View getInfoWindow(Marker _marker) {
				return null;
			}

			/**
			 * Display a tooltip with the title of the marker in bold, and the description below.<br>
			 * We return null and let google take care of it when there is no title or no description
			 */
			@SuppressLint ("InflateParams")
			@Override
			public View getInfoContents(Marker _marker) {
				if(_marker == null){
					return null;
				}

				String title = _marker.getTitle();
				String description = _marker.getSnippet();

				// Returning null for a marker without both title and description lets the map draw
				// its default contents.
				if(!Utils.isStringNullOrEmpty(title) && !Utils.isStringNullOrEmpty(description)){
					// The inflated view and its text views are created once and reused for every
					// marker. Each call rewrites their contents.
					if(this.markerInfoView == null){
						synchronized(this){
							this.markerInfoView = UIMapInfo.this.activity.getLayoutInflater().inflate(R.layout.component_map_marker_infowindow, null);
							this.titleTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_title);
							this.descriptionTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_description);	
						}
					}

					// initialize them
					this.titleTextView.setText(title);

					// Never true here, because the outer check already requires a non-empty
					// description. The description is always shown.
					if (Utils.isStringNullOrEmpty(description)) {
						this.descriptionTextView.setVisibility(View.GONE);
					} else {
						this.descriptionTextView.setVisibility(View.VISIBLE);
						this.descriptionTextView.setText(description);
					}

					return this.markerInfoView;
				} else {
					return null;
				}
			}
		};
	}

	/**
	 * Call this method after you are done using this map info class.
	 */
	public void kill() {
		//unload map operation queue
		this.pendingMapOperationsQueue.clear();

		// BUG FIX SEE METHOD JAVA DOCS
		this.killWorkaroundGMBug();

		//clear reference from activity
		AndroidUtils.killFragment(this.activity, this.mapFragment);
	}

	/**
	 * Called when map is ready
	 * 
	 * @param _map
	 */
	protected void mapReady(@NonNull GoogleMap _map) {
		// Override to initialize the map in your subclass if needed
	}

    /**
     * Adds the specified operation runnable at the end of the pending queue (If map is not ready yet) OR executes it immediately if map is ready.
     * <br>This may be used to initialize the map by adding markers at startup (if the map will be creating async).
     *
     * @param _mapOperationRunnable
     */
    public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable _mapOperationRunnable) {

        // Reads the map once, so the runnable uses the same instance that was checked for null.
        final GoogleMap currentGoogleMap = this.googleMap; // might be null or not

        // Before the map is ready, the operation is queued and onMapReady runs it. After that, it
        // is posted to the UI thread and never runs synchronously.
        if (currentGoogleMap == null) {
            // Adds the specified operation runnable in the queue to be executed when map is ready
            this.pendingMapOperationsQueue.add(_mapOperationRunnable);
        } else {
            // run the method directly on the UI thread
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    _mapOperationRunnable.run(UIMapInfo.this.mapFragmentRootView, currentGoogleMap);
                }
            });
        }
    }
}
