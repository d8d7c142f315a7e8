package com.sap.hana.dbprovider.exception;

/**
 * Exception due to communication issues <br>
 */
public class CommunicationException extends DBProviderException
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructor for CommunicationException
    * 
    * @param msg The message describing the exception
    * @param sessionClose true if the session has to be closed by this exception
    */
   public CommunicationException(String msg, boolean sessionClose)
   {
      // Passes the close-session flag through unchanged, so callers decide per case whether the
      // communication failure ends the session.
      super(msg, sessionClose);
   }
 
}
