/*
 * Keeps a DownloadButton in step with the download state of one URL and package pair. The
 * controller becomes the button's listener: attach registers a weakly linked observer with the
 * shared DownloadManager for a request built from the current URL and apk name, and detach
 * unregisters it. Status updates are posted to the button's thread, where showState maps the
 * status code to button state, progress and colors and forwards the status to ResultListener.
 * updateDownload must supply a URL before attach has anything to register.
 */
package com.norvabex.sspsdk.ssp.click;

import android.text.TextUtils;
import android.view.View;

import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.component.download.DownloadRequest;
import com.norvabex.sspsdk.ssp.server.DownloadManager;
import com.norvabex.sspsdk.ssp.server.TaskStatus;

import java.lang.ref.WeakReference;

public final class DownloadButtonController implements DownloadButton.Listener {

    private DownloadButton buttonView;
    private String scene;
    private String downloadUrl;
    private String apkName;
    private DownloadManager downloadManager = null;
    /**
     * The observer holds the controller only weakly, so the manager's reference to the observer
     * does not keep this controller reachable.
     */
    private DownloadManager.DownloadObserver downloadListener;
    private DownloadRequest downloadTask = null;
    private int textColor = 0;
    private int backgroundColor = 0;

    private ResultListener listener;

    public DownloadButtonController(DownloadButton buttonView) {
        this(buttonView, null);
    }

    public DownloadButtonController(DownloadButton buttonView, String scene) {
        this.scene = scene;
        this.buttonView = buttonView;
        // Fails with NullPointerException before the listener is set, so a controller never exists
        // without a button.
        if (this.buttonView == null) {
            throw new NullPointerException("DownloadButtonView can not be NULL!");
        }

        this.buttonView.setListener(this);
        downloadManager = DownloadManager.getInstance();
        // The same observer instance is used for registerCallback and unregisterCallback, so
        // unregistering matches the original registration.
        this.downloadListener = new WeakObserver(this);
    }

    public void updateDownload(String downloadUrl, String apkName) {
        // An empty URL hides the button and leaves the previous URL and apk name in place.
        if (TextUtils.isEmpty(downloadUrl)) {
            buttonView.setVisibility(View.GONE);
            return;
        }

        this.downloadUrl = downloadUrl;
        this.apkName = apkName;

        buttonView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(this.apkName)) {
            buttonView.setDownloadTag(this.apkName);
        }

        // reset to default state.
        buttonView.setState(0, true);

        // These two scenes register at once instead of waiting for the button's attach callback.
        if ("video".equals(scene) || "detail_page".equals(scene)) {
            onDownloadButtonAttached(buttonView);
        }
    }

    @Override
    public void onDownloadButtonAttached(DownloadButton downloadButton) {
        // A repeated attach first drops the old registration, so at most one task is registered at
        // a time.
        if (downloadTask != null) {
            onDownloadButtonDetached(downloadButton);
        }

        if (downloadUrl == null) {
            return;
        }

        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance();
        }

        if (downloadManager != null) {
            downloadTask = DownloadRequest.builder().setApkName(apkName).setUrl(downloadUrl).build();
            // registerCallback may return the current status, which is shown at once so the button
            // does not wait for the next change.
            TaskStatus status = downloadManager.registerCallback(downloadTask, downloadListener);
            if (status != null) {
                showState(status);
            }
        }
    }

    @Override
    public void onDownloadButtonDetached(DownloadButton downloadButton) {
        if (downloadTask == null) {
            return;
        }

        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance();
        }

        if (downloadManager != null) {
            downloadManager.unregisterCallback(downloadTask, downloadListener);
        }

        // Cleared after unregistering, so a second detach returns early and does nothing.
        downloadTask = null;
    }

    private void showState(TaskStatus taskStatus) {
        // Example mapping: code 1 shows progress with the fraction cut off by the int cast, code 0
        // restores the configured colors, and code 5 replaces the download tag with the status
        // message.
        int state = taskStatus.getCode();
        buttonView.setState(state, true);

        if (state == 1) {
            buttonView.setProgress((int) taskStatus.getProgress());

            if ("video".equals(scene)) {
                buttonView.setTextColor(0xff666666);
                buttonView.setBackgroundColor(0xfff5f5f5);
            } else {
                // A color value of 0 means none was configured, so the button keeps its current
                // color.
                if (textColor != 0) {
                    buttonView.setTextColor(textColor);
                }
            }
        } else if (state == 0) {
            if (textColor != 0) {
                buttonView.setTextColor(textColor);
            }

            if (backgroundColor != 0) {
                buttonView.setBackgroundColor(backgroundColor);
            }
        } else if (state == 5) {
            buttonView.setDownloadTag(taskStatus.getMessage());
        }

        // The listener is notified only after the button has been updated for this status.
        notifyListener(taskStatus);
    }

    private void runOnView(Runnable task) {
        // Tasks are dropped silently when the button or task is null.
        if (buttonView != null && task != null) {
            buttonView.post(task);
        }
    }

    public void notifyListener(TaskStatus taskStatus) {
        if (listener != null) {
            listener.onResult(taskStatus);
        }
    }

    public interface ResultListener {

        void onResult(TaskStatus taskStatus);
    }

    private static class WeakObserver implements DownloadManager.DownloadObserver {

        WeakReference<DownloadButtonController> controller;

        WeakObserver(DownloadButtonController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void onStatusChanged(TaskStatus taskStatus) {
            final DownloadButtonController controller = this.controller.get();
            // Stops when the controller has been garbage collected or the status is null.
            if (controller == null || taskStatus == null) {
                return;
            }

            // View.post moves the update to the button's UI thread, so showState never touches the
            // view from the manager's callback thread.
            controller.runOnView(() -> deliver(controller, taskStatus));
        }

        private static void deliver(DownloadButtonController controller, TaskStatus taskStatus) {
            controller.showState(taskStatus);
        }
    }
}
