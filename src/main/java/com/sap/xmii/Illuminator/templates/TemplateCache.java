/*
 * Keeps an application-wide singleton cache of Template objects keyed by template name, backed by
 * one GenericCache. shutDown clears and nulls that cache and startUp rebuilds it only when it is
 * null, so the other methods need startUp to run after any shutDown. clearInstanceCaches does not
 * touch the local cache; it sends a "clearTemplate" message through ServiceUpdateMessageSender.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;

/**
 * Cache for Illuminator templates.
 */
public enum TemplateCache implements MIICache {

    INSTANCE; // singleton

    private static final Logger LOG = new Logger(TemplateCache.class, LogCategory.ILLUMINATOR);

    /**
     * Reassigned only in the synchronized shutDown and startUp; the other methods read it without
     * locking and throw NullPointerException while it is null.
     */
    private GenericCache cache = new GenericCache("TemplateCache",
            100,
            1000 * 60 * 30L,
            false);

    /**
     * Gets template by name.
     *
     * @param name - template name.
     * @return template definition.
     */
    public Template getTemplate(String name) {
        return (Template) cache.getObject(name);
    }

    /**
     * Puts new template into the cache.
     *
     * @param name - template name.
     * @param def  - template definition.
     */
    public void putTemplate(String name, Template def) {
        cache.putObject(name, def);
    }

    @Override
    public void performCacheCheck() {
        cache.performCacheCheck();
    }

    @Override
    public synchronized void shutDown() {
        cache.clear();
        cache = null;
    }

    @Override
    public synchronized void startUp() {
        // The null check keeps entries when startUp runs on a live cache; the arguments match the
        // field initializer.
        if (cache == null) {
            cache = new GenericCache("TemplateCache",
                    100,
                    1000 * 60 * 30L,
                    false);
        }
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public void remove(String name) {
        cache.removeObject(name);
    }

    @Override
    public void clearInstanceCaches() {
        // Passes a null name, which the message then carries unchanged.
        clearInstanceCaches(null);
    }

    @Override
    public void clearInstanceCaches(String name) {
        // Send failures are only logged, so callers never see an exception.
        try {
            ServiceUpdateMessageSender.getInstance().sendMessage(
                    "CACHE_MANAGER",
                    "clearTemplate",
                    name);
        }
        catch (Exception ex) {
            LOG.error(ex);
        }
    }

    @Override
    public String currentState() {
        return cache.toString();
    }
}
