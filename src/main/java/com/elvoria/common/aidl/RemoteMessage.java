/*
 * A Parcelable pair of an int code and a string, marshalled field by field for the AIDL
 * sendMessageObj call.
 */
package com.elvoria.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主进程发往远程进程（RemoteService）的消息：what 为消息码，msg 为内容（多为 JSON）
 */
public class RemoteMessage implements Parcelable {
    public int what;
    public String msg;

    public RemoteMessage(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }

    /**
     * Fields come back in the order writeToParcel wrote them, int first. Changing the order on
     * only one side would misread the data.
     */
    protected RemoteMessage(Parcel in) {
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
     * The static CREATOR is what the receiving process uses to rebuild a RemoteMessage from its
     * parcel.
     */
    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            return new RemoteMessage(in);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    @Override
    public String toString() {
        return "RemoteMessage{what=" + what + ", msg='" + msg + "'}";
    }
}
