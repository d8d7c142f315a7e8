package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class name: ConnectionPool
 * Description:
 * It is responsible for managing a pool of JDBC connections configured by JDBCFields
 */
public class ConnectionPool{

  private static final Logger LOG = new Logger(ConnectionPool.class);

  private JDBCFields fields = null;
  private Driver driver = null;
  private List<ConnectionObject> pool = null;

  private int HighestConnections = 0;

  public ConnectionPool(Map config) throws Exception {
    
    // The pool field is always null at this point in a new instance, so destroy is never called
    // here.
    if(pool != null) {
      destroy();
    }

    if (LOG.isDebugEnabled())
      LOG.debug ("Initializing pool...");

    pool = new ArrayList<ConnectionObject>();
    fields = new JDBCFields(config);
    driver = (Driver)JDBCDriverManager.getClassInstance(fields.getDriver());

    // check the user max against the JDBC driver max connections
    // continue no matter what happens here
    Connection conn = null;
    try
    {            
      LOG.debug ("Create connection from Driver Manager");
      conn = getConnection();
      LOG.debug ("Create connection to get connection meta information");
      DatabaseMetaData md = conn.getMetaData();
      // A value of 0 means the driver reports no known limit, so the configured size is kept.
      int maxConn = md.getMaxConnections();

      // compare the max connections
      if(maxConn > 0 && fields.getPoolSize() > maxConn)
      {
        LOG.error("The maximum connections of " + fields.getPoolMax() + " for " + fields.getUrl() + " will exceed that alllowed by the driver(" + maxConn + "). The driver max will be used instead." );
        // The pool maximum is lowered to the driver limit so getConnectionObject never grows past
        // it.
        fields.setPoolMax(maxConn); // use the driver max instead
      }
    }catch(Exception e) {
        LOG.warn("Unable to detemermine maximum number of connections from JDBC driver");
    }finally {
      // ensure the connection is closed
      if(conn != null)
        try { conn.close(); }catch(Exception x) { /* swallow here */ }
    }

    LOG.debug ("Start Filling Pool");
    try {
        // A failure stops filling but is only logged. The pool keeps whatever connections were
        // created before the failure.
        while (pool.size() < fields.getPoolSize()) {
          ConnectionObject co = createConnectionObject();
          pool.add(co);
        }
        LOG.debug ("Completed Filling Pool, " + pool.size() + " connections created");

        // track the highest number of connections
        if(HighestConnections < pool.size()) {
          HighestConnections = pool.size();
        }      
    } catch(Throwable e) {
      LOG.warn("Unable to fill connection pool for " + fields.getUrl(), e);
    }
    LOG.info("Created " + this);    
  }

  public JDBCFields getConfiguration() {
    return fields;
  }


  public int getHighestNumberConnections() {
    return HighestConnections;
  }
  

  public synchronized int getPoolSize() {
    if(pool != null) {
      return  pool.size(); 
    }
    else {
      return 0;
    }
  }

  
  public synchronized int getInUseConnections() {
    int num = 0;
    if(pool != null) {
      for (int i = 0; i < pool.size(); i++) {
        ConnectionObject co = pool.get(i);
        if(co.isInUse()) num++;
      }
    }
    return num;
  } 

 
  public synchronized void destroy() {
    LOG.info("Destroy " + this);
    if(pool == null) {
      return;
    }
    for (int i = 0; i < pool.size(); i++) {
      ConnectionObject ob = pool.get(i);
      try {
        ob.getConnection().close();
      } catch(Exception e) { /* swallow here */ }      
    }
    pool = null;
  }

  /*
    @return given connection if there is one available, otherwise null
    */
    public synchronized ConnectionObject getConnectionObject()
      throws SQLException 
    {
      if(pool == null) 
      {
        return null;
      }

      if(LOG.isDebugEnabled())
        LOG.debug("get connection from the pool");

      ConnectionObject connection = getAvailableConnection();
      // The pool grows lazily up to the pool maximum when every existing connection is busy or
      // invalid.
      if (connection == null && pool.size() < fields.getPoolMax()) 
      {
        if(LOG.isDebugEnabled())
          LOG.debug("No connections available, adding new connection to pool");
      
        connection = createConnectionObject();
        pool.add(connection);

        // track the highest number of connections
        if(HighestConnections < pool.size()) {
          HighestConnections = pool.size();
        }
      }
      else
      {
        if(LOG.isDebugEnabled())
          LOG.debug("got existing connection from the pool");
      }
        
      if(connection != null) 
      {
        // Marked in use inside this synchronized method, so two callers never receive the same
        // connection object.
        connection.setInUse(true);
        connection.setUseCount(connection.getUseCount() + 1);  
      }
        
      return connection;
    }

    /*
    Release the given connection and mark it as not being used any more
    */
    public synchronized void release(Connection conn) 
    {
      if(conn == null) 
      {
        return;
      }
      
      ConnectionObject connObj = find(conn);
      if (connObj == null) 
      {
        return;
      }
      
      release(connObj);
    }
    
    /*
    * Close the given connection and remove it from the pool
    */
    public synchronized void close(Connection conn) 
    {
      if(conn == null) 
      {
        return;
      }
      
      ConnectionObject connObj = find(conn);
      if (connObj == null)
      {
        return;
      }
        
      close(connObj);
    }
    
    private ConnectionObject find(Connection conn) 
    {
      ConnectionObject connObj = null;
      
      if(pool != null) 
      {
        int n = pool.size();
        for (int i = 0; i < n && connObj == null; i++)
        {
          ConnectionObject co = pool.get(i);
          // Matches by equals on the raw Connection. A connection not found is ignored by release
          // and close.
          if (co.getConnection().equals(conn))
          {
            connObj = co;
          }
        }
      }
        
      return connObj;
    }
    
    private void release(ConnectionObject connection) 
    {
      connection.setInUse(false);

      // check to see if this connection has reached the maximum usecount
      // 0 indicates that the number of usages is unlimited
      if(fields.getUseCount() > 0 && connection.getUseCount() >= fields.getUseCount()) 
      {
        if (LOG.isDebugEnabled()) {
          LOG.warn("Connection " + connection + " has reached max use count, recycling!");
        }
        // if true, close the connection 
        close(connection);
      }
    }
    
    private void close(ConnectionObject connection) 
    {
      // attempt to close connection
      try {
        connection.getConnection().close();
        
      }catch(Throwable ex) {
        // swallow it, we want to continue if there is an error closing
        LOG.warn("Error closing connection", ex);
      }
      
      // The object is removed even if closing failed, so a broken connection is not reused.
      pool.remove(connection);
    }
    
    private ConnectionObject getAvailableConnection() 
    {
      Iterator i = pool.iterator();
      while (i.hasNext()) 
      {
        ConnectionObject co = (ConnectionObject)i.next();
        if (!co.isInUse()) 
        {
          try 
          {
            // An idle connection is validated before handoff. One that fails validation is closed
            // and dropped, and the search continues.
            validateConnection(co.getConnection());
            return co;
            
          } catch(SQLException e) 
          {            
            // attempt to close connection
            try {       
              co.getConnection().close();
            }catch(Throwable ex) { 
              /* silent catch */ 
            }
            
            LOG.warn("Connection is no longer valid, removing it from the pool");
            
            // connection has failed validation
            // this connection is broken, close it and remove it from the pool
            i.remove();
          }
        }
      }
      
      return null;
    }
    
    private ConnectionObject createConnectionObject() 
      throws SQLException 
    {
      Connection c = getConnection();
      
      // initialize the connection if needed
      processInitCommand(c, fields.getInitCommand());
      
      try {
        validateConnection(c);
      } catch(SQLException e) {
        try { c.close(); } catch(Throwable ex) { /* swallow here */ }
        throw e;
      }
      
      return new ConnectionObject(c);
    }
    
    private Connection getConnection() 
      throws SQLException 
    {
      LOG.debug ("Create connection from Driver");
      Properties info = new Properties();

      if (fields.getUsername() != null)    
        info.put("user", fields.getUsername());

      if (fields.getPassword() != null)
        info.put("password", fields.getPassword());

      // Driver.connect returns null when the driver does not accept this URL.
      return driver.connect(fields.getUrl(), info);
    }
    
    private void processInitCommand(Connection conn, String command) 
    {
      // Process the connection sql query if needed
      if(command != null && command.length() > 0) {
        DBQuery query = new DBQuery();
        try {
          query.execute(command, conn);
        } catch(Exception ex) {
          // log and continue without the init command
          LOG.warn("Error initializing connection", ex);
        } finally {
          query.close();
        }
      }
    }
    
    private void validateConnection(Connection conn) 
      throws SQLException 
    {   
      String sql = fields.getValidationQuery();
      
      // With no validation query configured, every connection counts as valid without a round
      // trip.
      if(sql == null || sql.equals("")) {
        // don't need a query to validate the connection
        // so we are done here
        return;
      }
      
      // need to check the connection by executing the query
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(sql);
        stmt.execute();
        
      } finally {
        if(stmt != null) {
          // try to close the statement
          try { stmt.close(); } catch(SQLException e) { }
        }
      }
    }

    @Override
    public String toString() 
    {
      StringBuffer sb = new StringBuffer("Connection pool [" + fields.getUrl() + "]:\n");

      if(pool != null) 
      {
        for (int i = 0; i < pool.size(); i++) 
        {
          ConnectionObject co = pool.get(i);
          sb.append(co.toString() + "\n");
        }
      }

      return sb.toString();
    }

     /**
     *  If the pool reaches its limit, then we should not have to 
     *  wait for it to exhaust to get access to a connection.
     **/
    public void  checkPoolExhausted() 
      throws SQLException
      {
      // Exhaustion is reported only when the pool size equals the maximum exactly. This method
      // reads the list without synchronizing.
      if(this.pool.size() == fields.getPoolMax())
        throw new SQLException();
      }

  }
