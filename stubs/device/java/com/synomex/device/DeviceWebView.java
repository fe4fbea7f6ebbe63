/*
 * Part of the device stand-in (stubs/device): the WebView engine's script runner. Robolectric's WebView runs no
 * script; this shadow keeps each line the app runs in a page (evaluateJavascript, loadUrl("javascript:...")) so that
 * DeviceRun can show it in the step's .txt.
 */
package com.synomex.device;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's WebView that also keeps the scripts the app runs in its pages, in order. */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
        }
        super.loadUrl(url);
    }
}
