/*
 * Process-wide enum singleton that keeps RuntimeMDODefinition objects by name in a GenericCache
 * and implements the MIICache lifecycle. shutDown drops the cache and startUp rebuilds it, so the
 * other methods need startUp after any shutDown.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;

public enum MDOCache implements MIICache {

    INSTANCE;
    private static final Logger LOG = new Logger(MDOCache.class);
    /**
     * Set to null by shutDown and recreated with the same arguments by startUp.
     */
    private GenericCache cache = new GenericCache("MDOCache", 20, 1800000L, false);


    public RuntimeMDODefinition getDefinition(String name) {
        return (RuntimeMDODefinition) cache.getObject(name);
    }

    public void putDefinition(String name, RuntimeMDODefinition def) {
        cache.putObject(name, def);
    }

    @Override
    public void performCacheCheck() {
        cache.performCacheCheck();
    }

    @Override
    public synchronized void shutDown() {
        // Synchronized with startUp so the two cannot interleave; the other methods are not
        // synchronized.
        cache.clear();
        cache = null;
    }

    @Override
    public synchronized void startUp() {
        if (cache == null) {
            cache = new GenericCache("MDOCache", 20, 1800000L, false);
        }
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public void clearInstanceCaches() {
        this.clearInstanceCaches(null);
    }

    @Override
    public void clearInstanceCaches(String file) {
        // Broadcasts a clearMDO request for the given file through ServiceUpdateMessageSender; the
        // no-argument form passes null. Failures are logged and not rethrown.
        try {
            ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearMDO", file);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    @Override
    public String currentState() {
        return cache.toString();
    }

    @Override
    public void remove(String file) {
        cache.removeObject(file);
    }

}
