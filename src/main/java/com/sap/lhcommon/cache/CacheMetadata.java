package com.sap.lhcommon.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * What a GenericCache knows about one entry: when it was entered, when it expires, how often it
 * was read, and properties the owner of the cache attached to it.
 */
public class CacheMetadata
{
    private final long timeEntered;
    private long expiration;
    private long timesUsed = 0;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    CacheMetadata(long timeEntered, long expiration)
    {
        this.timeEntered = timeEntered;
        this.expiration = expiration;
    }

    public long getTimeEntered()
    {
        return this.timeEntered;
    }

    /**
     * Returns the time (milliseconds since 1970) after which the entry is dropped.
     */
    public long getExpiration()
    {
        return this.expiration;
    }

    public long getTimesUsed()
    {
        return this.timesUsed;
    }

    void setExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    void used()
    {
        this.timesUsed++;
    }

    Map<String, Object> getProperties()
    {
        return this.properties;
    }
}
