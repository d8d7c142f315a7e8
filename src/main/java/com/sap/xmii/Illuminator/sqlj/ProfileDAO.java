/*
 * Reads and writes rows of the XMII_PROFILES table, each keyed by a profile type and name and
 * holding an XML byte payload plus created and modified stamps. The select, get, update and insert
 * methods run numbered statements from ProfileDAO_SJStatements through a DBCTX: they register the
 * statement on the context's execution context, bind parameters in SQL order, and release the
 * statement before reading results. Each call opens its own DBCTX and closes it in a finally
 * block. getProfileRolesOrUsers and delete instead use a plain JDBC connection from
 * XMIIDataSource. Calls share no state beyond the logger and the cached statements.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.system.ProfileInfo;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTStatement;

public class ProfileDAO
{
	private static Logger LOG = new Logger(ProfileDAO.class);

//#sql static { SELECT profiletype, name, xmldata, created, createdby, modified, modifiedby FROM
//									XMII_PROFILES };
	public static ProfileInfo[] select() throws SQLException {
		// Rows are collected here first so they can be returned as a typed array; an empty table
		// yields a zero-length array.
		List list = new ArrayList();
		DBCTX ctx = null;
		{
			ResultSetIterator iter = null;
			try {
				ctx = new DBCTX();

				{
					// declare result set variables
					ResultSet ib;

					// Statement 0 is the unfiltered select. The fake context ties that cached
					// statement to ctx so the execution context can register it.
					ConnectionContext dummyCtx = ConnectionContextFactory
							.createFakeContext(ctx,
									ProfileDAO_SJStatements.getSqlStatement(ctx,
											0));
					{
						ExecutionContext execCtx = ctx.getExecutionContext();
						{
							// positioned iterator init 1
							execCtx.registerStatement(dummyCtx, null, 0);
							try {
								// positioned iterator init 2

								iter = new ResultSetIterImpl(
										execCtx.executeQuery());

							} finally {
								// The statement is released whether or not executeQuery throws,
								// and this happens before any rows are read; the iterator keeps
								// the result set readable.
								execCtx.releaseStatement();
							}
							ib = iter.getResultSet();

						}
					}

					// Each row becomes one ProfileInfo through populate, which reads columns by
					// position, so the column order of statement 0 must stay in step with it.
					while (ib.next()) {
						// inline populate
						{
							ProfileInfo item = populate(ib);
							list.add(item);
						}
					}
					iter.close();
				}
			} finally {
				// ctx is still null if its constructor threw, so the close is guarded.
				if (ctx != null)
					ctx.close();
			}
		}
		return (ProfileInfo[]) list.toArray(new ProfileInfo[0]);
	}

//#sql static { SELECT XMLData FROM XMII_PROFILES WHERE ProfileType = :(type) and Name = :(name) };
	public static final byte[] get(String type, String name) throws SQLException {
		// Stays null when no row matches, so an unknown type and name gives the caller null rather
		// than an exception.
		byte[] xml = null;
		DBCTX ctx = null;
		{
			ResultSetIterator iter = null;
			try {
				ctx = new DBCTX();
				{
					// declare result set variables
					ResultSet rb;

					{
						// indirection declarations
						String __sJT_3 = type;
						String __sJT_4 = name;

						// Statement 1 selects XMLData by type and name; its two placeholders are
						// bound below in that order.
						ConnectionContext dummyCtx = ConnectionContextFactory
								.createFakeContext(
										ctx,
										ProfileDAO_SJStatements
												.getSqlStatement(ctx, 1));
						ExecutionContext execCtx = ctx.getExecutionContext();
						{
							// positioned iterator init 1
							RTStatement stmt = execCtx.registerStatement(
									dummyCtx, null, 0);
							try {
								// positioned iterator init 2

								stmt.setString(1, __sJT_3);
								stmt.setString(2, __sJT_4);
								iter = new ResultSetIterImpl(
										execCtx.executeQuery());

							} finally {
								execCtx.releaseStatement();
							}
							rb = iter.getResultSet();

						}

					}

					// Only the first row is read; any further rows with the same type and name are
					// ignored.
					if (rb.next()) {
						// inline populate
						{
							xml = rb.getBytes(1);
						}
					}

					iter.close();
				}
			} finally {
				if (ctx != null)
					ctx.close();
			}
		}

		return (xml);
	}

//#sql static {UPDATE XMII_PROFILES SET XMLData = :(xml), Modified = :(now),
//								ModifiedBy = :(username) WHERE ProfileType = :(type) and
//								Name = :(name)};
	public static final void update(String type, String name, byte[] xml, String username) throws SQLException {
		// The current time is taken once and written as the Modified stamp.
		Timestamp now = new Timestamp(new Date().getTime());
		DBCTX ctx = null;
		{
			try {
				ctx = new DBCTX();
				{
					// indirection declarations
					byte[] __sJT_5 = xml;
					Timestamp __sJT_6 = now;
					String __sJT_7 = username;
					String __sJT_8 = type;
					String __sJT_9 = name;

					ConnectionContext dummyCtx = ConnectionContextFactory
							.createFakeContext(ctx,
									ProfileDAO_SJStatements.getSqlStatement(
											ctx, 2));
					ExecutionContext execCtx = ctx.getExecutionContext();

					// Parameters 1 to 5 follow the placeholder order of statement 2: XMLData,
					// Modified and ModifiedBy, then type and name for the WHERE clause. Reordering
					// them would write key values into the data columns.
					RTStatement stmt = execCtx.registerStatement(dummyCtx,
							null, 0);
					try {

						stmt.setBytes(1, __sJT_5);
						stmt.setTimestamp(2, __sJT_6);
						stmt.setString(3, __sJT_7);
						stmt.setString(4, __sJT_8);
						stmt.setString(5, __sJT_9);
						// The affected row count is not read, so updating a type and name with no
						// row completes without error and changes nothing.
						execCtx.executeUpdate();
					} finally {
						execCtx.releaseStatement();
					}

				}
			} finally {
				if (ctx != null)
					ctx.close();
			}
		}
	}

//#sql static { INSERT INTO XMII_PROFILES(ProfileType, Name, XMLData, Created, CreatedBy)
//								VALUES(:(type), :(name), :(xml), :(now), :(username)) };
	public static final void insert(String type, String name, byte[] xml, String username) throws SQLException {
		// now becomes the Created stamp; statement 3 leaves Modified and ModifiedBy unset.
		Timestamp now = new Timestamp(new Date().getTime());
		DBCTX ctx = null;
		{
			try {
				ctx = new DBCTX();
				{
					// indirection declarations
					String __sJT_10 = type;
					String __sJT_11 = name;
					byte[] __sJT_12 = xml;
					Timestamp __sJT_13 = now;
					String __sJT_14 = username;

					ConnectionContext dummyCtx = ConnectionContextFactory
							.createFakeContext(ctx,
									ProfileDAO_SJStatements.getSqlStatement(
											ctx, 3));
					ExecutionContext execCtx = ctx.getExecutionContext();

					RTStatement stmt = execCtx.registerStatement(dummyCtx,
							null, 0);
					try {

						// The binding order matches statement 3's column list: type, name,
						// XMLData, Created, CreatedBy.
						stmt.setString(1, __sJT_10);
						stmt.setString(2, __sJT_11);
						stmt.setBytes(3, __sJT_12);
						stmt.setTimestamp(4, __sJT_13);
						stmt.setString(5, __sJT_14);
						execCtx.executeUpdate();
					} finally {
						execCtx.releaseStatement();
					}

				}
			} finally {
				if (ctx != null)
					ctx.close();
			}
		}
	}

	/**
	 * Used to populate roles and users from the profile repository.
	 */
	public static final String[] getProfileRolesOrUsers(String profileType)
	throws Exception {
		// Collects the NAME of every row whose PROFILETYPE equals profileType, in the order the
		// driver returns them; if nothing matches, the result is an empty array.
		List<String> list = new ArrayList<String>();
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			con = XMIIDataSource.getConnection();
			String statement = "SELECT NAME FROM XMII_PROFILES WHERE PROFILETYPE = ?";
		
			PreparedStatement stmt = con
			.prepareStatement(statement);
			st = stmt;
			stmt.setString(1, profileType);
			rs = stmt.executeQuery();

			while (rs.next()) {
				list.add(rs.getString(1));
			}

		} finally {
			// The connection, statement and result set are all handed back here, whether the query
			// succeeds or throws.
			XMIIDataSource.close(con, st, rs);
		}

		return list.toArray(new String[] {});
	}
	
	/**
	 * Removes the row matching both type and name through plain JDBC. A ServiceLocatorException
	 * raised in the try block is logged and rethrown as an SQLException carrying its message, so
	 * callers only have to handle SQLException.
	 */
	public static final void delete(String type, String name) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_PROFILES WHERE PROFILETYPE = ? AND NAME = ?");
			stmt.setString(1, type);
			stmt.setString(2, name);
			stmt.executeUpdate();
			stmt.close();
		}
		catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Maps one row of statement 0 by column position: columns 1 to 3 go to the constructor as
	 * type, name and XML data, 4 and 5 become the created stamp and user, and 6 and 7 become the
	 * modified stamp and user.
	 */
	private static ProfileInfo populate(ResultSet rs) throws SQLException {
		ProfileInfo info = new ProfileInfo(rs.getString(1), rs.getString(2), rs.getBytes(3));
		info.setCreated(rs.getTimestamp(4), rs.getString(5));
		info.setModified(rs.getTimestamp(6), rs.getString(7));
		return info;
	}

}
