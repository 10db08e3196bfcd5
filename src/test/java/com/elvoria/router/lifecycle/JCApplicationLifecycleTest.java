/*
 * Checks that the application Robolectric builds from the manifest is the one SDKContext holds,
 * both as application and as context. It also checks that start-up has already set a session id, a
 * start count of at least one and a non-empty app id. It then builds an activity and checks that
 * SDKContext and ELVORIAApplication both report it as current.
 */
package com.elvoria.router.lifecycle;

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
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup() runs create, start and resume, so the activity is already at the top of the task
        // when it returns.
        assertSame(controller.get(), sdk.getTaskTopActivity());
        assertSame(controller.get(), ELVORIAApplication.getInstance().getCurrentActivity());
        controller.pause().stop().destroy();
    }
}
