package com.umeng.analytics.a;

import org.json.JSONObject;

/**
 * Launch base: a dated record of the app key e. Valid when the key and the date are set.
 */
public class l extends n {
    public String e;

    public boolean a() {
        return e != null && super.a();
    }

    public void a(JSONObject jsonObj) throws Exception {
        super.a(jsonObj);
        e = jsonObj.getString("appkey");
    }

    public void b(JSONObject jsonObj) throws Exception {
        super.b(jsonObj);
        jsonObj.put("appkey", e);
    }
}
