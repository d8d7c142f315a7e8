/*
 * Fetches the attribute list of the KPI named in the template from the Illuminator service and
 * returns each attribute as a column item whose value is wrapped in square brackets. get merges
 * the default arguments with the caller's and hands them to doGet. doGet builds the request, posts
 * it and turns each result row into a column item. The default argument map is static and shared
 * by all instances.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KPIAttributeListPopulator extends IlluminatorPopulator {
    /**
     * Defaults: returnnull, an empty Server that is later filled from the template, and
     * Mode=AttributeList.
     */
    private static Map args = null;

    static {
        args = WorkbenchUtils.stringArrayToMap(new String[]{
                "returnnull=true",
                "Server=",
                "Mode=AttributeList"
        });
    }

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        // Writes the current KPI into the shared static map, so it carries over to later calls and
        // other instances, including get(holder).
        args.put("KPI", holder.getValue("KPI"));

        // Works on a copy, so the caller's entries override the defaults without changing the
        // shared map.
        Map params = new HashMap(args);
        if(populatorArgs != null) {
            params.putAll(populatorArgs);
        }

        Object[] values = doGet(holder, params, hasDescription);

        List<ColumnDescribedItem> newItems = new ArrayList<ColumnDescribedItem>();
        ColumnDescribedItem item;
        String sVal;
        for(int i = 0, n = values.length; i < n; i++) {
            item = (ColumnDescribedItem)values[i];

            sVal =item.getValue();
            sVal = sVal.trim();
            // Wraps each value in brackets unless it already has them: " Temp " is trimmed to
            // "Temp" and becomes "[Temp]", while "[Temp]" stays as it is.
            if((sVal.startsWith("[")) && (sVal.endsWith("]"))) {
                ;
            } else{
                sVal = "["+sVal+"]";
            }

            item.setValue(sVal);
            newItems.add(item);
        }

        values = newItems.toArray();
        return newItems.toArray(new ColumnDescribedItem[0]);

    }

    /**
     * Passes the shared defaults as the caller's arguments, so the merge only repeats them, with
     * hasDescription false.
     */
    public Object[] get(ValueHolder holder) throws Exception {
        return get(holder, args, false);
    }

    //copy required because we need a list of ColumnDescribedItems
    private Object[] doGet(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        if (holder == null) {
            return null;
        }
        if (populatorArgs == null) {
            return null;
        }

        boolean returnNull = Boolean.valueOf((String) populatorArgs.get("returnnull"));
        TemplateInfo template = (TemplateInfo) holder;
        StringBuffer buf = new StringBuffer(URL);

        Iterator i = populatorArgs.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            String name = (String) entry.getKey();
            // The returnnull flag controls local behaviour only and is not sent to the server.
            if (name == null || name.equals("returnnull")) //We are not interested in this element
            {
                continue;
            }
            String value = (String) entry.getValue();

            // An entry with an empty value takes its value from the template under the same name,
            // so "Server=" sends the template's Server.
            if (value == null || value.length() == 0) {
                value = template.getValue(name);
            }
            // The hasdescription entry only sets the local flag and is never added to the request.
            if (name.equalsIgnoreCase("hasdescription")) {
                hasDescription = Boolean.valueOf(value);
                continue;
            }
            // Values that are empty or still show the loading placeholder are left out, and each
            // value that is kept is URL-encoded.
            if (value != null && value.length() > 0 && !value.equals(WorkbenchUtils.LOADING_CONSTANT)) {
                buf.append("&").append(name).append("=").append(WebUtil.encode(value));
            }
        }

        Object[] results = null;
        Collection<ColumnDescribedItem>col = new ArrayList<ColumnDescribedItem>();

        try {
            String content = ClientCatalogUtilities.postServiceConnection(
                    WorkbenchFrame.getServiceConnection(), "Illuminator", buf.toString());
            if (content != null && content.length() != 0) {
                Document doc = XMLHandler.createDocument(content);
                Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
                // A fatal error in the response becomes an exception, with a leading
                // connect-exception prefix removed from its message.
                if (eError != null) {
                    String errorText = XMLHandler.getNodeValue(eError);
                    if (errorText.startsWith(CONNECT_ERR_PREFIX)) {
                        errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                    }

                    throw new Exception(errorText);
                }
                NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

                String sName;
                String sDescription;
                String sDefaultValue;
                ColumnDescribedItem kpiItem;

                // Each row must have its children in the order name, SQL type, description,
                // default value. Both middle fields of the item are fixed at "0".
                for (int rowIndex = 0, n = rows.getLength(); rowIndex < n; rowIndex++) {
                    Node row = rows.item(rowIndex);
                    Node name = row.getFirstChild();
                    sName = XMLHandler.getNodeValue(name);

                    Node sqlType = name.getNextSibling();
                    String type = XMLHandler.getNodeValue(sqlType);

                    Node description = sqlType.getNextSibling();
                    sDescription = XMLHandler.getNodeValue(description);

                    Node defaultValue = description.getNextSibling();
                    sDefaultValue = XMLHandler.getNodeValue(defaultValue);

                    kpiItem = new ColumnDescribedItem(sName, sDescription, "0", "0", type, sDefaultValue);
                    col.add(kpiItem);
                }

                results = col.toArray(new Object[col.size()]);
            } else {
                throw new Exception("No Response From Server");
            }

        } catch (Exception e) {
            if (returnNull) {
                results = null;
            } else {
                results = new Object[]{e.getMessage()};
            }
            // The exception is always rethrown, so callers receive it whatever returnnull says.
            throw e;
        }

        return results;

    }
}
