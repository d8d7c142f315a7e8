/*
 * Base class for the operations a KPI connector runs. Each subclass keeps the connector it was
 * built with and implements processRequest, which reads the request from QueryData and writes
 * output through its builder. The shared helper turns attribute types from a KPI definition into
 * "ParamType.N" system parameters on that same QueryData.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Map;

/**
 * Processors perform an operation
 */
public abstract class Processor {

	protected static final Logger LOG = new Logger(Processor.class, LogCategory.CONNECTOR);
	
	private KPIConnector connector;
	
	public Processor(KPIConnector parent) {
		connector = parent;
	}
	
	public KPIConnector getConnector() {
		return connector;
	}

	public abstract void processRequest(QueryData query) throws Exception;
	
	/**
	 * Walks each attribute name/value pair. It finds the attribute in the definition and converts
	 * its type with DBQueryParameterTypes.lookup. It asks the parameters which parameter number
	 * the value maps to, then registers "ParamType.<number>" with the type's name. For example, a
	 * value mapped to number "2" yields system parameter "ParamType.2". Pairs with an empty name
	 * or value are skipped.
	 */
	protected void updateTypedParametersFromDefinition(KPIDefinition kpiDef, Map<String, String> paramValues, KPIParameters parameters, QueryData data) {
		for (Map.Entry<String, String> entry : paramValues.entrySet()) {
            String attributeName = entry.getKey();
            String attributeValue = entry.getValue();
            
            // skip entries without a name or value
            if (StringUtil.isNullOrEmpty(attributeName) || StringUtil.isNullOrEmpty(attributeValue)) {
            	continue;
            }
            
            MDOAttribute attr = kpiDef.getAttribute(attributeName);
            DBQueryParameterTypes mdoType = DBQueryParameterTypes.lookup(attr.getType());
            
            // The lookup uses the value, not the attribute name; values that map to no parameter
            // number add nothing.
            String paramNumber = parameters.getParamNumber(attributeValue);
            if (StringUtil.isNullOrEmpty(paramNumber)) {
            	continue;
            }
            String paramType = "ParamType." + paramNumber;
			
            data.getParameters().addSystemParameter(paramType, mdoType.getName());
            
		}
	}

}
