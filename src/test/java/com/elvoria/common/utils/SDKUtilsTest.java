/*
 * Robolectric tests for SDKUtils' dialogs. The first case follows the privacy protocol dialog into
 * the permission dialog and on to the caller's callback. The second checks the dialog that a
 * missing or 2G network brings up, which leads to the system settings. Each dialog is taken from
 * ShadowDialog.getLatestDialog, and its buttons are clicked through the ids of the shared common
 * dialog layout.
 */
package com.elvoria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elvoria.common.widget.ProtocolWebActivity;
import com.elvoria.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

// A plain application: under the manifest's ELVORIAApplication the activity left started here would keep
// SDKContext's foreground count up for later tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKUtilsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own started activity
     * to host the dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every dialog here uses the same title view, so a dialog is identified by the text of that
     * title.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.jc_common_dialog_title)).getText().toString();
    }

    @Test
    public void protocolDialogIsShownOnceAndLeadsThroughThePermissionDialog() {
        int[] confirmed = {0};
        SDKUtils.protocolDialog(activity, () -> confirmed[0]++);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        assertEquals(activity.getString(R.string.jc_common_privacy_policy), title(protocol));

        // Confirming on the protocol dialog opens ProtocolWebActivity but leaves the dialog up.
        protocol.findViewById(R.id.jc_common_dialog_confirm).performClick();
        assertEquals(ProtocolWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(protocol.isShowing());

        // Cancelling closes the protocol dialog and opens the permission dialog without running
        // the callback. The permission dialog's cancel button is hidden, so confirm is the only
        // way on.
        protocol.findViewById(R.id.jc_common_dialog_cancel).performClick();
        assertFalse(protocol.isShowing());
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.jc_common_permission_title), title(permission));
        assertEquals(View.GONE, permission.findViewById(R.id.jc_common_dialog_cancel).getVisibility());
        assertEquals(0, confirmed[0]);

        permission.findViewById(R.id.jc_common_dialog_confirm).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(permission.isShowing());

        // A second call runs the callback straight away. The latest dialog is still the permission
        // one, so no dialog is shown again.
        SDKUtils.protocolDialog(activity, () -> confirmed[0]++);
        assertEquals(2, confirmed[0]);
        assertSame(permission, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noUsableNetworkShowsTheDialogThatOpensSettings() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no network: the check returns false and shows the
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(SDKUtils.checkNetToSettingDialog(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This title is compared with a literal, not with a string resource like the other
        // dialogs.
        assertEquals("温馨提示", title(dialog));
        dialog.findViewById(R.id.jc_common_dialog_confirm).performClick();
        // Confirming starts the system settings action and dismisses the dialog.
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // 2G counts as no usable network, Wi-Fi passes without a dialog
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertFalse(SDKUtils.checkNetToSettingDialog(activity));
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi passes, and the latest dialog is still the one from the EDGE check, which shows
        // that no dialog was added.
        assertTrue(SDKUtils.checkNetToSettingDialog(activity));
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
