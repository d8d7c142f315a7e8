package com.sap.xmii.system;

/**
 * Declares no methods; it only types what ManagerFactory stores.
 */
public interface IPluggableManager
{
	// marker interface for pluggable managers

}
