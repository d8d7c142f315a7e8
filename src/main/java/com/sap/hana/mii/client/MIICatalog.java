/*
 * Builds and caches, per table, the column definitions of MII data sources, so callers can look up
 * a table's columns or a single column by name. One shared instance is created lazily under a
 * lock. Its constructor reads the root folder hierarchy through the client, then reads it again
 * with each folder key found as the root. getColumnsForTable then builds a table's column list,
 * either from PCo template query settings or from a catalog feed. It stores that list in both the
 * hierarchy and the catalog map, and the map is read and written under a static read-write lock.
 */
package com.sap.hana.mii.client;

import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.mii.protocol.handler.MIIConfig;
import com.sap.hana.mii.protocol.handler.MIIContext;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.bls.executables.actions.illuminator.QueryType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.ws.http.HTTPException;

public class MIICatalog {
	private static final Logger LOG = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);
	private static final Logger LOG_LOC = new Logger(MIICatalog.class);
	/**
	 * Shared instance; lock serializes its creation in getInstance and reloadInstance.
	 */
	private static MIICatalog instance = null;
	private static final ReentrantLock lock = new ReentrantLock();
	/**
	 * Static, so it guards the catalog map and hierarchy swaps for every instance.
	 */
	private static final ReentrantReadWriteLock catalogLock = new ReentrantReadWriteLock();
	
	/*
	 * Need to see if the folder Hierarchy is used anywhere?
	 */
	public MIIFolderHierarchy folderHierarchy;
	/**
	 * Keyed by the "schema/table" name built in getColumnsForTable.
	 */
	public HashMap<String, ArrayList<MIIColumn>> catalog;
	/**
	 * Returned by getColumnList for unknown tables; the same list object goes to every such
	 * caller.
	 */
	ArrayList<MIIColumn> _empty;

	String miiService;
	MIIConfig miiConfig;
	MIIClient client;

	/**
	 * Clears without taking lock; the next getInstance call builds a fresh catalog.
	 */
	public static void resetInstance() throws HTTPException, IOException {
		LOG.info("Reset instance of MIICatalog");
		instance = null;
	}

	public static MIICatalog getInstance(MIIConfig miiiParameterHandler, MIIClient client)
			throws HTTPException, IOException {
		LOG.info("Getting instance of MIICatalog");
		// The outer check skips locking once built, and the inner check stops a second thread from
		// constructing again. If the constructor throws, the error is only logged and null is
		// returned.
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null)
					instance = new MIICatalog(miiiParameterHandler, client);
			} catch (Exception e) {
				LOG.error("Error getting instance of MIICatalog"+ e.getMessage());
			} finally {
				lock.unlock();
			}
		}
		LOG.info("Got instance of MIICatalog");
		return instance;
	}

	public static MIICatalog reloadInstance(MIIConfig miiiParameterHandler, MIIClient client)
			throws HTTPException, IOException {

		try {
			lock.lock();
			// Always replaces the instance; if construction throws, the stack trace is printed and
			// the previous instance is returned unchanged.
			instance = new MIICatalog(miiiParameterHandler, client);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

		return instance;
	}

	private void readHierachy(MIIClient client, MIIFolderHierarchy hier, String root)
			throws HTTPException, IOException, ProtocolHandlerException {
		client.jreadHierachy(hier, root);
	}

	private MIICatalog(MIIConfig miiConfig, MIIClient client) throws Exception {
		this.miiConfig = miiConfig;
		this.client = client;
		folderHierarchy = new MIIFolderHierarchy();
		this._empty = new ArrayList<MIIColumn>();
		this.catalog = new HashMap<String, ArrayList<MIIColumn>>();
		String schema = null;
		// A null root reads the top level, which fills folderHierarchy.folders for the loop below.
		readHierachy(client, folderHierarchy, schema); // now schema hierarchy
														// is read in.

		for (Map.Entry<String, MIIFolderHierarchy.FolderRowProperties> entry : folderHierarchy.folders.entrySet()) {
			System.out.println(entry.getKey() + "/" + entry.getValue());

			schema = entry.getKey();

			if (LOG_LOC.isDebugEnabled())
				LOG_LOC.debug("Schema name :" + schema);
			
			if (schema != null) {
				readHierachy(client, folderHierarchy, schema);
			}
		}
	}

	public void getColumnsForTable(String schema, String tablePattern) throws Exception {

		// Throws NullPointerException if the schema or table pattern is not in the hierarchy.
		MIIFolderHierarchy.ObjectRowProperties objProps = folderHierarchy.objects.get(schema).get(tablePattern);
		// For example, schema "Plant" and table "Temp" give "Plant/Temp", used as the context,
		// template and catalog key.
		String tableName = schema + "/" + objProps.tableName;
				
		if (LOG_LOC.isDebugEnabled())
			LOG_LOC.debug("able name :" + tableName);

		MIIContext context = miiConfig.getDefaultContext(tableName);
		ArrayList<MIIColumn> tableInfo = new ArrayList<MIIColumn>();

		// PCo tables get columns derived from template and query settings; all others get them
		// from a catalog feed.
		if (objProps.queryType.equals(QueryType.PCO.getDefaultTemplateType())) {
			
			if (!com.sap.lhcommon.util.StringUtil.isEmpty(tableName)) {
				final Template tmplt = TemplateManager.get(tableName, client.getMIIUser());
				if (tmplt != null) {
					final Collection<MIIConfig.Column> vcols = context.getVirtualColumns();
					final Iterator<MIIConfig.Column> vcIter = vcols.iterator();
					while (vcIter.hasNext()) {
						final MIIConfig.Column vc = vcIter.next();
						// Virtual columns come first, using their length as both precision and
						// width.
						MIIColumn qc = new MIIColumn(vc.name, vc.name, vc.length, (float) 0.0, vc.sqltypeInt, "", vc.length);
						tableInfo.add(qc);
					}
					// A DateTime timestamp column always follows the virtual columns for PCo
					// tables.
					MIIColumn qc = new MIIColumn("DateTime", "DateTime", (float) 0.0, (float) 0.0, Types.TIMESTAMP, "", 0);
					tableInfo.add(qc);
					String selectedSecondaries = client.getSelectedSecondaries(tableName);
					// A comma list such as "Quality,Status" gives two names, matched exactly and
					// case-sensitively below.
					List<String> selectedSecondariesList = Arrays.asList(selectedSecondaries.split(","));
					String mode = client.getPCoQueryMode(tableName);
					List<PCoSecondary> secondaryList = client.runPCoQueryByMode(tableName, "SecondaryList");
						
					// A dynamic table in TagAggregateQuery mode takes this branch, not the
					// aggregate one, and gets a Value column plus the selected secondaries.
					if (isDynamicQuery(tableName, mode) || mode.equalsIgnoreCase("TagRetrieveQuery")) {
						// Only a property value of "true", ignoring case, gives VARCHAR(512); a
						// missing or other value gives DOUBLE.
						final boolean digStrAsString = Boolean.parseBoolean(tmplt.getProperties().get("DigStrAsString"));
						if (digStrAsString){
							qc = new MIIColumn("Value", "Value", (float) 0.0, (float) 0.0, Types.VARCHAR, "", 512);
						}
						else{
							qc = new MIIColumn("Value", "Value", (float) 0.0, (float) 0.0, Types.DOUBLE, "", 0);
						}
						tableInfo.add(qc);

						// Columns follow the order of the secondary list, not the order of the
						// selection.
						for (PCoSecondary secondary : secondaryList) {
							String colName = secondary.getName();
							if (selectedSecondariesList.contains(colName)) {
								String colType = secondary.getType();
								qc = new MIIColumn(colName, colName, (float) 0.0, (float) 0.0, getSQLTypesForString(colType.toUpperCase(Locale.ENGLISH)), "", 0);
								tableInfo.add(qc);
							}
						}

					} else if (mode.equalsIgnoreCase("TagAggregateQuery")) {

						String selectedAggregates = client.getSelectedAggregates(tableName);
						List<String> selectedAggregatesList = Arrays.asList(selectedAggregates.split(","));

						// Each non-empty aggregate adds a DOUBLE column, then one column per
						// selected secondary. For example, "Avg" and "Quality" give "Avg_Quality",
						// typed from the first secondary whose name matches ignoring case; a
						// selected secondary not in the list adds nothing.
						for (String aggregate : selectedAggregatesList) {
							if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(aggregate)) {
								qc = new MIIColumn(aggregate, aggregate, (float) 0.0, (float) 0.0, Types.DOUBLE, "", 0);
								tableInfo.add(qc);
								for (String selectedSecondary : selectedSecondariesList) {
									if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectedSecondary)) {
										String colName = aggregate + "_" + selectedSecondary;
										for (PCoSecondary secondary : secondaryList) {
											if (secondary.getName().equalsIgnoreCase(selectedSecondary)) {
												String colType = secondary.getType();
												qc = new MIIColumn(colName, colName, (float) 0.0, (float) 0.0, getSQLTypesForString(colType.toUpperCase(Locale.ENGLISH)), "", 0);
												tableInfo.add(qc);
												break;
											}
										}
									}
								}
							}
						}
					}
					// Selected metadata columns are added in every mode, after the value or
					// aggregate columns.
					List<PCoSecondary> metadataList = client.runPCoQueryByMode(tableName, "MetadataList");
					String selectedMetadata = tmplt.getProperties().get("SelectedMetadata");
					List<String> selectedMetadataList = Arrays.asList(selectedMetadata.split(","));
					for (PCoSecondary metadata : metadataList) {
						String colName = metadata.getName();
						if (selectedMetadataList.contains(colName)) {
							String colType = metadata.getType();
							qc = new MIIColumn(colName, colName, (float) 0.0, (float) 0.0, getSQLTypesForString(colType.toUpperCase(Locale.ENGLISH)), "", 0);
							tableInfo.add(qc);
						}
					}
					// BulkMode is added last and only in TagRetrieveQuery mode.
					if (mode.equalsIgnoreCase("TagRetrieveQuery")) {
						qc = new MIIColumn("BulkMode", "BulkMode", (float) 0.0, (float) 0.0, Types.BOOLEAN, "", 0);
						tableInfo.add(qc);
					}
				}
			} 
		} else {

			// Feed columns are used only if the result has columns; otherwise tableInfo stays
			// empty.
			MIIResult res = client.readMIIFeedIntoResult("readCatalog", context);

			/*
			 * hanlde __MII_ID,__MII_Action columns
			 */
			if (res != null && res.hasColumns()) {
				final Collection<MIIConfig.Column> vcols = context.getVirtualColumns();
				final Iterator<MIIConfig.Column> vcIter = vcols.iterator();
				int idx = 0;
				while (vcIter.hasNext()) {
					final MIIConfig.Column vc = vcIter.next();
					MIIColumn qc = new MIIColumn(vc.name, vc.name, vc.length, (float) 0.0, vc.sqltypeInt, "", vc.length);
					// Inserting at indexes 0, 1, … keeps the virtual columns ahead of the feed's
					// own columns, in iteration order.
					res.addColumn(idx, qc);
					idx++;
				}

				tableInfo = res.getColumnDefs();
			}
		}

		// An empty list stores nothing, so any earlier entry for this table stays in place.
		if (tableInfo.size() > 0) {
			folderHierarchy.setColumnsDefinition("default", schema, objProps.tableName, tableInfo);
			setTableInfo(tableName, tableInfo);
		} else {
			LOG.error("No columns found for table: " + tableName);
		}
	}

	public void setHierarchy(MIIFolderHierarchy folderHierarchy) {
		try {
			catalogLock.writeLock().lock();
			this.folderHierarchy = folderHierarchy;
		} finally {
			catalogLock.writeLock().unlock();
		}
	}

	public void setTableInfo(String tableName, ArrayList<MIIColumn> tableInfo) {
		try {
			catalogLock.writeLock().lock();
			// Replaces any previous column list for the same table name.
			this.catalog.put(tableName, tableInfo);
			// Logs one tab-separated line of names and one of SQL type codes.
			if (LOG.isInfoEnabled()) {
				String typeStr = "";
				String nameStr = "";
				final Iterator<MIIColumn> iter = tableInfo.iterator();
				while (iter.hasNext()) {
					final MIIColumn col = iter.next();
					typeStr += col.SQLDataType + "\t";
					nameStr += col.Name + "\t";
				}
				LOG.info("setTableInfo ************ table Name = " + tableName);
				LOG.info(nameStr);
				LOG.info(typeStr);
			}
		} finally {
			catalogLock.writeLock().unlock();
		}
	}

	public ArrayList<MIIColumn> getColumnList(String tableName) {
		try {
			catalogLock.readLock().lock();
			// The stored list itself is returned, so callers share it with the catalog.
			if (this.catalog.get(tableName) != null)
				return this.catalog.get(tableName);
		} finally {
			catalogLock.readLock().unlock();
		}

		return _empty;
	}

	public MIIColumn getColumn(String tableName, String columName) {
		try {
			catalogLock.readLock().lock();
			if (this.catalog.get(tableName) != null) {
				ArrayList<MIIColumn> cols = this.catalog.get(tableName);
				Iterator<MIIColumn> iter = cols.iterator();
				while (iter.hasNext()) {
					MIIColumn col = iter.next();
					// The first column whose name matches exactly wins; null is returned when the
					// table or column is absent.
					if (col.Name.equals(columName))
						return col;
				}
			}
		} finally {
			catalogLock.readLock().unlock();
		}

		return null;
	}

	/**
	 * Type names accepted from PCo secondaries and metadata, after upper-casing.
	 */
	private enum SQLTypes {
		DOUBLE, BOOLEAN, TIMESTAMP, CHAR, INTEGER, NULL, SMALLINT, LONGVARCHAR, FLOAT
	}

	private int getSQLTypesForString(String type) {
		// valueOf throws IllegalArgumentException for any name not in SQLTypes, such as "STRING",
		// and that propagates out of getColumnsForTable. CHAR, NULL and LONGVARCHAR all map to
		// VARCHAR.
		switch (SQLTypes.valueOf(type)) {
		case DOUBLE:
			return Types.DOUBLE;
		case BOOLEAN:
			return Types.BOOLEAN;
		case TIMESTAMP:
			return Types.TIMESTAMP;
		case CHAR:
			return Types.VARCHAR;
		case INTEGER:
			return Types.INTEGER;
		case NULL:
			return Types.VARCHAR;
		case SMALLINT:
			return Types.SMALLINT;
		case LONGVARCHAR:
			return Types.VARCHAR;
		case FLOAT:
			return Types.FLOAT;
		default:
			return Types.VARCHAR;
		}
	}

	private boolean isDynamicQuery(String tableName, String mode) {
		final String dynamicQueryPattern = ".*_DYNAMIC";
		// The pattern must match the whole upper-cased name: "PLANT/TEMP_DYNAMIC" in
		// TagAggregateQuery gives true, while "PLANT/TEMP_DYNAMIC_X" gives false.
		if ((tableName.toUpperCase(Locale.ENGLISH).matches(dynamicQueryPattern)) && mode.equalsIgnoreCase("TagAggregateQuery")) {
			return true;
		} else {
			return false;
		}
	}
}
