/*
 * Checks that the firmware version parser fills missing parts with zero, drops a release-candidate
 * suffix and rejects text without numbers. It also checks that comparison goes part by part as
 * integers.
 */
package com.estimote.managemet_sdk.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Firmware versions parse and order. */
public class VersionTest {

    private static void assertVersion(String text, int major, int minor, int patch) {
        Version version = Version.Companion.fromString(text);
        // Joining the three parts into one string lets a single assertion, labelled by the input,
        // report every part at once; for "4.13" the expected text is 4.13.0.
        assertEquals(text, major + "." + minor + "." + patch, version.getMajor() + "." + version.getMinor() + "." + version.getPatch());
    }

    @Test
    public void parsesPlainPatchAndReleaseCandidateVersions() {
        assertVersion("4.13", 4, 13, 0);
        assertVersion("10.10.20", 10, 10, 20);
        assertVersion("3.2.1-RC1", 3, 2, 1);
        assertThrows(IllegalArgumentException.class, () -> Version.Companion.fromString("firmware"));
    }

    @Test
    public void ordersVersionsByNumber() {
        // 1.9 sorts before 1.10 because the minor parts compare as the numbers 9 and 10, not as
        // text.
        assertTrue(Version.Companion.fromString("1.9").compareTo(Version.Companion.fromString("1.10")) < 0);
        assertEquals(1, Version.Companion.compareStrings("2.0", "1.9.9"));
        assertEquals(-1, Version.Companion.compareStrings("1.2.3", "1.2.4"));
        // The missing patch counts as zero and the RC suffix is ignored, so both sides become
        // 1.2.0 and compare equal.
        assertEquals(0, Version.Companion.compareStrings("1.2-RC2", "1.2.0"));
    }
}
