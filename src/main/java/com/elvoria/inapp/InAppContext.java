/*
 * Holds two remotely fetched JSON strategies, the app strategy and the other strategy, plus two
 * display flags shared by the in-app controllers. Each strategy is read lazily from memory, then
 * from the "jcext" preferences, and otherwise fetched over the network. A fetch writes its
 * response into the preferences, and the in-memory copy is filled from there on a later getter
 * call. Each kind of fetch is throttled to one per five seconds. The log level is taken once from
 * the app strategy, at init or after whichever download first finds it available.
 */
package com.elvoria.inapp;

import android.text.TextUtils;

import com.elvoria.common.core.JCError;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.net.OnHttpLoaderListener;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.SharedPreferencesUtil;
import com.elvoria.inapp.net.InAppLoader;
import com.elvoria.inapp.net.OtherStrategyLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppContext {

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * class initialisation makes that happen once.
     */
    private static class InnerSingletonHolder {
        private static final InAppContext instance = new InAppContext();
    }

    public static InAppContext getInstance() {
        return InAppContext.InnerSingletonHolder.instance;
    }

    // 应用拉取策略
    private String strategy;
    // 日志等级是否已设置
    private final AtomicBoolean isLogLevelSet = new AtomicBoolean(false);

    // 上次请求应用策略的时间点
    private final AtomicLong lastLoadingTime = new AtomicLong(0L);
    // 其它策略
    public String otherStrategy;
    // 上次请求其它策略的时间点
    private final AtomicLong otherStrategyLastLoadingTime = new AtomicLong(0L);

    // 是否有大厂插屏或激励视频展示
    private AtomicBoolean hasInterOrVideoShowing = new AtomicBoolean(false);

    // 开屏广告是否可以显示的标志
    private boolean splashCanShowFlag = true;

    /**
     * The two requests are throttled separately. setLogLevel here only acts if a strategy is
     * already in memory or cached.
     */
    public void init() {
        requestStrategy();

        requestOtherStrategy();

        // 设置日志等级
        setLogLevel();
    }

    /**
     * Reads memory first, then the preference cache, then starts a network request. Once the field
     * is non-empty it is never reloaded, so later downloads only update the cache. Returns null or
     * empty until something is cached. The request started here fills the field once its answer
     * is cached, through the call in setLogLevel.
     */
    public String getInAppStrategy() {
        if (TextUtils.isEmpty(strategy)) {
            // Locked on this so concurrent first callers read the cache in turn; the outer empty
            // check keeps calls lock-free once the field is set.
            synchronized (this) {
                if (TextUtils.isEmpty(strategy)) {
                    // 从本地缓存读取
                    strategy = SharedPreferencesUtil.getString(SDKContext.getInstance().getContext(), "jcext",
                            "JC_SPU_APP_STRATEGY", null);
                }

                if (TextUtils.isEmpty(strategy)) {
                    // Throttled inside requestStrategy, so repeated getter calls while the cache
                    // is empty start at most one request per five seconds.
                    requestStrategy();
                }
            }
        }

        return strategy;
    }

    public String getOtherStrategy() {
        if (TextUtils.isEmpty(otherStrategy)) {
            synchronized (this) {
                if (TextUtils.isEmpty(otherStrategy)) {
                    // 从本地缓存读取
                    otherStrategy = SharedPreferencesUtil.getString(SDKContext.getInstance().getContext(), "jcext",
                            "JC_SPU_OTHER_STRATEGY", null);
                }

                if (TextUtils.isEmpty(otherStrategy)) {
                    // Same throttle on its own timestamp. The field is never filled by the
                    // download itself, only by a later call here that finds the response cached.
                    requestOtherStrategy();
                }
            }
        }

        return otherStrategy;
    }

    private void setLogLevel() {
        String strategy = getInAppStrategy();
        // 设置日志等级
        if (!TextUtils.isEmpty(strategy) && !isLogLevelSet.get()) {
            try {
                // Marked before parsing, so a strategy that is not valid JSON still counts as
                // handled and is never parsed again. A missing "log_level" key gives level 2.
                isLogLevelSet.set(true);
                JSONObject json = new JSONObject(strategy);
                int logLevel = json.optInt("log_level", 2);
                CommonLogUtil.setDebugLevel(logLevel);
            } catch (JSONException e) {

            }
        }
    }

    private void requestStrategy() {
        long currentTime = System.currentTimeMillis();
        // lastLoadingTime starts at 0, so the first call always passes. Example: with calls at t
        // and t+3000 ms, the second returns here; a call at t+5000 goes ahead.
        if (currentTime - lastLoadingTime.get() < 5000L) return; // 避免5秒内重复调用

        lastLoadingTime.set(currentTime);

        // 请求应用策略
        InAppLoader loader = new InAppLoader(SDKContext.getInstance().getContext(), SDKContext.getInstance().getAppid(), SDKContext.getInstance().getChannel());
        int id = 333;
        loader.start(id, new OnHttpLoaderListener() {
            @Override
            public void onLoadStart(int id) {

            }

            @Override
            public void onLoadFinish(int id, Object response) {
                // A null response is dropped and the cache keeps its last value. Errors and
                // cancels are also ignored; only the five-second throttle limits the next attempt.
                if (response != null) {
                    // 缓存在本地
                    SharedPreferencesUtil.putString(SDKContext.getInstance().getContext(), "jcext",
                            "JC_SPU_APP_STRATEGY", response.toString());
                    // Cached first, so that on a first run getInAppStrategy picks this response
                    // up and its log level is applied.
                    setLogLevel();
                }
            }

            @Override
            public void onLoadError(int id, String response, JCError error) {

            }

            @Override
            public void onLoadCanceled(int id) {

            }
        });
    }

    private void requestOtherStrategy() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - otherStrategyLastLoadingTime.get() < 5000L) return; // 避免5秒内重复调用

        otherStrategyLastLoadingTime.set(currentTime);

        // 请求其它策略
        OtherStrategyLoader loader = new OtherStrategyLoader(SDKContext.getInstance().getContext(), SDKContext.getInstance().getAppid(), SDKContext.getInstance().getChannel());
        int id = 334;
        loader.start(id, new OnHttpLoaderListener() {
            @Override
            public void onLoadStart(int id) {

            }

            @Override
            public void onLoadFinish(int id, Object response) {
                if (response != null) {
                    // Runs before this response is cached and concerns only the app strategy,
                    // which its own download may have cached by now.
                    setLogLevel();
                    // 缓存在本地
                    SharedPreferencesUtil.putString(SDKContext.getInstance().getContext(), "jcext",
                            "JC_SPU_OTHER_STRATEGY", response.toString());
                }
            }

            @Override
            public void onLoadError(int id, String response, JCError error) {

            }

            @Override
            public void onLoadCanceled(int id) {

            }
        });
    }

    public void setInterOrVideoShowing() {
        hasInterOrVideoShowing.set(true);
    }

    public void setInterOrVideoClose() {
        hasInterOrVideoShowing.set(false);
    }

    public boolean getInterOrVideoShowing() {
        return this.hasInterOrVideoShowing.get();
    }

    public void setSplashCanShowFlag(boolean flag) {
        this.splashCanShowFlag = flag;
    }

    /**
     * True until setSplashCanShowFlag(false) is called.
     */
    public boolean canShowSplash() {
        return this.splashCanShowFlag;
    }
}
