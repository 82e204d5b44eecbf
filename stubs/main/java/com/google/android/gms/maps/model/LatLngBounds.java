package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code LatLngBounds}: the box between a south-west and a north-east
 * corner, built from the points it must include.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			if (Double.isNaN(west)) {
				west = point.longitude;
				east = point.longitude;
			} else if (point.longitude < west || point.longitude > east) {
				// widen towards the side that adds the least, as the real builder does across the antimeridian
				double towardsWest = ((west - point.longitude) % 360.0 + 360.0) % 360.0;
				double towardsEast = ((point.longitude - east) % 360.0 + 360.0) % 360.0;
				if (towardsWest < towardsEast) {
					west = point.longitude;
				} else {
					east = point.longitude;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
