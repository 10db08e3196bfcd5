/*
 * The game pushes its state as JSON text through syncRPGameInfo and registers the listener for
 * red-package events.
 */
package com.elvoria.router.service;

import com.elvoria.gameadapter.listener.JCRpEventListener;

/**
 * 红包服务：保存游戏同步过来的信息和红包事件监听
 */
public interface RedPackageService {
    void syncRPGameInfo(String jsonGameInfo);

    void setJCRPEventListener(JCRpEventListener listener);
}
