/*
 * Filled at construction by calling the data's b on itself; keeps owner.
 */
package com.umeng.analytics.a;

import org.json.JSONObject;

final class j extends JSONObject {
    final i b;
    final g a;

    j(i owner, g data) throws Exception {
        this.b = owner;
        this.a = data;
        data.b(this);
    }
}
