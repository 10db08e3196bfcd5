/*
 * Loads, renders and shows native ads for one ad area ID by walking a priority-ordered chain of
 * NativeAd entries and handing each one to the adapter registered for its channel. A load
 * validates the size and config, then calls loadNativeAd, which checks the shared agent cache
 * first and otherwise asks the adapter to fetch. On failure it recurses to the next entry, and on
 * success it stores the agent in the cache for 30 seconds. render, renderExpress, show, isReady
 * and destroy all fetch that cached agent by area ID, so a load must succeed before they do
 * anything. After each successful show, a handler on the main looper can reload the ad at a
 * configured interval.
 */
package com.elvoria.framework.core.plugin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout

import com.elvoria.base.api.JCChannel
import com.elvoria.base.api.adapter.PluginNativeAdapter
import com.elvoria.base.api.agent.PluginNativeAgent
import com.elvoria.base.api.callback.ChannelNativeEventListener
import com.elvoria.base.api.callback.ChannelNativeLoadListener
import com.elvoria.common.constants.ADStatus
import com.elvoria.common.task.SDKTask
import com.elvoria.common.utils.MapCacher
import com.elvoria.framework.ADContext
import com.elvoria.framework.bean.NativeAd
import com.elvoria.gameadapter.listener.JCNativeListener
import com.elvoria.router.JCRouter
import com.elvoria.router.service.BHTService

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs

import org.json.JSONException
import org.json.JSONObject

class PluginNativeAdapterManager(pAreaId: String, listener: JCNativeListener) :
    AbstractNativePluginAdapter(pAreaId, listener) {

    /**
     * Bound to the main looper, so refreshTask, and the reload it starts, always runs on the UI
     * thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Starts as proxyCall; refreshTask switches it to refreshCall so a successful reload renders
     * by itself instead of waiting for the caller.
     */
    var loadType = proxyCall
    /**
     * The last accepted size, kept so refreshTask can reload with it and show can size its
     * container with it.
     */
    private var loadWidth = 0
    private var loadHeight = 0
    /**
     * Both stay 0 until a config with a non-zero native_refresh_status is seen; refresh schedules
     * nothing while either is 0.
     */
    private var refreshStatus = 0
    private var refreshPacing = 0
    /**
     * The FrameLayout that show last attached to the activity content, kept so the next show or
     * destroyNative can detach it.
     */
    private var mNativeContainer: FrameLayout? = null

    companion object {
        /**
         * Values for loadType: proxyCall marks a caller-started load and refreshCall marks a
         * timer-started reload.
         */
        private const val proxyCall = 0
        private const val refreshCall = 1

        // 保存各广告平台的Adapter，key为广告平台
        val nativeAdapterMap: MutableMap<JCChannel, PluginNativeAdapter> = ConcurrentHashMap()

        // 保存可用的Plugin Native Agent，key为广告域ID
        val nativeAgentMapCacher = MapCacher<PluginNativeAgent<*>>()

        /**
         * Shared by all instances, insertion-ordered, and a plain LinkedHashMap, so unlike
         * nativeAdapterMap it has no locking of its own for access from several threads.
         */
        val nativeShowingAgentMap: MutableMap<String, PluginNativeAgent<*>> = LinkedHashMap()
    }

    /**
     * Each failed check logs with code 10001 and returns without calling mNativeAdListener, so a
     * rejected request gives the caller no callback.
     */
    override fun loadFixedSizeNativeAd(width: Int, height: Int) {
        if (width <= 0) {
            logAction("请求NativeAd被拦截", null, null, null, "10001", "请求Native Width不能为0")
            return
        }
        if (height <= 0) {
            logAction("请求NativeAd被拦截", null, null, null, "10001", "请求Native Height不能为0")
            return
        }
        // Set only after both sizes pass, so a rejected call leaves the previous size in place for
        // refresh and show.
        this.loadWidth = width
        this.loadHeight = height

        val emptyAreaId = TextUtils.isEmpty(mAreaId)
        if (emptyAreaId) {
            logAction("请求NativeAd被拦截", null, null, null, "10001", "当前NativeAd请求域ID为空")
        }
        if (!emptyAreaId) {
            // Runs only when the area ID is non-empty; if ADContext reports that channels cannot
            // work, the load stops here.
            val isBlocked = !ADContext.getInstance().checkChannelCanDoWork()
            if (isBlocked) {
                logAction("请求NativeAd被拦截", null, null, null, "10001", "请求NativeAd被拦截by( s | w | p )")
            }
            if (!isBlocked) {
                if (mADConfig == null) {
                    logAction("请求NativeAd被拦截", null, null, null, "10001", "请检查网络，广告配置参数为空")
                } else {
                    // Returns the head of the area's priority chain; later entries are reached
                    // only through next() in the failure callback.
                    val nativeAd = mADConfig?.getNativeAdByAreaIdWithPriority(mAreaId)
                    if (nativeAd != null) {
                        try {
                            val jsonExtendInfo = JSONObject(nativeAd.extInfo)

                            // The refresh settings are read once: after refreshPacing becomes
                            // non-zero, later configs no longer change it. For example,
                            // {"native_refresh_status":1,"native_pacing":30} gives a 30-second
                            // refresh.
                            if (refreshPacing == 0 && jsonExtendInfo.optInt("native_refresh_status", 0) != 0) {
                                refreshPacing = jsonExtendInfo.optInt("native_pacing")
                                refreshStatus = jsonExtendInfo.optInt("native_refresh_status")
                            }

                            // The requested size and area ID go into the extInfo JSON that the
                            // channel adapter receives, so the channel can find its render
                            // container by area ID.
                            jsonExtendInfo.put("width", width)
                            jsonExtendInfo.put("height", height)
                            // 渠道按广告域id找渲染容器
                            jsonExtendInfo.put("areaId", mAreaId)
                            // Written back onto the entry because the failure path copies extInfo
                            // to the next entry, so fallbacks inherit the size and area ID.
                            nativeAd.extInfo = jsonExtendInfo.toString()
                            loadNativeAd(nativeAd)
                        } catch (e: JSONException) {
                            logAction("请求NativeAd被拦截", null, null, null, "10001", "构造Native广告参数失败")
                        }
                    } else {
                        logAction("请求NativeAd被拦截", null, null, null, "10001", "请检查后台是否已配置第三方广告平台参数和优先级")
                    }
                }
            }
        }
    }

    /**
     * 按优先级请求Native广告，失败时依次尝试下一个广告平台。
     */
    private fun loadNativeAd(nativeAd: NativeAd) {
        // Throws if the entry has no channel; otherwise a missing adapter gives null and is
        // treated as blocked below.
        val channelPluginNativeAdapter = nativeAdapterMap[nativeAd.jcChannel!!]
        val isAdapterWorking = channelPluginNativeAdapter?.isWork == true
        val isBlocked = !isAdapterWorking
        // A missing or non-working adapter ends the attempt here: neither the next entry is tried
        // nor the listener notified.
        if (isBlocked) {
            logAction(
                "请求NativeAd被拦截", null, nativeAd.adid, nativeAd.jcChannel.channelName, "10001",
                if (channelPluginNativeAdapter == null) "未加载到第三方NativeAd适配器" else "广告平台SDK未初始化"
            )
        }
        if (!isBlocked) {
            nativeAd.adStatus = ADStatus.LOADING
            nativeAd.loadTime = System.currentTimeMillis()
            nativeAd.pluginNativeAdapter = channelPluginNativeAdapter
            try {
                val bhtService = JCRouter.getInstance().getBHTService()
                // Stores the sequence number returned by the request report under the ad ID, for
                // later result, show, click and close reports; any exception, including a null
                // service, is swallowed.
                adSeqNoMap[nativeAd.adid] = bhtService!!.reportRequest(BHTService.AdType.NATIVE, nativeAd.adid)
            } catch (e: Exception) {
            }
            // Captures this specific entry, so the status changes and the fallback in the
            // callbacks apply to the entry that was actually requested.
            val channelLoadListener = object : ChannelNativeLoadListener {
                override fun sendChannelRequestSuccess(pluginNativeAgent: PluginNativeAgent<*>?) {
                    logAction("请求NativeAd成功", null, pluginNativeAgent?.adid, pluginNativeAgent?.jcChannel?.channelName, null, null)

                    nativeAd.adStatus = ADStatus.LOADED
                    nativeAd.pluginNativeAgent = pluginNativeAgent

                    // Caches the agent under the area ID for 30000 ms, so a new load within 30
                    // seconds can be answered from the cache.
                    nativeAgentMapCacher.add(mAreaId, pluginNativeAgent, 30000L)
                    mNativeAdListener?.onRequestNativeSuccess()

                    // 上报代理请求成功
                    reportADEvent(
                        "event_jc_request_native_success",
                        structureADInfo(
                            "10000",
                            "Request nativeAd success.",
                            pluginNativeAgent?.jcChannel?.channelName,
                            pluginNativeAgent?.adid,
                            null,
                            null
                        )
                    )
                    // Only timer-started reloads render here; a caller-started load leaves
                    // rendering to the caller.
                    if (loadType == refreshCall) {
                        render()
                    }

                    try {
                        val bhtService = JCRouter.getInstance().getBHTService()
                        bhtService!!.reportRequestResult(
                            BHTService.AdType.NATIVE,
                            adSeqNoMap[nativeAd.adid],
                            "success"
                        )
                    } catch (e: Exception) {
                    }
                }

                override fun sendChannelRequestFailure(pChannelPluginNativeAdapter: PluginNativeAdapter?, pCode: String?, pErrorMsg: String?) {
                    logAction("请求NativeAd失败", null, nativeAd.adid, nativeAd.jcChannel.channelName, pCode, pErrorMsg)
                    // The entry goes back to FREE, and the area's cache entry is dropped so render
                    // and show no longer find the failed agent.
                    nativeAd.adStatus = ADStatus.FREE
                    nativeAd.pluginNativeAgent = null

                    nativeAgentMapCacher.remove(mAreaId)

                    reportADEvent(
                        "event_jc_request_native_failure",
                        structureADInfo(
                            "10002",
                            "Request nativeAd failure.",
                            nativeAd.jcChannel.channelName,
                            nativeAd.adid,
                            pCode,
                            pErrorMsg
                        )
                    )
                    // Walks down the priority chain; with entries A→B→C, a failure on A requests
                    // B, and only a failure on C reaches onRequestNativeFailure.
                    val nextNativeAd = nativeAd.next() as NativeAd?
                    if (nextNativeAd != null) {
                        // Copies the size and area ID written above onto the fallback entry.
                        nextNativeAd.extInfo = nativeAd.extInfo
                        loadNativeAd(nextNativeAd)
                    } else {
                        // 到最后一级了
                        mNativeAdListener?.onRequestNativeFailure(pCode, pErrorMsg)
                    }

                    try {
                        val bhtService = JCRouter.getInstance().getBHTService()
                        // Sent after the fallback request has already been started, keyed by this
                        // entry's ad ID.
                        bhtService!!.reportRequestResult(BHTService.AdType.NATIVE, adSeqNoMap[nativeAd.adid], pErrorMsg)
                    } catch (e: Exception) {
                    }
                }
            }
            // The cache is checked only after the entry is set to LOADING and the request report
            // is sent, so a cache hit still records a request.
            val pluginNativeAgent = nativeAgentMapCacher.getByExpiry(mAreaId)

            if (pluginNativeAgent != null) {
                logAction("请求NativeAd成功", null, pluginNativeAgent.adid, pluginNativeAgent.jcChannel?.channelName, null, "缓存返回")
                nativeAd.adStatus = ADStatus.LOADED
                // 命中缓存，直接回调请求成功；没有回调对象时继续发起请求
                val nativeListener = mNativeAdListener
                // A cache hit ends the load only when a listener exists; with no listener, the
                // code falls through and requests a fresh ad anyway.
                if (nativeListener != null) {
                    nativeListener.onRequestNativeSuccess()
                    return
                }
            }
            logAction("开始请求NativeAd", null, nativeAd.adid, nativeAd.jcChannel.channelName, null, null)
            // 代理请求真实广告平台广告
            val jsonExtInfo = JSONObject()
            // The waterfall ID goes in a second JSON string, separate from extInfo.
            jsonExtInfo.put("waterfall_id", nativeAd.waterfallId)

            // Non-null here because isBlocked being false required a working adapter.
            channelPluginNativeAdapter!!.requestNativeAd(
                nativeAd.adid, nativeAd.extInfo,
                jsonExtInfo.toString(), channelLoadListener
            )

            // Sent after requestNativeAd returns, so if the adapter reports back before returning,
            // its success or failure event comes before this one.
            reportADEvent(
                "event_jc_request_native",
                structureADInfo(
                    null,
                    null,
                    nativeAd.jcChannel.channelName,
                    nativeAd.adid,
                    null,
                    null
                )
            )
        }
    }


    /**
     * Fetches the cached agent with getByAnyway rather than the getByExpiry used when loading, and
     * attaches the shared event listener before rendering so show, close and click events reach
     * this manager.
     */
    override fun render() {
        val nativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        if (nativeAgent != null) {
            nativeAgent.setChannelNativeEventListener(channelNativeEventListener)
            nativeAgent.render()
            mNativeAdListener?.onRenderSuccess(nativeAgent.getNativeRenderView())
        } else {
            mNativeAdListener?.onRenderFailure("50001", "ELVORIA native ad ready agent is null")
        }
    }

    /**
     * Express rendering draws into a caller-supplied ViewGroup, so a null group fails with 50002
     * before the cache is consulted.
     */
    override fun renderExpress(expressViewGroup: ViewGroup?) {
        if (expressViewGroup == null) {
            mNativeAdListener?.onRenderFailure("50002", "If you try to render fill express native, the expressViewGroup can't not be null")
            return
        }
        val nativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        if (nativeAgent != null) {
            nativeAgent.setChannelNativeEventListener(channelNativeEventListener)
            nativeAgent.renderExpress(expressViewGroup)
            mNativeAdListener?.onRenderSuccess(nativeAgent.getNativeRenderView())
        } else {
            mNativeAdListener?.onRenderFailure("50001", "ELVORIA native ad ready agent is null")
        }
    }

    /**
     * Lifecycle calls go to the cached agent and do nothing when none is cached.
     */
    override fun onResume() {
        val pluginNativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        pluginNativeAgent?.onResume()
    }

    override fun onPause() {
        val pluginNativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        pluginNativeAgent?.onPause()
    }

    /**
     * The view work is posted to the main thread and needs a render view whose context is an
     * Activity; otherwise show returns silently.
     */
    override fun show(x: Int, y: Int) {
        val pluginNativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        if (pluginNativeAgent != null) {
            SDKTask.getInstance().runOnMainThread {
                val renderView = pluginNativeAgent.getNativeRenderView() ?: return@runOnMainThread
                val activity = renderView.context as? Activity ?: return@runOnMainThread
                // 移除上一次展示的容器
                mNativeContainer?.let { (it.parent as? ViewGroup)?.removeView(it) }
                (renderView.parent as? ViewGroup)?.removeView(renderView)
                // The previous container and any old parent were removed first because an Android
                // View can have only one parent, and addView would throw otherwise.
                val container = FrameLayout(activity)
                // The view takes the size from the last accepted load, placed x and y pixels from
                // the top-left of the content area.
                val params = FrameLayout.LayoutParams(loadWidth, loadHeight)
                params.leftMargin = x
                params.topMargin = y
                container.addView(renderView, params)
                // Added to the activity's content root, so it overlays the app layout;
                // mNativeContainer keeps the container for later removal.
                activity.findViewById<ViewGroup>(android.R.id.content)?.addView(container)
                mNativeContainer = container
            }
        }
    }

    /**
     * False when no agent is cached for this area.
     */
    override fun isReady(): Boolean {
        val pluginNativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        return pluginNativeAgent?.isReady?:false
    }

    /**
     * Sends the close report first, looking up the sequence number by the cached agent's ad ID, or
     * by null when nothing is cached.
     */
    override fun destroy() {
        val pluginNativeAgent = nativeAgentMapCacher.getByAnyway(mAreaId)
        try {
            val bhtService = JCRouter.getInstance().getBHTService()
            bhtService!!.reportClose(BHTService.AdType.NATIVE, adSeqNoMap[pluginNativeAgent?.adid])
        } catch (e: Exception) {
        }
        if (pluginNativeAgent != null) {
            // Destroying the agent, clearing its cache entry and cancelling the pending refresh
            // are posted to the main thread, next to the view work there.
            SDKTask.getInstance().runOnMainThread {
                pluginNativeAgent.destroy()
                nativeAgentMapCacher.remove(mAreaId)
                removeRefreshTask()
            }
        }
    }

    /**
     * Adds removal of the overlay container from show to destroy; the container is cleared only
     * when it still has a parent.
     */
    override fun destroyNative() {
        destroy()
        SDKTask.getInstance().runOnMainThread(object : Runnable {
            override fun run() {
                if (mNativeContainer != null) {
                    val parent = mNativeContainer!!.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(mNativeContainer)
                        mNativeContainer = null
                    }
                }
            }
        })
    }



    private fun refreshNativeView() {

    }

    /**
     * Replaces any pending reload before posting a new one, so repeated show successes never stack
     * timers. Pacing is in seconds: 30 gives 30000 ms, and -15 also gives 15000 ms because of abs.
     */
    private fun refresh() {
        if (refreshStatus != 0 && refreshPacing != 0) {
            removeRefreshTask()
            mHandler.postDelayed(refreshTask, abs(refreshPacing * 1000).toLong())
        }
    }

    private fun removeRefreshTask() {
        mHandler.removeCallbacks(refreshTask)
    }

    /**
     * Reloads with the last accepted size; because loadType is now refreshCall, a successful
     * reload calls render.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            loadType = refreshCall
            loadFixedSizeNativeAd(loadWidth, loadHeight)
        }
    }

    /**
     * Shared by every agent that this manager renders; it turns channel events into log entries,
     * reported events and mNativeAdListener callbacks.
     */
    private val channelNativeEventListener: ChannelNativeEventListener = object : ChannelNativeEventListener {
        override fun sendChannelShowSuccess(channelPluginNativeAgent: PluginNativeAgent<*>?) {
            logAction("展示NativeAd成功", null, channelPluginNativeAgent?.adid, channelPluginNativeAgent?.jcChannel?.channelName, null, null)
            // Calls expiry on the area's cache entry once the ad has been shown, then starts the
            // refresh countdown.
            nativeAgentMapCacher.expiry(mAreaId)
            reportADEvent(
                "event_jc_show_native_success",
                structureADInfo(
                    "30000",
                    "Show nativeAd success.",
                    channelPluginNativeAgent?.jcChannel?.channelName,
                    channelPluginNativeAgent?.adid,
                    null,
                    null
                )
            )

            mNativeAdListener?.onShowNativeSuccess()
            // 按配置的间隔刷新
            refresh()

            try {
                val bhtService = JCRouter.getInstance().getBHTService()
                bhtService!!.reportShow(BHTService.AdType.NATIVE, adSeqNoMap[channelPluginNativeAgent?.adid])
            } catch (e: Exception) {
            }
        }

        override fun sendChannelShowFailure(channelPluginNativeAgent: PluginNativeAgent<*>?, code: String?, errorMsg: String?) {
            logAction("展示NativeAd失败", null, channelPluginNativeAgent?.adid, channelPluginNativeAgent?.jcChannel?.channelName, code, errorMsg)
            // The failed agent is destroyed and its cache entry is expired, and no refresh is
            // scheduled on this path.
            channelPluginNativeAgent?.destroy()
            nativeAgentMapCacher.expiry(mAreaId)
            reportADEvent(
                "event_jc_show_native_failure",
                structureADInfo(
                    "30000",
                    "Show nativeAd failure.",
                    channelPluginNativeAgent?.jcChannel?.channelName,
                    channelPluginNativeAgent?.adid,
                    code,
                    errorMsg
                )
            )
            mNativeAdListener?.onShowNativeFailure(code, errorMsg)
        }

        override fun sendChannelVideoEnd(channelPluginNativeAgent: PluginNativeAgent<*>?) {}
        override fun sendChannelVideoStart(channelPluginNativeAgent: PluginNativeAgent<*>?) {}
        // Reports the close and notifies the listener, but leaves the cache, the container and any
        // pending refresh untouched.
        override fun sendChannelClosed(channelPluginNativeAgent: PluginNativeAgent<*>?, isActive: Boolean) {
            logAction("关闭NativeAd", null, channelPluginNativeAgent?.adid, channelPluginNativeAgent?.jcChannel?.channelName, null, null)
            reportADEvent(
                "event_jc_close_native",
                structureADInfo(
                    "40001",
                    "Close nativeAd.",
                    channelPluginNativeAgent?.jcChannel?.channelName,
                    channelPluginNativeAgent?.adid,
                    null,
                    null
                )
            )
            mNativeAdListener?.onNativeClose()
        }

        override fun sendChannelReward(channelPluginNativeAgent: PluginNativeAgent<*>?) {}
        // Click reports use the sequence number stored under the agent's ad ID when the request
        // was made.
        override fun sendChannelClicked(channelPluginNativeAgent: PluginNativeAgent<*>?) {
            logAction("点击NativeAd", null, channelPluginNativeAgent?.adid, channelPluginNativeAgent?.jcChannel?.channelName, null, null)
            reportADEvent(
                "event_jc_click_native",
                structureADInfo(
                    "60000",
                    "Click nativeAd.",
                    channelPluginNativeAgent?.jcChannel?.channelName,
                    channelPluginNativeAgent?.adid,
                    null,
                    null
                )
            )
            mNativeAdListener?.onNativeClicked()

            try {
                val bhtService = JCRouter.getInstance().getBHTService()
                bhtService!!.reportClick(BHTService.AdType.NATIVE, adSeqNoMap[channelPluginNativeAgent?.adid])
            } catch (e: Exception) {
            }
        }
    }


}
