/*
 * Drawer entry for choosing the VPN protocol from three radio buttons. It checks the button for
 * the protocol held in SaferAppSettings, then binds listeners that save each newly checked choice
 * to shared preferences under "VPN_PROTOCOL" and notify MainActivity. Each info button opens a
 * dialog showing that protocol's title and description. The hosting MainActivity sits in a static
 * field used by the static saveProtocol, so the item built most recently decides which activity
 * gets notified.
 */
package com.bravetro.android.views.drawers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("DefaultFileTemplate")
public class ProtocolDrawerItem extends DrawerItemLayout {
	private static MainActivity mainActivity;
	/**
	 * Static, so listeners added here are shared by every instance and kept for the life of the
	 * process.
	 */
	private static List<ProtocolChangeListener> protocolListeners = new ArrayList<>();

	@SuppressWarnings({ "unused", "RedundantSuppression" })
	public static void setOnProtocolChangeListener(ProtocolChangeListener listener) {
		protocolListeners.add(listener);
	}

	public ProtocolDrawerItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.drawer_list_protocol, this);
		// The context must be a MainActivity or this cast throws. It has to be set before the
		// switch below, because the default case calls saveProtocol, which uses it.
		mainActivity = (MainActivity) context;

		RadioButton selectedButton;

		RadioButton radioButtonIKEv = findViewById(R.id.right_drawer_protocol_ikev_radio);
		RadioButton radioButtonOpenVPN = findViewById(R.id.right_drawer_protocol_openvpn_radio);
		RadioButton radioButtonAuto = findViewById(R.id.right_drawer_protocol_automatic_radio);

		switch (SaferAppSettings.getVpnProtocol().id) {
		case SaferAppSettings.VpnProtocol.IKEV2:
			selectedButton = radioButtonIKEv;
			break;
		case SaferAppSettings.VpnProtocol.OPENVPN:
			selectedButton = radioButtonOpenVPN;
			break;
		case SaferAppSettings.VpnProtocol.AUTOMATIC:
			selectedButton = radioButtonAuto;
			break;
		default:
			// An unknown stored id is replaced by AUTOMATIC and saved, which also notifies the
			// activity.
			saveProtocol(SaferAppSettings.VpnProtocol.AUTOMATIC);
			selectedButton = findViewById(R.id.right_drawer_protocol_automatic_radio);
		}
		selectedButton.setChecked(true);

		// Bound after the stored one is checked, so showing it saves nothing.
		bindProtocolRadio(radioButtonIKEv, SaferAppSettings.VpnProtocol.IKEV2);
		bindProtocolRadio(radioButtonOpenVPN, SaferAppSettings.VpnProtocol.OPENVPN);
		bindProtocolRadio(radioButtonAuto, SaferAppSettings.VpnProtocol.AUTOMATIC);

		setupInfoButtons();
	}

	@SuppressWarnings("RedundantSuppression")
	private void setupInfoButtons() {
		showProtocolInfo(
			R.id.right_drawer_protocol_automatic_info,
			R.string.automatic,
			R.string.automatic_protocol_description);
		showProtocolInfo(R.id.right_drawer_protocol_ikev_info,
			R.string.ikev,
			R.string.ikev_protocol_description);
		showProtocolInfo(R.id.right_drawer_protocol_openvpn_info,
			R.string.openvpn_protocol,
			R.string.openvpn_protocol_description);
	}

	/**
	 * Only attaches a click listener; a new dialog is built on every click.
	 */
	private void showProtocolInfo(int infoButtonId, final int titleRes, final int descriptionRes) {
		findViewById(infoButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(view.getContext());

				// No-title must be requested before setContentView, or the dialog throws.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.protocol_info_dialog);
				dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

				Button dialogButton = dialog.findViewById(R.id.dialog_cancel_button);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				((TextView) dialog.findViewById(R.id.dialog_title)).setText(titleRes);

				TextView dialogDescription = dialog.findViewById(R.id.dialog_description);
				dialogDescription.setTextColor(Color.BLACK);
				dialogDescription.setText(descriptionRes);

				dialog.show();
			}
		});
	}

	/**
	 * Events with isChecked false are ignored, so a button being unchecked saves nothing and each
	 * switch of protocol saves once.
	 */
	private static void bindProtocolRadio(RadioButton button, final int protocol) {
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					saveProtocol(protocol);
				}
			}
		});
	}

	private static void saveProtocol(int protocol) {
		SharedPreferences.Editor editor = Application.sharedPreferences.edit();
		editor.putInt("VPN_PROTOCOL", protocol);
		// commit blocks until the write finishes, so the value is stored before the MainActivity
		// callbacks run.
		editor.commit();

		mainActivity.onProtocolChanged();
		mainActivity.refreshProtocolState();
	}
}
