/*
 * Delivers a finished rewarded video's outcome as a task: when the adapter holds an agent, it
 * sends rewarded, then closed, and clears the pending flag.
 */
package com.elvoria.platform.mobad;

class RewardVideoCallbackTask implements Runnable {
    final JCMobadRewardVideoAdapter adapter;

    RewardVideoCallbackTask(JCMobadRewardVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // With no agent the task does nothing, and the flag stays as it was.
        if (adapter.mRewardVideoAgent != null) {
            adapter.mRewardVideoAgent.mChannelRewardVideoEventListener.sendChannelRewarded(adapter.mRewardVideoAgent, true);
            adapter.mRewardVideoAgent.mChannelRewardVideoEventListener.sendChannelClosed(adapter.mRewardVideoAgent, true);
            adapter.mRewardPending = false;
        }
    }
}
