/*
 * Drives the connectivity state through Robolectric's ConnectivityManager shadow and checks that
 * NetworkHelper follows it through three states: connected, disconnected, and no active network.
 * While the device is disconnected, a request sent through VolleyHelper must fail with code 4101.
 * The assert comes straight after addRequestQueue, so onError has to run synchronously inside that
 * call.
 */
package com.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    @Test
    public void offlineRequestsAnswer4101() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkHelper.sharedHelper().isNetworkConnected());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkHelper.sharedHelper().isNetworkConnected());
        // A one-element array lets the anonymous callback store a value the test can read, since
        // captured locals must be effectively final.
        final int[] code = {0};
        VolleyHelper.getDefault().addRequestQueue(Server.getCheckRegister(), new VolleyCallback() {
            public void onResponse(JSONObject data) {
            }

            public void onError(int errorCode, String msg) {
                code[0] = errorCode;
            }
        });
        assertEquals(4101, code[0]);

        // A null active network is a separate case from a disconnected one and must also count as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkHelper.sharedHelper().isNetworkConnected());
    }
}
