/*
 * Lets the user pick which VPN profile becomes current, through the automatic row, a tap in the
 * searchable list, or the tabbed pages the pager adapter supplies. Profiles come from the shared
 * profile manager. Choosing one makes it current, and the activity finishes with RESULT_OK only
 * when that changes the current profile; otherwise it closes with the default result. The search
 * box drives the list adapter's filter, a view switcher toggles between the pages and the search
 * results, and an empty view appears when filtering leaves no rows. Favorite toggles in the list
 * refresh the pager's favorites at once, then report the change to the server and show dialogs for
 * expiry or errors.
 */
package com.bravetro.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.R;
import com.bravetro.android.adapters.LocationAdapter;
import com.bravetro.android.adapters.LocationSelectionPagerAdapter;
import com.bravetro.android.utils.ApiErrorUtils;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.DialogUtils;
import com.bravetro.android.utils.VpnCommands;

import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationSelectionActivity extends AppCompatActivity {
    /**
     * Kept as a field so updateFragments can ask it to reload the favorites page after a toggle in
     * the search list.
     */
    private LocationSelectionPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);

        ViewPager viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new LocationSelectionPagerAdapter(
            getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Links tabs and pages both ways, so swiping a page and tapping a tab stay in step.
        tabLayout.setupWithViewPager(viewPager);

        ImageView closeBtn = findViewById(R.id.close);
        closeBtn.setOnClickListener((View v) -> {
            // The close button reports RESULT_CANCELED explicitly, telling the caller that no
            // profile was chosen.
            setResult(RESULT_CANCELED);
            finish();
            // Every exit path here uses the same stay and translate_to_right_close pair right
            // after finish, so closing looks the same however the screen is left.
            overridePendingTransition(R.anim.stay, R.anim.translate_to_right_close);
        });

        // setStatusBarColor needs API 21, and it only takes effect once the translucent flag is
        // cleared and the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#2681ea"));
        }

        VpnProfileManager profileMan = VpnProfileManager.getInstance(this);
        nearest = null;
        // The loop does not break, so if several profiles are flagged nearest, the last one in
        // getProfiles() order wins.
        for (VpnProfile profile : profileMan.getProfiles()) {
            if (profile.isNearest) {
                nearest = profile;
            }
        }

        // Falls back to the first public profile in getProfiles() order. If neither kind exists,
        // nearest stays null and tapping the automatic row does nothing.
        if (nearest == null) {
            for (VpnProfile profile : profileMan.getProfiles()) {
                if (profile.isPublic) {
                    nearest = profile;
                    break;
                }
            }
        }

        RelativeLayout automaticLoc = findViewById(R.id.automatic_location);
        automaticLoc.setOnClickListener((View v) -> {
            if (nearest == null) {
                return;
            }
            // The automatic flag is set on the chosen profile even when it is already current, so
            // a profile that was picked by hand becomes automatic after a tap here.
            nearest.isAutomatic = true;
            VpnProfile profileToUse = profileMan.getCurrentProfile(this);
            // Compares references. Only a change sets RESULT_OK, so tapping the row when nearest
            // is already current just closes with the default RESULT_CANCELED.
            if (profileToUse != nearest) {
                profileMan.setCurrentProfile(this, nearest);
                setResult(RESULT_OK);
            }
            finish();
            overridePendingTransition(R.anim.stay, R.anim.translate_to_right_close);
        });

        RecyclerView searchList = findViewById(R.id.search_list);

        //Filling search Recycle View
        Collection<VpnProfile> allLocationsList = profileMan.getProfiles();
        // The adapter gets its own ArrayList copy of the profiles, so filtering works on that list
        // rather than on the manager's collection.
        LocationAdapter locationAdapter = new LocationAdapter(this, new ArrayList<>(allLocationsList), new LocationAdapter.OnLocationClickListener() {
            @Override
            public void onProfileSelected(VpnProfile profile) {
                // Follows the same outcome rule as the automatic row: RESULT_OK only when the
                // tapped profile is not the current one by reference.
                VpnProfileManager profileManager = VpnProfileManager.getInstance(LocationSelectionActivity.this);
                VpnProfile profileToUse = profileManager.getCurrentProfile(LocationSelectionActivity.this);
                if (profileToUse != profile) {
                    profileManager.setCurrentProfile(LocationSelectionActivity.this, profile);
                    setResult(RESULT_OK);
                }
                finish();
                overridePendingTransition(R.anim.stay, R.anim.translate_to_right_close);
            }

            @Override
            public void onFavoriteChanged(String profileUuid, boolean favorite) {
                // The favorites page is refreshed before the request is sent, and neither callback
                // undoes it, so the UI shows the toggle whatever the server answers.
                updateFragments();
                if (favorite) {
                    // Chooses add or remove from the new favorite state and uses the saved session
                    // token. Both callbacks run in the same order: the auth helper may take the
                    // response first, a success is then checked for an expired-account header, and
                    // a non-success goes to the error helper.
                    ApiClient.getInstance().addFavorite(AppPrefs.getSessionToken(),
                            profileUuid, new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    // When the auth helper reports it has handled the response,
                                    // nothing else runs here.
                                    if (ApiUtils.handleAuthResponse(LocationSelectionActivity.this, response)) return;

                                    if (response.isSuccessful()) {
                                        // Check for account status in header.
                                        if (ApiUtils.isAccountExpired(response.headers())) {
                                            // The dialog's only action disconnects the VPN, so an
                                            // expired account ends the tunnel once the user
                                            // acknowledges it.
                                            DialogUtils.showResourceDialog(LocationSelectionActivity.this,
                                                    R.string.empty, R.string.your_account_is_expired, R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VpnCommands.disconnectVpn(LocationSelectionActivity.this,
                                                                    true);
                                                        }
                                                    });
                                            return;
                                        }
                                    } else {
                                        ApiErrorUtils.showError(LocationSelectionActivity.this, response);
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseResponse> call, Throwable t) {
                                    // A failure with no response at all is logged with the profile
                                    // id and shown as a generic unknown-error dialog whose button
                                    // does nothing extra.
                                    Log.e(">>>>", profileUuid + ", add to favorites error: " + t.getMessage());
                                    DialogUtils.showResourceDialog(LocationSelectionActivity.this,
                                            R.string.error, R.string.unknown_error, R.string.ok, null);
                                }
                            });
                } else {
                    ApiClient.getInstance().removeFavorite(AppPrefs.getSessionToken(),
                            profileUuid, new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    if (ApiUtils.handleAuthResponse(LocationSelectionActivity.this, response)) return;

                                    if (response.isSuccessful()) {
                                        // Check for account status in header.
                                        if (ApiUtils.isAccountExpired(response.headers())) {
                                            DialogUtils.showResourceDialog(LocationSelectionActivity.this,
                                                    R.string.empty, R.string.your_account_is_expired, R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VpnCommands.disconnectVpn(LocationSelectionActivity.this,
                                                                    true);
                                                        }
                                                    });
                                        }
                                    } else {
                                        ApiErrorUtils.showError(LocationSelectionActivity.this, response);
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseResponse> call, Throwable t) {
                                    Log.e(">>>>", profileUuid + ", remove from favorites error: " + t.getMessage());
                                    DialogUtils.showResourceDialog(LocationSelectionActivity.this,
                                            R.string.error, R.string.unknown_error, R.string.ok, null);
                                }
                            });
                }
            }
        });
        // Vertical, not reversed: rows appear in the adapter's order from the top.
        searchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchList.setAdapter(locationAdapter);
        //Filling search Recycle View

        //search order ui
        ViewSwitcher switcher = findViewById(R.id.search_switcher);
        LinearLayout emptySearchView = findViewById(R.id.empty_search_view);
        EditText searchTextEdit = findViewById(R.id.search_location);
        ImageView clearIcon = findViewById(R.id.clear_icon);
        // Emptying the text fires the watcher below, which refilters with an empty query and
        // switches back to the pages.
        clearIcon.setOnClickListener((View v) -> {
            searchTextEdit.setText("");
        });

        searchTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs through the adapter's Filter, so results may arrive after this
                // call returns; the empty view is decided once they are published.
                locationAdapter.getFilter().filter(s, rows -> updateEmptyView(locationAdapter, emptySearchView));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty here, even though the filter above still
                // ran with the spaces. Typing a single space, for example, keeps child 0 and the
                // clear icon hidden.
                if (s.toString().trim().length() == 0) {
                    switcher.setDisplayedChild(0);
                    clearIcon.setVisibility(View.GONE);
                } else {
                    switcher.setDisplayedChild(1);
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        //search order ui

        //Automatic location INFO view
        ImageView automaticImageView = findViewById(R.id.automaticImageView);
        automaticImageView.setOnClickListener((View v) -> {
            // A new dialog is built on each tap. It reuses the protocol info layout and replaces
            // its title and description with the automatic-location texts.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.protocol_info_dialog);
            // A plain white background replaces the dialog window's default background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            Button dialogButton = dialog.findViewById(R.id.dialog_cancel_button);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ((TextView)dialog.findViewById(R.id.dialog_title)).setText(R.string.automatic_location);
            TextView desc = dialog.findViewById(R.id.dialog_description);
            desc.setTextColor(Color.BLACK);
            desc.setText(R.string.automatic_location_description);

            dialog.show();
        });


    }

    /**
     * Runs from the filter listener after results are published, so getItemCount already reflects
     * the filtered rows. A query that matches nothing gives zero and shows the empty view.
     */
    private static void updateEmptyView(LocationAdapter adapter, LinearLayout emptySearchView) {
        if (adapter.getItemCount() == 0) {
            emptySearchView.setVisibility(View.VISIBLE);
        } else {
            emptySearchView.setVisibility(View.GONE);
        }
    }

    /**
     * A field rather than a local, because it is reassigned after declaration and the click lambda
     * can only capture effectively final locals.
     */
    VpnProfile nearest;

    /**
     * Delegates to the pager adapter created in onCreate, so it must not be called before onCreate
     * has run.
     */
    public void updateFragments() {
        pagerAdapter.refreshFavoriteList();
    }
}
