package com.sap.lhcommon.util;

/**
 * A value kept together with the key it is filed under. Entries sort by their keys.
 */
public class KeyedEntry implements Comparable<KeyedEntry>
{
    private final String key;
    private Object entry;

    public KeyedEntry(String key, Object entry)
    {
        this.key = key;
        this.entry = entry;
    }

    public String getKey()
    {
        return key;
    }

    public Object getEntry()
    {
        return entry;
    }

    public void setEntry(Object entry)
    {
        this.entry = entry;
    }

    public int compareTo(KeyedEntry other)
    {
        return key.compareTo(other.key);
    }
}
