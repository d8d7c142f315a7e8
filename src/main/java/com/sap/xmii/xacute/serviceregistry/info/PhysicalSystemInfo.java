/*
 * Mutable holder for a physical system's name, host, UDDI key, logical key and type; the type is
 * kept as a PhysicalSystemsEnum built from an integer code.
 */
package com.sap.xmii.xacute.serviceregistry.info;

/**
 * Container for UDDI Physical system info
 * 
 */
public class PhysicalSystemInfo {

	private String name = null;
	private String host = null;
	private String uddiKey = null;
	private String logicalKey = null;
	private PhysicalSystemsEnum typeEnum = null;
	

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getHost() {
		return host;
	}


	public void setHost(String host) {
		this.host = host;
	}


	
	public String getUDDIKey() {
		return uddiKey;
	}


	public void setUDDIKey(String key) {
		this.uddiKey = key;
	}


	public String getLogicalKey() {
		return logicalKey;
	}


	public void setLogicalKey(String logicalKey) {
		this.logicalKey = logicalKey;
	}

	/**
	 * Call setType before getType or getTypeString, since both dereference typeEnum, which is null
	 * until then; a code outside 0 to 5, such as 9, is stored as OTHER, so getType then returns 5.
	 */
	public void setType(int type){
		this.typeEnum = PhysicalSystemsEnum.getType(type);
	}

	public String getTypeString(){
		return typeEnum.getTypeName();
	}
	
	public int getType(){
		return typeEnum.getTypeCode();
	}

	
}
