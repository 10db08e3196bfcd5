/*
 * Inflates the host app's jc_common_custom_dialog layout by resource name and binds four views by
 * id; fluent setters fill in the title, message and buttons and return the dialog for chaining.
 */
package com.elvoria.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvoria.common.utils.ResourceUtil;

/**
 * 标题、正文和两个按钮的对话框；按钮只调用各自的监听，是否关闭由监听决定
 */
public class CustomDialog extends Dialog {

    public interface OnConfirmClickListener {
        void doConfirm();
    }

    public interface OnCancelClickListener {
        void doCancel();
    }

    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mConfirm;
    private final Button mCancel;

    public CustomDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "jc_common_custom_dialog"));
        mTitle = findViewById(ResourceUtil.getId(activity, "jc_common_dialog_title"));
        mMessage = findViewById(ResourceUtil.getId(activity, "jc_common_dialog_message"));
        mConfirm = findViewById(ResourceUtil.getId(activity, "jc_common_dialog_confirm"));
        // If the layout lacks any of these ids, findViewById returns null for that field.
        mCancel = findViewById(ResourceUtil.getId(activity, "jc_common_dialog_cancel"));
    }

    public CustomDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public CustomDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public CustomDialog setConfirmButton(String text, OnConfirmClickListener listener) {
        mConfirm.setText(text);
        // Each call replaces the previous click listener, and the listener runs on every click,
        // not just the first.
        mConfirm.setOnClickListener(v -> listener.doConfirm());
        return this;
    }

    public CustomDialog setCancelButton(String text, OnCancelClickListener listener) {
        mCancel.setText(text);
        mCancel.setOnClickListener(v -> listener.doCancel());
        return this;
    }

    /**
     * Hides the cancel button without keeping its space, which leaves confirm as the only button.
     */
    public void setCancelGone() {
        mCancel.setVisibility(View.GONE);
    }
}
