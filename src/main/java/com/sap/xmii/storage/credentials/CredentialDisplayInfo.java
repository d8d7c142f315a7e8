package com.sap.xmii.storage.credentials;

import java.io.Serializable;

/**
 * The type Credential display info.
 */
public class CredentialDisplayInfo implements Serializable{
    private static final long serialVersionUID = 4825774782004919503L;
    private CredentialInfo credentialInfo = null;
    private String userName = null;
    private boolean editPermission = false;
    
    /**
     * Gets user name.
     *
     * @return the user name
     */
    public String getUserName(){
        return this.userName;
    }

    /**
     * Sets user name.
     *
     * @param credential the credential
     */
    public void setUserName(String credential){
        this.userName = credential;
    }

    /**
     * Gets credential info.
     *
     * @return the credential info
     */
    public CredentialInfo getCredentialInfo(){
        return this.credentialInfo;
    }

    /**
     * Sets credential info.
     *
     * @param credentialInfo the credential info
     */
    public void setCredentialInfo(CredentialInfo credentialInfo){
        this.credentialInfo = credentialInfo;
    }

    /**
     * Has edit permission boolean.
     *
     * @return the boolean
     */
    public boolean hasEditPermission(){
    	return this.editPermission;
    }

	/**
	 * Sets edit permission.
	 *
	 * @param userName the user name
	 */
	public void setEditPermission(String userName){
    	// setCredentialInfo must be called first, and the creator must be non-null, or this throws
    	// a NullPointerException.
    	String createdBy = this.credentialInfo.getCreatedBy();
    	// Only the creator, compared by exact and case-sensitive string equality, gets edit
    	// permission.
    	this.editPermission = createdBy.equals(userName);
    }
}
