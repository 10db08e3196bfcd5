/*
 * Shows remaining seconds followed by a fixed suffix, formatted with a simplified-Chinese locale;
 * the constructor applies the clickable flag to the view.
 */
package com.norvabex.sspsdk.component.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * 倒计时（跳过）控件
 */
public class SkipCountdownView extends AppCompatTextView {
    private Context context;

    private Locale locale = Locale.SIMPLIFIED_CHINESE;

    private String countdownFormat = "s 后可关闭广告";

    private boolean clickable = false;

    public SkipCountdownView(Context context) {
        this(context, false);
    }

    public SkipCountdownView(Context context, boolean clickable) {
        super(context);
        this.context = context;
        this.clickable = clickable;
        this.setClickable(clickable);
    }

    /**
     * 更新显示时间
     *
     * @param second second
     */
    public void setRemainingSeconds(int second) {
        // The number is prepended to the suffix, e.g. 5 becomes "5s 后可关闭广告".
        this.setText(String.format(locale, "%d" + countdownFormat, second));
    }
}
