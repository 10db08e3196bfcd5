/*
 * Three load states for an ad object: free, loading and loaded.
 */
package com.elvoria.common.constants;

/**
 * 广告对象的加载状态
 */
public enum ADStatus {
    FREE,
    LOADING,
    LOADED
}
