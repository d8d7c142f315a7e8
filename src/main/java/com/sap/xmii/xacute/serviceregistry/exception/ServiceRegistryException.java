/*
 * Checked exception for service registry errors. Each constructor passes a cause, or a resource
 * key with none, one, two or an array of message arguments, straight to the matching
 * LocalizedException constructor.
 */
package com.sap.xmii.xacute.serviceregistry.exception;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Service Registry exceptions. Subclass from LocalizedException for proper resource-bundle message retrieval
 */
public class ServiceRegistryException extends LocalizedException {

	
	
	public ServiceRegistryException(Throwable exception) {
		super(exception);
		
	}
	
	public ServiceRegistryException(String key) {
		super(key);
	}
	
	public ServiceRegistryException(String key, Object arg) {
		super(key, arg);
	}
	
	public ServiceRegistryException(String resourceKey, Object arg1, Object arg2) {
		super(resourceKey, arg1, arg2);
	}
	
	public ServiceRegistryException(String resourceKey, Object[] args) {
		super(resourceKey, args);
	}
	
	
}
