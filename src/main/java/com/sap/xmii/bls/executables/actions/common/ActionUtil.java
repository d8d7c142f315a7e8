/*
 * Looks up a BLS credential by alias for the user running an action, logging every failure to that
 * action's log. A permission failure is rethrown to the caller, while any other lookup failure
 * yields null.
 */
package com.sap.xmii.bls.executables.actions.common;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;

public class ActionUtil {
	/**
	 * Returns null for a null or empty alias, for an alias the store does not know, or after a
	 * failed lookup, so callers must handle null.
	 */
	public static final Credential getCredentials(String alias, IActionInstance action)
	throws NoCredentialPermissionException {
		Credential credential= null; 
		
		if(!StringUtil.isNullOrEmpty(alias)) {
			try {
				credential= CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
				
				if(credential==null) {
					action.log(LogLevel.ERROR, "Credential alias '"+alias+"' does not exist");
				}
			} catch(NoCredentialPermissionException ncpe) {
				action.log(LogLevel.ERROR, "No Authorization to use credential for alias "+alias);
				throw ncpe;
			} catch(Exception e) {
				action.log(LogLevel.ERROR, "Unable to load credentials for alias "+alias);
			}
		} 
		
		return credential;
	}
}
