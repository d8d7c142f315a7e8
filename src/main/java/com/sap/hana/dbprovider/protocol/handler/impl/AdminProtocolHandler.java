/*
 * Handles administration statements instead of SQL, and hands connection, disconnection and raw
 * admin commands to the wrapped inner handler. Preparing parses the statement text with
 * AdminCMDParser, keeps the parser on the prepared statement as its handle and sets a command
 * type. A log-file request also gets a result context whose two output columns match
 * FileResultIterator's rows. Commit, rollback, fetch and statement dropping do nothing, and
 * metadata queries answer with iterators over a single empty row.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;
import com.sap.hana.dbprovider.protocol.handler.ProtocolHandler;
import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;
import com.sap.hana.dbprovider.protocol.handler.TablesIterator;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.PreparedStatementContext;
import com.sap.hana.dbprovider.protocol.model.ResultContext;
import com.sap.hana.dbprovider.protocol.model.StatementContext;
import com.sap.hana.dbprovider.util.AdminCMDParser;

public class AdminProtocolHandler extends AbstractProtocolHandler implements ProtocolHandler
{

   private ProtocolHandler m_innerProtocolHandler;

   public AdminProtocolHandler(ProtocolHandler innerProtocolHandler)
   {
      m_innerProtocolHandler = innerProtocolHandler;
   }

   @Override
   public void initialize() throws ProtocolHandlerException
   {

   }

   @Override
   public void handleAuthenticate() throws ProtocolHandlerException
   {
      // Reads the context set through setAuthenticationContext; it must be set before this call,
      // or the next line fails with a NullPointerException.
      AuthenticationContext authContext = this.getAuthenticationContext();

      // 1) Start authentication with scramsha256
      authContext.setCurrentAuthenticationMethod("SCRAMSHA256");
   }

   @Override
   public void handleConnect() throws ProtocolHandlerException
   {
      m_innerProtocolHandler.handleConnect();

   }

   public void handleDisconnect() throws ProtocolHandlerException
   {
      m_innerProtocolHandler.handleDisconnect();
   }

   @Override
   public void handleExecuteDirect() throws ProtocolHandlerException
   {
      // The statement context must already be set; only its SQL text is used, and it goes to the
      // String overload of handleAdminCmdExecute, not the prepared-statement one.
      StatementContext stmtCtx = this.getStmtContext();

      String stmt = stmtCtx.getSQLStatement();
      handleAdminCmdExecute(stmt);
   }

   @Override
   public void handleFetch() throws ProtocolHandlerException
   {
      // Nothing to do
   }

   @Override
   public void handleCommit() throws ProtocolHandlerException
   {
      // Always empty
   }

   @Override
   public void handleRollback() throws ProtocolHandlerException
   {
      // Always empty
   }

   @Override
   public void handlePrepare(PreparedStatementContext ps) throws ProtocolHandlerException
   {
      // Prepare admin command - Check type
      handleAdminCmdPrepare(ps);
   }

   private void handleAdminCmdPrepare(PreparedStatementContext ps) throws ProtocolHandlerException
   {
      // parse admin command
      AdminCMDParser ap = new AdminCMDParser();
      AdminCMDParser.CommandTypeEnum cmd = ap.parseAdminCMD(ps.getSQLStatement());
      // The parser is stored as the statement's handle right after parsing, so it stays attached
      // even when the switch below rejects the command.
      ps.setHandle(ap);

      // Set command type and register result columns
      switch (cmd)
      {
         case CREATE_USER:
         case DROP_USER:
         case ALTER_USER:
         case SET_TRACE:
         case EXECUTE_PROT_CMD:
            // The user, trace and protocol commands all share type 1 and register no result
            // columns.
            ps.setCommandType(1);
            break;

         case GET_LOG_FILE:
            ps.setCommandType(5);
            Object[][] resultMetaData = FileResultIterator.getResultMetaData();

            // A fresh result context is taken from the connection context, which must be set; the
            // statement receives it through addResult only after its columns are registered.
            ResultContext rsContext = this.getConnectionContext().createResultContext();

            if (resultMetaData != null)
            {
               for (int i = 0; i < resultMetaData.length; i++)
               {
                  // Each metadata row becomes one output column at position i + 1. With the two
                  // rows of FileResultIterator, LINE_NUMBER is column 1 and LINE is column 2, the
                  // same indexes its getInt and getString accept. The first three entries of a row
                  // are unboxed from Integer and the last four are cast to String.
                  rsContext.registerOutputColumn(i + 1, ((Integer) resultMetaData[i][0]).intValue(),
                        ((Integer) resultMetaData[i][1]).intValue(), ((Integer) resultMetaData[i][2]).intValue(),
                        (String) resultMetaData[i][3], (String) resultMetaData[i][4], (String) resultMetaData[i][5],
                        (String) resultMetaData[i][6]);
               }
            }

            ps.addResult(rsContext);
            break;

         default:
            // Any other parser result ends preparation with closeSession false, so the session
            // stays open; the message carries the statement text.
            throw new ProtocolHandlerException("Unknown administration command. " + ps.getSQLStatement(), false);
      }
   }

   private void handleAdminCmdExecute(PreparedStatementContext ps) throws ProtocolHandlerException
   {
   }

   @Override
   public void handleExecute(PreparedStatementContext ps) throws ProtocolHandlerException
   {
      // Execute administrative command
      handleAdminCmdExecute(ps);
   }

   @Override
   public void handleDropStatementID(PreparedStatementContext ps) throws ProtocolHandlerException
   {
      // Nothing to do
   }

   public TablesIterator getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
         throws ProtocolHandlerException
   {
      // Returns a result without columns
      return new SimpleTablesIterator(new Object[][] { {} });
   }

   @Override
   public ColumnsIterator getColumns(String catalog, String schemaPattern, String tableNamePattern,
         String columnNamePattern) throws ProtocolHandlerException
   {
      // Returns a result without columns
      return new SimpleColumnsIterator(new Object[][] { {} });
   }

   @Override
   public Object getUserName() throws ProtocolHandlerException
   {
      return this.getAuthenticationContext().getUsername();
   }

   private void handleAdminCmdExecute(String adminCmd) throws ProtocolHandlerException
   {

   }

   public void executeAdminCommand(String cmd) throws ProtocolHandlerException
   {
      m_innerProtocolHandler.executeAdminCommand(cmd);
   }

   public SchemasIterator getSchemas() throws ProtocolHandlerException
   {
      return new SimpleSchemasIterator(new Object[][] { {} });
   }
}
