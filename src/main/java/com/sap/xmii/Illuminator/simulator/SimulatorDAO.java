package com.sap.xmii.Illuminator.simulator;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * @exclude
 * 
 * SimulatorDAO.
 */
public class SimulatorDAO
{
	public static final String ANALOG_TYPE = "Analog";
	public static final String DISCRETE_TYPE = "Discrete";
	public static final String STRING_TYPE = "String";
	public static final String ALL_TAGS = "AllTags";
	
	private static final Logger LOG = new Logger(SimulatorDAO.class);

	// no constructor
	
	/**
	 * Checks a tag type and value if they are correct
	 * @param type The tag type
	 * @param value The tag value
	 * @return true if both tag type and the value are correct
	 */
	private static final boolean isValidTagValue(String type, String value)
	{
		// Result stays false unless a branch below sets it. A null type throws at the first
		// equalsIgnoreCase, so callers must pass one of the type constants.
		boolean isValid = false;
		
		// always correct
		if(STRING_TYPE.equals(type))
			return true;
		
		// check for numbers
		if(type.equalsIgnoreCase(ANALOG_TYPE) && StringUtil.isDouble(value))
		    isValid = false;
		
		// A Discrete value that parses as a number is valid only when it is exactly 0 or 1. For
		// example "1.0" passes and "2" fails.
		if(type.equalsIgnoreCase(DISCRETE_TYPE))
		{
		    try
            {
                double dVal = Double.parseDouble(value);
                if(dVal == 0 || dVal == 1)
                    isValid = true;
            }
            catch (NumberFormatException err)
            {
               // A non-numeric Discrete value is logged and still gets a chance below as an
               // expression.
               LOG.error("NumberFormatExceptio " + err.getLocalizedMessage(), err);
            }
		}
		
		// check for a math expression
		try
        {
            // A value that can be evaluated as an expression is accepted even if the plain-number
            // check above rejected it. Discrete values must still evaluate to exactly 0 or 1. This
            // block compares the type with exact case, unlike the checks above.
            TagFunction f = new TagFunction(value);
            // The arguments are only a trial evaluation to prove the expression runs. The result
            // is used just for the Discrete 0/1 test.
            VariantData val = f.evalFunction(1, 1, System.currentTimeMillis());
            double dValue = val.doubleValue();
            
            if(ANALOG_TYPE.equals(type))
            	isValid = true;
            if(DISCRETE_TYPE.equals(type))
            {
                isValid = dValue == 0 || dValue == 1; 
            }
        }
        catch (Exception e)
        {
            // A value that cannot be evaluated leaves isValid as set above, so it is not an error
            // here.
            LOG.debug("Failed to parse value", e);
        }
	    
		return isValid;
	}
	
	/**
	 * Get a collection of tags that belong to a specific simulator from the database
	 * @param simulatorName the name of the simulator configuration.
	 * @param calcValue If true, this indicates that the data col in the db is the expression and that it
	 * should be evaluated. Else the data col represents the value of a tag.
	 * @return collection of tags that belong to a specific simulator
	 * @throws SQLException
	 */
	public static final TagCollection selectTags(String simulatorName,
			boolean calcValue) throws SQLException	
	{
		TagCollection tags = new TagCollection();
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		
		try
		{
			ctx = new DBCTX();
			
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: selectTags:: Selecting tags for simulator configuration "
					+ simulatorName);
			{
				// select the tags of the simulator configuration
				{
					Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 0);
					ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
					ExecutionContext execCtx = ctx.getExecutionContext();
					RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
					try
					{
						stmt.setString(1, simulatorName);
						RTResultSet result = execCtx.executeQuery();
						iter = (ResultSetIterator) new ResultSetIterImpl(result);
					}
					finally
					{
						execCtx.releaseStatement();
					}
				}
				// Rows are read from the iterator after its statement was released in the finally
				// block above. The iterator itself is closed once the loop ends.
				ResultSet rs = iter.getResultSet();
				while (rs.next())
				{
					// Column order is 1 name, 2 min, 3 max, 4 type, 5 writable flag, 6 data, 7
					// instance name. Note that min comes before max.
					String name = rs.getString(1);
					String sMax = rs.getString(3);
					String sMin = rs.getString(2);
					String sType = rs.getString(4);
					// Rows with no type are treated as Analog.
					if(sType == null)
						sType = ANALOG_TYPE;
					VariantData vWrite = new VariantData(rs.getString(5), false);
					String instanceName = rs.getString(7);
					Tag t = new Tag(name);					
					// If anything in this block throws, such as a min or max that is not a number,
					// the row is skipped silently and the tag is never added.
					try
                    {
					    double dmax = Double.parseDouble(sMax);
					    double dmin = Double.parseDouble(sMin);
						t.setMin(dmin);
						t.setMax(dmax);
						t.setWritable(vWrite.booleanValue());
						t.setInstanceName(instanceName);
						
						// When calcValue is true, column 6 holds an expression for read-only tags
						// and a stored value for writable ones. When it is false, column 6 is
						// always taken as the raw value.
						if (calcValue == true)
						{
							// Here, the data is an expression.
							if (vWrite.booleanValue() == false)
							{
								// use the data to setup the function
								String data = rs.getString(6);
								TagFunction f = new TagFunction(data);
								t.setFunction(f);
							}
							else
							{
								// If it's writable, just set the stored value.
								String nValue = rs.getString(6);
								String sValue = "";
								// A null or empty stored value becomes "", which parses to nothing
								// and so leaves the numeric value at 0.
								if (!StringUtil.isNullOrEmpty(nValue))
								{
									sValue = nValue;
								}
								// set depending on type
								if(sType.equalsIgnoreCase(ANALOG_TYPE))
								{
								    double dValue = 0;
								    try
                                    {
								    	dValue = Double.parseDouble(sValue);
                                    }
                                    catch (Exception err)
                                    {
                                    	// keep 0 for values that cannot be parsed
                                    }
									
									t.setStoredValue(dValue);
								}
								else if(sType.equalsIgnoreCase(DISCRETE_TYPE))
								{
								    double dValue = 0;
                                    try
                                    {
                                    	dValue = Double.parseDouble(sValue);
                                    }
                                    catch (Exception err)
                                    {
                                    	// keep 0 for values that cannot be parsed
                                    }
									// Discrete values are normalised, so any non-zero number
									// becomes 1. For example "5" gives 1, while "abc" or "" give
									// 0.
									if (dValue != 0)
										dValue = 1;
									t.setStoredValue(dValue);
								}
								else if(sType.equalsIgnoreCase(STRING_TYPE))
								{
									t.setStoredValue(sValue);
								}
							}
						}
						else
						{
							// Here, the data is the tag value.
							String value = rs.getString(6);
							t.setStoredValue(value);
						}
							
						// Type codes are 1 Analog, 0 Discrete and 2 String, the same mapping
						// insertTag and updateTag use in reverse. An unknown type string leaves
						// the type unset.
						if(sType.equalsIgnoreCase(ANALOG_TYPE))
						    t.setType(Tag.ANALOG_TYPE);
						else if(sType.equalsIgnoreCase(DISCRETE_TYPE))
						    t.setType(Tag.DISCRETE_TYPE);
						else if(sType.equalsIgnoreCase(STRING_TYPE))
						    t.setType(Tag.STRING_TYPE);
							
						tags.addTag(t);
                    }
                    catch (Exception err)
                    {
						// error parsing a double. may be due to a missconfgured tag.
                    }
				}
				iter.close();	
			}
		}
		finally
		{
			// The context is closed even when the query or the row loop throws.
			if (ctx != null)
			{
				ctx.close();
			}			
		}
		return tags;
	}
	
	/**
	 * Get a collection of  tag groups for the given instance.
	 * 
	 * @param tags  collection of tags for the instance
	 * @param simulatorName name of the simulator
	 * @return collection of tag groups 
	 * @throws SQLException
	 */
	public static final GroupCollection selectGroups(final TagCollection tags,
			final String simulatorName) throws SQLException
	{
		// Runs one extra query per group on the same context, so the cost grows with the number of
		// groups.
		GroupCollection groups = new GroupCollection();
	    DBCTX ctx = null;
		ResultSetIterator gIter = null; // group iterator
		ResultSetIterator tIter = null; // tag iterator
		try
		{
			ctx = new DBCTX();
			// select the group names of the simulator
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 1);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					stmt.setString(1, simulatorName);
					RTResultSet result = execCtx.executeQuery();
					gIter = (ResultSetIterator) new ResultSetIterImpl(result);
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}
			ResultSet groupRS = gIter.getResultSet();

			while (groupRS.next())
			{
				String name = groupRS.getString(1);
				// select the tag names of the group
				{
					Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 2);
					ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
					ExecutionContext execCtx = ctx.getExecutionContext();
					RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
					try
					{
						stmt.setString(1, name);
						stmt.setString(2, simulatorName);
						RTResultSet result = execCtx.executeQuery();
						tIter = (ResultSetIterator) new ResultSetIterImpl(result);
					}
					finally
					{
						execCtx.releaseStatement();
					}
				}
				ResultSet tagRS = tIter.getResultSet();

				TagGroup group = new TagGroup(name, "");
				while (tagRS.next())
				{
					// Members are resolved by name against the collection passed in, so tags must
					// hold the tags of the same simulator.
					group.addTag(tags.getTag(tagRS.getString(1)));
				}
				tIter.close();	
				groups.add(group);
			}				
			gIter.close();	
		}	
        finally
        {
            if (ctx != null)
            {
                ctx.close();
            }            
        }
		return groups;
	}
	/**
	 * Get a list of group for a simulator configuration
	 *
	 * @param simulatorName name of the simulator configuration
	 * @return list of tags groups for the simulator configuration
	 * @throws SQLException
	 */
	public static final ArrayList selectGroupNames(final String simulatorName)
		throws SQLException
	{
		// Returns the raw group names in query order without building TagGroup objects.
		ArrayList groups = new ArrayList();
	    DBCTX ctx = null;
		ResultSetIterator gIter = null; // group iterator
		try
		{	
			ctx = new DBCTX();	
			// select the group names of the simulator configuration
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 3);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					stmt.setString(1, simulatorName);
					RTResultSet result = execCtx.executeQuery();
					gIter = (ResultSetIterator) new ResultSetIterImpl(result);
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}
			ResultSet groupRS = gIter.getResultSet();
			
			while (groupRS.next())
			{
				groups.add(groupRS.getString(1));
			}
						
			gIter.close();	
		}	
        finally
        {
            if (ctx != null)
            {
                ctx.close();
            }            
        }
		return groups;
	}
	/**
	 * Get a list of simulator configuration names.
	 *
	 * @return list of simulator configuration names
	 * @throws SQLException
	 */
	public static final ArrayList selectInstanceNames() throws SQLException
	{
		// Returns the names exactly as the query gives them. See selectAllInstanceNames for the
		// distinct and lower-case variant.
		ArrayList list = new ArrayList();
	    DBCTX ctx = null;
		ResultSetIterator iter = null;
		try
		{	  			
		    ctx = new DBCTX();
	
			// select the simulator configuration names
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 4);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					RTResultSet result = execCtx.executeQuery();
					iter = (ResultSetIterator) new ResultSetIterImpl(result);
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}
			ResultSet rs = iter.getResultSet();

			while (rs.next())
			{
				String instance = rs.getString(1);
				list.add(instance);
			}
						
			iter.close();
		}	
        finally
        {
            if (ctx != null)
            {
                ctx.close();
            }            
        }
		return list;
	}

	/**
	 * Get a list of all distinct simulator configuration names.
	 * 
	 * @param toLowerCase If TRUE will add the entry in lower case.
	 * @return list of simulator configuration names
	 * @throws SQLException
	 */
	public static final ArrayList selectAllInstanceNames(boolean toLowerCase) 
	throws SQLException
	{
		ArrayList list = new ArrayList();
	    DBCTX ctx = null;
		ResultSetIterator iter = null;
		
		try
		{	  			
		    ctx = new DBCTX();
	
			// select all distinct instance names
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 5);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					RTResultSet result = execCtx.executeQuery();
					iter = (ResultSetIterator) new ResultSetIterImpl(result);
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}
			
			ResultSet rs = iter.getResultSet();

			while (rs.next())
			{
				if (toLowerCase)
					list.add(rs.getString(1).toLowerCase(Locale.ENGLISH));
				else
					list.add(rs.getString(1));
			}
						
			iter.close();
		}	
        finally
        {
            if (ctx != null)
            {
                ctx.close();
            }            
        }
		return list;
	}

	/**
	 * Creates a copy from a given instance name.
	 * 
	 * @param newInstanceName the name of the new instance.
	 * @param oldInstanceName the name of the old instance that exists in the database.
	 * @throws SQLException
	 */
	public static final void copyInstance(
		final String newInstanceName,
		final String oldInstanceName)
		throws SQLException
	{
		DBCTX ctx = null;
		ResultSetIterator gIter = null; // group iterator
		ResultSetIterator tIter = null; // tag iterator
		
		if (LOG.isDebugEnabled())
			LOG.debug(
				"SimulatorDAO:: copyInstance:: Copying Simulator configuration "
				+ oldInstanceName
				+ " to new instance "
				+ newInstanceName);
		
		try
		{

			ctx = new DBCTX();
			Connection conn = ctx.getConnection();
			// Autocommit is off, so every tag and group row copied below becomes visible only at
			// the commit below. Any failure rolls all of them back.
			conn.setAutoCommit(false);
			
			int tCount = 0;
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: copyInstance:: Selecting tags for simulator instance "
					+ oldInstanceName);
			{
				// select the tags of the old instance
				{
					Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 6);
					ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
					ExecutionContext execCtx = ctx.getExecutionContext();
					RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
					try
					{
						stmt.setString(1, oldInstanceName);
						RTResultSet result = execCtx.executeQuery();
						tIter = (ResultSetIterator) new ResultSetIterImpl(result);
					}
					finally
					{
						execCtx.releaseStatement();
					}
				}
				ResultSet rs = tIter.getResultSet();

				while (rs.next())
				{
					String tagName = rs.getString(1);
					String minRange = rs.getString(2);
					String maxRange = rs.getString(3);
					String tagType = rs.getString(4);
					String writeTag = rs.getString(5);
					String tagValue = rs.getString(6);				
					// insert the tag for the new instance
					{
						// Columns are copied as strings in the same order they were selected, so
						// the new instance gets identical tag definitions.
						Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 7);
						ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
						ExecutionContext execCtx = ctx.getExecutionContext();
						RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
						try
						{
							stmt.setString(1, newInstanceName);
							stmt.setString(2, tagName);
							stmt.setString(3, minRange);
							stmt.setString(4, maxRange);
							stmt.setString(5, tagType);
							stmt.setString(6, writeTag);
							stmt.setString(7, tagValue);
							execCtx.executeUpdate();
						}
						finally
						{
							execCtx.releaseStatement();
						}
					}
					tCount++;
				}
				
				if (LOG.isDebugEnabled())
					LOG.debug(
						"SimulatorDAO:: copyInstance:: Inserted "
						+ tCount
						+ " records into tag table.");
				tIter.close();
			}
			
			
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: copyInstance:: Selecting tags groups for simulator instance "
					+ oldInstanceName);
			
			{
				int gCount = 0;
				// select the group entries of the old instance
				{
					Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 8);
					ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
					ExecutionContext execCtx = ctx.getExecutionContext();
					RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
					try
					{
						stmt.setString(1, oldInstanceName);
						RTResultSet result = execCtx.executeQuery();
						gIter = (ResultSetIterator) new ResultSetIterImpl(result);
					}
					finally
					{
						execCtx.releaseStatement();
					}
				}

				ResultSet rs = gIter.getResultSet();

				while (rs.next())
				{
					String groupName = 
						rs.getString(1);
					String tagName = rs.getString(2);
				
					// insert the group entry for the new instance
					{
						Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 9);
						ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
						ExecutionContext execCtx = ctx.getExecutionContext();
						RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
						try
						{
							stmt.setString(1, newInstanceName);
							stmt.setString(2, groupName);
							stmt.setString(3, tagName);
							execCtx.executeUpdate();
						}
						finally
						{
							execCtx.releaseStatement();
						}
					}
					gCount++;
				}
				if (LOG.isDebugEnabled())
					LOG.debug(
						"SimulatorDAO:: copyInstance:: Inserted "
						+ gCount
						+ " records into group table.");
				gIter.close();
			}
			
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: copyInstance:: Commiting simulator configuration for new instance "
					+ newInstanceName);
			
			ctx.getConnection().commit();
		}
		catch (Throwable t)
		{
			// Any Throwable, including runtime errors, is turned into a SQLException carrying only
			// the original message.
			ctx.getConnection().rollback();
			throw new SQLException(t.getMessage());
		}
		finally
		{
			if (ctx != null)
			{
				ctx.close();
			}            		
		}
	}

	/**
	 * Deletes a simulator configuration and all related objects.
	 * 
	 * @param configName the name of the simulator configuration to delete.
	 * @throws SQLException
	 */
	public static final void deleteInstance(String configName) throws SQLException
	{
		if (LOG.isDebugEnabled())
			LOG.debug("Deleting Simulator configuration  " + configName + "...");

		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		try{
		    trans.begin();
		    conn = XMIIDataSource.getConnection();
		    
		    // Group rows are deleted first and tag rows second, both inside the same transaction.
		    stmt1 = conn.prepareStatement("DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ");
		    stmt1.setString(1, configName);
		    stmt1.executeUpdate();
		    
		    stmt2 = conn.prepareStatement("DELETE FROM XMII_SIMLATRTAGS WHERE SimulatorName = ?");
		    stmt2.setString(1, configName);
		    stmt2.executeUpdate();
		    
		    trans.commit();
		}
		catch (Throwable t)
		{
		    trans.rollback();
		    throw new SQLException(t.getMessage());
		}
		finally
		{
		    // The connection is closed once, together with the first statement, and the second
		    // statement is closed without it.
		    XMIIDataSource.close(conn, stmt1);
		    XMIIDataSource.close(null, stmt2);
		}
	}

	/**
	 * Deletes a tag from a simulator configuration.
	 * @param tag The tag to delete.
	 * @throws SQLException
	 */
	public static final void deleteTag(Tag tag) throws SQLException
	{
		String tagName = tag.getName();
		String configName = tag.getInstanceName();
		
		if (LOG.isDebugEnabled())
			LOG.debug(
				"SimulatorDAO:: deleteTag:: Deleting Simulator tag  "
				+ tagName
				+ " from configuration "
				+ configName
				+ "...");

		DBCTX ctx = null;
		try
		{
			// Deleting the tag row (statement 14) and removing it from its groups (statement 15)
			// share one commit, so neither happens alone.
			ctx = new DBCTX();
			Connection conn = ctx.getConnection();
			conn.setAutoCommit(false);
			// delete the tag
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 14);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					stmt.setString(1, configName);
					stmt.setString(2, tagName);
					execCtx.executeUpdate();
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}

			// delete the tag from its groups
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 15);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					stmt.setString(1, configName);
					stmt.setString(2, tagName);
					execCtx.executeUpdate();
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}

			ctx.getConnection().commit();
		}
		catch (Throwable t)
		{
			ctx.getConnection().rollback();

			throw new SQLException(t.getMessage());						
		}
		finally
		{		
			if (ctx != null)
			{
				ctx.close();
			}            		
		}
	}

	/**
	 * Inserts a single tag to a simulator configuration.
	 * @param tag the tag to insert into the database.
	 * @throws SQLException
	 */
	public static final void insertTag(Tag tag) throws SQLException
	{
		String tagName = tag.getName();
		String configName = tag.getInstanceName();
		String minRange = String.valueOf(tag.getMin());
		String maxRange = String.valueOf(tag.getMax());
		// save to database
		String tagType = ANALOG_TYPE;
		if (tag.getType() == Tag.DISCRETE_TYPE)
			tagType = DISCRETE_TYPE;
		else if(tag.getType() == Tag.STRING_TYPE)
		    tagType = STRING_TYPE;
		
		JTAHandler trans = new JTAHandler();
		Connection conn = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		try
		{
			String writable = (tag.getWritable() == true) ? "true" : "false";
			// The value is trimmed before validation and storage, so " 1 " is stored as "1".
			String tagValue = tag.getStoredString().trim();
			// check if valid value
			IUser loggedInUser = UMFactory.getLogonAuthenticator().getLoggedInUser();
			// Validation runs before the transaction begins, so an invalid value throws without
			// touching the database. The message is localised for the logged-in user.
			if(!isValidTagValue(tagType, tagValue))
			{
			    String msg = String.format("Tag with type '%s' cannot have a value of '%s'.", tagType, tagValue);
			    LOG.fatal(msg);
			    throw new SQLException(new Localizer(loggedInUser.getLocale()).getError("INVALID_TAG_TYPE_VALUE", tagType, tagValue));
			}    
			
			// use transaction handler
			trans.begin();
			conn = XMIIDataSource.getConnection();
		    
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: insertTag:: Inserting Simulator tag  "
					+ tagName
					+ " into configuration "
					+ configName
					+ "...");
			// insert the tag
			stmt1 = conn.prepareStatement("INSERT INTO XMII_SIMLATRTAGS (" +
					"SimulatorName, Tagname, MinRange, MaxRange, TagType, WriteTag, TagValue) " +
					"VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? )");
			stmt1.setString(1, configName);
			stmt1.setString(2, tagName);
			stmt1.setString(3, minRange);
			stmt1.setString(4, maxRange);
			stmt1.setString(5, tagType);
			stmt1.setString(6, writable);
			stmt1.setString(7, tagValue);
			
			stmt1.executeUpdate();
			
			// insert also in the all tags group
			stmt2 = conn.prepareStatement("INSERT INTO XMII_SIMLATRGROUPS (SimulatorName, GroupName, TagName) VAlUES ( ? ,  ? ,  ? )");
			stmt2.setString(1, configName);
			stmt2.setString(2, ALL_TAGS);
			stmt2.setString(3, tagName);
			stmt2.executeUpdate();
			
			// commit the transaction
			trans.commit();
		}
		catch (Throwable t)
		{
		    trans.rollback();
			
			throw new SQLException(t.getMessage());			
		}
		finally
		{
		    XMIIDataSource.close(conn,stmt1);
            XMIIDataSource.close(null,stmt2);
		}
	}

	/**
	 * 
	 * Updates an existing tag.
	 * @param tag the tag to be updated.
	 * @throws SQLException
	 */
	public static final void updateTag(Tag tag) throws SQLException
	{
		String tagName = tag.getName();
		String configName = tag.getInstanceName();
		String minRange = String.valueOf(tag.getMin());
		String maxRange = String.valueOf(tag.getMax());
		// save to database
		String tagType = ANALOG_TYPE;
		if (tag.getType() == Tag.DISCRETE_TYPE)
			tagType = DISCRETE_TYPE;
        else if (tag.getType() == Tag.STRING_TYPE)
            tagType = STRING_TYPE;
		
		String writable = (tag.getWritable() == true) ? "true" : "false";
		// Unlike insertTag, the stored string is not trimmed here before validation and storage.
		String tagValue = tag.getStoredString();

		// check if valid value
		IUser loggedInUser = UMFactory.getLogonAuthenticator().getLoggedInUser();
		// An invalid value is rejected before any connection is opened.
		if(!isValidTagValue(tagType, tagValue))
		{
		    String msg = String.format("Tag with type '%s' cannot have a value of '%s'.", tagType, tagValue);
		    LOG.fatal(msg);
		    throw new SQLException(new Localizer(loggedInUser.getLocale()).getMessage("INVALID_TAG_TYPE_VALUE", tagType, tagValue));
		}
		// update the tag
		if (LOG.isDebugEnabled())
			LOG.debug(
				"SimulatorDAO:: updateTag:: Updating Simulator tag  "
				+ tagName
				+ " in configuration "
				+ configName
				+ "...");
		
		DBCTX ctx = null;
		try
		{
			ctx = new DBCTX();
			Connection conn = ctx.getConnection();
			conn.setAutoCommit(false);
			
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 18);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					// The parameter order follows statement 18: the new values come first, then
					// the configuration name and tag name that pick the row.
					stmt.setString(1, minRange);
					stmt.setString(2, maxRange);
					stmt.setString(3, tagType);
					stmt.setString(4, writable);
					stmt.setString(5, tagValue);
					stmt.setString(6, configName);
					stmt.setString(7, tagName);
					execCtx.executeUpdate();
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}

			ctx.getConnection().commit();
		}
		catch (Throwable t)
		{
			ctx.getConnection().rollback();
			throw new SQLException(t.getMessage());			
		}
		finally
		{
			if (ctx != null)
			{
				ctx.close();
			}            		
		}
		
	}
	
	/**
	 * Inserts a group into the database.
	 * @param group the tag group to be inserted into the database.
	 * @param instanceName the name of the instance.
	 * @throws SQLException
	 */
	public static final void insertGroup(
		final TagGroup group,
		final String instanceName)
		throws SQLException
	{		
		String groupName = group.getName();
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		
		if (LOG.isDebugEnabled())
			LOG.debug(
				"SimulatorDAO:: insertGroup:: Inserting new group "
				+ groupName
				+ " for simulator instance "
				+ instanceName
			+ " in simulator groups table.");
		
		try
		{
            trans.begin(); // get working transaction
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("INSERT INTO XMII_SIMLATRGROUPS (SimulatorName, GroupName, TagName)"  +
                	     " VALUES (?, ?, ?)");
            
            // One row is written per tag name, all sharing the same instance and group name. An
            // empty group inserts nothing.
            for (int x = 0; x < group.getTagNames().length; x++)
            {
                String tagName = group.getTagNames()[x];
                if (LOG.isDebugEnabled())
                    LOG.debug(
                        "SimulatorDAO:: insertGroup:: Inserting " + tagName + " for group " + groupName);
                stmt.setString(1, instanceName);
                stmt.setString(2, groupName);
                stmt.setString(3, tagName);
                stmt.executeUpdate();
            }

            // commit transaction
            trans.commit();
		}
		catch (Throwable t)
		{
		    // A failure on any member rolls back every row this call inserted.
		    trans.rollback();
			throw new SQLException(t.getMessage());
		}
		finally
		{
		    XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * 
	 * Saves a simulator and its internal tags to the database. If the 
	 * instance already exists in the database, its configuration is 
	 * overwritten.
	 *
	 * @param simulator the simulator configuration to save.
	 * @throws SQLException
	 */
	public static void save(final Simulator simulator) throws SQLException
	{	    
		final String name = simulator.getInstanceName();
		
		if (LOG.isDebugEnabled())
			LOG.debug(
				"SimulatorDAO:: save:: saving instance "
				+ name);
		
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try
		{
		    // Everything below runs after this transaction begins. The existing configuration is
		    // removed first so the insert calls that follow rebuild it from scratch.
		    trans.begin(); // get working transaction
            conn = XMIIDataSource.getConnection();
            // delete the existing configuration of the instance
            deleteInstance(name);
			
			final TagCollection tCollection = simulator.getTagCollection();
			if (tCollection != null)
			{
				Tag[] tags = tCollection.getTags();
				if (LOG.isDebugEnabled())
					LOG.debug(
						"SimulatorDAO:: save:: Inserting tags for simulator instance "
						+ name);
				
				for (int x = 0; x < tags.length; x++)
				{				    
				    // Each insertTag also adds the tag to AllTags, so that group is filled here.
				    SimulatorDAO.insertTag(tags[x]);
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
					LOG.debug(
						"SimulatorDAO:: save:: no tag collection to save for instance " +
						name);
			}
			
			final GroupCollection gCollection = simulator.getGroupCollection();
			if (gCollection != null)
			{
				TagGroup[] groups = gCollection.getGroups();
				for (int x = 0; x < groups.length; x++)
				{
					// AllTags is skipped, matched without regard to case, because insertTag has
					// already filled it. Inserting it again would duplicate its rows.
					if (groups[x].getName().equalsIgnoreCase(ALL_TAGS) == 
						false)
					{
						SimulatorDAO.insertGroup(groups[x], name);
					}
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
					LOG.debug(
						"SimulatorDAO:: save:: no tag groups to save for instance " +
						name);
			}
            // The commit runs only after every tag and group above was written without an
            // exception.
            trans.commit();
		}
		catch (Throwable t)
		{
		    trans.rollback();

			throw new SQLException(t.getMessage());
		}
		finally	
		{
            XMIIDataSource.close(conn);
		}
	}

	/**
	 * 
	 * Updates a tag group for the specified instances. The specified group is 
	 * deleted and re-inserted.
	 *
	 * @param group the group to update.
	 * @param instanceName the instance that the group belongs to.
	 * @throws SQLException
	 */
	public static final void updateGroup(
		final TagGroup group,
		final String instanceName)
		throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
		try
		{
		    trans.begin(); // get a new transaction
            conn = XMIIDataSource.getConnection();
            String groupName = group.getName();
    
            // delete the old group
            if (LOG.isDebugEnabled())
                LOG.debug(
                    "SimulatorDAO:: updateGroup:: Updating group "
                        + groupName
                        + " for simulator instance "
                        + instanceName);
            // The group is replaced by deleting all its rows and inserting the current tag names,
            // so members removed from the group disappear.
            stmt = conn.prepareStatement("DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName = ? AND GroupName = ?");
            stmt.setString(1, instanceName);
            stmt.setString(2, groupName);
            stmt.executeUpdate();

			// insert a new version of the group
			SimulatorDAO.insertGroup(group, instanceName);
            trans.commit(); // commit transaction
		}
		catch (Throwable t)
		{
		    trans.rollback();
		    throw new SQLException(t.getMessage());
		}
		finally
		{
		    XMIIDataSource.close(conn, stmt);
			
		}
	}

	/**
	 * Deletes a group of given instance name.
	 * 
	 * @param group the group to delete.
	 * @param instanceName The name of the simulator instance that the group belongs to.
	 * @throws SQLException
	 */
	public static final void deleteGroup(
		final TagGroup group,
		final String instanceName)
		throws SQLException
	{
	    DBCTX ctx = null;
		try
		{
			ctx = new DBCTX();
			Connection conn = ctx.getConnection();
			conn.setAutoCommit(false);
			
			final String groupName = group.getName();
			if (LOG.isDebugEnabled())
				LOG.debug(
					"SimulatorDAO:: deleteGroup:: Deleting group "
					+ groupName
					+ " from simulator instance "
					+ instanceName);
			// do not delete all groups group.
			if (groupName.equalsIgnoreCase(ALL_TAGS) == false)
			{
				Object sqlStmt = SimulatorDAO_SJStatements.getSqlStatement(ctx, 21);
				ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
				ExecutionContext execCtx = ctx.getExecutionContext();
				RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
				try
				{
					stmt.setString(1, instanceName);
					stmt.setString(2, groupName);
					execCtx.executeUpdate();
				}
				finally
				{
					execCtx.releaseStatement();
				}
			}
			
			ctx.getConnection().commit();
		}
		catch (Throwable t)
		{
			ctx.getConnection().rollback();
			throw new SQLException(t.getMessage());
		}
		finally
		{
			if (ctx != null)
			{
				ctx.close();
			}            		
		}
	}
}
