/*
 * Failure reports its code as a String, not an int.
 */
package com.elvoria.gameadapter.listener;

/**
 * 广告框架初始化结果回调
 */
public interface JCInitListener {
    void initSuccess();

    void initFailure(String code, String msg);
}
