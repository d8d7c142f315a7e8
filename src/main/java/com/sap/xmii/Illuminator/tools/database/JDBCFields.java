package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

/**
 * The class which provides bridge for JDBC fields.
 * 
 */
public class JDBCFields {
  /**
   * The driver class name.
   * 
   */
   private String driver;  // class name for the jdbc driver

   /**
    * The JDBC URL.
    * 
    */
   private String url;
   
   /**
    * The user name.
    * 
    */
   private String username;
   
   /**
    * The user password.
    * 
    */
   private String password;
   
   /**
    * The initial connection pool size.
    * 
    */
   private int poolSize; 
   
   /**
    * The maximum connection pool size.
    * 
    */
   private int poolMax; 
   
   /**
    * Initializes the time a connection can be used before it is recycled.
    * 
    */
   private int useCount;
   
   /**
    * The connection pool inactivity timeout.
    * 
    */
   private int timeout;
   
   /**
    * The connection pool waiting time for a free connection.
    * 
    */
   private int waitTime;
   
   /**
    * The connection pool initialization statement.
    * 
    */
   private String initCommand;
   
   /**
    * The connection pool validation statement.
    * 
    */
   private String validationQuery;
   
   /**
    * Sole constructor for the class.
    * 
    * @param properties
    *           source properties
    */
    public JDBCFields(Map properties) {

        driver = getStringProperty(properties, "JDBCDriver", "NO_DRIVER_MSG");
        url = getStringProperty(properties, "ServerURL", "NO_URL_MSG");
        username = getStringProperty(properties, "UserName", "NO_USER_MSG");
        password = getStringProperty(properties, "Password", "NO_PASSWORD_MSG");

        poolSize = getIntProperty(properties, "PoolSize", 1, "NO_POOLSIZE_MSG");
        poolMax = getIntProperty(properties, "PoolMax", poolSize, "NO_POOLMAX_MSG");
        useCount = getIntProperty(properties, "UseCount", 1, "NO_USE_COUNT_MSG");
        timeout = getIntProperty(properties, "Timeout", 15, "NO_TIMEOUT_MSG");
        waitTime = getIntProperty(properties, "WaitTime", 30, "NO_WAIT_TIME_MSG");

        initCommand = getStringProperty(properties, "InitCommand", null);
        validationQuery = getStringProperty(properties, "ValidationQuery", null);
    }//end of contructor

    /**
     * Returns the driver class name.
     * 
     * @return driver class name
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Returns the database URL.
     * 
     * @return database URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the database user name.
     * 
     * @return database user name
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the database user password.
     * 
     * @return database password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the initial connection pool size.
     * 
     * @return initial connection pool size
     */
    public int getPoolSize() {
        return poolSize;
    }

    /**
     * Returns the maximum connection pool size.
     * 
     * @return maximum connection pool size
     */
    public int getPoolMax() {
        return poolMax;
    }

    /**
     * Returns the connection use count.
     * 
     * @return connection use count
     */
    public int getUseCount() {
        return useCount;
    }

    /**
     * Returns the inactivity timeout for a connection.
     * 
     * @return inactivity timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the waiting time for a free connection before an exception is
     * thrown.
     * 
     * @return waiting time
     */
    public int getWaitTime() {
        return waitTime;
    }

    /**
     * Returns the initialization statement invoked every time a connection is
     * freshly acquired from the system.
     * 
     * @return initialization statement
     */
    public String getInitCommand() {
        return initCommand;
    }

    /**
     * Returns the validation query invoked before a connection is hand over to
     * a requesting client.
     * 
     * @return validation query
     */
    public String getValidationQuery() {
        return validationQuery;
    }

    /**
     * Sets the maximum connection pool size and corrects the connection pool 
     * initial size if necessary.
     * 
     * @param value
     *           the new maximum connection pool size
     */
    public void setPoolMax(int value) {
        poolMax = value;
        if (poolSize > poolMax) {
            poolSize = poolMax;
        }
    }

    /**
     * Return a string value from the given map.
     * 
     * @param properties
     *           a map with string keys and values
     * @param key
     *           the key from where the corresponding string should be retrieved
     * @param error
     *            an error message for thrown exception or null if no exception
     *            should be thrown. An exception will be thrown if the mandatory
     *            key doesn't exist in the map.
     * @return the string for the given key or null if no exception should be
     *         thrown and the key doesn't exist in the map
     * @throws LHException
     *            if an error must be reported
     */
    private String getStringProperty(Map properties, String key, String error) {
        String n = PropertiesUtil.getPropertyValue(properties, key);
        if ((error != null) && (n == null)) {
            throw new LHException(error);
        }
        return n;
    }

    /**
     * Return an integer value from the given map.
     * 
     * @param properties
     *           a map with string keys and values that are parsed as integers
     *           by this method
     * @param key
     *           the key from where the corresponding integer should be retrieved
     * @param minimum
     *           the minimum value for the integer.
     * @param error
     *            an error message for thrown exception or null if no exception
     *            should be thrown. An exception will be thrown if the mandatory
     *            key doesn't exist in the map.
     * @return the integer for the given key, or the minimum if the value is
     *            missing, not a valid integer or below the minimum
     * @throws LHException
     *            if an error must be reported
     */
    private int getIntProperty(Map properties, String key, int minimum, String error) {
        String value = getStringProperty(properties, key, error);
        int n = -1;
        if (value != null) {
            try {
                n = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                // fall back to the minimum below
            }
        }
        if (n < minimum) {
            n = minimum;
        }
        return n;
    }

    /**
     * Returns a string representation of the instance.
     * 
     * @return a string representation
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("JDBCFields");
        buf.append("[driver=").append(driver);
        buf.append(",url=").append(url);
        buf.append(",username=").append(username);
        buf.append(",password=").append(password == null ? null : "****");
        buf.append(",poolSize=").append(poolSize);
        buf.append(",poolMax=").append(poolMax);
        buf.append(",useCount=").append(useCount);
        buf.append(",timeout=").append(timeout);
        buf.append(",waitTime=").append(waitTime);
        buf.append(",initCommand=").append(initCommand);
        buf.append(",validationQuery=").append(validationQuery);
        buf.append(']');
        return buf.toString();
    }
}
