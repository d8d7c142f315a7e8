/*
 * Abstract base for the MDO request handlers. Each subclass is built with the owning MDOConnector,
 * reaches it through getConnector, and implements processRequest against the query data. A shared
 * helper registers typed query parameters from an MDO definition's attribute types.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class Processor {
    protected static final Logger LOG = new Logger(Processor.class, LogCategory.CONNECTOR);
    private MDOConnector connector;

    public Processor(MDOConnector parent) {
        this.connector = parent;
    }

    public MDOConnector getConnector() {
        return this.connector;
    }

    public abstract void processRequest(QueryData data) throws Exception;

    /**
     * For each entry whose attribute name and value are both non-empty, it looks up the
     * attribute's type in the definition and asks parameters which parameter number the value maps
     * to. It then adds a system parameter named ParamType plus that number, holding the type's
     * name: for example, number 2 produces ParamType.2. Entries that map to no parameter number
     * are skipped.
     */
    protected void updateTypedParametersFromDefinition(MDODefinition mdoDef, Map<String, String> paramValues, MDOParameters parameters, QueryData data) {
        Iterator attrValuesIter = paramValues.entrySet().iterator();

        while (attrValuesIter.hasNext()) {
            Entry<String, String> entry = (Entry) attrValuesIter.next();
            String attributeName = entry.getKey();
            String attributeValue = entry.getValue();
            if (!StringUtil.isNullOrEmpty(attributeName) && !StringUtil.isNullOrEmpty(attributeValue)) {
                MDOAttribute attr = mdoDef.getAttribute(attributeName);
                DBQueryParameterTypes mdoType = DBQueryParameterTypes.lookup(attr.getType());
                String paramName = parameters.getParamNumber(attributeValue);
                if (!StringUtil.isNullOrEmpty(paramName)) {
                    paramName = "ParamType." + paramName;
                    data.getParameters().addSystemParameter(paramName, mdoType.getName());
                }
            }
        }

    }
}
