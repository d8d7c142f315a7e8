package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 *  The ColumnList class is used by the ColumnList and TagList Query Modes
 *  Given a Table or View name, this class will retrieve the associated
 *  column metadata
 *
 */

public final class ColumnList
{
	protected static final Logger LOG = new Logger(ColumnList.class, LogCategory.CONNECTOR);

	private IDBC connector;

	protected ColumnList(IDBC parent)
	{
		this.connector = parent;
	}

	protected ResultSet getData()
	{
		ResultSet rs = null;
		try
		{
			if(this.connector.getParameters().getColGroup() != null)
			{
				Connection connection = this.connector.getConnection();
				DatabaseMetaData databaseMetaData;
				databaseMetaData = connection.getMetaData();
				rs = databaseMetaData.getColumns(null, null, this.connector.getParameters().getColGroup(),this.connector.getParameters().getMask());
			}
			else
			{
				ErrorHandler.handleError(this, "NO_TABLE_NAME_ERROR", null);
			}
		}
		catch(SQLException ex)
		{
			ErrorHandler.handleError(this, ex);
		}
		return rs;
	}
}
