/*
 * Checks that VpnProfileManager stores both its profiles and the current-profile choice, so a
 * reload returns equal copies. Also checks that ProfileParser takes the server name and port from
 * a "remote" line and throws ConfigParseError when the text has none.
 */
package com.velrolio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.velrolio.sdk.classes.core.ConfigParseError;
import com.velrolio.sdk.classes.core.ProfileParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Test
    public void profilesAndTheCurrentOneAreReadBackFromStorage() {
        Application app = RuntimeEnvironment.getApplication();
        VpnProfileManager manager = VpnProfileManager.getInstance(app);
        // Loading first starts from what is stored, and the count of 2 after the reload expects
        // storage to hold only the two profiles added here.
        manager.loadProfiles(app);
        VpnProfile first = new VpnProfile();
        VpnProfile second = new VpnProfile();
        second.mServerName = "second.example";
        manager.addProfile(first);
        manager.addProfile(second);
        manager.saveProfiles(app);
        // The current profile is set after the list is saved, and it must survive the reload as
        // well.
        manager.setCurrentProfile(app, second);

        manager.loadProfiles(app);
        assertEquals(2, manager.getProfileCount());
        VpnProfile current = manager.getCurrentProfile(app);
        // assertNotSame shows the current profile was read back as a new object, so identity is
        // checked through the UUID and field values instead.
        assertNotSame(second, current);
        assertEquals(second.getUUID(), current.getUUID());
        assertEquals("second.example", current.mServerName);
    }

    @Test
    public void parserReadsTheRemoteLineAndRefusesATextWithoutOne() throws Exception {
        ProfileParser parser = new ProfileParser();
        parser.parse(new StringReader("client\nremote vpn.example 443\n"));
        assertEquals("vpn.example", parser.getProfile().mServerName);
        assertEquals("443", parser.getProfile().mServerPort);
        // The same parser is reused, and text with no remote line must throw.
        assertThrows(ConfigParseError.class, () -> parser.parse(new StringReader("client\ndev tun\n")));
    }
}
