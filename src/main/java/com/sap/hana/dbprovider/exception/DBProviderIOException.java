package com.sap.hana.dbprovider.exception;

/**
 * Exception due to IO issues <br>
 */
public class DBProviderIOException extends CommunicationException
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructor for DBProviderIOException; the session always has to be closed
    * 
    * @param msg The message describing the exception
    */
   public DBProviderIOException(String msg)
   {
      // IO failures always close the session, so callers cannot pass false here.
      super(msg, true);
   }
 
}
