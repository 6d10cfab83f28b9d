/*
 * Tests the location picker: its three tabs, the automatic choice, the name search, favorites kept
 * both on each VpnProfile and on the server, the row layout, and how the main screen opens the
 * picker and acts on its result. Helpers build the activity and drain the main looper, find each
 * tab's list by the tag a FragmentPagerAdapter gives its pages, and read and set the current
 * profile through VpnProfileManager. Profiles are found by id, such as nl-ams or us-nyc, and are
 * compared with assertSame, so picking a row must make the manager's own profile object current.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.fragments.MainConnectedFragment;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.google.android.material.tabs.TabLayout;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.VpnLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectionActivityTest {


    private static LocationSelectionActivity open(Intent intent) {
        LocationSelectionActivity activity = Robolectric.buildActivity(LocationSelectionActivity.class, intent).setup().get();
        // Draining the main looper after setup lets work the screen posted during setup run before
        // a test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LocationSelectionActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LocationSelectionActivity.class));
    }

    private static RecyclerView tab(LocationSelectionActivity activity, int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its page
        // fragments. Positions 0, 1 and 2 are All, Recommended and Favorites, as the first test
        // checks on the tab labels.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return fragment.getView().findViewById(R.id.locations_list);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Drains the looper so the list has bound its rows, then returns the row at position, or
        // its child with id. An id of 0 means the whole row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    private static VpnProfile profile(String id) {
        return VpnProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfile(id);
    }

    private static VpnProfile current() {
        return VpnProfileManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentProfile(RuntimeEnvironment.getApplication());
    }

    private static void setCurrent(String id) {
        VpnProfileManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentProfile(RuntimeEnvironment.getApplication(), profile(id));
    }

    /** The account's favorites as the API holds them. */
    private static List<String> serverFavorites() {
        List<String> ids = new ArrayList<>();
        try {
            // Calls the favorites endpoint synchronously with the stored session token and
            // collects each location's objectId. An IOException fails the test instead of
            // returning a partial list.
            for (VpnLocation l : ApiClient.getInstance().getApi().vpnLocations(AppPrefs.getSessionToken(), "favorite")
                    .execute().body().getData().getVpnLocations().getFavorite()) {
                ids.add(l.getObjectId());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    private static String latestMessage() {
        // Waits for any alert dialog, then returns its message. Callers use it right after a tap
        // whose answer arrives later.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tabsPickALocationOrClose() throws Exception {
        AppTestHost.signInNewAccount();
        setCurrent("nl-ams");
        LocationSelectionActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Recommended", tabs.getTabAt(1).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(2).getText().toString());

        // Row 1 of All is us-nyc. The tap finishes with RESULT_OK and makes that profile current.
        row(tab(activity, 0), 1, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(profile("us-nyc"), current());

        activity = open();
        // A fresh screen, now with us-nyc current. Its Recommended row 1 finishes with
        // RESULT_CANCELED, and the current profile does not change.
        row(tab(activity, 1), 1, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertSame(profile("us-nyc"), current());

        activity = open();
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void automaticLocationIsTheNearest() throws Exception {
        // Profiles are loaded before any account exists, so the automatic tap has nothing to
        // choose and must leave the screen open.
        VpnProfileManager.getInstance(RuntimeEnvironment.getApplication()).loadProfiles(RuntimeEnvironment.getApplication());
        LocationSelectionActivity none = open(); // no locations loaded yet
        none.findViewById(R.id.automatic_location).performClick();
        assertFalse(none.isFinishing());

        AppTestHost.signInNewAccount();
        // jp-tyo is made current first, so ending on nl-ams marked isNearest shows the automatic
        // tap chose it rather than keeping the current one.
        setCurrent("jp-tyo");
        LocationSelectionActivity activity = open();

        // The info icon opens a dialog titled automatic_location, and its cancel button must close
        // it.
        activity.findViewById(R.id.automaticImageView).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(activity.getString(R.string.automatic_location),
                ((TextView) info.findViewById(R.id.dialog_title)).getText().toString());
        info.findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(info.isShowing());

        activity.findViewById(R.id.automatic_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(profile("nl-ams"), current());
        assertTrue(current().isNearest);
    }

    @Test
    public void searchFiltersByName() throws Exception {
        AppTestHost.signInNewAccount();
        LocationSelectionActivity activity = open();
        EditText search = activity.findViewById(R.id.search_location);
        RecyclerView results = activity.findViewById(R.id.search_list);
        ViewSwitcher switcher = activity.findViewById(R.id.search_switcher);
        View empty = activity.findViewById(R.id.empty_search_view);
        View clear = activity.findViewById(R.id.clear_icon);

        // Surrounding spaces and upper case still match: "  UNITED " gives two rows, New York
        // first, then United Kingdom. The count is polled, then the looper idles 50 ms so delayed
        // UI updates run before the switcher (child 1 shows results) and the empty view are read.
        search.setText("  UNITED ");
        until(() -> results.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("United States - New York", ((TextView) row(results, 0, R.id.vpnItemTitleTextView)).getText().toString());
        assertEquals("United Kingdom", ((TextView) row(results, 1, R.id.vpnItemTitleTextView)).getText().toString());

        // A name with no match leaves zero rows and shows the empty view.
        search.setText("atlantis");
        until(() -> results.getAdapter().getItemCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The clear icon empties the field, switches back to child 0 and hides itself.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void starTogglesAFavorite() throws Exception {
        AppTestHost.signInNewAccount();
        LocationSelectionActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // With page 1 current, the ViewPager also creates the neighbouring page 2 fragment, so
        // tab(activity, 2) finds the Favorites list.
        RecyclerView recommended = tab(activity, 1);
        RecyclerView favorites = tab(activity, 2);
        assertEquals(0, favorites.getAdapter().getItemCount());

        // Starring recommended row 0 (nl-ams) sets isFavorite at once, adds a Favorites row and
        // swaps the icon to icons_fav_yellow. The server list is polled, since the API call
        // finishes later.
        row(recommended, 0, R.id.favoriteImageView).performClick();
        assertTrue(profile("nl-ams").isFavorite);
        assertEquals(1, tab(activity, 2).getAdapter().getItemCount());
        assertEquals(R.drawable.icons_fav_yellow, shadowOf(((ImageView) row(recommended, 0, R.id.favoriteImageView)).getDrawable()).getCreatedFromResId());
        until(() -> serverFavorites().contains("nl-ams"));

        // Unstarring from the Favorites tab clears the flag and the Favorites row, and after
        // polling the server list is empty.
        row(tab(activity, 2), 0, R.id.favoriteImageView).performClick();
        assertFalse(profile("nl-ams").isFavorite);
        assertEquals(0, tab(activity, 2).getAdapter().getItemCount());
        until(() -> serverFavorites().isEmpty());

        // after a rotation the tabs' fragments come back from the fragment manager
        ActivityController<LocationSelectionActivity> controller = Robolectric.buildActivity(LocationSelectionActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The tap after recreate checks that the page fragments the fragment manager restored
        // still work with the new activity: the favorite reaches both the Favorites tab and the
        // server.
        LocationSelectionActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(tab(rotated, 1), 0, R.id.favoriteImageView).performClick();
        assertEquals(1, tab(rotated, 2).getAdapter().getItemCount());
        until(() -> serverFavorites().contains("nl-ams"));
    }

    @Test
    public void favoriteAlreadyOnTheServerShowsTheMessage() throws Exception {
        AppTestHost.signInNewAccount();
        // Adding nl-ams through the API first makes the screen's own add meet an existing
        // favorite, which shows favorite_already.
        ApiClient.getInstance().getApi().addFavorite(AppPrefs.getSessionToken(), "nl-ams").execute();
        LocationSelectionActivity activity = open();
        EditText search = activity.findViewById(R.id.search_location);
        RecyclerView results = activity.findViewById(R.id.search_list);
        // The search narrows to one row, so the star tapped is on that row.
        search.setText("nether");
        until(() -> results.getAdapter().getItemCount() == 1);

        row(results, 0, R.id.favoriteImageView).performClick();
        assertEquals(activity.getString(R.string.favorite_already), latestMessage());
    }

    @Test
    public void removingAnUnknownFavoriteShowsTheMessage() throws Exception {
        AppTestHost.signInNewAccount();
        // gb-lon is marked favorite only on the local profile, so unstarring row 2 of All asks the
        // server to remove a favorite it never had. That shows favorite_is_not_found.
        profile("gb-lon").isFavorite = true;
        LocationSelectionActivity activity = open();

        row(tab(activity, 0), 2, R.id.favoriteImageView).performClick();
        assertEquals(activity.getString(R.string.favorite_is_not_found), latestMessage());
    }

    @Test
    public void favoriteOfAnExpiredAccountDisconnects() throws Exception {
        // The expired account plus the stored last-connection flag set up the check that
        // confirming the expired dialog clears the flag.
        AppTestHost.signIn("expired@example.com", "expired-pass");
        LocationSelectionActivity activity = open();
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true).commit();

        // Row 3 of All is Japan, jp-tyo.
        row(tab(activity, 0), 3, R.id.favoriteImageView).performClick();
        assertEquals(activity.getString(R.string.your_account_is_expired), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Application.sharedPreferences.getBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true));
    }

    @Test
    public void rowsShowFlagNameAndStar() throws Exception {
        AppTestHost.signInNewAccount();
        LocationSelectionActivity activity = open();
        RecyclerView all = tab(activity, 0);
        VpnProfile japan = profile("jp-tyo");
        // The flag URL ends in /flags/<id>.png. The row loads it into a BitmapDrawable later, so
        // the test polls before checking the URL tag on the ImageView.
        assertTrue(japan.mFlagImageUrl.endsWith("/flags/jp-tyo.png"));

        ImageView flag = (ImageView) row(all, 3, R.id.vpnItemFlagImageView);
        until(() -> flag.getDrawable() instanceof BitmapDrawable);
        assertEquals(japan.mFlagImageUrl, flag.getTag());
        assertEquals("Japan", ((TextView) row(all, 3, R.id.vpnItemTitleTextView)).getText().toString());
        // An unstarred row shows icons_fav_gray, while favorites show the yellow icon.
        assertEquals(R.drawable.icons_fav_gray, shadowOf(((ImageView) row(all, 3, R.id.favoriteImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainScreenOpensLocationsAndReconnects() throws Exception {
        AppTestHost.signInNewAccount();
        AppTestHost.hostVpnServices();
        setCurrent("nl-ams");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Drawer item 1 and the current-location view each start LocationSelectionActivity for a
        // result.
        main.drawerList.performItemClick(null, 1, 1);
        assertEquals(LocationSelectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        main.findViewById(R.id.current_location).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationSelectionActivity.class.getName(), opened.getComponent().getClassName());
        // Running the queued services first empties the queue. The null peek after an OK result
        // then shows that picking a location while disconnected starts no service.
        AppTestHost.runStartedServices();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        main.findViewById(R.id.btnConnect).performClick();
        AppTestHost.runStartedServices();
        // Waits for the connected fragment, so the result below arrives while connected.
        until(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof MainConnectedFragment);

        // The picker opens with the same intent, and row 2 of All is gb-lon. Its result code goes
        // back to main, which then starts a service whose profile uuid extra is gb-lon.
        LocationSelectionActivity locations = open(opened);
        row(tab(locations, 0), 2, 0).performClick();
        shadowOf(main).receiveResult(opened, shadowOf(locations).getResultCode(), null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("gb-lon", started.getStringExtra(VpnProfile.EXTRA_PROFILE_UUID));
    }
}
