/*
 * An immutable code and message handed to onLoadError by MsgHttpLoader. toString prints both for
 * logs.
 */
package com.elvoria.common.core;

/**
 * 请求失败的原因：code 为 HTTP 状态码，网络或解析失败时为 -1
 */
public class JCError {
    public final int code;
    public final String msg;

    public JCError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "JCError(code=" + code + ", msg=" + msg + ")";
    }
}
