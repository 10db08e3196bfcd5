/*
 * Supplies device attributes to the SDK through one eagerly created instance, always reading
 * through ContextHolder's context. The IMEI and the MAC are looked up in three places, in order:
 * the cached field, then LocalStore under "dim" or "dma", then DeviceIds. Only non-blank values
 * are kept. The device id and the unique id are each derived once from these identifiers and the
 * Android ID. Screen size and ratio type are filled together by one method, and memory size is
 * cached as a flag. Network, carrier, battery, SSID and build values are read fresh on every call.
 */
package com.norvabex.sspsdk.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.norvabex.sspsdk.storage.LocalStore;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Created when the class loads, so getInstance never returns null and needs no initialisation
     * call.
     */
    private static DeviceInfo instance = new DeviceInfo();

    private String imei; // IMEI or MEID, cached locally under "dim".
    /**
     * Set on the first non-blank resolve; a blank result is recomputed on the next call.
     */
    private String uniqueId;
    private String deviceId;
    private String macAddress;
    private String androidId = null;
    private String userAgent = null;
    private String screenSize = null;
    private int screenRatioType = -1;    // 16 for screens taller than 1.8:1, else 8
    private int memoryFlag = -1; // -1 invalid value, 0 means memory >= 4G, 1 means less than 4G

    public static DeviceInfo getInstance() {
        return instance;
    }

    private DeviceInfo() {
    }


    /**
     * Blank results are not cached, so on a device without an IMEI every call goes back to
     * LocalStore and DeviceIds.
     */
    public String getImei() {
        if (!StringUtils.isBlank(imei)) {
            return imei;
        }

        // Reading the store first reuses a value saved in an earlier run, even if the phone-state
        // permission is no longer granted.
        imei = LocalStore.getInstance(ContextHolder.getContext()).get("dim");
        if (!StringUtils.isBlank(imei)) {
            return imei;
        }
        imei = DeviceIds.getImei(ContextHolder.getContext());
        if (!StringUtils.isBlank(imei)) {
            // Only a non-blank IMEI is persisted, so a failed lookup never blocks later attempts.
            LocalStore.getInstance(ContextHolder.getContext()).put("dim", imei);
            return imei;
        }
        // Returns "" instead of the blank or null value that DeviceIds may have produced.
        return "";
    }

    public String getMacAddress() {
        if (!StringUtils.isBlank(macAddress)) {
            return macAddress;
        }

        // Same lookup order as getImei, using store key "dma".
        macAddress = LocalStore.getInstance(ContextHolder.getContext()).get("dma");
        if (!StringUtils.isBlank(macAddress)) {
            return macAddress;
        }
        macAddress = DeviceIds.getMacAddress(ContextHolder.getContext());
        if (!StringUtils.isBlank(macAddress)) {
            LocalStore.getInstance(ContextHolder.getContext()).put("dma", macAddress);
            return macAddress;
        }
        return "";
    }

    public String getAndroidId() {
        if (!StringUtils.isBlank(androidId)) {
            return androidId;
        }
        // Not persisted; a blank Android ID is read from settings again on each call.
        androidId = DeviceIds.getAndroidId(ContextHolder.getContext());
        return androidId;
    }

    public String getDeviceId() {
        if (!StringUtils.isBlank(deviceId)) {
            return deviceId;
        }
        deviceId = resolveDeviceId();
        return deviceId;
    }

    public String getUniqueId() {
        if (!StringUtils.isBlank(uniqueId)) {
            return uniqueId;
        }
        uniqueId = resolveUniqueId();
        return uniqueId;
    }

    /**
     * Prefers the IMEI, then Android ID, then the hashed MAC.
     */
    private String resolveDeviceId() {
        if (!StringUtils.isBlank(getImei())) {
            return getImei();
        }

        // With no IMEI, an Android ID "abc" gives "abc"; the hashed MAC is used only when the
        // Android ID is also blank.
        return !StringUtils.isBlank(getAndroidId()) ? getAndroidId() : getHashedMac();
    }

    /**
     * Uses the IMEI first like the device id, but prefers the hashed MAC over Android ID.
     */
    private String resolveUniqueId() {
        if (!StringUtils.isBlank(getImei())) {
            return getImei();
        }

        // The order is reversed from resolveDeviceId: with no IMEI, any non-blank MAC wins over
        // the Android ID, so the two ids can differ on the same device.
        return !StringUtils.isBlank(getMacAddress()) ? getHashedMac() : getAndroidId();
    }

    private String getHashedMac() {
        // Colons are removed and the text lowercased before hashing, so "AA:BB:CC:DD:EE:FF" is
        // hashed as "aabbccddeeff", whatever case the source used.
        return CommonUtils.md5Hex(getMacAddress().replace(":", "").toLowerCase());
    }

    public String getNetworkType() {
        return NetworkStatus.getNetworkTypeCode(ContextHolder.getContext());
    }

    public String getCarrier() {
        return CarrierInfo.getCarrierName(ContextHolder.getContext());
    }

    public String getAppPackageName() {
        return ContextHolder.getContext().getPackageName();
    }

    public String getScreenSize() {
        // null means not yet computed; "" is a cached result for a zero-sized display and is not
        // computed again.
        if (screenSize != null) {
            return screenSize;
        }
        updateScreenInfo();
        return screenSize;
    }

    /**
     * Sets screenSize to "first,second" and screenRatioType to 16 when second/first is above 1.8. For example,
     * 1080,2340 gives 2.17 and 16, while 1080,1920 gives 1.78 and 8. A zero side gives "" and 8.
     */
    private void updateScreenInfo() {
        Pair<Integer, Integer> screenData = DisplayUtils.getScreenSize(ContextHolder.getContext());

        if (screenData.first != 0 && screenData.second != 0) {
            screenSize = screenData.first + "," + screenData.second;
            double ratio = (double) screenData.second / (double) screenData.first;
            if (ratio > 1.8) {
                screenRatioType = 16;
            } else {
                screenRatioType = 8;
            }
        } else {
            screenSize = "";
            screenRatioType = 8;
        }
    }

    public int getScreenRatioType() {
        // -1 means not yet computed; both branches of updateScreenInfo set 8 or 16, so only the
        // first call does the work.
        if (screenRatioType != -1) {
            return screenRatioType;
        }
        updateScreenInfo();
        return screenRatioType;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getLanguageCountry() {
        // Example: language "en" with country "US" gives "en_us"; only the country part is
        // lowercased.
        return Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry().toLowerCase();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public String getUserAgent() {
        // An empty check is used, so the agent string is built once and reused afterwards.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        try {
            userAgent = System.getProperty("http.agent") + " cupidVersion/1.2.3";
        } catch (Exception ex) {
            // The fallback builds a Dalvik-style agent from OS version, locale and model, with the
            // same version suffix as the normal form.
            userAgent = "Dalvik/2.0 (Linux; U; Android " + getOsVersion() + "; "
                    + getLanguageCountry() + "; " + getModel() + ") cupidVersion/1.2.3";
        }

        return userAgent;
    }

    @SuppressLint("NewApi")
    public int getBatteryLevel() {
        // Stays -1 before Lollipop or when there is no BatteryManager; otherwise it holds the
        // capacity percentage reported by the system.
        int percent = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = ContextHolder.getContext();
            BatteryManager batteryManager = (BatteryManager) context
                    .getSystemService(Context.BATTERY_SERVICE);
            if (null != batteryManager) {
                percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        }
        return percent;
    }

    @SuppressLint("MissingPermission")
    public String getWifiSsid() {
        try {
            Context context = ContextHolder.getContext().getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // From KitKat on, the surrounding quotes are removed, so "\"home\"" becomes home; an
            // exception, such as a null WifiInfo, gives "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return wifiInfo.getSSID();
            }
            return wifiInfo.getSSID().replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Whether the device has less than 4 GB of total memory.
     */
    public boolean isLowMemory() {
        // Only a cached 1 returns early; a cached 0 or -1 leads to a fresh memory read on every
        // call.
        if (memoryFlag > 0) {
            return memoryFlag == 1;
        }
        // Because -1 is below 4, an unreadable memory size counts as low memory.
        memoryFlag = getTotalMemoryGb() < 4 ? 1 : 0;//单位是Gb
        return memoryFlag == 1;
    }

    public String getPlaceholder() {
        return "";
    }

    /**
     * Total device memory in GB, or -1 if it cannot be read.
     */
    private long getTotalMemoryGb() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().
                    getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return -1;
            }
            activityManager.getMemoryInfo(memoryInfo);
            // Integer division truncates: 3,900,000,000 bytes divided by 1,073,741,824 gives 3,
            // which is low, while exactly 4 GiB gives 4, which is not.
            return memoryInfo.totalMem / (1024 * 1024 * 1024);
        } else {
            return -1;
        }

    }
}
