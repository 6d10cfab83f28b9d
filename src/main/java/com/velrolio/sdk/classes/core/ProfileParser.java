/*
 * Reads configuration text line by line and keeps the host, and the port if given, of the first
 * `remote` line that names a host. It builds a fresh VpnProfile and stores it in the field only
 * after the whole text was read and a remote was found. So getProfile returns null until a parse
 * succeeds, and a failed parse keeps the earlier profile.
 */
package com.velrolio.sdk.classes.core;

import com.velrolio.sdk.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads an OpenVPN configuration text into a VpnProfile; the first `remote <host> [port]` line
 * gives the server.
 */
public class ProfileParser {

    private VpnProfile profile;

    public void parse(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        VpnProfile parsed = new VpnProfile();
        boolean hasRemote = false;
        String line;
        while ((line = lines.readLine()) != null) {
            // Trimming first keeps a leading empty word out of the split. A blank line splits to
            // one empty word and is skipped, so words[0] always exists.
            String[] words = line.trim().split("\\s+");
            // For "remote host 443", the server name is "host" and the port is the string "443",
            // unchecked. Any later remote line is ignored.
            if (!hasRemote && words[0].equals("remote") && words.length > 1) {
                parsed.mServerName = words[1];
                if (words.length > 2) {
                    parsed.mServerPort = words[2];
                }
                hasRemote = true;
            }
        }
        if (!hasRemote) {
            throw new ConfigParseError("No remote server in the configuration");
        }
        profile = parsed;
    }

    public VpnProfile getProfile() {
        return profile;
    }
}
