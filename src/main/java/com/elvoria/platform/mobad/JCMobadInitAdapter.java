/*
 * Starts the channel SDKs from an init JSON. It checks appid and appsecret, starts the game-center
 * SDK with the secret, then starts the ad SDK with the id. The ad SDK answers asynchronously; its
 * callbacks set the shared JCMobadAdHelper.isWork flag and report success or failure to the
 * framework's notify interface.
 */
package com.elvoria.platform.mobad;

import android.text.TextUtils;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;
import com.nearme.game.sdk.GameCenterSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class JCMobadInitAdapter extends PluginSDKAdapter {

    @Override
    public JCChannel getAdChannel() {
        return JCChannel.CHANNEL_MOBAD;
    }


    @Override
    public String getAdChannelVersion() {
        // No version string is reported for this channel; callers receive null.
        return null;
    }

    @Override
    public void startInitAdChannelSDK(String initJson, final ChannelSDKNotifyInterface notifyInterface) {
        try {
            JSONObject jsonObject = new JSONObject(initJson);
            /**
             * mobad后台申请的Id
             */
            String appId = jsonObject.optString("appid");
            /**
             * mobad后台申请的Secret
             */
            String appSecret = jsonObject.optString("appsecret");

            // optString gives "" for a missing appid or appsecret, which this check catches.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                // Missing credentials end initialization here with code -1, and neither SDK is
                // started.
                JCMobadAdHelper.isWork = false;
                notifyInterface.sendChannelSDKInitFailureCallback("-1", "appid or appsecret is null");
                return;
            }

            try {
                // Instantiates the named class by reflection and discards the instance; a failure
                // is only logged and initialization goes on.
                Class.forName("com.heytap.baselib.utils.ClientIdUtils").newInstance();
                CommonLogUtil.d("class loader", "load到了");
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                CommonLogUtil.d("class loader", "load不到");
                e.printStackTrace();
            }

            //分包SDK
            GameCenterSDK.init(appSecret, SDKContext.getInstance().getContext());

            // When reached through JCMobadAdHelper.initSDK, isDebug has already been set to false.
            InitParams params = new InitParams.Builder().setDebug(JCMobadAdHelper.isDebug).
                    build();

            // isWork flips only when the SDK calls back, so every adapter reports not working
            // until success arrives.
            MobAdManager.getInstance().init(SDKContext.getInstance().getContext(), appId, params, new IInitListener() {
                @Override
                public void onSuccess() {
                    JCMobadAdHelper.isWork = true;
                    notifyInterface.sendChannelSDKInitSuccessCallback(JCMobadInitAdapter.this);
                }

                @Override
                public void onFailed(String reason) {
                    JCMobadAdHelper.isWork = false;
                    // SDK failures use code 999 and pass the SDK's reason through.
                    notifyInterface.sendChannelSDKInitFailureCallback("999", reason);
                    CommonLogUtil.d("mobad", "mobad 初始化失败，reason : " + reason);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed initJson fails with code -1, like missing credentials, but with a
            // different message.
            JCMobadAdHelper.isWork = false;
            notifyInterface.sendChannelSDKInitFailureCallback("-1", "init json error");
        }
    }

    @Override
    public boolean isWork() {
        return JCMobadAdHelper.isWork;
    }


    /**
     * Does nothing for this channel.
     */
    @Override
    public void adChannelExitGame() {
    }
}
