/*
 * Lists a KPI's attributes as a dataset for the session user, one row per attribute with its name,
 * SQL type code, description and default value. Column metadata is written before any row, and the
 * builder calls are paired from QueryBegin to QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;

/**
 * AttributeList lists the attributes of the KPI definition with their name,
 * type, description and default value.
 * 
 */
public class AttributeListProcessor extends Processor {

	private static final String KPI_PARAM = "KPI";

	public AttributeListProcessor(KPIConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) throws Exception {
		User user = SessionHandler.getUser(data.getRequest());
		IBuilder builder = data.getBuilder();
		String kpiPath = data.getParameters().getParameter(KPI_PARAM);

		// A missing or empty KPI path is rejected before any definition is loaded.
		if (StringUtil.isNullOrEmpty(kpiPath)) {
			throw new KPIValidationException("NO_KPI_PARAM");
		}

		// The definition is loaded for the session user, so access to the KPI follows that user.
		KPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);

		List<MDOAttribute> kpiAttributes = kpiDef.getAttributes();

		String[] colNames = new String[] { "Name", "Type", "Description", "DefaultValue" };
		// Types are passed to the metadata generator paired with the names, so the two arrays must
		// stay the same length and order.
		int colTypes[] = new int[] { Types.CHAR, Types.INTEGER, Types.CHAR, Types.CHAR };
		MetaData[] md = MetaDataGenerator.generate(colNames, colTypes);

		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(md);

		for (MDOAttribute attr : kpiAttributes) {
			builder.DataBegin();
			builder.PrintString(attr.getName());
			// The Type column holds the numeric java.sql.Types code of the attribute type,
			// matching its INTEGER metadata.
			builder.PrintInteger(attr.getType().getSqlType());
			builder.PrintString(attr.getDescription());
			// The default value is written as text for every attribute type.
			builder.PrintString(attr.getDefaultValue().stringValue());
			builder.DataEnd();
		}

		builder.DatasetEnd();
		builder.QueryComplete();
	}

}
