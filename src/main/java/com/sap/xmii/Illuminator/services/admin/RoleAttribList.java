/*
 * Returns the attributes of one role as a dataset with a single row. The role name comes from the
 * "Mask" parameter, or from "Group" when Mask is null or empty. The attribute map for that name is
 * fetched from UMEManager. The columns are a "Role" column plus one column per attribute key,
 * built by createMetaData. The row, written by process, holds the role name and then each
 * attribute value in the same key order. When no name is given, the role is unknown or an
 * exception occurs, a message is stored and an empty query is emitted instead.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The RoleAttributeList class processes queries against User Management Engine for role attributes.  The name of 
 * the role is passed in as a parameter in the request.
 */
public class RoleAttribList implements IRequestProcessor
{
	private static final Logger LOG =  new Logger(RoleAttribList.class,LogCategory.SERVICE);    
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper)
    {
        UMEManager ume = UMEManager.getInstance();
        
        String rolename = wrapper.getParameters().getParameter("Mask");
        if (StringUtil.isNullOrEmpty(rolename))
        {
            rolename = wrapper.getParameters().getParameter("Group");
        }               
		try
        {
			 IDataConsumer builder = wrapper.getBuilder();
			 if (!StringUtil.isNullOrEmpty(rolename))
             {
	             if (LOG.isDebugEnabled())
	             {
	                 LOG.debug("Process RoleAttributeList Request [rolename=" + rolename + "]...");
	             }
	             // A null map is the only signal that the role does not exist, and it leads to the
	             // "Invalid role name" branch.
	             Map<String,String> values = ume.getRoleAttributes(rolename);
	             if (values != null)
	             {
	            	 // The key order is copied once into a list so the header and the row share
	            	 // it: keys {Desc, Owner} give the columns Role, Desc, Owner and the row name,
	            	 // value(Desc), value(Owner).
	            	 List<String> attributes = new ArrayList<String>(values.keySet());
	                 builder.QueryBegin();
		             builder.DatasetStart();
		             builder.ProcessMetaData(createMetaData(attributes));
	            	 process(builder,rolename,attributes,values);
		             builder.DatasetEnd();
		             builder.QueryComplete();
	             }
	             else
	             {
                     wrapper.getMessageStore().addMessage("Invalid role name '" + rolename + "'");
                     // Each failure path still brackets an empty query with QueryBegin and
                     // QueryComplete, so the consumer receives a complete response that carries
                     // only the stored message.
                     wrapper.getBuilder().QueryBegin();
	                 wrapper.getBuilder().QueryComplete();
	             }
             }
	         else
	         {
                 wrapper.getMessageStore().addMessage("No group or mask specified and unable to determine current user, request failed");
                 wrapper.getBuilder().QueryBegin();
	             wrapper.getBuilder().QueryComplete();
	         }
        }
        catch (Exception ex)
        {
            // Failures from the UME lookup or the builder calls all end here, with the exception's
            // message recorded as a plain message.
            wrapper.getMessageStore().addMessage(ex.getMessage());
            wrapper.getBuilder().QueryBegin();
            wrapper.getBuilder().QueryComplete();
        }
    }
    
    /**
     * Creates the metadata objects describing the response for the request.
     * 
     * @return  The meta data objects describing the request.
     */
    private MetaData [] createMetaData(List<String> attributes)
    {
        // Slot 0 is reserved for the Role column, so attribute i goes to slot i+1; an empty
        // attribute list yields just the single Role column.
        MetaData[] metaData = new MetaData[attributes.size() + 1];
        metaData[0] = new MetaData("Role");
        metaData[0].setSQLDataType(Types.CHAR);
        for (int i = 0; i < attributes.size(); i++) 
        {
            metaData[i+1] = new MetaData(attributes.get(i));
            metaData[i+1].setSQLDataType(Types.CHAR);
        }
        return metaData;
    }
    
    /**
     * Writes a row with the role name followed by its attribute values.
     * 
     * @param builder
     * @param name
     * @param attributes
     * @param values
     */
    private void process(IDataConsumer builder, String name, List<String> attributes,Map<String,String> values)
    {
        builder.DataBegin();
        builder.PrintString(name);
        for (String attrName:attributes)
        {
         	// A key with a null value is printed as an empty string, so the row still has exactly
         	// one value per metadata column.
         	String value = values.get(attrName);
         	if (value == null)
         	{
         		builder.PrintString("");
         	}
         	else
         	{
         		builder.PrintString(value);
         	}
        }
        builder.DataEnd();
    }
}
