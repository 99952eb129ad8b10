package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.Rate;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvironmentTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void savedSettingsReloadTypedAndMissingOnesGiveDefaults() throws Exception {
        String dir = home.getRoot().getPath();
        Environment.load(dir);
        Environment.setString("a.int", "42");
        Environment.setString("a.long", "3000000000");
        Environment.setString("a.flag", "TRUE");
        Environment.setString("a.text", "x = y");
        Environment.setString("com.evreto.server.web.rest.rateDailyRangeLimit", "2");
        Environment.save();

        Environment.load(home.getRoot().getPath());
        assertEquals(42, Environment.getInteger("a.int", 0));
        assertEquals(3000000000L, Environment.getLong("a.long", 0));
        assertTrue(Environment.getBoolean("a.flag", false));
        assertEquals("x = y", Environment.getString("a.text", null));
        assertEquals(7, Environment.getInteger("a.text", 7));
        assertEquals(5L, Environment.getLong("missing", 5));
        assertEquals(new File(dir, "maps").getPath(), Environment.getMapsDirectoryName());
        // Rate reads its query limits from the settings, in days
        assertEquals(2 * 86400000L, Rate.Daily.getRestLimit());
        assertEquals(7 * 86400000L, Rate.Hourly.getRestLimit());
    }
}
