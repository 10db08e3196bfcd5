/*
 * Each entry stores an absolute deadline on the elapsedRealtime clock, which keeps counting
 * through sleep and does not change when the wall clock is changed.
 */
package com.elvoria.common.utils;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 带有效期的缓存：getByExpiry 只返回未过期的值，getByAnyway 不管是否过期；
 * expiry 让一项立即过期但不删除。
 */
public class MapCacher<T> {

    private static final class Entry<T> {
        final T value;
        /**
         * volatile so that an expiry() on one thread is seen by getByExpiry on another without
         * locking the map.
         */
        volatile long expireAt;

        Entry(T value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final Map<String, Entry<T>> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Adding under an existing key replaces the entry and its deadline; a lifetime of 0 or less
     * makes the entry expired at once.
     */
    public void add(String key, T value, long lifetimeMs) {
        cache.put(key, new Entry<>(value, SystemClock.elapsedRealtime() + lifetimeMs));
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public T getByExpiry(String key) {
        Entry<T> entry = cache.get(key);
        if (entry == null || SystemClock.elapsedRealtime() >= entry.expireAt) {
            return null;
        }
        return entry.value;
    }

    public T getByAnyway(String key) {
        Entry<T> entry = cache.get(key);
        return entry == null ? null : entry.value;
    }

    public void expiry(String key) {
        Entry<T> entry = cache.get(key);
        if (entry != null) {
            entry.expireAt = 0;
        }
    }
}
