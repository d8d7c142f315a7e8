package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;

/**
 * This class returns a list of all attributes in the specified MDO.
 * 
 */

public final class AttributeListProcessor extends Processor
{
	
	// Processor constants.
	private static final String FILTER_PARAM = "Filter";
	private static final String MDO_PARAM = "MDO";    
	private static final String CUSTOM_ATTR_FILTER = "Custom";
	
	/**
	 * Constructs a new <code>AttributeListProcessor</code> object.
	 * @param parent The parent <code>MDOConnector</code> object.
	 */

	public AttributeListProcessor(MDOConnector parent)
	{		
		super(parent);
	}

	/**
	 * Processes the list attribute query.
	 * @param data The <code>QueryData</code> object containing the parameters to be used in this query.
	 * @throws Exception If an error occurs in the query.
	 */

	public void processRequest(QueryData data) throws Exception
	{
		User user = SessionHandler.getUser(data.getRequest());
		IBuilder builder = data.getBuilder();
		
		// A null or empty filter lists every attribute; any other value lists only custom
		// attributes when it equals "Custom" ignoring case, and lists nothing otherwise.
		String filter = data.getParameters().getParameter(FILTER_PARAM);		
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		
		if (StringUtil.isNullOrEmpty(mdoPath))
			throw new LHException("NO_MDO_PARAM");
		
		MDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		
		List<MDOAttribute> attrs = mdoDef.getAttributes();

		// The four columns are Name, DisplayName, Type and Custom, and each row below prints them
		// in that order.
		MetaData[] md = MetaDataGenerator.generate(new String[] { "Name", "DisplayName", "Type", "Custom" }, new int[] { Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR });

		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(md);
		
		for (MDOAttribute attr : attrs)
		{
			// The filter is checked on every attribute, but its value never changes inside the
			// loop.
			if (StringUtil.isNullOrEmpty(filter))
			{
				builder.DataBegin();
				builder.PrintString(attr.getName());
				builder.PrintString(attr.getAlias());
				builder.PrintString(attr.getType().getName());
				builder.PrintString(Boolean.toString(attr.isCustom()));
				builder.DataEnd();
			}
			else
			{
				// A filter other than "Custom" still writes the metadata and an empty dataset.
				if (filter.equalsIgnoreCase(CUSTOM_ATTR_FILTER) && attr.isCustom())
				{
					builder.DataBegin();
					builder.PrintString(attr.getName());
					builder.PrintString(attr.getAlias());
					builder.PrintString(attr.getType().getName());
					builder.PrintString(Boolean.toString(attr.isCustom()));
					builder.DataEnd();
				}
			}
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}
}
