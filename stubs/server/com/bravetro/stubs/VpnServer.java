// Stand-in for the VPN service's servers (OpenVPN remote and IKEv2 gateway): one TCP port on
// loopback that takes a client whose access/secret keys the given check accepts.
//
// Protocol (UTF-8 lines): the client sends `AUTH <accessKey> <secretKey>`; the server answers `OK`
// and keeps the session open until the client closes it (or the server is closed), or answers
// `AUTH_FAILED` and closes. OpenVPNService and the CharonVpnService stand-in speak it.
package com.bravetro.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

public class VpnServer {

    private final BiPredicate<String, String> keysValid;
    private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
    private ServerSocket serverSocket;

    /** keysValid says whether an access key and secret key belong to an account. */
    public VpnServer(BiPredicate<String, String> keysValid) {
        this.keysValid = keysValid;
    }

    /** Listens on a free loopback port and returns it. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "vpn-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return getPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Stops listening and ends every open session. */
    public void close() throws IOException {
        serverSocket.close();
        for (Socket session : sessions) {
            session.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                sessions.add(client);
                Thread session = new Thread(() -> serve(client), "vpn-session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String[] words = String.valueOf(in.readLine()).split(" ");
            boolean ok = words.length == 3 && words[0].equals("AUTH") && keysValid.test(words[1], words[2]);
            out.write(ok ? "OK\n" : "AUTH_FAILED\n");
            out.flush();
            if (ok) {
                while (in.readLine() != null) {
                    // the session lasts until the client closes
                }
            }
        } catch (IOException e) {
            // the session ended
        } finally {
            sessions.remove(client);
        }
    }
}
