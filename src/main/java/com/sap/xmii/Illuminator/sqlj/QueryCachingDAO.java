/*
 * Keeps query-cache entries in XMII_QUERYCACHE, each holding an integer ID, creation and
 * expiration timestamps, and the serialized InputParams. select, selectExpired, delete and
 * deleteAll run numbered statements fetched from QueryCachingDAO_SJStatements on a DBCTX context,
 * which is closed in a finally block. insert instead uses prepared statements on an XMIIDataSource
 * connection: it computes the expiration through getDuration, deletes any row with the same ID,
 * inserts, and switches to an update if the insert still reports a duplicate key. selectExpired
 * binds the current time and returns the first column of each row as IDs, which callers can pass
 * to delete.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.sql.DuplicateKeyException;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.services.queryCaching.CacheItem;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * Holds only static methods plus the shared logger.
 */
public class QueryCachingDAO {
	private static final Logger LOG = new Logger(QueryCachingDAO.class);
	/**
	 * Retrieves the cached information for a given cache id.  May return null
	 * if it does not exist
	 * @param ID
	 * @return item matching the ID supplied, or null if not found
	 * @throws Exception
	 */
	public static final CacheItem select( int ID )throws Exception
	{
		// This stays null when no row has the requested ID.
		CacheItem item = null;
		DBCTX ctx = null;
        ResultSetIterator iter = null;
        
		try {
			ctx = new DBCTX();
			
			// precompiled SQLJ statement 0
			{
				Object sqlj_stmt = QueryCachingDAO_SJStatements.getSqlStatement( ctx, 0 );
				ConnectionContext dummy_conctx = ConnectionContextFactory.createFakeContext( ctx, sqlj_stmt );
				ExecutionContext sqlj_xctx = ctx.getExecutionContext();
				java.lang.Integer IDvalue = new java.lang.Integer( ID );
				
				// registerStatement and releaseStatement are paired in try/finally, so the
				// execution context is released even if executing the query throws.
				RTStatement sqlj_registeredStmt = sqlj_xctx.registerStatement( dummy_conctx, null, 0 );
				
				try {
					sqlj_registeredStmt.setInt( 1, IDvalue );
 
					RTResultSet sqlj_rtRes = sqlj_xctx.executeQuery();
               
					// The iterator wraps the result set so it can still be read after the
					// statement is released.
					iter = new ResultSetIterImpl( sqlj_rtRes );
				} finally {
					sqlj_xctx.releaseStatement();
				}
			}
        
			java.sql.ResultSet rs = iter.getResultSet();
			if ( rs.next() )
			{
					// Column 4 holds the bytes that insert produced with Utils.serializeObject,
					// and here they are turned back into InputParams.
					item = new CacheItem(rs.getInt(1),rs.getTimestamp(2),rs.getTimestamp(3),(InputParams)Utils.getSerializedObject(rs.getBytes(4)));
			}
			
			iter.close();
		}
		finally {
			if ( ctx != null )
			{
				ctx.close();
			}
		}
		
		return item;
	}
	
	
	/**
	 * Retrieves all IDs which have expired
	 * @return
	 * @throws Exception
	 */
	public static final int[] selectExpired() throws Exception {
		DBCTX ctx = null;
        ResultSetIterator iter = null;
        List result = new ArrayList();    
		try{ 
			ctx = new DBCTX(); 
			// precompiled SQLJ statement 1, bound to the current time
			{ 
				// The current time is taken once per call and bound as the only parameter of
				// statement 1.
				Timestamp now = new Timestamp((new java.util.Date()).getTime()) ;
				Object sqlj_stmt = QueryCachingDAO_SJStatements.getSqlStatement( ctx, 1 );
				ConnectionContext dummy_conctx = ConnectionContextFactory.createFakeContext( ctx, sqlj_stmt );
				ExecutionContext sqlj_xctx = ctx.getExecutionContext();
				java.sql.Timestamp nowvalue = now;
				
				RTStatement sqlj_registeredStmt = sqlj_xctx.registerStatement( dummy_conctx, null, 0 );
				
				try {
					sqlj_registeredStmt.setTimestamp( 1, nowvalue );
 
					RTResultSet sqlj_rtRes = sqlj_xctx.executeQuery();
               
					iter = new ResultSetIterImpl( sqlj_rtRes );
				} finally {
					sqlj_xctx.releaseStatement();
				}
			}
        
			java.sql.ResultSet rs = iter.getResultSet();
			while( rs.next() )
			{
				// IDs are collected as boxed Integers because the list size is not known until the
				// last row has been read.
				result.add( new Integer(rs.getInt(1)));
			}
			
			iter.close();
		} finally {
			if ( ctx!=null )
			{
				ctx.close();
			}
		}
      
		// The list is copied into a primitive array. If no row comes back, this is a zero-length
		// array, not null.
		int[] ids = new int[ result.size() ];
		for( int i=0;i<ids.length;i++ )
		{
			ids[i]=((Integer)result.get(i)).intValue();
		}
        
		return ids;
	}
	
	/**
	 * Inserts a new cache item with the specified parameters.  Utilizes the
	 * following additional input parameters
	 * <ul>
	 *   <li>CacheDuration</li>
	 *   <li>CacheDurationUnits</li>
	 * </ul>
	 * @param params
	 * @return the ID of the new cache iter that was inserted
	 * @throws Exception
	 */
	public static final int insert( InputParams params ) throws Exception{
		
		Timestamp now = new Timestamp( (new java.util.Date()).getTime() );
		// Before returning, this is overwritten with params.getID(). Any failure before that point
		// throws, so the value returned is always the caller's own ID and never one generated
		// here.
		int id = Integer.MIN_VALUE;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int rc = -1;
		try {
			conn = XMIIDataSource.getConnection();
			byte[] value = Utils.serializeObject( params );
			id = params.getID();
			// getDuration returns milliseconds, so it can be added directly to now.getTime().
			long duration = getDuration(params);
			// expiration is now plus the cache duration
			Timestamp exp = new Timestamp(now.getTime() + duration );
			
			// Deleting the old row first lets a repeat insert for the same ID replace the entry.
			// The row count is used only for logging.
			stmt = conn.prepareStatement("DELETE FROM XMII_QUERYCACHE WHERE ID = ?");
			stmt.setInt( 1, id );
			rc = stmt.executeUpdate();
			
			if ( LOG.isDebugEnabled() )
			{
				LOG.debug("query cache deletion: "+rc+" rows deleted");
			}
			
			stmt.close();
			stmt = conn.prepareStatement(
				"INSERT INTO XMII_QUERYCACHE (ID, Created, Expiration, Params) VALUES ( ? ,  ? ,  ? ,  ? ) "
			);
			
			stmt.setInt(1,id);
			stmt.setTimestamp(2,now);
			stmt.setTimestamp(3,exp);
			stmt.setBytes(4,value);
			
			try{
				rc = stmt.executeUpdate();
				if ( LOG.isDebugEnabled() )
				{
					LOG.debug("query cache insertion: "+rc+" rows inserted");
				}
			}
			catch( DuplicateKeyException dke ) {
				if ( LOG.isInfoEnabled() )
				{
					LOG.info("query cache insertion failed due to duplicate key.  attempting update",dke);
				}
				stmt.close();
				stmt = conn.prepareStatement("UPDATE XMII_QUERYCACHE SET Created = ?, Expiration = ?, Params = ? WHERE ID = ?");
				stmt.setTimestamp(1,now);
				stmt.setTimestamp(2,exp);
				stmt.setBytes(3,value);
				stmt.setInt(4,id);
				rc =  stmt.executeUpdate();
				if ( LOG.isDebugEnabled() )
				{
					LOG.debug("query cache update: "+rc+" rows updated");
				}
			}
		} catch (ServiceLocatorException sle) {
			LOG.error("Unable to connect to datasource ",sle);
			throw new SQLException("Unable to connect to datasource, "+sle.getMessage());
		} finally {
			// rs is never assigned in this method, so null is passed.
			XMIIDataSource.close(conn,stmt,rs);
		}
		return id;
	}

	
	/**
	 * Deletes the specified cache item
	 * @param id
	 * @throws SQLException
	 */
	public static final void delete( int id ) throws SQLException{
		// Removes one entry through statement 4, bound to the given ID. Nothing is reported if no
		// row has that ID.
		DBCTX ctx = null;
		try
		{
			ctx = new DBCTX();
			
			// precompiled SQLJ statement 4
			{
				Object sqlj_stmt = QueryCachingDAO_SJStatements.getSqlStatement( ctx, 4 );
				ConnectionContext dummy_conctx = ConnectionContextFactory.createFakeContext( ctx, sqlj_stmt );
				ExecutionContext sqlj_xctx = ctx.getExecutionContext();
				java.lang.Integer idvalue = new java.lang.Integer( id );
				
				RTStatement sqlj_registeredStmt = sqlj_xctx.registerStatement( dummy_conctx, null, 0 );
				
				try {
					sqlj_registeredStmt.setInt( 1, idvalue );
 
					sqlj_xctx.executeUpdate();
				} finally {
					sqlj_xctx.releaseStatement();
				}
			}
        
		}finally {
			
			if ( ctx != null )
			{
				ctx.close();
			}
		}		
	}
	
	/**
	 * Deletes all items within the XMII_QUERYCACHE
	 * @throws SQLException
	 */
	public static final void deleteAll() throws SQLException{
		// Statement 5 takes no parameters, so it is registered and executed without any binding.
		DBCTX ctx = null;
		try
		{
			ctx = new DBCTX();
			
			// precompiled SQLJ statement 5
			{
				Object sqlj_stmt = QueryCachingDAO_SJStatements.getSqlStatement( ctx, 5 );
				ConnectionContext dummy_conctx = ConnectionContextFactory.createFakeContext( ctx, sqlj_stmt );
				ExecutionContext sqlj_xctx = ctx.getExecutionContext();
				
				sqlj_xctx.registerStatement( dummy_conctx, null, 0 );
				
				try {      
					sqlj_xctx.executeUpdate();
				} finally {
					sqlj_xctx.releaseStatement();
				}
			}
        
		}finally {
			
			if ( ctx != null )
			{
				ctx.close();
			}
		}		
	}
	
	  
  /**
   * Determines the cache duration from an InputParams object
   * @param input
   * @return the duration in milliseconds
   */
  private static long getDuration( InputParams input )
  {
    //default a duration of 1 minute from now
    long lDur = 60;

    String sDur = input.getParameter("CacheDuration");
    String sUnit = input.getParameter("CacheDurationUnits");
    
    // Both parameters must be present, otherwise the 60-second default stays in place.
    if ( sDur!=null&&sUnit!=null )
    {
      try{
        long conv = TimeUtil.convertUnitsToVal(sUnit);
        // The parsed duration is multiplied by the unit value. A non-numeric CacheDuration such as
        // "abc" throws, the error is logged, and lDur stays 60. Very large products overflow the
        // long without any error.
        lDur = Long.parseLong(sDur)*conv;
      }catch( Exception e ){
        LOG.warn("Unable to determine cache duration from [d="+sDur+",u="+sUnit+"],"+e);
      }
    }
    // lDur is in seconds here, so the default gives 60 × 1000 = 60000 ms.
    return lDur*1000;
  }
	
}
