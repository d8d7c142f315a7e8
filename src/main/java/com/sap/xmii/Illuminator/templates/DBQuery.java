package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.NativeSQLAccess;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * <code>DBQuery</code> provides the functionality to execute and process
 * database-specific queries.
 * <p>
 * It relies on standard SQL/JDBC constructs. This utility class handles both
 * query execution and result dispersement. It parses SQL queries for dynamic
 * expressions (i.e. custom tokens), prepares a JDBC statement and executes
 * the parsed query with dynamic values (i.e. custom parameters).
 */
public class DBQuery {

    /** Logging Facility */
    private static final Logger LOG = new Logger(DBQuery.class);
    
    
    /**
     * Execution timeout (in seconds) for query preparation.
     */
    private int queryTimeout = 1*60*60;

    /** Date Format for timestamp processing */
    private String dateFormat;

    /** Date Format specifier to support dates directly in SQL queries */
    private SimpleDateFormat df = null;

    /** Input Parameters for token replacement */
    private InputParams params = null;
    /** Bind (i.e. Property) variables */
    private List<String> simpleTokens = new ArrayList<String>();
    
    /** Typed tokens and their parameter types */
    private Map<String,DBQueryParameterTypes> typedTokens = new HashMap<String,DBQueryParameterTypes>();
    
    /** Finalized parameter values */
    private Map<String, String> values = new HashMap<String, String>();
    
    /** Statement Wrapper */
    private PreparedStatement pstmt = null;
    /** Results Wrapper */
    private ResultSet rs = null;
    
    /** Specifier for Null Fields (i.e. Empty Property Values) */
    private boolean allowNullFields = false;
    
    /** Native DB Specifier.<br><b>NOTE:</b> This flag is distinct from <code>allowBlankStrings</code> */
    private boolean nativeDb = false;

    /** Blank String Parameter Specifier (used with NULL ValueS) */
    private boolean allowBlankStrings = false;
    
    private TimeZone timezoneSpecifier;
    

    public DBQuery(InputParams pParams) {
    	this(pParams, false, true);
    }

    public DBQuery(InputParams pParams, boolean pAllowNullFields) {
        this(pParams, pAllowNullFields, true);
    }
    
    public DBQuery(InputParams pParams, boolean pAllowNullFields, boolean pAllowTimeout) {
        this.params = pParams;
        if (this.params != null) {
            String sAllowNullValues = pParams.getRawParameter("AllowNullValues");
            if (!StringUtil.isNullOrEmpty(sAllowNullValues)) {
            	try {
					pAllowNullFields = ConversionUtil.stringToBoolean(sAllowNullValues);
				}
				catch (DataConversionException ex) {
					// no action
				}
            }
        }
        
        this.setDateFormat(pParams.getRawParameter("DateFormat"));
        this.allowNullFields = pAllowNullFields;
        try {
            String sNativeMode = pParams.getRawParameter("NativeMode");
            if (!StringUtil.isNullOrEmpty(sNativeMode)) {
            	nativeDb = ConversionUtil.stringToBoolean(sNativeMode);
            }
            else {
            	nativeDb = false;
            }
            
            String sAllowBlankStrings = pParams.getRawParameter("AllowBlankStrings");
            if (!StringUtil.isNullOrEmpty(sAllowBlankStrings)) {
            	allowBlankStrings = ConversionUtil.stringToBoolean(sAllowBlankStrings);
            }
            else {
            	allowBlankStrings = false;
            }
        }
        catch (DataConversionException ex) {
            LOG.warn("Could not set native mode parameter for query", ex);
            nativeDb = false;
        }
        
        // Without timeout support, queries run without a query timeout.
        if (!pAllowTimeout) {
        	queryTimeout=-1;
        }
        
    }

    public TimeZone getTimezoneSpecifier() {
		return timezoneSpecifier;
	}


	public void setTimezoneSpecifier(TimeZone timezoneSpecifier) {
		this.timezoneSpecifier = timezoneSpecifier;
	}


	/**
     * Set the SimpleDateFormat object for processing property values as
     * date.
     * @param pFormat specifies the date format specifier.
     */
    public void setDateFormat(String pFormat) {
        this.df = new SimpleDateFormat(pFormat);
        this.df.setLenient(false);
        this.dateFormat = pFormat;
    }
    /**
     * Set the amount of time before the query will terminate.
     * @param pSeconds specifies the amount of seconds before terminating the
     * database query. <b>Note:</b> This value must be a positive value.
     */
    public void setQueryTimeout(int pSeconds) {
        if (pSeconds>0) {
        	this.queryTimeout = pSeconds;
        }
    }
    
    public void add(List<String> pTokenNames) {
        for (String name : pTokenNames) {
        	this.add(name);
        }
    }

    public void add(String pTokenName, int pLength, boolean pQualified) {

        for (int i = 1; i <= pLength; i++) {
            String name = pTokenName + "." + i;
        	if (pQualified) {
        		String typeName = this.params.getParameter(pTokenName+"Type."+i);
        		DBQueryParameterTypes type = DBQueryParameterTypes.lookup(typeName);
                this.add(name, type);
        	}
        	else {
                this.add(name);
        	}
        }
    }
    
    public boolean add(String pTokenName) {
    	
        if (this.simpleTokens.contains(pTokenName))
            return false;
        
        this.simpleTokens.add(pTokenName);
        String value = this.params.getParameter(pTokenName); 
        this.values.put(pTokenName, StringUtil.isNullOrEmpty(value)?"":value);
        return true;
    }
    
    public boolean add(String pTokenName, DBQueryParameterTypes pTokenType) {
        this.typedTokens.put(pTokenName,pTokenType==null?DBQueryParameterTypes.STRING:pTokenType);
        String value = this.params.getParameter(pTokenName); 
        this.values.put(pTokenName, StringUtil.isNullOrEmpty(value)?"":value.trim());
        return true;
    }

    public boolean add(String pTokenName, String pTokenValue, DBQueryParameterTypes pTokenType) {
        this.typedTokens.put(pTokenName,pTokenType==null?DBQueryParameterTypes.STRING:pTokenType);
        this.values.put(pTokenName, StringUtil.isNullOrEmpty(pTokenValue)?"":pTokenValue);
        return true;
    }
    
    
    public boolean add(String pTokenName, String pTokenValue) {
    	
    	
        if (this.simpleTokens.contains(pTokenName))
            return false;
        
        this.simpleTokens.add(pTokenName);
        this.values.put(pTokenName, pTokenValue);
        return true;
    }
    
    /**
     * Perform query execution with the specified query string. This routine will perform
     * SQL token parsing, driver metadata retrieval, and query execution.
     * 
     * @param pConnection defines the live JDBC connection to be used for query execution.
     * @param pQueryString specifies the JDBC SQL query string.
     * @param pMaxRows specifies the maximum number of rows in a dated query.
     * @param pUsePreparedStatements engages checking for SQL attributes for parameterized queries.
     * @param pSetLimit enables support of max limits for select statements.
     * @return result set wrapper handle.
     * @throws SQLException
     */
    public DBQueryResult executeQuery(Connection pConnection, String pQueryString, int pMaxRows, boolean pUsePreparedStatements, boolean pSetLimit) throws SQLException  {

		this.close();

		boolean concurrency = false;
		try {
			if (pConnection != null) {
				DatabaseMetaData meta = pConnection.getMetaData();
				concurrency = meta.supportsResultSetConcurrency(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			}
		}
		catch(Throwable t) {
			concurrency = false;
		}
		
		this.pstmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, pMaxRows, false, pUsePreparedStatements, pSetLimit);
		this.rs = this.pstmt.executeQuery();

		DBQueryResult result = new DBQueryResult(this.rs, concurrency);
		return result;
    }
    /**
     * Perform query execution and insert the query response into the
     * data object specified.
     * 
     * @param pConnection defines the live JDBC connection to be used for query execution.
     * @param pQueryString specifies the JDBC SQL query string.
     * @param pMaxRows specifies the maximum number of rows in a dated query.
     * @param pUsePreparedStatements engages checking for SQL attributes for parameterized queries.
     * @param pData specifies the string-based output object for query processing.
     * @param pQueryRowCountLimit specifies the number of records to be delivered.
     * @param pTop specifies the TOP constraint.
     * @param pSkip specifies the number of rows to skip.
     * @param pSetLimit enables support of max limits for select statements.
     * @return <code>true</code> if any result set was generated; else, <code>false</code>.
     * @throws SQLException
     */
    public boolean executeQuery(Connection pConnection, String pQueryString, int pMaxRows, boolean pUsePreparedStatements, QueryData pData, int pQueryRowCountLimit, int pTop, int pSkip, boolean pSetLimit) throws SQLException  {
    	
    	boolean hasResultSet = false;
    	this.close();

    	boolean concurrency = false;
    	try {
    		if (pConnection != null) {
    			DatabaseMetaData meta = pConnection.getMetaData();
    			concurrency = meta.supportsResultSetConcurrency(
    					ResultSet.TYPE_SCROLL_SENSITIVE,
    					ResultSet.CONCUR_READ_ONLY);
    		}
    	}
    	catch(Throwable t) {
    		concurrency = false;
    	}
    	
    	pMaxRows = DBQuery.determineRowCount(pTop, pSkip, pMaxRows);
    	IDataConsumer builder = pData.getBuilder();

    	builder.QueryBegin();
    	this.pstmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, pMaxRows, false, pUsePreparedStatements, pSetLimit);
    	hasResultSet = this.pstmt.execute();
    	if (!hasResultSet) {
    		int updateCount = this.pstmt.getUpdateCount();
    		this.handleUpdateCount(updateCount, pQueryString);
    	}
    	boolean shouldContinue = true;
    	ResultSet rs = null;
    	while (shouldContinue) {
    		rs = this.pstmt.getResultSet();
    		if (rs != null) {
    			hasResultSet = true;
    			if(pData.isCached()) {
    				pData.setCachedTime(System.currentTimeMillis());
    			}
        		try {
        			ResultSetMetaData rsmd = rs.getMetaData();
        			int iCols = rsmd.getColumnCount();
        			int counter = 0;// for building array of MetaData
        			MetaData MD;// dummy var to get label of column. for building array of metadata
        			String slabel = "";// dummy var to get label of column. for building array of metadata
        			MetaData [] myMetaData = new MetaData[iCols];// array to house MetaData
        			int [] iColType = new int[iCols];
        			for (int j = 1; j <= iCols; j++) { 
        				slabel = rsmd.getColumnLabel(j); 
            		/*reset MD*/ 
        				MD = new MetaData(slabel);
        				iColType[j-1] = rsmd.getColumnType(j);
        				MD.setSQLDataType( iColType[j-1]);
        				MD.setColumnDescription(slabel);
        				myMetaData[counter] = MD;
        				counter ++;
        			}

        	/*send results*/ 
        		builder.DatasetStart();
        		builder.ProcessMetaData(myMetaData);
        		int MaxRows = pQueryRowCountLimit;
        		boolean rowsSkipped = false;
        		int offsetCounter = 0;
        		int rowcounter = 0;
        		//fix for server that don't support absolute scrollable dataset
        		try {
        			if (concurrency && pSkip > 0) {
        				rs.absolute(pSkip);
        				rowsSkipped = true;
        			}
        		}
        		catch (Exception ex) {
        			rowsSkipped = false;
        		}
        		while (rs.next()) {
        			if (!rowsSkipped && pSkip > 0 && offsetCounter < pSkip) {
        				offsetCounter++;
    				}
        			else {
        				if (rowcounter < MaxRows) {
        					builder.DataBegin();
        					for (int i = 1; i <= iCols; i++) {
        						DataPrinter.PrintData(iColType[i-1], rs, i, builder);
        					}
        					rowcounter++;
        					builder.DataEnd();
        				}
        			}
        		}
        		builder.DatasetEnd();

        		} catch (Exception e) {ErrorHandler.handleError(this, e);}
        		finally {if(rs!=null) {rs.close();}}
    		}
    		
    		try
    		{
    		  int updateCount = this.pstmt.getUpdateCount();
    		  this.handleUpdateCount(updateCount, pQueryString);
    		  shouldContinue = this.pstmt.getMoreResults() || updateCount > -1;
    		}
    		catch (UnsupportedOperationException ex) {
    			shouldContinue = false;
    		}
    	}

    	builder.QueryComplete();
    	return hasResultSet;
    }
    
    private void handleUpdateCount(int updateCount, String pQueryString)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug(updateCount + " rows updated for " + pQueryString);
      }
    }
    
    
    /**
     * Perform execution of SQL update statement.
     * 
     * @param pConnection defines the live JDBC connection to be used for query execution.
     * @param pQueryString specifies the JDBC SQL query string.
     * @return The number of rows updated for the DB action constructed.
     * @throws SQLException
     */
    public int executeUpdate(Connection pConnection, String pQueryString) throws SQLException  {
        
        boolean bAutoTypeParameters = false;
    	PreparedStatement pstmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, -1, false, bAutoTypeParameters, true);
    	int nAffectedRecords = pstmt.executeUpdate();
        
    	pstmt.close();
        return nAffectedRecords;
    }
    
    /**
     * Prepare the specified query string for batch execution. Note that the query
     * will return a valid prepared statement even if it wasn't originally supplied.
     * 
     * @param pConnection specifies the connection for batch transactions.
     * @param pStmt is a reference to the existing prepared DB query statement.
     * @param pQueryString specifies the SQL statement for batch execution.
     * @return the current prepared statement to be leveraged in follow-up batch calls.
     * @throws SQLException is thrown if there is a problem generating the prepared statement.
     */
    public PreparedStatement addBatch(Connection pConnection, PreparedStatement pStmt, String pQueryString) throws SQLException  {
        if (pConnection==null)
            throw new SQLException("The provided connection is not defined");
        
        if (!pConnection.getMetaData().supportsBatchUpdates())
            throw new SQLException("The associated driver does not support batch updates");
        
    	boolean bAutoTypeParameters = false;

     
     	if (pStmt==null) {
         	pStmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, -1, false, bAutoTypeParameters, true);
     	}
     	else {
     		pStmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, -1, false, bAutoTypeParameters, pStmt, true);
     	}
        
     	
        pStmt.addBatch();
        return pStmt;
    }

    /**
     * Wrap up the existing batch updates that have been created.
     * 
     * @param pConnection specifies the connection for batch transactions.
     * @param pStmt is a reference to the existing prepared DB query statement.
     * @return execution statuses for each statement in the batch operation.
     * @throws SQLException is thrown if there is an issue with creating
     * or executing any of the batch statements.
     */
    public int[] executeBatch(Connection pConnection, PreparedStatement pStmt) throws SQLException {
        
        int[] ret = null;
        try {

            if (pConnection==null)
                throw new SQLException("No connection defined");
            if (pStmt==null)
                throw new SQLException("No prepared statement defined");
            
            if (!pConnection.getMetaData().supportsBatchUpdates())
                throw new SQLException("The associated driver does not support batch updates");

            ret = pStmt.executeBatch();
        }
        finally {
            if (pStmt != null) {
               pStmt.close();
            }
        }
        
        return ret;
        
    }
    
    public void clearBatch(Connection pConnection, PreparedStatement pStmt) throws SQLException {
        
        try {

            if (pConnection==null)
                throw new SQLException("No connection defined");
            if (pStmt==null)
                throw new SQLException("No prepared statement defined");
            
            if (!pConnection.getMetaData().supportsBatchUpdates())
                throw new SQLException("The associated driver does not support batch updates");

            pStmt.clearBatch();
        }
        finally {
            if (pStmt != null) {
               pStmt.close();
            }
        }
        
        
    }
    
    
    
    
    /**
     * Perform execution of the specified query or statement definition. 
     * 
     * @param pConnection defines the live JDBC connection to be used for query execution.
     * @param pQueryString specifies the JDBC SQL query string (including any CALL statements
     * applicable for stored procedures).
     * @return <code>true</code> iff the executed statement resulted in a result set.
     * @throws SQLException is thrown if there is a problem executing the given
     * statement.
     */
    public boolean execute(Connection pConnection, String pQueryString) throws SQLException  {
        
        boolean bAutoTypeParameters = false;
    	PreparedStatement pstmt = this.prepareStatement(pConnection, pQueryString, this.queryTimeout, -1, false, bAutoTypeParameters, true);

    	boolean status = pstmt.execute();
        
    	pstmt.close();
        return status;
    }
    
    /**
     * Execute the given query, using the query string specified, with support for a resultset
     * as an OUT parameter. This interface also provides additional parameters for pagination
     * support. Any response data is placed into the data object provided.
     * 
     * @param pConnection defines the live JDBC connection to be used for query execution.
     * @param pQueryString specifies the JDBC SQL stored procedure call string.
     * @param pMaxRows specifies maximum number of rows to obtain for date based queries.
     * @param pUsePreparedStatements engages checking for SQL attributes for parameterized queries.
     * @param pData specifies the string-based output object for query processing.
     * @param pQueryRowCountLimit specifies the number of records to be delivered.
     * @param pTop specifies the TOP constraint.
     * @param pSkip specifies the number of rows to skip.
     * @param pSetLimit enables application query limits on-the-fly.
     * @return <code>true</code> iff the invocation produced a result set.
     * @throws SQLException is thrown if there is a problem executing the given
     * stored procedure invocation.
     */
    public boolean executeWithOutput(Connection pConnection, String pQueryString, int pMaxRows, boolean pUsePreparedStatements, QueryData pData, int pQueryRowCountLimit, int pTop, int pSkip, boolean pSetLimit) throws SQLException  {
    	
    	this.close();
        
        boolean concurrency = false;
        try {
            if (pConnection != null) { 
                DatabaseMetaData meta = pConnection.getMetaData();
                concurrency = meta.supportsResultSetConcurrency(
                                    ResultSet.TYPE_SCROLL_SENSITIVE, 
                                    ResultSet.CONCUR_READ_ONLY);
            }
        }
        catch(Throwable t) {
            concurrency = false;
        }

        pMaxRows = DBQuery.determineRowCount(pTop, pSkip, pMaxRows);
        
        IDataConsumer builder = pData.getBuilder();
        
		this.pstmt = prepareStatement(pConnection, pQueryString, this.queryTimeout, pMaxRows, true, pUsePreparedStatements, pSetLimit);
		CallableStatement cstmt = (CallableStatement)this.pstmt;
		boolean hasResultSet = cstmt.execute();
		ResultSet rs = (ResultSet) cstmt.getObject(1);
		builder.QueryBegin();
		if (rs != null) {
			hasResultSet = true;
			try {
				ResultSetMetaData rsmd = rs.getMetaData();
				int iCols = rsmd.getColumnCount();
				int counter = 0;// for building array of MetaData
				MetaData MD;// dummy var to get label of column. for building array of metadata
				String slabel = "";// dummy var to get label of column. for building array of metadata
				MetaData [] myMetaData = new MetaData[iCols];// array to house MetaData
				int [] iColType = new int[iCols];
				for (int j = 1; j <= iCols; j++) { 
					slabel = rsmd.getColumnLabel(j); 
					// reset MD
					MD = new MetaData(slabel);
					iColType[j-1] = rsmd.getColumnType(j);
					MD.setSQLDataType( iColType[j-1]);
					MD.setColumnDescription(slabel);
					myMetaData[counter] = MD;
					counter ++;
				}
				/*send metadata*/ 
			 	builder.DatasetStart();
			 	builder.ProcessMetaData(myMetaData);
			 
				/*send results*/ 
				int MaxRows = pQueryRowCountLimit;
				int rowcounter = 0;

				boolean rowsSkipped = false;
				try {
					if (concurrency && pSkip > 0) {
						rs.absolute(pSkip);
						rowsSkipped = true;
					}
				} catch (Exception ex) {
					rowsSkipped = false;
				}

				int offsetCounter = 0;
				while (rs.next()) {
					
					if (rowsSkipped == false && pSkip > 0 && offsetCounter < pSkip) {
						offsetCounter++;
					} else {
						
						if (rowcounter < MaxRows) {
							builder.DataBegin();
							for (int i = 1; i <= iCols; i++) {
								DataPrinter.PrintData(iColType[i - 1], rs, i, builder);
							}
							rowcounter++;
							builder.DataEnd();
						}
						
					}
				}

				builder.DatasetEnd();
			}
			catch (Exception e) {
				ErrorHandler.handleError(this, e);
			}
			finally {
				if(rs!=null) {
					rs.close();
				}
			}
		}
		builder.QueryComplete();
		return hasResultSet;
    }

    
    /**
     * Close the incoming JDBC data wrapper handles associated with this
     * <tt>DBQuery</tt> instance.
     */
    public void close() {
    	this.closeResultSet();
    	this.closePreparedStatement();
    }    
    /**
     * Close the incoming JDBC database result wrapper handle.
     */
    public void closeResultSet() {
    	if (this.rs!=null) { 
			try {
				this.rs.close();
			}
			catch (SQLException ex) {
				LOG.warn("Unable to close resultset, "+ex.getMessage());
			}
    	}
    	this.rs = null;
    }
    /**
     * Close the incoming JDBC database statement wrapper handle. This handle is either
     * <tt>PreparedStatement</tt> or <tt>CallableStatement</tt>.
     */
    public void closePreparedStatement() {
    	if (this.pstmt!=null) { 
			try {
				this.pstmt.close();
			}
			catch (SQLException ex) {
				LOG.warn("Unable to close statement, "+ex.getMessage());
			}
    	}
    	this.pstmt = null;
    }
    
    
    /**
     * Get prepared statement for the associated query string.
     * 
     * @param pConnection specifies the applicable JDBC connection wrapper for statement
     * preparation.
     * @param pQueryString specifies the output string that denotes the input SQL Query.
     * @param pQueryTimeout specifies the amount of time (in seconds) before the query should
     * timeout.
     * @param pMaxRows specifies maximum number of rows to obtain for date based queries.
     * @param callable specifies if a callable statement should be created.
     * @param pUsePreparedStatements specifies if supported parameterized SQL modeling should
     * be used.
     * @param pSetLimit enables application query limits on-the-fly.
     * @return prepared statement for SQL execution.
     * @throws SQLException is thrown if there is a problem creating the statement or
     * setting its parameters.
     */
    private PreparedStatement prepareStatement(Connection pConnection, String pQueryString, int pQueryTimeout, int pMaxRows, boolean callable, boolean pUsePreparedStatements, boolean pSetLimit) throws SQLException {
    	return this.prepareStatement(pConnection, pQueryString, pQueryTimeout, pMaxRows, callable, pUsePreparedStatements, null, pSetLimit);
    }
    
    private PreparedStatement prepareStatement(Connection pConnection, String pQueryString, int pQueryTimeout, int pMaxRows, boolean callable, boolean pUsePreparedStatements, PreparedStatement pstmt, boolean pSetLimit) throws SQLException {

		String sql = pQueryString;
		if (LOG.isInfoEnabled())
		{
			LOG.info("Processing SQL statement: " + sql);
		}
		if (LOG.isInfoEnabled())
		{
		  LOG.info("Using Native Mode: " + this.nativeDb );
		}
		Map<String, String> valueMap = this.getSimpleTokenValueMap();
		if (pUsePreparedStatements) {
	        if (valueMap.size() > 0 || this.typedTokens.size() > 0) {
	        	// use qualified tokenizer objects that provide for both
	        	// token and parameter handling.
	        	PreparedStatementTokenReplacer replacer = new PreparedStatementTokenReplacer(valueMap, this.typedTokens);
	        	sql = replacer.parse(sql);
	            if (LOG.isDebugEnabled()) {
	                LOG.debug("Token Value Map: " + valueMap);
	            	LOG.debug("Typed Token Names: " + this.typedTokens.keySet());
	                LOG.debug("Prepared Statement with place holders: " + sql);
	            }
	            
	            if (pstmt==null) {
	            	pstmt = this.create(pConnection, sql, callable);
	            }
				
	            // Set the parameters within the prepared statement
				// Note that the statement index is 1-based.
	            int p = 1;
	            List<String> tokens = replacer.getReplacedTokenList();
				for (String name : tokens) {
					
					if (valueMap.containsKey(name)) {
						String value = valueMap.get(name);
						pstmt.setString(p++, value);
					}
					else {
						VariantData value = new VariantData(values.get(name));
						DBQueryParameterTypes type = this.typedTokens.get(name);
						if (LOG.isDebugEnabled()) {
					    	LOG.debug("Prepared Statement [idx="+p+", name="+name+", type="+type+"] with value " + value);
					    }
					    p = this.setParameter(pstmt, name, type, value, p, this.nativeDb, this.allowBlankStrings);
					}
				}
	        }
	        else {
	        	if (pstmt == null) {
	        		pstmt = this.create(pConnection, sql, callable);
	        	}
	        }
		}
		else {
	        if (valueMap.size() > 0) {
	        	// replace simple tokens directly within the query string
	        	SimpleTokenReplacer replacer = new SimpleTokenReplacer(valueMap, false);
	        	sql = replacer.parse(sql);
	            if (LOG.isDebugEnabled()) {
	                LOG.debug("Token Value Map: " + valueMap);
	                LOG.debug("SQL statement updated with direct replacements: " + sql);
	            }
	        }
	        
	        if (this.typedTokens.size() > 0) {
	        	List<String> typedTokenNames = new ArrayList<String>(this.typedTokens.keySet());
	        	SimpleTokenReplacer replacer = new SimpleTokenReplacer(typedTokenNames, "?", false);
	        	sql = replacer.parse(sql);
	            if (LOG.isDebugEnabled()) {
	            	LOG.debug("Typed Token Names: " + typedTokenNames);
	                LOG.debug("Prepared Statement with place holders: " + sql);
	            }
	            
	            if (pstmt==null) {
	            	pstmt = create(pConnection, sql, callable);
	            }
				
	            // Set the parameters within the prepared statement
				// Note that the statement index is 1-based.
	            int p = 1;
	            List<String> tokens = replacer.getReplacedTokenList();
				for (String name : tokens) {
					VariantData value = new VariantData(values.get(name));
					
					try {
						// A bracketed time indicator value refers to the token named inside the brackets.
						if(value.getType().getSqlType() == Types.CHAR) {
							String timeIndicator = value.stringValue();
							if(this.containsTimeIndicators(timeIndicator)){
								if(timeIndicator.startsWith("[") && timeIndicator.endsWith("]")) {
									name = timeIndicator.substring(timeIndicator.indexOf("[")+1, timeIndicator.indexOf("]"));
									value = new VariantData(values.get(name));
								}

							}
						}

					} catch (DataConversionException e) {
						LOG.error(e.getLocalizedMessage());
					}

					DBQueryParameterTypes type = this.typedTokens.get(name);
					if (LOG.isDebugEnabled()) {
				    	LOG.debug("Prepared Statement [idx="+p+", name="+name+", type="+type+"] with value " + value);
				    }
				    p = this.setParameter(pstmt, name, type, value, p, this.nativeDb, this.allowBlankStrings);
				}
	            
	        }
	        else {
	        	if (pstmt == null) {
	        		pstmt = this.create(pConnection, sql, callable);
	        	}
	        }
		}
		
		this.setQueryTimeout(pConnection, pstmt, pQueryTimeout);
		if (pSetLimit) {
			setMaxRows(pConnection, pstmt, pMaxRows);
		}
		
		return pstmt;
	}

    
    static Set<String> ServerSupportsQueryTimeoutSet = new HashSet<String>();
    static Set<String> ServerSupportsMaxRowsSet = new HashSet<String>();

    
    private void setQueryTimeout(Connection pConnection, PreparedStatement pstmt, int pQueryTimeout )
    {
        String serverName = null;
        try
        {
            serverName = params.getParameter("Server");
        }
        catch (Exception ex)
        {
            LOG.warn("Could not retrieve URL",ex);
        }
        
        if (pQueryTimeout > 0 )
        {
            try {
                if ( serverName != null )
                {
                    Boolean hadError = ServerSupportsQueryTimeoutSet.contains(serverName);
                    if (hadError) {
                      if (LOG.isInfoEnabled())
                      {
                        LOG.info("Skipping query timeout for " + serverName);
                      }
                      return;
                    }
                    
                }
                
                if (LOG.isDebugEnabled()) { 
                	LOG.debug("Set query timeout to "+pQueryTimeout);
                }
                pstmt.setQueryTimeout(pQueryTimeout);
            } 
            catch (Exception ex) {
            	// Remember the server so the timeout is skipped next time.
                LOG.info("Unable to set query timeout for "+serverName, ex);
                if (serverName != null) {
                	ServerSupportsQueryTimeoutSet.add(serverName);
                }
            }
        }
        
    }
    
    private void setMaxRows(Connection pConnection, PreparedStatement pstmt, int pMaxRows)
    {
        String serverName = null;
        try
        {
            serverName = params.getParameter("Server");
        }
        catch (Exception ex)
        {
            LOG.warn("Could not retrieve URL",ex);
        }
    	
    	if (pMaxRows >= 0 )
        {
            try {
                if ( serverName != null )
                {
                    boolean hadError = ServerSupportsMaxRowsSet.contains(serverName);
                    if (hadError) {
                      if (LOG.isInfoEnabled())
                      {
                        LOG.info("Skipping max rows for " + serverName);
                      }
                      return;
                    }
                    
                }
                
                if (LOG.isDebugEnabled()) { 
                	LOG.debug("Set max rows to "+pMaxRows);
                }
                pstmt.setMaxRows(pMaxRows);
            } 
            catch (Exception ex) {
            	// Remember the server so max rows is skipped next time.
                LOG.info("Unable to set max rows for "+serverName, ex);
                if (serverName != null) {
                	ServerSupportsMaxRowsSet.add(serverName);
                }
            }
        }
    	
    }
    
    
    
    private PreparedStatement prepareStatement(Connection pConnection, String pQueryString, int pQueryTimeout, int pMaxRows, boolean callable) throws SQLException {
		
    	PreparedStatement pstmt = null;
		String sql = pQueryString;

		if (LOG.isInfoEnabled())
		{
			LOG.info("Processing SQL statement: " + sql);
		}
		if (LOG.isInfoEnabled())
		{
		  LOG.info("Using Native Mode: " + this.nativeDb );
		}
		    
		this.setQueryTimeout(pConnection, pstmt, pQueryTimeout);
		this.setMaxRows(pConnection, pstmt, pMaxRows);
		
		return pstmt;
	}


    private int setParameter(PreparedStatement pstmt, String name, DBQueryParameterTypes type, VariantData value, int p, boolean pNativeDb, boolean pAllowBlankStrings)
    throws SQLException
    {
        try {
        	switch(type) {
        	case STRING:
        		String s =  value.stringValue();
        		if (allowNullFields && (StringUtil.isNullOrEmpty(s) || "---".equals(s))) {
					if (pAllowBlankStrings && pNativeDb && StringUtil.isEmpty(s)) {
						pstmt.setString( p++,s);
					}
					else {
					      pstmt.setNull( p++,java.sql.Types.VARCHAR); 
					}
        		}
        		else if (!allowNullFields && (s == null || "---".equals(s))){
        			throw new SQLException("Unable to parse string value for property "+name+" at index "+p);
        		}
        		else {
        			pstmt.setString( p++,s);
        		}
        		break;
        	case LONG:
        		Long l = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			l = value.longValue();
        		}
				if (allowNullFields && l == null) { 
					pstmt.setNull(p++, java.sql.Types.BIGINT);
				}
				else if (!allowNullFields && l ==null){
					throw new SQLException("Unable to parse long value for property "+name+" at index "+p);
				}
				else{
					pstmt.setLong(p++, l);
				}
        		
        		break;
        	case INTEGER:
        		Integer i = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			i = value.intValue();
        		}
				try {
					if (allowNullFields && i == null) { 
		               pstmt.setNull( p++,java.sql.Types.INTEGER);
					}
					else if (!allowNullFields && i ==null){
						throw new SQLException("Unable to parse integer value for property "+name+" at index "+p);
					}
					else{
					     pstmt.setInt( p++, i);
					}
				}
				catch (SQLException ex) {
					// If integer is not supported, then handle this as a small int.
					p--;
					if (allowNullFields && i == null) { 
			               pstmt.setNull( p++,java.sql.Types.SMALLINT);
					}
					else if (!allowNullFields && i == null){
						throw new SQLException("Unable to parse int value for property "+name+" at index "+p);
					}
					else{
					     pstmt.setShort( p++,  (short) i.intValue());
					}
				}
        		break;
        	case SHORT:
        		Short si = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			si = value.shortValue();
        		}
				if (allowNullFields && si == null) { 
	               pstmt.setNull( p++,java.sql.Types.SMALLINT);
				}
				else if (!allowNullFields && si ==null){
					throw new SQLException("Unable to parse short value for property "+name+" at index "+p);
				}
				else{
				     pstmt.setShort( p++, si);
				}
        		break;
        	case DOUBLE:
        		Double d = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			d = value.doubleValue();
        		}
        		if (allowNullFields && (d == null || d.isNaN())) { 
        			pstmt.setNull(p++, java.sql.Types.DOUBLE);
        		}
        		else if (!allowNullFields && (d == null || d.isNaN())){
        			throw new SQLException("Unable to parse double value for property "+name+" at index "+p);
        		}
        		else{
        			pstmt.setDouble(p++, d);
        		}
        		break;
        	case FLOAT:
        		Float f = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			f = value.floatValue();
        		}
        		if (allowNullFields && (f == null || f.isNaN())) { 
        			pstmt.setNull( p++,java.sql.Types.FLOAT);
        		}
        		else if (!allowNullFields && (f ==null || f.isNaN())){
        			throw new SQLException("Unable to parse float value for property "+name+" at index "+p);
        		}
        		else{
        			pstmt.setFloat(p++, f);
        		}
        		break;
        	case BOOLEAN:
        		Boolean b = null;
        		if (!StringUtil.isNullOrEmpty(value.stringValue())) {
        			b = value.booleanValue();
        		}
         	   if (allowNullFields && b == null) { 
		               pstmt.setNull( p++,java.sql.Types.INTEGER);
        	   }
        	   else if (!allowNullFields && b ==null){
        		   throw new SQLException("Unable to parse boolean value for property "+name+" at index "+p);
        	   }
        	   else{
        		   if (b == false) {
        			   pstmt.setInt( p++,  0);
        		   }
        		   else if (b == true) {
        			   pstmt.setInt( p++,  1);
        		   }
        	   }
        		break;
        	case  TIMESTAMP:
                s =  value.stringValue();
                boolean hasNullTimestamp = (StringUtil.isNullOrEmpty(s) || "TimeUnavailable".equals(s));
				if (allowNullFields && hasNullTimestamp) { 
		               pstmt.setNull( p++,java.sql.Types.TIMESTAMP);
				}
				else if (!allowNullFields && hasNullTimestamp){
					throw new SQLException("Unable to parse timestamp value for property "+name+" at index "+p);
				}
				else{
					
					
		            Date date = null;
		            TimeZone tz = this.getTimezoneSpecifier();
		            if (tz != null) {
		            	if (pNativeDb)
		            	{
		                	date = df.parse(s);
		                	int realOffset = tz.getOffset(date.getTime());
		                	LOG.debug("DBQuery: s="+s);
				            LOG.debug("DBQuery: date="+date);
				            LOG.debug("DBQuery: dateTimeStamp="+date.getTime());
				            LOG.debug("DBQuery: tz="+tz.getDisplayName());
                            LOG.debug("DBQuery GMT:" + date.toGMTString());
                            LOG.debug("DBQuery Local:" + date.toLocaleString());
				            LOG.debug("DBQuery: realOffset="+realOffset);
				            pstmt.setTimestamp(p++, new Timestamp(date.getTime() - realOffset));
				            java.sql.Timestamp tt = new java.sql.Timestamp(date.getTime() - tz.getOffset(date.getTime()));
				            LOG.debug("DBQuery: setTimestamp="+tt);
		            	}
		            	else
		            	{
			                df.setTimeZone(this.getTimezoneSpecifier());
			                date = df.parse(s);
			                pstmt.setTimestamp(p++, new Timestamp(date.getTime()));
		            	}
		            }
		            else {
		            	date = df.parse(s);
	                    pstmt.setTimestamp(p++, new Timestamp(date.getTime()));
		            }   
				}
        		break;
        	case DATE:
                s =  value.stringValue();
                hasNullTimestamp = (StringUtil.isNullOrEmpty(s) || "TimeUnavailable".equals(s));
				if (allowNullFields && hasNullTimestamp) {
					pstmt.setNull(p++,java.sql.Types.DATE);
				}
				else if (!allowNullFields && hasNullTimestamp){
					throw new SQLException("Unable to parse timestamp value for property "+name+" at index "+p);
				}
				else{
		            Date date = df.parse(s);
				    pstmt.setDate(p++, new java.sql.Date(date.getTime()));
				}
        		break;
        	case TIME:
                s =  value.stringValue();
                hasNullTimestamp = (StringUtil.isNullOrEmpty(s) || "TimeUnavailable".equals(s));
				if (allowNullFields && hasNullTimestamp) {
					pstmt.setNull(p++,java.sql.Types.TIME);
				}
				else if (!allowNullFields && hasNullTimestamp){
					throw new SQLException("Unable to parse timestamp value for property "+name+" at index "+p);
				}
				else{
		            Date date = df.parse(s);
				    pstmt.setTime(p++, new Time(date.getTime()));
				}
        		break;
        	default:
        		break;
        	}
		} catch (DataConversionException ex) {
			LOG.error("Unable to convert [idx="+p+", name="+name+"]", ex);
			throw new SQLException("Unable to convert value for property "+name+" at index "+p);
		} catch (ParseException pe) {
			LOG.error("Unable to convert [idx="+p+", name="+name+",format="+this.dateFormat+"]", pe);
			throw new SQLException("Unable to parse timestamp value for property "+name+" at index "+p+" with format "+this.dateFormat);
		}
		
		return p;
    }
    
	private PreparedStatement create(Connection pConnection, String sql, boolean callable) throws SQLException {
		PreparedStatement pstmt = null;
		if (this.nativeDb) {
			if (LOG.isDebugEnabled()) {
				int vendor = NativeSQLAccess.getVendorID(pConnection);
				LOG.debug("Native Vendor: " + vendor);
				LOG.debug("Native DB Flag: " + this.nativeDb);
			}
			if (callable) {
				CallableStatement cstmt = NativeSQLAccess.prepareNativeCall(pConnection, sql);
				// the first parameter returns a cursor
				cstmt.registerOutParameter(1, -10);
				return cstmt;
			}
			else {
				pstmt = NativeSQLAccess.prepareNativeStatement(pConnection, sql);
			}
		}
		else {
			if (callable) {
				CallableStatement cstmt = pConnection.prepareCall(sql);
				// the first parameter returns a cursor
				cstmt.registerOutParameter(1, -10);
				return cstmt;
			}
			else {
				pstmt = pConnection.prepareStatement(sql);
			}
		}
		return pstmt;
	}

    /**
     * Retrieve map of token key-value pairs. This is used for handling
     * simple (non-dynamic) query string attributes.
     * 
     * @return string-based token name/value hashmap.
     */
    public Map<String, String> getSimpleTokenValueMap() {
    	Map<String, String> map = new HashMap<String, String>(this.simpleTokens.size());
    	for (String token : this.simpleTokens) {
    		map.put(token, this.values.get(token));
    	}
    	return map;
    }


    /**
     * Retrieve the string value associated with the variable specified.
     * 
     * @param pKey specifies the name of the parameter to retrieve.
     * @return string value associated with the parameter name specified.
     */
    public String getValue(String pKey) {
    	return this.values.get(pKey);
    }
    
    
    /**
     * Check if time indicators ([SD] or [ED]) have been passed.
     * 
     * @param pValue specifies the string-based query token value to
     * be checked.
     * @return <code>true</code> if the value contains a time indicator;
     * else, <code>false</code>.
     */
    private boolean containsTimeIndicators(String pValue) {
        if (pValue == null) return false;
        return (pValue.indexOf("[SD]") > -1 || pValue.indexOf("[ED]") > -1);
    }

	public static int determineRowCount(int top, int skip, int queryRowCount ) {
		int returnValue = -1;
		if (top > 0 && top < queryRowCount) {
			returnValue = top;
		}
		else {
			returnValue = queryRowCount;
		}

		if (skip > 0) {
			returnValue += skip;
		}
	
		return returnValue;
	}
    
    
    
}
