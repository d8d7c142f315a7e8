/*
 * Holds a JDBC connection together with an in-use flag and a use counter, which ConnectionPool
 * sets when it hands connections out and releases them; this class only stores and prints those
 * values.
 */
package com.sap.xmii.Illuminator.tools.database;

import java.sql.Connection;

public class ConnectionObject {
  private Connection conn = null;
  private boolean inUse = false;
  /**
   * Starts at 0; ConnectionPool raises it by one on each checkout and compares it with the
   * configured use limit on release.
   */
  private int useCount = 0;
  
  public ConnectionObject(Connection conn) {
    this.conn = conn;
  }

  public Connection getConnection() {
    return conn;    
  }
  
  public boolean isInUse() {
    return inUse;
  }

  public void setInUse(boolean bool) {
    inUse = bool;
  }

  public int getUseCount() {
    return useCount;
  }
  
  public void setUseCount(int value) {
    useCount = value;    
  }
  
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("ConnectionObject"); 
    buf.append("[con=").append(conn);
    buf.append(",inUse=").append(inUse);
    buf.append(",useCount=").append(useCount);                   
    buf.append(']');
    return buf.toString();
  }
}
