/*
 * Keeps process-wide static registries keyed by a token string, one holding ViewGroup instances
 * and one holding Integer arrays of size data. Both maps are static, so every caller shares them.
 * The size map is created only on its first write.
 */
package com.elvoria.common.aidl;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RemoteNativeViewSaver {

    public static Map<String, ViewGroup> remoteNativeMap = new HashMap<>();

    /**
     * Stays null until the first setRemoteNativeSizeMap call, which is why getRemoteNativeSize
     * checks for null first.
     */
    public static Map<String, Integer[]> remoteNativeSizeMap;

    public static void setRemoteNativeMap(String token, ViewGroup vg) {
        remoteNativeMap.put(token, vg);
    }

    public Map<String, ViewGroup> getRemoteNativeMap() {
        return remoteNativeMap;
    }

    public static  ViewGroup getRemoteNativeContent(String token) {
        // Returns null both for an unknown token and for a token stored with a null ViewGroup.
        if (remoteNativeMap != null && remoteNativeMap.containsKey(token)) {
            return remoteNativeMap.get(token);
        } else {
            return null;
        }
    }

    public static void setRemoteNativeSizeMap(String token, Integer[] size) {
        if (remoteNativeSizeMap == null) {
            remoteNativeSizeMap = new HashMap<>();
        }
        remoteNativeSizeMap.put(token, size);
    }

    public static Integer[] getRemoteNativeSize(String token) {
        if (remoteNativeSizeMap == null) {
            return null;
        }
        return remoteNativeSizeMap.get(token);
    }
}
