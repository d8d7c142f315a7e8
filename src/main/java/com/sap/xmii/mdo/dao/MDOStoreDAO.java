/*
 * Manages the database objects that hold cached MDO datasets and the rows inside them. It checks
 * whether tables and views exist; it creates, alters and drops them from a definition; and it
 * loads, replaces, upserts and deletes their rows. Structural changes go first through
 * RuntimeTableFriendTools; when that tool cannot be constructed, DbFactory statements run instead,
 * with a manual rewrite of the BC_DDDBTABLERT system row and a reflective Open SQL cache
 * invalidation. The static tableNameCollection is shared by all methods: successful probes add
 * names and drops remove them. Many data operations first read the status cached by
 * MDODataSourceWatcher, which checkMDODataSourceStatus refreshes by probing the MDO0 test table.
 */
package com.sap.xmii.mdo.dao;

import com.sap.dictionary.database.dbs.Action;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbObjectSqlStatements;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.DbTableDifference;
import com.sap.dictionary.database.dbs.DbView;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.sql.NativeSQLAccess;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.core.IMDOInfo;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.monitor.MDODataSourceWatcher;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.mdo.utils.MDOSchemaCheckLog;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MDOStoreDAO {
	private static Logger LOG = new Logger(MDOStoreDAO.class);
	/**
	 * Names of tables and views known to exist, each mapped to itself. Probes add a name after a
	 * successful query, and drops and forced checks remove it. Because it is static, every caller
	 * and thread shares it. Nothing expires entries, so an object removed outside this class stays
	 * cached until clearTableNameCollection or a forced check runs.
	 */
	private static ConcurrentHashMap<String, String> tableNameCollection = new ConcurrentHashMap<String, String>();
    
    /**
     * Clears Collection of Table names that are known to exist.
     */
    public static synchronized void clearTableNameCollection() {
        if (tableNameCollection != null) {
            tableNameCollection.clear();
        }
    }

    /**
     * Determines Whether A Given Table Name Exists in the Database.  Uses a simple, fast query that will either return the selected data, or an invalid table name exception.
     * @param mdoTableName Name of Table To Check
     * @return True if Table Exists, False If Not.
     * @throws MDOValidationException Invalid Table Name
     */
    public static boolean checkTableExists(String mdoTableName) throws MDOValidationException, MDORuntimeException {
    	// Uses the cache: a name already recorded returns true without opening a connection.
    	return checkTableExists(mdoTableName, false);
    }

    /**
     * Public probe that owns its connection: it opens one, validates the name, runs the shared
     * probe and closes the connection in the finally block. With forceCheck true the cached entry
     * is removed first, so the database is queried and a stale entry is refreshed or dropped.
     * Every failure is logged and wrapped as MDORuntimeException COULD_NOT_CHECK_DATASET. This
     * includes the empty-name MDOValidationException thrown inside the try, so that declared
     * exception does not escape from here.
     */
    public static boolean checkTableExists(String mdoTableName, boolean forceCheck) throws MDOValidationException, MDORuntimeException {
        Connection connection = null;
        boolean tableExists = false;
        // ConcurrentHashMap.contains tests values, not keys; because each key maps to itself, this
        // is the same as a key lookup.
        boolean cacheHasTableName = !forceCheck && tableNameCollection.contains(mdoTableName);
        if (forceCheck) {
            tableNameCollection.remove(mdoTableName);
        }
        if (!cacheHasTableName) {
            try {
                connection = XMIIDataSource.getConnection();                
                if (StringUtil.isNullOrEmpty(mdoTableName)){
                    throw new MDOValidationException("Invalid Table Name");
                }
                // The shared probe is called without forcing, but after a forced removal or a
                // cache miss the name is normally absent from the cache, so the database is
                // queried.
                tableExists = checkTableExists(connection, mdoTableName);
                if (tableExists) {
                    tableNameCollection.put(mdoTableName, mdoTableName);
                }
                return tableExists;
            }  
            catch (SQLException e) {
                MDOStoreDAO.LOG.error(e);
                throw new MDORuntimeException("COULD_NOT_CHECK_DATASET", e);
            }
            catch (Exception e) {
                MDOStoreDAO.LOG.error(e);
                throw new MDORuntimeException("COULD_NOT_CHECK_DATASET", e);
            }
            finally {
                if (connection != null){
                    try {
                        connection.close();
                    }
                    catch (SQLException e) {
                    	MDOStoreDAO.LOG.error("Could Not Close SQL Object", e);
                    }
                }
            }
            
        }
        else {
            return true;
        }
    }
    
    
    
    /**
     * Connection-based probe without forcing, so a cached name returns true at once; the caller
     * keeps ownership of the connection.
     */
    private static boolean checkTableExists(Connection connection, String mdoTableName) throws MDOValidationException {
    	return checkTableExists(connection, mdoTableName, false);
    }
    /**
     * Shared Function for Checking Table Presence. Won't make individual connection, specify connection.
     * @param connection Database Connection
     * @param mdoTableName Name of MDO Table To Check For
     * @param forceCheck Force Check Even If Already in Cache
     * @return True if table exists
     * @throws MDOValidationException
     */
    private static boolean checkTableExists(Connection connection,String mdoTableName, boolean forceCheck) throws MDOValidationException{
        if (StringUtil.isNullOrEmpty(mdoTableName)){
            throw new MDOValidationException("NO_TABLE_DEFINED");
        }
        boolean cacheHasTableName = !forceCheck && tableNameCollection.contains(mdoTableName);
        if (forceCheck) {
            tableNameCollection.remove(mdoTableName);
        }
        if (!cacheHasTableName) {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                // Existence is decided by whether the query built by
                // MDODBUtils.buildCheckTableExistOpenSQL executes, not by the rows it returns.
                // setMaxRows(1) limits the fetch to one row. On success the name is cached and
                // true is returned, even for an empty table.
                String sql = MDODBUtils.buildCheckTableExistOpenSQL(mdoTableName);
                stmt = connection.prepareStatement(sql);
                stmt.setMaxRows(1);
                rs = stmt.executeQuery();
                tableNameCollection.put(mdoTableName, mdoTableName);
                return true;
            }
            catch (IllegalStateException ex) {
            	MDOStoreDAO.LOG.error("Error on table check: " + ex.getMessage(), ex);
                return false;
            }
            catch (Exception ex) {
            	MDOStoreDAO.LOG.debug("checkTableExists failed", ex);
                return false;
            }
            finally {
                // Closes the statement and result set only; the connection stays open for the
                // caller.
                XMIIDataSource.close(null, stmt, rs);
            }
        }
        else {
            return true;
        }

    }
            

	
	
	 /**
     * Returns the Database Table Name For A Given MDO File, creating the table if it does not exist yet
     * @param definition MDO File To Retrieve Table Name For
     * @return Database Table Name
     */
    public static String getTableName(RuntimeMDODefinition definition) throws MDORuntimeException, MDOValidationException {
    	// Fails fast with MDO_DATA_SOURCE_IS_NOT_AVAILABLE when the watcher's cached status is
    	// down; the overload that takes a logger skips this check.
    	checkCachedDataSourceStatus();
        MDOLogger logger = new MDOLogger(definition);
        return MDOStoreDAO.getTableName(definition, logger);
    }

    /**
     * Opens a connection, checks the definition's file id and makes sure the backing object
     * exists. When the probe reports it missing, createDatasetTable creates it (a view in joined
     * mode). Returns definition.getDatabaseTableName() whether or not anything was created.
     * Validation and runtime exceptions are logged to both the class log and the MDO logger and
     * rethrown unchanged; SQL and other errors become COULD_NOT_CREATE_DATASET. The finally block
     * closes the connection.
     */
    public static String getTableName(RuntimeMDODefinition definition, MDOLogger logger) throws MDORuntimeException, MDOValidationException {

        Connection connection = null;
        try {
            connection = XMIIDataSource.getConnection();
            
            // A negative file id is rejected only after a connection was obtained; the finally
            // block still closes that connection.
            if (definition.getFileId() < 0) {
                throw new MDOValidationException("Invalid File ID, Cannot Generate Table Name");
            }
            String MDOTableName = definition.getDatabaseTableName();
            MDOStoreDAO.ensureTableExists(connection, MDOTableName, definition, logger);
            return MDOTableName;
        }
        catch (SQLException e) {
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
        catch (MDOValidationException e) {
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw e;
        }
        catch (MDORuntimeException e) {
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw e;
        }
        catch (Exception e) {
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException e) {
                	MDOStoreDAO.LOG.error("Could Not Close SQL Object", e);
                }
            }
        }
    }

	/**
	 * Brings an existing dataset object in line with the definition, on a connection this method
	 * opens and closes itself. In joined mode the view is dropped and created again. Otherwise a
	 * target table description is built and applied, either through the friend tool's modifyTable
	 * or as a DbFactory difference. JddRuntimeException messages are rebuilt from the exception,
	 * the table name and the definition's file name, without attaching the cause. Other unexpected
	 * failures become COULD_NOT_CREATE_DATASET.
	 */
	public static void updateDatasetTable(
			RuntimeMDODefinition definition, 
			MDOLogger logger
			) throws MDORuntimeException, MDOValidationException {
		
		Connection connection = null;
        String MDOTableName = definition.getDatabaseTableName();
        try {
        	
			logger.log(LogLevel.DEBUG, "Attempting to drop and recreate cached dataset...");
        	connection = XMIIDataSource.getConnection();
        	if (definition.getMode() == MDOConstants.JOINED_MODE) {
                // Drop and create run in this order. A failing drop throws before the create runs,
                // while a failing create after a successful drop leaves no view in place.
                MDOStoreDAO.dropView(connection, MDOTableName, definition, logger);
                MDOStoreDAO.createView(connection, MDOTableName, definition, logger);            			
				if  (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG, "Creating dataset View...");
				}
				
				if  (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG, "Dataset view created.");
				}
        	}
        	else {
        		// Builds the target table description and serialises it to XML once. The same text
        		// feeds the friend tool as a UTF-8 stream and, on the difference path, is written
        		// to the system table as object type T.
        		DbTable dbTable = MDODBUtils.buildDbTableXML(connection, definition, MDOTableName, true);
        		StringWriter swriter = new StringWriter();
        		dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
        		String xmlText = swriter.toString();
        		InputStream xmlStream = new java.io.ByteArrayInputStream(xmlText.getBytes("UTF-8"));
        		boolean isInitialized = false;
        		FriendTools friendTool = null;
        		if (logger.isLevelActive(LogLevel.DEBUG)) {
    	            logger.log(LogLevel.DEBUG, "Creating dataset table...");
    	        }
        		
	        		// Constructing RuntimeTableFriendTools may fail with any Throwable; such a
	        		// failure is swallowed and only steers the code to the DbFactory difference
	        		// path.
	        		try {
	        			friendTool = new RuntimeTableFriendTools(connection);
	        			isInitialized = true;
	        		}
	        		catch (Throwable e) {
	        			isInitialized = false;
	        		}
	        		
        		
	        		// modifyTable is used only when the tool was built and the definition has a
	        		// non-null but empty index list. With any index, a null index list or no tool,
	        		// the difference path runs instead. A false result from modifyTable becomes
	        		// COULD_NOT_CREATE_DATASET_CHECK_LOG.
	        		if (isInitialized && (definition.getIndices() != null) && (definition.getIndices().isEmpty())) {
	        			boolean isModified = friendTool.modifyTable(MDOTableName, xmlStream);
	        			if (!isModified) {	        				
	        				throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
	        			}        			
	        		}
	        		else {	        		
	        			/* -- get an instance of this factory */
	        			DbFactory factory = new DbFactory(connection);
	        			// getDifferences compares the live table with the target. A null
	        			// difference means nothing to change, so no DDL runs and the system row
	        			// stays as it is. ACTION_NOT_POSSIBLE aborts with
	        			// COULD_NOT_CREATE_DATASET_CHECK_LOG before any statement executes.
	        			DbTableDifference difference = MDODBUtils.getDifferences(connection, MDOTableName, dbTable, factory);
	        			if (difference != null) {	        	
	        				Action action = difference.getAction();
	        				if (action == Action.ACTION_NOT_POSSIBLE) {	        				
	        					throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
	        				}
	        				
	        				DbObjectSqlStatements statements = difference.getDdlStatements(MDOTableName);
	        				// After the DDL runs, the system row is replaced with the new XML and
	        				// then the Open SQL table cache is invalidated; both steps use the
	        				// same connection as the DDL.
	        				statements.exec(connection);
	        				MDOStoreDAO.updateSystemTable(connection, MDOTableName, xmlText, "T");
	        				MDOStoreDAO.invalidateOpenSQLCache(connection, MDOTableName);	        	        	
	        	        }	        			
	        		}
        		
        	}
        	
        	if (logger.isLevelActive(LogLevel.DEBUG)) {
        		logger.log(LogLevel.DEBUG, "Dataset table created.");
        	}
        }
		catch (SQLException e) { 
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
      catch (MDORuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
      } 
      catch (MDOValidationException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
          
      }
      catch (JddRuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);
          // MDODBUtils.getActualErrorMessage rebuilds the message from the exception, the table
          // name and only the file name of the definition's path; the original exception is not
          // passed on as the cause.
          String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, MDOTableName, FileConstants.getFileName(definition.getFullPath()));    	
          throw new MDORuntimeException(actualErrorMessage);
      }    	
      catch (Exception e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
      }
		finally {
			// The connection is closed here on every path, success or failure.
			XMIIDataSource.close(connection);
		}
	}

	/**
	 * Creates the view on the caller's connection. It serialises a DbView built from the
	 * definition and makes sure that XML carries a create-statement element whose < and > are
	 * written as entities. The result goes to the friend tool's createView. Only when the tool
	 * cannot be constructed does the code fall back to DbFactory DDL, a system row of type V, a
	 * forced existence check and a cache invalidation. Any failure after the tool was built is
	 * reported as COULD_NOT_CREATE_DATASET_CHECK_LOG with no fallback.
	 */
	private static void createView(Connection connection, 
			String MDOTableName, RuntimeMDODefinition definition, 
			ILogWriter logger) throws MDORuntimeException, MDOValidationException {		
			
		try {
			StringWriter swriter = new StringWriter();
			String modifiedViewXML = null;
            boolean isInitialized = false;
    		FriendTools friendTool = null;
        	InputStream xmlStream = null;

			DbView dbView = MDODBUtils.buildDbViewXML(connection, definition, MDOTableName);
    		dbView.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
    		LOG.debug("XML for view creation before modification" + swriter.toString());
    			
			/*
			 * Make sure the view XML carries the create statement, with < and > escaped
			 */
			if (!swriter.toString().contains("<create-statement>")) {
				LOG.debug("<create-statement> tag not found");
				LOG.debug("create statement generated in MDODBUtils.buildDbViewXML ==>" 
						+ dbView.getCreateStatement());
				StringBuffer statement = new StringBuffer (dbView.getCreateStatement());
				statement = statement.replace(0, statement.length(), 
						statement.toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
				modifiedViewXML = swriter.toString().replace("</Dbview>", 
						"<create-statement>" + statement.toString() + "</create-statement></Dbview>");
				
				LOG.debug("<create-statement> tag not found, View Creation XML for friend tool ==>" 
						+ modifiedViewXML);											
			}
			else {
				LOG.debug("<create-statement> tag found");				
				String createStatement = dbView.getCreateStatement();
				
				LOG.debug("replaceing special characters like < and >");
				// In this branch the escaped statement is written back onto dbView and the XML is
				// serialised again, so the element already present carries the escaped text.
				createStatement = createStatement.replace("<", "&lt;").replace(">", "&gt;");
				LOG.debug("special characters replaced, createStatement : "+createStatement);
				
				dbView.setCreateStatement(createStatement);				
				// Emptying the buffer makes the second serialisation replace the first rather than
				// append to it.
				swriter.getBuffer().setLength(0);
				dbView.writeCommonContentToXmlFile(new PrintWriter(swriter), "");								
				modifiedViewXML = swriter.toString();
				LOG.debug("<create-statement> tag found, View Creation XML for friend tool ==>" 
						+ modifiedViewXML);
			}
			
    		// The stream holds whichever XML variant the branches above produced, encoded as
    		// UTF-8.
    		xmlStream = new java.io.ByteArrayInputStream(modifiedViewXML.getBytes("UTF-8"));
    		try {        			
    			LOG.debug("tring to initialize friend tool");
        		friendTool = new RuntimeTableFriendTools(connection);
        		LOG.debug("friend tool initialized successfully");
        		isInitialized = true;
        			
        		LOG.debug("trying to create DB view using friend tool");
        		if (!friendTool.createView(MDOTableName, xmlStream)) {
        			LOG.debug("DB View creation failed");
        			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
        		}
        	}
    		catch (Exception e) {
    			// isInitialized separates the two kinds of failure. Once the tool exists, any
    			// exception is rethrown as COULD_NOT_CREATE_DATASET_CHECK_LOG, including the one
    			// thrown above when createView returns false. Only a failing constructor leads to
    			// the manual path. This handler catches Exception, so an Error from the
    			// constructor is not caught here, unlike updateDatasetTable and
    			// createDatasetTable, which catch Throwable.
    			if (isInitialized)
    			{
    				logger.log(LogLevel.ERROR, null, e);    	
    				throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG", e);
    			}
    			else {
    				LOG.debug("friend tool initialization failed, trying to manually create view");
    				DbFactory factory = new DbFactory(connection);
    			
    				DbObjectSqlStatements statements = dbView.getDdlStatementsForCreate();
    				LOG.debug("create statement generated using dbView.getDdlStatementsForCreate() ==>" 
    						+ statements.toString());
    				statements.exec(factory);					
    				MDOStoreDAO.updateSystemTable(connection, MDOTableName, modifiedViewXML, "V");
    				// The forced check uses the public overload, which opens its own connection
    				// and removes any cached entry first. If the new view cannot be selected from,
    				// dropViewManually drops it again on yet another connection and also deletes
    				// its system row.
    				if (!MDOStoreDAO.checkTableExists(MDOTableName, true)) {	            					
    					MDOStoreDAO.dropViewManually(MDOTableName);					               					
    				}
    				MDOStoreDAO.invalidateOpenSQLCache(connection, MDOTableName);
    			}	
    		}
		}		
		catch (SQLException e) { 
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
		
      catch (MDORuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
      } 
      catch (MDOValidationException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
          
      }
      
      catch (JddRuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);
          // Here the full definition path, not just the file name, goes into the rebuilt message,
          // which becomes the argument of COULD_NOT_CREATE_DATASET_ARG.
          String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, MDOTableName, definition.getFullPath());    	
          throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_ARG", actualErrorMessage);
      }
		
		 catch (Exception e) {
		      	MDOStoreDAO.LOG.error(e);
			    logger.log(LogLevel.ERROR, null, e);    	
		        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		    }
	}	
	
	/**
	 * Drops a view on the caller's connection, trying the friend tool's dropView first and
	 * removing the name from the cache on success. A false result becomes
	 * COULD_NOT_DROP_VIEW_CHECK_LOG, and so does any exception after the tool was built. Only when
	 * the constructor fails does dropViewManually run on the same connection. MDORuntimeException
	 * is logged and rethrown unchanged. JddRuntimeException maps to COULD_NOT_CREATE_DATASET_ARG,
	 * with a message built from the definition's full path.
	 */
	private static void dropView(Connection connection, 
			String viewName, RuntimeMDODefinition definition, 
			ILogWriter logger) throws MDOValidationException, MDORuntimeException {		
			
		try {			
			FriendTools friendTool = null;
			boolean isInitialized = false;
			DbView dbView = null;
			
			try {        			
        		friendTool = new RuntimeTableFriendTools(connection);
        		isInitialized = true;
        			
        		if (!friendTool.dropView(viewName)) {
        			throw new MDORuntimeException("COULD_NOT_DROP_VIEW_CHECK_LOG");
        		}
        		tableNameCollection.remove(viewName);
        	}
    		catch (Exception e) {
    			if (isInitialized)
    			{
    				throw new MDORuntimeException("COULD_NOT_DROP_VIEW_CHECK_LOG", e);
    			}
    			else {
    				dropViewManually(connection, viewName);
    			}	
    		}
				
		}		
		
      catch (MDORuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
      }
      
      catch (JddRuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);
          String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, viewName, definition.getFullPath());    	
          throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_ARG", actualErrorMessage);
      }
		
		 catch (Exception e) {
		      	MDOStoreDAO.LOG.error(e);
			    logger.log(LogLevel.ERROR, null, e);    	
		        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		    }
	}	
	
	

	/**
	 * Manual drop used when the friend tool is unavailable. In order: DbFactory produces and
	 * executes the drop DDL, the system row is deleted, the name leaves the cache and the Open SQL
	 * cache is invalidated. The connection belongs to the caller and stays open; only the prepared
	 * statement is closed. A failure at any step is wrapped as COULD_NOT_CREATE_DATASET, and the
	 * steps before it are not undone.
	 */
	private static void dropViewManually(Connection connection, String viewName)  throws MDORuntimeException  {
		PreparedStatement pStmt = null;	
		try
		{	
			DbFactory factory = new DbFactory(connection);
			DbView dbView = factory.makeView(viewName);			
			DbObjectSqlStatements statements = dbView.getDdlStatementsForDrop();
			statements.exec(factory);				
			
			// Clear from system table.
            String sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
            pStmt = connection.prepareStatement(sql);
			// System rows are matched on the upper-cased name, converted with Locale.ENGLISH so
			// the result does not depend on the default locale; mdo7 is looked up as MDO7.
			pStmt.setString(1, viewName.toUpperCase(Locale.ENGLISH));
			pStmt.executeUpdate();
									
			tableNameCollection.remove(viewName);
			MDOStoreDAO.invalidateOpenSQLCache(connection, viewName);
		}		
	    catch (Exception e) {
	        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
	    }
		finally {
            try {
                if (pStmt != null) {
                	pStmt.close();
                }
            }
            catch (SQLException e) {
                // Fail Silently On Close
            }
        }
	}
	/**
	 * Same sequence as the connection-based variant, but it obtains its own connection and closes
	 * it, with the statement, in the finally block. createView calls this when a forced existence
	 * check fails after a manual create.
	 */
	public static void dropViewManually(String viewName) throws MDORuntimeException  {
		Connection connection = null;
		PreparedStatement pStmt = null;	
		try
		{
			connection = XMIIDataSource.getConnection();
			DbFactory factory = new DbFactory(connection);
			DbView dbView = factory.makeView(viewName);			
			DbObjectSqlStatements statements = dbView.getDdlStatementsForDrop();
			statements.exec(factory);				
			
			// Clear from system table.
            String sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
            pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, viewName.toUpperCase(Locale.ENGLISH));
			pStmt.executeUpdate();
									
			tableNameCollection.remove(viewName);
			MDOStoreDAO.invalidateOpenSQLCache(connection, viewName);
		}		
	    catch (Exception e) {
	        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
	    }
		finally {
			XMIIDataSource.close(connection, pStmt);
		}
	}
	
	/**
	 * Drops the view behind an MDO file. The view name comes from the definition loaded for the
	 * file as the local admin user. The friend tool then drops the view on a fresh connection,
	 * falling back to the manual drop only when the tool cannot be constructed. An
	 * MDORuntimeException passes through unchanged. A JddRuntimeException becomes
	 * COULD_NOT_CREATE_DATASET_ARG carrying its message. Anything else becomes
	 * COULD_NOT_CREATE_DATASET.
	 */
	public static void dropView(DBFile file) throws MDORuntimeException {
		 try {
			 String mdoViewName = MDOManager.loadDefinition(file, SessionHandler.LOCAL_ADMIN_USER).getDatabaseTableName();
			 
			 FriendTools friendTool = null;			
			 Connection connection = null;			 
			 boolean isInitialized = false;
 			
			 try {
				 connection = XMIIDataSource.getConnection();					
				 friendTool = new RuntimeTableFriendTools(connection);
				 isInitialized = true;
							        			
				 if (!friendTool.dropView(mdoViewName)) {
					 throw new MDORuntimeException("COULD_NOT_DROP_VIEW_CHECK_LOG");
				 }					 
				 tableNameCollection.remove(mdoViewName);
			 }
			 catch (Exception e) {
			        if (isInitialized) {
			            throw new MDORuntimeException("COULD_NOT_DROP_VIEW_CHECK_LOG", e);
			        }else {
			        	dropViewManually(connection, mdoViewName);  
			        }
			    }
			 finally {
				 XMIIDataSource.close(connection);
			 }
		 }				
		 catch (MDORuntimeException e) {
		      	MDOStoreDAO.LOG.error(e);
		          throw e;
		 }
		
         catch (JddRuntimeException e)  {
        	    MDOStoreDAO.LOG.error(e);                         
                throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_ARG", e.getMessage());
         }
		 
		 catch (Exception e) {
		      	MDOStoreDAO.LOG.error(e);
		        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		    }
			 
	}

    /**
     * Creates the dataset object on the caller's connection and leaves that connection open. In
     * joined mode it delegates to createView. Otherwise it serialises a table description built
     * from the definition and tries the friend tool's createTable. Any Throwable there clears
     * isInitialized and sends the code to the DbFactory path, which executes the create DDL and
     * writes a system row of type T. That includes the exception raised for a false result. Unlike
     * createView, a tool that was built but failed still gets this fallback.
     */
    public static void createDatasetTable(Connection connection,
            RuntimeMDODefinition definition, 
            ILogWriter logger
            ) throws MDORuntimeException, MDOValidationException {

		String MDOTableName = definition.getDatabaseTableName();
        try {
        	StringWriter swriter = new StringWriter();
        	String xmlText = null;
            boolean isInitialized = false;
    		FriendTools friendTool = null;
        	InputStream xmlStream = null;

	        if (definition.getMode() == MDOConstants.JOINED_MODE) {            			
    			MDOStoreDAO.createView(connection, MDOTableName, definition, logger);
    			if (logger.isLevelActive(LogLevel.DEBUG)) {
    				logger.log(LogLevel.DEBUG, "Creating dataset View...");
    			}
    			if (logger.isLevelActive(LogLevel.DEBUG)) {
    				logger.log(LogLevel.DEBUG, "Dataset view created.");
    			}
        	}
        	else {
	    		DbTable dbTable = MDODBUtils.buildDbTableXML(connection, definition, MDOTableName, false);
	    		dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
	    		xmlText = swriter.toString();
	    		
	    		xmlStream = new java.io.ByteArrayInputStream(xmlText.getBytes("UTF-8"));
	    		
	    		try {        			
	        		friendTool = new RuntimeTableFriendTools(connection);
	        		isInitialized = true;
	        			
	        		boolean isCreated = friendTool.createTable(MDOTableName, xmlStream);
	        		if (!isCreated) {
	        			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
	        		}
	        	}
				catch (Throwable e) {
					isInitialized = false;
				}
	    		
	    		// Fallback path: DbFactory generates and executes the create DDL, then the system
	    		// row is written with the same XML text that was offered to the tool.
	    		if (!isInitialized) {
	    			DbFactory factory = new DbFactory(connection);
    				DbObjectSqlStatements statements = dbTable.getDdlStatementsForCreate();
    				
    				statements.exec(factory);					
    				MDOStoreDAO.updateSystemTable(connection, MDOTableName, xmlText, "T");        			
	    		}
	    		if (logger.isLevelActive(LogLevel.DEBUG)) {
    	            logger.log(LogLevel.DEBUG, "Creating dataset table...");
    	        }
	    		
	    		if  (logger.isLevelActive(LogLevel.DEBUG)) {
    	            logger.log(LogLevel.DEBUG, "Dataset table created.");
    	        }
        	}
		}
        catch (SQLException e) {
        	MDOStoreDAO.LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
		
      catch (MDORuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
      } 
      catch (MDOValidationException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);    	
          throw e;
          
      }
      
      catch (JddRuntimeException e) {
      	MDOStoreDAO.LOG.error(e);
          logger.log(LogLevel.ERROR, null, e);
          String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, MDOTableName, definition.getFullPath());
          // A rebuilt message that mentions CREATE INDEX is replaced by the generic
          // COULD_NOT_CREATE_DATASET_CHECK_LOG; any other message becomes the argument of
          // COULD_NOT_CREATE_DATASET_ARG.
          if (actualErrorMessage.contains("CREATE INDEX")) {
              throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
          }
          else {
          throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_ARG", actualErrorMessage);
      }
      }
		
		 catch (Exception e) {
		      	MDOStoreDAO.LOG.error(e);
			    logger.log(LogLevel.ERROR, null, e);    	
		        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		    }
    }

	/**
	 * Replaces the system table entry for a table or view with the given XML description
	 * @param connection
	 * @param MDOTableName
	 * @param xmlText
	 * @param objectType 
	 * @throws Exception
	 */
	public static void updateSystemTable(Connection connection,
			String MDOTableName, String xmlText, String objectType)
			throws Exception {
		
		/*
		 * Clear from system table.
		 */
		
		
        PreparedStatement pStmt = null;
		// The delete targets the upper-cased form of the name: passing mdo12 removes the row whose
		// NAME is MDO12.
		String sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
		PreparedStatement statement = null;
		try {
			pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, MDOTableName.toUpperCase(Locale.ENGLISH));
			pStmt.executeUpdate();
		
		
		// The insert SQL comes from MDODBUtils and is prepared through NativeSQLAccess. Its
		// parameters, in order, are the name as passed (not upper-cased), the literal *, the
		// current time in epoch milliseconds as a Long, the object type and the XML text. This
		// class passes T for tables and V for views.
		String insertStatment = MDODBUtils.getInsertSQLForOpenSqlSystemTable();
		statement = NativeSQLAccess.prepareNativeStatement(connection, insertStatment );
		statement.setString(1,MDOTableName);
		statement.setString(2,"*");
		
		statement.setObject(3, new Long(System.currentTimeMillis()));
		
		statement.setString(4,objectType);
		// The XML is streamed as characters; the length given is its character count, matching
		// what the StringReader supplies.
		statement.setCharacterStream(5,new StringReader(xmlText),xmlText.length());
		statement.executeUpdate();
		}
		finally {
		    // Both statements are closed here and close failures are ignored. No commit is issued,
		    // so the delete and insert follow whatever transaction or auto-commit setting the
		    // caller's connection has.
		    try {
		        if (statement != null) {
		            statement.close();
		        }
		        if (pStmt != null) {
		        	pStmt.close();
		        }	
		    }
		    catch (SQLException e) {
		        // Fail Silently On Close
		    }
		}
	}

    /**
     * Drops and recreates the cached dataset
     * @throws MDORuntimeException
     */
    public static void dropAndRecreateTable(RuntimeMDODefinition definition, ILogWriter logger ) throws MDORuntimeException, MDOValidationException{
    	checkCachedDataSourceStatus();
        String MDOTableName = definition.getDatabaseTableName();
        Connection connection = null;
        PreparedStatement stmt = null;
        Exception exc = null;
        try {
        	logger.log(LogLevel.DEBUG, "Attempting to drop and recreate cached dataset...");
        	connection = XMIIDataSource.getConnection();
            // The existence check uses the cache, so a cached name skips the probe. The old object
            // is dropped as a view in joined mode and as a table otherwise.
            if (checkTableExists(connection, MDOTableName)){
            	if (definition.getMode() == MDOConstants.JOINED_MODE) {
                    dropView(connection, MDOTableName, definition, logger);                            			
                }
            	else {
            		dropTable(connection, MDOTableName);
            	}            		
            }                            

            // This runs even when the probe found nothing, so a missing object is simply created
            // on the same connection.
            createDatasetTable(connection, definition, logger);            
        }
        catch (MDORuntimeException ex) {
            MDOStoreDAO.LOG.error(definition.getFileId(), ex);
            throw ex;
        }
        catch (MDOValidationException ex) {
        	MDOStoreDAO.LOG.error(definition.getFileId(), ex);
            throw ex;
        }
        catch (Exception ex) {
        	MDOStoreDAO.LOG.error(definition.getFileId(), ex);
            // Only this generic branch sets exc. It wraps the failure as MDOValidationException
            // DROP_AND_RECREATE_MDO_TABLE_FAILED rather than a runtime exception, and the finally
            // block uses exc to choose between the success log line and the error log line.
            exc = ex;
            throw new MDOValidationException("DROP_AND_RECREATE_MDO_TABLE_FAILED", ex);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (exc == null) {
                    logger.log(LogLevel.DEBUG, "Successful recreation of dataset.");
                }
                else {
                    logger.log(LogLevel.ERROR, null, exc);
                }
            }
            catch (SQLException ex) {
                // Fail Silently
            }
        }
    }

	/**
	 * Drops a table on the caller's connection, failing first with NO_TABLE_DEFINED for an empty
	 * name. The friend tool's dropTable is tried first, and the name leaves the cache if the call
	 * returns normally. Any Throwable, including failure to build the tool, switches to a native
	 * DROP TABLE. That path then deletes the system row, removes the cache entry and invalidates
	 * the Open SQL cache. A failure on the native path is logged as COULD_NOT_DROP_TABLE and
	 * rethrown unchanged.
	 */
	protected static void dropTable(Connection connection, String tableName) throws Exception {
		if (StringUtil.isNullOrEmpty(tableName)) {
		    throw new MDOValidationException("NO_TABLE_DEFINED");
		}
		boolean isSuccess = false;		
		try {
			FriendTools friendTool = new RuntimeTableFriendTools(connection);
			friendTool.dropTable(tableName);
			isSuccess = true;
			tableNameCollection.remove(tableName);
		} catch (Throwable ex) {
			isSuccess = false;
		}
		if (!isSuccess) {
			Statement stmt = null;
			PreparedStatement pStmt = null;			
			try {
				// Drop Table Using NAtive SQL Access
				stmt = NativeSQLAccess.createNativeStatement(connection);				
				String sql = "drop table " + tableName;
				stmt.executeUpdate(sql);
			    // Closing here and again in the finally block is harmless, since JDBC defines
			    // close on an already closed statement as a no-op.
			    stmt.close();			    
			    // Clear from system table.
		        sql = "DELETE From BC_DDDBTABLERT where NAME = ?";
		        pStmt = connection.prepareStatement(sql);

				pStmt.setString(1, tableName.toUpperCase(Locale.ENGLISH));

			    pStmt.executeUpdate();
			    pStmt.close();
			    
			    tableNameCollection.remove(tableName);
			    MDOStoreDAO.invalidateOpenSQLCache(connection, tableName);
		    } catch (Exception ex) {
		    	LOG.error("COULD_NOT_DROP_TABLE " + tableName);
		        throw ex;
		    } finally {
		        try {
		            if (stmt != null) {
		                stmt.close();
		            }
		            if (pStmt != null) {
		            	pStmt.close();
		            }
		        } catch (SQLException e) {
		            // Fail Silently On Close
		        }
		    }

		}
	}

    /**
     * Fetches an Entire DataSet To Perform Generic Operations On It
     * @param MDOTableName Name of MDO Table
     * @param definition MDO Definition File
     * @param username OptionalUsername of Calling User
     * @return XML Representation of the DataSet
     * @throws MDORuntimeException Generic Load Exception
     * @throws MDOValidationException Exception on Validation of Definition or Username
     */
    public static Document loadFullDataset(String MDOTableName, MDODefinition definition, String username) throws MDORuntimeException, MDOValidationException {
    	checkCachedDataSourceStatus();
        
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);

        try {
            connection = XMIIDataSource.getConnection();
            connection.setAutoCommit(false);
            // The columns come from the result set's own metadata, so the rowset mirrors the whole
            // table, including columns the definition does not list.
            String sql = "select * from " + MDOTableName;
            pStmt = connection.prepareStatement(sql);
            rs = pStmt.executeQuery();

            // Metadata is written before the rows, so an empty table still yields a rowset with
            // its full column list. Each column gets an empty description and -1 for both range
            // limits.
            int n = rs.getMetaData().getColumnCount();
            for (int i = 1; i <= n; i++) {
                String colName = rs.getMetaData().getColumnName(i);
                int colType = rs.getMetaData().getColumnType(i);
                IllumXmlUtilities.addMetaDataItem(doc, eRowset, colName, "", colType, -1, -1);

            }
            while (rs.next()) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                int n1 = rs.getMetaData().getColumnCount();
                for (int i = 1; i <= n1; i++) {
                    String colName = rs.getMetaData().getColumnName(i);
                    // Values are read as strings. String.valueOf turns a NULL into the text null,
                    // so a NULL in column NAME is written as the four letters null.
                    String value = rs.getString(colName);
                    IllumXmlUtilities.addItem(doc, eRow, colName, String.valueOf(value));
                }
            }
        }
        catch (Exception e) {
        	MDOStoreDAO.LOG.error(e);
            throw new MDORuntimeException("ERROR_ON_LOAD_DATASET", e);
        }
        finally {
        	try {
                if (rs != null) {
                    rs.close();
                }
                if (pStmt != null) {
                    pStmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
        	}
        	catch (Exception ex) {
        		MDOStoreDAO.LOG.error("Could Not Close SQL Object", ex);
        	}
        }
        return doc;
    }

    /**
     * Executes a dataset fetch on the mdo table underlying to gather info on all attributes at once
     * @param MDOTableName Name of MDO Table To Acccess
     * @param definition Definition To Use to Structure Results
     * @param username Username of Calling User
     * @return XML Document containing attribute results
     * @throws MDORuntimeException Generic Execution Exception
     * @throws MDOValidationException
     */
    public static Document loadAttributeDataset(String MDOTableName, MDODefinition definition, String username) throws MDORuntimeException, MDOValidationException {
        return MDOStoreDAO.loadAttributeDataset(MDOTableName, definition, username, false);
    }

    /**
     * Picks the output column name: the source name when requested and non-empty, else the
     * attribute name. With useSourceName true and a blank source name, attribute Qty still yields
     * Qty.
     */
    private static String determineColumnName(MDOAttribute attr, boolean useSourceName) {
        String columnName = null;
        if (useSourceName) {
            columnName = attr.getSourceName();
        }
        if (StringUtil.isNullOrEmpty(columnName)) {
            columnName = attr.getName();
        }
        return columnName;
    }
    /**
     * Executes a dataset fetch on the mdo table underlying to gather info on all attributes at once
     * @param MDOTableName Name of MDO Table To Acccess
     * @param definition Definition To Use to Structure Results
     * @param username Username of Calling User
     * @param useSourceName Use Source Name For Column Values
     * @return XML Document containing attribute results
     * @throws MDORuntimeException Generic Execution Exception
     * @throws MDOValidationException
     */
    public static Document loadAttributeDataset(String MDOTableName, MDODefinition definition, String username, boolean useSourceName) throws MDORuntimeException, MDOValidationException {
    	checkCachedDataSourceStatus();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now()); 
        Element eRowset = IllumXmlUtilities.addRowset(doc);         
        
        // Metadata comes from the definition, not from the table: the name from
        // determineColumnName, plus the attribute's description, SQL type and min/max range. The
        // rowset therefore has one column per attribute, in definition order, even when the table
        // has no rows.
        for (MDOAttribute attr : definition.getAttributes()) {
            String columnName = MDOStoreDAO.determineColumnName(attr, useSourceName);
        	IllumXmlUtilities.addMetaDataItem(doc, eRowset, columnName, attr.getDescription(), attr.getSQLType(), attr.getMin(), attr.getMax());
        }
        
        try {
        	connection = XMIIDataSource.getConnection();
            connection.setAutoCommit(false);
            String sql = "select * from " + MDOTableName;
            pStmt = connection.prepareStatement(sql);
            rs = pStmt.executeQuery();
            
            while (rs.next()) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);  
                for (MDOAttribute attr : definition.getAttributes()) {
                    String columnName = MDOStoreDAO.determineColumnName(attr, useSourceName);
                    int sqlType = attr.getSQLType();
                    // Each value is read through the attribute's mapped field name, while the
                    // output item uses the chosen column name; table columns that no attribute
                    // maps to are not read.
                    Object ret = MDODBUtils.getValue(rs, sqlType, attr.getMappedFieldName());
                    String sValue = ""; 
                    // Timestamps are formatted with a literal T between date and time and no
                    // fraction or zone. A NULL timestamp fails the instanceof test and goes
                    // through VariantData instead. Other values use VariantData's string form, and
                    // a conversion failure falls back to String.valueOf with a warning.
                    if (sqlType == Types.TIMESTAMP && ret instanceof Timestamp) {
                    	Timestamp ts = (Timestamp)ret;
	                	sValue = TimeUtil.timeToFormattedString(ts.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
					
                    }
                    else {
                        try {
                            VariantData vd = new VariantData(ret);
                            sValue = vd.stringValue();
                        }
                        catch (DataConversionException ex) {
                        	MDOStoreDAO.LOG.warn("MDO: loadAttributeDataset: Could Not Convert Value To Type");
                            sValue = String.valueOf(ret);
                        }
                    }
                    IllumXmlUtilities.addItem(doc, eRow, columnName, sValue);
                }
            }
        }
        catch (Exception e) {
        	MDOStoreDAO.LOG.error(e);
            throw new MDORuntimeException("ERROR_ON_LOAD_DATASET", e);
        }
        finally {
        	try {
                XMIIDataSource.close(connection, pStmt, rs);
        	}
        	catch (Exception ex) {
        	    MDOStoreDAO.LOG.error("Could Not Close SQL Object", ex);
        	}
        }

        return doc;
    }
    
	/**
	 * Overload that outputs results to an IDataConsumer builder
	 * @param MDOTableName SQL Table Name To Load From
	 * @param definition Definition To Map Columns Against
	 * @param username User Running Query
	 * @param useSourceName Use Source Name For Column Values
	 * @param builder Builder Instance
	 * @throws MDORuntimeException
	 * @throws MDOValidationException
	 */
    public static void loadAttributeDataset(String MDOTableName, MDODefinition definition, String username, boolean useSourceName, IDataConsumer builder) throws MDORuntimeException, MDOValidationException {
    	Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        
        // The consumer receives calls in a fixed order: QueryBegin, DatasetStart, ProcessMetaData
        // once, then DataBegin, one PrintString per attribute and DataEnd for each row, and
        // finally DatasetEnd and QueryComplete. A failure during the query throws before the last
        // two calls, so the consumer never gets its end events. Unlike the XML overloads, this one
        // does not check the cached data source status.
        builder.QueryBegin();
        builder.DatasetStart();
        
        MetaDataCollection mdc = new MetaDataCollection();
        for (MDOAttribute attr : definition.getAttributes()) {
            String columnName = MDOStoreDAO.determineColumnName(attr, useSourceName);
        	MetaData md = new MetaData(columnName);
        	md.setColumnDescription(attr.getDescription());
        	// The SQL type passed on here is MDODBUtils.getDBSqlType of the attribute's type and
        	// length, and the same derived type drives value reading below; the XML overload uses
        	// attr.getSQLType directly.
        	md.setSQLDataType(MDODBUtils.getDBSqlType(attr.getSQLType(), attr.getLength()));
        	md.setMinRange(attr.getMin());
        	md.setMaxRange(attr.getMax());
        	mdc.addMetaData(md);
        }
        builder.ProcessMetaData(mdc.getMetaDataArray());
        
        try {
        	connection = XMIIDataSource.getConnection();
            connection.setAutoCommit(false);
            String sql = "select * from " + MDOTableName;
            pStmt = connection.prepareStatement(sql);
            rs = pStmt.executeQuery();
            
            while (rs.next()) {
            	builder.DataBegin();
            	
                for (MDOAttribute attr : definition.getAttributes()) {                    
                    int sqlType = MDODBUtils.getDBSqlType(attr.getSQLType(), attr.getLength());
                    Object ret = MDODBUtils.getValue(rs, sqlType, attr.getMappedFieldName());
                    
                    String sValue = ""; 
                    if (sqlType == Types.TIMESTAMP && ret instanceof Timestamp) {
                    	Timestamp ts = (Timestamp)ret;
	                	sValue = TimeUtil.timeToFormattedString(ts.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
					
                    }
                    else {
                        try {
                            VariantData vd = new VariantData(ret);
                            sValue = vd.stringValue();
                        }
                        catch (DataConversionException ex) {
                        	MDOStoreDAO.LOG.warn("MDO: loadAttributeDataset: Could Not Convert Value To Type");
                            sValue = String.valueOf(ret);
                        }
                    }
                    
                    // Every type, listed or not, falls through to PrintString, so each value
                    // reaches the consumer as text.
                    switch (sqlType) {
                        case Types.CHAR :
                        case Types.VARCHAR :
                        default :
                            builder.PrintString(sValue);
                            break;
                    }
                    
                }
                
                builder.DataEnd();
            }
        }
        catch (Exception e) {
        	MDOStoreDAO.LOG.error(e);
            throw new MDORuntimeException("ERROR_ON_LOAD_DATASET", e);
        }
        finally {
        	try {
                XMIIDataSource.close(connection, pStmt, rs);
        	}
        	catch (Exception ex) {
        	    MDOStoreDAO.LOG.error("Could Not Close SQL Object", ex);
        	}
        }
        
		builder.DatasetEnd();
		builder.QueryComplete();
    }

    /**
     * Restore variant: identical to replaceDataset except that getCustomAttrValuesFromDataset is
     * true when values are bound.
     */
    public static void restoreDataset(
            RuntimeMDODefinition definition, 
            Document results, 
            String username, 
            MDOLogger logger,
            boolean allowBatchProcessing) throws MDORuntimeException, MDOValidationException {
        logger.log(LogLevel.DEBUG, "Restoring dataset...");
        replaceDataset(definition, results, username,true, logger, allowBatchProcessing);
    }
    
    /**
     * Plain replacement: same path as restoreDataset with getCustomAttrValuesFromDataset false.
     */
    public static void replaceDataset(
            RuntimeMDODefinition definition, 
            Document results, 
            String username,
            MDOLogger logger,
            boolean allowBatchProcessing) throws MDORuntimeException, MDOValidationException {
        replaceDataset(definition, results, username, false, logger, allowBatchProcessing);
    }

	/**
	 * Clears dataset, will create dataset table if not existing
	 * @param definition Definition To Clear
	 * @param connection Connection to DB
	 * @param logger Logger
	 * @throws SQLException
	 * @throws MDOValidationException
	 * @throws MDORuntimeException Exception on Cleanup/Create (during delete)
	 */
    private static void clearDataset(RuntimeMDODefinition definition, Connection connection, MDOLogger logger) throws SQLException, MDOValidationException, MDORuntimeException {
        PreparedStatement pStmt = null;
        String MDOTableName = definition.getDatabaseTableName();
        try {
        	// On-demand datasets keep their rows here; the method only makes sure the table exists
        	// and creates it if the probe fails. Every other mode deletes all rows.
        	if (definition.getMode() == MDOConstants.ON_DEMAND_MODE){
        		if(!checkTableExists(connection, MDOTableName)){
            		createDatasetTable(connection, definition, logger);
            	}
        		
        	}
        	else{
        		try{
        			String sql = "delete from " + MDOTableName;
        			LOG.debug("Clearing dataset table.., SQL generated :"+sql);
        			pStmt = connection.prepareStatement(sql);
        			logger.log(LogLevel.DEBUG, "Clearing dataset table..");
        			// The delete runs on the caller's connection, so it is part of any transaction
        			// the caller has begun.
        			int deletedRows=pStmt.executeUpdate();
        			LOG.debug("Clearing dataset table.., no. of rows deleted :"+deletedRows);
        			// Closing here and again in the finally block is harmless, because a second
        			// close on a statement is a no-op.
        			if (pStmt != null) {
        				pStmt.close();
        			}
        			if (logger.isLevelActive(LogLevel.DEBUG)) {
        				logger.log(LogLevel.DEBUG, deletedRows + " rows removed from dataset table.");
        			}
        		}
        		catch (SQLException ex) {
        			// A failed delete is judged by probing the table. If the table exists, the
        			// SQLException is rethrown, logged only when ERROR is active. If not, the
        			// table is created, which leaves an empty dataset just as the delete would.
        			boolean tableExists = checkTableExists(connection, MDOTableName);
        			if (tableExists) {
        				if (logger.isLevelActive(LogLevel.ERROR)) {
        					logger.log(LogLevel.ERROR, "Error when trying to clear dataset table." , ex);
        					LOG.debug("Error when trying to clear dataset table." , ex);
        				}
        				throw ex;
        			}
        			else {
        				createDatasetTable(connection, definition, logger);
        			}
        			
        		}
        	}
        }
        finally {
            if (pStmt != null) {
                pStmt.close();;
            }
        }
    }

    /**
     * Replaces the Data In A DataSet And Transaction Isolates
     * @param definition Definition Of Current File Version
     * @param results Data To Be Loaded
     * @param username Username Running Query
     * @param getCustomAttrValuesFromDataset Whether to fetch Custom Values from the Dataset
     * @param logger Logger
     * @param allowBatchProcessing Whether to allow batch processing
     * @throws MDORuntimeException Generic Load Exception
     * @throws MDOValidationException Exceptions During Validation
     */
    private static void replaceDataset(RuntimeMDODefinition definition, Document results, String username, boolean getCustomAttrValuesFromDataset, MDOLogger logger, boolean allowBatchProcessing) throws MDORuntimeException, MDOValidationException {
        // A null definition or one without attributes is rejected before any connection is opened.
        if (definition == null) {
            throw new MDOValidationException("NO_DEFINITION_DEFINED");
        }
        if (definition.getAttributes().size() == 0){
            throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
        }
        
        Connection connection = null;
        JTAHandler tranx = new JTAHandler();
        
        try {
        	connection = XMIIDataSource.getConnection();
			// Batching needs both the caller's permission and a connection whose driver supports
			// batch updates.
			boolean batchProcessing = (allowBatchProcessing && MDODBUtils.checkIfConnectionSupportsBatchUpdates(connection));
			
            // One timestamp is taken before the loop and bound to every inserted row.
            Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
			        	
			// The transaction begins before the clear, so the delete and all inserts sit between
			// the same begin and the commit or rollback.
			tranx.begin(); 
			LOG.debug("Trying to clear dataset");
            clearDataset(definition, connection, logger);
            LOG.debug("dataset cleared");
			boolean hasInsertTimestamp = false;
			// Insert-timestamp columns are bound only in persisted-data mode, and a GUID column is
			// included only when the definition has a non-empty GUID.
			if(definition.getMode() ==MDOConstants.PERSISTED_DATA_MODE){
				hasInsertTimestamp = true;
			}
            String insertSql = MDODBUtils.buildInsertSQL(definition.getDatabaseTableName(), (!StringUtil.isNullOrEmpty(definition.getGuid())), hasInsertTimestamp, now, definition);
			
            if (logger.isLevelActive(LogLevel.DEBUG)) {
				logger.log(LogLevel.DEBUG, "Building insert SQL: " + insertSql);
				MDOStoreDAO.LOG.debug("Building insert SQL: " + insertSql);
			}
			PreparedStatement pStmt = null;
            int rowCount = 0;
			int errorCount = 0;
			try {
				
				// Only ret[1] is used from this first call: the number of prefix parameters that
				// prepareInsert binds. With a GUID and timestamps the prefix is three (GUID,
				// timestamp, username), so attribute values start at index 4.
				Object[] ret = MDOStoreDAO.prepareInsert(insertSql, definition.getGuid(), hasInsertTimestamp, now, username, connection);
				int marker = ((Integer)ret[1]).intValue();

				// The result document is parsed and its tables are combined by ResultModelUtils
				// before iteration; rows from every table are inserted the same way.
				ResultModel resultModel = ResultModelUtils.parse(results);
				resultModel = ResultModelUtils.combineTablesLogically(resultModel);
				while (resultModel.nextTable()) {
					Table table = resultModel.getTable();
					while (table.nextRow()){
						int rowMarker = marker + 1;
						// The insert statement is prepared lazily and reused for later rows. In
						// non-batch mode a failed execute closes and nulls it, so the next row
						// prepares a fresh one. In batch mode one statement accumulates every row.
						if(pStmt == null){
							ret = MDOStoreDAO.prepareInsert(insertSql, definition.getGuid(), hasInsertTimestamp, now, username, connection);
							pStmt = (PreparedStatement) ret[0];
							marker = ((Integer) ret[1]).intValue();
						}
						// setValuesForInsert binds the row's attribute values from rowMarker
						// onward and reports the next free index and any warnings. The warnings
						// are logged only when WARN is active.
						MDORowInfo info = MDODBUtils.setValuesForInsert(pStmt, rowMarker, table, definition.getAttributes(), definition.getMappingType(), getCustomAttrValuesFromDataset);
						rowMarker = info.getMarker();
						if (logger.isLevelActive(LogLevel.WARN)) {
							for (String warningMessage : info.getWarningMessages()) {
								logger.log(LogLevel.WARN, warningMessage);
								LOG.debug(warningMessage);
							}
						}
						try {
							if (batchProcessing) {
								pStmt.addBatch();
							}
							else {
								try{
									rowCount += pStmt.executeUpdate();
									
								}
								catch (Exception ex){
									// The rethrown SQLException is counted by the handler below
									// and the loop continues. Any other exception escapes the
									// loop, so the whole replacement fails and is rolled back.
									if(pStmt != null) {
										pStmt.close();
										pStmt = null;
									}
									throw ex;
									
								}
							}
						}
						catch (SQLException ex) {
							logger.log(LogLevel.ERROR, null, ex);
							LOG.debug(ex);
							errorCount++;
						}
					}
				}
				
				
			}
			finally {
				// Only the non-batch statement is closed here; in batch mode it stays open for
				// executeBatch below.
				if ((!batchProcessing) && (pStmt != null)) {
					pStmt.close();
				}
			}
			
			if (batchProcessing && pStmt != null) {
				long iStart = -1;
				if (logger.isLevelActive(LogLevel.DEBUG)) {
					iStart = System.currentTimeMillis();
					logger.log(LogLevel.DEBUG, "Executing SQL Batch..");
					LOG.debug("Executing SQL Batch..");
				}
				
				// A BatchUpdateException from executeBatch is an SQLException, so it reaches the
				// generic handler and rolls back the whole replacement.
				int[] batchResults = pStmt.executeBatch();
				// Batch results are tallied only when DEBUG is active. SUCCESS_NO_INFO adds
				// nothing, EXECUTE_FAILED adds an error, and any other value adds that many rows,
				// so results of 1, SUCCESS_NO_INFO and 1 give two rows.
				if ((batchResults.length > 0) && (logger.isLevelActive(LogLevel.DEBUG))) {
					for (int i = 0, n = batchResults.length; i < n; i++) {
						int batchResult = batchResults[i];
						switch (batchResult) {
							case Statement.SUCCESS_NO_INFO :
								break;
							case Statement.EXECUTE_FAILED :
								errorCount++;
								break;
							default :
								rowCount += batchResult;
								break;
						}
					}				
					logger.log(LogLevel.DEBUG, "Completed SQL Batch.  " + (System.currentTimeMillis() - iStart) + " ms.");
					LOG.debug("Completed SQL Batch.  " + (System.currentTimeMillis() - iStart) + " ms.");
				}				
			}
			
			if (logger.isLevelActive(LogLevel.DEBUG)) {
				logger.log(LogLevel.DEBUG, rowCount + " rows inserted successfully.  " + errorCount + " rows failed to insert due to error.");
				LOG.debug(rowCount + " rows inserted successfully.  " + errorCount + " rows failed to insert due to error.");
			}
			// The commit runs even when individual rows failed; those rows were only counted and
			// logged.
			tranx.commit();
            
        }
        catch (MDORuntimeException ex) {
            // After the rollback, an MDORuntimeException keeps its own code. A
            // DataConversionException becomes INVALID_VALUE_FOR_TYPE and anything else becomes
            // COULD_NOT_SAVE_DATASET. A rollback failure is only logged as a warning.
            try {
                if (connection != null) {
                	tranx.rollback();
                }
            }
            catch (SQLException e) {
            	MDOStoreDAO.LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw ex;
        }
        catch (DataConversionException ex) {
            try {
            	tranx.rollback();
            }
            catch (SQLException e) {
            	MDOStoreDAO.LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("INVALID_VALUE_FOR_TYPE", ex);
        }
        catch (Exception ex) {
            try {
            	tranx.rollback();
            }
            catch (SQLException e) {
            	MDOStoreDAO.LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("COULD_NOT_SAVE_DATASET", ex);
        }
        finally {
        	try {
                XMIIDataSource.close(connection);
        	}
        	catch (Exception ex) {
        		MDOStoreDAO.LOG.warn("Could Not Close SQL Objects", ex);
        	}
        }
    }

    /**
     * Deletes Entire Table Contents Of A DataSet.
     * @param mdoTableName Name of MDO Table Dataset
     * @param definition Definition for Dataset Being Used
     * @param logger Logger
     * @throws MDORuntimeException Problem With Data
     * @throws MDOValidationException If No Name is Specified
     */
    public static void deleteDataset(String mdoTableName, RuntimeMDODefinition definition, MDOLogger logger) throws MDORuntimeException, MDOValidationException {
    	checkCachedDataSourceStatus();
        if (StringUtil.isNullOrEmpty(mdoTableName)) {
            // LHException is not declared by this method, so it must be unchecked; it escapes
            // before any connection is opened.
            throw new LHException("NO_TABLE_DEFINED");
        }
        Connection connection = null;
        PreparedStatement stmt = null;
        try {
        	connection = XMIIDataSource.getConnection();
        	logger.log(LogLevel.DEBUG, "Attempting dataset deletion..");
            // Rows are deleted from the table named by the parameter, not from the definition's
            // table name, and no commit is issued here.
            String sql = "delete from " + mdoTableName;
            stmt = connection.prepareStatement(sql);
            int rc = stmt.executeUpdate();
            if (stmt != null) {
                stmt.close();
            }
            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, rc + " rows deleted from dataset.");
            }
        }
        catch (Exception ex) {
        	MDOStoreDAO.LOG.error(ex);
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("COULD_NOT_DELETE_DATASET", ex);
        }
        finally {
        	try {
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
        	}
        	catch (SQLException e) {
        		// Fail Silently
        	}
        }
    }

    /**
     * Deletes Rows from the DataSet With A Matching GUID
     * @param definition Definition To Match DataSet
     * @param logger Logger
     * @return Number of Rows Deleted
     * @throws Exception Generic Table Update Exception
     */
    public static int deleteDatasetWithGUID(RuntimeMDODefinition definition, MDOLogger logger) throws Exception {
    	checkCachedDataSourceStatus();
        Connection connection = null;
        try {
        	connection = XMIIDataSource.getConnection();
        	// Errors from the shared-connection overload arrive already wrapped as
        	// DELETE_WITH_GUID_FAILED; they are logged again and wrapped a second time under the
        	// same code.
        	return deleteDatasetWithGUID(connection, definition, logger);
        }
        catch (Exception ex) {
        	logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("DELETE_WITH_GUID_FAILED", ex);
        }
        finally {
        	try {
                if (connection != null) {
                    connection.close();
                }
        	}
        	catch (SQLException e) {
        		// Fail Silently
        	}
        }
    }

    /**
     * Deletes Rows from the DataSet With A Matching GUID, specifies connection to share
     * @param connection DB Connection
     * @param definition Definition To Match DataSet
     * @param logger Logger
     * @return Number of Rows Deleted
     * @throws Exception Generic Table Update Exception
     */
    public static int deleteDatasetWithGUID(Connection connection,IMDOInfo definition, MDOLogger logger) throws Exception {
    	checkCachedDataSourceStatus();
		// The table name comes from the definition reloaded by file id as the local admin user;
		// the passed object supplies only the file id and the GUID.
		String MDOTableName = MDOManager.loadDefinition(definition.getFileId(), SessionHandler.LOCAL_ADMIN_USER).getDatabaseTableName();
        PreparedStatement stmt = null;
        int affectedRows = -1;
        try {
            // When the table does not exist, nothing is deleted and -1 is returned. Otherwise the
            // result is the count of rows whose GUID column equals the definition's GUID. The
            // logger may be null and is checked before each use.
            boolean hasTable = checkTableExists(connection, MDOTableName);
            if (hasTable) {    
                if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "Removing OnDemand Data..");
                }                    
                String sql = "delete from " + MDOTableName + " where GUID = ?";
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, definition.getGuid());
                affectedRows = stmt.executeUpdate();

                if (stmt != null) {
                    stmt.close();
                }
                if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "Removing OnDemand Data Successful, " + affectedRows + " deleted.");
                }                    
            }
            
        }
        catch (Exception ex) {
            if (logger != null) {
            	logger.log(LogLevel.ERROR, null, ex);
            }
            throw new MDORuntimeException("DELETE_WITH_GUID_FAILED", ex);
        }
        finally {
        	try {
                if (stmt != null) {
                    stmt.close();
                }                
        	}
        	catch (SQLException e) {
        		// Fail Silently
        	}
        }
        return affectedRows;
    }

    protected static void ensureTableExists(Connection connection, String tableName, RuntimeMDODefinition definition, ILogWriter logger) throws MDOValidationException, MDORuntimeException{
        // Cache-aware check followed by creation through createDatasetTable, which makes a view in
        // joined mode and a table otherwise.
        if (!checkTableExists(connection, tableName)) {
            createDatasetTable(connection, definition, logger);
        }
    }

    /**
     * Executes an Update Task On the dataset underlying definition
     * @param definition MDO Definition Being Updated
     * @throws MDORuntimeException
     * @throws MDOValidationException
     */
    public static void executeUpdateTask(RuntimeMDODefinition definition,
            List<MDOAttribute> attrs, 
            List<MDOAttribute> keyAttrs, 
            Document transformResults, 
            String username, 
            MDOLogger logger,
            boolean allowBatchProcessing) throws MDORuntimeException, MDOValidationException {
    	checkCachedDataSourceStatus();
        Connection connection = null;
        PreparedStatement stmt = null;
        JTAHandler tranx = null;

        try {
        	String MDOTableName = definition.getDatabaseTableName();
            

            
            Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
            
            boolean hasInsertTimestamp = true;
            
            connection = XMIIDataSource.getConnection();
            
            tranx = new JTAHandler();
            
            boolean batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(connection) && allowBatchProcessing;
            // The table is ensured before tranx.begin, so creating it falls outside the
            // begin/commit span below.
            MDOStoreDAO.ensureTableExists(connection, MDOTableName, definition, logger);
            
            tranx.begin();

            String insertQuerySQL = null;
            boolean hasGuid = !StringUtil.isNullOrEmpty(definition.getGuid());
            // The update statement comes from MDODBUtils.buildUpdateTaskSQL for the given
            // attributes and keys. Its first two parameters, the timestamp and the username, are
            // bound per row below.
            String sql = MDODBUtils.buildUpdateTaskSQL(MDOTableName, attrs, keyAttrs);
            ResultModel resultModel = ResultModelUtils.parse(transformResults);
			resultModel = ResultModelUtils.combineTablesLogically(resultModel);
			// A failed result model stops the task before any row is written. It reports the first
			// user message text, or UNSPECIFIED_RESULT_MODEL_ERROR when there is none, and the
			// handler below rolls back the transaction already begun.
			if (resultModel.getStatus() == FinalStatus.FAILED) {
				List<UserMessage> list = resultModel.getUserMessages();
				if (list.size() > 0) {
					throw new MDORuntimeException(list.get(0).getText());
				}
				else {
					throw new MDORuntimeException("UNSPECIFIED_RESULT_MODEL_ERROR");
				}
			}

			Exception ex = null;
			int totalRowsInserted = 0;
			int totalRowsUpdated = 0;


			while (resultModel.nextTable()) {
				Table table = resultModel.getTable();
				while (table.nextRow()){
					try {
						// Each row gets its own prepared statement. The binding order is
						// timestamp, username, the definition's attribute values from index 3,
						// then the key attribute values right after them.
						stmt = connection.prepareStatement(sql);
						stmt.setTimestamp(1,now);
						stmt.setString(2,username);
						int rowMarker = 3;
						MDORowInfo info = MDODBUtils.setValuesForUpdate(stmt, rowMarker, table, definition.getAttributes(), definition.getMappingType(), false);
						rowMarker = info.getMarker();
						if (logger.isLevelActive(LogLevel.WARN)) {
							for (String warningMessage : info.getWarningMessages()) {
								logger.log(LogLevel.WARN, warningMessage);
							}
						}
						MDODBUtils.setValuesForUpdate(stmt, rowMarker, table, keyAttrs, definition.getMappingType(), false);
						int affectedRowCount = stmt.executeUpdate();
						if (stmt != null) {
						    stmt.close();
						}
						totalRowsUpdated += affectedRowCount;
						// A row that updated nothing is inserted instead. The insert SQL is built
						// once, lazily, always with insert-timestamp columns. Its attribute values
						// start right after the prefix: index 4 with a GUID, index 3 without.
						if(affectedRowCount == 0){
							if (insertQuerySQL == null) {
							    insertQuerySQL = MDODBUtils.buildInsertSQL(MDOTableName, hasGuid, hasInsertTimestamp, now, definition);
							}
							
							Object[] ret = MDOStoreDAO.prepareInsert(insertQuerySQL, definition.getGuid(), hasInsertTimestamp, now, username, connection);
							stmt = (PreparedStatement) ret[0];
							rowMarker = ((Integer) ret[1]).intValue();
							rowMarker++;
							info = MDODBUtils.setValuesForInsert(stmt, rowMarker, table, definition.getAttributes(), definition.getMappingType(), false);
							rowMarker = info.getMarker();
							if (logger.isLevelActive(LogLevel.WARN)) {
								for (String warningMessage : info.getWarningMessages()) {
									logger.log(LogLevel.WARN, warningMessage);
								}
							}
							int insertResult = stmt.executeUpdate();
							if (stmt != null) {
							    stmt.close();
							}
							totalRowsInserted += insertResult;
						}
					}
					catch (Exception ex1) {
						// A failing row is logged and remembered, and the loop moves on to the
						// next row; only the last exception is kept.
						logger.log(LogLevel.ERROR, "Could Not Perform Insert / Update: " + ex1.getMessage(), ex1);
						MDOStoreDAO.LOG.error(ex1);
						ex = ex1;
					}
				}
			}

            
            
            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(
						LogLevel.DEBUG, "Updated cached dataset. " + totalRowsInserted + " rows inserted, " + totalRowsUpdated + " rows updated.");
            }
            // Any row error fails the whole task after all rows have run: SAVE_DATASET_FAILED is
            // thrown and the handler below rolls back.
            if (ex != null) {
                throw new MDORuntimeException("SAVE_DATASET_FAILED", ex);
            }
			tranx.commit();
		}
        catch (MDORuntimeException ex) {
            try {
                if (connection != null) {
                	tranx.rollback();
                }
            }
            catch (Exception ex1) {
            	MDOStoreDAO.LOG.error("Could Not Roll Back Connection", ex1);
            }
            throw ex;
        }
        catch (MDOValidationException ex) {
            // MDOValidationException is rethrown without a rollback attempt.
            throw ex;
        }
        catch (Exception ex) {
            try {
                if (connection != null) {
                	tranx.rollback();
                }
            }
            catch (Exception ex1) {
            	MDOStoreDAO.LOG.error("Could Not Roll Back Connection", ex1);
            }
            throw new MDORuntimeException("EXECUTE_UPDATE_TASK_FAILED", ex);
        }
        finally {
        	XMIIDataSource.close(connection, stmt);
        }
    }

    /**
     * Prepares the insert statement and binds the prefix in the order GUID, timestamp, username,
     * returning the statement and the count of bound parameters. The GUID is bound only when
     * non-empty. Timestamp and username are bound together, only when insertTimestamp is true, and
     * as typed NULLs when null. With no GUID and timestamps on, the count is 2; with a GUID and no
     * timestamps, it is 1. The caller owns the statement and must close it.
     */
    protected static Object[] prepareInsert(String sql, String guid, boolean insertTimestamp, Timestamp now, String username, Connection connection) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(sql);
        int insertMarker = 0;
        if (!StringUtil.isNullOrEmpty(guid)) {
            insertMarker++;
            stmt.setString(insertMarker, guid);
        }
        if (insertTimestamp){
            insertMarker++;
            if (now != null){
                stmt.setTimestamp(insertMarker, now);
            }
            else {
                stmt.setNull(insertMarker, Types.TIMESTAMP);
            }
            insertMarker++;
            if (username != null){
                stmt.setString(insertMarker, username);
            }
            else {
                stmt.setNull(insertMarker, Types.VARCHAR);
            }
        }
        return new Object[]{stmt, insertMarker};
    }


    /**
     * Checks the Status of the MDO Data Source.
     * @return Whether MDO Data's Source Status Check Succeeded
     * @throws MDOValidationException Generic Data Source Exception
     */
    public static boolean checkDSStatus() throws MDOValidationException {

        boolean currentMDOStatus = false;

        Connection connection = null;
        PreparedStatement stmt = null;
        
        try {
            connection = XMIIDataSource.getConnection();
            
            try {
            	// The test table MDO0 is dropped first, and a failure only logs a warning. If the
            	// drop failed while MDO0 was still cached, the probe below answers true from the
            	// cache.
            	MDOStoreDAO.dropTable(connection, "MDO0");
            }
            catch (Exception ex) {
            	MDOStoreDAO.LOG.warn("Couldn't Drop Test Table", ex);
            }
            
            boolean exists = MDOStoreDAO.checkTableExists(connection, "MDO0");
            // Either a queryable MDO0 or a successful CREATE TABLE counts as an available data
            // source; any other failure becomes COULD_NOT_ACCESS_MDO_DATA_SOURCE.
            if (exists) {
                currentMDOStatus = true;
            }
            else {
                String sql =  "create table MDO0 ( FIELD1 VARCHAR(2) NOT NULL, PRIMARY KEY (FIELD1) )";                
                stmt = connection.prepareStatement(sql);
                stmt.executeUpdate();
                
                if (stmt != null) {
                    stmt.close();
                }
                
                currentMDOStatus = true;
            }
        }
        catch (MDOValidationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new MDOValidationException("COULD_NOT_ACCESS_MDO_DATA_SOURCE", ex);
        }
        finally {
        	XMIIDataSource.close(connection, stmt);
        }
        
        return currentMDOStatus;
    }
    
    /**
     * Drops The Underlying Table For An MDO File If It Exists, And Clears Its Logs
     * @param fileId File ID
     * @param tableName MDO Table Name
     * @throws MDORuntimeException Generic Exception During Processing
     */
    public static void deleteForFile(long fileId,String tableName) throws MDORuntimeException {
    	checkCachedDataSourceStatus();
        Connection connection = null;
        PreparedStatement stmt = null;
        try {
            // The existence check opens its own connection and uses the cache; only when it
            // reports true is a second connection opened to drop the table and clear the file's
            // logs. Every failure inside this try is logged as a warning rather than thrown; only
            // the status check above can throw.
            if (MDOStoreDAO.checkTableExists(tableName, false)) {
                connection = XMIIDataSource.getConnection();
                MDOStoreDAO.dropTable(connection, tableName);
                MDOLogsDAO.clearLogsForFile(fileId);
            }
        }
        catch (Exception ex) {
            MDOStoreDAO.LOG.warn("Could Not Drop MDO Cached Dataset", ex);
        }
        finally {
        	XMIIDataSource.close(connection, stmt);
        }
    }
        
    /**
     * Checks the Status of the MDO Data Source and updates the cached status of the watcher.
     * @return Whether MDO Data Source Available Check Succeeded
     * @throws MDOValidationException Generic Data Source Exception
     */
    public static final boolean checkMDODataSourceStatus() throws MDOValidationException {
        try {
            boolean currentStatus = false;
            try {
                // Any failure of checkDSStatus counts as unavailable rather than propagating. The
                // watcher's cached status is written only when it differs, and that cached status
                // is what checkCachedDataSourceStatus reads.
                currentStatus = MDOStoreDAO.checkDSStatus();
            }
            catch (Exception ex) {
                currentStatus = false;
            }
            boolean watcherStatus = MDODataSourceWatcher.getCachedDataSourceStatus();
            if (currentStatus != watcherStatus) {
            	MDODataSourceWatcher.setCachedDataSourceStatus(currentStatus);
            }
            return currentStatus;
        }
        catch (Exception ex) {
            throw new MDOValidationException("COULD_NOT_ACCESS_MDO_DATA_SOURCE", ex);
        }
    }
    
    /**
     * Guard used before data operations. It reads only the watcher's cached flag, with no database
     * access, and throws MDO_DATA_SOURCE_IS_NOT_AVAILABLE when that flag is false.
     */
    private static void checkCachedDataSourceStatus() throws MDORuntimeException{
    	if (!MDODataSourceWatcher.getCachedDataSourceStatus()) {
    		throw new MDORuntimeException("MDO_DATA_SOURCE_IS_NOT_AVAILABLE");
    	}        	    		
    }

    /**
     * Checks the MDO Instance For Unique Rows
     * @param fileId FileID To Check
     * @param keyAttrs Key Attributes
     * @param user User Loading The Definition
     * @param allAttrs Attributes to check
     * @return True if table is unique, false it not.
     * @throws MDOValidationException Internal Error During Check
     */
    public static boolean checkForUniqueRows(long fileId, List<MDOAttribute> keyAttrs, User user, List<MDOAttribute> allAttrs) throws MDOValidationException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // No key attributes, an unloadable stored definition, a missing table or no mappable key
        // column all count as unique and return true.
        if (keyAttrs == null || keyAttrs.size() == 0) {
            return true;
        }
        
        try {
        	RuntimeMDODefinition existingDef = null;
        	try {
            existingDef = MDOManager.loadDefinition(fileId, user);
        	}
        	catch (Exception ex) {
        		MDOStoreDAO.LOG.warn("Could not load definition for key check", ex);
        		existingDef = null;
        	}
        	
        	if (existingDef == null) {
        		return true;
        	}
            
            connection = XMIIDataSource.getConnection();
            
            if (!MDOStoreDAO.checkTableExists(connection, existingDef.getDatabaseTableName())) {
                MDOStoreDAO.LOG.debug("No table, so no need for the uniqueness check.");
                return true;
            }
            String sql = "select ";
            int i = 0;
            String[] fieldNames = new String[keyAttrs.size()];
            
            // Attributes are paired by name with the stored definition. An attribute that is not
            // in the stored definition has no column yet and is skipped.
            for(int j=0; j < allAttrs.size(); j++) {
            	MDOAttribute Attrs = allAttrs.get(j);
            	MDOAttribute existAttrs = existingDef.getAttribute(Attrs.getName());
            	if (existAttrs == null) {
            		continue;
            	}
            	
			// For a key attribute, the stored definition's mapped field name is copied onto the
			// passed attribute, so callers see that mapping afterwards, and the column joins the
			// select list. The same steps run whether or not the stored attribute was a key.
			if((Attrs.isKey()) && (existAttrs.isKey())) {
            		
            		Attrs.setMappedFieldName(existAttrs.getMappedFieldName());
            		
            		String mappedFieldName = Attrs.getMappedFieldName();
            		
            		if (StringUtil.isNullOrEmpty(mappedFieldName)) {
            			// A key whose stored attribute has no mapped field name aborts the check
            			// as COULD_NOT_EXECUTE_KEY_TEST.
            			throw new Exception("Unmapped field name for definition");
            		}
            		fieldNames[i] = mappedFieldName;
            		
            		if (i > 0) {
            			sql += ", ";
            		}
            		sql += mappedFieldName;
            		
            		i++;
            		
            		
            	}

            	else if((Attrs.isKey()) && (!existAttrs.isKey())) {
            		Attrs.setMappedFieldName(existAttrs.getMappedFieldName());
            		
            		String mappedFieldName = Attrs.getMappedFieldName();
            		
            		if (StringUtil.isNullOrEmpty(mappedFieldName)) {
            			throw new Exception("Unmapped field name for definition");
            		}
            		fieldNames[i] = mappedFieldName;
            		
            		if (i > 0) {
            			sql += ", ";
            		}
            		sql += mappedFieldName;
            		
            		i++;
            	}

            	
            	
            } 
            
            
            if (i == 0) {
                return true;
            }
            // The query reads from MDO followed by the file id, for example MDO42 for file 42,
            // rather than from the stored definition's table name.
            sql += " from MDO" + fileId;
            stmt = connection.prepareStatement(sql);
            rs = stmt.executeQuery();
            List<String> rowInfo = new ArrayList<String>();
            // Each row's key values are joined with commas and compared with those seen so far;
            // the first repeat returns false. Rows A=1,B=2 and A=1,B=2 both give 1,2, so the check
            // fails. A NULL value joins as the text null, so two NULL keys count as equal.
            while (rs.next()) {
                String sRow = "";
                for (int q = 0, m = i; q < m; q ++) {
                    String value = rs.getString(fieldNames[q]);
                    if (q > 0) {
                        sRow += ",";
                    }
                    sRow += value;
                }
                
                if (rowInfo.contains(sRow)) {
                    return false;
                }
                else {
                    rowInfo.add(sRow);
                }
            }
            return true;
        }
        catch (MDOValidationException ex) {
            throw ex;
        }
        catch (Exception ex) {
        	MDOStoreDAO.LOG.error(ex);
            throw new MDOValidationException("COULD_NOT_EXECUTE_KEY_TEST", ex);
        }
        finally {
        	XMIIDataSource.close(connection, stmt, rs);
        }
    }

	/**
	 * Lists MDO files by their stored names, joined with their paths: names matching %.mdo% when
	 * isSourceMDOQuery is true, otherwise names ending in mdop. Each entry is the path, a slash
	 * and the name up to its first dot, so path /Plant/Data with Orders.mdo yields
	 * /Plant/Data/Orders. A name with no dot makes substring throw, and that failure, like any
	 * other, becomes COULD_NOT_CREATE_DATASET.
	 */
	public static List<String> fetchMDOList(boolean isSourceMDOQuery) throws Exception {
    	
		
    	Connection connection = null;
	    List<String> mdoList = new ArrayList<String>();
    	String mdoListQuery = null;
    	try {
    		connection = XMIIDataSource.getConnection();
    		
    		if (isSourceMDOQuery) {
	    		mdoListQuery = "SELECT p.FULLPATH,f.NAME FROM XMII_FILES f, XMII_PATHS p WHERE f.NAME LIKE  '%.mdo%' AND f.PATHID = p.ID";
	    	}
	    	else {
	    		mdoListQuery = "SELECT p.FULLPATH,f.NAME FROM XMII_FILES f, XMII_PATHS p WHERE f.NAME LIKE  '%mdop' AND f.PATHID = p.ID";
	    	}
        	PreparedStatement ps = connection.prepareStatement(mdoListQuery);
        	ResultSet rs = ps.executeQuery();
        	String mdoType = null;
        	while(rs.next()) {
        		mdoType = rs.getString(2);
        		mdoList.add(rs.getString(1)+"/"+mdoType.substring(0,mdoType.indexOf(".")));
        	}
    	}
    	catch (SQLException e) {
            throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
        }
		 catch (Exception e) {
		        throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		    }
		finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException e) {
                	MDOStoreDAO.LOG.error("Could Not Close SQL Object", e);
                }
            }
       }
       return mdoList;  	
    }
    
    /**
     * Calls the static invalidateTable(Connection, String) of com.sap.sql.services.OpenSQLServices
     * by reflection, passing the upper-cased name. The class is resolved at run time, so if it is
     * absent callers get ClassNotFoundException. An error inside the call arrives wrapped in
     * InvocationTargetException.
     */
    protected static void invalidateOpenSQLCache(Connection connection, String MDOTableName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class services = Class.forName("com.sap.sql.services.OpenSQLServices");
        Method method = services.getMethod("invalidateTable", Connection.class, String.class);
        method.invoke(null, connection, MDOTableName.toUpperCase(Locale.ENGLISH));
    }

	/**
	 * Checks the live columns of table MDO<fileId> against the definition and returns one log
	 * entry per column. A match gives INFO; a mismatch, or a column that no attribute maps to,
	 * gives ERROR. Audit fields are skipped, and attributes without a column produce no entry,
	 * because only columns are iterated. A null definition yields an empty list without touching
	 * the database. Any database failure is wrapped in MDORuntimeException naming the file id.
	 */
	public static List<MDOSchemaCheckLog> compareSchemaWithDefinition(
			long fileId, String fullpath, MDODefinition definition) throws MDORuntimeException {
		List<MDOSchemaCheckLog> logs = new ArrayList<MDOSchemaCheckLog>();
		if (definition == null) {
			return logs;
		}
		
		String sql = "select * from ";
		String table = "MDO" + fileId;
		Connection connection = null;		
		try {
			connection = XMIIDataSource.getConnection();

			// getColumns is called with no catalog or schema filter, so same-named tables in
			// several schemas all contribute columns.
			ResultSet rs1 = connection.getMetaData().getColumns(null, null, table, "%");
			while (rs1.next()) {
				// Column positions as defined by DatabaseMetaData.getColumns
				String columnName = rs1.getString(4);
				if (MDOConstants.isAuditField(columnName)) {
					continue;
				}				
				int type = rs1.getInt(5);
				String typeName = rs1.getString(6);
				int columnSize = rs1.getInt(7);
				rs1.getInt(11);
				// Columns are matched to attributes by mapped field name, not by attribute name.
				MDOAttribute definitionAttribute = definition.getAttributeByMappedName(columnName);
				
				
				if (definitionAttribute == null) {
					logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "No attribute found for column name " + columnName));
					continue;
				}
				String attrName = definitionAttribute.getName() + " " + definitionAttribute.getMappedFieldName();
				VariantDataTypes definitionType = definitionAttribute.getType();
				
				if (definitionType.equals(VariantDataTypes.STRING)) {
					// Strings of undefined length must be stored as CLOB or BLOB. Otherwise the
					// column size must equal the attribute length: length 40 matches VARCHAR size
					// 40 and reports ERROR for size 50.
					if (definitionAttribute.getLength() == MDOConstants.UNDEFINED_ATTR_LENGTH) {
						if (type == Types.CLOB || type == Types.BLOB) {
							logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "clob found as expected for " + attrName));
						}
						else {
							logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "clob NOT found as expected for " + attrName + ". Found type was " + type + " / " + typeName));
						}
						continue;
					}
					else if (definitionAttribute.getLength() == columnSize) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "expected string length of " + definitionAttribute.getLength() + " found for " + attrName));
						continue;
					}
					else {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "expected string length of " + definitionAttribute.getLength() + " NOT found for " + attrName + ".  found length was " + columnSize));						
						continue;						
					}				
				}
				else if (definitionType.equals(VariantDataTypes.BOOLEAN)) {
					// Boolean attributes may be stored as INTEGER or BOOLEAN columns; any other
					// type is an ERROR.
					if (type == Types.INTEGER) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "integer column type matches for boolean attribute " + attrName));
						continue;
					}
					else if (type == Types.BOOLEAN) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "boolean column type matches for boolean attribute  " + attrName));
						continue;
					}
					else {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "column type does not match for boolean attribute " + attrName));
						continue;						
					}				
				}
				else if (definitionType.equals(VariantDataTypes.FLOAT)) {
					// Float attributes accept either FLOAT or REAL columns as a match.
					if (type == Types.FLOAT) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "column types match for " + attrName));
						continue;
					}
					else if (type == Types.REAL) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "float MDO type is real type in database for " + attrName));
						continue;
					}
					else {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "column types do NOT match for " + attrName + ". Expected type " + definitionType.getSqlType() + " / " + definitionType.getName() + ", actual type " + type + " / " + typeName));
						continue;
					}													
				}
				else {
					// All other types must match the JDBC type code that the attribute type
					// reports, exactly.
					if (definitionType.getSqlType() == type) {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.INFO, "column types match for " + attrName));
						continue;
					}
					else {
						logs.add(new MDOSchemaCheckLog(fileId, fullpath, definition, LogLevel.ERROR, "column types do NOT match for " + attrName + ". Expected type " + definitionType.getSqlType() + " / " + definitionType.getName() + ", actual type " + type + " / " + typeName));						
						continue;
					}													
				}
				
			} 

		} catch (SQLException e) {
			throw new MDORuntimeException("Could not run schema check for file id " + fileId, e);

		} catch (Exception e) {
			throw new MDORuntimeException("Could not run schema check for file id " + fileId, e);
		} finally {

			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					MDOStoreDAO.LOG.error("Could Not Close SQL Object", e);
				}
			}
		}
		
		return logs;
		
	}
}
