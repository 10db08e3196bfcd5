/*
 * A UserService whose id comes from a GameCenterSDK login, started lazily by getUserId. The two
 * volatile fields coordinate across threads: signingIn blocks repeat logins while one is in
 * flight, and the success callback writes userId. A failed login resets signingIn, so the next
 * call retries.
 */
package com.elvoria.platform.mobad.service;

import android.text.TextUtils;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.router.service.UserService;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ResultCallback;

/**
 * 用户服务：账号来自渠道游戏 SDK 的登录。登录结果未到之前 getUserId 返回 null（调用方会重试）。
 */
public class UserServiceImpl implements UserService {
    private volatile String userId;
    private volatile boolean signingIn;

    @Override
    public String getUserId() {
        // Example: the first call sees no id and no login in flight, starts one and returns null.
        // Calls before the callback arrives see signingIn true and return null without a new
        // request.
        if (TextUtils.isEmpty(userId) && !signingIn) {
            signingIn = true;
            GameCenterSDK.getInstance().login(SDKContext.getInstance().getContext(), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // Stored before signingIn is cleared, so once signingIn reads false after a
                    // success, the id is already visible.
                    userId = result;
                    signingIn = false;
                }

                @Override
                public void onFailure(String msg, int code) {
                    CommonLogUtil.e("JCUser", "login failure.【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
                    signingIn = false;
                }
            });
        }
        return userId;
    }

    /**
     * 计划 id 与 SDKContext 的子渠道同源（未设置时为 normal）
     */
    @Override
    public String getUserPlanId() {
        return SDKContext.getInstance().getSubChannel();
    }

    /**
     * 本渠道没有广告主信息
     */
    @Override
    public String getAdvertiserId() {
        return "";
    }

    @Override
    public String getAdvertiserName() {
        return "";
    }
}
