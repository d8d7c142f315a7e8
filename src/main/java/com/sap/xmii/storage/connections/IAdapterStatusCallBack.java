package com.sap.xmii.storage.connections;

/**
 * interface to receive status notifications from adapters.
 *      
 */
public interface IAdapterStatusCallBack {
	/**
	 * The meaning of iCode is defined by each adapter that calls this method.
	 */
	public void notify( int iCode );
}
