/*
 * Writes a list of strings to a data consumer as a one-column CHAR dataset, one row per value in
 * ascending String order.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListProcessor
{
	private IDataConsumer builder;
	
	public ListProcessor(IDataConsumer b)
	{
		builder = b;
	}
	
	public IDataConsumer getBuilder()
	{
		return builder;
	}
	
	public void processData(String[] values, String columnName)
	{
		this.processData(Arrays.asList(values), columnName);
	}
	/**
	 * Sorts a copy, so the caller's list, or the array behind the String[] overload, is left
	 * unchanged. An empty list throws LHException after DatasetStart and metadata were sent, and
	 * DatasetEnd is not called; a null element makes the sort throw.
	 */
	public void processData(List<String> values, String columnName)
	{
		List<String>sortedValues = new ArrayList<String>(values);
		Collections.sort(sortedValues);
		MetaData[] tempMetaData = MetaDataGenerator.generate(new String []{columnName}, new int []{Types.CHAR});
		builder.DatasetStart();
		builder.ProcessMetaData(tempMetaData);
		if (sortedValues != null)
		{
			if(sortedValues.size() == 0) throw new LHException(100, "NO_DATA_MSG", null);
			for (String value : sortedValues)
			{
				builder.DataBegin();
				builder.PrintString(value);
				builder.DataEnd();
			}
		}
		builder.DatasetEnd();
	}
}
