package com.evreto.dream.console.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evreto.commons.utils.Environment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectFileStoreTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void cachedListComesBackUntilNuked() throws Exception {
        Environment.load(home.getRoot().getPath());
        assertNull(ObjectFileStore.get("users.model"));

        ObjectFileStore.put("users.model", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), ObjectFileStore.get("users.model"));

        ObjectFileStore.nuke("users.model");
        assertNull(ObjectFileStore.get("users.model"));
    }
}
