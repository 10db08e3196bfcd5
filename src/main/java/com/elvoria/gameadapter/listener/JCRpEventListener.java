package com.elvoria.gameadapter.listener;

/**
 * 红包事件监听，由游戏交给红包服务保存
 */
public interface JCRpEventListener {
}
