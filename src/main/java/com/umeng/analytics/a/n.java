package com.umeng.analytics.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base record: the date g_2 and time h at which it was made. Valid when both are set.
 */
public class n {
    public String g_2;
    public String h;

    public n() {
        Date now = new Date();
        g_2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        h = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
    }

    public boolean a() {
        return g_2 != null && h != null;
    }

    public void a(JSONObject jsonObj) throws Exception {
        g_2 = jsonObj.getString("date");
        h = jsonObj.getString("time");
    }

    public void b(JSONObject jsonObj) throws Exception {
        jsonObj.put("date", g_2);
        jsonObj.put("time", h);
    }
}
