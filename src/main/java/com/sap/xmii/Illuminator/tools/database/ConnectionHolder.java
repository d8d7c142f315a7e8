package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class ConnectionHolder 
{

 private static final Logger LOG = new Logger(ConnectionHolder.class);

 private ConnectionPool pool = null;
 /**
  * Longest observed wait for a connection, in milliseconds, kept across calls.
  */
 private int MaxWaitTime = 0;

 public ConnectionPool getPool(){
   return pool;
 }

 public int getMaxWaitedTime() { return MaxWaitTime; }

  /**
  * Closes a connection
  *
  * @param con Denotes the connection
  */
  public void close(Connection con){
    if(pool!=null) pool.close(con);
  }

  /**
  * Represents the call to release connection
  *
  * @param con Denotes the connection
  */
  public void releaseConnection(Connection con){
    if(pool!=null) pool.release(con);
  }

  /**
  * Represents the call that shuts down the object
  */
  public void shutdown(){
    if(pool!=null) pool.destroy();
  }

  /**
  * Gets a connection from the pool, waiting up to the configured wait time
  *
  * @return Return the connection object.
  */
   public Connection getConnection() 
      throws CommunicationException {

    // Without a pool configured by addDBConnectionPool, no connection can be handed out.
    if(this.pool == null)
      {
      throw new CommunicationException("NO_SERVER_ERROR");
      }

    ConnectionObject connObj = null;

    // time to complete a request
    JDBCFields fields = pool.getConfiguration();
    // The configured wait time is in seconds. For example, 5 gives a 5000 ms deadline.
    long maxTime = fields.getWaitTime() * 1000;
    long lnow = System.currentTimeMillis();
    long lstop = lnow + maxTime;

    try{     
      // Premature check for a connection from the pool
      connObj = pool.getConnectionObject();     
      // Polls every 500 ms until a connection appears or the deadline passes. A zero wait time
      // means one attempt and no retry.
      while (connObj == null && lnow < lstop)
      {
        // A connection was not retrieved from the pool
        // Wait 500 milliseconds and try again
        if (LOG.isDebugEnabled())
          LOG.debug ("Waiting for connection, no connections available....");

        Thread.sleep(500);
        
        connObj = pool.getConnectionObject();
        lnow = System.currentTimeMillis();
        
        // save the maxwait time
        updateMaxWaitTime(lstop - maxTime, lnow);
      }    

      // timed out
      // check to see if the pool is exhausted
      if(connObj == null && lnow > lstop) pool.checkPoolExhausted();
    }
    catch (Exception e) {
      LOG.error("Unable to get a connection from the pool", e);

      // Exceptions other than SQLException are logged only, and then fall through to the null
      // check below.
      if(e instanceof SQLException)
        {
        Throwable cause = new Throwable("Cannot create a connection to the database");
        CommunicationException commException = new CommunicationException(cause);
        throw commException;
        }
      }

    if (connObj == null)
    {
      throw new  CommunicationException("CONNECTION_PREVENTED_ERROR");
    }

    return connObj.getConnection();
  }
  
  public void addDBConnectionPool(Map props) throws Exception
  {
    pool = new ConnectionPool(props);    
  }

 private void updateMaxWaitTime(long start, long accepted)
  {
    Long Laccepted = new Long(accepted);
    Long Lstart = new Long(start);
    
    // The difference is taken after truncating each value to int. This is exact only while the
    // truncated values do not wrap between start and now.
    int diff = Laccepted.intValue() - Lstart.intValue();

    if(diff > MaxWaitTime)
      MaxWaitTime = diff;
  }

}
