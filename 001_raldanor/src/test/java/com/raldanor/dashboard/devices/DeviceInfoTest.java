/*
 * Checks that Gson fills DeviceInfo from its capitalised JSON keys and leaves fields whose keys
 * are absent null, so groupID and rooted must be reference types.
 */
package com.raldanor.dashboard.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class DeviceInfoTest {

    @Test
    public void readsTheKeysAndLeavesMissingOnesNull() {
        DeviceInfo info = new Gson().fromJson(
                "{\"PublicID\":\"p1\",\"DeviceNick\":\"kitchen\",\"AndroidAPI\":29,\"Online\":true}",
                DeviceInfo.class);
        assertEquals("p1", info.publicID);
        assertEquals("kitchen", info.deviceNick);
        assertEquals(Integer.valueOf(29), info.androidAPI);
        assertEquals(Boolean.TRUE, info.online);
        assertNull(info.groupID);
        assertNull(info.rooted);
    }
}
