/*
 * Starts package-related activities: it checks whether a package is installed, opens the system
 * installer for a downloaded APK, and launches apps by deep link or by their launcher entry. The
 * launching methods add FLAG_ACTIVITY_NEW_TASK, which startActivity needs when it is called from a
 * non-Activity context such as the one ContextHolder supplies.
 */
package com.norvabex.sspsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.norvabex.sspsdk.device.DeviceInfo;

import java.io.File;

public class ApkUtils {

    public static boolean isPackageInstalled(String pkg) {
        // Blank here includes the literal text "null", as StringUtils.isBlank defines it.
        if (StringUtils.isBlank(pkg)) {
            return false;
        }

        boolean installed = false;
        final PackageManager pm = ContextHolder.getContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // turns that into false.
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * install app
     * @param path: apk path
     */
    public static void installApk(String path) {
        Logger.debugAll("ssp_apk", "installApk: ", path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces the NEW_TASK flag set above with the read-grant flag, which is why
            // NEW_TASK is added back after the branch.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                        ContextHolder.getContext(),
                        DeviceInfo.getInstance().getAppPackageName() + ".fileprovider",
                        file
                    );
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHolder.getContext().startActivity(intent);
    }

    public static boolean openDeepLink(Context context, String link, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A given package restricts the link to that one app; otherwise any app that handles
            // the URI may open it.
            if (!StringUtils.isBlank(packageName)) {
                intent.setPackage(packageName);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debugAll("ssp_apk", "deepLink: ", e.toString());
            // Any failure, such as no activity handling the link, is reported as false.
            return false;
        }
        return true;
    }

    public static boolean launchApp(Context context, String packageName) {
        try {
            Intent mainIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // The intent is null when the package is not installed or has no launcher activity,
            // and in that case false is returned.
            if (mainIntent != null) {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
                return true;
            }
        } catch (Exception e) {
            Logger.debugAll("ssp_apk", "deepLink: ", e.toString());
        }

        return false;
    }

}
