package com.umeng.analytics.a;

/**
 * The owner of a record's JSON object j.
 */
public class i {
}
