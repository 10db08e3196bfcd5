package com.norvabex.sspsdk.component.player;

import android.app.Activity;
import android.content.Context;

import com.norvabex.sspsdk.util.DisplayUtils;

/**
 * 全屏播放时窗口重新获得焦点后，恢复沉浸式全屏(系统栏在失焦期间会重新显示)。
 */
class ActionHelper {

    static void restoreFocus(Context context) {
        // Only an Activity has a window whose system bars can be hidden again.
        if (context instanceof Activity) {
            DisplayUtils.hideBottomUIMenu((Activity) context);
        }
    }
}
