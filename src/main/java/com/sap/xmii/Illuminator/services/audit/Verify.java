/*
 * Checks a login name and password and, on success, writes one dataset of
 * PropertyName/PropertyValue rows describing the user: the login name, the role names, one row per
 * user attribute and, when requested, a generated guid. Both columns are declared CHAR. A failed
 * authentication and any exception end the same way, with a fatal message in the message store and
 * an empty query that has no dataset.
 */
package com.sap.xmii.Illuminator.services.audit;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.UMEManager;

import java.rmi.dgc.VMID;
import java.sql.Types;
import java.util.Map;
import java.util.Set;

/**
 * Verify service implementation
 */
public class Verify implements IRequestProcessor
{
	// Implement IRequestProcessor
    @Override
    public void processRequest(QueryData wrapper) {
        IDataConsumer builder = wrapper.getBuilder();
        InputParams parameters = wrapper.getParameters();
        // The credentials come straight from request parameters and are passed unchanged to
        // UMEManager.authenticate.
        String username = parameters.getParameter("IllumLoginName");
        String password = parameters.getParameter("IllumLoginPassword");

        //When the "guid" parameter is present, a generated GUID is returned in the "guid" field.
        boolean generateGUID = parameters.getParameter("guid") != null;

        try {
            UMEManager userMgr = UMEManager.getInstance();
            User user = null;
            // The user is looked up only after authenticate succeeds; if authentication fails or
            // the lookup returns null, user stays null and the else branch reports the failure.
            if (userMgr.authenticate(username, password)) {
                user = userMgr.getUser(username);
            }
            if (user != null) {

                //Return user security info
                MetaData[] myMetaData = MetaDataGenerator.generate(
                        new String[]{"PropertyName", "PropertyValue"}, 
                        new int[]{Types.CHAR, Types.CHAR});

                // Rows are written between DatasetStart/ProcessMetaData and DatasetEnd, each
                // bracketed by DataBegin and DataEnd with exactly two strings to match the two
                // declared columns.
                builder.QueryBegin();
                builder.DatasetStart();
                builder.ProcessMetaData(myMetaData);

                //Login Name
                builder.DataBegin();
                builder.PrintString("IllumLoginName");
                builder.PrintString(user.getName());
                builder.DataEnd();

                //Roles
                String roles[] = user.getRoleNames();
                builder.DataBegin();
                builder.PrintString("Roles");
                // All roles are flattened into a single row by StringUtil.expandList with a comma
                // separator, not one row per role.
                builder.PrintString(StringUtil.expandList(roles, ","));
                builder.DataEnd();

                //Additional Attributes
                Map<String, Object> attrMap = user.getAttributes();
                if (attrMap != null)
                {
                    Set<Map.Entry<String, Object>> attrSet = attrMap.entrySet();
                    if (attrSet != null)
                    {
                        for (Map.Entry<String, Object> entry : attrSet)
                        {
                            builder.DataBegin();
                            builder.PrintString(entry.getKey());
                            // The key becomes PropertyName, and the cast means each attribute
                            // value must be a String for its row to be written.
                            builder.PrintString((String)entry.getValue());
                            builder.DataEnd();
                        }
                    }
                }

                //GUID
                if (generateGUID)
                {
                    builder.DataBegin();
                    builder.PrintString("guid");
                    // A new VMID is created on every request, so the guid value is not reused
                    // between calls.
                    builder.PrintString(new VMID().toString());
                    builder.DataEnd();
                }
                
                builder.DatasetEnd();
                builder.QueryComplete();
            } else {
                // The output has the same shape as the exception path below, so a caller tells a
                // rejected login from an error only by the message text.
                wrapper.getMessageStore().addFatalMessage("Authentication Failed");
                builder.QueryBegin();
                builder.QueryComplete();
            }
        } catch (Exception e) {
            wrapper.getMessageStore().addFatalMessage(e.getMessage());
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
