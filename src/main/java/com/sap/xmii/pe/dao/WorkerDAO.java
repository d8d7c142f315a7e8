/*
 * Creates a database table for a dataset from a list of column dimensions. ProductionEventUtil
 * builds a table description, which is serialized to XML and given to RuntimeTableFriendTools. If
 * that path throws or reports failure, the table's DDL statements run directly through a DbFactory
 * instead. Errors reach the caller as ETCValidationException with a message key.
 */
package com.sap.xmii.pe.dao;

import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbObjectSqlStatements;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.pe.objects.PEColumnDimension;
import com.sap.xmii.pe.util.ProductionEventUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.List;

public class WorkerDAO {

	private static Logger LOG = new Logger(WorkerDAO.class);

	public static void createDatasetTable(Connection connection, String tableName, List<PEColumnDimension> dimension)
			throws ETCValidationException {

		try {
			StringWriter swriter = null;
			String strVal = null;
			FriendTools friendTool = null;
			InputStream is2 = null;
			connection = XMIIDataSource.getConnection();
			DbTable dbTable = ProductionEventUtil.buildDbTableXML(connection, dimension, tableName, false, false);
			swriter = new StringWriter();
			dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
			strVal = swriter.toString();
			// The XML is encoded as UTF-8 bytes so that the friend tools can read it back as a
			// stream.
			is2 = new ByteArrayInputStream(strVal.getBytes("UTF-8"));

			// fall back to plain DDL statements if the friend tools cannot create the table
			boolean isInitialized = false;
			try {
				friendTool = new RuntimeTableFriendTools(connection);
				isInitialized = true;
				boolean isCreated = friendTool.createTable(tableName, is2);
				// A false result throws here, but the catch below swallows that exception too, so
				// this case also ends in the DDL fallback rather than reaching the caller.
				if (!isCreated) {
					throw new ETCValidationException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
				}
			} catch (Throwable e) {
				isInitialized = false;
			}
			if (!isInitialized) {
				DbFactory factory = new DbFactory(connection);
				// The fallback builds its DDL from the same dbTable that produced the XML, so both
				// paths describe the same columns.
				DbObjectSqlStatements statements = dbTable.getDdlStatementsForCreate();
				statements.exec(factory);
			}
		} catch (ETCValidationException e) {
			LOG.error(e);
			throw e;
		} catch (JddRuntimeException e) {
			LOG.error(e);
			throw new ETCValidationException("COULD_NOT_CREATE_DATASET_ARG", e);
		} catch (Exception e) {
			LOG.error(e);
			throw new ETCValidationException("COULD_NOT_CREATE_DATASET", e);
		} finally {
			XMIIDataSource.close(connection);
		}
	}
}
