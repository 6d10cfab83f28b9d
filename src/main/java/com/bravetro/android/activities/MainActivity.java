package com.bravetro.android.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.Application;
import com.bravetro.android.DrawerItem;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.fragments.ConnectingFragment;
import com.bravetro.android.fragments.DefaultConnectFragment;
import com.bravetro.android.fragments.MainConnectedFragment;
import com.bravetro.android.receivers.ExpiredReceiver;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.utils.BrowserUtils;
import com.bravetro.android.utils.DialogUtils;
import com.bravetro.android.utils.NetworkUtils;
import com.bravetro.android.utils.VpnCommands;
import com.bravetro.android.utils.ZipUtils;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.listeners.VpnStateListener;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.velrolio.sdk.states.VPNState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the current location, the connect, connecting and connected screens, and the
 * drawer. It binds the VPN of the protocol chosen in the drawer and follows its state.
 */
public class MainActivity extends DrawerActivity implements VpnStateListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_LOCATION = 1001;

    private ServiceConnection vpnConnection;
    private VPNState shownState;
    private boolean connectAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.current_location).setOnClickListener(v -> openLocations());
        drawerList.setOnGroupClickListener((parent, v, groupPosition, id) ->
                onDrawerItemClick(drawerItems.get(groupPosition)));

        connectAfterLogin = getIntent().getBooleanExtra("connectAfterLogin", false);
        if (getIntent().getBooleanExtra("expired", false)) {
            DialogUtils.showResourceDialog(this, R.string.empty, R.string.your_account_is_expired, R.string.ok,
                    (dialog, which) -> startActivity(new Intent(this, ChoosePlanActivity.class)));
        }
        showState(VPNState.Disconnected);
    }

    @Override
    protected ArrayList<DrawerItem> createDrawerItems() {
        ArrayList<DrawerItem> items = new ArrayList<>();
        for (NavDrawerItemId id : NavDrawerItemId.values()) {
            items.add(id.toDrawerItem());
        }
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindVpn();
        showCurrentLocation();
        if (connectAfterLogin) {
            connectAfterLogin = false;
            connect("login");
        }
    }

    @Override
    protected void onStop() {
        VpnConnectionManager.getInstance().unbindVpnService(this, vpnConnection);
        vpnConnection = null;
        super.onStop();
    }

    private void bindVpn() {
        VpnConnectionManager manager = VpnConnectionManager.getInstance();
        manager.setProto(SaferAppSettings.getVpnProtocol().toProto());
        vpnConnection = manager.bindVpnService(this, this);
    }

    /** Connects the current location with the drawer's protocol; an expired account does not connect. */
    public void connect(String source) {
        NetworkUtils.connectVpn(this, source);
    }

    /** With deliberate, the user no longer wants a connection; otherwise it is only stopped. */
    public void disconnect(boolean deliberate) {
        if (deliberate) {
            VpnCommands.disconnectVpn(this, false);
        } else {
            VpnConnectionManager.getInstance().disconnect();
        }
    }

    @Override
    public void onStateChanged(final VPNState state) {
        runOnUiThread(() -> showState(state));
    }

    private void showState(VPNState state) {
        if (state == VPNState.ConnectionError || state == VPNState.OpenVPN_ConnectionErrorNeedRestart) {
            Toast.makeText(this, state == VPNState.ConnectionError ? R.string.connection_error
                    : R.string.connection_error_restart, Toast.LENGTH_LONG).show();
            state = VPNState.Disconnected;
        }
        if (state == shownState || isFinishing()) {
            return;
        }
        shownState = state;
        Fragment fragment;
        switch (state) {
            case Connecting:
                fragment = new ConnectingFragment();
                break;
            case Connected:
                fragment = MainConnectedFragment.withConnectedTime(VpnConnectionManager.getInstance().getConnectedSince());
                break;
            default:
                fragment = new DefaultConnectFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    public void showActiveState() {
        findViewById(R.id.flag_glow).setVisibility(View.VISIBLE);
        refreshProtocolState();
    }

    public void showIdleState() {
        findViewById(R.id.flag_glow).setVisibility(View.INVISIBLE);
        showCurrentLocation();
        refreshProtocolState();
    }

    /** The protocol is bound anew, so the next connect and its state use it. */
    public void onProtocolChanged() {
        VpnConnectionManager.getInstance().unbindVpnService(this, vpnConnection);
        bindVpn();
    }

    public void refreshProtocolState() {
        if (getDrawerAdapter() != null) {
            getDrawerAdapter().notifyDataSetChanged();
        }
    }

    private void showCurrentLocation() {
        VpnProfile profile = VpnProfileManager.getInstance(this).getCurrentProfile(this);
        ((TextView) findViewById(R.id.current_location_name)).setText(
                profile == null ? getString(R.string.no_location) : profile.getName());
    }

    private void openLocations() {
        startActivityForResult(new Intent(this, LocationSelectionActivity.class), REQUEST_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOCATION || resultCode != RESULT_OK) {
            return;
        }
        showCurrentLocation();
        // A new location while connected takes effect at once.
        if (shownState == VPNState.Connected || shownState == VPNState.Connecting) {
            disconnect(false);
            connect("location");
        }
    }

    /** True when the row is handled here; the rows with sub items expand instead. */
    private boolean onDrawerItemClick(DrawerItem item) {
        switch (NavDrawerItemId.fromInt(item.getId())) {
            case LOCATIONS:
                openLocations();
                break;
            case FREE_VPN:
                startActivity(new Intent(this, GetFreeMonthActivity.class));
                break;
            case BUY_PLAN:
                startActivity(new Intent(this, ChoosePlanActivity.class));
                break;
            case OPEN_TICKET:
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email), null)));
                break;
            case LOGOUT:
                logout();
                break;
            case SEND_LOGS:
                sendLogs();
                break;
            case ACCOUNT:
                BrowserUtils.openUrl(this, AppPrefs.getConfig().getMyAccountLink());
                break;
            case LICENSES:
                DialogUtils.showResourceDialog(this, R.string.licenses, R.string.licenses_text, R.string.ok, null);
                break;
            case HOME:
                break;
            default:
                return false;
        }
        return true;
    }

    private void logout() {
        ApiClient.getInstance().logout(AppPrefs.getSessionToken(), AppPrefs.getInstallationId(), new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e(TAG, "logout: " + t.getMessage());
            }
        });
        VpnCommands.disconnectVpn(this, false);
        ExpiredReceiver.cancelAlarm(this);
        AppPrefs.setSessionToken(null);
        Application.appReady = false;
        ActivityLauncher.startLogin(this, true, false);
        finish();
    }

    /** Writes the app's own log (logcat: the lines of its own process), zips it and offers it to a mail or share app. */
    private void sendLogs() {
        File logs = new File(getFilesDir(), "logs");
        try {
            Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-f", logs.getPath()}).waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "logcat: " + e.getMessage());
        }
        File zip = new File(getCacheDir(), "logs.zip");
        if (!ZipUtils.zipFile(logs.getPath(), zip.getPath())) {
            Toast.makeText(this, R.string.no_logs, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", zip);
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.support_email)})
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.send_logs)));
    }
}
