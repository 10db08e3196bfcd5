// Stand-in for the channel's game SDK (com.nearme.game.sdk): the answer of its sign-in and pay calls.
package com.nearme.game.sdk.callback;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailure(String msg, int code);
}
