/*
 * Stand-in for the heytap base library's ClientIdUtils (not available from any registry). The MobAd
 * init adapter only checks that the class loads and can be created.
 */
package com.heytap.baselib.utils;

public class ClientIdUtils {
    public ClientIdUtils() {
    }
}
