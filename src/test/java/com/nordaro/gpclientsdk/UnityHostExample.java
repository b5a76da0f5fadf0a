/*
 * Runs the whole round trip in one test, with Robolectric playing Android, plain calls playing
 * Unity's script, and the shadow playing the payment page. The values come from system properties.
 * Control passes from the bridge to SdkActivity through the started intent, and back through the
 * result that SdkActivity set. The outcome appears as printed log lines, not as assertions.
 */
package com.nordaro.gpclientsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android, Unity's script and the payment page around the library.
 * mvn test -Dtest=UnityHostExample -Dtoken=T1 -Dcoid=C1 -Drrn=R1 -Drcode=0000 [-Dclose=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to standard output, so the UnityPlayer stub's SendMessage line
        // is printed.
        ShadowLog.stream = System.out;
        // An unset property yields null, and SdkActivity then posts it as the text null.
        String token = System.getProperty("token");
        String coid = System.getProperty("coid");
        String rrn = System.getProperty("rrn");
        String rcode = System.getProperty("rcode");

        // Android launches the game's activity; Unity's script asks for a payment.
        UnityBridgeActivity unity = Robolectric.buildActivity(UnityBridgeActivity.class).create().start().resume().get();
        unity.onInvokeSDK(token, coid);

        // Android starts the payment activity.
        Intent started = shadowOf(unity).getNextStartedActivityForResult().intent;
        // The activity is built from the exact intent the bridge started, so its extras arrive
        // unchanged.
        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class, started).setup();
        SdkActivity sdk = controller.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        ShadowPostingWebView page = Shadow.extract(webView);

        // The page loads and answers.
        page.getWebViewClient().onPageFinished(webView, page.postedUrl);
        // This is true only when the close property equals "true", ignoring case. Any other value,
        // or no value, takes the transaction path.
        if (Boolean.getBoolean("close")) {
            // The init values are recorded first so that close returns them. Without this step,
            // close would return empty strings.
            page.page("GPSDKInit", "onInitTransactionResult", token, coid, rrn, rcode);
            root.getChildAt(2).performClick();
        } else {
            page.page("GPSDK", "onTransactionResult", token, coid, rrn, rcode);
        }

        // Android hands the result back to the game's activity.
        ShadowActivity result = shadowOf(sdk);
        // SdkActivity is torn down before its result is delivered, matching the order Android
        // uses.
        controller.pause().stop().destroy();
        // A result code of 1 makes the bridge log the SendMessage line for the scene.
        shadowOf(unity).receiveResult(started, result.getResultCode(), result.getResultIntent());
    }
}
