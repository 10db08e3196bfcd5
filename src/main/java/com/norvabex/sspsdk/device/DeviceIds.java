/*
 * Reads raw device identifiers from Android without caching them. The IMEI or MEID comes from
 * TelephonyManager, and only when READ_PHONE_STATE has been granted. The MAC address comes from
 * WifiInfo before Android M, or from a scan of the network interfaces for wlan0 on M and later.
 * The Android ID comes from secure settings. Every lookup except getAndroidId catches its failure,
 * logs it and returns "". DeviceInfo caches the results and persists them.
 */
package com.norvabex.sspsdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.util.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/** Collects device identifiers from Android APIs. */
class DeviceIds {

    static String getImei(final Context context) {
        try {
            // If permission been granted
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                TelephonyManager telMgr =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (telMgr == null) {
                    return "";
                }

                // From O on, getImei is used, and getMeid is the fallback when the IMEI is empty
                // (CDMA devices); older releases use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String imei = telMgr.getImei();
                    return TextUtils.isEmpty(imei) ? telMgr.getMeid() : imei;
                }
                return telMgr.getDeviceId();
            }
        } catch (Exception e) {
            Logger.error("get im failed");
        }

        // Reached when the permission is missing or when a lookup throws.
        return "";
    }

    static String getMacAddress(final Context context) {
        try {
            String macAddress;
            // From M on, WifiInfo reports a fixed placeholder MAC, so the address is read from the
            // wlan0 interface instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = getWifiMacAddress(context);
            } else {
                macAddress = getWlanMacAddress();
            }
            return macAddress;
        } catch (Exception e) {
            Logger.error("get ma error: ");
            return "";
        }
    }

    /**
     * Reads the hardware address of the "wlan0" network interface.
     *
     * @throws SocketException
     */
    private static String getWlanMacAddress() throws SocketException {
        for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
             interfaces.hasMoreElements(); ) {
            NetworkInterface networkInterface = interfaces.nextElement();

            String interfaceName = networkInterface.getName();
            // Only the interface named exactly "wlan0" counts; the first match returns, so no
            // other interface can affect the result.
            if (interfaceName == null || !"wlan0".equals(interfaceName)) {
                continue;
            }

            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null || addr.length == 0) {
                return "";
            }

            StringBuilder buf = new StringBuilder();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon, read as unsigned: bytes
                // 0x0A and 0xBC give "0A:BC:" before the trailing colon is removed.
                buf.append(String.format("%02X:", b));
            }

            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }

            return buf.toString();
        }

        // No wlan0 interface at all also gives "".
        return "";
    }

    private static String getWifiMacAddress(final Context context) {
        final ClassLoader loader = ClassLoader.getSystemClassLoader();
        Class<?> c;
        try {
            // Loading the class by name through the system class loader means a missing class
            // throws here and ends in the catch, which returns "".
            c = loader.loadClass("android.net.wifi.WifiInfo");
            if (c == null) {
                Logger.error("cat not get net info class.");
                return "";
            }

            final WifiManager wifi =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }

            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            Logger.error("get ma error");
        }

        return "";
    }

    static String getAndroidId(final Context context) {
        // Unlike the other lookups this has no try block, so an exception from the resolver
        // reaches the caller.
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


}
