/*
 * Returns one row describing a KPI's storage for the session user: the database table name,
 * whether that name is user defined, a time-zone flag, and the zone ID. When the KPI's zone cannot
 * be resolved, the JVM default zone is reported in its place.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.TimeZone;

/**
 * DatasetDetailsProcessor fetches metadata details for a given KPI:
 * the database table name, whether that name is user defined, and the
 * time zone.
 * 
 */
public class DatasetDetailsProcessor extends Processor {
	private static final String KPI_PARAM = "KPI";

	public DatasetDetailsProcessor(KPIConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) throws Exception {
		String kpiPath = data.getParameters().getParameter(KPI_PARAM);
		
		// A missing or empty KPI path is rejected before the session user or builder is used.
		if (StringUtil.isNullOrEmpty(kpiPath)) {
			throw new KPIValidationException("NO_KPI_PARAM");
		}
		
		User user = SessionHandler.getUser(data.getRequest());
		IBuilder builder = data.getBuilder();
		
		RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
				
		// All four columns are declared as VARCHAR, so the boolean table-name flag is written as
		// "true" or "false" text.
		String  colNames[] = new String[] {"DatasetName", "UserDefinedTableName", "HasCustomTimeZone", "Timezone"};
		int     colTypes[] = new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		MetaData[] md = MetaDataGenerator.generate(colNames, colTypes);
		
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(md);
		builder.DataBegin();
		builder.PrintString(kpiDef.getDatabaseTableName());
		builder.PrintString(Boolean.toString(kpiDef.isHasUserDefinedTableName()));
		String sTimzone = "";
		// The HasCustomTimeZone column is printed as "true" in all three branches, and only the
		// zone ID differs between them.
		try{
		    TimeZone timezone = KPIUtilities.resolveKPITimezone(kpiDef, user);
		    if(timezone != null){
		        builder.PrintString("true");
		        sTimzone = timezone.getID();
		    }else{
		        //Print the default time zone of the system
		        builder.PrintString("true");
		        // A KPI without a resolvable zone reports the JVM default zone ID.
		        sTimzone = TimeZone.getDefault().getID();
		    }
		}catch(KPIValidationException e){
		    //Print the default time zone of the system, if no Timezone specified
		    builder.PrintString("true");    
		    sTimzone = TimeZone.getDefault().getID();
		}
		// Written after the flag so the column order matches the metadata.
		builder.PrintString(sTimzone);
		builder.DataEnd();
		builder.DatasetEnd();
		builder.QueryComplete();	
	}
}
