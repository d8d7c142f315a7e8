/*
 * Stores and reads categories in XMII_ETCCATEGORY and the link table XMII_ETCCATPSET, which ties
 * each category to property set ids. The write methods begin a JTAHandler, take a connection from
 * XMIIDataSource, change the category row, and rewrite link rows on that same connection. They
 * commit after the last step and roll back before rethrowing a ServiceLocatorException or
 * SQLException. The read methods build a Category column by column, then fill in its property sets
 * through getPropertySetsForCategory, which loads each set via PropertySetManager and PropertyDAO.
 * NAMEUP keeps an English upper-case copy of NAME, so the name checks are case-insensitive.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.PropertySet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 *
 * Class handling database functions for Entity Category
 *
 */
public class CategoryDAO {

	/**
	 * Shared logger, used only by the methods that log a failure before rethrowing, wrapping or
	 * swallowing it.
	 */
	private static Logger LOG = new Logger( CategoryDAO.class , LogCategory.TAG_CATALOG );
	
	/**
	 * This function creates a new category
	 * @param category
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static final long insertCategory(Category category)
		throws ServiceLocatorException, SQLException {	
		
		// Replaced by the sequence value before any normal return; every failure leaves by an
		// exception, so -1 is never returned from here.
		long categoryId = -1;
		Connection connection = null;
		PreparedStatement statement = null;		
		JTAHandler trans = new JTAHandler();		
		
		try {
			// The category row, the sequence draw and the link rows all happen between this begin
			// and the one commit below.
			trans.begin();			
			connection = XMIIDataSource.getConnection();
						
			// The id comes from the sequence rather than from the database, and the same value
			// keys both the category row and its link rows.
			categoryId = SequenceDAO.next( connection, SequenceDAO.CATEGORY_SEQUENCE );		
			statement = connection.prepareStatement(
					"INSERT INTO XMII_ETCCATEGORY (ID, NAME, NAMEUP, CREATEDBY, CREATEDON, ETCOBJECTTYPE, ICONPATH, ISDISCRETE) VALUES (?, ?, ?, ?, ?,?, ?, ?)");
			statement.setLong(1, categoryId);
			statement.setString(2, category.getName());
			// The English locale gives a fixed upper-casing, so "Pumps" is stored as "PUMPS" on
			// any server locale, and doesCategoryNameExists and getTagGroupTypeDetails can match
			// it.
			statement.setString(3, category.getName().toUpperCase(Locale.ENGLISH));
			statement.setString(4, category.getCreatedBy());
			statement.setTimestamp(5, category.getCreatedOn());
			
			// A missing object type is stored as 0 rather than SQL NULL, while updateCategory
			// keeps the stored type in that case.
			if ((category.getETCObjectType()) != null){
				statement.setShort(6, category.getETCObjectType().getNumericalValue());
			} else {
				statement.setShort(6, ((short) 0));
			}
			// Both null and "" become SQL NULL here, whereas updateCategory writes the icon path
			// exactly as given.
			if (StringUtil.isNullOrEmpty(category.getIconPath())) {
			    statement.setString(7, null);
			}
			else{
			    statement.setString(7, category.getIconPath());
                 }
			statement.setString(8, category.getIsDiscrete());
			statement.executeUpdate();			
			// The property set list must not be null, since it is iterated. An empty list writes
			// no link rows. Passing the connection keeps the helper from taking its own.
			insertPropertySetsForCategory(connection, categoryId, category.getPropertySets());
			trans.commit();
		}
		catch (ServiceLocatorException e) {
			trans.rollback();
			throw e;
		}
		catch (SQLException e) {
			trans.rollback();
			throw e;
		}
		finally {
			// Runs after commit or rollback, so the connection and statement are released on every
			// path.
			XMIIDataSource.close(connection, statement);
		}
		return categoryId;
	}


	/**
	 * This function updates an existing category
	 * @param category
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static void updateCategory(Category category)
	throws SQLException, ServiceLocatorException {		
		
		Connection connection = null;
		PreparedStatement statement = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			connection = XMIIDataSource.getConnection();
			
			// NAMEUP is recomputed so a rename stays findable by the case-insensitive lookups. The
			// CREATEDBY and CREATEDON columns are left as stored.
			statement = connection
					.prepareStatement("UPDATE XMII_ETCCATEGORY SET NAME=?, NAMEUP=?, MODIFIEDBY=?, MODIFIEDON=?, ICONPATH=?, ETCOBJECTTYPE=COALESCE(?, ETCOBJECTTYPE), ISDISCRETE=? WHERE ID=?");
			statement.setString(1, category.getName());
			statement.setString(2, category.getName().toUpperCase(Locale.ENGLISH));
			statement.setString(3, category.getModifiedBy());
			statement.setTimestamp(4, category.getModifiedOn());
			statement.setString(5, category.getIconPath());
			// A null object type, as on a category read by getTagGroupTypeDetails, leaves the
			// stored one unchanged.
			if ((category.getETCObjectType()) != null){
				statement.setShort(6, category.getETCObjectType().getNumericalValue());
			} else {
				statement.setNull(6, Types.SMALLINT);
			}
			statement.setString(7, category.getIsDiscrete());
			statement.setLong(8, category.getId());
			statement.executeUpdate();			
			// The links are replaced wholesale: all old rows for the id are deleted, then the
			// current list is inserted, so a set dropped from the list loses its link.
			deletePropertySetsForCategory(connection, category.getId());
			insertPropertySetsForCategory(connection, category.getId(), category.getPropertySets());
			trans.commit();			
		}
		catch (ServiceLocatorException e) {
			trans.rollback();
			throw e;
		}
		catch (SQLException e) {
			trans.rollback();
			throw e;
		}
		finally {
			XMIIDataSource.close(connection, statement);
		}
	}

	/**
	 * This function deletes an existing category
	 * @param categoryId
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static void deleteCategory(long categoryId)
	throws SQLException, ServiceLocatorException {	
		Connection connection = null;
		PreparedStatement statement = null;
		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			connection = XMIIDataSource.getConnection();
			// The link rows go first, then the category row. A failure at either step reaches the
			// rollback below.
			deletePropertySetsForCategory(connection, categoryId);
			statement = connection.prepareStatement("DELETE FROM XMII_ETCCATEGORY WHERE ID = ?");
			statement.setLong(1, categoryId);
			// An id that matches no row deletes nothing and raises no error; the update count is
			// ignored.
			statement.executeUpdate();			
			trans.commit();
		}
		catch (ServiceLocatorException e) {
			trans.rollback();
			throw e;
		}
		catch (SQLException e) {
			trans.rollback();
			throw e;
		}
		finally {
			XMIIDataSource.close(connection, statement);
		}
	}

	 /**
     * This function checks if a given Category name exists
     * @param categoryName
     * @return boolean
     * @throws ServiceLocatorException
     * @throws SQLException
     */	
    public static boolean doesCategoryNameExists( String categoryName ) 
    throws SQLException , ServiceLocatorException {
    	Connection connection           = null;
    	PreparedStatement statement     = null;
    	ResultSet resultset             = null;
		boolean categoryExists          = false;	
		// Upper-cased to compare against NAMEUP, so "pumps" matches a stored "Pumps". A null name
		// throws NullPointerException before any connection is taken.
		categoryName                    = categoryName.toUpperCase(Locale.ENGLISH);
		try {
			
			connection = XMIIDataSource.getConnection();
			statement = connection
					.prepareStatement( "SELECT ID FROM XMII_ETCCATEGORY WHERE NAMEUP = ?" );			
			statement.setString( 1, categoryName );
			resultset = statement.executeQuery();
            // One matching row is enough; any further rows are not read.
            if( resultset.next() ) {
            	categoryExists = true;
            }
            
		}
		finally {			
			XMIIDataSource.close(connection, statement, resultset);	
		}		
		return categoryExists;
    }
	
	/**
	 * This function returns the name of an existing category.
	 * @param categoryId
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static String getCategoryName( long categoryId )
		throws SQLException, ServiceLocatorException {
		Connection connection           = null;
    	PreparedStatement statement     = null;
    	ResultSet resultset             = null;
		String existingTypename         = null;
		
		try {
			connection = XMIIDataSource.getConnection();
			statement = connection
					.prepareStatement( "SELECT NAME FROM XMII_ETCCATEGORY WHERE ID = ?" );			
			statement.setLong( 1, categoryId );
			resultset = statement.executeQuery();
            // If no row matches, null is returned. If several match, the last one read wins.
            while( resultset.next() ) {
            	existingTypename = resultset.getString(1);
            }            
		}
		finally {			
			XMIIDataSource.close(connection, statement, resultset);	
		}
		
		return existingTypename;
	}
		
	/**
	 * This function returns the id of an existing category.
	 * @param categoryName
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static long getCategoryId( String categoryName )
		throws SQLException, ServiceLocatorException {		
		Connection connection           = null;
    	PreparedStatement statement     = null;
    	ResultSet resultset             = null;
		long categoryId                 = -1;		
		try {			
			connection = XMIIDataSource.getConnection();
			// Matches a category whose NAME is the KEYNAME of a localization row with a TEXTVALUE
			// like the argument, or whose own NAME is like it. The argument acts as a LIKE
			// pattern, so % and _ work as wildcards.
			statement = connection
					.prepareStatement( "SELECT ID FROM XMII_ETCCATEGORY WHERE NAME " +
							"IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE TEXTVALUE LIKE ?) OR NAME LIKE ?" );			
			statement.setString( 1, categoryName );
			statement.setString( 2, categoryName );
			resultset = statement.executeQuery();
			// With no match the result stays -1. With several matches the id of the last row read
			// is returned.
			while( resultset.next() ) {
			    categoryId = resultset.getLong( 1 );
			}             
			}
			catch (SQLException sqe) {
				throw sqe;
			}
			catch (ServiceLocatorException sle){
				throw sle;
			}
			finally {			
				XMIIDataSource.close(connection, statement, resultset);		
			}		
		return categoryId;		
	}
	
	/**
	 * This function fetches all category details
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Category>  getAllCategories() throws SQLException,
	ServiceLocatorException {		
		Connection connection           = null;
		PreparedStatement statement     = null;
		ResultSet resultset             = null;		
		List<Category> list             = new ArrayList<Category>( );		
		try {
			connection = XMIIDataSource.getConnection();
			statement = connection
			.prepareStatement( "SELECT ID, NAME, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON," +
					"ETCOBJECTTYPE, ICONPATH, ISDISCRETE FROM XMII_ETCCATEGORY" );			
			
			resultset = statement.executeQuery();        
			// Property sets are loaded on the same connection while this result set is still open,
			// so two statements are open on it at once.
			while( resultset.next() ) {
				Category category       = new Category();				
				category.setId          (resultset.getLong(1));
				category.setName        (resultset.getString(2));
				category.setCreatedBy   (resultset.getString(3));
				category.setCreatedOn   (resultset.getTimestamp(4));  
				category.setModifiedBy  (resultset.getString(5));
				category.setModifiedOn  (resultset.getTimestamp(6));  
				category.setModifiedOn  (resultset.getTimestamp(6));  
				// ResultSet.getShort returns 0 for SQL NULL, so a NULL type goes through the same
				// getEnumValue mapping as a stored 0.
				category.setETCObjectType (com.sap.xmii.tagcatalog.util.ETCObjectType.getEnumValue(resultset.getShort(7)));
				category.setIconPath    (resultset.getString(8));				
				category.setIsDiscrete  (resultset.getString(9));
				getPropertySetsForCategory(connection, category );				
				list.add( category );				
			}			
		}
		finally {			
			XMIIDataSource.close(connection, statement, resultset);
		}		
		return list;
	}
	/**
	 * This function fetches the categories of the given object type and of type ALL
	 * @param objectType
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Category>  getObjectCategories(short objectType) throws SQLException,
	ServiceLocatorException {		
		Connection connection           = null;
		PreparedStatement statement     = null;
		ResultSet resultset             = null;		
		List<Category> list             = new ArrayList<Category>( );		
		try {
			connection = XMIIDataSource.getConnection();
			// The IN list matches rows typed as ALL plus rows of the given type. ICONPATH is not
			// selected, so these categories carry no icon path.
			statement = connection
			.prepareStatement( "SELECT ID, NAME, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON," +
					"ETCOBJECTTYPE, ISDISCRETE FROM XMII_ETCCATEGORY WHERE ETCOBJECTTYPE IN (?,?)" );			
			statement.setShort( 1, com.sap.xmii.tagcatalog.util.ETCObjectType.ALL.getNumericalValue());
			statement.setShort( 2, objectType);
			resultset = statement.executeQuery();        
			while( resultset.next() ) {
				Category category       = new Category();				
				category.setId          (resultset.getLong(1));
				category.setName        (resultset.getString(2));
				category.setCreatedBy   (resultset.getString(3));
				category.setCreatedOn   (resultset.getTimestamp(4));  
				category.setModifiedBy  (resultset.getString(5));
				category.setModifiedOn  (resultset.getTimestamp(6));  
				category.setModifiedOn  (resultset.getTimestamp(6));  
				category.setETCObjectType (com.sap.xmii.tagcatalog.util.ETCObjectType.getEnumValue(resultset.getShort(7)));				
				category.setIsDiscrete  (resultset.getString(8));
				getPropertySetsForCategory(connection, category );				
				list.add( category );				
			}			
		}
		finally {			
			XMIIDataSource.close(connection, statement, resultset);
		}		
		return list;
	}

	
	/**
	 * This function adds propertysets associated with the given category
	 * @param connection
	 * @param categoryId
	 * @param propertySetIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void insertPropertySetsForCategory(
			Connection connection, long categoryId, List<PropertySet> propertySetIds)
	throws SQLException, ServiceLocatorException {
		// A null connection makes the method fetch its own; insertCategory and updateCategory
		// always pass theirs.
		if( connection == null ) {
			connection = XMIIDataSource.getConnection();
		}
		PreparedStatement statement = null;
		// A separate JTAHandler is begun and committed here even when a caller has already begun
		// one; how the two nest is up to JTAHandler.
		JTAHandler trans = new JTAHandler();		
		
		try {
			 trans.begin();

			// An empty list skips the loop and commits without inserting anything.
			Iterator<PropertySet> iter = propertySetIds.iterator();

			while (iter.hasNext()) {

				// Only the set id is read, so each element must be non-null. A repeated id is
				// inserted again, and the outcome then rests on the table's constraints.
				long propertySetId = iter.next().getSetid();

				statement = connection
						.prepareStatement("INSERT INTO XMII_ETCCATPSET (CATEGORYID, PROPERTYSETID) VALUES (?, ?)");
				statement.setLong(1, categoryId);
				statement.setLong(2, propertySetId);
				statement.executeUpdate();

			}
			
			trans.commit();
		}
		catch (SQLException e) {
			trans.rollback();
			throw e;
		} 
		catch (ServiceLocatorException e){
			trans.rollback();
			throw e;
		} 
		finally {
			// Only the statement is closed; the connection belongs to the caller.
			if( statement != null ) {
				statement.close();
			}
		}
	}

	/**
	 * This function deletes propertysets associated with a category.
	 * @param connection
	 * @param categoryId
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deletePropertySetsForCategory( Connection connection, long categoryId )
		throws SQLException, ServiceLocatorException {
		// Same null-connection rule as the insert helper.
		if( connection == null ) {
			connection = XMIIDataSource.getConnection();
		}
		
		PreparedStatement statement     = null;
		try {
			// No transaction of its own: it runs inside the one begun by deleteCategory or
			// updateCategory.
			statement = connection.prepareStatement( "DELETE FROM XMII_ETCCATPSET WHERE CATEGORYID = ?" );
			statement.setLong( 1, categoryId );
			statement.executeUpdate();
		}
		finally{
			if( statement != null ) {
				statement.close();
			}
		}
	}

	/**
	 * This function fetches propertysets associated with the category
	 * @param connection
	 * @param category
	 * @return
	 * @throws SQLException
	 */
	private static Category getPropertySetsForCategory( Connection connection, Category category)
	throws SQLException {
		// The caller owns the connection, and it stays open after this method.
		PreparedStatement statement     = null;	    
		ResultSet resultset             = null;
		List<PropertySet> list          = new ArrayList<PropertySet>( );
		
		try {
		    statement = connection.prepareStatement("SELECT PROPERTYSETID FROM XMII_ETCCATPSET WHERE CATEGORYID = ?");
		    statement.setLong(1, category.getId());
			
	        resultset = statement.executeQuery();
	        while( resultset.next() ) {
	            long propSetId = resultset.getLong(1);
	            // Each linked id is resolved through PropertySetManager. Sets with a null or empty
	            // name are left out, so their link rows do not appear in the category.
	            PropertySet propertySet = PropertySetManager.getPropertySet(propSetId);
	            if (!StringUtil.isNullOrEmpty(propertySet.getName())){
					// The cast needs PropertyDAO.getProperties to return an ArrayList, or a
					// ClassCastException follows.
					propertySet.setPropertiesList((ArrayList)PropertyDAO.getProperties(propSetId));
		            list.add( propertySet );	    
	            }				
	        }
	        // Replaces any sets the category already held; a category with no links gets an empty
	        // list. The same object is returned, and callers here ignore the return value.
	        category.setPropertySets( list );
		}
        finally {
        	if (statement != null){
        	    statement.close();	
        	}
        	if (resultset != null) {
        	    resultset.close();
        	}
        }
	    return  category;
	}
	
	/**
	 * Reads the raw link ids without loading any sets, so it also includes ids that
	 * getPropertySetsForCategory would skip for an empty name.
	 */
	public static List<Long> getPropertySetIdsForCategory(long categoryId)
	throws SQLException, ServiceLocatorException {
		Connection connection           = null;
	    PreparedStatement statement     = null;
		ResultSet resultset             = null;
		List<Long> list                 = new ArrayList<Long>();
		
		try {
			connection = XMIIDataSource.getConnection();
			statement = connection
					.prepareStatement("SELECT PROPERTYSETID FROM XMII_ETCCATPSET WHERE CATEGORYID = ?");
			statement.setLong(1, categoryId);
			
			resultset = statement.executeQuery();
			while (resultset.next()) {
				list.add(resultset.getLong(1));
			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}
		return list;
	}
	
	/**
	 * This method returns the TagGroupType object based on the input parameter.
	 * If TagGroupType name is specified, it returns based on tag-group type name otherwise based on tag-group type id
	 * @param tagGroupTypeName
	 * @param tagGroupTypeId
	 * @return
	 * @throws SQLException
	 */
	public static Category getTagGroupTypeDetails(String tagGroupTypeName, long tagGroupTypeId) throws SQLException{		
		Category category            = null;
		Connection conn                     = null;
		PreparedStatement stmt          = null;
		ResultSet rs                    = null;
		
		try{
			conn = XMIIDataSource.getConnection();
			// A non-empty name wins over the id: ("pumps", 7) searches NAMEUP = 'PUMPS' and
			// ignores 7. The id is used only when it is positive. With neither, no query runs and
			// null is returned.
			if (!StringUtil.isNullOrEmpty(tagGroupTypeName)){
				// ETCOBJECTTYPE is not selected, so the returned category has no object type set.
				stmt = conn.prepareStatement("SELECT ID, NAME, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON, ICONPATH, ISDISCRETE FROM XMII_ETCCATEGORY WHERE NAMEUP=?");
				stmt.setString(1, tagGroupTypeName.toUpperCase(Locale.ENGLISH));
			}else if (tagGroupTypeId > 0){
			    stmt = conn.prepareStatement("SELECT ID, NAME, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON, ICONPATH, ISDISCRETE FROM XMII_ETCCATEGORY WHERE ID=?");
			    stmt.setLong(1, tagGroupTypeId);	
			}			
			if (stmt != null){
				rs = stmt.executeQuery();                        
				// If several rows match, the last one is returned. Property sets are loaded for
				// each row read.
				while( rs.next() ) {
				    category            = new Category();
				    category.setId          (rs.getLong(1));
				    category.setName        (rs.getString(2));
				    category.setCreatedBy   (rs.getString(3));
				    category.setCreatedOn   (rs.getTimestamp(4));
				    category.setModifiedBy  (rs.getString(5));
				    category.setModifiedOn  (rs.getTimestamp(6));
				    category.setIconPath    (rs.getString(7));
				    category.setIsDiscrete  (rs.getString(8));

				    getPropertySetsForCategory( conn, category );
				}
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to dataSource", e );
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());	
		}finally{
			XMIIDataSource.close(conn, stmt, rs);
		}
		return category;
	}
	/**
	 * This method checks whether the XMII_ETCCATEGORY table has ISDISCRETE column
	 * @return
	 */
	public static boolean checkIsDiscreteColumnExist(){
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isDiscreteColumnExist = false; 
		// True only when the select runs and returns a row. Any exception, such as a missing
		// column or no connection, is logged and yields false.
		try {
			conn =XMIIDataSource.getConnection();
			String sql = "SELECT ISDISCRETE FROM XMII_ETCCATEGORY ";
			pstmt = conn.prepareStatement(sql);				
			rs = pstmt.executeQuery();				
			if(rs.next()){
				isDiscreteColumnExist = true;
				
			}
		} catch (Exception e) {
			LOG.error("Unable to connect to datasource or ISDISCRETE doesn't exist, ",e);
			isDiscreteColumnExist = false;
		}finally{
			XMIIDataSource.close(conn, pstmt, rs);		
		}
		return isDiscreteColumnExist;
	}	
	/**
	 * This method updates the IS_DISCRETE flag for the ETCCATEGORY
	 * @throws SQLException
	 */
	public static void updateIsDiscreteFlag() throws SQLException, ServiceLocatorException{
		Connection connection = null;
		PreparedStatement statement = null;
		JTAHandler trans = new JTAHandler();
			try{
				 trans.begin();
				connection = XMIIDataSource.getConnection();							
					// Backfills 'F' only into rows whose flag is NULL and leaves set rows
					// untouched, so running it again changes nothing.
					statement = connection.prepareStatement("UPDATE XMII_ETCCATEGORY SET ISDISCRETE = 'F' WHERE ISDISCRETE IS NULL");			
					statement.executeUpdate();
					trans.commit();
		}catch(ServiceLocatorException e){
			trans.rollback();
			LOG.error("Unable to connect to datasource, ",e);
			// Rolls back and logs, then converts the lookup failure into SQLException the same way
			// getTagGroupTypeDetails does.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}catch(SQLException e){
			trans.rollback();
			LOG.error("SQLException occurred in updateIsDiscreteFlag",e);
			throw e;
		}finally{
			XMIIDataSource.close(connection, statement);
		}
	}
}
