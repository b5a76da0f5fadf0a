/*
 * Checks how UnityBridgeActivity hands a payment to SdkActivity and how it passes the result back.
 * It reads the started intent and feeds results through Robolectric's ShadowActivity. The Unity
 * side is seen only as "Unity"-tagged log lines written by the UnityPlayer stub.
 */
package com.nordaro.gpclientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeActivityTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a freshly set-up activity.
     */
    private final UnityBridgeActivity unity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();

    @Test
    public void onInvokeSdkStartsSdkActivityForResult() {
        unity.onInvokeSDK("T1", "C1");
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        // Request code 1 is how the bridge recognises its own result later.
        assertEquals(1, started.requestCode);
        assertEquals(new ComponentName("com.nordaro.gpclientsdk", SdkActivity.class.getName()), started.intent.getComponent());
        assertEquals("T1", started.intent.getStringExtra("TOKEN"));
        assertEquals("C1", started.intent.getStringExtra("COID"));
    }

    @Test
    public void onlyResultCodeOneReachesTheScene() {
        unity.onInvokeSDK("T1", "C1");
        Intent started = shadowOf(unity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("SDKRESULT", "{\"TOKEN\":\"T1\"}");

        // Result code 0 is dropped, so nothing is logged under "Unity".
        shadowOf(unity).receiveResult(started, 0, result);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        shadowOf(unity).receiveResult(started, 1, result);
        // Code 1 forwards the SDKRESULT JSON unchanged to getSdkMessage on the "Main Camera"
        // object.
        assertEquals("SendMessage Main Camera.getSdkMessage({\"TOKEN\":\"T1\"})", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
