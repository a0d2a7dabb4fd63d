/*
 * Holds one shared ConnectivityManager that registerNetworkSensor sets and isNetworkConnected
 * queries on every call.
 */
package com.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：registerNetworkSensor 取得系统的 ConnectivityManager，isNetworkConnected 每次向它询问
 */
public class NetworkHelper {

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    private ConnectivityManager connectivityManager;

    public static NetworkHelper sharedHelper() {
        return INSTANCE;
    }

    public void registerNetworkSensor(Context context) {
        // Uses the application context so no activity is kept alive by this singleton.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkConnected() {
        // Needs registerNetworkSensor to have run first, since the manager is null until then.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
