/*
 * Adds an optional o object to the inherited record. It is built from the device location at
 * construction when com.umeng.analytics.f.i is true and o.a accepts the location. It is restored
 * from JSON when it validates.
 */
package com.umeng.analytics.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.umeng.common.Log;

import org.json.JSONObject;

public final class h extends l implements g {
    o a;

    public h(Context ctx, String appKey) {
        this.e = appKey;
        this.a = null;
        if(com.umeng.analytics.f.i) {
            SharedPreferences preferences = com.umeng.analytics.i.e(ctx);
            Location loc = com.umeng.common.b.m(ctx);
            if(o.a(loc, preferences)) {
                this.a = new o(loc);
            }
        }

    }

    public h() {
        this.a = null;
    }

    public void b(JSONObject jsonObj) throws Exception {
        // Writes the o fields into the same object before the inherited ones.
        if(this.a != null) {
            this.a.b(jsonObj);
        }

        super.b(jsonObj);
    }

    public boolean a() {
        // Only logs a missing o; the result comes from the superclass alone.
        if(this.a == null && com.umeng.analytics.f.i) {
            Log.c("MobclickAgent", "missing location info in Launch");
        }

        return super.a();
    }

    public void a(JSONObject jsonObj) {
        if(jsonObj != null) {
            try {
                super.a(jsonObj);
                o location = new o();
                location.a(jsonObj);
                if(location.a()) {
                    this.a = location;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
