/*
 * Every lookup goes through Resources.getIdentifier with the context's package name, and the id
 * getters return 0 when no resource of that name and type exists.
 */
package com.elvoria.common.utils;

import android.content.Context;

/**
 * 按名字查找资源 id：SDK 嵌在游戏包里，资源属于宿主的包名
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringByResName(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
