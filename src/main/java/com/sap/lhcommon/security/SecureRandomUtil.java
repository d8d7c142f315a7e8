package com.sap.lhcommon.security;

import java.security.SecureRandom;

/**
 * Random numbers from one shared cryptographically strong generator.
 */
public class SecureRandomUtil
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRandomUtil()
    {
    }

    /**
     * A random number from 0 (included) to 1 (excluded).
     */
    public static double nextDouble()
    {
        return RANDOM.nextDouble();
    }
}
