/*
 * Page that hosts a reward video while it plays. start launches it with the slot ID in the "adid"
 * extra. onCreate hands the page to the remote adapter's show as both the activity and the close
 * listener, and onClose finishes it.
 */
package com.elvoria.platform.libtosdkpro.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 广告显示承载页
 */
public class JCTosdkRewardVideoBearerActivity extends Activity implements JCTosdkProRewardListener {

    public static void start(Context context, String sourceId) {
        Intent intent = new Intent(context, JCTosdkRewardVideoBearerActivity.class);
        intent.putExtra("adid", sourceId);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the listener ties the page's lifetime to the ad's close, whether real,
        // fallback or a failed show.
        JCTosdkRemoteRewardVideoAdapter.show(this, getIntent().getStringExtra("adid"), this);
    }

    @Override
    public void onClose() {
        this.finish();
    }
}
