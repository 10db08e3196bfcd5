package com.elvoria.plugin.listener;

import com.elvoria.gameadapter.listener.JCBannerListener;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;

/**
 * 游戏的广告监听：Banner、插屏、激励视频回调的合集
 */
public interface JCProxyADListener extends JCBannerListener, JCInterstitialListener, JCRewardVideoListener {
}
