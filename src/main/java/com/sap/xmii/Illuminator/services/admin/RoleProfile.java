/*
 * Writes the stored profile of the role named by the Group parameter as an XML document straight
 * to the servlet response stream, bypassing the builder. A missing Group is passed to
 * ErrorHandler. Any failure while loading or writing is only logged, and no message goes to the
 * message store.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * The RoleProfile class is responsible for retrieving a profile for a specified 
 * role within the system. 
 * 
 */
public class RoleProfile implements IRequestProcessor
{
    private static final Logger LOG = new Logger(RoleProfile.class,LogCategory.SERVICE);

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper)
    {
        HttpServletResponse resp = wrapper.getResponse();
        String sRole = wrapper.getParameters().getParameter("Group");
        if (sRole != null)
        {
            try 
            {
                // The profile is requested with type ROLE, the same type string ProfileEditor uses
                // for role profiles.
                Document doc = ProfileManager.getProfile(sRole,"ROLE");
                XMLHandler.outputXMLDoc(doc,resp.getOutputStream());
            }
            catch (Exception ex)
            {
                LOG.error("Error retrieving role profile",ex);
            }
        }
        else
        {
            ErrorHandler.handleError(RoleProfile.this,"NO_USER_MSG",null);
        }        
    }
}
