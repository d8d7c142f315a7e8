package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A processor impl to get basic server information for a specific group of
 * server instances, belonging to the same connector. Include server name and description.
 * <p/>
 */
public class ServerList extends ServerAttribList implements IRequestProcessor {

    private static final Logger LOG = new Logger(ServerList.class, LogCategory.SERVICE);

    protected void printServers(String connectorName, String method, IDataConsumer builder, List servers) {
        if (servers == null) {
            return;
        }

        builder.DatasetStart();
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"Name", "Description"},
                new int[]{Types.CHAR, Types.CHAR});

        builder.ProcessMetaData(myMetaData);

        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            String name = server.getProperty("Connector");
            String type = server.getProperty("ConnectorType");

            if (!StringUtil.isNullOrEmpty(connectorName) && !name.equalsIgnoreCase(connectorName)) {
                continue;
            } else if (!StringUtil.isNullOrEmpty(method) && !method.equalsIgnoreCase(type)) {
                continue;
            }

            printit(server.getProperties(), builder);
        }
        builder.DatasetEnd();
    }

    /**
     * Prints the attributes of the specified server.
     *
     * @param props   the map that contains the server properties
     * @param builder the consumer object
     */
    protected void printit(Map props, IDataConsumer builder) {
        builder.DataBegin();
        if (props != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(props.keySet());  //only the keys, the values may hold passwords
            }

            String name = PropertiesUtil.getPropertyValue(props, "Name");
            String desc = PropertiesUtil.getPropertyValue(props, "Description");

            if (desc == null) {
                desc = "";     //this prevents from printing null for a null description
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Name is " + name + ", description is " + desc);
            }

            builder.PrintString(name);
            builder.PrintString(desc);
        }

        builder.DataEnd();
    }


}
