package com.bravetro.android.views.drawers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.utils.NetworkUtils;

/**
 * Drawer entry with two switches tied to SaferAppSettings: automatic Wi-Fi security and the kill
 * switch. The kill switch depends on the first. Turning automatic security off unchecks the kill
 * switch, saves it as off and disables it. Turning it on again restores the stored kill-switch
 * state. lockSwitchListener is kept in a field so it can be detached and reattached around these
 * changes.
 */
public class WifiSecurityDrawerItem extends DrawerItemLayout {
	private final SwitchCompat wifiSecuritySwitch;
	private final SwitchCompat lockSecuritySwitch;
	private final CompoundButton.OnCheckedChangeListener lockSwitchListener;

	public WifiSecurityDrawerItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.drawer_list_wifi_security, this);

		wifiSecuritySwitch = findViewById(R.id.wifi_security_switch);
		lockSecuritySwitch = findViewById(R.id.lock_security_switch);

		// The stored state is applied before any listener is attached, so showing it writes
		// nothing back.
		wifiSecuritySwitch.setChecked(SaferAppSettings.isAutomaticWiFiSecurity());
		wifiSecuritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaferAppSettings.setAutomaticWiFiSecurity(isChecked);
				updateLockSwitch(isChecked);
			}
		});

		lockSecuritySwitch.setChecked(SaferAppSettings.isKillSwitch());
		lockSwitchListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaferAppSettings.setKillSwitch(isChecked);
				// Only switching the lock off calls NetworkUtils.onLockDisabled, passing the
				// application context.
				if (!isChecked) {
					NetworkUtils.onLockDisabled(getContext()
						.getApplicationContext());
				}
			}
		};
		lockSecuritySwitch.setOnCheckedChangeListener(lockSwitchListener);
		// Applies the dependency at construction: if automatic security is off, the kill switch is
		// forced off and saved as off.
		updateLockSwitch(wifiSecuritySwitch.isChecked());
	}

	private void updateLockSwitch(boolean enabled) {
		if (!enabled) {
			// The listener is detached first so this change does not trigger lockSwitchListener
			// and its onLockDisabled call; the setting is written directly instead.
			lockSecuritySwitch.setOnCheckedChangeListener(null);
			lockSecuritySwitch.setChecked(false);
			SaferAppSettings.setKillSwitch(false);
			lockSecuritySwitch.setEnabled(false);
		} else {
			// Detached for the same reason, so restoring the stored state does not re-save it;
			// reattached before user interaction resumes.
			lockSecuritySwitch.setOnCheckedChangeListener(null);
			lockSecuritySwitch.setChecked(SaferAppSettings.isKillSwitch());
			lockSecuritySwitch.setOnCheckedChangeListener(lockSwitchListener);
			lockSecuritySwitch.setEnabled(true);
		}
	}
}
