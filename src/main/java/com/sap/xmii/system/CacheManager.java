/*
 * Keeps a single registry of MIICache instances. Registering starts a cache and unregistering
 * shuts it down. The check and clear methods walk every registered cache in list order. The
 * registry is a plain ArrayList.
 */
package com.sap.xmii.system;

import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;

import java.util.ArrayList;
import java.util.List;

public enum CacheManager {
	INSTANCE;

	private final static Logger LOG = new Logger(CacheManager.class, LogCategory.BASE);
	private List<MIICache> caches = new ArrayList<MIICache>();
	
	public void performCacheChecks() {
		for ( MIICache cache : caches ) {
			cache.performCacheCheck();
			if ( LOG.isDebugEnabled() ) {
				LOG.debug( "cache check status: " + cache.currentState() );
			}
		}
	}
	
	public void registerCache( MIICache cache ) {
		// startUp runs even for an already registered cache; the contains check stops duplicates,
		// so each cache is checked once per pass.
		cache.startUp();
		if ( !caches.contains( cache ) ) {
			caches.add( cache );
		}
	}
	
	public void unregisterCache( MIICache cache ) {
		if ( caches.contains( cache ) ) {
			caches.remove( cache );
		}
		// Runs even for a cache that was never registered.
		cache.shutDown();
	}
	
	public void unregisterAllCaches() {
		for ( MIICache cache : caches ) {
			cache.shutDown();
		}
		// Cleared after the loop, because removing while iterating would throw
		// ConcurrentModificationException.
		caches.clear();
	}
	
	public void clearAllCaches() {
		for ( MIICache cache : caches ) {
			cache.clear();
		}
	}

	/**
	 * Sends the service update message that clears all caches.
	 */
	public final static void sendClearAllCacheMessage() throws Exception
	{
		// Sends null for both mode and file, unlike AbstractCache, which sends its CLEAR_MODE.
		ServiceUpdateMessageSender.getInstance().sendMessage( "CACHE_MANAGER", null, null );
	}

}
