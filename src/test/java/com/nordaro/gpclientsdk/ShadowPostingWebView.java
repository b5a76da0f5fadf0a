/*
 * Replaces WebView under Robolectric so tests can see the POST instead of sending it. The tests
 * read postedUrl and postedBody, and page invokes a bridge the activity registered, in the way
 * page script would.
 */
package com.nordaro.gpclientsdk;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the WebView's part: records and prints what postUrl sends, and lets the page call a
 * JavaScript interface that the activity registered.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

    /**
     * Both fields hold the last POST and stay null until postUrl runs. Each later call overwrites
     * them.
     */
    String postedUrl;
    String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // The body bytes are decoded as UTF-8, so tests compare it as text.
        postedBody = new String(postData, StandardCharsets.UTF_8);
        System.out.println("POST " + postedUrl + " body: " + postedBody);
    }

    /** Calls method(token, coid, rrn, rcode) on the object registered under interfaceName. */
    void page(String interfaceName, String method, String... values) throws Exception {
        Object bridge = getJavascriptInterface(interfaceName);
        // The bridge method must take exactly four Strings. If values does not hold four entries,
        // invoke throws.
        Method callback = bridge.getClass().getMethod(method, String.class, String.class, String.class, String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        callback.setAccessible(true);
        callback.invoke(bridge, (Object[]) values);
    }
}
