package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.dream.console.utils.ClientPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectProfileTest {
    private int current;
    private ConnectProfile profile;

    @Before
    public void keepCurrent() {
        current = ClientPrefs.getInteger("currentProfile", -1);
    }

    @After
    public void restoreCurrent() {
        if (profile != null) profile.remove();
        ClientPrefs.putInteger("currentProfile", current);
    }

    @Test
    public void savedProfileReadsBackAndRemoveDropsIt() {
        profile = ConnectProfile.makeNew("test profile");
        profile.setHostName(" localhost ");
        profile.setPortNumber(8080);
        profile.setUserName("operator ");
        profile.setPassword("secret");
        profile.setRemember(true);
        profile.setUseProxy(true);
        profile.save();

        ConnectProfile read = ConnectProfile.getCurrent();
        assertEquals("test profile", read.getName());
        assertEquals("localhost", read.getHostName());
        assertEquals(8080, read.getPortNumber());
        assertEquals("operator", read.getUserName());
        assertEquals("secret", read.getPassword());
        assertTrue(read.isRemember() && read.isUseProxy());

        int before = ConnectProfile.list().size();
        profile.remove();
        assertEquals(before - 1, ConnectProfile.list().size());
        profile = null;
    }
}
