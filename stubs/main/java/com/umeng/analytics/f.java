// Stand-in for the analytics library's settings, which are not part of this project.
package com.umeng.analytics;

/**
 * Analytics settings: i turns location in launch records on.
 */
public final class f {
    public static boolean i = true;
}
