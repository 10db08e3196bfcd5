package com.elvoria.common.net;

import com.elvoria.common.core.JCError;

public interface OnHttpLoaderListener {
    void onLoadStart(int id);

    /**
     * @param response 服务端返回的 JSON（JSONObject）
     */
    void onLoadFinish(int id, Object response);

    /**
     * @param response 服务端返回的原文，没有时为 null
     */
    void onLoadError(int id, String response, JCError error);

    void onLoadCanceled(int id);
}
