/*
 * Checks how VersionInfo.parseJVMVersion splits a java.runtime.version string into major, minor
 * and build numbers.
 */
package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The JVM version that DependencyManager checks at start-up, read from java.runtime.version.
 */
class VersionInfoTest {

    @Test
    void jvmVersionReadsTheLeadingDigitsOfEachElement() throws Exception {
        VersionInfo java17 = VersionInfo.parseJVMVersion("17.0.21+9-1-deb12u1-Debian");
        assertEquals(17, java17.getMajor());
        assertEquals(0, java17.getMinor());
        assertEquals(21, java17.getBuild());

        // In the older form, the third element 0_45 gives 0 from its leading digits, and the major
        // number is 1.
        VersionInfo java8 = VersionInfo.parseJVMVersion("1.8.0_45-b14");
        assertEquals(1, java8.getMajor());
        assertEquals(8, java8.getMinor());
        assertEquals(0, java8.getBuild());

        // A string without minor and build elements must throw.
        assertThrows(Exception.class, () -> VersionInfo.parseJVMVersion("17+35"));
    }
}
