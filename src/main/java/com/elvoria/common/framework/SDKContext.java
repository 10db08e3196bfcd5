/*
 * Process-wide singleton that holds the SDK's host state: the context, app id and channel, a
 * session id, and persisted launch, online-time and retention counters. init runs the startup
 * steps in order: it loads the app id and channel, resets daily counters on a new day, counts the
 * launch, records the activation time, updates retention, builds the session id and binds two
 * services. setApplication installs an activity lifecycle listener that tracks the top activity
 * and counts started in-app activities to detect the app entering and leaving the foreground. It
 * also passes each activity event on to the registered callbacks.
 */
package com.elvoria.common.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.constants.Retention;
import com.elvoria.common.control.AssetsCommonHelper;
import com.elvoria.common.framework.callback.SDKActivityLifecycleCallbacks;
import com.elvoria.common.framework.callback.SDKLifecycleCallbacks;
import com.elvoria.common.serv.OnlineExternalService;
import com.elvoria.common.utils.CommonMD5;
import com.elvoria.common.utils.SharedPreferencesUtil;
import com.elvoria.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SDKContext {

    private SDKContext() {
    }

    /**
     * Starts at 1. getStep returns the current value and then increments it, so successive calls
     * give 1, 2, 3 and so on.
     */
    private AtomicInteger step = new AtomicInteger(1);

    public int getStep() {
        return step.getAndIncrement();
    }

    public static SDKContext getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * INSTANCE is created when getInstance first loads the Holder class, and JVM class
     * initialization ensures it is created only once.
     */
    private static class Holder {
        private static final SDKContext INSTANCE = new SDKContext();
    }

    /**
     * host context
     */
    private Context context;

    /**
     * host application id
     */
    private String appid;

    /**
     * host channel id
     */
    private String channel;

    /**
     * jc sdk life session id
     */
    private String lifeSessionId;

    /**
     * 整个生命周期中使用该队列
     */
    private final List<SDKLifecycleCallbacks> mSDKLifecycleCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Because the list is copy-on-write, a callback may register or unregister during a loop over
     * the list, and that loop still sees the list as it was when the loop began.
     */
    public void registerSDKLifecycleCallbacks(SDKLifecycleCallbacks callbacks) {
        mSDKLifecycleCallbacks.add(callbacks);
    }

    public void unregisterSDKLifecycleCallbacks(SDKLifecycleCallbacks callbacks) {
        mSDKLifecycleCallbacks.remove(callbacks);
    }

    /**
     * currStartCounts counts foreground entries in memory for this process only. startCounts and
     * todayStartCounts are caches that their getters refresh from SharedPreferences.
     */
    private int currStartCounts = 0;
    private int startCounts = 0;
    private int todayStartCounts = 0;

    private int retentionCount = 0;

    /**
     * Called when the app returns to the foreground. The counter is raised before any callback
     * runs, so openApp handlers already see the new count.
     */
    private void callSDKLifecycleByOpen() {
        currStartCounts++; // 启动次数自增
        for (SDKLifecycleCallbacks lifecycleCallbacks : mSDKLifecycleCallbacks) {
            lifecycleCallbacks.openApp();
        }
    }

    public void callSDKLifecycleByLeave() {
        for (SDKLifecycleCallbacks lifecycleCallbacks : mSDKLifecycleCallbacks) {
            lifecycleCallbacks.leaveApp();
        }
    }

    public int getCurrStartCounts() {
        return currStartCounts;
    }

    public String getLifeSessionId() {
        return lifeSessionId;
    }

    private Activity currActivity;

    public Activity getTaskTopActivity() {
        return currActivity;
    }

    private Activity elvoriaMainActivity;

    public void setELVORIAMainActivity(Activity act) {
        elvoriaMainActivity = act;
    }

    public Activity getELVORIAMainActivity() {
        return elvoriaMainActivity;
    }

    public Context getContext() {
        return context;
    }

    private Application mApplication;

    public Application getApplication() {
        return mApplication;
    }

    public void init(Context context) {

        // The context must be stored first, because every SharedPreferences step below reads it.
        // The order of the later steps also matters: clearCache runs before addStartCounts, so
        // today's count restarts from 0 on a new day, and setActiveTimestamp runs after
        // addStartCounts because it checks for a total of exactly 1.
        this.context = context;

        AssetsCommonHelper.initData(context);
        this.setAppid(AssetsCommonHelper.getGameid());
        this.setChannel(AssetsCommonHelper.getChannel());

        // 清除当天缓存
        clearCache();
        // 记录启动次数
        addStartCounts();
        // 记录激活时间
        setActiveTimestamp();
        // 记录留存
        setRetention();
        // Both retention steps run after setActiveTimestamp, so on the first launch they measure
        // from the activation time that was just written.
        setRetentionAll();

        // 全局参数初始化
        initGlobalCommonParam();

        // 启动JC Service 用于多进程通信
        LocalClient.bindRemoteService(context);
    }


    /**
     * 检查当天时间戳，清除当天缓存
     */
    private void clearCache(){
        long cacheDayStamp = SharedPreferencesUtil.getLong(context, "jcext_appb", "JC_SPU_CACHE_TODAY_DATE", 0L);
        // The stored day is reset when it is 0 (never written) or is not today according to
        // TimeUtils.isToday. The new stamp is written, then today's online time, launch count and
        // two display counters in another file are zeroed. Example: the last stamp is from
        // yesterday, so today's first init zeroes these counters, and later inits on the same day
        // skip this block.
        if (cacheDayStamp == 0 || !TimeUtils.isToday(cacheDayStamp)) {
            SharedPreferencesUtil.putLong(context, "jcext_appb", "JC_SPU_CACHE_TODAY_DATE", System.currentTimeMillis());

            SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_TODAY_TOTAL_ONLINE_TIME", 0);
            SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_TODAY_START_COUNTS", 0);
            SharedPreferencesUtil.putInt(context, "jcext_adb", "JC_SPU_TODAY_SHOW_RVIDEO_COUNTS", 0);
            SharedPreferencesUtil.putInt(context, "jcext_adb", "JC_SPU_TODAY_SHOW_INTER_COUNTS", 0);
        }
    }

    /**
     * 获取启动次数
     *
     * @return
     */
    public int getStartCounts() {
        startCounts = SharedPreferencesUtil.getInt(context, "jcext_appb", "JC_SPU_START_COUNTS", 0);
        return startCounts;
    }

    public int getTodayStartCounts() {
        todayStartCounts = SharedPreferencesUtil.getInt(context, "jcext_appb", "JC_SPU_TODAY_START_COUNTS", 0);
        return todayStartCounts;
    }

    /**
     * Read, increment and write on two persisted counters. On the first launch ever, the total
     * goes from 0 to 1. The daily count goes up by one from whatever clearCache left, which is 0
     * on a new day.
     */
    private void addStartCounts() {
        // 获取SP持久化记录的启动次数
        startCounts = getStartCounts();
        // 记录启动次数+1
        startCounts += 1;
        // 记录加一后的启动次数
        SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_START_COUNTS", startCounts);


        // 获取今日的启动次数
        todayStartCounts = getTodayStartCounts();
        // 今日启动次数+1
        todayStartCounts++;
        // 记录今日启动次数+1后的次数
        SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_TODAY_START_COUNTS", todayStartCounts);

    }

    private void setActiveTimestamp() {
        // getStartCounts rereads the value addStartCounts just wrote, so this is true only on the
        // first launch ever recorded.
        if (getStartCounts() == 1) {
            SharedPreferencesUtil.putLong(context, "jcext_appb", "JC_SPU_ACTIVE_DATE", System.currentTimeMillis());
        }
    }

    /**
     * 获取激活时间
     *
     * @return
     */
    public long getActiveTimestamp() {
        // When no activation time is stored, this defaults to the current time.
        return SharedPreferencesUtil.getLong(context, "jcext_appb", "JC_SPU_ACTIVE_DATE", System.currentTimeMillis());
    }

    /**
     * 留存持久化记录 - 留存档位变化时写入新的留存天数
     */
    private void setRetention() {
        // diff is the number of days since activation plus one, so the activation day counts as 1.
        // The value is rewritten only when it maps to a different Retention tier than the stored
        // value. The stored number is therefore the day count seen on the first launch in the
        // current tier.
        int diff = TimeUtils.differentStamp(this.getActiveTimestamp(), System.currentTimeMillis()) + 1;
        if (Retention.getRetention(diff) == this.getRetention()) {
            return;
        }
        SharedPreferencesUtil.putInt(context, "jcext_us", "JC_SPU_USER_RETENTION", diff);
    }

    private void setRetentionAll() {
        // Computes the same day count as setRetention, but keeps it in memory and refreshes it
        // every time, with no tier check.
        this.retentionCount = TimeUtils.differentStamp(this.getActiveTimestamp(), System.currentTimeMillis()) + 1;
    }

    /**
     * 获取留存
     *
     * @return
     */
    public Retention getRetention() {
        return Retention.getRetention(SharedPreferencesUtil.getInt(context, "jcext_us", "JC_SPU_USER_RETENTION", 0));
    }

    public int getRetentionAll() {
        // Zero means the count has not been computed in this process yet, so it is computed on
        // demand.
        if (retentionCount == 0) {
            setRetentionAll();
        }
        return retentionCount;
    }

    private int totalOnlineTime;

    /**
     * 增加累计在线时长
     *
     * @param seconds 在线时长
     */
    public void addTotalOnlineTime(int seconds) {
        // Adds the seconds to the persisted total and caches the sum. getTotalOnlineTime returns
        // this cache, which stays 0 until this method has run at least once in the process.
        totalOnlineTime = SharedPreferencesUtil.getInt(context, "jcext_appb", "JC_SPU_TOTAL_ONLINE_TIME", 0);
        totalOnlineTime += seconds;
        SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_TOTAL_ONLINE_TIME", totalOnlineTime);
    }

    public int getTotalOnlineTime() {
        return totalOnlineTime;
    }

    private int todayTotalOnlineTime;

    public void addTodayTotalOnlineTime(int seconds) {
        // Follows the same pattern for today's total, which clearCache sets back to 0 when a new
        // day starts.
        todayTotalOnlineTime = SharedPreferencesUtil.getInt(context, "jcext_appb", "JC_SPU_TODAY_TOTAL_ONLINE_TIME", 0);
        todayTotalOnlineTime += seconds;
        SharedPreferencesUtil.putInt(context, "jcext_appb", "JC_SPU_TODAY_TOTAL_ONLINE_TIME", todayTotalOnlineTime);
    }

    public int getTodayTotalOnlineTime() {
        return todayTotalOnlineTime;
    }


    public void setApplication(Application app) {
        mApplication = app;
        // Each call registers a new listener, so calling this twice would make every activity
        // event be handled twice.
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Walks up the superclass chain, so any subclass of a class simply named
                // ELVORIAMainActivity matches. The loop stops when it reaches Object.
                boolean isELVORIAMainActivity = false;
                Class<?> activityClazz = activity.getClass();
                while (true) {
                    if (null == activityClazz || null == activityClazz.getSuperclass())
                        break;
                    if (!"ELVORIAMainActivity".equals(activityClazz.getSimpleName())) {
                        activityClazz = activityClazz.getSuperclass();
                    } else {
                        isELVORIAMainActivity = true;
                        break;
                    }
                }
                if (isELVORIAMainActivity) {
                    // The first matching activity wins; a later instance replaces it only once it
                    // has been destroyed (the game relaunched in the same process).
                    if (getELVORIAMainActivity() == null || getELVORIAMainActivity().isDestroyed()) {
                        SDKContext.getInstance().setELVORIAMainActivity(activity);
                    }
                }

                // A newly created activity becomes both the context and the top activity,
                // replacing the context that init stored.
                context = activity;
                currActivity = activity;

                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityCreated(activity, savedInstanceState);
                }
                // 非主Activity允许在锁屏上显示并点亮屏幕
                if (!isELVORIAMainActivity)
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only in-app activities are counted. Each start raises stateCount, and a start
                // while the background flag is set calls back2App. Example: the first activity
                // starts, the count goes from 0 to 1, and the flag is still true, so openApp fires
                // and the flag is cleared.
                if (!isRunOutOfAppActivityLifecycle(activity)) {
                    stateCount++;
                    if (isRunInBackground) {
                        back2App();
                    }
                }
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                context = activity;
                currActivity = activity;
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Mirrors onActivityStarted. Example: A starts B, so the count is 2; A stops,
                // leaving 1; B stops, leaving 0, so leaveApp runs.
                if (!isRunOutOfAppActivityLifecycle(activity)) {
                    stateCount--;
                    if (stateCount == 0) {
                        leaveApp();
                    }
                }
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (SDKActivityLifecycleCallbacks cb : jcActivityLifecycleCallbacks) {
                    cb.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * stateCount and the background flag are both static, so the foreground state belongs to the
     * process. Only activities that isRunOutOfAppActivityLifecycle counts as in-app change them.
     */
    private static int stateCount = 0;

    /**
     * 是否运行在APP之外的Activity生命周期中
     *
     * @param activity
     * @return true,run外部应用生命周期；false，运行APP生命周期
     */
    public boolean isRunOutOfAppActivityLifecycle(Activity activity) {
        Activity elvoriaMainActivity = SDKContext.getInstance().getELVORIAMainActivity();
        // An activity in a different task from the recorded main activity counts as outside the
        // app. Until a main activity has been recorded, this check is skipped.
        if (elvoriaMainActivity != null && SDKContext.getInstance().getELVORIAMainActivity().getTaskId() != activity.getTaskId()) {
            return true;
        }

        // Activities from the two listed package prefixes are also treated as outside the app,
        // whatever task they are in.
        if (activity.getClass().getName().startsWith("com.elvoria.extra.outofapp.view.activity") || activity.getClass().getName().startsWith("com.pksmo")) {
            return true;
        }

        return false;
    }

    /**
     * Starts true, so the first in-app activity start counts as a return to the foreground and
     * fires openApp.
     */
    private static boolean isRunInBackground = true;

    private void back2App() {
        SDKContext.getInstance().callSDKLifecycleByOpen();
        isRunInBackground = false;
    }

    private void leaveApp() {
        SDKContext.getInstance().callSDKLifecycleByLeave();
        isRunInBackground = true;
    }

    public boolean isRunInBackground() {
        return isRunInBackground;
    }

    /**
     * Callbacks are never removed, and each registered one receives every later activity event.
     */
    private List<SDKActivityLifecycleCallbacks> jcActivityLifecycleCallbacks = new ArrayList<>();

    public void registerActivityLifecycleCallbacks(SDKActivityLifecycleCallbacks cb) {
        jcActivityLifecycleCallbacks.add(cb);
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        // If the stored plan id is an empty string, the method also returns normal, the same as
        // when no plan id is stored.
        String planId = SharedPreferencesUtil.getString(SDKContext.getInstance().getContext(), "jcext_us", "JC_SPU_PLAN_ID", "normal");
        if (TextUtils.isEmpty(planId)) {
            return "normal";
        }
        return planId;
    }

    // globalParam
    private void initGlobalCommonParam() {
        // Hashes the app id, channel, current time and process id, so each process start gets a
        // new session id. This relies on init having set the app id and channel first.
        lifeSessionId = CommonMD5.getLowerMd5(appid + channel + System.currentTimeMillis() + android.os.Process.myPid()); // 生成jc的生命唯一周期id

        Intent onlineServiceIntent = new Intent(context, OnlineExternalService.class);
        // BIND_AUTO_CREATE creates OnlineExternalService if it is not already running.
        context.bindService(onlineServiceIntent, OnlineExternalService.conn, Context.BIND_AUTO_CREATE);
    }
}
