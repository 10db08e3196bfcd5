/*
 * Reads the carrier name from TelephonyManager, trying the SIM operator before the network
 * operator, and turns every failure into an empty string.
 */
package com.norvabex.sspsdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvabex.sspsdk.util.StringUtils;

/**
 * 运营商名称: the SIM's operator, else the network's; "" when there is none.
 */
class CarrierInfo {

    static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getSimOperatorName();
            if (StringUtils.isBlank(name)) {
                name = tm.getNetworkOperatorName();
            }
            return StringUtils.isBlank(name) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
