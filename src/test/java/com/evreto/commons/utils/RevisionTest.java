package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RevisionTest {

    @Test
    public void parsesNumbersAndFallsBackToUnknown() {
        Revision r = Revision.parse("4.2.310");
        assertEquals("4.2.310", r.toString());
        assertEquals(4, r.getMajor());
        assertEquals("4.2.0", Revision.parse("4.2-beta").toString());
        assertEquals(0, Revision.parse("n/a").compareTo(Revision.getUnknown()));
        assertEquals(0, Revision.parse(null).compareTo(Revision.getUnknown()));
    }

    @Test
    public void comparesNumericallyAndCompatibilityIgnoresTheBuild() {
        assertTrue(Revision.parse("4.10.0").compareTo(Revision.parse("4.9.5")) > 0);
        assertTrue(Revision.parse("4.2.1").compareTo(Revision.parse("4.2.99")) < 0);
        assertEquals(0, Revision.parse("4.2.1").compareMinor(Revision.parse("4.2.99")));
        assertTrue(Revision.parse("4.3.0").compareMinor(Revision.parse("4.2.7")) > 0);
        assertTrue(Revision.parse("3.2.0").compareMinor(Revision.parse("4.2.0")) < 0);
    }
}
