/*
 * Abstract ContentProvider used only for its startup hook. onCreate gives RemoteCallbackHandler
 * the application context and registers the callback that a subclass supplies. The query and
 * change methods return null or zero, so the provider serves no data.
 */
package com.elvoria.common.aidl.router;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elvoria.common.aidl.RemoteCallbackHandler;

public abstract class RemoteProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // 初始化仅注册一次
        RemoteCallbackHandler.getInstance().setContext(getContext().getApplicationContext());
        // The subclass's callback is requested once per onCreate. The context is set before it, so
        // the handler already has the context when the callback is registered.
        RemoteCallbackHandler.Callback callback = registerRouterService();
        RemoteCallbackHandler.getInstance().registerCallback(callback);
        return true;
    }

    public abstract RemoteCallbackHandler.Callback registerRouterService();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
