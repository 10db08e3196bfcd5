package com.elvoria.common.aidl;

parcelable ClientMessage;
