/*
 * Static methods that read and write rows of the XMII_GLOBALS table as ContextItem objects. Each
 * method creates a DBCTX and fetches a prepared statement by index from GlobalsDAO_SJStatements.
 * It then registers that statement on the context's ExecutionContext, binds parameters, runs it
 * and releases it, and closes the DBCTX in a finally block. insert, update and delete wrap their
 * work in a JTAHandler transaction that is rolled back on any Throwable. deleteAll commits or
 * rolls back on the raw connection instead. Failures inside the try blocks are rethrown as
 * SQLException carrying only the original message.
 */
package com.sap.xmii.xacute.sqlj;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * Holds no instance state; every operation is a static method and the only field is the shared
 * logger.
 */
public class GlobalsDAO {

	/**
	 * Logger For This Class
	 */
	private static final Logger LOG = new Logger(GlobalsDAO.class);	
	

	/**
	 * Checks If A Specific Global Exists
	 * @param item The Global To Check For
	 * @return Whether Or Not A Global Exists
	 * @throws SQLException
	 */
	public static final boolean exists(ContextItem item) throws SQLException {
		
		// Stays false unless the lookup returns at least one row.
		boolean status = false;
		DBCTX ctx = null;
		
	 	ResultSetIterator iter=null;
	 	try{
	 		// Thrown inside the try so it reaches the catch below and surfaces as an SQLException
	 		// with this message.
	 		if(item==null) {
		 		throw new Exception("Item Was Null");
		 	}
		 	String name = item.getName();
		 	
		 	ctx = new DBCTX();

			String nameArg = name;

			{
				// Select
				Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 0);

				// Statement index 0 is the name lookup; the cached prepared object is paired with
				// ctx so registerStatement can bind it.
				ConnectionContext __cc=ConnectionContextFactory.
				createFakeContext(ctx, sqlStmt);
				ExecutionContext __ec = ctx.getExecutionContext();
				RTResultSet __result=null;
				RTStatement __ps = __ec.registerStatement(__cc, null, 0);
				try{
					// Position 1 is the single NAME placeholder in statement 0.
					__ps.setString(1, nameArg);
					__result = __ec.executeQuery();
					iter=new ResultSetIterImpl(__result);
				}finally{
					// Released in finally so the execution context is freed even when binding or
					// executing throws; the result set is still read afterwards through iter.
					__ec.releaseStatement(); 
				}

				// One row is enough to prove the name exists, so later rows are never read.
				if (iter.getResultSet().next())
					status = true;
				iter.close(); 
			}
			
		}catch (Throwable t) {
			// Catches every Throwable, including the null-item Exception above; the cause is not
			// attached, only its message.
			throw new SQLException(t.getMessage());
		}finally {
			//Close Database Connection
			if(ctx!=null) {
				// Runs whether the lookup succeeded or failed.
				ctx.close();
			}
		}
		
		return status;
	}

	
	/**
	 * Returns All Globals Stored in the Database
	 * @return All Globals
	 * @throws SQLException
	 */
  	public static final Globals selectAll() throws SQLException {
	  	DBCTX ctx = null;

	  	ResultSetIterator iter=null;
	  	try{

	  	ctx = new DBCTX();
	  	
		// Opens the connection before the statement is registered.
		ctx.getConnection();

		{
			// Select
			Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 1);

			ConnectionContext __cc=ConnectionContextFactory.
			createFakeContext(ctx, sqlStmt);
			ExecutionContext __ec = ctx.getExecutionContext();
			RTResultSet __result=null;
			// Statement 1 has no placeholders, so nothing is bound.
			__ec.registerStatement(__cc, null, 0);
			try{
				__result = __ec.executeQuery();
				iter=new ResultSetIterImpl(__result);
			}finally{
				__ec.releaseStatement(); 
			}

			// Items are added in the order the database returns rows.
			Globals globalParameters = new Globals();

		  	while (iter.getResultSet().next()) {
		  		ContextItem item = new ContextItem();
		  		// Column positions follow statement 1: NAME, DESCRIPTION, MINRANGE, MAXRANGE,
		  		// READONLY, ROWVALUE, ROWTYPE.
		  		item.setName(iter.getResultSet().getString(1));
		  		item.setDescription(iter.getResultSet().getString(2));	
		  		item.setMinRange(iter.getResultSet().getDouble(3));
		  		item.setMaxRange(iter.getResultSet().getDouble(4));
		  		
		  		String flag = iter.getResultSet().getString(5);  		
		  		// Only "Y" means read-only, matching what insert and update write; a null flag
		  		// throws here, which aborts the whole load through the outer catch.
		  		item.setReadOnly(flag.equals("Y"));

		  		//Set Value		  		
		  		String sValue = iter.getResultSet().getString(6);
		  		String sType = iter.getResultSet().getString(7);
		  		VariantData oValue = null; 
		  		
		  		// Maps the stored schema name back to a type; insert and update store
		  		// getSchemaName(), so the two round-trip.
		  		VariantDataTypes type = VariantDataTypes.getTypeFromSchema(sType);
		  		
		  		try {		  					  			
		  			if(type == VariantDataTypes.XML) {
		  				// A null, empty or declaration-only XML value gives an empty XML variant
		  				// instead of being parsed. For example, the declaration followed by spaces
		  				// trims to the declaration and takes the else branch.
		  				if(sValue!=null && !sValue.equals("") && 
		  					!sValue.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") &&
		  					!sValue.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n")) {		  					
		  				  oValue = VariantData.createVariantDataByType(type, sValue);
		  				}
		  				else {
		  				  oValue = new VariantData(new XMLDataType());
		  				}
		  			}
		  			else {
		  			 // A NULL value in a non-XML row is parsed as the empty string.
		  			 if(sValue==null) 
		  				 oValue = VariantData.createVariantDataByType(type, "");
		  			 else
		  			   oValue = VariantData.createVariantDataByType(type, sValue);
		  			}
		  		}catch(Exception ex) {
		  			// A value that fails to parse is replaced by a default of its type, so one bad
		  			// row does not stop the rest from loading.
		  			LOG.error("Could Not Load Value For "+item.getName()+", using default",ex);
		  			oValue = new VariantData(type);
		  		}
		  		
		  		item.setValue(oValue);
		  		
		  		globalParameters.add(item);		  		
		  	}//End While
		  	
		  	iter.close(); 

			// Returning inside the try still runs the finally below, so ctx is closed.
			return globalParameters;
		}

	  	}catch (Throwable t) {
	    	// Logged here before rethrowing, unlike the other methods.
	    	LOG.error("Error On Select",t);
	    	throw new SQLException(t.getMessage());
		}finally {
			//Close Database Connection
			if(ctx!=null) {
				ctx.close();
			}
		}	
	   }

  	
	/**
	 * Inserts A Global In The Database
	 * @param item The Global To Insert
	 * @throws SQLException
	 */
  	public static final void insert(ContextItem item) throws SQLException {
      	if(LOG.isDebugEnabled())
		  LOG.debug("GlobalsManager inserting "+item.getName());
      	
	  	DBCTX ctx = null;
	  	// Created outside the try so the catch can roll it back.
	  	JTAHandler trans = new JTAHandler();
	  	
  	  try {
		// Begun first, so every later failure, including a null item, is rolled back.
		trans.begin();
		
      	
	  	if(item==null) {
	 		throw new Exception("Could Not Insert, Item Was Null");
	 	}
		
	  	ctx = new DBCTX();
	  	ctx.getConnection();

	  	String name = item.getName(); 
	  	// An empty description is stored as NULL.
	  	String description = StringUtil.isNullOrEmpty(item.getDescription())?null:item.getDescription();
	  	double minRange = item.getMinRange();
	  	double maxRange = item.getMaxRange();
	  	// Stored as "Y" or "N", the values selectAll reads back.
	  	String flag = item.isReadOnly()?"Y":"N";
	  	
	  	Object oValue = item.getValue();
		VariantData vValue = null;
		// Raw values are wrapped so their type schema name can be stored alongside them.
		if(oValue instanceof VariantData)
		 vValue = (VariantData)oValue;
	    else 
	     vValue = new VariantData(oValue);
		

	  	String sType = vValue.getType().getSchemaName();
	  	String sValue = WorkbenchUtils.getSaveableString(vValue);
	  	// An empty saveable string is stored as NULL, which selectAll reads back as "" or an empty
	  	// XML variant.
	  	if(StringUtil.isNullOrEmpty(sValue)) {
	  		sValue= null;
	  	}

		{
			// Insert Into			
			
			Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 2);

			ConnectionContext __cc=ConnectionContextFactory.
			createFakeContext(ctx, sqlStmt);
			ExecutionContext __ec = ctx.getExecutionContext();
			String nameArg = name;
			String descriptionArg = description;
			double minRangeArg = minRange;
			double maxRangeArg = maxRange;
			String flagArg = flag;
			String typeArg = sType;
			String valueArg = sValue;
			RTStatement __ps = __ec.registerStatement(__cc, null, 0);
			try{
			// Bind order follows statement 2's column list, where RowType comes before RowValue.
			__ps.setString(1, nameArg);
			__ps.setString(2, descriptionArg);
			__ps.setDouble(3, minRangeArg);
			__ps.setDouble(4, maxRangeArg);
			__ps.setString(5, flagArg);
			__ps.setString(6, typeArg);
			__ps.setString(7, valueArg);
			__ec.executeUpdate();
			}
			finally{
			__ec.releaseStatement();
			}
		}

		// Reached only after executeUpdate returns without throwing.
		trans.commit();
	  	
  	  }catch (Throwable t) {
	    	trans.rollback();
	    	throw new SQLException(t.getMessage());
		} finally {
			//Close SQLJ Context
			if(ctx != null) {
				ctx.close();
			}
		}
      	
   }
 
  	/**
  	 * Rewrites description, ranges, flag, type and value of the row whose NAME matches the item;
  	 * the name itself is unchanged. Unlike insert, an empty saveable string is written as is
  	 * rather than as NULL.
  	 */
  	public static final void update(ContextItem item) throws SQLException {
      	if(LOG.isDebugEnabled())
		  LOG.debug("GlobalsManager updating "+item.getName());
      	
	  	DBCTX ctx = null;
	  	JTAHandler trans = new JTAHandler();
	  	
  	  try {
		trans.begin();
		
      	
	  	if(item==null) {
	 		throw new Exception("Could Not Update, Item Was Null");
	 	}
		
	  	ctx = new DBCTX();
	  	ctx.getConnection();

	  	String name = item.getName(); 
	  	String description = StringUtil.isNullOrEmpty(item.getDescription())?null:item.getDescription();
	  	double minRange = item.getMinRange();
	  	double maxRange = item.getMaxRange();
	  	String flag = item.isReadOnly()?"Y":"N";
	  	
	  	Object oValue = item.getValue();
		VariantData vValue = null;
		if(oValue instanceof VariantData)
		 vValue = (VariantData)oValue;
	    else 
	     vValue = new VariantData(oValue);
		

	  	String sType = vValue.getType().getSchemaName();
	  	String sValue = WorkbenchUtils.getSaveableString(vValue);

		{
			// Update
			Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 3);

			ConnectionContext __cc=ConnectionContextFactory.
			createFakeContext(ctx, sqlStmt);
			ExecutionContext __ec = ctx.getExecutionContext();

			String descriptionArg = description;
			double minRangeArg = minRange;
			double maxRangeArg = maxRange;
			String flagArg = flag;
			String typeArg = sType;
			String valueArg = sValue;
			String nameArg = name;
			RTStatement __ps = __ec.registerStatement(__cc, null, 0);
			try{
			// Positions 1–6 are the SET columns of statement 3 and position 7 is the WHERE name.
			__ps.setString(1, descriptionArg);
			__ps.setDouble(2, minRangeArg);
			__ps.setDouble(3, maxRangeArg);
			__ps.setString(4, flagArg);
			__ps.setString(5, typeArg);
			__ps.setString(6, valueArg);
			__ps.setString(7, nameArg);
			// The update count is ignored, so a name with no row changes nothing and raises no
			// error.
			__ec.executeUpdate();
			}
			finally{
			__ec.releaseStatement();
			}
		}

		trans.commit();
	  	
  	  }catch (Throwable t) {
	    	trans.rollback();
	    	throw new SQLException(t.getMessage());
		} finally {
			//Close SQLJ Context
			if(ctx != null) {
				ctx.close();
			}
		}
      	
   }
 
  	/**
	 * Deletes A Global In The Database
	 * @param name The Name Of The Global To Delete
	 * @throws SQLException
	 */
  	public static final void delete(String name) throws SQLException {
      	
	  	DBCTX ctx = null;
	  	JTAHandler trans = new JTAHandler();
	  	
  	  try {
		trans.begin();
		
      	
	  	// Rejected inside the try, so the begun transaction is rolled back.
	  	if(name==null) {
	 		throw new Exception("Could Not Update, ID Was Invalid");
	 	}
		
	  	ctx = new DBCTX();
	  	ctx.getConnection();

		{
			// Delete from
			Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 4);

			ConnectionContext __cc=ConnectionContextFactory.
			createFakeContext(ctx, sqlStmt);
			ExecutionContext __ec = ctx.getExecutionContext();

			String nameArg = name;
			RTStatement __ps = __ec.registerStatement(__cc, null, 0);
			try{
			__ps.setString(1, nameArg);
			// A name with no matching row deletes nothing and does not raise an error.
			__ec.executeUpdate();
			}
			finally{
			__ec.releaseStatement();
			}
		}

		trans.commit();
	  	
  	  }catch (Throwable t) {
	    	trans.rollback();
	    	throw new SQLException(t.getMessage());
		} finally {
			//Close SQLJ Context
			if(ctx != null) {
				ctx.close();
			}
		}
      	
   }
  	
  	
  	/**
	 * Deletes All Global In The Database
	 * @throws SQLException
	 */
  	public static final void deleteAll() throws SQLException {
  		
  		DBCTX ctx = null;

	  	// Uses the connection's own transaction rather than a JTAHandler.
	  	try {
	  	
		  	ctx = new DBCTX();
			
		  	Connection conn = ctx.getConnection();
			// With auto-commit off, the delete takes effect only at the commit below.
			conn.setAutoCommit(false);

			{
				// Delete from
				Object sqlStmt = GlobalsDAO_SJStatements.getSqlStatement(ctx, 5);

				ConnectionContext __cc=ConnectionContextFactory.
				createFakeContext(ctx, sqlStmt);
				ExecutionContext __ec = ctx.getExecutionContext();

				// Statement 5 has no placeholders.
				__ec.registerStatement(__cc, null, 0);
				try{
				__ec.executeUpdate();
				}
				finally{
				__ec.releaseStatement();
				}
			}

				  	
		  	//Commit Transaction
			ctx.getConnection().commit();
	  	}
	  	catch (Throwable t) {
	  		// ctx is null only when the DBCTX constructor failed, leaving nothing to roll back.
	  		if(ctx != null) {
	    		ctx.getConnection().rollback();
	  		}
	    	throw new SQLException(t.getMessage());
		} finally {
			//Close SQLJ Context
			if(ctx != null) {
				ctx.close();
			}
		}
	       
}
	
}
