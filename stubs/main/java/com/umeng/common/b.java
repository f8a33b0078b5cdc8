// Stand-in for the analytics library's device helper, which is not part of this project.
package com.umeng.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class b {
    /**
     * The newest last known location of any provider, or null when there is none or the app may
     * not read it.
     */
    public static Location m(Context context) {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }
}
