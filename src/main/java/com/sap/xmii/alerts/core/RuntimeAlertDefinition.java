/*
 * Represents an alert definition loaded from a stored XML file, adding a file id, the file path, a
 * deployed flag and the logged-in user. createInstance builds one by setting the path, filling the
 * fields from the XML through AlertUtilities and then letting AlertManager check the deployed
 * status. getCurrentSecurityRoles reads the reader and writer roles as a pair with no nulls.
 */
package com.sap.xmii.alerts.core;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PathBasic;

import org.w3c.dom.Document;

public class RuntimeAlertDefinition extends AlertDefinition
{

    private static Logger LOG = new Logger(RuntimeAlertDefinition.class);

    private long fileId;

    private String fullPath;

    private boolean isDeployed = false;
    private User loggedInUser = null;
    

    public long getFileId()
    {
        return fileId;
    }

    public void setFileId(long fileId)
    {
        this.fileId = fileId;
    }
    
    @Override
    public void setDeployed(boolean b)
    {
        isDeployed = b;
    }

    @Override
    public boolean isDeployed()
    {
        return isDeployed;
    }

    public String getFullPath()
    {
        return fullPath;
    }

    public void setFullPath(String fullPath)
    {
        this.fullPath = fullPath;
    }

    /**
     * Returns {readerRoles, writerRoles}. For a deployed definition the getters are first called
     * inside a try that logs any exception. If that call failed, or if both roles came back null,
     * the getters are called again outside the try, so a second failure propagates. Null roles
     * become empty strings, so a definition with no roles gives {"", ""}.
     */
    public String[] getCurrentSecurityRoles() {
    	String readerRoles = null;
    	String writerRoles = null;
    	boolean found = false;
    	if (isDeployed()) {
	    	try {
	    		readerRoles = getReaderRoles();
	    		writerRoles = getWriterRoles();
	    		found = true;
	    	}
	    	catch (Exception ex) {
	    		LOG.error("Could Not Determine Customized Security Roles For " + this, ex);	
	    	}
    	}
    	if (!found || (readerRoles == null && writerRoles == null)) {
    		readerRoles = getReaderRoles();
    		writerRoles = getWriterRoles();
    	}
    	
    	if (readerRoles == null)
    		readerRoles = "";
    	
    	if (writerRoles == null)
    		writerRoles = "";
    	
    	return new String[] {readerRoles,writerRoles};
    }
    
    /**
     * Prints this class's fields in brackets, followed by the superclass's text.
     */
    @Override
    public String toString() {
    	String str = super.toString();
    	StringBuffer buf = new StringBuffer();
    	buf.append("[ fileId=" + getFileId());
    	buf.append(", fullPath=" + getFullPath());
    	buf.append(", isDeployed=" + isDeployed());
    	buf.append(", loggedInUser=" + getLoggedInUser());
    	return buf.toString() + " " + str;
    	
    }
    
    /**
     * Throws whatever the XML conversion or the deployed check throws; the deployed check runs
     * only after the definition has been filled from the XML.
     */
    public static RuntimeAlertDefinition createInstance(PathBasic path, String fullFilePath, Document xmlDefinition) throws Exception
	{
        RuntimeAlertDefinition definition = new RuntimeAlertDefinition();
        definition.setFullPath(fullFilePath);
		AlertUtilities.xmlToDefinition(xmlDefinition, definition);
        // Determine whether this definition is already deployed
        if ( LOG.isDebugEnabled() )
        	LOG.debug("Alert Definition Save: " + fullFilePath + " Checking Deployed Status"); 
        AlertManager.checkDeployedStatus(path, definition);
        return definition;
	}

    public User getLoggedInUser() {
		return loggedInUser;
	}

	public void setLoggedInUser(User loggedInUser) {
		this.loggedInUser = loggedInUser;
	}
}
