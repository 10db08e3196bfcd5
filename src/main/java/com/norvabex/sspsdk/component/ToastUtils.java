/*
 * Shows text messages as Android toasts, with showToastAsync handing the work to ThreadManager's
 * postToMain. Each call with a context builds a fresh Toast from the application context and
 * caches it statically; a null context reuses the cached one, or only logs the message if none
 * exists yet.
 */
package com.norvabex.sspsdk.component;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvabex.sspsdk.thread.ThreadManager;

/**
 * 进行Toast消息的显示
 */
public class ToastUtils {

    private static Toast toast = null;

    public static void showToastAsync(final Context context, final String msg) {
        ThreadManager.getInstance().postToMain(() -> showToastShort(context, msg));
    }

    private static void showToastShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 设置Toast消息内容，并显示
     *
     * @param context  上下文
     * @param msg      toast消息内容
     * @param duration 时间
     */
    public static void showToast(Context context, String msg, int duration) {
        final Toast toast = obtainToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            // A null msg is shown as the text "null".
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Log.i("QyToast", "toast msg: " + msg);
        }
    }

    /**
     * 获取Toast引用
     *
     * @param context 上下文
     * @return Toast对象引用
     */
    private static Toast obtainToast(Context context) {
        if (context == null) {
            return toast;
        }
        // The LONG duration here is replaced by the caller's value in showToast.
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        return toast;
    }
}
