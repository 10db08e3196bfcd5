/*
 * Static helpers over platform services: network state from ConnectivityManager's active network,
 * a coarse generation code from its mobile subtype, manifest meta-data lookups, and a dp
 * conversion that delegates to DensityUtil.
 */
package com.elvoria.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class CommonUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 2G，3 3G，4 4G 及以上（未知的移动网络也算 4）
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not yet connected also counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Every connection that is not WIFI, such as ethernet, is classified by subtype here and
        // lands on 4 unless its subtype matches one of the listed mobile values.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            default:
                return 4;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 读取 AndroidManifest 中 application 下的 meta-data，没有时返回 ""
     */
    public static String getManifestParams(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get is used rather than getString so that meta-data declared as an integer or
            // boolean is returned too; an integer 123 becomes "123".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; the method then falls through to the empty string.
            CommonLogUtil.e("JCExtLog", "meta-data " + key + " not found: " + e);
        }
        return "";
    }

    public static int dip2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
