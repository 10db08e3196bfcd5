/*
 * Shows a bundled HTML page in a full-screen WebView built in code, with no layout resource; start
 * opens it from any Activity.
 */
package com.elvoria.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 隐私协议全文页，内容为 assets 里的 jc_common_privacy_policy.html
 */
public class ProtocolWebActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ProtocolWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The android_asset path maps to the app's assets folder.
        webView.loadUrl("file:///android_asset/jc_common_privacy_policy.html");
    }
}
