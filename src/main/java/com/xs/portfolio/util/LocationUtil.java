/*
 * Gives a one-off position from the location service's cached fixes, without asking for a new fix.
 * Coordinate2D holds the result as a fixed latitude and longitude pair.
 */
package com.xs.portfolio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {

	public static class Coordinate2D {
		private final double latitude;
		private final double longitude;

		public Coordinate2D(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	/**
	 * The last known fix of the first enabled provider that has one, or null.
	 */
	public static Coordinate2D getLocation(Context ctx) {
		LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers; they are tried in the order returned,
		// and the first with a cached fix wins.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return new Coordinate2D(location.getLatitude(), location.getLongitude());
			}
		}
		return null;
	}
}
