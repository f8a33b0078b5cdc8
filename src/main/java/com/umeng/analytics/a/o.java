package com.umeng.analytics.a;

import android.content.SharedPreferences;
import android.location.Location;

import org.json.JSONObject;

/**
 * A location: latitude and longitude. Valid when either is not 0.
 */
public final class o {
    public double lat;
    public double lng;

    public o() {
    }

    public o(Location loc) {
        lat = loc.getLatitude();
        lng = loc.getLongitude();
    }

    /**
     * Whether a launch record takes this location: only when there is one.
     */
    public static boolean a(Location loc, SharedPreferences preferences) {
        return loc != null;
    }

    public boolean a() {
        return lat != 0 || lng != 0;
    }

    public void a(JSONObject jsonObj) {
        lat = jsonObj.optDouble("lat", 0);
        lng = jsonObj.optDouble("lng", 0);
    }

    public void b(JSONObject jsonObj) throws Exception {
        jsonObj.put("lat", lat);
        jsonObj.put("lng", lng);
    }
}
