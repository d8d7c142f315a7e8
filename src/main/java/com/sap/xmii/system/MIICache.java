/*
 * Lifecycle, periodic check, clearing whole or by id, and state reporting for a cache.
 */
package com.sap.xmii.system;

public interface MIICache {
	public void performCacheCheck();
	public void startUp();
	public void shutDown();
	public void clear();
	public void remove(String id);
	public void clearInstanceCaches();
	public void clearInstanceCaches(String id);
	public String currentState();
}
