package app.core.util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Camera moves for the app's maps.
 */
public final class MapCamera {

    /**
     * Street-level zoom the app's maps use to show one place.
     */
    private static final float PLACE_ZOOM = 15f;

    private MapCamera() {
    }

    /**
     * Centers the map on the place, at street level.
     */
    public static CameraUpdate atLocation(double latitude, double longitude) {
        return CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), PLACE_ZOOM);
    }

    public static CameraUpdate atPosition(double latitude, double longitude, float zoom, float tilt, float bearing) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing));
    }
}
