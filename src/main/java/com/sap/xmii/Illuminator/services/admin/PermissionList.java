package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.ServerPermissionManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class processes queries for permission lists.  The only queries currently supported are for the 'ServerPermissionMaps' method, 
 * in which case a list of server method and acceptable role mappings is returned.  As a part of the query, a user group or role
 * can be supplied yielding only the mappings between the methods which can be invoked by that user or role.
 */
public class PermissionList implements IRequestProcessor
{
    /**
     * Two string columns, Name then Role, used by both branches of processServerPermissions so the
     * output shape does not depend on whether a role filter was given.
     */
    private static final MetaData [] metaData =  MetaDataGenerator.generate(new String [] { "Name", "Role" },new int [] { Types.CHAR, Types.CHAR });

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) 
    {
            IDataConsumer builder = data.getBuilder();
            String method = data.getParameters().getParameter("Method");
            String group  = data.getParameters().getParameter("Group");
            try 
            {
                // Every exit path still calls QueryBegin and QueryComplete, so the caller always
                // receives a well-formed, possibly empty, query result alongside the fatal
                // message.
                if (StringUtil.isNullOrEmpty(method))
                {
                    data.getMessageStore().addFatalMessage("Missing METHOD parameter in request");
                    builder.QueryBegin();
                    builder.QueryComplete();
                }
                else if (method.equalsIgnoreCase("ServerPermissionMaps"))
                {
                    // The Group parameter is passed through as the role filter; a null or empty
                    // value selects the full map.
                    processServerPermissions(builder, group);
                }
                else 
                {
                    data.getMessageStore().addFatalMessage(method + " is not a valid permission list!");
                    builder.QueryBegin();
                    builder.QueryComplete();
                }
            }
            catch (Exception e)
            {
                // Any failure, including an SQLException from the builder, is reported as a fatal
                // message with an empty query result.
                data.getMessageStore().addFatalMessage("Unable to retreive permission list," + e);
                builder.QueryBegin();
                builder.QueryComplete();
            }
    }
    
    /**
     * Processes permissions for server tasks types.
     * 
     * @param builder A handle to the Database data consumer to which results are sent.
     * @param role The name of the role for which permissions are desired or null if permissions for all roles are desired.
     * @throws SQLException Thrown if the Database Builder fails during output.
     */
    private void processServerPermissions(IDataConsumer builder, String role)
    throws SQLException
    {
        // Empty is treated the same as null here, so an empty Group parameter returns every
        // method-to-role mapping instead of none.
        if (StringUtil.isNullOrEmpty(role))
        {
            Map permissions = ServerPermissionManager.getPermissionMap();
            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(metaData);
            // Walk the map between each method and its acceptable roles
            for (Iterator i = permissions.entrySet().iterator(); i.hasNext();)
            {
                // Keys and list elements are cast to String, so the permission map must hold
                // String keys and List values of Strings or the walk fails with a
                // ClassCastException.
                Map.Entry entry =(Map.Entry)i.next();
                List roles = (List)entry.getValue();
                // For each role in the list, build a row mapping the two
                for(Iterator r = roles.iterator(); r.hasNext();)
                {
                    builder.DataBegin();
                    builder.PrintString((String)entry.getKey());
                    builder.PrintString((String)r.next());
                    builder.DataEnd();
                }
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        }
        else
        {
            // Rows are emitted in the order returned by getPermissionNames, each paired with the
            // requested role as given.
            String [] permissions = ServerPermissionManager.getPermissionNames(role);
            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(metaData);
            // For each permission, build a row mapping it to the role
            for (int i = 0; i < permissions.length; i++)
            {
                builder.DataBegin();
                builder.PrintString(permissions[i]);
                builder.PrintString(role);
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        }
    }
}
