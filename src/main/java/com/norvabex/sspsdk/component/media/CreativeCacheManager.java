/*
 * Caches splash creatives on disk, one file per url, named by the url's MD5 hex, under one
 * directory per creative type in the splash directory. cache queues a download-pool job for each
 * creative not yet on disk. getCachedPath reports a file once it exists, and writeFile's rename
 * makes it exist only when complete. removeCache deletes a file only when it sits directly in that
 * type's directory.
 */
package com.norvabex.sspsdk.component.media;

import com.norvabex.sspsdk.component.splash.PreloadCreative;
import com.norvabex.sspsdk.http.HttpUtils;
import com.norvabex.sspsdk.ssp.ad.TrackingEntry;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.FileUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 开屏创意缓存：预加载(SplashLoader.preRequestAd)返回的创意下载到 files/issp_splash/<类型>/ 下，
 * 文件名为地址的md5；开屏展示时优先使用本地文件。
 */
public class CreativeCacheManager {

    private static final String TAG = "ssp_creative_cache";
    /**
     * One shared, stateless instance; paths are computed from the context on each call.
     */
    private static final CreativeCacheManager instance = new CreativeCacheManager();

    public static CreativeCacheManager getInstance() {
        return instance;
    }

    /**
     * 已缓存创意的本地路径；未缓存返回null
     *
     * @param url  创意地址
     * @param type 创意类型 "image" 或 "video"
     */
    public String getCachedPath(String url, String type) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        File file = cacheFile(url, type);
        // Existence alone counts as cached; the size and content are not checked.
        return file.exists() ? file.getPath() : null;
    }

    /**
     * 移除损坏的缓存文件(只处理缓存目录里的文件)
     */
    public void removeCache(File file, String type) {
        // The parent must equal the type directory, so files anywhere else, including other types'
        // folders, are left alone.
        if (file != null && cacheDir(type).equals(file.getParentFile())) {
            Logger.debugAll(TAG, "removeCache: ", file.getPath());
            CacheFileUtils.deleteFile(file);
        }
    }

    /**
     * 在下载线程中缓存预加载的创意，已缓存的跳过
     */
    public void cache(PreloadCreative preloadCreative) {
        if (preloadCreative == null) {
            return;
        }
        for (TrackingEntry entry : preloadCreative.creatives) {
            final String url = entry.key;
            final String type = entry.value;
            // Checked when the job is queued, not when it runs.
            if (getCachedPath(url, type) == null) {
                ThreadManager.getInstance().submitDownload(() -> download(url, type));
            }
        }
    }

    private void download(String url, String type) {
        HttpURLConnection connection = HttpUtils.getConnection(url, "GET", 10 * 1000, null);
        try {
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    // Written through the temp-file rename, so a failed write leaves no file at
                    // the cache path.
                    boolean saved = CacheFileUtils.writeFile(in, cacheFile(url, type));
                    Logger.debugAll(TAG, "download: ", url, " saved: ", saved);
                }
            }
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable(TAG, "download: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File cacheDir(String type) {
        // String.valueOf turns a null type into a directory named "null" instead of throwing.
        return new File(FileUtils.splashDir(ContextHolder.getContext()), String.valueOf(type));
    }

    private File cacheFile(String url, String type) {
        // The same url and type always map to the same file, which is how getCachedPath finds what
        // download wrote.
        return new File(cacheDir(type), CommonUtils.md5Hex(url));
    }
}
