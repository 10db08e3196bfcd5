/*
 * Callback through which the remote adapter tells the hosting page that a reward video has closed.
 */
package com.elvoria.platform.libtosdkpro.rewardvideo;

public interface JCTosdkProRewardListener {
    void onClose();
}
