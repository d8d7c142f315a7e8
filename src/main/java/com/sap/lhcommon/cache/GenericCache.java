package com.sap.lhcommon.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named in-memory cache of objects by key. It holds at most maxEntries objects, dropping the
 * one least recently used when a new one comes in, and each entry expires maxTime milliseconds
 * after it was entered: an expired entry is no longer returned and is removed on the next read
 * of it or the next performCacheCheck. The calcSize flag is kept for the cache's description
 * only. All methods are synchronized.
 */
public class GenericCache
{
    private final String name;
    private final int maxEntries;
    private long maxTime;
    private final boolean calcSize;

    private final LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>(16, 0.75f, true);
    private final Map<String, CacheMetadata> metadata = new LinkedHashMap<String, CacheMetadata>();

    public GenericCache(String name, int maxEntries, long maxTime, boolean calcSize)
    {
        this.name = name;
        this.maxEntries = maxEntries;
        this.maxTime = maxTime;
        this.calcSize = calcSize;
    }

    /**
     * Sets the lifetime of entries entered from now on.
     */
    public synchronized void setMaxTime(long maxTime)
    {
        this.maxTime = maxTime;
    }

    public synchronized void putObject(String key, Object value)
    {
        long now = System.currentTimeMillis();
        this.objects.put(key, value);
        this.metadata.put(key, new CacheMetadata(now, now + this.maxTime));
        while (this.objects.size() > this.maxEntries && this.maxEntries > 0)
        {
            String eldest = this.objects.keySet().iterator().next();
            removeObject(eldest);
        }
    }

    /**
     * Returns the object of the key, or null when there is none or it has expired.
     */
    public synchronized Object getObject(String key)
    {
        if (!contains(key))
            return null;
        this.metadata.get(key).used();
        return this.objects.get(key);
    }

    /**
     * True when the cache holds an unexpired object of the key.
     */
    public synchronized boolean contains(String key)
    {
        CacheMetadata meta = this.metadata.get(key);
        if (meta == null)
            return false;
        if (meta.getExpiration() < System.currentTimeMillis())
        {
            removeObject(key);
            return false;
        }
        return true;
    }

    public synchronized void removeObject(String key)
    {
        this.objects.remove(key);
        this.metadata.remove(key);
    }

    public synchronized void clear()
    {
        this.objects.clear();
        this.metadata.clear();
    }

    /**
     * Removes the expired entries.
     */
    public synchronized void performCacheCheck()
    {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, CacheMetadata>> it = this.metadata.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, CacheMetadata> entry = it.next();
            if (entry.getValue().getExpiration() < now)
            {
                this.objects.remove(entry.getKey());
                it.remove();
            }
        }
    }

    /**
     * Returns the keys of the entries, in the order they were entered.
     */
    public synchronized List<String> getKeys()
    {
        return new ArrayList<String>(this.metadata.keySet());
    }

    public synchronized CacheMetadata getMetaData(String key)
    {
        return this.metadata.get(key);
    }

    /**
     * Returns a property attached to the entry, or null.
     */
    public synchronized Object getMetadataProperty(String key, String property)
    {
        CacheMetadata meta = this.metadata.get(key);
        return (meta == null) ? null : meta.getProperties().get(property);
    }

    /**
     * Attaches a property to the entry; nothing happens when there is no entry of the key.
     */
    public synchronized void setMetadataProperty(String key, String property, Object value)
    {
        CacheMetadata meta = this.metadata.get(key);
        if (meta != null)
            meta.getProperties().put(property, value);
    }

    @Override
    public synchronized String toString()
    {
        return this.name + " [entries=" + this.objects.size() + ", maxEntries=" + this.maxEntries + ", maxTime="
            + this.maxTime + "ms, calcSize=" + this.calcSize + "]";
    }
}
