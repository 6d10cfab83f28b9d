/*
 * Shows the connected screen with an elapsed-time counter and the public IP address.
 * withConnectedTime stores the connect time under connected_on in shared preferences, and
 * onCreateView reads it back to seed the counter. Each resume starts a one-thread scheduler that
 * ticks the counter every second and posts the text to the UI thread; onPause shuts it down, so
 * the counter only runs while the fragment is resumed. An IpAddressTask started in onCreateView
 * reports back through onIpResolved, and the info menu item toggles an info panel along with its
 * own icon.
 */
package com.bravetro.android.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.VpnProfileManager;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.activities.MainActivity;
import com.bravetro.android.adapters.AdapterState;
import com.bravetro.android.ip.IpAddressListener;
import com.bravetro.android.ip.IpAddressTask;
import com.bravetro.android.views.CirclePulseLayout;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainConnectedFragment extends Fragment implements IpAddressListener {
	private View rootView;
	private TextView timeView;
	private TextView ipView;
	private int elapsedSeconds;
	/**
	 * Connect time in epoch milliseconds; when the preference is missing it falls back to now,
	 * which makes the counter start at zero.
	 */
	private long connectedAt;
	/**
	 * Created in onResume and set to null in onPause.
	 */
	ScheduledThreadPoolExecutor scheduler;
	MenuItem infoItem;
	/**
	 * Chooses between the close icon and the info icon in onPrepareOptionsMenu.
	 */
	boolean infoVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences prefs = Application.sharedPreferences;

		connectedAt = prefs.getLong("connected_on", System.currentTimeMillis());

		// The long difference is divided before the cast to int, so long spans do not overflow.
		elapsedSeconds = (int) ((System.currentTimeMillis() - connectedAt) / 1000);

		// Keeps the host container, so that onDetach can reverse its background transition.
		rootView = container;

		((AppCompatTextView) rootView.findViewById(R.id.connectToTextView)).setText(R.string.connected_to);

		View v = inflater.inflate(R.layout.fragment_main_connected, container, false);

		((TransitionDrawable) rootView.getBackground()).startTransition(400);

		((ImageView) rootView.findViewById(R.id.flag_glow)).setImageResource(R.drawable.glow_connected);

		v.findViewById(R.id.disconnectBtn).setOnClickListener(view -> onDisconnectClick(view));

		timeView = v.findViewById(R.id.time_connected);
		ipView = v.findViewById(R.id.ip_address);

		// Runs the IP lookup in the background; the result arrives in onIpResolved on the UI
		// thread.
		new IpAddressTask(this).execute();

		((CirclePulseLayout)rootView.findViewById(R.id.circle_pulse_layout)).startPulse(CirclePulseLayout.PulseType.CONNECTED);

		setHasOptionsMenu(true);

		return v;
	}

	private void onDisconnectClick(View v) {
		((MainActivity)getActivity()).disconnect(true);
		
		VpnProfileManager profileManager = VpnProfileManager.getInstance(getActivity());
		
		profileManager.getCurrentProfile(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		((MainActivity)this.getActivity()).showActiveState();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0756a4"));
		}

		// Recomputed on resume because the counter stops while paused; for example, a connection
		// made 3725 s ago shows 01:02:05.
		elapsedSeconds = (int) ((System.currentTimeMillis() - connectedAt) / 1000);

		timeView.setText(formatElapsed(elapsedSeconds));
		scheduler = new ScheduledThreadPoolExecutor(1);
		// The first tick runs at once and shows the value just set, then increments it.
		scheduler.scheduleAtFixedRate(() -> tickTimer(), 0, 1, TimeUnit.SECONDS); // single pool, no wait time, every 1 sec

		AdapterState.setProtocolEnabled(false);

		if (((MainActivity)this.getActivity()).getDrawerAdapter() != null) {
			((MainActivity)this.getActivity()).getDrawerAdapter().notifyDataSetChanged();
		}
	}


	/**
	 * Runs on the scheduler thread: it formats the current count, posts the text to the UI thread,
	 * then increments the count.
	 */
	private void tickTimer() {
		final String timeStr = formatElapsed(elapsedSeconds);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only updates the text while the fragment is visible.
				if (isVisible()) timeView.setText(timeStr);
			}
		});
		elapsedSeconds++;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops further ticks; the next resume creates a new scheduler.
		scheduler.shutdown();
		scheduler = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((TransitionDrawable) rootView.getBackground()).reverseTransition(400);
	}
	
	/**
	 * A time of zero or less stores the current time, so the counter starts at 00:00:00.
	 */
	public static Fragment withConnectedTime(long time) {
		SharedPreferences prefs = Application.sharedPreferences;

		if (time > 0)
			prefs.edit().putLong("connected_on", time).apply();
		else
			prefs.edit().putLong("connected_on", System.currentTimeMillis()).apply();
		
		return new MainConnectedFragment();
	}
	
	/**
	 * Formats the count as HH:MM:SS with two-digit padding, and hours are not capped; for example,
	 * 90061 s gives 25:01:01.
	 */
	private String formatElapsed(int allSeconds) {
		int hours 	 = allSeconds / 3600;
		int minutes  = (allSeconds % 3600) / 60;
		int seconds  = (allSeconds % 3600) % 60;
		
		return (hours < 10 ? "0":"") + hours + ":" 
							 + (minutes < 10 ? "0":"") + minutes + ":" 
							 + (seconds < 10 ? "0":"") + seconds;
	}

	@Override
	public void onIpResolved(String ip) {
		// A null IP means the lookup failed, so a fixed text is shown instead.
		if (ip != null) {
			String originalIp = VpnConnectionManager.getInstance().getOriginalIp();

			// The resolved IP is compared with the original IP to decide which stored value to
			// update.
			if (!ip.equals(originalIp)) {
				// When the detected IP differs, the manager's original IP is saved as the last
				// known one; when they match, the manager's original IP is reset from the saved
				// value.
				Application.setLastKnownOriginalIp(VpnConnectionManager.getInstance().getOriginalIp());
			} else {
				VpnConnectionManager.getInstance().setOriginalIp(Application.getLastKnownOriginalIp());
			}
		} else {
			ip = "Not detected";
		}

		ipView.setText(ip);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == R.id.info) {
			// The flag drives the icon; invalidateOptionsMenu makes the system call
			// onPrepareOptionsMenu, which swaps it.
			infoVisible = !infoVisible;
			getActivity().invalidateOptionsMenu();

			RelativeLayout infoView = (RelativeLayout)getView().findViewById(R.id.info_view);

			// The toggle follows the panel's own visibility, separately from infoVisible.
			if (infoView.getVisibility() == View.GONE) {
				infoView.setVisibility(View.VISIBLE);

				infoView.setOnClickListener(v -> onInfoClick(v));
			} else {
				infoView.setVisibility(View.GONE);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private static void onInfoClick(View view) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Keeps the item so that onPrepareOptionsMenu can change its icon; that method relies on
		// this having run first.
		infoItem = menu.findItem(R.id.info);
		infoItem.setVisible(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		infoItem.setIcon(infoVisible ? R.drawable.ic_close : R.drawable.ic_info);
	}

}
