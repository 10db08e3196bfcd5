/*
 * Starts every registered channel SDK and folds their callbacks into one init result. pendingInits
 * counts channels that have not answered; the last one to answer notifies waiting listeners with
 * success if any channel succeeded, otherwise with that last failure's code and msg. Every success
 * also starts the producers. Listeners added after a result is known are answered at once from
 * sdkInited, pendingInits and initFailure.
 */
package com.elvoria.framework.core.plugin;

import android.os.RemoteException;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.gameadapter.listener.JCInitListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动各渠道SDK，并把结果回复给等待的 JCInitListener：等所有渠道都回复后，任一渠道成功即为成功，全部失败才算失败。
 * 预加载在第一个渠道成功时就开始。
 */
public class PluginAdapterManager {
    private static final String TAG = "JCExtLog";

    // 保存各渠道的SDK适配器，key为广告平台
    public static final Map<JCChannel, PluginSDKAdapter> sdkAdapterMap = new ConcurrentHashMap<>();

    private static final List<JCInitListener> initListeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger pendingInits = new AtomicInteger();
    private static volatile boolean sdkInited;
    // 所有渠道都失败时的 code 和 msg；ADContext 不会再次构建，之后的 init 直接得到它
    private static volatile String[] initFailure;

    public static void initAllSDK() throws RemoteException {
        // Resets the shared result first, so addInitListener queues listeners until this round's
        // callbacks arrive.
        sdkInited = false;
        initFailure = null;
        ADConfig adConfig = ADContext.getInstance().getAdConfig();
        if (sdkAdapterMap.isEmpty()) {
            // With no adapters no callback would ever come, so the failure is recorded and sent
            // here.
            initFailure = new String[]{"-1", "no channel SDK of the ad config in this build"};
            notifyInitFailure(initFailure[0], initFailure[1]);
            return;
        }
        // Set before any adapter starts, since an adapter may call back inside
        // startInitAdChannelSDK.
        pendingInits.set(sdkAdapterMap.size());
        for (Map.Entry<JCChannel, PluginSDKAdapter> entry : sdkAdapterMap.entrySet()) {
            CommonLogUtil.i(TAG, "start channel SDK " + entry.getKey().getChannelName());
            entry.getValue().startInitAdChannelSDK(adConfig.getInitParams(entry.getKey()), sdkNotify);
        }
    }

    private static final ChannelSDKNotifyInterface sdkNotify = new ChannelSDKNotifyInterface() {
        @Override
        public void sendChannelSDKInitSuccessCallback(PluginSDKAdapter adapter) {
            CommonLogUtil.i(TAG, "channel SDK " + adapter.getAdChannel().getChannelName() + " init success");
            sdkInited = true;
            // Only the last channel to answer notifies; e.g. with 3 channels a first success
            // brings the count to 2 and notifies nobody.
            if (pendingInits.decrementAndGet() <= 0) {
                notifyInitSuccess();
            }
            // 渠道可用了，开始预加载
            ADProducerManager.startAllProducer();
        }

        @Override
        public void sendChannelSDKInitFailureCallback(String code, String msg) {
            CommonLogUtil.e(TAG, "channel SDK init failure【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
            // Example: 3 channels answering success, failure, failure; the last failure brings the
            // count to 0 and, since sdkInited is true, success is reported.
            if (pendingInits.decrementAndGet() > 0) {
                return;
            }
            if (sdkInited) {
                notifyInitSuccess();
            } else {
                initFailure = new String[]{code, msg};
                notifyInitFailure(code, msg);
            }
        }
    };

    /**
     * 至少一个渠道SDK已初始化成功。
     */
    public static boolean isSDKInited() {
        return sdkInited;
    }

    /**
     * 已有结果时立即回复，否则等所有渠道SDK（或广告配置请求）的结果。
     */
    public static void addInitListener(JCInitListener listener) {
        if (!ADContext.getInstance().isNoInited()) {
            // Success is given only after every channel has answered, not on the first success.
            if (sdkInited && pendingInits.get() <= 0) {
                listener.initSuccess();
                return;
            }
            String[] failure = initFailure;
            if (failure != null) {
                listener.initFailure(failure[0], failure[1]);
                return;
            }
        }
        initListeners.add(listener);
    }

    private static void notifyInitSuccess() {
        // The copy-on-write list iterates a snapshot, so removing while looping is allowed;
        // removing before the callback means each listener is told once.
        for (JCInitListener listener : initListeners) {
            initListeners.remove(listener);
            listener.initSuccess();
        }
    }

    public static void notifyInitFailure(String code, String msg) {
        for (JCInitListener listener : initListeners) {
            initListeners.remove(listener);
            listener.initFailure(code, msg);
        }
    }
}
