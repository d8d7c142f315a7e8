package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.sqlj.DBCTX;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * Each call opens its own DBCTX and always closes it in finally, so no connection is shared
 * between calls.
 */
public class ScheduleDAO {
	/**
     * Retrieve all schedules.
     * 
     * @return List<Schedule> List of schedules, never null
     * @exception SQLException
     */
    public static final List select() throws SQLException {
    	// Never null; with no rows in XMII_SCHEDULES this is returned empty.
    	final List result = new ArrayList();
		
    	DBCTX ctx = null;
    	ResultSetIterator iter = null;
        
		try {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 0 is the unfiltered SELECT; the row order is whatever the database returns,
			  // since the SQL has no ORDER BY.
			  Object sqlStmt = ScheduleDAO_SJStatements.getSqlStatement(ctx, 0);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();

			  sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    RTResultSet rtResultSet52 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet52);
			  } 
			  finally 
			  {
			    // Runs whether or not executeQuery succeeds, so the registered statement is always
			    // released before the result set is read.
			    sjExecCtx.releaseStatement();
			  }
			}
            // The iterator is only closed on the success path; if populate throws, only
            // ctx.close() in finally runs.
            final ResultSet rs = iter.getResultSet();
            while (rs.next()) {
            	final Schedule schedule = populate(rs);
            	result.add(schedule);
            }
            iter.close();
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
    	
    	return result;
    }
    
	/**
	 * Retrieve a single schedule, named in displayName, from the db.
	 * 
	 * @param displayName String Display name for the schedule to be retrieved.  Required.
	 * @return Schedule Schedule with requested name, or <code>null</code> if not found.
	 */
	public static final Schedule select(final String displayName) throws SQLException {
		// Stays null when no row matches, which is how a missing schedule is reported.
		Schedule schedule = null;
		
		DBCTX ctx = null;
    	ResultSetIterator iter = null;
    	//The Name column holds the capital version of the display name
		final String name = displayName.toUpperCase(Locale.ENGLISH);
		
		try {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 1 matches on the uppercased Name column, so lookups ignore the case of
			  // displayName.
			  Object sqlStmt = ScheduleDAO_SJStatements.getSqlStatement(ctx, 1);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=name;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    __sJT_stmt.setString(1,__sJT_1);
			    RTResultSet rtResultSet95 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet95);
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
            final ResultSet rs = iter.getResultSet();
            // Only the first row is used; Name is expected to be unique.
            if (rs.next()) {
            	schedule = populate(rs);
            }
            iter.close();
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
    	
		return schedule;
	}
	
	/**
	 * Update the modified date and user, and the description and time periods
	 * for the given schedule.
	 * @param schedule
	 * @exception SQLException
	 */
	public static final void update(final Schedule schedule, final String username) throws SQLException {
		// One timestamp is taken before the write so the stored Modified value and the value set
		// on the schedule are identical.
		final java.sql.Timestamp now = new java.sql.Timestamp(new Date().getTime());
		DBCTX ctx = null;
		
		try {
			ctx = new DBCTX();
			//The Name column holds the capital version of the display name
			final String name = schedule.getName().toUpperCase(Locale.ENGLISH);
			// An empty description is stored as SQL NULL rather than an empty string.
			final String desc = StringUtil.isNullOrEmpty(schedule.getDescription()) ? null : schedule.getDescription();
			// Time period names are joined with commas into the single TimePeriods column.
			final String timePeriods = StringUtil.expandList(schedule.getTimePeriodNames(), ",");
			{
			  ConnectionContext dummyCtx;
			  Object sqlStmt = ScheduleDAO_SJStatements.getSqlStatement(ctx, 2);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=desc;
			  String __sJT_2=timePeriods;
			  java.sql.Timestamp __sJT_3=now;
			  String __sJT_4=username;
			  String __sJT_5=name;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    // Bind order must follow the UPDATE text: Description, TimePeriods, Modified,
			    // ModifiedBy, then the Name in the WHERE clause.
			    __sJT_stmt.setString(1,__sJT_1);
			    __sJT_stmt.setString(2,__sJT_2);
			    __sJT_stmt.setTimestamp(3,__sJT_3);
			    __sJT_stmt.setString(4,__sJT_4);
			    __sJT_stmt.setString(5,__sJT_5);
			    sjExecCtx.executeUpdate();
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
			// Set only after executeUpdate returns, so a failed update leaves the in-memory
			// schedule unchanged.
			schedule.setModified(now, username);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}
	
	/**
	 * Insert the schedule passed in.
	 * 
	 * @param schedule
	 * @exception SQLException
	 */
	public static final void insert(final Schedule schedule, final String username) throws SQLException {
		final java.sql.Timestamp now = new java.sql.Timestamp(new Date().getTime());
		DBCTX ctx = null;
		
		try {
			ctx = new DBCTX();
			//The Name column holds the capital version of the display name
			final String name = schedule.getName().toUpperCase(Locale.ENGLISH);
			// The original-case name goes to DisplayName while Name holds the uppercased key.
			final String displayName = schedule.getName();
			final String desc = StringUtil.isNullOrEmpty(schedule.getDescription()) ? null : schedule.getDescription();
			final String timePeriods = StringUtil.expandList(schedule.getTimePeriodNames(), ",");
	            {
	        	  ConnectionContext dummyCtx;
	        	  Object sqlStmt = ScheduleDAO_SJStatements.getSqlStatement(ctx, 3);
	        	  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

	        	  ExecutionContext sjExecCtx = ctx.getExecutionContext();
	        	  RTStatement __sJT_stmt;

	        	  String __sJT_1=name;
	        	  String __sJT_2=displayName;
	        	  String __sJT_3=desc;
	        	  String __sJT_4=timePeriods;
	        	  java.sql.Timestamp __sJT_5=now;
	        	  String __sJT_6=username;

	        	  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

	        	  try 
	        	  {
	        	    // Bind order follows the INSERT column list: Name, DisplayName, Description,
	        	    // TimePeriods, Created, CreatedBy.
	        	    __sJT_stmt.setString(1,__sJT_1);
	        	    __sJT_stmt.setString(2,__sJT_2);
	        	    __sJT_stmt.setString(3,__sJT_3);
	        	    __sJT_stmt.setString(4,__sJT_4);
	        	    __sJT_stmt.setTimestamp(5,__sJT_5);
	        	    __sJT_stmt.setString(6,__sJT_6);
	        	    sjExecCtx.executeUpdate();
	        	  } 
	        	  finally 
	        	  {
	        	    sjExecCtx.releaseStatement();
	        	  }
	        	}
			// Set only after the insert succeeds.
			schedule.setCreated(now, username);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}

	/**
	 * Delete a single schedule, named in displayName, from the db.
	 * 
	 * @param displayName String Display name for the schedule to be deleted.  Required.
	 */
	public static final void delete(final String displayName) throws SQLException {
		DBCTX ctx = null;
		
		//The Name column holds the capital version of the display name
		final String name = displayName.toUpperCase(Locale.ENGLISH);
		try {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 4 deletes by uppercased Name; a name that doesn't exist deletes nothing and
			  // raises no error.
			  Object sqlStmt = ScheduleDAO_SJStatements.getSqlStatement(ctx, 4);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=name;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    __sJT_stmt.setString(1,__sJT_1);
			    sjExecCtx.executeUpdate();
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}
	
	/**
	 * Populate the Schedule from the ResultSet given.
	 * @param rs
	 * @return Schedule
	 * @throws SQLException
	 */
	private static Schedule populate(final ResultSet rs) throws SQLException {
		// Column positions follow the SELECT list: DisplayName, Description, TimePeriods, Created,
		// CreatedBy, Modified, ModifiedBy.
		final Schedule schedule = new Schedule(rs.getString(1), rs.getString(2), rs.getString(3));
		schedule.setCreated(rs.getTimestamp(4), rs.getString(5));
		schedule.setModified(rs.getTimestamp(6), rs.getString(7));
		return schedule;
	}
}
