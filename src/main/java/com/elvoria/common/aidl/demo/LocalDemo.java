/*
 * Shows the client-side use of LocalClient: register this object for callbacks, then send either a
 * bare integer or a RemoteMessage using a context. Both receive callbacks are left empty.
 */
package com.elvoria.common.aidl.demo;

import android.content.Context;

import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;

public class LocalDemo implements LocalClient.Callback{

    public void register() {
        LocalClient.registerCallback(this);
    }

    public void postMsg(Context context) {
        LocalClient.sendMessage(context, 123);
    }

    public void postMsgObj(Context context) {
        LocalClient.sendMessage(context, new RemoteMessage(2, "111"));
    }

    @Override
    public void onReceiveWhat(int what) {

    }

    @Override
    public void onReceiveMsg(ClientMessage clientMessage) {

    }
}
