/*
 * Checks how HarborServerSettings splits a stored host:port address: with none stored, the default
 * host and port 443 apply; a bare host or a port that is not a number falls back to 443 while
 * keeping the host part.
 */
package com.raldanor.harbor.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HarborServerSettingsTest {

    private final HarborServerSettings settings =
            new HarborServerSettings(RuntimeEnvironment.getApplication());

    @Test
    public void aStoredAddressOverridesTheDefault() {
        // Nothing stored yet: Robolectric gives each test a fresh application, so its preferences
        // start empty.
        assertEquals("connect.relay.example", settings.getHarborServerHost());
        assertEquals(443, settings.getHarborServerPort());

        settings.setHarborServerAddress("relay.local:8443");
        assertEquals("relay.local", settings.getHarborServerHost());
        assertEquals(8443, settings.getHarborServerPort());
    }

    @Test
    public void aBareHostOrABadPortGivesTheDefaultPort() {
        settings.setHarborServerAddress("relay.local");
        assertEquals(443, settings.getHarborServerPort());
        settings.setHarborServerAddress("relay.local:abc");
        assertEquals("relay.local", settings.getHarborServerHost());
        assertEquals(443, settings.getHarborServerPort());
    }
}
