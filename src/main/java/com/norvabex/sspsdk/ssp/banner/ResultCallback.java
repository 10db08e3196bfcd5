/*
 * Single-method callback that delivers a result of type T.
 */
package com.norvabex.sspsdk.ssp.banner;

public interface ResultCallback<T> {

  void onSuccess(T result);
}
