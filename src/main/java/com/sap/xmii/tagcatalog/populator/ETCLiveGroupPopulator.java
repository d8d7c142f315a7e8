/*
 * Runs a "GroupList" query against the server named by the "Server" property and turns each row of
 * the XML answer into a TagGroup. The caller's properties are copied into the query parameters,
 * and a few fixed keys are set on top of them. QueryEngine writes the answer into an in-memory
 * buffer, which is then parsed. A fatal error element in the answer is raised as an Exception.
 */
package com.sap.xmii.tagcatalog.populator;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ETCLiveGroupPopulator {

    private static Map args = null;

    /**
     * Returns the groups in row order, or an empty list when the answer has no rows. Any failure
     * is rethrown as it is: a connection or parse problem, a row with fewer than six columns
     * (NullPointerException on the missing node), or an id that is not a number.
     */
    public List<TagGroup> get(Map<String, String> propertyMap, User user) throws Exception
    {
        // The error text is shortened to the underlying cause. For example,
        // "java.net.ConnectException: Connection refused" becomes "Connection refused".
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        Object[] results = null;
        boolean returnNull = false;
        TagGroup tagGroup = null;
        List<TagGroup> list = new ArrayList<TagGroup>();

        Map<String, String> map = new HashMap<String, String>();
        try
        {
            // add all properties to query input params
            Iterator i = propertyMap.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                // Entries with a null key, and the "returnnull" control key, are not passed on as
                // query parameters.
                if (key == null || key.equals("returnnull"))
                    continue;
                String value = (String) entry.getValue();
                if (value == null || value.length() == 0)
                    value = propertyMap.get(key);
                map.put(key, value);
            }

            // The server is resolved first, and its own name is what the query is run against.
            Server server = QueryEngine.getServer(propertyMap.get("Server"), user);

            ByteArrayOutputStream clientSend = new ByteArrayOutputStream();

            // These keys are put after the caller's properties are copied, so they replace any
            // entries with the same key.
            map.put("Content-Type", "text/xml");
            map.put("Mode", "GroupList");
            map.put("Method", "Lazy mode");

            InputParams params = new InputParams(map);

            QueryData data = new QueryData(params, clientSend);

            QueryEngine.run(server.getName(), data, user);
            // toString() decodes the buffered bytes with the platform default charset.
            String content = clientSend.toString();

            // parse response
            Document doc = XMLHandler.createDocument(content);

            // process error
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            // A fatal error is checked for before the rows are read, so an error answer never
            // yields groups.
            if (eError != null)
            {
                String errorText = XMLHandler.getNodeValue(eError);
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                throw new Exception(errorText);
            }

            // ok no errors, proceed with processing
            NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

            int n = rows.getLength();
            for (int index = 0; index < n; index++)
            {
                NodeList cols = rows.item(index).getChildNodes();
                tagGroup = new TagGroup();
                // Columns 0 to 5 of the current row supply the TagGroup fields in a fixed order.
                tagGroup.setName(cols.item(0).getChildNodes().item(0).getNodeValue());
                tagGroup.setDescription(cols.item(1).getChildNodes().item(0).getNodeValue());
                tagGroup.setNamespace(cols.item(2).getChildNodes().item(0).getNodeValue());
                // Ids are parsed as long, so "42" becomes 42L. Empty or non-numeric text throws
                // NumberFormatException, which aborts the whole call without returning a partial
                // list.
                tagGroup.setId(Long.parseLong(cols.item(3).getChildNodes().item(0).getNodeValue()));
                tagGroup.setParentId(Long.parseLong(cols.item(4).getChildNodes().item(0).getNodeValue()));
                tagGroup.setTagGroupTypeId(Long.parseLong(cols.item(5).getChildNodes().item(0).getNodeValue()));
                list.add(tagGroup);
            }
        }
        catch (Exception e)
        {
            if (returnNull)
                results = null;
            else
                results = new Object[]{e.getMessage()};
            throw e;

        }
        return list;
    }
}
