package com.elvoria.platform.mobad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elvoria.plugin.ELVORIAProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JCMobadActivityAdapterTest {

    // ELVORIAProxy -> JCActivityLifecycle -> the package-private adapter, found by class name.
    @Test
    public void forwardsReachAdapterAndBackPressOpensExitDialog() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        ELVORIAProxy.onCreate(game, null);
        assertSame(game, JCMobadActivityAdapter.getInstance().getELVORIAMainActivity());

        ELVORIAProxy.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // 取消 keeps the game running (退出 would end the process).
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        controller.pause().stop().destroy();
    }
}
