package com.elvoria.common.aidl;

import com.elvoria.common.aidl.ClientMessage;

interface IRemoteAidlInterfaceCallback {
    void onValueCallback(int value);
    void onMsgCallback(in ClientMessage m);
}
