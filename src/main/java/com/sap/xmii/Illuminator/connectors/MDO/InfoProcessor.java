/*
 * Loads the MDO definition named by the MDO parameter for the session's user and writes its object
 * metadata as a single row through the request's builder. Output follows the builder's nesting:
 * query, dataset, column metadata, one data row, then closing calls in reverse order. The row has
 * seven values, printed in the same order as the declared columns.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.system.SessionHandler;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * This class returns different metadata for the specified MDO.
 * 
 */

public final class InfoProcessor extends Processor
{
	
	// Processor constants.
	private static final String MDO_PARAM = "MDO";
	
	/**
	 * Constructs a new <code>InfoProcessor</code> object.
	 * @param parent The parent <code>MDOConnector</code> object.
	 */
	
	public InfoProcessor(MDOConnector parent)
	{		
		super(parent);
	}
	
	/**
	 * Processes the list info query.
	 * @param data The <code>QueryData</code> object containing the parameters to be used in this query.
	 * @throws Exception If an error occurs in the query.
	 */
	
	public void processRequest(QueryData data) throws Exception
	{
		User user = SessionHandler.getUser(data.getRequest());
		IBuilder builder = data.getBuilder();
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		
		// A missing or empty path fails before the builder is touched, so no partial dataset is
		// written.
		if (StringUtil.isNullOrEmpty(mdoPath))
			throw new LHException("NO_MDO_PARAM");
		
		MDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		
		ObjectMeta metaData = mdoDef.getMetaData();
		// Names and types pair by position, and the Print calls below must match this order and
		// count.
		MetaData[] md = MetaDataGenerator.generate(new String[] { "Name", "Description", "Created", "CreatedBy", "Modified", "ModifiedBy", "CustomProperties" }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR });

		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(md);
		builder.DataBegin();
		
		builder.PrintString(metaData.getName());
		builder.PrintString(metaData.getDescription());
		
		// A missing timestamp is still printed, as Long.MIN_VALUE, so every column gets a value
		// and later values stay aligned with their columns.
		Timestamp time = metaData.getCreated();
		if (time != null)
			builder.PrintTimestamp(time.getTime());
		else
			builder.PrintTimestamp(Long.MIN_VALUE);
		
		builder.PrintString(metaData.getCreatedBy());
		
		time = metaData.getModified();
		if (time != null)
			builder.PrintTimestamp(time.getTime());
		else
			builder.PrintTimestamp(Long.MIN_VALUE);
		
		builder.PrintString(metaData.getModifiedBy());

		Map<String, String> customProps = metaData.getCustomProperties();
		// All custom properties go into one VARCHAR cell as a single name-value string separated
		// by ";".
		builder.PrintString(StringUtil.makeNVList(customProps, ";", false));
		
		// The closing calls mirror the opening calls in reverse order.
		builder.DataEnd();
		builder.DatasetEnd();
		builder.QueryComplete();
	}
}
