// Stand-in for the channel's game SDK (com.nearme.game.sdk.GameCenterSDK): sign-in answers a plain account id kept
// on the device, payment answers unpaid, onExit shows an exit dialog whose confirm calls exitGame.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.ResultCallback;

import java.util.UUID;

public class GameCenterSDK {
    public static final int CODE_UNPAID = 1004;
    private static final String TAG = "GameCenterSDK";
    private static final GameCenterSDK instance = new GameCenterSDK();

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init");
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject");
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.exitGame())
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Signs in with the account id kept on this device, made on the first sign-in. */
    public void login(Context context, ResultCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("nearme_game_sdk", Context.MODE_PRIVATE);
        String accountId = sp.getString("account_id", null);
        if (accountId == null) {
            accountId = "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString("account_id", accountId).apply();
        }
        callback.onSuccess(accountId);
    }

    /** Nothing is charged here: every order ends unpaid. */
    public void pay(Context context, String payInfo, ResultCallback callback) {
        Log.i(TAG, "pay " + payInfo);
        callback.onFailure("unpaid", CODE_UNPAID);
    }
}
