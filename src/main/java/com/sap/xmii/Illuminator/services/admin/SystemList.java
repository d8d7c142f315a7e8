package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

/**
 * The SystemList class retrieves a list of system properties available within the system.
 * The proxy user password is never written out.
 */
public class SystemList implements IRequestProcessor
{
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data)
    {
        IDataConsumer builder = data.getBuilder();
        Localizer localizer = SessionHandler.getLocalizer(data.getRequest()); 
        MetaData [] myMetaData = MetaDataGenerator.generate(new String [] { localizer.getLabel("XCOL_NAME"),localizer.getLabel("XCOL_VALUE") },new int [] { Types.CHAR, Types.CHAR });
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(myMetaData);
        Map props = SystemPropertyManager.getSystemProperties();
        for (Iterator i = props.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            builder.DataBegin();
            // For the ProxyUserPassword entry, the row is started and ended
            // but no values are written, so it comes out empty.
            if (!((String)entry.getKey()).equalsIgnoreCase("ProxyUserPassword"))
            {
                builder.PrintString((String)entry.getKey());
                builder.PrintString((String)entry.getValue());
            }
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }
}
