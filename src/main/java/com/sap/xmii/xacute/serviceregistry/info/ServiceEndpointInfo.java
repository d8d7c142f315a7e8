package com.sap.xmii.xacute.serviceregistry.info;

/**
 * Container for UDDI Service Endpoint info.
 * NOTE: this fields are only part of the WSDL Binding Template.  WSDL biding templates DO NOT have keys (as service templates do)
 * 
 */
public class ServiceEndpointInfo {

	/**
	 * All fields start null and stay null until set; nothing here checks them.
	 */
	private String name = null;
	private String bindingWSDL = null;
	private String targetAddress = null;
	private String serviceName = null;
	
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the bindingWSDL
	 */
	public String getBindingWSDL() {
		return bindingWSDL;
	}
	/**
	 * @param bindingWSDL the bindingWSDL to set
	 */
	public void setBindingWSDL(String bindingWSDL) {
		this.bindingWSDL = bindingWSDL;
	}
	/**
	 * @return the targetAddress
	 */
	public String getTargetAddress() {
		return targetAddress;
	}
	/**
	 * @param targetAddress the targetAddress to set
	 */
	public void setTargetAddress(String targetAddress) {
		this.targetAddress = targetAddress;
	}
	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		// Holds the service a binding template belongs to, since the binding itself carries no key
		// to link back with.
		return this.serviceName;
	}
	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	
}
