/*
 * Shows a network image. setImageUrl records the address and downloads it on a temp pool thread,
 * decoding the whole response into a Bitmap. The result is then posted to the main thread, where
 * onLoaded drops it if the address has since been replaced. Otherwise onLoaded shows the bitmap
 * and reports 1 or -1 to the load callback.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvabex.sspsdk.http.HttpUtils;
import com.norvabex.sspsdk.ssp.banner.ResultCallback;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 加载网络图片的ImageView：下载在后台线程，显示和结果回调在主线程。
 * 结果码：1 加载成功，-1 加载失败。
 */
public class QYNiceImageView extends ImageView {

    public static final int RESULT_LOADED = 1;
    public static final int RESULT_FAILED = -1;

    /**
     * volatile because it is written by the caller and compared in onLoaded; only the latest value
     * decides which result is used.
     */
    private volatile String imageUrl;
    private ResultCallback<Integer> loadCallback;

    public QYNiceImageView(Context context) {
        super(context);
    }

    public QYNiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 结果在主线程回调，所以在设置地址之后、同一线程里设置的回调也能收到结果。
     */
    public void setLoadCallback(ResultCallback<Integer> callback) {
        this.loadCallback = callback;
    }

    /**
     * 设置图片地址并开始加载；空地址不加载。
     */
    public void setImageUrl(String url) {
        // Stored even when blank, so a blank address also makes any load still in flight be
        // discarded.
        imageUrl = url;
        if (StringUtils.isBlank(url)) {
            return;
        }
        ThreadManager.getInstance().submitTemp(() -> download(url));
    }

    private void download(String url) {
        Bitmap bitmap = null;
        // A null connection or a non-200 code leaves bitmap null, which is reported as a failure.
        HttpURLConnection connection = HttpUtils.getConnection(url, "GET", 10 * 1000, null);
        try {
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, giving the same failure
                    // result.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_image", "download: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final Bitmap result = bitmap;
        // Posted even after a failed download, so the callback hears of every load whose address
        // is still current.
        ThreadManager.getInstance().postToMain(() -> onLoaded(url, result));
    }

    private void onLoaded(String url, Bitmap bitmap) {
        // A newer address replaced this one while it was loading.
        if (!url.equals(imageUrl)) {
            return;
        }
        // A failed load leaves the previously shown image in place.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (loadCallback != null) {
            loadCallback.onSuccess(bitmap != null ? RESULT_LOADED : RESULT_FAILED);
        }
    }
}
