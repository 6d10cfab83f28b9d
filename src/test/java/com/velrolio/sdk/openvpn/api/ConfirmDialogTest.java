/*
 * Tests ConfirmDialog, the activity that asks whether another app may use the VPN. Before each
 * test, a caller package with a label and an icon is installed in Robolectric's package manager.
 * startedBy sets the calling package before setup, so onCreate can see it. The tests check that
 * the prompt and icon come from the caller and that OK stays disabled until the check box is
 * ticked. Approving returns RESULT_OK and stores the package in the "allowed_apps" preferences;
 * cancel and back return RESULT_CANCELED; with no caller, the activity finishes at once.
 */
package com.velrolio.sdk.openvpn.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrolio.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private static final String CALLER = "org.example.vpnremote";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A distinct drawable object, so assertSame can show that the dialog shows this very icon.
     */
    private final Drawable callerIcon = new ColorDrawable(Color.RED);

    /** The asking app, installed on the phone with its name and icon. */
    @Before
    public void installCaller() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = CALLER;
        // The non-localized label is the caller's display name, which gives the prompt its "VPN
        // Remote " prefix.
        caller.applicationInfo.nonLocalizedLabel = "VPN Remote";
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(CALLER, callerIcon);
    }

    /** ConfirmDialog as Android starts it for a result for the calling package (null: no caller). */
    private ConfirmDialog startedBy(String callingPackage) {
        ActivityController<ConfirmDialog> controller = Robolectric.buildActivity(ConfirmDialog.class);
        // Must come before setup(), because setup runs onCreate, which reads the calling package.
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        return controller.setup().get();
    }

    @Test
    public void okAfterTheCheckBoxApprovesTheCaller() {
        ConfirmDialog activity = startedBy(CALLER);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.prompt)).getText().toString().startsWith("VPN Remote "));
        assertSame(callerIcon, ((ImageView) dialog.findViewById(R.id.icon)).getDrawable());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());

        // Ticking the check box is the only step that enables OK.
        dialog.findViewById(R.id.check).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling runs the work the click posted, so the result code and finishing state are set
        // before they are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The approved set is read straight from the "allowed_apps" preferences to show the
        // approval was stored.
        Set<String> approved = app.getSharedPreferences("allowed_apps", Context.MODE_PRIVATE)
                .getStringSet("allowed_packages", null);
        assertTrue(approved.contains(CALLER));
    }

    @Test
    public void cancelAndBackRefuse() {
        ConfirmDialog activity = startedBy(CALLER);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A new activity is needed for the back path, because the first one is already finishing.
        activity = startedBy(CALLER);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACallerItCloses() {
        // With no calling package, the activity is already finishing right after setup.
        assertTrue(startedBy(null).isFinishing());
    }
}
