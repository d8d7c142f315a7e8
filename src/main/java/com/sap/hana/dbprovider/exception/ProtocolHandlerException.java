package com.sap.hana.dbprovider.exception;

import java.sql.SQLException;

/**
 * Exception for ProtocolHandler Exceptions<br>
 */
public class ProtocolHandlerException extends DBProviderException
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Constructor for ProtocolHandlerException with a message and information if
    * the session has to be closed by the caller<br>
    * 
    * @param msg Message describing the exception
    * @param closeSession true if the session has to be closed by this exception
    */
   public ProtocolHandlerException(String msg, boolean closeSession)
   {
      super(msg, closeSession);
   }

   /**
    * Constructor for ProtocolHandlerException caused by a SQLException<br>
    * @param msg Message describing the exception
    * @param sqlException Underlying SQLException
    * @param closeSession true if the session has to be closed by this exception
    */
   public ProtocolHandlerException(String msg, SQLException sqlException, boolean closeSession)
   {
      // The SQLException text is appended after a space, for example "Prepare failed" plus
      // "timeout" gives "Prepare failed timeout". A null sqlException fails here before the cause
      // is recorded.
      super(msg + " " + sqlException.getMessage(), closeSession);
      // Keeps the original SQLException as the cause, so its stack trace and SQL state stay
      // reachable.
      initCause(sqlException);
   }
}
