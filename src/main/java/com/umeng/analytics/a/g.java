package com.umeng.analytics.a;

import org.json.JSONObject;

/**
 * A record: a() tells whether it is complete, b writes it into a JSON object.
 */
public interface g {
    boolean a();

    void b(JSONObject object) throws Exception;
}
