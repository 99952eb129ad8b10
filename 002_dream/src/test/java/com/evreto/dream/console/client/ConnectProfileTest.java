package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;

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
    public void savedNamesAndPasswordAreTrimmed() {
        profile = ConnectProfile.makeNew("test profile");
        profile.setHostName(" localhost ");
        profile.setUserName("operator ");
        profile.setPassword(" secret ");
        profile.save();
        ConnectProfile read = ConnectProfile.getCurrent();
        assertEquals("localhost", read.getHostName());
        assertEquals("operator", read.getUserName());
        assertEquals("secret", read.getPassword());
    }
}
