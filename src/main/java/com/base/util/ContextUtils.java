/*
 * Reads one value from the application's manifest meta-data by key and returns it as a string.
 */
package com.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单里 application 的 meta-data
 */
public class ContextUtils {

    /** 没有该项时返回 null */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Covers both an application with no meta-data at all and a missing key.
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            // Non-string values such as an integer 5 come back as "5".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
