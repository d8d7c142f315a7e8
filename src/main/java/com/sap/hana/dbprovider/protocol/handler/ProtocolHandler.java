package com.sap.hana.dbprovider.protocol.handler;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.ConnectionContext;
import com.sap.hana.dbprovider.protocol.model.PreparedStatementContext;
import com.sap.hana.dbprovider.protocol.model.StatementContext;

/**
 * Contract between the driver and a protocol backend. Each context is set by the caller before the
 * matching handle method runs, which reads it from there.
 */
public interface ProtocolHandler
{
   /**
    * Returns the max packet size of the communication layer<br>
    * 
    * @return the max packet size
    */
   int getPacketSize();

   /**
    * Returns the authentication context of the protocol<br>
    * <p>
    * 
    * 
    * @return the authentication context
    */
   AuthenticationContext getAuthenticationContext();

   void setAuthenticationContext(AuthenticationContext authCtx);

   /**
    * Returns the current connection context<br>
    * <p>
    * 
    * 
    * @return the current connection context
    */
   ConnectionContext getConnectionContext();

   void setConnectionContext(ConnectionContext connCtx);

   /**
    * Returns the current statement context<br>
    * <p>
    * 
    * 
    * @return the current statement context
    */
   StatementContext getStmtContext();

   void setStmtContext(StatementContext stmtCtx);

   /**
    * Initializes the ProtocolHandler by initializing its connection<br>
    * <p>
    * 
    * 
    * @throws ProtocolHandlerException
    */
   void initialize() throws ProtocolHandlerException;

   /**
    * Reads and updates the authentication context, so it must be set first.
    */
   void handleAuthenticate() throws ProtocolHandlerException;

   void handleConnect() throws ProtocolHandlerException;

   void handleDisconnect() throws ProtocolHandlerException;

   /**
    * Runs the SQL text held by the current statement context.
    */
   void handleExecuteDirect() throws ProtocolHandlerException;

   void handleFetch() throws ProtocolHandlerException;

   void handleCommit() throws ProtocolHandlerException;

   void handleRollback() throws ProtocolHandlerException;

   /**
    * Prepares the statement, and may attach a handle and result metadata to the context for the
    * later handleExecute.
    */
   void handlePrepare(PreparedStatementContext ps) throws ProtocolHandlerException;

   void handleExecute(PreparedStatementContext ps) throws ProtocolHandlerException;

   /**
    * Releases whatever was held for the prepared statement; call it after the last execution.
    */
   void handleDropStatementID(PreparedStatementContext ps) throws ProtocolHandlerException;

   TablesIterator getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
         throws ProtocolHandlerException;

   SchemasIterator getSchemas() throws ProtocolHandlerException;

   ColumnsIterator getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
         throws ProtocolHandlerException;

   Object getUserName() throws ProtocolHandlerException;

   /**
    * Hands a raw administration command to the backend.
    */
   public void executeAdminCommand(String cmd) throws ProtocolHandlerException;
}
