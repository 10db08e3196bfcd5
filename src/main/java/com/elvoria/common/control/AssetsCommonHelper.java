/*
 * Loads the game id and channel from the assets config into static fields. initData must run
 * before either getter is called, or the getter returns null. A key missing from the file also
 * leaves its value null.
 */
package com.elvoria.common.control;

import android.content.Context;

import com.elvoria.common.utils.SDKUtils;

import java.util.Map;

/**
 * 宿主的游戏 id 和渠道，读自 assets 里的配置文件（key=value，; 开头为注释）
 */
public class AssetsCommonHelper {

    private static final String CONFIG_FILE = "jc_config.ini";

    private static String mGameid;
    private static String mChannel;

    public static void initData(Context context) {
        Map<String, String> config = SDKUtils.getAssetConfig(context, CONFIG_FILE);
        mGameid = config.get("gameid");
        mChannel = config.get("channel");
    }

    public static String getGameid() {
        return mGameid;
    }

    public static String getChannel() {
        return mChannel;
    }
}
