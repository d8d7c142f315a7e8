package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.sqlj.JDBCDriverDAO;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ListObjectReader;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.VirusChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to manage custom JDBC drivers.
 *
 */
public class JDBCDriverManager
   { 
   /**
    * Bridge to diagnostics platform.
    * 
    */
   private static final Logger  LOG = new Logger(JDBCDriverManager.class, LogCategory.CONNECTOR);
    
    /**
     * Class loader for drivers.
     *
     */
   private static JDBCDriverClassLoader   jdbcDriverClassLoader = new JDBCDriverClassLoader();
    
    
    /**
     * LIst reader instance.
     *
     */
   private static final ListObjectReader<JDBCDriverInfo>     LIST_READER = new ListObjectReader<JDBCDriverInfo>();

    /**
     * Static holder for JDBC drivers.
     *
     */
   public static final Map<String, Driver>     registeredDrivers = new HashMap<String, Driver>();


    /**
     * Private constructor to initialize the driver load.
     *
     */
    private JDBCDriverManager () {
    }
    
    
    /**
     * Initializes the class loader.
     *
     */
  public static synchronized void  initialize() {

    LOG.info("Initializing JDBC drivers");
    jdbcDriverClassLoader = new JDBCDriverClassLoader();

    try { 
       Map map = JDBCDriverDAO.getJDBCDriverList();
        
       Iterator i = map.keySet().iterator();
        
       while (i.hasNext()) {
          String name = (String)i.next();

          byte[] content = JDBCDriverDAO.getJARFile(name);
          LOG.info("Loaded JDBC driver JAR file "+name);

          jdbcDriverClassLoader.addPathElement(name, content);
       }
    } catch (Exception e) {
       LOG.error("Unable to load jdbc drivers", e);
    }
  }


    
    /**
     * Forces a reload of JDBC drivers.
     *
     */
    public static synchronized void forceReload() throws Exception {
       LOG.debug("Force JDBC drvier reload");
       
       // shutdown server
       ServerManager.getInstance().shutdown();
       
       // releaod drivers
       initialize();
       
       // restart server
       ServerManager.getInstance().load(false);
    }


    /**
     * Sends a server update message requesting a reload of JDBC drivers.
     *
     */
    public static void sendReloadMessage() throws Exception {
       LOG.debug("Sending server update message for catalog RELOAD");
       ServiceUpdateMessageSender.getInstance().sendMessage("JDBC_DRIVER", "load", null);
    }    
    
    
    /**
     * Returns a new instance of the requested class.
     *
     * @param className
     *            class name
     */
    public static Object    getClassInstance(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        
        Object  o = null;
        synchronized (DriverManager.class) {
           // load and instantiate while holding the DriverManager lock
           Class   driverClass   = jdbcDriverClassLoader.loadClass(className);
           o = driverClass.newInstance();
        }
        return o;
    }


   /**
    * Executes the defined objects query and returns the queried object list.
    * @param   objQuery  the object query
    * @return  the object list resulted by the given query
    * @throws DAOException  any database access problem
    */
    public static ObjectList<JDBCDriverInfo> getJdbcDriverList(ObjectQuery<JDBCDriverInfo> objQuery) 
            throws DAOException {
        try {
            // fetch all driver objects into memory
            List<JDBCDriverInfo> objs = getJDBCDriverList();

            // create a new container for internally execute object query
            ObjectList<JDBCDriverInfo> objList =
                    new ObjectList<JDBCDriverInfo>();
            // set the complete internal fetched objects list to our container
            objList.setObjects(objs);
            // set the from index to zero
            objList.setFromIndex(0);
            // set total object number of our container to the size of fetched in-memory list
            objList.setTotalObjectNumber(objs.size());

            // execute the object query on our containers list and store the result
            // into a new object list
            ObjectList<JDBCDriverInfo> result = LIST_READER.executeQuery(objs, objQuery);

            // adapt old object query format with the result we got back
            // from query execution
            LIST_READER.adaptOldObjectList(objList, result);

            // return the new generic container which stores the result of
            // query execution
            return result;
        }
        catch(SQLException e) {
            throw new DAOException(e);
        }
    }

    
    /**
     * Returns a list of driver definitions.
     *
     */
    public static List getJDBCDriverList() throws SQLException {
       Map map = JDBCDriverDAO.getJDBCDriverList();
        
       // determine status
       String[] drivers = jdbcDriverClassLoader.getPathElements();
       for (int i=0; i<drivers.length; i++) {
          
          JDBCDriverInfo info = (JDBCDriverInfo)map.get(drivers[i]);
          
          if (info == null) 
             {
             info = new JDBCDriverInfo();
             info.setJarName(drivers[i]);
             info.setStatus(JDBCDriverInfo.DELETED);
             map.put(info.getJarName(), info);
             }
          else 
             {
              if (info.getStatus() == JDBCDriverInfo.NOT_DEPLOYED) 
                 {
                 info.setStatus(JDBCDriverInfo.DEPLOYED);   
                 }
             }
       }
        
       return new ArrayList(map.values());
    }

    
    /**
     * Inserts a new driver (JAR).
     *
     * @param driverName
     *            destination JAR file name
     * @param driver
     *            jar file to add
     * @param username
     *            user inserting or updating the file
     */
    public static void insert(String driverName, File driver, String username) throws Exception {
        Map map = JDBCDriverDAO.getJDBCDriverList();
        if (map.containsKey(driverName)) {
            LOG.error("Unable to add driver " + driverName +", driver already exists!");
            throw new LHException("DUPLICATE_CUSTOM_ASSEMBLY", driverName);
        }
        //Check for virus-infected content
        VirusChecker.checkFile(driver);
        JDBCDriverDAO.insert(driverName, driver, username);   
    }

    
    /**
     * Deletes a driver (JAR).
     *
     * @param name
     *            name of driver
     */
    public static void delete(String name) throws SQLException {
        Map map = JDBCDriverDAO.getJDBCDriverList();
        if ( !map.containsKey(name)) {
            return;
        }   
       JDBCDriverDAO.delete(name);   
    } 

    
    /**
     * Writes a stored driver JAR file to a local file.
     *
     * @param name
     *            name of the stored driver
     * @param jarName
     *           destination JAR file name
     * @param userName
     *           user downloading the file
     */
    public static void download(String name, String jarName, String userName) throws Exception {
        FileOutputStream    out = null;
        try {
            byte[] data = JDBCDriverDAO.getJARFile(name);
            out = new FileOutputStream(jarName);
            out.write(data);
            out.flush();
        } catch (Throwable t) {
            LOG.warn("Download error: ", t);
            throw t instanceof Exception ? (Exception) t : new Exception(t);
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    
    /**
     * Cleanups the class loader.
     *
     */
    public static void cleanup() {
       if (jdbcDriverClassLoader != null) {
          jdbcDriverClassLoader.cleanup();
       }
    }
    
}
