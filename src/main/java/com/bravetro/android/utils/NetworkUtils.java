package com.bravetro.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.velrolio.sdk.VpnConnectionManager;

/**
 * Network state as the phone reports it, and the VPN connect and disconnect that screens and
 * background parts share.
 */
public class NetworkUtils {

    public static final int NOTIFICATION_ICON = R.drawable.icons_logo_white;

    /**
     * Null when there is no connectivity service or no active network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only Wi-Fi counts, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True while a VPN network is up on the phone. */
    public static boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This looks at the VPN network type, not at the active network.
        NetworkInfo vpn = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return vpn != null && vpn.isConnected();
    }

    public static boolean isLoggedIn(Context context) {
        return Application.hasSession();
    }

    public static void connectVpn(Context context, String source) {
        // A plain connect does not drop a running tunnel first.
        connectVpn(context, false, source);
    }

    /**
     * Connects the current profile with the stored keys and the drawer's protocol, and records that
     * the connection is wanted. An expired account does not connect.
     */
    public static void connectVpn(Context context, boolean reconnect, String source) {
        // This returns before the wanted flag is written, so an expired account leaves the last
        // recorded wish as it was.
        if (SaferAppSettings.isExpired()) {
            return;
        }
        // commit() stores the flag synchronously, before any connecting starts.
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true).commit();
        VpnConnectionManager manager = VpnConnectionManager.getInstance();
        if (reconnect) {
            // The running tunnel is dropped first, so the protocol and keys set below take effect.
            manager.disconnect();
        }
        // Protocol and credentials are set before connect(), so that connection uses them.
        manager.setProto(SaferAppSettings.getVpnProtocol().toProto());
        manager.setUsername(AppPrefs.getAccessKey());
        manager.setPassword(AppPrefs.getSecretKey());
        manager.connect(context);
    }

    public static void disconnectVpn(Context context) {
        // Not expired, so the account state is left untouched.
        VpnCommands.disconnectVpn(context, false);
    }

    /** After a network loss: a tunnel without a network is stopped; a wanted connection stays wanted. */
    public static void updateVpnState(Context context) {
        // Unlike disconnectVpn, this leaves the wanted flag true, so the wish survives the loss.
        if (!isNetworkAvailable(context)) {
            VpnConnectionManager.getInstance().disconnect();
        }
    }

    /** With the kill switch off, a VPN that is not up no longer holds the traffic. */
    public static void onLockDisabled(Context context) {
        if (!isVpnConnected(context)) {
            VpnConnectionManager.getInstance().disconnect();
        }
    }

    public static void showNotification(Context context, String title, String text, int icon,
                                        Class<?> activityClass, String channelId, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. The title doubles as the channel name, and
            // creating an existing channel again updates its name.
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 12 and up require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel);
        // The id is derived from the channel, so each notification replaces the previous one on
        // the same channel.
        manager.notify(channelId.hashCode(), builder.build());
    }
}
