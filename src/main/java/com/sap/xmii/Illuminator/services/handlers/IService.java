package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

/**
 * IService is the interface implemented by the Illuminator services.
 */
public interface IService extends IRequestProcessor {

	/**
	 * @return Name of the service used for identification.
	 */
	public String getServiceName();

	/**
	 * Determines if the service is to be visible to the user. A SYSTEM
	 * service only returns false.
	 * @return Boolean indicating if the service is hidden or can be listed.
	 */
	public boolean isListable();

}
