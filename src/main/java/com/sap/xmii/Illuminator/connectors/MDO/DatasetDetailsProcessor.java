package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

/**
 * This class provides the name of the underlying database table of an MDO and whether the table is user defined.
 *
 */

public class DatasetDetailsProcessor extends Processor
{
	
	// Processor constants.
	private static final String MDO_PARAM = "MDO";
	
	/**
	 * Constructs a new <code>DatasetDetailsProcessor</code> object.
	 * @param parent The parent <code>MDOConnector</code> object.
	 */
	
	public DatasetDetailsProcessor(MDOConnector parent)
	{		
		super(parent);
	}
	
	/**
	 * Processes the get MDO table name query.
	 * @param data The <code>QueryData</code> object containing the parameters to be used in this query.
	 * @throws Exception If an error occurs in the query.
	 */
	
	public void processRequest(QueryData data) throws Exception
	{		
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		
		// A missing MDO path is reported with a KPIValidationException here, unlike the other
		// processors in this package.
		if (StringUtil.isNullOrEmpty(mdoPath))
			throw new KPIValidationException("NO_MDO_PARAM");
		
		User user = SessionHandler.getUser(data.getRequest());
		IBuilder builder = data.getBuilder();
		
		RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		
		// Both columns use type 12, so the flag is printed as the text "true" or "false".
		MetaData[] md = MetaDataGenerator.generate(new String[] { "DatasetName", "UserDefinedTableName" }, new int[] { Types.VARCHAR, Types.VARCHAR });

		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(md);
		
		// Exactly one row is written, holding the table name and whether that name is user
		// defined.
		builder.DataBegin();
		builder.PrintString(mdoDef.getDatabaseTableName());
		builder.PrintString(Boolean.toString(mdoDef.isHasUserDefinedTableName()));
		builder.DataEnd();
		
		builder.DatasetEnd();
		builder.QueryComplete();
	}
}
