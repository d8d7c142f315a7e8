/*
 * Wraps a caller-supplied string map as connection properties and returns that same map object
 * from toMap, so later changes to it show through both. The crConnType value is kept separately
 * and is not part of the map.
 */
package com.sap.xmii.storage.connections;

import java.util.Map;

public class CRConnProperties implements ConnProperties{
	
	private String crConnType = "";
	public static final String CR_CONN_TYPE = "CRCONNECTIONTYPE";
	/**
	 * Stays null after the no-argument constructor, so toMap then returns null.
	 */
	public Map<String, String>	connProps = null;
	

	public CRConnProperties() {
	}
	
	public CRConnProperties(Map <String,String> params){
		connProps = params;
	}

	@Override
	public Map<String, String> toMap() {
		return connProps;
	}
	
	public String getCrConnType() {
		return crConnType;
	}

	public void setCrConnType(String crConnType) {
		this.crConnType = crConnType;
	}
}
