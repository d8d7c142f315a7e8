package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * DBMetaDataProcessor will handle the UI prompts to return lists of
 * tagable columnnames, tablenames, etc.
 */
public final class DBMetaDataProcessor extends Processor
{
	/**
	 * Constructor for a DBMetaDataProcessor
	 */
	public DBMetaDataProcessor(IDBC parent)
	{
		super(parent);
	}
	
	@Override
	public void processRequest(final QueryData data)
	{
		final ResultSet rs = getListData();
		if (rs != null)
		{
			data.getBuilder().QueryBegin();
			processDBMetaData(rs, data);
			try
			{
				rs.close();
			}
			catch (SQLException ex)
			{
				DBMetaDataProcessor.LOG.fatal(ex);
				ErrorHandler.handleError(this, ex);
			}
			data.getBuilder().QueryComplete();
		}
	}
	
	/**
	 * This method will process the result of a TableList or ColumnList retrieval. Table names
	 * are read from the third column, column names from the fourth, and written sorted.
	 * 
	 * @param rs
	 *            ResultSet of the table or column metadata retrieval
	 * @param data
	 *            QueryData for this query
	 */
	private void processDBMetaData(final ResultSet rs, final QueryData data)
	{
		try
		{
			List<VariantData> list = new ArrayList<VariantData>();
			MetaData MD;
			if (this.getConnector().getParameters().getExecMode().equalsIgnoreCase("GroupList")
							|| this.getConnector().getParameters().getExecMode().equalsIgnoreCase("TableList"))
			{
				MD = new MetaData("TableName");
				MD.setSQLDataType(rs.getMetaData().getColumnType(3));
				MD.setColumnDescription(rs.getMetaData().getColumnLabel(3));
				while (rs.next())
				{
					list.add(DataPrinter.PrintData(rs.getMetaData().getColumnType(3), rs, 3));
				}
			}
			else
			{
				MD = new MetaData("ColumnName");
				MD.setSQLDataType(rs.getMetaData().getColumnType(4));
				MD.setColumnDescription(rs.getMetaData().getColumnLabel(4));
				while (rs.next())
				{
					list.add(DataPrinter.PrintData(rs.getMetaData().getColumnType(4), rs, 4));
				}
			}

			// Sort the list to provide some order to the result set
			VariantData[] array =  list.toArray(new VariantData[list.size()]);
			Arrays.sort(array);

			// single column of metadata for the output
			final MetaData[] myMetaData =
			{ MD };

			final IDataConsumer myBuilder = data.getBuilder();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(myMetaData);
			for (int i = 0; i < array.length; ++i)
			{
				final VariantData variant = array[i];
				myBuilder.DataBegin();
				myBuilder.PrintString(variant.stringValue());
				myBuilder.DataEnd();
			}
			myBuilder.DatasetEnd();
		}
		catch (Exception ex)
		{
			DBMetaDataProcessor.LOG.fatal(ex);
			ErrorHandler.handleError(this, ex);
		}
	}

	/**
	 * 
	 * @return the returned result set of the given request.
	 */
	private ResultSet getListData()
	{
		final String sMode = this.getConnector().getParameters().getExecMode();
		ResultSet rs = null;

		if (sMode.equalsIgnoreCase("GroupList") || sMode.equalsIgnoreCase("TableList"))
		{
			final TableList tableList = new TableList(this.getConnector());
			rs = tableList.getData();
		}
		else if (sMode.equalsIgnoreCase("ColumnList") || sMode.equalsIgnoreCase("TagList"))
		{
			final ColumnList columnList = new ColumnList(this.getConnector());
			rs = columnList.getData();
		}
		return rs;
	}
}
