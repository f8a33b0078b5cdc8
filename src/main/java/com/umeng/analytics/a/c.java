package com.umeng.analytics.a;

import org.json.JSONObject;

/**
 * The JSON object of one item of a list b, filled by the item during construction.
 */
final class c extends JSONObject {
    final b b;
    final a a;

    c(b owner, a item) throws Exception {
        this.b = owner;
        this.a = item;
        item.b(this);
    }
}
