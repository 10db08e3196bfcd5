/*
 * Singleton that fetches the ad configuration and starts the ad framework. requestAdConfig sends
 * the stored per-area waterfall ids to the config loader and saves a non-null response in shared
 * preferences. getAdConfig lazily builds an ADConfig from that saved text and keeps it in memory.
 * initSDK uses the stored config directly, or when there is none it drives the request through
 * AsyncRetryer and then either builds or reports an init failure. buildSDK sets the init flag and,
 * on the main thread, creates the channel adapters and ad queues, initializes the plugin SDKs,
 * starts the producers and registers the waterfall observer.
 */
package com.elvoria.framework;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elvoria.common.core.JCError;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.net.OnHttpLoaderAdapter;
import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.AsyncRetryer;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.SharedPreferencesUtil;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.framework.core.net.ADConfigLoader;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.observer.WaterfallObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ADContext {

    /**
     * Set to true by buildSDK and never cleared; isNoInited reports its inverse.
     */
    private final AtomicBoolean initFlag = new AtomicBoolean(false);
    /**
     * True while a retried config request is running; it is cleared by either the success callback
     * or the timeout callback.
     */
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    //adconfig旧缓存
    private volatile ADConfig adConfig;

    /**
     * Sample config text. It has an init block of channel credentials, then one object per area id
     * holding ad_type, an info object and placement entries with ad_channel, priority and status.
     * The banner area lists three placements with priorities 0 to 2 and refers to native area 456
     * through native_areaId.
     */
    private static final String TEST_ADCONFIG = "{\n"
            + "    \"init\": {\n"
            + "        \"tosdk\": {\n"
            + "            \"appid\": \"YOUR_APP_ID\",\n"
            + "            \"appkey\": \"YOUR_APP_KEY\"\n"
            + "        }\n"
            + "    },\n"
            + "    \"123\": {\n"
            + "        \"ad_type\": \"reward_video\",\n"
            + "        \"b1c3i0qrpu1kpd\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 0,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"info\": {\n"
            + "            \n"
            + "        }\n"
            + "    },\n"
            + "    \"111\": {\n"
            + "        \"ad_type\": \"interstitial\",\n"
            + "        \"b1c3i0qriiva3p\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 0,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"info\": {\n"
            + "            \n"
            + "        }\n"
            + "    },\n"
            + "    \"321\": {\n"
            + "        \"ad_type\": \"banner\",\n"
            + "        \"b1c3i0qri1kgtt\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 0,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"b5e82bfdaae522\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 1,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"b5e82bfdaae523\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 2,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"info\": {\n"
            + "            \"native_filling\": 1,\n"
            + "            \"native_areaId\": \"456\",\n"
            + "            \"location\": \"top\",\n"
            + "            \"topmargin\": 0,\n"
            + "            \"width\": 320,\n"
            + "            \"height\": 50\n"
            + "        }\n"
            + "    },\n"
            + "    \"456\": {\n"
            + "        \"ad_type\": \"native\",\n"
            + "        \"b5e82c009791dd\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 0,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"info\": {\n"
            + "            \"width\": 300,\n"
            + "            \"height\": 200\n"
            + "        }\n"
            + "    },\n"
            + "    \"789\": {\n"
            + "        \"ad_type\": \"splash\",\n"
            + "        \"b1c3i0qrpb7hqf\": {\n"
            + "            \"ad_channel\": \"tosdk\",\n"
            + "            \"priority\": 0,\n"
            + "            \"status\": 1\n"
            + "        },\n"
            + "        \"info\": {\n"
            + "            \n"
            + "        }\n"
            + "    }\n"
            + "}";

    //单例
    private ADContext() {
    }

    //单例
    public static ADContext getInstance() {
        // The holder class is initialized on the first call, so the instance is created lazily,
        // and the JVM's class initialization makes this thread-safe.
        return InnerSingletonHolder.instance;
    }

    /**
     * No retryer is passed, so a response is only saved to preferences; errors and cancels are
     * ignored, and nothing is built.
     */
    public void init() {
        requestAdConfig(null);
    }

    public void initSDK(Activity pActivity) {
        // A repeated call does nothing while a load is running or after building has started.
        if (loadingFlag.get() || initFlag.get()) return; //request once
        if (getAdConfig() == null) {
            //request 123
            loadingFlag.set(true);
            // requestAdConfig calls finish on a loader result and retry on an error or cancel. The
            // loader can finish with null data, which saves nothing, so the callback checks
            // getAdConfig again before building.
            AsyncRetryer retryer = AsyncRetryer.build()
                    .setRetryCounts(3)
                    .mode(1)
                    .setCallback(() -> {
                        if (getAdConfig() != null) {
                            buildSDK(pActivity);
                        } else {
                            PluginAdapterManager.notifyInitFailure("-1", "ad config is empty");
                        }
                        loadingFlag.set(false);
                        CommonLogUtil.i("JCExtLog","Return elvoria ad module init success");
                    })
                    .timeout(() -> {
                        //请求adconfig超时
                        loadingFlag.set(false);
                        PluginAdapterManager.notifyInitFailure("-1", "ad config request failed");
                        CommonLogUtil.e("JCExtLog","Return elvoria ad module init failure");
                    });
            // The retryer is passed into each request so that the loader callbacks can drive
            // finish and retry.
            retryer.start(() -> requestAdConfig(retryer));
        } else {
            buildSDK(pActivity);
        }
    }

    /**
     * initFlag is set before the runnable is posted, so isNoInited returns false even before the
     * main-thread work runs. The runnable reads the field adConfig, which getAdConfig has already
     * filled on both paths that lead here.
     */
    private synchronized void buildSDK(Activity pActivity) {
        initFlag.set(true);
        SDKTask.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //初始化渠道Sdk
                ADBuilder.buildSDKAdapter(pActivity, adConfig);
                //创建所有广告类型的队列
                ADQueueManager.attachADBlockingQueue(adConfig);
                //初始化渠道SDK
                try {
                    // A RemoteException is only printed; the producers and the observer are still
                    // set up afterwards.
                    PluginAdapterManager.initAllSDK();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                //启动加载线程
                ADProducerManager.startAllProducer();
                //注册业务监听
                WaterfallObserver rootObserver = WaterfallObserver.getInstance();
                SdkBehaviorSubject.getInstance().registerSdkBehavior(rootObserver);
                // The observer is registered with the behavior subject first, and then told that
                // the game has been entered.
                rootObserver.enterGame();
            }
        });
    }

    public boolean isNoInited() {
        return !initFlag.get();
    }

    public ADConfig getAdConfig() {
        // Double-checked lazy load on a volatile field. While no config is saved, the stored
        // string is "" and null is returned, so initSDK takes the request path. Once the field is
        // set it is never replaced, so later saved configs are not read back into memory.
        if (adConfig == null) {
            synchronized (ADContext.this) {
                String cachedConfig = SharedPreferencesUtil.getString(SDKContext.getInstance().getContext(), "jcext", "JC_SPU_AD_CONFIG", "");
                if (adConfig == null && !TextUtils.isEmpty(cachedConfig)) {
                    adConfig = new ADConfig(cachedConfig);
                }
            }
        }
        return adConfig;
    }

    /**
     * Returns "" when no waterfall id is stored for the area.
     */
    public String getWaterfallId(String pAreaId) {
        return SharedPreferencesUtil.getString(SDKContext.getInstance().getContext(), "jcext_waterfall", getWaterfallSpuKey(pAreaId), "");
    }

    /**
     * Writes under the same key that requestAdConfig later reads back into the request map.
     */
    public void refreshWaterfallId(String pAreaId, String pWaterfallId) {
        SharedPreferencesUtil.putString(SDKContext.getInstance().getContext(), "jcext_waterfall", getWaterfallSpuKey(pAreaId), pWaterfallId);
    }

    private String getWaterfallSpuKey(String pAreaId) {
        // Area id "12345" gives "JC_SPU_WATERFALL_12345".
        return "JC_SPU_WATERFALL_" + pAreaId;
    }

    private void requestAdConfig(AsyncRetryer retryer) {
        Map<String, String> waterfallIds = new HashMap<>();
        Map<String, ?> storedWaterfallIds = SharedPreferencesUtil.getAll(SDKContext.getInstance().getContext(), "jcext_waterfall");
        if (storedWaterfallIds != null) {
            Set<String> keySet = storedWaterfallIds.keySet();
            // Values that are not strings are skipped. Each key maps back to its area id as the
            // text after the last underscore, the reverse of getWaterfallSpuKey:
            // "JC_SPU_WATERFALL_12345" gives "12345".
            for (String key : keySet) {
                Object obj = storedWaterfallIds.get(key);
                if (obj instanceof String) {
                    //waterfall_12345, 12345
                    waterfallIds.put(key.substring(key.lastIndexOf("_") + 1), (String) obj);
                }
            }
        }
        ADConfigLoader loader = new ADConfigLoader(SDKContext.getInstance().getContext(), SDKContext.getInstance().getAppid(), SDKContext.getInstance().getChannel(), waterfallIds);
        loader.start(123, new OnHttpLoaderAdapter() {
            @Override
            public void onLoadFinish(int key, Object data) {
                // The response is stored with toString under the entry that getAdConfig reads.
                if (data != null) {
                    SharedPreferencesUtil.putString(SDKContext.getInstance().getContext(), "jcext", "JC_SPU_AD_CONFIG", data.toString());
                }
                // finish is called even when data is null, so the retry callback must re-check the
                // config.
                if (retryer != null) {
                    retryer.finish();
                }
            }

            @Override
            public void onLoadError(int key, String pData, JCError error) {
                // An error and a cancel are treated alike: both ask the retryer for another
                // attempt.
                if (retryer != null) {
                    retryer.retry();
                }
            }

            @Override
            public void onLoadCanceled(int key) {
                if (retryer != null) {
                    retryer.retry();
                }
            }
        });
    }

    private static class InnerSingletonHolder {
        private static final ADContext instance = new ADContext();
    }

    /**
     * 检测当前渠道是否允许做渠道相关的操作
     */
    public boolean checkChannelCanDoWork() {
        // Returns true in every case.
        SDKContext.getInstance().getContext();
        return true;
    }

}
