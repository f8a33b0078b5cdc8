package com.rensara.smartsystem;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL that any WebView loads: the SDK's statistics reports. */
@Implements(WebView.class)
public class ReportShadow extends ShadowWebView {
    static final List<String> urls = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }
}
