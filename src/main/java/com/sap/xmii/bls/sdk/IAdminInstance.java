/*
 * Administrative lookups: a remote connection's settings as a string map by name and type, a named
 * credential, and a localized string by area and scope, each of which may throw BlsException.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.storage.connections.RemoteConnectionType;

import java.util.Map;

public interface IAdminInstance {
	
	public abstract Map<String,String> getConnection(String connectionName, RemoteConnectionType connectionType) throws BlsException;
	
	public abstract NamedVariantData getCredential(String credentialName) throws BlsException;
	
	public abstract String getLocalizedString(String str, String area, String scope) throws BlsException;
}
