/*
 * Implementers must supply both methods, because neither has a default body.
 */
package com.elvoria.common.framework.callback;

/**
 * 应用回到前台 / 退到后台
 */
public interface SDKLifecycleCallbacks {
    void openApp();

    void leaveApp();
}
