/*
 * The game-facing reward video for one area, built like the interstitial facade. Construction
 * requests SDK initialisation, then fetches the area's manager. The listener is stored both here
 * and on the manager, and show hands the stored one over, so setRewardVideoListener should come
 * before show.
 */
package com.elvoria.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;
import com.elvoria.framework.factory.PluginAdapterFactory;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;

/**
 * 激励视频：转到该广告域的预加载管理器。isReady 表示队列里已有加载好的视频。
 */
public class JCRewardVideoImpl implements JCRewardVideo {

    private PluginRewardVideoAdapterManager mVideoAdapterManager;
    private JCRewardVideoListener mListener;

    public JCRewardVideoImpl(Context context, String areaId) {
        init();
        if (!TextUtils.isEmpty(areaId)) {
            // Obtained through ADProducerManager, not constructed, so another facade for the same
            // area can end up with the same manager.
            mVideoAdapterManager = PluginAdapterFactory.getInstance().createPluginRewardVideoAdapterManager(areaId);
        }
    }

    @Override
    public void setRewardVideoListener(JCRewardVideoListener listener) {
        mListener = listener;
        if (mVideoAdapterManager != null) {
            mVideoAdapterManager.setRewardVideoListener(listener);
        }
    }

    @Override
    public boolean isReady() {
        // False without a manager, so the game can poll this before calling show.
        return mVideoAdapterManager != null && mVideoAdapterManager.isReady();
    }

    @Override
    public void show(Activity activity) {
        if (mVideoAdapterManager != null) {
            // Hands this facade's listener directly with the call, so callbacks for this show
            // follow mListener.
            mVideoAdapterManager.show(activity, mListener);
        }
    }

    private void init() {
        // Requests initialisation only while ADContext reports not initialised, using the task's
        // top activity.
        if (ADContext.getInstance().isNoInited()) {
            ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
        }
    }
}
