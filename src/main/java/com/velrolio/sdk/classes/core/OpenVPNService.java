// Stand-in for the OpenVPN engine (not served by any registry): it builds no tunnel, but speaks a
// line protocol with the VPN server stand-in (stubs/server's VpnServer) over TCP.
package com.velrolio.sdk.classes.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.VpnStatus;
import com.velrolio.sdk.VpnStatus.ConnectionStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's OpenVPN client service. Started with a profile's intent, it connects to the profile's
 * remote over TCP, sends the profile's username and password (`AUTH <user> <pass>`), and holds the
 * session until it is stopped or the server ends it. States go to VpnStatus on the main thread.
 */
public class OpenVPNService extends Service {

    private static final String TAG = "OpenVPN";

    /** Binder handing out the service. */
    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    /** Controls the running connection. */
    public class Management {
        /** Stops the connection; its end is reported as LEVEL_NOTCONNECTED. */
        public boolean stopVPN(boolean replaceConnection) {
            // The field is read once because connect() on another thread may change it meanwhile.
            Socket current = socket;
            if (current != null) {
                try {
                    // Closing makes the blocked connect or readLine in connect() throw, which ends
                    // the session as not connected.
                    current.close();
                } catch (IOException ignored) {
                }
            }
            // Always true, whether or not a connection was running.
            return true;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Management management = new Management();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the connect thread writes it and stopVPN reads it on another thread.
     */
    private volatile Socket socket;

    public Management getManagement() {
        return management;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = VpnProfileManager.getInstance(this)
                .getProfile(intent.getStringExtra(VpnProfile.EXTRA_PROFILE_UUID));
        // Posted before the worker starts, so listeners see connecting before any later state.
        report(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        // Socket work runs off the main thread, where Android forbids network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(profile);
            }
        }).start();
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    private void connect(VpnProfile profile) {
        ConnectionStatus end = ConnectionStatus.LEVEL_NOTCONNECTED;
        try (Socket s = new Socket()) {
            // Published before connecting, so stopVPN can also abort a connect still in progress.
            socket = s;
            s.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            out.write("AUTH " + profile.mUsername + " " + profile.mPassword + "\n");
            out.flush();
            String reply = in.readLine();
            // Any reply other than OK or AUTH_FAILED, including none, ends as not connected.
            if ("OK".equals(reply)) {
                report(ConnectionStatus.LEVEL_CONNECTED);
                while (in.readLine() != null) {
                    // the session lasts until either side closes
                }
            } else if ("AUTH_FAILED".equals(reply)) {
                end = ConnectionStatus.LEVEL_AUTH_FAILED;
            }
        } catch (IOException e) {
            // unreachable, or closed by Management.stopVPN
        }
        // Reached after every I/O outcome, so each session ends with exactly one final state.
        report(end);
    }

    private void report(final ConnectionStatus status) {
        // Posted so listeners always run on the main thread, in the order the states were
        // reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The status name doubles as the plain text, and 0 means no string resource.
                VpnStatus.updateState(status.name(), TAG, 0, status);
            }
        });
    }
}
