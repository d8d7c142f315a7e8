/*
 * Holds the state shared by protocol handlers: the authentication, connection and statement
 * contexts. Each context is stored by its setter and handed back unchanged by its getter, with no
 * checks. Subclasses supply authentication, connection and the other operations. Callers must set
 * a context before subclass code reads it, because the fields start as null.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ProtocolHandler;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.ConnectionContext;
import com.sap.hana.dbprovider.protocol.model.StatementContext;

public abstract class AbstractProtocolHandler implements ProtocolHandler
{
   AuthenticationContext m_authenticationContext;
   ConnectionContext m_connectionContext;
   StatementContext m_statementContext;

   @Override
   public StatementContext getStmtContext()
   {
      return this.m_statementContext;
   }

   @Override
   public void setStmtContext(StatementContext stmtCtx)
   {
      this.m_statementContext = stmtCtx;

   }

   @Override
   public ConnectionContext getConnectionContext()
   {
      return this.m_connectionContext;
   }

   @Override
   public void setConnectionContext(ConnectionContext connCtx)
   {
      this.m_connectionContext = connCtx;
   }

   @Override
   public AuthenticationContext getAuthenticationContext()
   {
      return this.m_authenticationContext;
   }

   @Override
   public void setAuthenticationContext(AuthenticationContext authCtx)
   {
      this.m_authenticationContext = authCtx;
   }

   @Override
   public abstract void handleAuthenticate() throws ProtocolHandlerException;

   @Override
   public abstract void handleConnect() throws ProtocolHandlerException;

   /**
    * A fixed default of 100000 is returned unless a subclass overrides this; nothing here ties it
    * to a connection or to the contexts.
    */
   @Override
   public int getPacketSize()
   {
      // Defaulting the packet size, subclasses may implement actual logic
      return 100000;
   }
}
