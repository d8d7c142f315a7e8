package com.sap.xmii.bls.engine;

/**
 * used to provide a interface for clearing caches on demand
 */
public interface ICacheComponents
{
	/**
	 * Method to clear cache
	 */
	public void clearCache();
}
