package com.ss.android.downloadlib.guide.install;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides per download whether the install guide shows: once per download id, so a retried install
 * goes straight on.
 */
public final class InstallGuideChecker {
    private static final Set<Integer> SHOWN = ConcurrentHashMap.newKeySet();

    private InstallGuideChecker() {
    }

    public static boolean shouldShow(final int downloadId) {
        return SHOWN.add(downloadId);
    }
}
