package com.elvoria.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.widget.CustomDialog;
import com.elvoria.common.widget.ProtocolWebActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

    /**
     * Log tag used by the AppStoreUtils error and trace logs; the other methods print stack traces
     * or use CommonLogUtil instead.
     */
    private static final String TAG = "SDKUtil";
    
    /**
     * Reads the ActivityThread internals through reflection; any of the five caught reflection
     * failures yields null rather than an exception.
     */
    public static Activity getActivity() {
        Activity currentActivity = null;
        try {
            @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            // mActivities is a private map of activity records, so it must be made accessible
            // before it can be read.
            Field field = activityThreadClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            Map<?,?> map = (Map<?,?>) field.get(activityThread);
            // Every record is scanned and the loop does not stop early, so if several records are
            // unpaused the last one visited in map order is returned.
            for (Object activityRecord : map.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Null when no record is unpaused or when reflection failed.
        return currentActivity;
    }

    /**
     * 获取安装包assets里的文本文件
     *
     * @param context Context
     * @param assetsFileName 文件名称
     * @return string
     */
    public static String getAssetString(Context context, String assetsFileName) {
        // Returns null if the asset cannot be opened or read; the stream is closed in finally
        // whether or not reading succeeded.
        String result = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(assetsFileName);
            // The buffer is sized from available() and filled by a single read; the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     *  去除换行和空格后重新生成Json字符串
     *
     * @param json json数据
     * @return Json
     */
    public static String parseJson(String json) {
        // Empty or null input skips parsing and returns null, the same result as malformed JSON.
        if (!TextUtils.isEmpty(json)) {
            try {
                json = json.replaceAll("\n", "");
                json = json.replace(" ", "");
                // Round-tripping through JSONObject gives compact JSON and checks that the text is
                // a JSON object; a top-level array or invalid text throws and is logged.
                return new JSONObject(json).toString();
            } catch (JSONException e) {
                CommonLogUtil.e("JCExtLog", "[adconfig] config is parse error");
            }
        }
        return null;
    }



    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取本地assets中指定配置文件的所有配置项
     *
     * @param context Context
     * @return Map
     */
    public static Map<String, String> getAssetConfig(Context context, String fileName) {
        // Always returns a map, possibly empty: a missing file or read error is printed and the
        // entries parsed so far are kept.
        HashMap<String, String> conf = new HashMap<>();
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is parsed independently, so a later line with the same key overwrites
                // the earlier value.
                parseConf(conf, line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return conf;
    }

    /**
     * Parses one configuration line into the map, ignoring blank-free comment lines that begin
     * with ';' and lines without '='.
     */
    private static void parseConf(Map<String, String> conf, String content) {
        if (content == null) {
            return;
        }
        content = content.trim();
        if (content.startsWith(";")) {
            return;
        }
        // readLine strips line terminators, so this simply requires at least one '=' anywhere in
        // the trimmed line.
        if (!content.matches(".*=.*")) {
            return;
        }
        // The split is at the first '=', so "url=a=b" gives key "url" and value "a=b"; only the
        // whole line is trimmed, so "k = v" gives key "k " and value " v".
        int i = content.indexOf("=");
        String key = content.substring(0, i);
        String value = content.substring(i + 1);
        conf.put(key, value);
    }


    public interface ConfirmListener {
        void confirm();
    }

    /**
     * 退出弹窗
     *
     * @param activity Activity
     */
    public static void exitDialog(Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("退出确认").setMessage("现在还早，要不要再玩一会？")
                .setConfirmButton("继 续", dialog::dismiss)
                .setCancelButton("退 出", () -> {
                    // Exit is broadcast before the task is moved back; the Activity is sent to the
                    // background, not finished.
                    SdkBehaviorSubject.getInstance().exit();
                    activity.moveTaskToBack(true);
                }).show();
    }

    /**
     * 无网络提示弹窗
     *
     * @param activity Activity
     * @return boolean
     */
    public static boolean checkNetToSettingDialog(Activity activity) {
        // A null or finishing Activity cannot host a dialog, so the check is skipped and true is
        // returned as if the network were usable.
        if (null != activity && !activity.isFinishing()) {
            // Besides an unconnected state, the APN type codes 0, 2 and 3 from
            // CommonUtil.getAPNType also count as no usable network here.
            int apnType = CommonUtil.getAPNType(activity);
            if (!CommonUtil.isNetConnect(activity)
                    || apnType == 0
                    || apnType == 2
                    || apnType == 3) {
                final CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle("温馨提示").setMessage("网络连接失败，游戏部分功能将无法使用，请开启网络!!!")
                        .setConfirmButton("确 定", () -> {
                            // Opens the system Settings screen, then dismisses the prompt; the
                            // cancel button only dismisses.
                            Intent intent = new Intent("android.settings.SETTINGS");
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }).setCancelButton("取 消", dialog::dismiss).show();
                // False tells the caller the prompt was shown; the result does not wait for the
                // user's choice.
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public static class AppStoreUtils {
        public static final String PATH_DETAILS = "details?id=";
        public static final String PATH_DETAILS_PREFIX = "details?";
        public static final String PROTOCOL_MARKET = "market://";
        public static final String MARKET_DETAIL_URI = "market://details?id=";
        public static final String SCHEME_MARKET = "market";
        public static final String PACKAGE_NAME_GOOGLE_PLAY = "com.android.vending";
        public static final String HOST_GOOGLE = "google.com";
        public static final String HOST_GOOGLE_PLAY = "play.google.com";
        public static final String HOST_ANDROID_MARKET = "market.android.com";
        public static final String MARKET_URI = "market://details?id=com.package.name";

        /**
         * The context argument is not read; a fresh VIEW intent for the fixed market URI is built
         * on each call.
         */
        public static Intent getIntent(Context context) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI));
        }

        public static List<ResolveInfo> getAppStores(Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                return packageManager.queryIntentActivities(getIntent(context), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the query threw; callers check for both null and an empty list.
            return null;
        }

        public static boolean isAppStoreUrl(String url) {
            return isMarketUrl(url) || isGooglePlayUrl(url);
        }

        public static boolean isMarketUrl(String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    if (SCHEME_MARKET.equals(uri.getScheme())) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return false;
        }

        public static boolean isGooglePlayUrl(String url) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getHost() != null) {
                    return uri.getHost().equals(HOST_GOOGLE_PLAY)
                            || uri.getHost().equals(HOST_ANDROID_MARKET);
                }
            } catch (Throwable e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return false;
        }

        public static String convertToMarketUrl(String url) {

            if (isMarketUrl(url)) {
                return url;
            }

            try {
                if (isGooglePlayUrl(url)) {
                    String params = url.substring(url.indexOf(PATH_DETAILS_PREFIX));
                    url = PROTOCOL_MARKET + params;
                    return url;
                }
            } catch (Throwable e) {
                // do nothing
            }
            // Null for anything that is neither a market nor a recognised Play URL.
            return null;
        }

        public static boolean isDownloadAPKUrl(String url) {
            // Case-insensitive, so "GAME.APK" also counts; query strings after the extension make
            // it fail.
            return (!TextUtils.isEmpty(url)) && url.toLowerCase().endsWith(".apk");
        }

        public static boolean gotoGooglePlay(Context context, String url) {
            try {
                Log.e(TAG, "try google play: url = " +
                        url);
                List<ResolveInfo> appStores = getAppStores(context);
                // Without any store able to handle market links, false is returned and nothing is
                // started.
                if (appStores != null && appStores.size() > 0) {

                    // A URL that cannot be converted to a market link aborts with false.
                    String details = convertToMarketUrl(url);
                    if (TextUtils.isEmpty(details)) {
                        return false;
                    }

                    Intent intent = getIntent(context);
                    intent.setData(Uri.parse(details));
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If the Play Store package is among the handlers the intent is pinned to it;
                    // otherwise the system picks among the other stores.
                    for (ResolveInfo appStore : appStores) {
                        if (appStore.activityInfo.packageName.equals(PACKAGE_NAME_GOOGLE_PLAY))
                        {
                            intent.setPackage(PACKAGE_NAME_GOOGLE_PLAY);
                            break;
                        }
                    }

                    Log.e("JCExtLog", "open google play: details = " + details);
                    context.startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return false;
        }
    }

    /**
     * 协议弹窗
     *
     * @param activity Activity
     * @param listener ConfirmListener
     */
    public static void protocolDialog(final Activity activity, final ConfirmListener listener) {
        // Flag 0, the default when nothing is stored, means the policy dialog has not yet been
        // passed; 1 is written only from the second button below.
        int flag = SharedPreferencesUtil.getInt(activity, "jcext_us", "JC_SPU_PROTOCOL_FLAG", 0);
        if (flag == 0) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(ResourceUtil.getStringByResName(activity, "jc_common_privacy_policy")) // 标题
                    .setMessage(ResourceUtil.getStringByResName(activity, "jc_common_privacy_policy_content")) // 文本内容
                    .setConfirmButton(ResourceUtil.getStringByResName(activity, "jc_common_privacy_policy_read"), new CustomDialog.OnConfirmClickListener() {
                        // 确定按钮点击回调 传入按钮文字
                        @Override
                        public void doConfirm() {
                            // Opens the policy page without dismissing, so the dialog stays up
                            // until the other button is tapped.
                            ProtocolWebActivity.start(activity);
                        }
                    }).setCancelButton(ResourceUtil.getStringByResName(activity, "jc_common_privacy_policy_confirm"), new CustomDialog.OnCancelClickListener() {
                // 取消按钮监听回调
                @Override
                public void doCancel() {
                    // The flag is saved before the permission dialog, so the policy dialog is not
                    // shown again even if the app closes before that dialog is confirmed.
                    SharedPreferencesUtil.putInt(activity, "jcext_us", "JC_SPU_PROTOCOL_FLAG", 1);
                    dialog.dismiss();
                    permissionListDialog(activity, new ConfirmListener() {
                        @Override
                        public void confirm() {
                            if (listener != null) {
                                listener.confirm();
                            }
                        }
                    });
                }
            }).show();

        } else {
            // Already passed: the listener runs at once without any dialog.
            if (listener != null) {
                listener.confirm();
            }
        }
    }


    /**
     * 权限弹窗
     *
     * @param activity Activity
     * @param listener ConfirmListener
     */
    public static void permissionListDialog(final Activity activity, final ConfirmListener listener) {
        // Single-button dialog; the listener runs only after its confirm button dismisses it.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(ResourceUtil.getStringByResName(activity, "jc_common_permission_title")) // 标题
                .setMessage(ResourceUtil.getStringByResName(activity, "jc_common_permission_content")) // 文本内容
                .setConfirmButton(ResourceUtil.getStringByResName(activity, "jc_common_privacy_policy_confirm"), new CustomDialog.OnConfirmClickListener() {
                    // 确定按钮点击回调 传入按钮文字
                    @Override
                    public void doConfirm() {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.confirm();
                        }
                    }
                }).show();

        // 隐藏“取消”按钮
        dialog.setCancelGone();

    }
    
    public static boolean checkActivity(String activityName) {

        return false;
    }
}
