/*
 * Drives SdkActivity under Robolectric, with ShadowPostingWebView standing in for the WebView so
 * tests can read what was posted and call the page's JavaScript interfaces directly. Every test
 * first calls open, which launches the activity with TOKEN and COID extras and caches the root
 * layout, web view and shadow that later steps read. Tests then act as the page or the user and
 * check the outcome through result.
 */
package com.nordaro.gpclientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class SdkActivityTest {

    /**
     * The address the activity must post to. It is compared exactly, so any change to the
     * activity's URL must be made here too.
     */
    private static final String PAY_URL = "https://api.payments.example/GPSv2/GPSPay/SDKPay";

    private SdkActivity activity;
    private ViewGroup root;
    private WebView webView;
    private ShadowPostingWebView page;

    /**
     * Each call builds a new activity and replaces all four fields. The layout is read by
     * position: child 0 is the WebView, 1 the spinner and 2 the close image.
     */
    private void open(String token, String coid) {
        Intent intent = new Intent().putExtra("TOKEN", token).putExtra("COID", coid);
        activity = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(0);
        page = Shadow.extract(webView);
    }

    /**
     * Fails unless the activity is finishing with result code 1, then returns the SDKRESULT extra
     * JSON.
     */
    private String result() {
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("SDKRESULT");
    }

    @Test
    public void postsTokenAndCoidUnderSpinnerAndCloseButton() {
        open("T1", "C1");
        assertEquals(PAY_URL, page.postedUrl);
        assertEquals("TOKEN=T1&COID=C1", page.postedBody);
        assertEquals(View.VISIBLE, ((ProgressBar) root.getChildAt(1)).getVisibility());
        assertNotNull(((ImageView) root.getChildAt(2)).getDrawable());
    }

    @Test
    public void postBodyEncodesValuesAndPostsMissingOnesAsNull() {
        // Missing extras are not dropped. Each one is posted as the literal text null.
        open(null, null);
        assertEquals("TOKEN=null&COID=null", page.postedBody);
        // Form encoding turns + into %2B, = into %3D and & into %26. A token that contains these
        // characters therefore cannot add fields to the body.
        open("a+b=c&d", "C1");
        assertEquals("TOKEN=a%2Bb%3Dc%26d&COID=C1", page.postedBody);
    }

    @Test
    public void transactionResultFinishesWithItsValues() throws Exception {
        open("T1", "C1");
        page.page("GPSDK", "onTransactionResult", "T1", "C1", "R1", "0000");
        assertEquals("{\"TOKEN\":\"T1\",\"COID\":\"C1\",\"RRN\":\"R1\",\"RCODE\":\"0000\"}", result());
    }

    @Test
    public void closeReturnsTheLastNonEmptyInitValues() throws Exception {
        open("T1", "C1");
        // If close is clicked before any init callback arrives, all four values come back as empty
        // strings.
        root.getChildAt(2).performClick();
        assertEquals("{\"TOKEN\":\"\",\"COID\":\"\",\"RRN\":\"\",\"RCODE\":\"\"}", result());

        open("T1", "C1");
        page.page("GPSDKInit", "onInitTransactionResult", "T1", "C1", "R1", "0000");
        // An all-empty init callback neither finishes the activity nor overwrites the earlier
        // values.
        page.page("GPSDKInit", "onInitTransactionResult", "", "", "", "");
        assertFalse(activity.isFinishing());
        root.getChildAt(2).performClick();
        assertEquals("{\"TOKEN\":\"T1\",\"COID\":\"C1\",\"RRN\":\"R1\",\"RCODE\":\"0000\"}", result());
    }

    @Test
    public void backDoesNothing() {
        open("T1", "C1");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageLoadingCallbacks() {
        open("T1", "C1");
        page.getWebViewClient().onPageFinished(webView, PAY_URL);
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());

        // After a load error, the page is replaced by data that is a single space.
        page.getWebViewClient().onReceivedError(webView, -2, "host lookup", PAY_URL);
        assertEquals(" ", page.getLastLoadData().data);

        // An untrusted-certificate error must be cancelled and never allowed to proceed.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        page.getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAY_URL));
        ShadowSslErrorHandler ssl = Shadow.extract(handler);
        assertTrue(ssl.wasCancelCalled());
        assertFalse(ssl.wasProceedCalled());
    }
}
