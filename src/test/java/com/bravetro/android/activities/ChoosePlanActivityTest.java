/*
 * Drives the plan-choosing screen under Robolectric for a newly signed-in account marked as a
 * trial. Setup builds the activity and drains the main looper, so the screen's billing work has
 * already answered before any test clicks. One test checks two taps: a plan tap with no approved
 * purchase keeps the screen open, and an approved purchase ends in a toast and a finished screen.
 * The other test follows the two legal links and the back button.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlanActivityTest {

    private ChoosePlanActivity activity;

    @Before
    public void start() throws Exception {
        AppTestHost.signInNewAccount();
        SaferAppSettings.setTrial(true); // the new account's status, as the sign-in keeps it
        activity = Robolectric.buildActivity(ChoosePlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the store connects and answers the SKU query
    }

    @Test
    public void unpaidFlowStaysAndARefusedReceiptCloses() throws Exception {
        activity.findViewById(R.id.month_1_view).performClick();
        // The sleep lets work started by the tap run before the looper is drained. Without an
        // approved purchase, nothing may close the screen or show a toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        // With this purchase approved, the year tap completes a purchase. The test then polls for
        // the single toast that follows instead of idling a fixed time.
        BillingClient.approveNextPurchase("purchase-token");
        activity.findViewById(R.id.year_1_view).performClick();
        until(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("402"));
        assertTrue(activity.isFinishing());
        // The account_trial preference must still read true after the refused receipt, so the
        // trial status set in setup is unchanged and the account is not expired.
        assertTrue(Application.sharedPreferences.getBoolean("account_trial", false));
        assertFalse(SaferAppSettings.isExpired());
    }

    @Test
    public void linksAndBack() {
        activity.findViewById(R.id.terms_of_service).performClick();
        assertEquals(AppPrefs.getConfig().getB_link_tos(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacy_policy).performClick();
        assertEquals(AppPrefs.getConfig().getLinkPrivacy(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
