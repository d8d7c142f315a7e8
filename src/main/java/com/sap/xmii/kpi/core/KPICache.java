package com.sap.xmii.kpi.core;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;

/**
 * The enumeration KPICache provides caching of the KPI definitions. Clients of
 * the cache have immediate access to recently used KPI definitions.
 */
public enum KPICache implements MIICache {

	/**
	 * One and only the one instance of the KPICache.
	 */
	INSTANCE;

	/**
	 * Single application-wide cache of runtime KPI definitions, held by the enum constant.
	 */
	private static final Logger LOG = new Logger(KPICache.class);

	/**
	 * Arguments are a cache name, a size of 20, a lifetime of 30 * 60 * 1000 = 1,800,000 ms (30
	 * minutes), and a flag. Keep them in sync with startUp, which rebuilds the cache with the same
	 * values.
	 */
	private GenericCache cache = new GenericCache("KPICache", 20, 30 * 60L * 1000L, false);

	/**
	 * Returns the definition for the given KPI Object, <code>null</code> if the
	 * KPI Object is not present in the cache.
	 *
	 * @param name
	 *            UID for the KPI consisting of the filepath.
	 * @return The associated definition for this KPI Object.
	 */
	public RuntimeKPIDefinition getDefinition(String name) {
		// Definitions are keyed by their full file path.
		RuntimeKPIDefinition kpi = (RuntimeKPIDefinition) cache.getObject(name);
		//If the cached object exists, then restore its attributes
		if(kpi != null) {
			// Attributes saved by putDefinition are restored on every read, so a caller gets the
			// state that was cached rather than changes made by a previous caller.
			kpi.restoreAttributes();
		}
		return kpi;
	}

	/**
	 * Caches the given KPI Object definition to the cache.
	 *
	 * @param name
	 *            UID for the KPI consisting of the filepath.
	 * @param kpi
	 *            The KPI definition for the given KPI Object.
	 */
	public void putDefinition(String name, RuntimeKPIDefinition kpi) {
		if (kpi != null) {
			// Snapshots the attributes before storing, as the counterpart of restoreAttributes in
			// getDefinition. A null definition is still passed to the cache.
			kpi.cloneAttributes();
		}
		cache.putObject(name, kpi);
	}

	/**
	 * Carries out the life time checks and housekeeping all the cached
	 * definition objects
	 */
	public void performCacheCheck() {
		cache.performCacheCheck();
	}

	/**
	 * Shuts down this cache
	 */
	public synchronized void shutDown() {
		// After shutDown every method except startUp dereferences the null cache and throws
		// NullPointerException until startUp runs.
		cache.clear();
		cache = null;
	}

	/**
	 * Starts up this cache
	 */
	public synchronized void startUp() {
		// startUp only recreates the cache after shutDown, so calling it twice keeps the existing
		// entries.
		if(cache == null) {
			cache = new GenericCache("KPICache", 20, 30 * 60L * 1000L, false);
		}
	}

	/**
	 * Clears the cache.
	 */
	public void clear() {
		cache.clear();
	}

	/**
	 * Notifies all instances that their cached KPI definitions are to be
	 * cleared.
	 */
	public void clearInstanceCaches() {
		// A null file asks every instance to drop all of its KPI definitions, not just one entry.
		clearInstanceCaches(null);
	}

	/**
	 * Notification to all instances that requested definition is outdated
	 * 
	 * @param file full file path (key name) to be removed
	 */
	public void clearInstanceCaches(String file) {
		// Send failures are logged and swallowed, so callers cannot tell whether other instances
		// were notified.
		try {
			// This only sends a message. The local cache is not changed here.
			ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearKPI", file);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Returns the current state of the cache, this is used for analysis
	 *
	 * @return current state of the cache
	 */
	public String currentState() {
		return cache.toString();
	}

	/**
	 * Removes an entry from the cache.
	 *
	 * @param kpiPath
	 *            path of a KPI to be removed.
	 */
	public void remove(String kpiPath) {
		cache.removeObject(kpiPath);
	}

}
