/*
 * Wraps a native ad for one area id. The constructor makes sure the ad framework is initialised,
 * then asks the plugin factory for an adapter bound to that area id and listener. Every other
 * method forwards its call to that adapter unchanged. Callers load, render or show, and later
 * destroy, through this object. The adapter exists only when the constructor was given a non-empty
 * area id.
 */
package com.elvoria.framework.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.AbstractNativePluginAdapter;
import com.elvoria.framework.factory.PluginAdapterFactory;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.listener.JCNativeListener;

public class JCNativeAdImpl implements JCNativeAd {

    private Context mContext;
    private AbstractNativePluginAdapter mNativeAdAdapterManager;

    private String mAreaId;
    private JCNativeListener mListener;

    public JCNativeAdImpl(Context context, String areaId, JCNativeListener listener) {
        // Runs before the factory call below, so the framework context is initialised with the
        // current top activity before an adapter is requested.
        init();
        this.mContext = context;
        this.mAreaId = areaId;
        this.mListener = listener;
        if (!TextUtils.isEmpty(areaId)) {
            mNativeAdAdapterManager = PluginAdapterFactory.getInstance().createPluginNativeAdapterManager(areaId, listener);
        }
    }

    @Override
    public void loadNativeAd(int width, int height) {
        // Width and height pass through unchanged as the fixed size requested from the adapter.
        mNativeAdAdapterManager.loadFixedSizeNativeAd(width, height);
    }

    @Override
    public void render() {
        mNativeAdAdapterManager.render();
    }

    @Override
    public void renderExpress(ViewGroup container) {
        mNativeAdAdapterManager.renderExpress(container);
    }

    @Override
    public void onResume() {
        mNativeAdAdapterManager.onResume();
    }

    @Override
    public void onPause() {
        mNativeAdAdapterManager.onPause();
    }

    @Override
    public void destroy() {
        mNativeAdAdapterManager.destroy();
    }

    @Override
    public void show(int x, int y) {
        mNativeAdAdapterManager.show(x, y);
    }

    @Override
    public void destroyNative() {
        mNativeAdAdapterManager.destroyNative();
    }

    private void init() {
        if (ADContext.getInstance().isNoInited()) {
            ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
        }
    }
}
