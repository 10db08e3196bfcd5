/*
 * Activity that shows a splash ad already loaded into JCTosdkRemoteSplashAdapter's cache. start
 * launches it in a new task with the adid, info and localExtras extras. onCreate registers the
 * activity with the adapter, which installs the stop and destroy listener, then inflates the
 * layout. It then shows the ATSplashAd cached under adid in the container, or finishes at once if
 * none is cached. onStop and onDestroy forward to that listener, and a static handle lets
 * destroySelf finish the newest instance when the ad is dismissed.
 */
package com.elvoria.platform.libtosdkpro.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.addthree.splashad.api.ATSplashAd;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkRemoteSplashActivity extends FragmentActivity {
    private JCTosdkRemoteSplashAdapter.ISplashActivityListener mSplashActivityListener;
    /**
     * Static handle to the most recently created instance, cleared when it is destroyed.
     * destroySelf finishes that instance.
     */
    private static Activity mActivity;

    public static void start(Context context, String adid, String info, String localExtras) {
        Intent intent = new Intent(context, JCTosdkRemoteSplashActivity.class);
        intent.putExtra("adid", adid);
        // The adapter passes serverExtras under this key.
        intent.putExtra("info", info);
        intent.putExtra("localExtras", localExtras);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
        // such as the handler context the adapter uses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Called from static ad callbacks that hold no reference; does nothing when no instance is
     * alive.
     */
    public static void destroySelf() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        String adid = getIntent().getStringExtra("adid");
        String localExtras = getIntent().getStringExtra("localExtras");

        // onStop and onDestroy call the listener without a null check, so this registration has to
        // happen before either can run.
        JCTosdkRemoteSplashAdapter.setSplashActivity(this);
        setContentView(ResourceUtil.getLayoutId(this, "jc_tosdk_splash_ad_layout"));
        FrameLayout splashContainer = findViewById(ResourceUtil.getId(this, "jc_tosdk_splash_ad_container"));
        ATSplashAd atSplashAd = JCTosdkRemoteSplashAdapter.ATSplashAds.get(adid);
        if (atSplashAd == null) {
            CommonLogUtil.i("JCTosdkRemoteSplashActivity", "atSplashAd is null!!");
        }
        if (!TextUtils.isEmpty(localExtras)) {
            try {
                JSONObject jsonObject = new JSONObject(localExtras);
                jsonObject.optInt("extra_start_splash", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CommonLogUtil.i("JCTosdkRemoteSplashActivity", "判断展示条件");
        //不需要等后台通知，在这里直接展示，回调就在JCTosdkRemoteSplashAdapter中
        if (atSplashAd != null) {
            CommonLogUtil.i("JCTosdkRemoteSplashActivity", "展示条件通过，开始展示");
            atSplashAd.show(this, splashContainer);
        } else {
            CommonLogUtil.i("JCTosdkRemoteSplashActivity", "展示条件不通过，finish()");
            // Finishing here still runs onDestroy, which goes through the listener and posts close
            // code 16 to the other side.
            this.finish();
        }
    }

    public void setSplashListener(JCTosdkRemoteSplashAdapter.ISplashActivityListener listener) {
        mSplashActivityListener = listener;
    }

    /**
     * Empty body, so the back key cannot leave the splash.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonLogUtil.i("JCTosdkRemoteSplashActivity", "onStop");
        // The listener finishes the activity, so sending the app to the background ends the
        // splash.
        mSplashActivityListener.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLogUtil.i("JCTosdkRemoteSplashActivity", "onDestroy");
        mSplashActivityListener.onDestroy();
        mSplashActivityListener = null;
        // Cleared only if the handle still points here, so a newer instance created before this
        // one was destroyed keeps its handle.
        if (mActivity == this) {
            mActivity = null;
        }
    }
}
