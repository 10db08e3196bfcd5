/*
 * Resolves SDK storage locations: downloaded APKs under external files, images under the external
 * cache, and splash data under internal files. These methods only build File objects and do not
 * create the directories.
 */
package com.norvabex.sspsdk.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static File apkDir(Context context) {
        return new File(context.getExternalFilesDir(null), "issp_apk");
    }

    public static File imageCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "issp_image");
    }

    public static File splashDir(Context context) {
        return new File(context.getFilesDir(), "issp_splash");
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

}
