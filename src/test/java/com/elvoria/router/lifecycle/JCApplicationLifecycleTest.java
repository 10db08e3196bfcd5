package com.elvoria.router.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.plugin.ELVORIAApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCApplicationLifecycleTest {

    // The manifest's ELVORIAApplication starts the SDK: onProxyCreate -> SDKContext.setApplication + init.
    @Test
    public void applicationStartSetsUpSDKContext() {
        SDKContext sdk = SDKContext.getInstance();
        assertSame(ELVORIAApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), sdk.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), sdk.getContext());
        assertNotNull(sdk.getLifeSessionId());
        assertTrue(sdk.getStartCounts() >= 1);
        assertFalse(sdk.getAppid().isEmpty());

        // setApplication's callbacks now follow the activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, sdk.getTaskTopActivity());
        assertSame(activity, ELVORIAApplication.getInstance().getCurrentActivity());
    }
}
