/*
 * Reports the local host's name and address as a two-row name/value dataset.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Types;

public class HostInfo implements IRequestProcessor
{
	/**
	 * Holds the builder from the most recent processRequest call; getBuilder returns it, and it is
	 * null before the first call.
	 */
	private IDataConsumer builder;

	/**
	 * @return Returns the builder.
	 */
	public IDataConsumer getBuilder()
	{
		return builder;
	}

	public void processRequest(QueryData wrapper)
	{
		this.builder = wrapper.getBuilder();
		
		MetaData myMetaData[] = MetaDataGenerator.generate(new String[] { "PropertyName", "PropertyValue" }, new int[] { Types.CHAR, Types.CHAR });

		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(myMetaData);

		// If the local host cannot be resolved, the exception is swallowed, so the dataset still
		// opens and closes with its metadata but no rows.
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			printNameValue(builder, "Host Name", localhost.getHostName());
			printNameValue(builder, "Host Address", localhost.getHostAddress());
		} catch (UnknownHostException e) {
			// do nothing
		}

		builder.DatasetEnd();
		builder.QueryComplete();
	}

	/**
	 * Writes one row of two string cells between DataBegin and DataEnd.
	 */
	private void printNameValue(IDataConsumer builder, String name, String value)
	{
		builder.DataBegin();
		builder.PrintString(name);
		builder.PrintString(value);
		builder.DataEnd();
	}

}
