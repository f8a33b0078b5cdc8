// Stand-in for the analytics library's storage helper, which is not part of this project.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class i {
    /**
     * The analytics preferences of this app.
     */
    public static SharedPreferences e(Context context) {
        return context.getSharedPreferences("analytics_" + context.getPackageName(), Context.MODE_PRIVATE);
    }
}
