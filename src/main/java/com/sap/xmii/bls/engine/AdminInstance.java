/*
 * Gives a running transaction administrative lookups: connection properties by name and type,
 * credentials resolved for the transaction's user, and localized strings. The user, captured once
 * at construction from the parent transaction instance, is the only state kept, and credential
 * lookups depend on it. Lookup failures, including a missing entry, surface as BlsException
 * carrying only the underlying message.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.sdk.IAdminInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;

import java.io.Serializable;
import java.util.Map;

/**
 * This class represents an administrative instance.
 * It contains all the data that an instance of a transaction
 * might need.
 * 
 *
 */
public class AdminInstance implements IAdminInstance, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set from the parent transaction at construction; getCredential scopes every lookup to this
	 * user.
	 */
	private User user;

	/**
	 * Creates a new AdminInstance object.
	 * 
	 * @param instance
	 *            the parent transaction instance.
	 * @param node
	 *            the action this instance belongs to.
	 */
	public AdminInstance(ITransactionInstance instance,
			ReflectiveAction node) {
		user = instance.getUser();
	}

	@Override
	public Map<String, String> getConnection(String name, RemoteConnectionType type) throws BlsException{
	    Map<String, String> props = null;
	    try{
	        props = ConnectionStoreManager.getProperties(name, type);
	        // A null result means no entry exists; the BlsException thrown here is caught below
	        // and rethrown with the same message.
	        if( props == null ){
	            throw new BlsException("Unable to find credential alias with name "+name);
	        }
	        return props;
        } catch (Exception e){
            // Any store failure is rewrapped with only its message, so callers deal with one
            // exception type.
            throw new BlsException(e.getMessage());
        }
	}

	@Override
	public NamedVariantData getCredential(String aliasName) throws BlsException {
		try{
			// The lookup is limited to BLS credentials visible to the captured user.
			Credential credential = CredentialStoreManager.lookup(aliasName, CredentialType.BLS, user);
			if( credential == null ){
				throw new BlsException("Unable to find credential alias with name "+aliasName);
			}
			// Pairs the stored username with its password.
			return new NamedVariantData(credential.getUsername(), credential.getPassword());
		} catch (Exception e){
			throw new BlsException(e.getMessage());
		}
	}

	@Override
	public String getLocalizedString(String language, String project, String key) throws BlsException {
		// A new localizer is built on each call for the requested language.
		UserLocalizer localizer = new UserLocalizer(language);
		return localizer.getLocalizedString(project, key);
	}
}
