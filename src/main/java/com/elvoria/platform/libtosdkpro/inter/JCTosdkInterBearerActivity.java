/*
 * Hosts an interstitial: start launches it with the adid, onCreate passes this Activity and itself
 * as listener to JCTosdkRemoteInterAdapter.show, and onClose finishes it.
 */
package com.elvoria.platform.libtosdkpro.inter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JCTosdkInterBearerActivity extends Activity implements JCTosdkProInterListener {

    public static void start(Context context, String adid) {
        Intent intent = new Intent(context, JCTosdkInterBearerActivity.class);
        intent.putExtra("adid", adid);
        // Needed when the given context is not an Activity, since Android then requires a new task
        // to start an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String adid = intent.getStringExtra("adid");
        JCTosdkRemoteInterAdapter.show(this, adid, this);
    }

    @Override
    public void onClose() {
        finish();
    }
}
