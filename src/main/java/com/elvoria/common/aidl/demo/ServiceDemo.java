/*
 * Shows the service-side use of RemoteCallbackHandler: register this object as a callback, then
 * post an integer. Both receive overloads are empty.
 */
package com.elvoria.common.aidl.demo;

import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.aidl.RemoteMessage;

public class ServiceDemo implements RemoteCallbackHandler.Callback {

    public void register() {
        RemoteCallbackHandler.getInstance().registerCallback(this);
    }

    public void post() {
        RemoteCallbackHandler.getInstance().postWhat(17);
    }

    @Override
    public void receive(int what) {

    }

    @Override
    public void receive(RemoteMessage msg) {

    }
}
