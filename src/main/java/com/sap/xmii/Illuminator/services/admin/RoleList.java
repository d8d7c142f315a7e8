package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.PatternMatcher;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The RoleList class retrieves a list of available roles within the system.
 * The default behavior when no parameters are specified is to return the set of all available roles.  If
 * a mask is supplied, the list of roles is filtered by that wildcard.  If the name of a user is specified, the set
 * of roles is limited to those associated with that user.
 */
public class RoleList implements IRequestProcessor
{
    private static Logger LOG =  new Logger(RoleList.class,LogCategory.SERVICE);

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper)
    {
        String username = wrapper.getParameters().getParameter("Group");
        String mask     = wrapper.getParameters().getParameter("Mask");
        String rowCount = wrapper.getParameters().getParameter("RowCount");
        // RowCount is parsed before the try block, so a missing or non-numeric value throws out of
        // processRequest instead of producing an error message. The limit is used only when
        // listing all roles.
        int maxrecs = Integer.parseInt(rowCount);
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Process RoleList Request [username=" + username + ",mask=" + mask + "]");
        }
        try
        {
            UMEManager ume = UMEManager.getInstance();
            List roles = null;
            // Group names a user here. The local admin user is resolved from the session handler,
            // not from UME, and the name is matched case-insensitively.
            if (username != null)
            {
            	User localadmin = SessionHandler.LOCAL_ADMIN_USER;
            	if (username.equalsIgnoreCase(localadmin.getName())) 
            	{
            		roles = filter(localadmin.getRoleNames(),mask);
            	} else 
            	{
            		roles = filter(ume.getRolesForUser(username),mask);
            	}
            }
            else
            {
                 roles = filter(ume.getRoleNames(maxrecs),mask);
            }
            process(wrapper.getBuilder(),roles);
        }
        catch (Exception ex)
        {
            // Failures are reported as plain messages with an empty query result.
            wrapper.getMessageStore().addMessage(ex.getMessage());
            wrapper.getBuilder().QueryBegin();
            wrapper.getBuilder().QueryComplete();
        }    	
    }
        
    /**
     * Filters out name items that do not match the mask.
     * 
     * @param values    The unfiltered string array of roles
     * @param mask      The wildcard mask to filter out unwanted roles
     * @return  The filtered list of desired roles
     */
    private List filter(String [] values,String mask)
    {
        // With no mask, the fixed-size list view of the array is returned unfiltered.
        List list = Arrays.asList(values);
        if (mask == null)
        {
            return list;
        }
        // The list is sized for the worst case, where every name matches.
        ArrayList filteredList = new ArrayList(list.size());
        PatternMatcher pm = new PatternMatcher(mask);
        for (Iterator i = list.iterator(); i.hasNext();)
        {
            String name = (String)i.next();
            if (pm.matches(name))
            {
                filteredList.add(name);
            }
        }
        return filteredList;
    }
    
    /**
     * Processes the role list request.
     * 
     * @param builder
     * @param list
     */
    private void process(IDataConsumer builder,List list)
    {
        builder.QueryBegin();
        builder.DatasetStart();        
        MetaData[] metaData = new MetaData[1];
        metaData[0] = new MetaData("Role");
        metaData[0].setSQLDataType(Types.CHAR);
        builder.ProcessMetaData(metaData);
        for (Iterator i = list.iterator(); i.hasNext();)
        {
            builder.DataBegin();
            builder.PrintString((String)i.next());
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }

}
