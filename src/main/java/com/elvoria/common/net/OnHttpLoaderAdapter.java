/*
 * Implements each OnHttpLoaderListener callback as a no-op, so a subclass overrides only the
 * start, finish, error or cancel events it needs.
 */
package com.elvoria.common.net;

import com.elvoria.common.core.JCError;

/**
 * 空实现，只覆盖需要的回调
 */
public class OnHttpLoaderAdapter implements OnHttpLoaderListener {
    @Override
    public void onLoadStart(int id) {
    }

    @Override
    public void onLoadFinish(int id, Object response) {
    }

    @Override
    public void onLoadError(int id, String response, JCError error) {
    }

    @Override
    public void onLoadCanceled(int id) {
    }
}
