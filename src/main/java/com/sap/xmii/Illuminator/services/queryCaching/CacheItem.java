/*
 * Read-only record of one cache entry, holding its id, its creation and expiry times, and the
 * parameters that later requests must equal to reuse it.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.xmii.Illuminator.system.InputParams;

import java.sql.Timestamp;
import java.util.Date;

public class CacheItem {
	private int ID;
	private Date created, expiration;
	private InputParams params;

	public CacheItem(int ID, Timestamp created, Timestamp expiration, InputParams params) {
		super();
		this.ID = ID;
		this.created = created;
		this.expiration = expiration;
		this.params = params;
	}

	public int getID() { 
		return ID;
	}

	public Date getCreated() { 
		return created;
	}

	public Date getExpiration() { 
		return expiration;
	}

	public InputParams getParams() { 
		return params;
	}

	/**
	 * An entry whose expiry equals the current millisecond already counts as expired.
	 */
	public boolean isExpired() {
		return (expiration.getTime() <= System.currentTimeMillis());
	}
}
