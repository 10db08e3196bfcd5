/*
 * Routes an ad click to one outcome chosen by the ad's click-through type: opening the detail page
 * activity, launching an installed app, starting a download through the shared DownloadManager, or
 * opening a deeplink. handleClick gives every supported type some action by falling back to the
 * detail page. handleDirectAction only downloads, launches or follows a deeplink, and otherwise
 * returns -1 without opening anything. Both return an int code: 1 detail page chosen, 2 download
 * requested, 4 deeplink opened, 8 installed app launched, -1 nothing handled. openDetailPage packs
 * the ad's data into the intent for QyDetailPageActivity.
 */
package com.norvabex.sspsdk.ssp.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvabex.sspsdk.component.download.DownloadRequest;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivity;
import com.norvabex.sspsdk.ssp.banner.ClickData;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.server.DownloadManager;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

/**
 * click action processor.
 */
public class ClickAction {

    /**
     * Handle click event: launch the installed app, start a direct download, open the deeplink,
     * or fall back to the detail page.
     */
    public static int handleClick(final Context context, final AdInfo adInfo, final ClickData clickData) {
        // Compared with endsWith below, so any label whose suffix matches the button or graphic
        // label counts as that area.
        String clickArea = clickData.getClickArea().getLabel();
        ClickThroughType clickThroughType = adInfo.getClickThroughType();
        String detailPageUrl = adInfo.getCreativeObject().optString("detailPage");

        // default
        if (ClickThroughType.DEFAULT.equals(clickThroughType)) {
            // The detail page outcome returns 1 even when openDetailPage fails and returns false.
            // Download extras are not added here because the type is not DIRECT_DOWNLOAD.
            openDetailPage(context, adInfo.getClickThroughUrl(), adInfo, -1);

            return 1;
        }

        // direct download
        if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
            // A package name carried by the click takes precedence; the creative's apkName is used
            // only when it is null or empty.
            String trueApkName = clickData.getExtraInfo();
            if (TextUtils.isEmpty(trueApkName)) {
                trueApkName = adInfo.getCreativeObject().optString("apkName");
            }

            // An app that is already installed is launched instead of downloaded again, returning
            // 8.
            if (ApkUtils.isPackageInstalled(trueApkName)) {
                ApkUtils.launchApp(ContextHolder.getContext(), trueApkName);

                return 8;
            }

            // Worked cases: click mode 1 always downloads; an area ending in the button label
            // always downloads; a graphic area downloads only when detailPage is blank. Any other
            // click, such as a graphic click with a detail page, opens that page with download
            // moment 11.
            boolean directDownload = clickData.getClickMode() == 1
                    || clickArea.endsWith(ClickArea.BUTTON.getLabel())
                    || (StringUtils.isBlank(detailPageUrl) &&
                    clickArea.endsWith(ClickArea.GRAPHIC.getLabel()));
            if (directDownload) {
                String downloadUrl = adInfo.getClickThroughUrl();
                DownloadRequest task = DownloadRequest.builder()
                        .setApkName(trueApkName)
                        .setUrl(downloadUrl)
                        .setTunnel(adInfo.getDownloadTunnelData())
                        .build();

                DownloadManager.getInstance().startDownload(task);
                // Means the request was handed to the manager, not that the download finished.
                return 2;
            } else  {
                // open detail page
                openDetailPage(context, detailPageUrl, adInfo, 11);

                return 1;
            }
        }

        // deeplink
        if (ClickThroughType.DEEPLINK.equals(clickThroughType)) {
            String builtInApkName = adInfo.getCreativeObject().optString("apkName");
            String builtInDeeplink = adInfo.getCreativeObject().optString("deeplink");
            // A deeplink is tried only when it is non-blank and its target package is installed.
            boolean canHandleDeeplink = !StringUtils.isBlank(builtInDeeplink)
                    && ApkUtils.isPackageInstalled(builtInApkName);

            if (canHandleDeeplink) {
                // When openDeepLink returns false, control falls through to the click-through page
                // below.
                if (ApkUtils.openDeepLink(context, builtInDeeplink, builtInApkName)) {
                    return 4;
                }
            }

            // fallback to default click-through action.
            openDetailPage(context, adInfo.getClickThroughUrl(), adInfo, -1);

            return 1;
        }

        Logger.debugAll("ssp_clickAction", "CLickAction: no support type");

        // Reached for any other type, including a null type, since the equals checks are called on
        // the constants.
        return -1;
    }

    /**
     * Handle click event like direct download or deep link.
     */
    public static int handleDirectAction(final Context context, final AdInfo adInfo, final ClickData clickData) {
        // Mirrors handleClick's download and deeplink branches but never opens a detail page, so
        // DEFAULT and undecided clicks end in -1.
        ClickThroughType clickThroughType = adInfo.getClickThroughType();
        String clickArea = clickData.getClickArea().getLabel();
        String detailPageUrl = adInfo.getCreativeObject().optString("detailPage");

        // direct download
        if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
            String trueApkName = clickData.getExtraInfo();
            if (TextUtils.isEmpty(trueApkName)) {
                trueApkName = adInfo.getCreativeObject().optString("apkName");
            }

            if (ApkUtils.isPackageInstalled(trueApkName)) {
                ApkUtils.launchApp(ContextHolder.getContext(), trueApkName);

                return 8;
            }

            boolean directDownload = clickData.getClickMode() == 1
                    || clickArea.endsWith(ClickArea.BUTTON.getLabel())
                    || (StringUtils.isBlank(detailPageUrl) &&
                    clickArea.endsWith(ClickArea.GRAPHIC.getLabel()));
            // When this is false, the method falls through to return -1 rather than opening the
            // detail page.
            if (directDownload) {
                String url = adInfo.getClickThroughUrl();
                String source = adInfo.getDownloadTunnelData();
                DownloadRequest task = DownloadRequest.builder()
                        .setApkName(trueApkName)
                        .setUrl(url)
                        .setTunnel(source)
                        .build();
                DownloadManager.getInstance().startDownload(task);

                return 2;
            }
        } else if (ClickThroughType.DEEPLINK.equals(clickThroughType)) { // deeplink
            String builtInApkName = adInfo.getCreativeObject().optString("apkName");
            String builtInDeeplink = adInfo.getCreativeObject().optString("deeplink");
            boolean canHandleDeeplink = !StringUtils.isBlank(builtInDeeplink)
                    && ApkUtils.isPackageInstalled(builtInApkName);
            if (canHandleDeeplink) {
                if (ApkUtils.openDeepLink(context, builtInDeeplink, builtInApkName)) {
                    return 4;
                }
            }
        } else {
            Logger.debugAll("ssp_clickAction", "CLickAction: no support type");
        }

        // Reached for unsupported types, download clicks that do not qualify for direct download,
        // and deeplinks that are unavailable or fail to open.
        return -1;
    }

    /**
     * Returns false for a blank URL or when startActivity throws, and true otherwise;
     * downloadMoment is sent only for DIRECT_DOWNLOAD ads.
     */
    private static boolean openDetailPage(Context context, String webUrl, AdInfo adInfo,
                                          int downloadMoment) {
        if (StringUtils.isBlank(webUrl)) {
            Logger.debugAll("ssp_clickAction", "open Web view: url is empty.");
            return false;
        }

        Intent webIntent = new Intent();
        webIntent.setClass(context.getApplicationContext(), QyDetailPageActivity.class);
        webIntent.setAction(Intent.ACTION_VIEW);
        webIntent.putExtra("load", webUrl);
        webIntent.putExtra("tunnel", adInfo.getDownloadTunnelData());
        if (ClickThroughType.DIRECT_DOWNLOAD.equals(adInfo.getClickThroughType())) {
            webIntent.putExtra("downloadTiming", downloadMoment);
            webIntent.putExtra("downloadUrl", adInfo.getClickThroughUrl());
            webIntent.putExtra("downloadBtn", true);
        }
        webIntent.putExtra("apkName", adInfo.getCreativeObject().optString("apkName"));
        webIntent.putExtra("appName", adInfo.getCreativeObject().optString("appName"));
        webIntent.putExtra("lpSdkUrl", "");

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
        // the component is bound to the application context.
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Failures such as a missing activity are logged and reported as false instead of
        // propagating to the click handler.
        try {
            context.startActivity(webIntent);
            return true;
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_clickAction", "open Web view: ", e);
            return false;
        }
    }
}
