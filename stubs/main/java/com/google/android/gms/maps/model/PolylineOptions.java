package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code PolylineOptions}: what a line on the map is drawn with
 * ({@code GoogleMap.addPolyline}).
 */
public final class PolylineOptions {
}
