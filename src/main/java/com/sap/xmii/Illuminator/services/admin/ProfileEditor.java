/*
 * Saves a user or role profile sent as XML in the Payload parameter. processRequest reads the
 * Group name and the Type, infers the type from whichever stored profile already exists when Type
 * is absent, and rejects the request with a fatal message if either is still missing.
 * processProfile then parses the payload into a DOM document and passes it to ProfileManager along
 * with the session user's name. Each outcome either adds a message and opens and closes an empty
 * query on the builder, or is handed to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

/**
 * The ProfileEditor handles requests to save a user or role profile.
 * The profile is passed in as XML within the request and handed to the ProfileManager for storage.
 * 
 */
public class ProfileEditor implements IRequestProcessor
{
    private static final Logger LOG = new Logger(ProfileEditor.class,LogCategory.SERVICE);
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) 
    {
        String name = data.getParameters().getParameter("Group");
        String type = data.getParameters().getParameter("Type");
        // When no Type is given, an existing USER profile wins over a ROLE profile of the same
        // name. If neither exists, or the lookup throws, type stays null and the request fails
        // below with a missing Type message.
        if (type == null)
        {
            try
            {
                if (ProfileManager.exists("USER",name))
                {
                    type = "USER";
                }
                else if (ProfileManager.exists("ROLE",name))
                {
                    type = "ROLE";
                }
            }
            catch (Exception ignore)
            {}
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Process profile for [name=" + name + ",type=" + type + "]");
        }
        // The name is checked before the type, so a request that lacks both reports only the
        // missing Group parameter.
        if (name == null)
        {
            data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("MISSING_PARAMETER", "Group"));
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();       
        }
        else if (type == null)
        {
            data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("MISSING_PARAMETER", "Type"));
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        }
        else
        {
            processProfile(name,type,data);
        }
    }

    /**
     * Saves the profile passed in the request payload.
     * 
     * @param name
     * @param type
     * @param data
     */
    private void processProfile(String name,String type,QueryData data)
    {
        String sContent = data.getParameters().getParameter("Payload");
        if (sContent != null)
        {
            try
            {
                Document doc = XMLHandler.createDocument(sContent);
                // A false result from saveProfile is reported as an XML processing error and is
                // not thrown. A parse failure or any exception from saving goes to the catch below
                // instead.
                if (ProfileManager.saveProfile(name,type,doc,SessionHandler.getUsername(data.getRequest())))
                {
                    data.getMessageStore().addMessage("Successful");
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();       
                }
                else
                {
                    String msg = LocalizationManager.getErrorMessage("XML_PROCESSING_ERROR");
                    data.getMessageStore().addFatalMessage(msg);
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                }
            }
            catch (Exception ex)
            {
                // This path and the missing Payload path below leave the builder untouched and
                // report through ErrorHandler, the first with the profile name and the second with
                // the parameter name.
                ErrorHandler.handleError(ProfileEditor.this,"XML_READ_ERROR",name);
            }
        }
        else
        {
            ErrorHandler.handleError(ProfileEditor.this,"MISSING_PARAMETER","Payload");
        }
    }
}
