/*
 * Runs a GroupList query for the server named in URLParameters and returns the groups as an
 * Object[] of DescribedItem objects, one per reply row. Parameters are put into an input map, and
 * QueryEngine writes the XML reply into an in-memory stream. The parsed document is checked for a
 * fatal error before any row is converted. Every failure is wrapped in ETCValidationException.
 */
package com.sap.xmii.tagcatalog.populator;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.search.URLParameters;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EtcGroupPopulator {

    private static Map args = null;

    public Object[] get(URLParameters url, User user) throws ETCValidationException {
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        Object[] results = null;
        boolean returnNull = false;
        Collection col = new ArrayList();
        String serverName = url.getServerName();
        try {
            // The returned server is not used. A failed lookup still aborts the method through the
            // catch block.
            QueryEngine.getServer(serverName, user);
            ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
            Map<String, String> map = new HashMap<String, String>();
            map.put("Server", serverName);
            map.put("Content-Type", "text/xml");
            // Unlike ETCSearchListPopulator.getGroupsFromHistorian, no RowCount or recursion
            // parameter is sent.
            map.put("Mode", "GroupList");
            InputParams params = new InputParams(map);
            QueryData data = new QueryData(params, clientSend);
            QueryEngine.run(serverName, data, user);
            String content = clientSend.toString();
            // parse response
            Document doc = XMLHandler.createDocument(content);
            // process error
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError != null) {
                String errorText = XMLHandler.getNodeValue(eError);
                // Only the message part of a connection failure is kept. For example,
                // "java.net.ConnectException: Connection refused" becomes "Connection refused".
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                throw new ETCValidationException(errorText);
            }
            // ok no errors, proceed with processing
            NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
            int n = rows.getLength();
            for (int i = 0; i < n; i++) {
                Node row = rows.item(i);
                DescribedItem item = WorkbenchUtils.getDescribedItem(row);
                col.add(item);
            }
            results = col.toArray(new Object[col.size()]);
        } catch (Exception e) {
            if (returnNull)
                results = null;
            else
                results = new Object[]{e.getMessage()};
            // The ETCValidationException thrown above for a fatal error is caught here too and
            // wrapped again, so callers see it as the cause.
            throw new ETCValidationException(e);
        }
        return results;
    }
}
