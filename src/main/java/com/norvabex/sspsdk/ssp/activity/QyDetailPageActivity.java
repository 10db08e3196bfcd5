/*
 * Builds its layout in code: a vertical LinearLayout with the WebView on top and, only when
 * "downloadBtn" is true, a download button below it. The button's request is built once from the
 * intent's extras at creation, and the page url is loaded only after the content view is set.
 */
package com.norvabex.sspsdk.ssp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvabex.sspsdk.component.download.DownloadRequest;
import com.norvabex.sspsdk.ssp.server.DownloadManager;
import com.norvabex.sspsdk.util.StringUtils;

/**
 * 广告落地页/详情页: loads the "load" url in a WebView. With "downloadBtn" a download button under
 * the page downloads "downloadUrl" through DownloadManager (a second tap pauses or resumes it).
 * ClickAction opens it.
 */
public class QyDetailPageActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String appName = intent.getStringExtra("appName");
        // A blank "appName" leaves the default activity title.
        if (!StringUtils.isBlank(appName)) {
            setTitle(appName);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the page
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the WebView take all the height the button leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (intent.getBooleanExtra("downloadBtn", false)) {
            // Built once here, so every tap passes the same request object to DownloadManager.
            DownloadRequest request = DownloadRequest.builder()
                    .setApkName(intent.getStringExtra("apkName"))
                    .setUrl(intent.getStringExtra("downloadUrl"))
                    .setTunnel(intent.getStringExtra("tunnel"))
                    .build();
            Button button = new Button(this);
            button.setText("立即下载");
            button.setOnClickListener(v -> DownloadManager.getInstance().startDownload(request));
            root.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(root);

        String url = intent.getStringExtra("load");
        if (!StringUtils.isBlank(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView this activity created; it is not used after this.
        webView.destroy();
        super.onDestroy();
    }
}
