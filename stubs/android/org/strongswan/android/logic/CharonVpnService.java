// Stand-in for strongSwan's CharonVpnService (the IKEv2 engine, not served by any registry): started
// with the gateway/username/password extras, it connects over TCP to the VPN server stand-in at the
// gateway host and the port of the system property `ikev2.port` (IKEv2 names only a gateway), sends
// `AUTH <username> <password>`, and drives VpnStateService: CONNECTING, then CONNECTED, or DISABLED
// with AUTH_FAILED / UNREACHABLE; when the session ends it is DISABLED.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * This stub extends Service, while strongSwan's CharonVpnService extends VpnService.
 */
public class CharonVpnService extends Service {

    private volatile Socket mSocket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnStateService service = VpnStateService.sInstance;
        final String gateway = intent.getStringExtra("gateway");
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        service.setCharon(this);
        service.update(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.NO_ERROR);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(service, gateway, username, password);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void connect(VpnStateService service, String gateway, String username, String password) {
        VpnStateService.ErrorState error = VpnStateService.ErrorState.NO_ERROR;
        Socket socket = new Socket();
        mSocket = socket;
        try {
            // IKEv2 runs over UDP port 500, while this stub uses TCP and uses port 500 only when
            // ikev2.port is not set.
            socket.connect(new InetSocketAddress(gateway, Integer.getInteger("ikev2.port", 500)));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write("AUTH " + username + " " + password + "\n");
            out.flush();
            String reply = in.readLine();
            if ("OK".equals(reply)) {
                service.update(VpnStateService.State.CONNECTED, error);
                while (in.readLine() != null) {
                    // the session lasts until either side closes
                }
            } else if ("AUTH_FAILED".equals(reply)) {
                error = VpnStateService.ErrorState.AUTH_FAILED;
            }
        } catch (IOException e) {
            // closed by disconnect(), or the gateway could not be reached
            if (!socket.isClosed()) {
                error = VpnStateService.ErrorState.UNREACHABLE;
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        service.update(VpnStateService.State.DISABLED, error);
    }

    /** Closes the connection. */
    void disconnect() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }
}
