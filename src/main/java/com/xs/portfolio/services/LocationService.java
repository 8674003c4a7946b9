/*
 * Caches a coordinate from LocationUtil.getLocation and reads it again when the cache is empty or
 * holds a latitude of zero.
 */
package com.xs.portfolio.services;

import android.content.Context;

import com.xs.portfolio.util.LocationUtil;

public class LocationService extends BaseService {
    private static LocationService instance = null;

    public static LocationService instance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    private LocationUtil.Coordinate2D location;

    public LocationUtil.Coordinate2D getLocation(Context ctx) {
        // A latitude of exactly zero is handled like a missing fix, so refresh runs again before
        // whatever it stored is returned.
        if (this.location == null || this.location.getLatitude() == 0) {
            this.refresh(ctx);
        }
        return this.location;
    }

    /**
     * Overwrites the cache unconditionally, so calling it directly forces a fresh read.
     */
    public void refresh(Context ctx) {
        this.location = LocationUtil.getLocation(ctx);
    }
}
