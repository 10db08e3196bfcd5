/*
 * PayService implementation that passes the payInfo string to GameCenterSDK with the SDK context.
 * The type argument is only logged. onPayStart fires before the SDK call, and each of the two
 * result paths fires exactly two more callbacks.
 */
package com.elvoria.platform.mobad.service;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.router.service.PayService;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ResultCallback;

/**
 * 支付服务：经渠道游戏 SDK 支付，回调顺序为 开始 → 成功/失败 → 结束
 */
public class PayServiceImpl implements PayService {

    @Override
    public void pay(String payInfo, int type, PayListener listener) {
        CommonLogUtil.d("JCPay", "pay type " + type);
        // Sent synchronously, before GameCenterSDK.pay is even invoked.
        listener.onPayStart();
        GameCenterSDK.getInstance().pay(SDKContext.getInstance().getContext(), payInfo, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                listener.onPaySuccess();
                listener.onPayFinish();
            }

            @Override
            public void onFailure(String msg, int code) {
                CommonLogUtil.e("JCPay", "pay failure.【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
                listener.onPayFailure();
                listener.onPayFinish();
            }
        });
    }
}
