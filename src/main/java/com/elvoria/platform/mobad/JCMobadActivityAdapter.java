/*
 * Sends the back button to the game-center exit dialog and, once the player confirms, shuts the
 * app down. getInstance hands out one shared instance.
 */
package com.elvoria.platform.mobad;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.router.lifecycle.ActivityLifecycleAdapter;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;

class JCMobadActivityAdapter extends ActivityLifecycleAdapter {

    /**
     * The holder class is loaded only on the first call, so the instance is built lazily and once,
     * under the JVM's class-initialization lock.
     */
    public static JCMobadActivityAdapter getInstance() {
        return InnerSingletonHolder.instance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GameCenterSDK.getInstance().onExit(SDKContext.getInstance().getTaskTopActivity(), new GameExitCallback() {
            @Override
            public void exitGame() {
                SDKContext.getInstance().callSDKLifecycleByLeave();
                SDKContext.getInstance().getTaskTopActivity().finish();
                System.exit(0);
            }
        });
    }

    private static class InnerSingletonHolder {
        private static final JCMobadActivityAdapter instance = new JCMobadActivityAdapter();
    }
}
