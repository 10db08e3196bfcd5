/*
 * Carries one download status snapshot for observers: a DownloadManager code, a progress value,
 * and a message that is null unless it is set to a file path or package name.
 */
package com.norvabex.sspsdk.ssp.server;

public class TaskStatus {

  private int code;
  private float progress;
  private String message;

  public TaskStatus(int code, float progress, String message) {
    this.code = code;
    this.progress = progress;
    this.message = message;
  }

  public TaskStatus(int code, float progress) {
    this.code = code;
    this.progress = progress;
  }

  public int getCode() {
    return code;
  }

  public float getProgress() {
    return progress;
  }

  public String getMessage() {
    return message;
  }

  public TaskStatus setMessage(String message) {
    this.message = message;
    return this;
  }

}
