/*
 * Lists VPN locations of one kind, chosen by the LocationType passed to newInstance. The type
 * travels in the argument bundle and is read back in onCreate. Each time refreshList runs,
 * reloadLocations filters VpnProfileManager's profiles into the shared profiles list, and a new
 * LocationAdapter is built over it. Tapping a location makes it current when it differs, sets
 * RESULT_OK and closes the activity with a slide-out animation. Toggling a favorite first asks
 * LocationSelectionActivity to update its fragments, then sends an add or remove request to the
 * API with the session token and reports auth, expiry and error outcomes.
 */
package com.bravetro.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.R;
import com.bravetro.android.activities.LocationSelectionActivity;
import com.bravetro.android.adapters.LocationAdapter;
import com.bravetro.android.utils.ApiErrorUtils;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.DialogUtils;
import com.bravetro.android.utils.VpnCommands;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationSelectionFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the LocationType.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Set only from the arguments; build the fragment through newInstance so that the switch in
     * reloadLocations has a type.
     */
    private LocationType locationType;

    /**
     * Nearest public profile, worked out in onViewCreated for PUBLIC lists only.
     */
    VpnProfile nearest;
    /**
     * Rebuilt in place by reloadLocations; the adapter is handed this same list object.
     */
    ArrayList<VpnProfile> profiles;

    /**
     * Stores the type as a Serializable argument, so it is restored when the system re-creates the
     * fragment.
     */
    public static LocationSelectionFragment newInstance(LocationType type) {
        LocationSelectionFragment fragment = new LocationSelectionFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_TYPE, type);

        fragment.setArguments(args);

        return fragment;
    }

    public LocationSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            locationType = (LocationType)getArguments().getSerializable(ARG_TYPE);
        }

        // Created here so that reloadLocations can clear it on its first call.
        profiles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reloadLocations();

        if (locationType == LocationType.PUBLIC) {
            VpnProfileManager profileManager = VpnProfileManager.getInstance(getActivity());

            nearest = null;

            // Check for nearest location
            for (VpnProfile profile : profileManager.getProfiles()) {
                // There is no break, so when several profiles carry the nearest flag, the last one
                // in manager order wins.
                if (profile.isNearest) {
                    nearest = profile;
                }
            }

            // No nearest flag set in profiles list, use first public location
            if (nearest == null) {
                // Falls back to the first public profile in manager order; if no profile is
                // public, nearest stays null.
                for (VpnProfile profile : profileManager.getProfiles()) {
                    if (profile.isPublic) {
                        nearest = profile;

                        break;
                    }
                }
            }
        }

        refreshList();
    }

    private void reloadLocations() {
        // Clearing first keeps repeated calls from adding duplicate entries.
        profiles.clear();

        VpnProfileManager profManager = VpnProfileManager.getInstance(getActivity());

        for (VpnProfile profile : profManager.getProfiles()) {
            // Each case tests one flag, so a profile can appear in several lists; for example, a
            // profile that is both public and favorite shows in both the PUBLIC and FAVORITE
            // lists.
            switch (locationType) {
                case PUBLIC:
                    if (profile.isPublic) {
                        profiles.add(profile);
                    }

                    break;
                case RECOMMENDED:
                    if (profile.isMostRecommended) {
                        profiles.add(profile);
                    }

                    break;
                case FAVORITE:
                    if (profile.isFavorite) {
                        profiles.add(profile);
                    }

                    break;
            }
        }
    }

    public void refreshList() {
        // Returns at once when no view exists, so it can be called before the view is created or
        // after it is destroyed.
        if (getView() == null) return;

        RecyclerView locationsList = (RecyclerView)getView().findViewById(R.id.locations_list);

        reloadLocations();

        LocationAdapter adapter = new LocationAdapter(getActivity(), profiles, new LocationAdapter.OnLocationClickListener() {
            @Override
            public void onProfileSelected(VpnProfile profile) {
                VpnProfileManager profManager = VpnProfileManager.getInstance(getActivity());
                VpnProfile current = profManager.getCurrentProfile(getView().getContext());

                // Compares by reference, so a different object for the same location counts as a
                // new selection.
                boolean selectedOtherLocation = current != profile;

                // Only a changed selection sets RESULT_OK; picking the current location closes the
                // activity without setting a result.
                if (selectedOtherLocation) {
                    profManager.setCurrentProfile(getActivity(), profile);
                    getActivity().setResult(Activity.RESULT_OK);
                }

                getActivity().finish();
                // Called after finish to replace the activity's closing animation.
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_to_right_close);
            }

            @Override
            public void onFavoriteChanged(final String profileId, boolean isChecked) {
                ((LocationSelectionActivity)getActivity()).updateFragments();

                // updateFragments runs before the request is sent, without waiting for the
                // server's answer.
                if (isChecked) {
                    ApiClient.getInstance().addFavorite(AppPrefs.getSessionToken(), profileId, new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> resp) {
                            // When the auth handler takes care of the response, nothing else is
                            // shown.
                            if (ApiUtils.handleAuthResponse(getActivity(), resp)) return;

                            if (resp.isSuccessful()) {
                                // A successful reply can still flag an expired account in its
                                // headers; the dialog's OK button then disconnects the VPN.
                                if (ApiUtils.isAccountExpired(resp.headers())) {
                                    DialogUtils.showResourceDialog(getActivity(), R.string.empty, R.string.your_account_is_expired, R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VpnCommands.disconnectVpn(getActivity(), true);
                                        }
                                    });

                                    // Returns so that the success log is skipped for an expired
                                    // account.
                                    return;
                                }

                                Log.i("FAVORITES", profileId + " was added to favorites");
                            } else {
                                ApiErrorUtils.showError(getActivity(), resp);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                            Log.e("FAVORITES", profileId + ", add to favorites error: " + throwable.getMessage());
                            // A transport or parsing failure logs the message and shows a generic
                            // error dialog.
                            DialogUtils.showResourceDialog(getActivity(), R.string.error, R.string.unknown_error, R.string.ok, null);
                        }
                    });
                } else {
                    ApiClient.getInstance().removeFavorite(AppPrefs.getSessionToken(), profileId, new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> resp) {
                            if (ApiUtils.handleAuthResponse(getActivity(), resp)) return;

                            if (resp.isSuccessful()) {
                                // Unlike the add path, no return follows this dialog, so the
                                // removal is still logged.
                                if (ApiUtils.isAccountExpired(resp.headers())) {
                                    DialogUtils.showResourceDialog(getActivity(), R.string.empty, R.string.your_account_is_expired, R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VpnCommands.disconnectVpn(getActivity(), true);
                                        }
                                    });
                                }

                                Log.i("FAVORITES", profileId + " was removed from favorites");
                            } else {
                                ApiErrorUtils.showError(getActivity(), resp);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                            Log.e("FAVORITES", profileId + ", remove from favorites error: " + throwable.getMessage());
                            DialogUtils.showResourceDialog(getActivity(), R.string.error, R.string.unknown_error, R.string.ok, null);
                        }
                    });
                }
            }
        });

        // A vertical, non-reversed list layout.
        locationsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        locationsList.setAdapter(adapter);
    }

    public enum LocationType {
        PUBLIC,
        RECOMMENDED,
        FAVORITE
    }

}
