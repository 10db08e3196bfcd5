package com.elvoria.common.aidl;

parcelable RemoteMessage;
