package com.elvoria.common.aidl;

import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.aidl.IRemoteAidlInterfaceCallback;

interface IRemoteAidlInterface {
    void sendMessage(int what);
    void sendMessageObj(in RemoteMessage message);
    int getProcessId();
    void registerCallback(IRemoteAidlInterfaceCallback cb);
    void unregisterCallback(IRemoteAidlInterfaceCallback cb);
}
