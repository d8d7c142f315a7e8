/*
 * Stores custom action catalogs in the database, keeping categories in XMII_CMPNTCATEGORY, their
 * components in XMII_CMPNTLIST and JAR contents in XMII_CMPNTJAR. The public insert and delete
 * methods run their own JTAHandler transaction and pass one Connection to the private helpers, so
 * all writes of one deployment use the same connection. insert looks up or creates each category,
 * adds its components, then stores the assembly and dependency JARs, each replacing any row with
 * the same name. The read methods build Category, ActionComponent and JarInfo beans, two of them
 * through pre-built SQLJ statements chosen by index on a DBCTX. updateDependency and
 * getDependenciesList write and read the comma-separated Dependencies column shared by all
 * components of one assembly.
 */
package com.sap.xmii.xacute.sqlj;

import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.Category;
import com.sap.xmii.xacute.components.JarInfo;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class ComponentDAO {

  private static final Logger LOG = new Logger( ComponentDAO.class );

  /**
  * Description: Inserts custom action catalog JAR file and its dependencies
  *      into the database. Also inspects the catalog and adds entries for
  *      its categories and components
  */
  public static final void insert( List catalog, File assembly, File[] dependencies,
                                                                  String username, String deployComponent )
                                                                  throws SQLException, IOException {
    // The transaction is begun before the connection is fetched, and every helper below is handed
    // this same conn, so categories, components and JAR rows are written together and rolled back
    // together on failure.
    JTAHandler trans = new JTAHandler();
    Connection conn = null;

    try {
      trans.begin();
      conn = XMIIDataSource.getConnection();

      //Let's inspect and record the catalog if any
      //
      Iterator i = catalog.iterator();
      while ( i.hasNext() ) {
        Category category = (Category) i.next();
        // getCategoryID returns -1 when no row has this name, so only new category names get a
        // sequence ID; for example, if "Custom" is already stored with ID 7, these components are
        // added under 7 next to whatever components it already has.
        long categoryId = getCategoryID( conn, category.getName() );
        if ( categoryId == -1 ) categoryId = insertCategory( conn, category );

        // Each component becomes a new XMII_CMPNTLIST row with a fresh sequence ID; the ID
        // insertComponent returns is not used here.
        Iterator j = category.getComponents().iterator();
        while( j.hasNext() ) {
          ActionComponent component = (ActionComponent) j.next();
          insertComponent( conn, categoryId, component );
        }
      }
      //Finally add the assembly JAR file to the database
      insertJARFile( conn, assembly, username, deployComponent );

      // Also insert the dependencies
      for( int d = 0; d < dependencies.length; d++ )
        insertJARFile( conn, dependencies[ d ], username, deployComponent  );

      // We're done commit the transaction
      trans.commit();
    }
    catch ( ServiceLocatorException e ) {
      // Roll back before converting, since a missing data source means no catalog rows may be
      // kept; the caller only sees a SQLException.
      trans.rollback();
      //Throw this as an SQL Exception since only it is propagated
      LOG.error ( "Unable to connect to datasource, ", e );
      throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
    }
    catch( SQLException t ) {
      trans.rollback();

      // The replacement exception keeps the message and stack trace but not the cause, SQLState or
      // vendor code of the original.
      SQLException e = new SQLException ( t.getMessage() );
      e.setStackTrace( t.getStackTrace() );

      throw e;
    }
    catch( IOException e ) {
      trans.rollback();
      throw e;
    }
    finally{
      // Runs on success and on every failure path; conn is still null here if getConnection threw.
      XMIIDataSource.close( conn );
    }
  }

  /**
   * Removes a deployed assembly, its components and its dependency JARs in one transaction of its
   * own, delegating the statements to the private overload.
   */
  public static void delete(String assembly, String[] dependencies ) throws SQLException {
    Connection conn = null;
    JTAHandler trans = new JTAHandler();

    try {
      trans.begin();
      conn = XMIIDataSource.getConnection();

      //Delete the specified JAR file and its dependencies
      delete( assembly, dependencies, conn );

      trans.commit();
    }
    catch ( SQLException e ) {
      trans.rollback();
      throw e;
    }
    catch ( ServiceLocatorException e ) {
      LOG.error( "Unable to connect to datasource, ", e );
      throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
    }
    finally {
      XMIIDataSource.close( conn );
    }
  }

  /**
  * Description: Utility method for deleting custom action catalog JAR files
  */
  private static void delete( String assembly, String[] dependencies, Connection conn )
    throws SQLException {

    PreparedStatement stmt = null;

    // Components are removed by AssemblyName, so every component the assembly added goes at once,
    // whatever category it was in.
    stmt = conn.prepareStatement( "DELETE FROM XMII_CMPNTLIST WHERE AssemblyName =  ?  " );
    stmt.setString( 1, assembly );
    stmt.executeUpdate();
    stmt.close();

    // This must run after the component delete: it removes every category that no remaining
    // component points to, so a category shared with another assembly survives while one left
    // empty is dropped.
    stmt = conn.prepareStatement(
      "DELETE FROM XMII_CMPNTCATEGORY WHERE ID NOT IN (SELECT DISTINCT CategoryID FROM XMII_CMPNTLIST) " );
    stmt.executeUpdate();
    stmt.close();

    // Delete the assembly JAR
    deleteJARFile( conn, assembly );

    // Delete its dependencies
    if ( dependencies != null && dependencies.length > 0 )
      for ( int d = 0; d < dependencies.length; d++ )
        deleteJARFile( conn, dependencies[d] );
  }

  /**
  * Description: Returns catalog categories and their included actions
  */
  public static List<Category> getCategoryList() throws SQLException {
    Connection ctx = null;
    PreparedStatement stmt = null;

    // Stays empty, not null, when no category rows exist.
    List<Category> categories = new ArrayList<Category>();
    try {
      ctx = XMIIDataSource.getConnection();

      //
      //Retrieve the named action categories
      //
      String sql = "SELECT XMII_CMPNTCATEGORY.ID, XMII_CMPNTCATEGORY.NAME, "
                  + "XMII_CMPNTCATEGORY.DESCRIPTION, XMII_CMPNTCATEGORY.LABEL  FROM XMII_CMPNTCATEGORY";

      stmt = ctx.prepareStatement( sql );
      ResultSet rs = stmt.executeQuery();

      // Each row calls populateComponents, which opens its own connection and queries by category
      // name, so N categories cost N extra connections while this one stays open.
      while( rs.next() ) {
        Category cat = new Category();
        cat.setID( rs.getLong(1) );
        cat.setName(  rs.getString( 2) );
        cat.setDescription( rs.getString(3) );
        cat.setLabel( rs.getString( 4 ) );
        //Attach the components to this category
        populateComponents( cat );
        categories.add( cat );
      }
    }
    catch ( ServiceLocatorException e ) {
      //Throw this as an SQL Exception since only it is propagated
      LOG.error ( e );
      // Only the data source lookup is converted here; SQL errors propagate unchanged and the
      // finally block still closes stmt and ctx.
      throw new SQLException( "Could Not Locate Data Source: " + e.getLocalizedMessage() );
    }
    finally {
      if ( stmt != null )
        stmt.close();
      if ( ctx != null )
        ctx.close();
    }
    return categories;
  }

  /**
  * Description: Returns custom assemblies as a new instance of Map.
  *       Entries in the Map are the JAR names as the
  *       keys and the corresponding JarInfo bean as the value.
  */
  public static Map getCustomAssemblyList() throws SQLException{

    // Keyed by JAR name, so if two rows share a name the later row overwrites the earlier one.
    Map map = new HashMap();
    DBCTX ctx = null;

    try {
      ctx = new DBCTX();
      
      //
      //Retrieve all the custom components
      //
      ResultSetIterImpl impl = null;
      // Statement number 3 of the generated ComponentDAO_SJStatements holder is run through a fake
      // connection context built on ctx; the index must match that holder's order.
      Object sqlStatement = ComponentDAO_SJStatements.getSqlStatement( ctx, 3 );
      ConnectionContext dummyContext
        = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
      ExecutionContext execContext = ctx.getExecutionContext();
      // The literal "N" is bound as the statement's only parameter.
      String param = "N";
      RTStatement rtStatement = execContext.registerStatement( dummyContext, null, 0 );

      try{
        rtStatement.setString( 1, param );

        RTResultSet rtResult = execContext.executeQuery();
        impl = new ResultSetIterImpl(rtResult);
      }
      finally{
        // Releasing in finally frees the registered statement even when executeQuery throws; the
        // results stay readable afterwards through impl.
        execContext.releaseStatement();
      }

      ResultSet rs = ((ResultSetIterator) impl).getResultSet();
      
      // Columns are read by position: JAR name, creation timestamp, creator and deploy component,
      // in that order.
      while( rs.next() ) {
        JarInfo info = new JarInfo();
        info.setJarName( rs.getString( 1 ) );
        info.setCreated( rs.getTimestamp( 2 ) );
        info.setCreatedBy( rs.getString( 3 ) );
        info.setDeployComponent( rs.getString( 4 ) );
        map.put( info.getJarName(), info );
      }
      ((ResultSetIterator) impl).close();
    }
    finally {
      // Closing ctx happens on success and failure; exceptions are not caught here and reach the
      // caller as thrown.
      if ( ctx != null )
        ctx.close();
    }

    return map;
  }

  /**
   * Description: Returns the content of the JAR file in a byte[]
   * @param name - the name of the file
   * @return the content as a byte[] - use file in a ByteArrayInputStream
   */
  public static byte[] getJARFile( String name ) throws SQLException {
    DBCTX ctx = null;
    byte[] content = null;

    try {
      ctx = new DBCTX();

      ResultSetIterImpl impl = null;
      // Statement number 4 of the generated holder, with the JAR name bound as its first
      // parameter.
      Object sqlStatement = ComponentDAO_SJStatements.getSqlStatement( ctx, 4 );
      ConnectionContext dummyContext
        = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
      ExecutionContext execContext = ctx.getExecutionContext();
      String param = name;
      RTStatement rtStatement = execContext.registerStatement( dummyContext, null, 0 );

      //
      //Retrieve the content of the file
      //
      try{
        rtStatement.setString( 1, param );

        RTResultSet rtResult = execContext.executeQuery();
        impl = new ResultSetIterImpl(rtResult);

      }
      finally{
      execContext.releaseStatement();
    }

      ResultSet rs = ((ResultSetIterator) impl).getResultSet();

      // Only the first row is read; when no JAR has this name, content stays null and null is
      // returned.
      if ( rs.next() ) {
        content = rs.getBytes( 1 );
      }
      ((ResultSetIterator) impl).close();

    }
    catch ( Throwable t ) {
     // Every failure, including non-SQL ones, is reduced to a SQLException carrying only the
     // message.
     throw new SQLException( t.getMessage() );

    }
    finally {
      if ( ctx != null )
        ctx.close();
    }

    return content;
  }

  /**
  * Returns the database ID of the supplied category. If no category
  * is found, then id = -1
  */
  private static final long getCategoryID( Connection conn, String name ) throws SQLException {
    // -1 is the not-found value that insert tests for before creating a category.
    long id = -1;

    PreparedStatement stmt = conn.prepareStatement( "SELECT ID FROM XMII_CMPNTCATEGORY WHERE NAME =  ?  " );
    ResultSet rs = null;

    try {
      stmt.setString( 1, name );
      rs = stmt.executeQuery();
      if ( rs.next() ) {
        id = rs.getLong( 1 );
      }
    }
    finally {
      // Passing null for the connection closes only the statement and result set, leaving the
      // caller's shared connection open for the rest of its transaction.
      XMIIDataSource.close( null, stmt, rs );
    }
    return id;
  }

  /**
  * Adds a category to the Catalog. Returns newly generated ID.
  * Internal method
  */
  private static long insertCategory( Connection conn, Category category )
      throws SQLException {

    // The ID is drawn from the category sequence on the caller's connection before the row is
    // inserted, and the caller reuses it as the components' CategoryId.
    long categoryId = SequenceDAO.next( conn, SequenceDAO.CATALOG_CATEGORY_SEQUENCE );
    String name = category.getName();
    String desc = category.getDescription();
    String label = category.getLabel();

    PreparedStatement stmt = null;

    stmt = conn.prepareStatement(
           "INSERT INTO XMII_CMPNTCATEGORY (ID, Name, Description, Label) VALUES ( ? ,  ? ,  ? ,  ? ) " );
    stmt.setLong( 1, categoryId );
    stmt.setString( 2, name );
    stmt.setString( 3, desc );
    stmt.setString( 4, label );

    stmt.executeUpdate();
    stmt.close();

    return categoryId;
  }

  /**
  * Get all the actions in a category and set it in the supplied category.
  */
  private static void populateComponents( Category category )
  throws SQLException, ServiceLocatorException {

    Connection ctx = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Components are matched through the category name in the join, not the category ID already
    // set on the bean.
    String categoryName = category.getName();

    try {
      // A separate connection is opened for each call and closed in the finally block together
      // with the statement and result set.
      ctx = XMIIDataSource.getConnection();
      String sql = "SELECT XMII_CMPNTCATEGORY.Name, XMII_CMPNTCATEGORY.Label, "
          + "XMII_CMPNTLIST.ID, XMII_CMPNTLIST.Name, XMII_CMPNTLIST.ComponentType, XMII_CMPNTLIST.Description, "
          + "XMII_CMPNTLIST.AssemblyName, XMII_CMPNTLIST.ClassName, XMII_CMPNTLIST.Label, "
          + "XMII_CMPNTLIST.Dependencies, XMII_CMPNTLIST.HelpFileName, "
          + "XMII_CMPNTLIST.Core, XMII_CMPNTLIST.ReqSecurity "
          + "FROM XMII_CMPNTLIST, XMII_CMPNTCATEGORY "
          + "WHERE XMII_CMPNTLIST.CATEGORYID = XMII_CMPNTCATEGORY.ID "
          + "AND XMII_CMPNTCATEGORY.NAME =  ?  ";
      stmt = ctx.prepareStatement( sql );
      stmt.setString( 1, categoryName );

      rs = stmt.executeQuery();
      // Column positions follow the select list: category name and label first, then the twelve
      // XMII_CMPNTLIST columns from ID to ReqSecurity.
      while ( rs.next() ) {
        ActionComponent comp = new ActionComponent();
        comp.setCategory( rs.getString( 1 ) );
        comp.setCategoryLabel( rs.getString( 2 ) );
        comp.setID( rs.getLong( 3 ) );
        comp.setName( rs.getString( 4 ) );
        comp.setType( rs.getString( 5 ) );
        comp.setDescription( rs.getString( 6 ) );
        comp.setAssemblyName( rs.getString( 7 ) );
        comp.setClassName( rs.getString( 8 ) );
        comp.setLabel( rs.getString( 9 ) );
        comp.setDependencies( rs.getString( 10 ) );
        comp.setHelpFileName( rs.getString( 11 ) );
        comp.setCore( rs.getString( 12 ) );
        comp.setRequiresSecurity( rs.getString( 13 ) );
        category.addComponent( comp );
      }
    }
    finally {
      XMIIDataSource.close( ctx, stmt, rs );
    }
  }

  /**
  * Adds a component to the Catalog
  */
  private static long insertComponent( Connection conn, long categoryId, ActionComponent component )
      throws SQLException, IOException {

    String name = component.getName();
    String type = component.getType();
    // Null or empty optional fields are stored as SQL NULL rather than empty strings; name, type
    // and core are written as given.
    String description = StringUtil.isNullOrEmpty( component.getDescription() ) ?
      null : component.getDescription();
    String assemblyName = StringUtil.isNullOrEmpty( component.getAssemblyName() ) ?
      null : component.getAssemblyName();
    String className = StringUtil.isNullOrEmpty( component.getClassName() ) ?
      null : component.getClassName();
    String label = StringUtil.isNullOrEmpty( component.getLabel() ) ?
      null : component.getLabel();
    String dependencies = StringUtil.isNullOrEmpty( component.getDependencies() ) ?
      null : component.getDependencies();
    String helpFileName = StringUtil.isNullOrEmpty( component.getHelpFileName() ) ?
      null : component.getHelpFileName();
    String core = component.getCore();
    // The boolean from requiresSecurity is stored as "Y" or "N".
    String reqSecurity = "N";
    if ( component.requiresSecurity() ) reqSecurity = "Y";

    // Drawn from the component sequence on the same connection, so the ID belongs to the caller's
    // transaction.
    long componentId = SequenceDAO.next( conn, SequenceDAO.CATALOG_COMPONENT_SEQUENCE );

    PreparedStatement stmt = conn.prepareStatement( "INSERT INTO XMII_CMPNTLIST " +
      "( ID, Name, ComponentType, Description, AssemblyName, ClassName, " +
      "Label, Dependencies, HelpFileName, CategoryId, Core, ReqSecurity) " +
      "VALUES (  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) " );

    stmt.setLong( 1, componentId );
    stmt.setString( 2, name );
    stmt.setString( 3, type );
    stmt.setString( 4, description );
    stmt.setString( 5, assemblyName );
    stmt.setString( 6, className );
    stmt.setString( 7, label );
    stmt.setString( 8, dependencies );
    stmt.setString( 9, helpFileName );
    stmt.setLong( 10, categoryId );
    stmt.setString( 11, core );
    stmt.setString( 12, reqSecurity );
    stmt.executeUpdate();

    return componentId;
  }

  public static final String[] getDeployedAssembly( String deployComponent ) throws SQLException {

    // Returns the names of JAR rows stored with this deployComponent; an empty array when none
    // match.
    ArrayList<String> assemlyList = new ArrayList<String>();
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn = XMIIDataSource.getConnection();
      stmt = conn.prepareStatement( "Select Name from XMII_CMPNTJAR where DeployComponent = ?" );
      stmt.setString( 1, deployComponent );
      rs = stmt.executeQuery();
      while ( rs.next() ) {
        assemlyList.add( rs.getString( 1 ) );
      }
    }
    catch ( Throwable t ) {
      // Any failure is logged with the deployComponent and rethrown as a SQLException carrying
      // only its message.
      LOG.error( "Exception occured while getting assembly names for deployComponent " + deployComponent, t );
      throw new SQLException( t.getLocalizedMessage() );
    }
    finally {
      XMIIDataSource.close( conn, stmt, rs );
    }
    return assemlyList.toArray( new String[ 0 ] );
  }
  
  public static final void updateDependency( List<File> files, String assemblyName, 
        String userName, List<String> dependenciesList ) throws SQLException {
    
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn = XMIIDataSource.getConnection(); 
      // Every component row of the assembly gets the same Dependencies value, which is why
      // getDependenciesList can read just the first row.
      stmt = conn.prepareStatement( "UPDATE XMII_CMPNTLIST SET DEPENDENCIES = ? WHERE ASSEMBLYNAME = ?" );
      // The list is joined with "," as separator, the same separator getDependenciesList splits
      // on.
      stmt.setString( 1, StringUtil.expandList( dependenciesList, "," ) );
      stmt.setString( 2, assemblyName );
      stmt.executeUpdate();
      // New dependency JARs are stored with a null DeployComponent, so a later getDeployedAssembly
      // lookup will not list them.
      for ( File file : files ) {
        insertJARFile( conn, file, userName, null ); 
      }
    }
    catch ( Throwable t ) {
      // Any failure, from the update or from reading a file, is rethrown as a SQLException with
      // only its message.
      throw new SQLException( t.getLocalizedMessage() );
    }
    finally {
      XMIIDataSource.close( conn, stmt, rs );
    }
  }
  
  public static List<String> getDependenciesList( String assemblyName ) throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<String> dependenciesList = new ArrayList<String>();
    try {
      conn = XMIIDataSource.getConnection(); 
      stmt = conn.prepareStatement( "Select DEPENDENCIES from XMII_CMPNTLIST where ASSEMBLYNAME = ?" );
      stmt.setString( 1, assemblyName );
      rs = stmt.executeQuery();
      // Only the first matching row is read; with no row, or a null or empty value, the empty list
      // is returned.
      if ( rs.next() ) {
        String dependencies = rs.getString( 1 );
        if ( !StringUtil.isNullOrEmpty( dependencies ) ) {
          // A value with a comma is split by StringUtil.makeList; otherwise it becomes a single
          // trimmed entry, so "a.jar" gives a one-element list ["a.jar"].
          if ( dependencies.contains( "," ) ) {
            dependenciesList = StringUtil.makeList( dependencies, "," );
          }
          else {
            dependenciesList.add( dependencies.trim() );
          }
        }
      }
    }
    catch ( Throwable t ) {
      throw new SQLException( t.getLocalizedMessage() );
    }
    finally {
      XMIIDataSource.close( conn, stmt, rs );
    }
    return dependenciesList;
  }

  /**
  * Internal utility methods for managing JAR files.
  */
  private static void insertJARFile( Connection conn, File file, String username, String deployComponent )
    throws SQLException, IOException {

    // One timestamp is taken before the delete and insert and recorded as the Created value of the
    // new row.
    Timestamp now = new Timestamp( (new Date()).getTime() );
    String name = file.getName();
    // Names containing ".mii-actions" or ".mii-library" get ".jar" appended, so
    // "tools.mii-actions" is stored as "tools.mii-actions.jar"; other names are kept as they are.
    if( name.contains( ".mii-actions" ) || name.contains( ".mii-library" ) ) {
    	name = name + ".jar";
    }

    //Delete if similar one exists
    deleteJARFile( conn, name );

    // The whole file is read into memory and stored as one bytes parameter.
    byte[] bites = FileUtil.getFileAsBytes( file );

    PreparedStatement stmt = conn.prepareStatement(
      "INSERT INTO XMII_CMPNTJAR (Name, Content, Created, CreatedBY, DeployComponent) VALUES " +
      "( ? ,  ? ,  ? ,  ? , ? )");
    stmt.setString( 1, name );
    stmt.setBytes( 2, bites );
    stmt.setTimestamp( 3, now );
    stmt.setString( 4, username );
    stmt.setString( 5, deployComponent );
    stmt.executeUpdate();
    stmt.close();
  }

  /**
  * Deletes the JAR file from the database
  */
  private static void deleteJARFile( Connection conn, String name )
      throws SQLException {

    PreparedStatement stmt = null;

    // Removes every row with this name; when none match, the update affects zero rows and nothing
    // fails.
    stmt = conn.prepareStatement( "DELETE FROM XMII_CMPNTJAR WHERE NAME =  ?  " );
    stmt.setString( 1, name );
    stmt.executeUpdate();
    stmt.close();
  }
}
