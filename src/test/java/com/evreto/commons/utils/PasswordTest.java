package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PasswordTest {

    @Test
    public void obfuscatedFormHidesThePasswordAndReversesToIt() {
        String plain = "s3cret-päss";
        String stored = Password.obfuscate(plain);
        assertFalse(stored.contains("s3cret"));
        assertEquals(stored, Password.obfuscate(plain));
        assertEquals(plain, Password.deobfuscate(stored));
        assertNull(Password.deobfuscate(null));
    }
}
