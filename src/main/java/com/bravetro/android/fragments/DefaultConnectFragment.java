/*
 * Shows the idle screen with a connect button. When the account is expired, the button turns
 * yellow with upgrade text, and a tap opens the plan chooser instead of connecting. Otherwise a
 * tap checks the network, stores the current profile's name under the lastSelectedProfile
 * preference and asks MainActivity to connect. On each resume it re-enables protocol changes in
 * the drawer, shows the idle state and colors the status bar.
 */
package com.bravetro.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.activities.ChoosePlanActivity;
import com.bravetro.android.activities.MainActivity;
import com.bravetro.android.adapters.AdapterState;
import com.bravetro.android.utils.AnimationUtils;
import com.bravetro.android.utils.NetworkUtils;
import com.bravetro.android.views.CirclePulseLayout;

public class DefaultConnectFragment extends Fragment {

	private AppCompatButton connectButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatTextView)container.findViewById(R.id.connectToTextView)).setText(R.string.connect_to);

		View v = inflater.inflate(R.layout.fragment_main_default, container, false);

		connectButton = v.findViewById(R.id.btnConnect);

		// Expiry is read here only to style the button; onConnectClick checks it again at tap
		// time.
		if (SaferAppSettings.isExpired()) {
			connectButton.setBackgroundResource(R.drawable.button_yellow);
			connectButton.setText(R.string.upgrade_now);
		}

		connectButton.setOnClickListener(btnView -> onConnectClick(btnView));

		((CirclePulseLayout)container.findViewById(R.id.circle_pulse_layout)).startPulse(CirclePulseLayout.PulseType.CONNECTED);

		setHasOptionsMenu(true);

		return v;
	}

	private void onConnectClick(View v) {
        // An expired account goes to the plan chooser and never reaches the network check or the
        // connect call.
        if (SaferAppSettings.isExpired()) {
            Intent i = new Intent(getActivity(), ChoosePlanActivity.class);

            startActivity(i);

            return;
        }

		// With no network, a short toast is shown and nothing is stored or started.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
			return;
		}
		
		VpnProfileManager profileManager = VpnProfileManager.getInstance(v.getContext());
		VpnProfile lastProfile = profileManager.getCurrentProfile(getActivity());
		String lastProfileName = lastProfile.getName();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(v.getContext());

        // commit writes synchronously, so the profile name is saved before connect runs.
        sp.edit().putString("lastSelectedProfile", lastProfileName).commit();
		
		// Animates the button for 2000 ms, then passes "button" to MainActivity.connect.
		AnimationUtils.animateView(getActivity(), v, 2000);
		((MainActivity)getActivity()).connect("button");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The protocol can be changed only in this idle state; the connecting and connected screens
		// turn this off.
		AdapterState.setProtocolEnabled(true);

		// Skips the drawer refresh when the activity has no adapter yet.
		if (((MainActivity)this.getActivity()).getDrawerAdapter() != null) {
			((MainActivity)this.getActivity()).getDrawerAdapter().notifyDataSetChanged();
		}


		((MainActivity)this.getActivity()).showIdleState();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#2681ea"));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Hides the info menu item on the idle screen.
		menu.findItem(R.id.info).setVisible(false);
	}

}
