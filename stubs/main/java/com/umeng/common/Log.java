// Stand-in for the analytics library's logger, which is not part of this project.
package com.umeng.common;

public final class Log {
    /** An error line. */
    public static void b(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /** A warning line. */
    public static void c(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
