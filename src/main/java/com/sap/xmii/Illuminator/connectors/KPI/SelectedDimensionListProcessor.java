/*
 * Turns the comma-separated "Attributes" request parameter into a one-column dataset named "Name"
 * with one row per item, written through the request's builder between its query and dataset start
 * and end calls.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

public class SelectedDimensionListProcessor extends Processor {
    private static final String ATTRIBUTES_PARAM = "Attributes";
	
	/**
	 * Constructor
	 * 
	 * @param parent associated connector
	 * 
	 */
	public SelectedDimensionListProcessor(KPIConnector parent) {
		super(parent);
	}
	
	@Override
	public void processRequest(QueryData data) throws Exception {
		IBuilder builder = data.getBuilder();
		String Attribute =  data.getParameters().getParameter(ATTRIBUTES_PARAM);
		// String.split drops trailing empty strings, so "a,b,," gives two items, but "a,,b" keeps
		// an empty middle item, which becomes an empty row.
		String []items = Attribute.split(",");
		List<String> kpiAttributes = Arrays.asList(items);
		MetaData[] md = MetaDataGenerator.generate(new String[] {"Name"}, new int[] {Types.CHAR});
	    
        builder.QueryBegin();
		builder.DatasetStart();
        builder.ProcessMetaData(md);
	
		for (String attr : kpiAttributes) {
			builder.DataBegin();
			// \W removes every character that is not a letter, digit or underscore, so " Plant-1"
			// is printed as "Plant1".
			builder.PrintString(attr.replaceAll("\\W", ""));
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}

}
