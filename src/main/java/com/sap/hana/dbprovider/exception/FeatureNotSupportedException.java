package com.sap.hana.dbprovider.exception;

/**
 * Exception for unsupported features called in driver<br>
 */
public class FeatureNotSupportedException extends DBProviderException
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructor for FeatureNotSupportedException
    * 
    * @param msg The message describing the exception
    * @param sessionClose true if the session has to be closed by this exception
    */
   public FeatureNotSupportedException(String msg, boolean sessionClose)
   {
      // Every message gets this fixed prefix, so a message "X" is reported as "Feature not
      // supported. X".
      super("Feature not supported. " + msg, sessionClose);
   }
   
}
