/*
 * Lists the users with active sessions in one dataset. Each row holds the login name, full name,
 * email address, creation time, last access time and expiration time. processRequest stores the
 * builder in a field and brackets process with QueryBegin and QueryComplete. process then writes
 * the dataset, with column headers localized through the requester's session localizer.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

/**
 * The SessionList class implements a processor that gets a list of the users with active sessions.
 */
public class SessionList implements IRequestProcessor
{
    /**
     * This field is assigned in processRequest before process reads it, so process must not run
     * first.
     */
    IDataConsumer builder;
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper)
    {
        builder = wrapper.getBuilder();
        builder.QueryBegin();
        process(wrapper.getRequest());
        builder.QueryComplete();
    }

    /**
     * Creates the metadata objects describing the response for the request.
     * 
     * @return  The meta data objects describing the request.
     */
    private MetaData [] createMetaData(HttpServletRequest request)
    {
        Localizer localizer = SessionHandler.getLocalizer(request);
        // The six columns must match, in order, the six Print calls in process: three CHAR
        // columns, then three TIMESTAMP columns.
        MetaData[] metaData = new MetaData[6];
        metaData[0] = new MetaData(localizer.getLabel("XCOL_LOGIN_NAME"));
        metaData[0].setSQLDataType(Types.CHAR);
        metaData[1] = new MetaData(localizer.getLabel("XCOL_FULL_NAME"));
        metaData[1].setSQLDataType(Types.CHAR);
        metaData[2] = new MetaData(localizer.getLabel("XCOL_EMAIL_ADDRESS"));
        metaData[2].setSQLDataType(Types.CHAR);
        metaData[3] = new MetaData(localizer.getLabel("XCOL_CREATED"));
        metaData[3].setSQLDataType(Types.TIMESTAMP);
        metaData[4] = new MetaData(localizer.getLabel("XCOL_LAST_ACCESS_TIME"));
        metaData[4].setSQLDataType(Types.TIMESTAMP);
        metaData[5] = new MetaData(localizer.getLabel("XCOL_EXPIRATION"));
        metaData[5].setSQLDataType(Types.TIMESTAMP);
        return metaData;
    }
    
    /**
     * Outputs a row for each user with an active session.
     * @param request The request used to localize the column names.
     */
    private void process(HttpServletRequest request)
    {
        builder.DatasetStart();
        builder.ProcessMetaData(createMetaData(request));
        User[] users = SessionHandler.getActiveSessionUsers();
        for (int i = 0; i < users.length; i++)
        {
            // Null entries in the user array produce no row.
            if (users[i] == null)
            {
                // Do nothing
            }
            else
            {
                builder.DataBegin();
                builder.PrintString(users[i].getName());
                // Full name and email are read from the user properties "FullName" and
                // "EmailAddress1".
                builder.PrintString(users[i].getProperty("FullName"));
                builder.PrintString(users[i].getProperty("EmailAddress1"));
                builder.PrintTimestamp(users[i].getCreated());
                builder.PrintTimestamp(users[i].getLastAccess());
                // Expiration is the last access plus the maximum timeout interval; for example,
                // last access 1000 with an interval of 300 prints 1300.
                builder.PrintTimestamp(users[i].getLastAccess()+users[i].getMaxTimeoutInterval());
                builder.DataEnd();
            }
        }
        builder.DatasetEnd();
    }
}
