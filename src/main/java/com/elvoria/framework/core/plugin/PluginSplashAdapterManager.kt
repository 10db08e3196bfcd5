/*
 * Shows one area's splash by walking a priority chain. show fetches the top BaseAd from
 * ADContext's config, and showSplash picks that entry's channel adapter and hands it this manager
 * as the listener. Each channel failure advances showingAd with next() and tries again. showingAd
 * is the state that the show path and the callbacks share, and it is cleared when the chain runs
 * out or the ad closes.
 */
package com.elvoria.framework.core.plugin

import com.elvoria.base.api.JCChannel
import com.elvoria.base.api.adapter.PluginSplashAdapter
import com.elvoria.base.api.callback.ChannelSplashEventListener
import com.elvoria.common.utils.CommonLogUtil
import com.elvoria.framework.ADContext
import com.elvoria.framework.bean.BaseAd
import com.elvoria.framework.control.ADConfig

import java.util.concurrent.ConcurrentHashMap

/**
 * 按优先级展示开屏广告，展示失败时依次尝试下一级；渠道事件转给 JCSplashListener。
 */
class PluginSplashAdapterManager(pAreaId: String) : AbstractSplashPluginAdapter(pAreaId), ChannelSplashEventListener {

    // 正在展示的那一级
    private var showingAd: BaseAd? = null

    companion object {
        private const val TAG = "JCExtLog"

        // 保存各广告平台的Adapter，key为广告平台
        val splashAdapterMap: MutableMap<JCChannel, PluginSplashAdapter> = ConcurrentHashMap()
    }

    override fun show() {
        // The null-safe call sends a missing config into the same failure branch as an area with
        // no configured platform.
        val splashAd = ADContext.getInstance().adConfig?.getADByAreaIdWithPriority(mAreaId, ADConfig.TYPE_SPLASH)
        if (splashAd == null) {
            CommonLogUtil.e(TAG, "展示Splash被拦截 AreaId【$mAreaId】: 请检查后台是否已配置第三方广告平台参数和优先级")
            mSplashListener?.onSplashShowFailure("10001", "请检查后台是否已配置第三方广告平台参数和优先级")
            return
        }
        showSplash(splashAd)
    }

    private fun showSplash(splashAd: BaseAd) {
        showingAd = splashAd
        val adapter = splashAdapterMap[splashAd.jcChannel]
        if (adapter == null || !adapter.isAdapterWork) {
            // Reuses the channel failure path, so a missing or uninitialised adapter falls through
            // to the next priority instead of ending the chain.
            sendChannelShowFailure(adapter, "10001", if (adapter == null) "未加载到第三方开屏适配器" else "广告平台SDK未初始化")
            return
        }
        CommonLogUtil.i(TAG, "开始展示Splash AreaId【$mAreaId】Adid【${splashAd.adid}】")
        adapter.showSplash(splashAd.adid, splashAd.extInfo, mLocalExtras, this)
    }

    override fun sendChannelShowSuccess(adapter: PluginSplashAdapter?) {
        CommonLogUtil.i(TAG, "展示Splash成功 AreaId【$mAreaId】")
        mSplashListener?.onSplashShowSuccess()
    }

    override fun sendChannelShowFailure(adapter: PluginSplashAdapter?, code: String?, msg: String?) {
        CommonLogUtil.e(TAG, "展示Splash失败 AreaId【$mAreaId】【ErrCode: $code=>ErrMsg: $msg】")
        // Example: with chain A, B, C where A and B fail, this recurses into showSplash twice, and
        // only C's code and message reach the game.
        val next = showingAd?.next()
        if (next != null) {
            showSplash(next)
            return
        }
        // 到最后一级了
        showingAd = null
        mSplashListener?.onSplashShowFailure(code, msg)
    }

    override fun sendChannelClick(adapter: PluginSplashAdapter?) {
        CommonLogUtil.i(TAG, "点击Splash AreaId【$mAreaId】")
    }

    override fun sendChannelClose(adapter: PluginSplashAdapter?) {
        CommonLogUtil.i(TAG, "关闭Splash AreaId【$mAreaId】")
        // With showingAd cleared, a failure that arrives after close goes straight to the game
        // listener instead of starting another show.
        showingAd = null
        mSplashListener?.onSplashClose()
    }
}
