/*
 * Serves SQL and metadata requests from a network protocol server by turning them into requests
 * through MIIClient and answering from MIICatalog, whose folder hierarchy supplies schemas and
 * tables. miiInitialize stores the server and connection name, then initialize reads the user and
 * verifier from the SDA user store, loads MIIConfig and builds a client; later calls depend on
 * those fields. handleExecuteDirect parses a SELECT, looks up the table's columns, and asks
 * MIIConfig for the tags to query. It then either sends one request per tag on parallel threads
 * and merges the results, or, in bulk mode, sends one request and splits each returned row into
 * one row per tag.
 */
package com.sap.hana.mii.protocol.handler;

import com.sap.hana.dbprovider.NetworkProtocolServer;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;
import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;
import com.sap.hana.dbprovider.protocol.handler.TablesIterator;
import com.sap.hana.dbprovider.protocol.handler.impl.AbstractProtocolHandler;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.PreparedStatementContext;
import com.sap.hana.dbprovider.protocol.model.ResultContext;
import com.sap.hana.dbprovider.util.SDAUserstore;
import com.sap.hana.mii.client.MIICatalog;
import com.sap.hana.mii.client.MIIClient;
import com.sap.hana.mii.client.MIIColumn;
import com.sap.hana.mii.client.MIIFolderHierarchy;
import com.sap.hana.mii.client.MIIProperty;
import com.sap.hana.mii.client.MIIRequestThread;
import com.sap.hana.mii.client.MIIResult;
import com.sap.hana.mii.client.MIIRow;
import com.sap.hana.mii.util.sql.SelectStatement;
import com.sap.hana.mii.util.sql.SelectTable;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.ws.http.HTTPException;

/**
 * The fields are package-private and are filled by miiInitialize, initialize and handleConnect.
 * Statement and metadata methods read them without checking whether they are set.
 */
public class MIIProtocolHandler
  extends AbstractProtocolHandler
{
  /**
   * Info and error output goes through this category logger. LOG_LOC is used only for the debug
   * table listing in getTables.
   */
  private static final Logger PROTOCOLHANDLER = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);
  
  private static final Logger LOG_LOC = new Logger(MIIProtocolHandler.class);
  /**
   * Created in initialize and again in handleConnect, and set back to null at the end of
   * miiInitialize once the catalog call has run.
   */
  MIIClient miiClient;
  String miiSchema;
  String miiDefaultTag;
  String miiServiceURL;
  /**
   * Taken from config.defaultStrFieldLength and passed to MIIColumnIterator in getColumns.
   */
  int miiStrLength;
  String miiUser;
  String miiVerifier;
  /**
   * Shared MIIConfig. Its extractParams turns a parsed statement into the MIIContext that drives
   * the requests.
   */
  MIIConfig miiiParameterHandler;
  /**
   * Set only by miiInitialize. initialize needs both this and ps to find the user data.
   */
  String connectionName;
  NetworkProtocolServer ps;
  
  /**
   * Strips the tag prefix and the one separator character after it. For example, "T1_Value" with
   * tag "T1" gives substring(3), which is "Value". A null tag, or a name without the prefix, is
   * returned unchanged. An empty tag matches every name and drops its first character.
   */
  public String mapColName(String colName, String tagName)
  {
    if ((tagName != null) && (colName.startsWith(tagName))) {
      return colName.substring(tagName.length() + 1);
    }
    return colName;
  }
  



  /**
   * Only sets "SCRAMSHA256" as the current method on the context; no credential is checked in this
   * method.
   */
  @Override
  public void handleAuthenticate()
    throws ProtocolHandlerException
  {
    AuthenticationContext authContext = getAuthenticationContext();
    authContext.setCurrentAuthenticationMethod("SCRAMSHA256");
  }
  


  /**
   * ps and connectionName must be stored before initialize runs, because initialize looks up the
   * user store through them.
   */
  public void miiInitialize(String connectionName, NetworkProtocolServer ps)
    throws ProtocolHandlerException
  {
    this.ps = ps;
    this.connectionName = connectionName;
    

    initialize();
    try
    {
      // The returned catalog is not kept; the call is made with the config and the new client.
      // HTTP and I/O failures are logged and wrapped in an SQLException with the flag false.
      MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient);
    }
    catch (HTTPException e)
    {
      PROTOCOLHANDLER.error(e);
      throw new ProtocolHandlerException("miiInitialize", new SQLException(e), false);
    }
    catch (IOException e)
    {
      PROTOCOLHANDLER.error(e);
      throw new ProtocolHandlerException("miiInitialize", new SQLException(e), false);
     
    }
    // Clears the client used for the catalog call; handleConnect assigns a new one built from the
    // stored user and verifier.
    this.miiClient = null;
  }
  


  /**
   * Reads the user and verifier by connection name, loads MIIConfig, takes the default string
   * length from it and creates a client. I/O and HTTP failures become ProtocolHandlerExceptions
   * with the flag true.
   */
  @Override
  public void initialize()
    throws ProtocolHandlerException
  {
    try
    {
      SDAUserstore sda_store = this.ps.getSDAUserStore();
      SDAUserstore.SDAUserData ud = sda_store.getUserDataByConnection(this.connectionName);
      this.miiUser = ud.m_user;
      this.miiVerifier = ud.m_verifier;
     
      this.miiiParameterHandler = MIIConfig.getInstance();
      this.miiStrLength = 128;
      // The configured default string field length replaces the 128 from the line above.
      this.miiStrLength = this.miiiParameterHandler.config.defaultStrFieldLength;
      
      if (PROTOCOLHANDLER.isInfoEnabled()) {
        PROTOCOLHANDLER.info("Logon Data (user)  : " + this.miiUser); }
      this.miiClient = new MIIClient(this.miiUser, this.miiVerifier);
      if ((this.miiClient != null) && 
        (PROTOCOLHANDLER.isInfoEnabled())) {
        PROTOCOLHANDLER.info("mii client is created");
      }
      



      if (null == this.miiClient)
      {
        PROTOCOLHANDLER.error("could not create client");
        throw new ProtocolHandlerException("Could not create MII-Client", true);
      }
     
    }
    catch (IOException e)
    {
      throw new ProtocolHandlerException("initialize", new SQLException(e), true);
    }
    catch (HTTPException e)
    {
      throw new ProtocolHandlerException("initialize", new SQLException(e), true);
    }
  }
  

  /**
   * Builds a new client from miiUser and miiVerifier, so initialize must have filled those fields
   * first. Failures are wrapped like those in initialize.
   */
  @Override
  public void handleConnect()
    throws ProtocolHandlerException
  {
    try
    {
      this.miiClient = new MIIClient(this.miiUser, this.miiVerifier);
      if ((this.miiClient != null) && 
        (PROTOCOLHANDLER.isInfoEnabled())) {
        PROTOCOLHANDLER.info("mii client is created");
      }
      



      if (null == this.miiClient)
      {
        PROTOCOLHANDLER.error("could not create client");
        throw new ProtocolHandlerException("Could not create MII-Client", true);
      }
    }
    catch (IOException e)
    {
      throw new ProtocolHandlerException("handleConnect", new SQLException(e), true);
    }
    catch (HTTPException e)
    {
      throw new ProtocolHandlerException("handleConnect", new SQLException(e), true);
    }
  }
  

  /**
   * Returns the index of the first column matching the selected name, or -1 after logging an
   * error. When a non-empty tag prefixes the column name, the rest after the separator is compared
   * case-insensitively. Otherwise a column matches on an exact name or on a suffix preceded by
   * '_'. For example, "Value" with an empty tag matches "T1_Value" because charAt(8 - 5 - 1) is
   * '_'. A tagged column whose remainder differs is not tried against the suffix rule.
   */
  private int findResColumn(String tagName, ArrayList<MIIColumn> columns, SelectStatement.SelectColumn selColumn)
  {
    for (int i = 0; i < columns.size(); i++)
    {
      MIIColumn col = columns.get(i);
      String seachColumnName = selColumn.getName();
      if ((tagName.length() > 0) && (col.Name.startsWith(tagName))) {
        if (col.Name.substring(tagName.length() + 1).equalsIgnoreCase(seachColumnName)) return i;
      } else { if (col.Name.equals(selColumn.getName())) return i;
        if ((col.Name.endsWith(seachColumnName)) && ('_' == col.Name.charAt(col.Name.length() - seachColumnName.length() - 1))) return i;
      }
    }
    PROTOCOLHANDLER.error("MII Column Mapping: column not found : " + selColumn.getName());
    return -1;
  }
  

  @Override
  public void handleExecuteDirect()
    throws ProtocolHandlerException
  {
    // The start time serves both for the perf log and, as a string, as the request id shared by
    // every request thread of this call.
    long startTime = System.currentTimeMillis();
    String reqId = Long.toString(startTime);
    try
    {
      String sql = getStmtContext().getSQLStatement();
      if (PROTOCOLHANDLER.isInfoEnabled()) {
        PROTOCOLHANDLER.info("handleExecuteDirect: SQL = " + sql);
      }
      MIICatalog catalog = MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient);
      ResultContext rsContext = getConnectionContext().createResultContext();
      
      // The command type is set before the shortcuts below, so the early returns also report it.
      getStmtContext().setCommandType(5);
      // These three fixed statements get an empty result context without being parsed or sent to
      // the server.
      if (sql.equals("SET TRANSACTION READ WRITE"))
      {
        getStmtContext().addResult(rsContext);
        return; }
      if (sql.equals("SELECT VERSION from SYS.M_DATABASE"))
      {
        getStmtContext().addResult(rsContext);
        return; }
      if (sql.equals("SELECT VERSION, DATABASE_NAME from SYS.M_DATABASE"))
      {
        getStmtContext().addResult(rsContext);
        return;
      }
      SelectStatement finalStmt;
      try
      {
        finalStmt = SelectStatement.getSelectStatement(sql);
      }
      catch (Exception e)
      {
        // The parser's message is appended right after "invalid SQL" with no separator.
        finalStmt = null;
        throw new ProtocolHandlerException("invalid SQL" + e.getMessage(), false);
      }
      // Only the first table is used. Its key is "catalog/name", for example "Plant1/Tags", the
      // same form getColumns uses.
      SelectTable table = finalStmt.getFirstTable();
      String tableName = table.getCatalog() + "/" + table.getName();
      ArrayList<MIIColumn> columnList = catalog.getColumnList(tableName);
      // On a catalog miss the columns for the schema and table are loaded, then the list is read
      // again under the same key.
      if ((columnList == null) || (columnList.size() == 0)) {
        String schemaPattern = table.getCatalog();
        String tableNamePattern = table.getName();
        catalog.getColumnsForTable(schemaPattern, tableNamePattern);
        columnList = catalog.getColumnList(tableName);
      }
      



      // The template holds the tag names, virtual columns, column parameters and the bulk flag for
      // this statement.
      MIIContext contextTemplate = this.miiiParameterHandler.extractParams(finalStmt, tableName);
      
      boolean bParallel = contextTemplate.isbBulkMode();
      // The bulk flag is set on the client that the request threads below share.
      this.miiClient.setbParallel(bParallel);
      
      ArrayList<String> tagNames = contextTemplate.getTagNames();
      ArrayList<MIIResult> resultSets = new ArrayList();
      // Maps each 1-based output position to a column index in the rows the iterator reads, so
      // index 0 stays unused.
      int[] columnMapping = new int[128];
      

      SelectStatement.SelectColumn[] selColumns = finalStmt.getSelectColumns();
      
      // A non-null but empty tag list yields only column metadata and no iterator, so the result
      // carries no rows.
      if ((tagNames != null) && (tagNames.size() == 0))
      {



        // For SELECT * every catalog column is registered in catalog order from position 1.
        // Otherwise a selected column that findResColumn cannot match leaves its position
        // unregistered.
        if (finalStmt.isSelectAllColumns(tableName)) {
          Iterator<MIIColumn> iter = columnList.iterator();
          int i = 1;
          for (; iter.hasNext(); i++) {
            MIIColumn resColumn = iter.next();
            rsContext.registerOutputColumn(i, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", resColumn.Description);
          }
        }
        else {
          for (int i = 0; i < selColumns.length; i++)
          {
            int index = findResColumn("", columnList, selColumns[i]);
            if (index >= 0) {
              MIIColumn resColumn = columnList.get(index);
              
              columnMapping[(i + 1)] = index;
              rsContext.registerOutputColumn(i + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", resColumn.Description);
            }
          }
        }
        
        getStmtContext().addResult(rsContext);
        return;
      }
      
      // Non-bulk mode sends one request per tag and merges the answers.
      if (!bParallel) {
        if ((tableName != null) && (tagNames.size() > 0))
        {
          MIIRequestThread[] threads = new MIIRequestThread[tagNames.size()];
          if (PROTOCOLHANDLER.isInfoEnabled()) {
            PROTOCOLHANDLER.info(" request data for " + tagNames.size() + " tag names");
          }
          
          for (int idx = 0; idx < tagNames.size(); idx++) {
            // Every thread is started before any is joined, so the requests for all tags run at
            // once; setCurrentTag(idx) picks the tag for each.
            threads[idx] = new MIIRequestThread(this.miiClient, contextTemplate.setCurrentTag(idx), reqId);
            threads[idx].start();
          }
          
          // All threads are joined before any result is read. An InterruptedException from join
          // reaches the outer catch.
          for (int i = 0; i < threads.length; i++) {
            threads[i].join();
          }
          
          // One failed status aborts the whole statement. Results without rows are dropped, so
          // resultSets[0] is the first tag that returned rows, not necessarily tag 0.
          for (int i = 0; i < threads.length; i++) {
            MIIResult miiResultSet = threads[i].getResult();
            if (!miiResultSet.checkStatus()) {
              throw new ProtocolHandlerException("request error: " + miiResultSet.getErrorMessage(), false);
            }
            if (miiResultSet.hasRows()) {
              resultSets.add(miiResultSet);
            }
          }
        }
        if (PROTOCOLHANDLER.isInfoEnabled()) {
          PROTOCOLHANDLER.info(" got back " + resultSets.size() + " result sets");
        }
        if (resultSets.size() > 0) {
          MIIResultIterator resultIterator = null;
          for (int idx = 0; idx < resultSets.size(); idx++) {
            MIIResult resultSet = resultSets.get(idx);
            


            Collection<MIIConfig.Column> vcols = contextTemplate.getVirtualColumns();
            // Only the first result set defines the columns and the output registration; later
            // sets only add rows.
            if (idx == 0)
            {
              // If the first set has no columns, no iterator is built here and the next set with
              // rows builds it from its own column definitions.
              if (resultSet.hasColumns())
              {
                Iterator<MIIConfig.Column> vcIter = vcols.iterator();
                
                int ci = 0;
                // Virtual columns are inserted at positions 0, 1, … ahead of the result's own
                // columns, with length used as both size values and 0.0F as the third.
                for (; vcIter.hasNext(); ci++) {
                  MIIConfig.Column vc = vcIter.next();
                  resultSet.addColumn(ci, new MIIColumn(vc.name, vc.name, vc.length, 0.0F, vc.sqltypeInt, "", vc.length));
                }
                

                ArrayList<MIIColumn> columns = resultSet.getColumnDefs();
                // Metadata columns from result table 1 are appended after the existing ones,
                // skipping "_TagName". For example, with 2 virtual and 3 data columns, ci starts
                // at 5.
                ci = columns.size();
                ArrayList<MIIColumn> metacolumns = resultSet.getColumnDefs(1);
                if (metacolumns != null)
                {
                  for (MIIColumn mc : metacolumns) {
                    if (!mc.Name.equalsIgnoreCase("_TagName")) {
                      resultSet.addColumn(ci, new MIIColumn(mc.Name, mc.Name, mc.Length, 0.0F, mc.SQLDataType, "", mc.Length));
                      ci++;
                    }
                  }
                  // Appends the matching metadata values to every row so the rows line up with the
                  // added column definitions.
                  updateRowValuesForMetadata(resultSet, vcols);
                }
                

                columns = resultSet.getColumnDefs();
                // Output position i reads column i-1. Its SQL type comes from the catalog by
                // column name, and its label has the tag prefix stripped.
                if (columns != null) if (finalStmt.isSelectAllColumns(table.getName())) {
                    Iterator<MIIColumn> iter = columns.iterator();
                    int i = 1;
                    for (; iter.hasNext(); i++) {
                      MIIColumn resColumn = iter.next();
                      columnMapping[i] = (i - 1);
                      MIIColumn resTableColumn = catalog.getColumn(tableName, resColumn.Name);
                      rsContext.registerOutputColumn(i, resTableColumn.SQLDataType, 0, 0, mapColName(resColumn.Name, resultSet.tagName), tableName, "", resColumn.Description);
                    }
                  }
                  else {
                    String tagName = resultSet.tagName;
                    // Each selected column is matched against the result columns using this set's
                    // tag.
                    for (int i = 0; i < selColumns.length; i++) {
                      int index = findResColumn(tagName, columns, selColumns[i]);
                      if (index >= 0) {
                        MIIColumn resColumn = columns.get(index);
                        columnMapping[(i + 1)] = index;
                        
                        MIIColumn resTableColumn = catalog.getColumn(tableName, resColumn.Name);
                        rsContext.registerOutputColumn(i + 1, resTableColumn.SQLDataType, 0, 0, mapColName(resColumn.Name, tagName), tableName, "", resColumn.Description);
                      }
                      else {
                        // When the result has no such column, the catalog column for the
                        // tag-stripped selected name is registered instead, and -1 records that
                        // the result rows have no matching column.
                        MIIColumn resColumn = catalog.getColumn(tableName, mapColName(selColumns[i].getName(), tagName));
                        if (resColumn != null) {
                          columnMapping[(i + 1)] = -1;
                          rsContext.registerOutputColumn(i + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", "");
                        }
                      }
                    }
                  }
                
                // The iterator holds the first set's column definitions and rows, read through
                // columnMapping.
                resultIterator = new MIIResultIterator(resultSet.getColumnDefs(), resultSet.getRows(), columnMapping);
              }
            } else if (resultSet.getRows() != null) {
              if (resultIterator == null) {
                resultIterator = new MIIResultIterator(resultSet.getColumnDefs(), resultSet.getRows(), columnMapping);
              }
              else if (resultSet.getRows().size() > 0) {
                if (resultSet.getColumnDefs(1) != null) {
                  updateRowValuesForMetadata(resultSet, vcols);
                }
                

                resultIterator.addRows(resultSet.getRows());
              }
              if (PROTOCOLHANDLER.isInfoEnabled()) {
                PROTOCOLHANDLER.info(" result has now in total " + resultIterator.rows.length + " rows");
              }
            }
          }
          



          // When no tag returned rows, resultSets is empty and no result context is added to the
          // statement.
          if (null != resultIterator) {
            rsContext.setResultIterator(resultIterator);
          }
          getStmtContext().addResult(rsContext);
        }
      }
      else {
        // bulk mode: one request returns all tags side by side; each tag is split into its own row
        MIIRequestThread[] thread = new MIIRequestThread[1];
        // The single request uses the context for tag 0.
        thread[0] = new MIIRequestThread(this.miiClient, contextTemplate.setCurrentTag(0), reqId);
        thread[0].start();
        thread[0].join();
        MIIResult miiResultSet = thread[0].getResult();
        if (!miiResultSet.checkStatus()) {
          throw new ProtocolHandlerException("request error: " + miiResultSet.getErrorMessage(), false);
        }
        

        int nColumns = miiResultSet.getColumnDefs().size();
        // The rows have one shared first column, then, for each tag, a value column followed by
        // nSecondaries further columns. For example, 7 columns and 2 tags give (7-1)/2-1 = 2.
        int nSecondaries = (nColumns - 1) / tagNames.size() - 1;
        // One fewer than the number of columns in metadata table 1, or 0 when that table is
        // absent.
        int nMetadata = miiResultSet.getColumnDefs(1) != null ? miiResultSet.getColumnDefs(1).size() - 1 : 0;
        
        // Every output row gets one property per catalog column of the table.
        int nVTColumns = columnList.size();
        if (miiResultSet.hasRows()) {
          List<MIIRow> rows = miiResultSet.getRows();
          List<MIIRow> newRows = new ArrayList();
          int rowNum = 1;
          



          // Output columns are registered while the first complete row is built. The flag becomes
          // true once a row has been added.
          boolean outputColumnsRegistered = false;
          
          for (MIIRow row : rows) {
            int columnIndex = 1;
            
            // Each source row yields up to one output row per tag; columnIndex walks the source
            // columns from 1.
            while (columnIndex < nColumns)
            {
              MIIRow newRow = new MIIRow(nVTColumns);
              MIIProperty[] props = new MIIProperty[nVTColumns];
              
              boolean firstTime = true;
              boolean breakOuter = false;
              int colIndex = 0;
              // selColIndex counts registered outputs, so output positions stay dense even when
              // some catalog columns are not selected.
              int selColIndex = 0;
              
              // Each pass through the labeled block fills one or more catalog columns. Once
              // colIndex reaches nVTColumns the block is left without a break and the row is
              // stored.
              while (true) {
                fillColumns:
                {
                  if (colIndex < nVTColumns) {
                    MIIColumn resColumn = null;
                    
                    // The first pass fills, in order: the virtual columns, the shared source
                    // column 0, and the current tag's value column.
                    if (firstTime) {
                      Collection<MIIConfig.Column> vcols = contextTemplate.getVirtualColumns();
                      for (MIIConfig.Column vcol : vcols) {
                        props[colIndex] = new MIIProperty();
                        props[colIndex].name = vcol.name;
                        // The TagName virtual column takes the name of the current value column.
                        // The other virtual columns take their value from the template's
                        // colParameter map.
                        if (vcol.name.equalsIgnoreCase("TagName")) {
                          props[colIndex].value = row.results[columnIndex].name;
                        } else {
                          props[colIndex].value = contextTemplate.colParameter.get(vcol.name);
                        }
                        // Virtual columns are paired with catalog columns by position, so they
                        // must be the leading catalog columns in the same order.
                        resColumn = columnList.get(colIndex);
                        if (!outputColumnsRegistered) {
                          if (columnExistInselectedColumns(resColumn.Name, selColumns)) {
                            rsContext.registerOutputColumn(selColIndex + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", "");
                            
                            columnMapping[(selColIndex + 1)] = colIndex;
                            selColIndex++;
                          }
                        }
                        colIndex++;
                      }
                      

                      // The shared first source column is copied under its source name.
                      props[colIndex] = new MIIProperty();
                      props[colIndex].name = row.results[0].name;
                      props[colIndex].value = row.results[0].value;
                      resColumn = columnList.get(colIndex);
                      if (!outputColumnsRegistered) {
                        if (columnExistInselectedColumns(resColumn.Name, selColumns)) {
                          rsContext.registerOutputColumn(selColIndex + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", "");
                          
                          columnMapping[(selColIndex + 1)] = colIndex;
                          selColIndex++;
                        }
                      }
                      colIndex++;
                      

                      // The value keeps the catalog column's name but takes the value of the
                      // current tag's source column.
                      props[colIndex] = new MIIProperty();
                      props[colIndex].name = columnList.get(colIndex).Name;
                      props[colIndex].value = row.results[columnIndex].value;
                      if (props[colIndex].value.equalsIgnoreCase("NA"))
                      {
                        // no value for this tag: skip its secondary columns and drop the row
                        columnIndex = columnIndex + 1 + nSecondaries;
                        // breakOuter leaves the row loop without storing the row. Registration was
                        // not marked done, so it starts again from position 1 on the next row that
                        // is built.
                        breakOuter = true;
                        break fillColumns;
                      }
                      


                      resColumn = columnList.get(colIndex);
                      if (!outputColumnsRegistered) {
                        if (columnExistInselectedColumns(resColumn.Name, selColumns)) {
                          rsContext.registerOutputColumn(selColIndex + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", "");
                          
                          columnMapping[(selColIndex + 1)] = colIndex;
                          selColIndex++;
                        }
                      }
                      
                      // Advances to the next catalog column and to this tag's first secondary
                      // source column.
                      colIndex++;
                      columnIndex++;
                      firstTime = false;
                    }
                    

                    // Each later pass fills one catalog column. A last column named "BulkMode"
                    // gets the text of bParallel. Columns before the metadata block take the next
                    // source value. Metadata columns get no value assigned here. For example, with
                    // 8 columns and nMetadata 2, indices 0–4 read source values, 5 and 6 do not,
                    // and 7 is BulkMode.
                    if (colIndex < nVTColumns) {
                      resColumn = columnList.get(colIndex);
                      props[colIndex] = new MIIProperty();
                      props[colIndex].name = columnList.get(colIndex).Name;
                      if ((colIndex == nVTColumns - 1) && (resColumn.Name.equalsIgnoreCase("BulkMode")))
                      {
                        props[colIndex].value = String.valueOf(bParallel);
                      }
                      else if (colIndex < nVTColumns - nMetadata - 1)
                      {
                        props[colIndex].value = row.results[columnIndex].value;
                        columnIndex++;
                      }
                      if (!outputColumnsRegistered) {
                        if (columnExistInselectedColumns(resColumn.Name, selColumns)) {
                          rsContext.registerOutputColumn(selColIndex + 1, resColumn.SQLDataType, 0, 0, resColumn.Name, tableName, "", "");
                          
                          columnMapping[(selColIndex + 1)] = colIndex;
                          selColIndex++;
                        }
                      }
                    }
                    colIndex++;
                    continue;
                  }
                }
                if (breakOuter) {
                  break;
                }
                
                newRow.results = props;
                // rowNum - 1 always equals the list size here, so the row is appended.
                newRows.add(rowNum - 1, newRow);
                
                rowNum++;
                outputColumnsRegistered = true;
                break;
              }
            }
          }
          


          // Iterates over the split rows using the catalog column list and the mapping built while
          // registering.
          MIIResultIterator resultIterator = new MIIResultIterator(columnList, newRows, columnMapping);
          if (null != resultIterator) {
            rsContext.setResultIterator(resultIterator);
          }
          getStmtContext().addResult(rsContext);
          return;
        }
      }
    }
    catch (Exception e) {
      throw new ProtocolHandlerException("handleExecuteDirect", new SQLException(e), false);
    }
    
    // Reached only by the non-bulk path and by a bulk answer without rows; the early returns skip
    // the perf log, and a bulk answer without rows adds no result context.
    long endTime = System.currentTimeMillis();
    if (PROTOCOLHANDLER.isInfoEnabled()) {
      PROTOCOLHANDLER.info("perf: (" + startTime + ") handleExecuteDirect time (ms) = " + (endTime - startTime));
    }
  }
  

  /**
   * Does not release or clear miiClient.
   */
  @Override
  public void handleDisconnect()
    throws ProtocolHandlerException
  {}
  

  /**
   * Commit and rollback do nothing; the statements handled here only read data.
   */
  @Override
  public void handleCommit()
    throws ProtocolHandlerException
  {}
  

  @Override
  public void handleRollback()
    throws ProtocolHandlerException
  {}
  

  /**
   * Nothing happens here; rows come from the iterator set on the result context in
   * handleExecuteDirect.
   */
  @Override
  public void handleFetch()
    throws ProtocolHandlerException
  {}
  

  /**
   * The prepared-statement calls ignore their context; only direct execution is served.
   */
  @Override
  public void handlePrepare(PreparedStatementContext ps)
    throws ProtocolHandlerException
  {}
  

  @Override
  public void handleExecute(PreparedStatementContext ps)
    throws ProtocolHandlerException
  {}
  

  @Override
  public void handleDropStatementID(PreparedStatementContext ps)
    throws ProtocolHandlerException
  {}
  
  /**
   * Only the schema pattern narrows the list. A null, empty or "%" pattern lists the objects of
   * every folder, and any other pattern is looked up as a literal folder key.
   */
  @Override
  public TablesIterator getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
    throws ProtocolHandlerException
  {
    try
    {
      if (PROTOCOLHANDLER.isInfoEnabled()) {
        PROTOCOLHANDLER.info("getTables() called");
      }
      catalog = unescape(catalog);
      schemaPattern = unescape(schemaPattern);
      tableNamePattern = unescape(tableNamePattern);
      

      Collection<MIIFolderHierarchy.ObjectRowProperties> tables = new ArrayList();
      

      MIIFolderHierarchy folderHierarchy = MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient).folderHierarchy;
      if ((!StringUtil.isNullOrEmpty(schemaPattern)) && (!schemaPattern.equalsIgnoreCase("%")))
      {
        tables.addAll(folderHierarchy.objects.get(schemaPattern).values());
      }
      else
      {
        for (Map.Entry<String, MIIFolderHierarchy.FolderRowProperties> entry : folderHierarchy.folders.entrySet()) {
          // Each folder key and its properties are printed to standard output.
          System.out.println(entry.getKey() + "/" + entry.getValue());
          String schema = entry.getKey();
          tables.addAll(folderHierarchy.objects.get(schema).values());
        }
      }
      if (LOG_LOC.isDebugEnabled()) {
        LOG_LOC.debug("getTables:");
        
        for (Iterator<MIIFolderHierarchy.ObjectRowProperties> iter = tables.iterator(); iter.hasNext();) {
          MIIFolderHierarchy.ObjectRowProperties table = iter.next();
          LOG_LOC.debug("Tablename: \t" + table.objectName);
        }
        LOG_LOC.debug("getTables() done");
      }
      // The collected folder objects are handed to MIITableIterator as the table list.
      return new MIITableIterator(tables);
    } catch (HTTPException e) {
      // HTTP and I/O failures are logged by message, and only the message is passed on.
      PROTOCOLHANDLER.error(e.getMessage());
      throw new ProtocolHandlerException(e.getMessage(), false);
    } catch (IOException e) {
      PROTOCOLHANDLER.error(e.getMessage());
      throw new ProtocolHandlerException(e.getMessage(), false); }
  }
  


  /**
   * Loads the table's columns into the catalog, then reads them under the key "schema/table" and
   * passes them with miiStrLength to MIIColumnIterator. Any exception is logged and rethrown by
   * message with the flag false.
   */
  @Override
  public ColumnsIterator getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
    throws ProtocolHandlerException
  {
    try
    {
      if (PROTOCOLHANDLER.isInfoEnabled()) {
        PROTOCOLHANDLER.info("getColumns() called" + " - " + catalog + " : " + schemaPattern + " : " + tableNamePattern);
      }
      catalog = unescape(catalog);
      schemaPattern = unescape(schemaPattern);
      tableNamePattern = unescape(tableNamePattern);
      MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient).getColumnsForTable(schemaPattern, tableNamePattern);
      return new MIIColumnIterator(catalog, schemaPattern, tableNamePattern, MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient).getColumnList(schemaPattern + "/" + tableNamePattern), this.miiStrLength);

    }
    catch (HTTPException e)
    {
      PROTOCOLHANDLER.error(e.getMessage());
      throw new ProtocolHandlerException(e.getMessage(), false);
    } catch (IOException e) {
      PROTOCOLHANDLER.error(e.getMessage());
      throw new ProtocolHandlerException(e.getMessage(), false);
    } catch (Exception e) {
      PROTOCOLHANDLER.error(e.getMessage());
      throw new ProtocolHandlerException(e.getMessage(), false);
    }
  }
  


  /**
   * Returns the user read from the SDA user store in initialize; the value is null before that.
   */
  @Override
  public Object getUserName()
    throws ProtocolHandlerException
  {
    return this.miiUser;
  }
  



  /**
   * Splits the command on whitespace and reloads the catalog only when the first three tokens are
   * "MII RELOAD CATALOG", compared case-insensitively. Extra tokens are ignored, so "mii reload
   * catalog now" also reloads. Any other command does nothing, and a reload failure is wrapped
   * with the flag true.
   */
  @Override
  public void executeAdminCommand(String cmd)
    throws ProtocolHandlerException
  {
    StringTokenizer st = new StringTokenizer(cmd);
    if ((st.hasMoreElements()) && (((String)st.nextElement()).equalsIgnoreCase("MII")) && 
      (st.hasMoreElements()) && (((String)st.nextElement()).equalsIgnoreCase("RELOAD")) && 
      (st.hasMoreElements()) && (((String)st.nextElement()).equalsIgnoreCase("CATALOG")))
    {

      try
      {
        MIICatalog.reloadInstance(this.miiiParameterHandler, this.miiClient);
      } catch (Exception e) {
        throw new ProtocolHandlerException("executeAdminCommand " + cmd, new SQLException(e), true);
      }
    }
  }
  

  /**
   * Collects the objects of every folder, as getTables does without a pattern, and wraps them in
   * MIISchemaIterator.
   */
  @Override
  public SchemasIterator getSchemas()
    throws ProtocolHandlerException
  {
    try
    {
      if (PROTOCOLHANDLER.isInfoEnabled()) {
        PROTOCOLHANDLER.info("getSchemas() called");
      }
      Collection<MIIFolderHierarchy.ObjectRowProperties> schemas = new ArrayList();
      
      MIIFolderHierarchy folderHierarchy = MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient).folderHierarchy;
      
      for (Map.Entry<String, MIIFolderHierarchy.FolderRowProperties> entry : folderHierarchy.folders.entrySet()) {
        System.out.println(entry.getKey() + "/" + entry.getValue());
        String schema = entry.getKey();
        schemas.addAll(MIICatalog.getInstance(this.miiiParameterHandler, this.miiClient).folderHierarchy.objects.get(schema).values());
      }
      
      return new MIISchemaIterator(schemas);
    } catch (HTTPException e) {
      throw new ProtocolHandlerException(e.getMessage(), false);
    } catch (IOException e) {
      throw new ProtocolHandlerException(e.getMessage(), false);
    }
  }
  
  /**
   * Case-insensitive lookup of a name among the virtual columns.
   */
  private boolean columnExists(String name, Collection<MIIConfig.Column> vcols) {
    Iterator<MIIConfig.Column> vcIter = vcols.iterator();
    
    while (vcIter.hasNext()) {
      MIIConfig.Column vc = vcIter.next();
      if (name.equalsIgnoreCase(vc.name)) return true;
    }
    return false;
  }
  
  /**
   * Case-insensitive check of a catalog column name against the selected column names.
   */
  private boolean columnExistInselectedColumns(String name, SelectStatement.SelectColumn[] selColumns) {
    for (SelectStatement.SelectColumn selColumn : selColumns)
      if (name.equalsIgnoreCase(selColumn.getName())) return true;
    return false;
  }
  


  /**
   * Reads the first row of result table 1, which must have at least one row. Each property whose
   * name is not a virtual column is appended to the end of every data row by copying its array one
   * longer. For example, a metadata row with TagName, Unit and Desc, where TagName is virtual,
   * adds two values to each row, in metadata order.
   */
  private void updateRowValuesForMetadata(MIIResult resultSet, Collection<MIIConfig.Column> vcols)
  {
    ArrayList<MIIRow> metarows = resultSet.getRows(1);
    
    MIIRow row = metarows.get(0);
    MIIProperty[] properties = row.results;
    for (MIIProperty property : properties) {
      if (!columnExists(property.name, vcols)) {
        ArrayList<MIIRow> rows = resultSet.getRows();
        for (MIIRow r : rows) {
          int nProps = r.results.length;
          r.results = Arrays.copyOf(r.results, nProps + 1);
          r.results[nProps] = new MIIProperty(property.name, property.value);
        }
      }
    }
  }
  
  /**
   * Reverses pattern escaping, so that "\_" and "\%" become literal "_" and "%" and "\\" becomes
   * "\". The backslash pair is replaced last, so a "\" it produces is not read again as an escape.
   * A null argument, as a metadata call gives for a catalog or pattern it leaves open, is returned
   * as it is.
   */
  private static String unescape(String escapedName) {
    if (escapedName != null && escapedName.contains("\\")) {
      escapedName = escapedName.replace("\\_", "_");
      escapedName = escapedName.replace("\\%", "%");
      escapedName = escapedName.replace("\\\\", "\\");
    }
    return escapedName;
  }
}
