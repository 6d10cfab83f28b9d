/*
 * Shows the connecting screen. It switches the enclosing container's label, glow image and pulse
 * ring to their connecting variants, inflates its own view with a disconnect button, and turns off
 * protocol changes in the drawer. On each resume it asks MainActivity for the active state and
 * colors the status bar. Several views are looked up in the container passed to onCreateView, so
 * the fragment only works inside a host layout that already holds them.
 */
package com.bravetro.android.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravetro.android.R;
import com.bravetro.android.activities.MainActivity;
import com.bravetro.android.adapters.AdapterState;
import com.bravetro.android.utils.AnimationUtils;
import com.bravetro.android.views.CirclePulseLayout;

public class ConnectingFragment extends Fragment {
	MenuItem infoItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatTextView)container.findViewById(R.id.connectToTextView)).setText(R.string.connecting_to);

		View v = inflater.inflate(R.layout.fragment_main_connecting, container, false);

		((ImageView)container.findViewById(R.id.flag_glow)).setImageResource(R.drawable.glow_connecting);

		// The disconnect button animates itself for 2000 ms and then asks MainActivity to
		// disconnect, passing true.
		v.findViewById(R.id.disconnectBtn).setOnClickListener(view -> onCancelClick(view));

		// The protocol cannot be changed while connecting; the drawer is refreshed so its row shows
		// this at once.
		AdapterState.setProtocolEnabled(false);

		// The drawer adapter may not exist yet, so the refresh is skipped when it is null.
		if (((MainActivity)this.getActivity()).getDrawerAdapter() != null) {
			((MainActivity)this.getActivity()).getDrawerAdapter().notifyDataSetChanged();
		}

		((CirclePulseLayout)container.findViewById(R.id.circle_pulse_layout)).startPulse(CirclePulseLayout.PulseType.CONNECTING);

		setHasOptionsMenu(true);

		return v;
	}
	
	private void onCancelClick(View v) {
		AnimationUtils.animateView(getActivity(), v, 2000);
		
		((MainActivity)getActivity()).disconnect(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity)this.getActivity()).showActiveState();

		if (infoItem != null) {
			infoItem.setIcon(null);
		}

		// The status bar color calls need API 21; on older devices the window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#2681ea"));
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Hides the info item while connecting; MainConnectedFragment makes it visible again.
		menu.findItem(R.id.info).setVisible(false);
	}

}
