/*
 * Keeps one process-wide registry of app download tasks and their observers, keyed by request
 * name. startDownload either toggles an existing task between pause and run or creates and starts
 * a new one, whose callbacks push TaskStatus values through notifyObservers. registerCallback adds
 * a weakly held observer and answers with the current state, taken from a live task or else the
 * persisted DownloadStore record. A package-added broadcast receiver and a background scan at
 * startup report install events. The first getInstance call registers that receiver and queues the
 * scan, so ContextHolder must already hold a context.
 */
package com.norvabex.sspsdk.ssp.server;

import android.content.Intent;
import android.content.IntentFilter;

import com.norvabex.sspsdk.component.ToastUtils;
import com.norvabex.sspsdk.component.download.DownloadCallback;
import com.norvabex.sspsdk.component.download.DownloadHelper;
import com.norvabex.sspsdk.component.download.DownloadRequest;
import com.norvabex.sspsdk.component.download.DownloadStore;
import com.norvabex.sspsdk.component.download.DownloadTask;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理类 保证为同一下载链接下载新任务、返回下载记录、更改下载记录
 */
public class DownloadManager {

  private static final String TAG_DOWNLOAD = "ssp_download";

  // 下载状态码
  private static final int NONE = 0;
  /**
   * toggleDownload compares DownloadTask.getStatus() against RUNNING, and registerCallback passes
   * task status codes through unchanged, so these constants share the task's code space.
   */
  private static final int RUNNING = 1;
  private static final int STOPPED = 2;
  private static final int DOWNLOADED = 5;
  private static final int DOWNLOAD_FAILED = 6;
  private static final int FILE_NOT_LEGAL = 6;
  private static final int IS_INSTALLED = 7;

  /**
   * For each request name, a list of weak observer references; cleared references are pruned
   * lazily in notifyObservers.
   */
  private Map<String, List<WeakReference<DownloadObserver>>> observers;
  /**
   * Live tasks by request name; an entry is added in startNewDownload and removed only when a
   * package-added broadcast matches a stored record.
   */
  private Map<String, DownloadTask> downloadTasks;
  private DownloadStore downloadStore;
  /**
   * volatile lets the unlocked first check in getInstance see a fully constructed instance.
   */
  private static volatile DownloadManager instance;

  /**
   * 下载数据观察者
   */
  public interface DownloadObserver {

    /**
     * 状态改变时回调
     *
     * @param taskStatus 下载状态
     */
    void onStatusChanged(TaskStatus taskStatus);

  }

  /**
   * 获取下载管理者实例
   *
   * @return DownloadManager
   */
  public static DownloadManager getInstance() {
    // The fast path skips the lock once the instance exists; the second null check inside the lock
    // stops two threads that both passed the first check from each constructing one.
    if (instance != null) {
      return instance;
    }

    synchronized (DownloadManager.class) {
      if (instance == null) {
        instance = new DownloadManager();
      }
    }

    return instance;
  }

  /**
   * 初始化下载引擎
   */
  private DownloadManager() {
    // Both maps exist before the receiver and the background scan can touch them.
    this.observers = new ConcurrentHashMap<>();
    this.downloadTasks = new ConcurrentHashMap<>();

    Logger.debugAll(TAG_DOWNLOAD, "onCreate: ");

    this.downloadStore = DownloadStore.getInstance(ContextHolder.getContext());

    registerInstallReceiver();

    // The scan over every stored record runs on a worker thread, so it does not block the first
    // getInstance caller.
    ThreadManager.getInstance().submitTemp(this::checkInstalledApps);
  }

  /**
   * 监听应用安装广播
   */
  private void registerInstallReceiver() {
    InstallAppReceiver receiver = new InstallAppReceiver();
    receiver.setCallback(this::onPackageAdded);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // ACTION_PACKAGE_ADDED intents carry a package: URI as data, so the filter only matches with
    // this scheme.
    filter.addDataScheme("package");

    ContextHolder.getContext().registerReceiver(receiver, filter);
  }

  /**
   * 接收安装完成广播后，进行上报其余逻辑
   *
   * @param packageName 安装完成的packageName
   * @param action      广播action
   */
  private void onPackageAdded(String packageName, String action) {
    // Only the add action is handled; the stored record is looked up by the installed package
    // name.
    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      Logger.debugAll(TAG_DOWNLOAD, "registerInstallReceiver: ", packageName);
      DownloadRequest request = downloadStore.getRecord(packageName);
      TaskStatus taskStatus = new TaskStatus(IS_INSTALLED, 0);
      taskStatus.setMessage(packageName);
      // With a stored record, the install is reported with its download type, the task is
      // cancelled and dropped, the record is deleted, and observers under the request name are
      // told; without one, observers registered under the package name itself are told.
      if (request != null) {
        String name = request.getName();

        Logger.debugAll(TAG_DOWNLOAD, "registerInstallReceiver: ", name);
        Map<StatKey, Object> params = new HashMap<>();
        params.put(StatKey.KEY_DOWNLOAD_TYPE, request.getDownloadType());
        AdEventHandler.getInstance()
                .dispatchEvent(request.getTunnel(), AdEvent.AD_EVENT_INSTALLED, params);
        // 下载任务结束，清理任务和下载记录
        removeDownloadTask(name);
        downloadStore.deleteRecord(name);
        // 通知UI安装界面结束
        notifyObservers(name, taskStatus);
      } else {
        notifyObservers(packageName, taskStatus);
      }

    }
  }

  /**
   * 添加新的下载任务
   *
   * @param request 下载请求
   * @return 状态码
   */
  public int addDownloadTask(DownloadRequest request) {
    // Returns a status code without tracking a task in downloadTasks: a blank name gives
    // FILE_NOT_LEGAL, an installed package gives IS_INSTALLED, and otherwise the request goes to
    // DownloadHelper and RUNNING is returned.
    Logger.debugAll(TAG_DOWNLOAD, "addApkDownloadTask: ", request.getUrl());
    if (StringUtils.isBlank(request.getName())) {
      Logger.debugAll(TAG_DOWNLOAD, "addApkDownloadTask: name is empty");
      return FILE_NOT_LEGAL;
    }
    if (ApkUtils.isPackageInstalled(request.getPackageName())) {
      Logger.debugAll(TAG_DOWNLOAD, "addApkDownloadTask: isAppExist");
      return IS_INSTALLED;
    }
    DownloadHelper.startDownload(request.getContext(), request.getExtra(), request);
    return RUNNING;
  }

  /**
   * 开始下载 供UI层调用
   *
   * @param request 下载请求
   * @return 始终返回 true
   */
  public boolean startDownload(DownloadRequest request) {
    // The toggle's status is discarded; callers learn the state through their observers.
    toggleDownload(request);
    return true;
  }

  /**
   * 切换下载状态
   *
   * @param request 下载请求
   * @return 下载状态
   */
  private int toggleDownload(DownloadRequest request) {
    // An existing task is paused when running and started in any other state, with a toast each
    // time; e.g. a STOPPED task shows 应用下载中 and is started.
    DownloadTask task = downloadTasks.get(request.getName());
    if (task != null) {
      if (task.getStatus() == RUNNING) {
        ToastUtils.showToast(ContextHolder.getContext(), "下载暂停", 1);
        task.pause();
      } else {
        ToastUtils.showToast(ContextHolder.getContext(), "应用下载中", 1);
        task.start();
      }
      return task.getStatus();
    }
    // No task exists under this name yet, so a new one is created and started, and RUNNING is
    // returned without asking the task.
    startNewDownload(request);
    return RUNNING;
  }

  /**
   * 注册下载监听回调
   *
   * @param request  下载请求
   * @param observer 下载观察者
   * @return 下载任务状态
   */
  public TaskStatus registerCallback(DownloadRequest request, DownloadObserver observer) {
    // Checks run in order: blank name, then installed package, then the observer is stored, so
    // observers are only kept for valid, not-yet-installed requests.
    String name = request.getName();
    Logger.debugAll(TAG_DOWNLOAD, "registerCallback: ", name, ", tool type: " + 0);
    if (StringUtils.isBlank(name)) {
      return new TaskStatus(FILE_NOT_LEGAL, 0);
    }
    if (ApkUtils.isPackageInstalled(request.getPackageName())) {
      return new TaskStatus(IS_INSTALLED, 0);
    }
    // Registering the same observer twice stores two references, and notifyObservers then calls it
    // twice.
    List<WeakReference<DownloadObserver>> observerList = observers.get(name);
    if (observerList == null) {
      observerList = new ArrayList<>();
      observerList.add(new WeakReference<>(observer));
      observers.put(name, observerList);
    } else {
      observerList.add(new WeakReference<>(observer));
    }

    DownloadTask task = downloadTasks.get(name);

    if (task != null) {
      return new TaskStatus(task.getStatus(), task.getProgress());
    }

    DownloadRequest downloadRecord = downloadStore.getRecord(name);
    if (downloadRecord == null) {
      return new TaskStatus(NONE, 0);
    }
    // Records whose download type is 3 or more report NONE, as if nothing had been downloaded.
    if(downloadRecord.getDownloadType() >= 3) {
      return new TaskStatus(NONE, 0);
    }
    if (downloadRecord.getStatus() == DOWNLOADED) {
      return new TaskStatus(DOWNLOADED, 100);
    }

    // Any record not marked DOWNLOADED is reported as STOPPED with its saved progress.
    return new TaskStatus(STOPPED, downloadRecord.getProgress());
  }

  /**
   * 取消注册下载监听回调
   *
   * @param request  下载数据
   * @param observer 下载观察者
   */
  public void unregisterCallback(DownloadRequest request, DownloadObserver observer) {
    String name = request.getName();
    Logger.debugAll(TAG_DOWNLOAD, "unRegisterCallback: ", name);
    if (StringUtils.isBlank(name)) {
      return;
    }

    List<WeakReference<DownloadObserver>> observerList = observers.get(name);

    if (observerList == null) {
      return;
    }

    // Removes only the first reference pointing to this observer, matched by identity; returning
    // right after that removal also keeps the index loop from skipping an element.
    for (int i = 0; i < observerList.size(); i++) {
      WeakReference<DownloadObserver> ref = observerList.get(i);
      if (ref.get() == observer) {
        observerList.remove(i);
        return;
      }
    }
  }

  private void startNewDownload(DownloadRequest request) {
    // Callbacks map events to statuses: progress to RUNNING with the finished amount, success to
    // DOWNLOADED at 100 with the file path as message, failure to DOWNLOAD_FAILED at 0, pause to
    // STOPPED with its progress; total-size and stop events only log.
    DownloadTask task = new DownloadTask(ContextHolder.getContext(), request, new DownloadCallback() {

      @Override
      public void onDownloadTotalSize(String url, long totalSize, long finishedSize) {
        Logger.debugAll(TAG_DOWNLOAD, "onDownloadTotalSize: ");
      }

      @Override
      public void updateDownloadProgress(String url, long totalSize, float finishedSize, float speed) {
        Logger.debugAll(TAG_DOWNLOAD, "updateDownloadProgress: ", finishedSize);
        TaskStatus taskStatus = new TaskStatus(RUNNING, finishedSize);
        notifyObservers(url, taskStatus);
      }

      @Override
      public void onDownloadSuccess(String url, String etag, String path) {
        Logger.debugAll(TAG_DOWNLOAD, "onDownloadSuccess: ", url);
        TaskStatus taskStatus = new TaskStatus(DOWNLOADED, 100, path);
        notifyObservers(url, taskStatus);
      }

      @Override
      public void onDownloadFailed(String url) {
        Logger.debugAll(TAG_DOWNLOAD, "onDownloadFailed: ", url);
        TaskStatus taskStatus = new TaskStatus(DOWNLOAD_FAILED, 0f);
        notifyObservers(url, taskStatus);
      }

      @Override
      public void onPauseDownload(String url, float process) {
        Logger.debugAll(TAG_DOWNLOAD, "onPauseDownload: ", url);
        TaskStatus taskStatus = new TaskStatus(STOPPED, process);
        notifyObservers(url, taskStatus);
      }

      @Override
      public void onStopDownload() {
        Logger.debugAll(TAG_DOWNLOAD, "onStopDownload: ");
      }
    });
    // The task is stored before it starts, so a second toggle finds it and pauses it instead of
    // creating another.
    downloadTasks.put(request.getName(), task);
    task.start();
  }

  private void removeDownloadTask(String name) {
    Logger.debugAll(TAG_DOWNLOAD, "removeDownloadTask: ", name);
    DownloadTask task = downloadTasks.get(name);
    if (task != null) {
      // The task is cancelled before its entry is dropped, so it stops even though the map no
      // longer holds it.
      task.cancel();
    }
    downloadTasks.remove(name);
  }

  /**
   * 检测下载记录的app是否已安装到本机（可能用户重复下载和安装应用） 如果安装，上报安装事件，并删除下载记录
   */
  private void checkInstalledApps() {
    // Install events found by this scan are reported and their records deleted by package name,
    // but no observers are told and downloadTasks is left untouched.
    List<DownloadRequest> downloadRequestList = downloadStore.getAllRecords();
    for (DownloadRequest request : downloadRequestList) {
      String pkgName = request.getPackageName();
      int downloadType = request.getDownloadType();
      if (ApkUtils.isPackageInstalled(pkgName)) {
        Logger.debugAll(TAG_DOWNLOAD, "checkAppInstall: ", pkgName);
        Map<StatKey, Object> params = new HashMap<>();
        params.put(StatKey.KEY_DOWNLOAD_TYPE, downloadType);
        AdEventHandler.getInstance().dispatchEvent(request.getTunnel(), AdEvent.AD_EVENT_INSTALLED, params);
        downloadStore.deleteRecord(pkgName);
      }
    }
  }

  /**
   * 通知UI界面状态改变
   *
   * @param url        下载链接
   * @param taskStatus 下载状况
   */
  private void notifyObservers(String url, TaskStatus taskStatus) {
    Logger.debugAll(TAG_DOWNLOAD, "onSuccess:", url);
    // Observers are looked up by the given key exactly as passed; with no list for that key,
    // nobody is notified.
    List<WeakReference<DownloadObserver>> observerList = observers.get(url);
    if (observerList == null) {
      Logger.debugAll(TAG_DOWNLOAD, "onSuccess: observer size: ", observers.size());
      return;
    }
    Iterator<WeakReference<DownloadObserver>> iterator = observerList.iterator();
    while (iterator.hasNext()) {
      WeakReference<DownloadObserver> reference = iterator.next();
      Logger.debugAll(TAG_DOWNLOAD, "onSuccess: callback hash code", reference.hashCode());
      if (reference.get() != null) {
        reference.get().onStatusChanged(taskStatus);
      } else {
        // Cleared references are removed through the iterator during the walk, so the list shrinks
        // as observers are collected.
        iterator.remove();
      }
    }
  }
}
