/*
 * Holds one service definition read from a services registry as a plain mutable bean: every field
 * starts null and is only set and read through its own setter and getter, with no checks or
 * conversion.
 */
package com.sap.xmii.xacute.serviceregistry.info;

/**
 * A service definition found in the services registry: its name and namespace, technical name,
 * description and documentation, its registry keys, the WSDL it is described by and the physical
 * system that offers it.
 */
public class ServiceDefinitionInfo {
	private String name;
	private String namespace;
	private String technicalName;
	private String description;
	private String documentation;
	/**
	 * The UDDI key and the logical key are kept apart; neither is derived from the other here.
	 */
	private String uddiKey;
	private String logicalKey;
	/**
	 * The WSDL location is kept as a plain string; nothing here parses or checks it as a URL.
	 */
	private String wsdlURL;
	/**
	 * The setter stores the reference it is given, so later changes to that PhysicalSystemInfo
	 * show through this object.
	 */
	private PhysicalSystemInfo physicalSystem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getTechnicalName() {
		return technicalName;
	}

	public void setTechnicalName(String technicalName) {
		this.technicalName = technicalName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getUddiKey() {
		return uddiKey;
	}

	public void setUddiKey(String uddiKey) {
		this.uddiKey = uddiKey;
	}

	public String getLogicalKey() {
		return logicalKey;
	}

	public void setLogicalKey(String logicalKey) {
		this.logicalKey = logicalKey;
	}

	public String getWsdlURL() {
		return wsdlURL;
	}

	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	public PhysicalSystemInfo getPhysicalSystem() {
		return physicalSystem;
	}

	public void setPhysicalSystem(PhysicalSystemInfo physicalSystem) {
		this.physicalSystem = physicalSystem;
	}
}
