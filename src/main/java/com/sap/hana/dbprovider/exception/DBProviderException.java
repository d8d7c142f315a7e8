package com.sap.hana.dbprovider.exception;

/**
 * All DBProvider exceptions <br>
 */
public class DBProviderException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructs a new DBProviderException with the given exception message
    * 
    * @param msg
    *           The exception message to use in new DBProviderException
    * @param closeSession
    *           true if the session has to be closed by this exception
    */
   public DBProviderException(String msg, boolean closeSession)
   {
      super(msg);
      // Fixed at construction and never changed afterwards; callers read it through isCloseSession
      // to decide whether to tear down the session.
      this.m_closeSession = closeSession;
   }
   
   /**
    * Default error code used by all 
    * DBProviderException Exceptions
    */
   public static int DEFAULT_DBPROVIDER_ERROR_CODE = -11888;
   
   /**
    * Default sql state used by all 
    * DBProviderException Exceptions
    */
   public static String DEFAULT_DBPROVIDER_SQLSTATE = "HY000"; 
   
   /**
    * Error code of the exception
    */
   int m_errorCode = DBProviderException.DEFAULT_DBPROVIDER_ERROR_CODE;
   /**
    * Sql state of the exception
    */
   String m_sqlState = DBProviderException.DEFAULT_DBPROVIDER_SQLSTATE;
   
   boolean m_closeSession;

   /**
    * Method to check if the session has to be closed due to the exception <br>
    * 
    * @return true if the session has to be closed, else false
    */
   public boolean isCloseSession()
   {
      return m_closeSession;
   }

   /**
    * Returns the error code of the exception
    * 
    * @return the error code of the exception
    */
   public int getErrorCode()
   {
      return m_errorCode;
   }

   /**
    * Returns the sqlstate of the exception
    * 
    * @return the sqlstate of the exception
    */
   public String getSqlState()
   {
      return m_sqlState;
   }

}
