package com.umeng.analytics.a;

/**
 * One item of the keyed list b: a dated record.
 */
public final class a extends n implements g {
}
