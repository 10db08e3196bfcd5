// Stand-in for the channel's game SDK (com.nearme.game.sdk): the exit callback of GameCenterSDK.onExit.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
