/*
 * Holds a process-wide cache of role-name sets keyed by server, inside a single enum constant so
 * every caller shares one GenericCache. Reads and writes log any exception, and reads return null
 * on a miss or a failure. shutDown drops the cache and startUp rebuilds it, so the other methods
 * need startUp after a shutDown.
 */
package com.sap.xmii.Illuminator.security;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;

import java.util.Set;

public enum ServerRoleCache implements MIICache
{
	INSTANCE;
	private static final Logger LOG = new Logger(ServerRoleCache.class, LogCategory.ILLUMINATOR);


	private GenericCache cache = new GenericCache("ServerRoleCache", 30, 
			 (30 * 60) * 1000L, false);

	/**
	 * Returns null both for a missing key and for any exception, so callers cannot tell the two
	 * apart; the stored object is cast unchecked.
	 */
	public Set<String> getRoles(String server) {
		try {
			Object obj = cache.getObject(server);
			if (obj == null) {
				return null;
			} 
			return (Set<String>)obj;

		} catch (Exception ex) {
			LOG.error("ServerRoleCache Error",ex);
		}
		return null;
	}

	/**
	 * A null set removes the server's entry instead of storing null.
	 */
	public void putRoles(String server,Set<String> roles) {
		try {
			if (roles == null) {
				cache.removeObject(server);
			} else {
				cache.putObject(server, roles);
			}
		} catch (Exception e) {
			LOG.error("ServerRoleCache Error",e);
		}
	}

	public void performCacheCheck() {
		cache.performCacheCheck();
	}

	public void clear() {
		cache.clear();
	}

	public void remove(String role) {
		cache.removeObject(role);
	}

	public synchronized void shutDown() {
		cache.clear();
		cache = null;
	}

	public synchronized void startUp() {
		if (cache == null) {
			cache = new GenericCache("ServerRoleCache", 30, 
					 (30 * 60) * 1000L, false);
		}
	}

	public void clearInstanceCaches() {
		clearInstanceCaches(null);
	}

	public void clearInstanceCaches(String file) {
		try {
			ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearServerRole", file);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	public String currentState()
	{
		return cache.toString();
	}

}
