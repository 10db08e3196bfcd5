/*
 * A Parcelable pair of an int code and a string, carried across the process boundary by the AIDL
 * callback onMsgCallback.
 */
package com.elvoria.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程进程回给主进程（LocalClient）的消息：what 为消息码，msg 为内容（多为 JSON）
 */
public class ClientMessage implements Parcelable {
    public int what;
    public String msg;

    public ClientMessage(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, int first, or the fields
     * would shift. A null msg survives, because writeString and readString both handle null.
     */
    protected ClientMessage(Parcel in) {
        what = in.readInt();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(what);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the receiving process can rebuild the object and
     * arrays of it.
     */
    public static final Creator<ClientMessage> CREATOR = new Creator<ClientMessage>() {
        @Override
        public ClientMessage createFromParcel(Parcel in) {
            return new ClientMessage(in);
        }

        @Override
        public ClientMessage[] newArray(int size) {
            return new ClientMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ClientMessage{what=" + what + ", msg='" + msg + "'}";
    }
}
