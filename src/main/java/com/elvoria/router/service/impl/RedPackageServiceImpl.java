/*
 * Holds in memory the last game info text and the last listener the game passed in. Each set call
 * overwrites the previous value, and both getters return null until the first call.
 */
package com.elvoria.router.service.impl;

import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.gameadapter.listener.JCRpEventListener;
import com.elvoria.router.service.RedPackageService;

/**
 * 红包服务：保存游戏最近一次同步的游戏信息和红包事件监听
 */
public class RedPackageServiceImpl implements RedPackageService {
    private String gameInfo;
    private JCRpEventListener listener;

    @Override
    public void syncRPGameInfo(String jsonGameInfo) {
        CommonLogUtil.d("JCRedPackage", "syncRPGameInfo: " + jsonGameInfo);
        this.gameInfo = jsonGameInfo;
    }

    @Override
    public void setJCRPEventListener(JCRpEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the JSON text exactly as the game sent it; it is not parsed here.
     */
    public String getGameInfo() {
        return gameInfo;
    }

    public JCRpEventListener getJCRPEventListener() {
        return listener;
    }
}
