/*
 * Turns the active network into a numeric string code. The code is "0" when there is no
 * ConnectivityManager, no active network, or a failure before a code is set, and "1" for Wi-Fi.
 * For mobile networks the TelephonyManager radio type maps to a code from 2 to 19, and any
 * unlisted radio type gives "-1". Active networks other than Wi-Fi or mobile, such as Ethernet,
 * keep "0". As a broadcast receiver, onReceive only logs the intent action and changes nothing, so
 * each call to getNetworkTypeCode reads the network afresh.
 */
package com.norvabex.sspsdk.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.norvabex.sspsdk.util.Logger;

/** Logs network broadcasts and maps the active network to a type code. */
class NetworkStatus extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debugAll("NetworkStatus", "onReceive: ", intent.getAction());
    }

    public static String getNetworkTypeCode(Context context) {
        // "0" is what every early return gives, and also what is returned when an exception occurs
        // before any code is assigned.
        String connectionType = "0";

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return connectionType;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return connectionType;
            }

            // Only the Wi-Fi and mobile types are matched here; every other active network type
            // falls through with "0".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "1";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a TelephonyManager the radio generation cannot be read, so the switch
                // below is skipped.
                if (null == telManager) {
                    if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                        connectionType = "25";
                    } else if (info.getType() == ConnectivityManager.TYPE_VPN) {
                        connectionType = "26";
                    }
                } else {
                    // Each radio type maps to a fixed code, and the codes do not follow case
                    // order: HSDPA is 5 and HSPAP is 12. Codes 2 to 19 are each used exactly once.
                    // Example: LTE gives "14" and GSM gives "17". Changing a value changes what
                    // receivers of the code see.
                    switch (telManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            connectionType = "2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            connectionType = "3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            connectionType = "4";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            connectionType = "8";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            connectionType = "9";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            connectionType = "10";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            connectionType = "11";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            connectionType = "5";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            connectionType = "6";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            connectionType = "7";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            connectionType = "16";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            connectionType = "13";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connectionType = "14";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            connectionType = "15";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            connectionType = "12";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            connectionType = "17";
                            break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            connectionType = "18";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            connectionType = "19";
                            break;
                        default:
                            // "-1" separates an unlisted mobile radio type from having no usable
                            // network, which is "0".
                            connectionType = "-1";
                            break;
                    }
                }
            }
            // Logged whenever nothing threw, even when the result is "0" or "-1".
            Logger.debug("get network type success");
        } catch (Exception e) {
            Logger.error("get APN Type error. ");
        }

        return connectionType;
    }
}
