package com.sap.hana.dbprovider.util;

import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Get version info for dbprovider package.
 */
public class VersionInfo
{
    private static boolean initialized = false;

    private static String build = "unknown";

    private static String commitHash = "unknown";

    // CHECKSTYLE:OFF hidden static variable
    private final static String resourceName = "/com/sap/hana/dbprovider/util/VersionInfo.class";
    // CHECKSTYLE:ON

    /**
     * Get short version string.
     * 
     * @return Build identifier.
     */
    public static String getBuild()
    {
        if( !VersionInfo.initialized )
        {
            VersionInfo.initialize();
        }
        return build;
    }

    /**
     * Get commit hash.
     * 
     * @return Commit hash.
     */
    public static String getCommitHash()
    {
        if( !VersionInfo.initialized )
        {
            VersionInfo.initialize();
        }
        return commitHash;
    }

    /**
     * Expects the MANIFEST.MF file to exist in the 'META-INF' subdirectory.
     */
    private static void initialize()
    {
        try
        {
            Class<?> clazz = VersionInfo.class;
            String r = clazz.getResource(resourceName).toString();
            r = r.substring(0, r.indexOf(resourceName)) + "/META-INF/MANIFEST.MF";
            Manifest m = new Manifest(new URL(r).openStream());
            Attributes attrs = m.getMainAttributes();
            build = attrs.getValue("Bundle-Version");
            commitHash = attrs.getValue("Commit-Hash");
        }
        catch( Throwable t )
        {
            initialized = false;
        }
        finally
        {
            initialized = true;
        }
    }
}
