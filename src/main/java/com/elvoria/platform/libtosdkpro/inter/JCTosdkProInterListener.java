/*
 * Tells the interstitial's host that the ad closed, so it can finish.
 */
package com.elvoria.platform.libtosdkpro.inter;

/**
 * @Description tosdk插屏广告，发出声明周期状态
 */
public interface JCTosdkProInterListener {
    void onClose();
}
