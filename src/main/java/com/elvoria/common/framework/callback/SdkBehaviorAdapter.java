/*
 * Every method has an empty body, so an observer registered with SdkBehaviorSubject ignores any
 * event it does not override.
 */
package com.elvoria.common.framework.callback;

/**
 * SdkBehaviorSubject 分发的业务事件，子类只覆盖需要的方法
 */
public class SdkBehaviorAdapter {
    public void showInterSuccess() {
    }

    public void closeInter() {
    }

    public void showRewardVideoSuccess() {
    }

    public void closeRewardVideo() {
    }

    public void exit() {
    }
}
