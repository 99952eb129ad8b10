package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.dream.console.utils.ClientPrefs;
import com.google.common.collect.Lists;

import java.util.List;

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

    /** A new profile takes an id that no saved profile has, so it overwrites none. */
    @Test
    public void addingAProfileAfterRemovingAnotherKeepsEveryProfile() {
        ConnectProfile removed = ConnectProfile.makeNew("removed profile");
        ConnectProfile kept = ConnectProfile.makeNew("kept profile");
        removed.remove();
        profile = ConnectProfile.makeNew("added profile");
        List<String> names = Lists.newArrayList();
        for (ConnectProfile saved : ConnectProfile.list())
            names.add(saved.getName());
        kept.remove();
        assertTrue(names.toString(), names.contains("kept profile") && names.contains("added profile"));
    }
}
