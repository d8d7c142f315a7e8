/*
 * Stores and loads PDF font configurations in the XMII_PDF_FONTS table, one row per configuration
 * name holding the font file bytes and its creator. Each public method opens its own DBCTX on the
 * application data source and fetches a shared pre-prepared statement by index from
 * FontsDAO_SJStatements. It registers that statement with the context's ExecutionContext, binds
 * parameters and runs it, then releases the statement in a finally block before reading rows. The
 * context is closed in the outer finally whenever it was opened. populate turns one row of the
 * six-column select into a FontInfo. Reads give null or empty results when nothing matches, but
 * error handling differs per method.
 */
package com.sap.xmii.sqlj;

import com.sap.lhcommon.io.FileUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.fonts.FontInfo;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * The <code>FontsDAO</code> class is the Data Access Object for getting font
 * information
 * 
 * 
 * 
 */
public class FontsDAO {

	/** The Logger for this class */
	private static final Logger LOG = new Logger(FontsDAO.class);

	/**
	 * Gets the font with the specified name.
	 * 
	 * @param configName
	 *            the name of the configuration.
	 * @return the queried font or null if not available.
	 * @throws SQLException
	 *             on SQL errors.
	 */
	public static FontInfo getFont(String configName) throws SQLException {
		// Returns the configuration named configName, or null when no row matches or anything
		// fails. Every Exception, including a failed connection, is logged as a warning and not
		// rethrown, so the declared SQLException never reaches the caller.
		FontInfo font = null;
		DBCTX ctx = null;
		ResultSetIterImpl iter = null;
		try {
            ctx = new DBCTX();
            
            {
                // Index 0 is the select by CONFIGNAME; the index must match the statement's
                // position in FontsDAO_SJStatements, or a different statement runs.
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,0);
                ConnectionContext dummyCtx = null;
                // registerStatement below is given this wrapped context, which carries the
                // pre-prepared statement, not ctx itself.
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = configName;
                // The statement is released in the finally below even if binding or execution
                // fails; the rows are read through iter only after that release.
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
               	{
                    __sJT_st.setString(1,(String)__sJT_2);
                    RTResultSet __sJT_result = execCtx.executeQuery();
                    
                    iter = new ResultSetIterImpl(__sJT_result);
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
            
            ResultSet rs = ((ResultSetIterator)(iter)).getResultSet();
            // Only the first matching row becomes the result.
            if(rs.next()) { font = populate(rs); }
            ((ResultSetIterator)(iter)).close();
            
		} catch (Exception e) {
			LOG.warn("Unable to load font with name " + configName, e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return font;
	}

	/**
	 * Gets the list of configured fonts
	 * 
	 * @return the list of configured fonts.
	 * @throws SQLException
	 *             on SQL errors.
	 */
	public static List getConfiguredFonts() throws SQLException {
		// Returns every configuration as a FontInfo in whatever order the database yields, since
		// the select has no ORDER BY; an empty table gives an empty list. Unlike getFont, errors
		// propagate to the caller.
		List result = new ArrayList();
		DBCTX ctx = null;
		ResultSetIterImpl iter = null;
		try {
			ctx = new DBCTX();
            {
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,1);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    RTResultSet __sJT_result = execCtx.executeQuery();
                    
                    iter = new ResultSetIterImpl(__sJT_result);
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
            
            ResultSet rs = ((ResultSetIterator)(iter)).getResultSet();
			while (rs.next()) {
				result.add(populate(rs));
			}
			((ResultSetIterator)(iter)).close();
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return result;
	}

	/**
	 * Take the data from the given fontFile, and store it as a new
	 * configuration.
	 * 
	 * @param fontFile
	 *            the font file
	 * @param username
	 *            the user creating the configuration
	 * @throws SQLException
	 *             for sql errors
	 */
	public static void insert(File fontFile, String username) throws SQLException {
		DBCTX ctx = null;
		try {
			ctx = new DBCTX();
			ctx.getConnection();

			// the values
			final Timestamp now = new Timestamp(new Date().getTime());
			// The file name is used as both CONFIGNAME and FONTNAME of the new row, so the font is
			// later found by its file name.
			final String name = fontFile.getName();
			// Fonts stored here are always flagged embedded, which populate reads back as true.
			final String embedded = "Y";

			// ensure the font is not already there
            {
                // Index 2 deletes any row already stored under this name, so storing the same file
                // again replaces the old configuration instead of adding a second row.
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,2);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = name;
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    __sJT_st.setString(1,(String)__sJT_2);
                    int __sJT_rowsAffected = execCtx.executeUpdate();
                    
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
            

			// convert the file to bytes
			final byte[] bites = FileUtil.getFileAsBytes(fontFile);

			// create the font
            {
                // Index 3 is the insert: parameters 1 to 6 fill ConfigName, FontName, Embedded,
                // FontFile, Created and CreatedBy, while Encoding is fixed in the SQL text.
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,3);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = name;
                Object __sJT_3 = name;
                Object __sJT_4 = embedded;
                Object __sJT_5 = bites;
                Object __sJT_6 = now;
                Object __sJT_7 = username;
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    __sJT_st.setString(1,(String)__sJT_2);
                    __sJT_st.setString(2,(String)__sJT_3);
                    __sJT_st.setString(3,(String)__sJT_4);
                    __sJT_st.setBytes(4,(byte[])__sJT_5);
                    __sJT_st.setTimestamp(5,(Timestamp)__sJT_6);
                    __sJT_st.setString(6,(String)__sJT_7);
                    int __sJT_rowsAffected = execCtx.executeUpdate();
                    
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            

		} catch (Throwable t) {
			// Any failure, including reading the file, is rethrown as a SQLException carrying only
			// the original message, without its type or stack trace.
			throw new SQLException(t.getMessage());
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Deletes the given font configuration from the repository.
	 * 
	 * @param name
	 *            the name of the font to be deleted.
	 */
	public static void delete(String name) throws SQLException {
		// Removes the configuration whose CONFIGNAME equals name through statement index 4; a name
		// with no row deletes nothing and raises no error.
		DBCTX ctx = null;
		try {
			ctx = new DBCTX();
			ctx.getConnection();
            {
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,4);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = name;
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    __sJT_st.setString(1,(String)__sJT_2);
                    int __sJT_rowsAffected = execCtx.executeUpdate();
                    
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
		} catch (Throwable t) {
			throw new SQLException(t.getMessage());
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Gets a list of all configured font names.
	 * 
	 * @return a list of strings.
	 * @throws SQLException
	 *             for sql errors.
	 */
	public static List getConfiguredFontNames() throws SQLException {
		// Returns only the CONFIGNAME of every row, as strings, through statement index 5.
		List result = new ArrayList();
		DBCTX ctx = null;
		ResultSetIterImpl iter = null;
		try {
			ctx = new DBCTX();
            {
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,5);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    RTResultSet __sJT_result = execCtx.executeQuery();
                    
                    iter = new ResultSetIterImpl(__sJT_result);
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
            
            ResultSet rs = ((ResultSetIterator)(iter)).getResultSet();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			((ResultSetIterator)(iter)).close();
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return result;
	}

	/**
	 * Get the font file as a byte array
	 * 
	 * @param configurationName
	 *            the configuration name
	 * @return the byte content of the file
	 * @throws SQLException
	 *             for sql errors
	 */
	public static byte[] getFontFile(String configurationName)
			throws SQLException {
		// Returns the stored font file bytes for the configuration through statement index 6, or
		// null when no row matches.
		DBCTX ctx = null;
		byte[] content = null;
		try {
			ctx = new DBCTX();
			ResultSetIterImpl iter = null;
            {
                Object sqlStmt = FontsDAO_SJStatements.getSqlStatement(ctx,6);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = configurationName;
                RTStatement __sJT_st = execCtx.registerStatement(dummyCtx, null, 0);
                try
                {
                    __sJT_st.setString(1,(String)__sJT_2);
                    RTResultSet __sJT_result = execCtx.executeQuery();
                    
                    iter = new ResultSetIterImpl(__sJT_result);
                }
                finally
                {
                    execCtx.releaseStatement();
                }
            }
            
            
            ResultSet rs = ((ResultSetIterator)(iter)).getResultSet();
			if (rs.next())
				content = rs.getBytes(1);
			((ResultSetIterator)(iter)).close();
		} catch (Throwable t) {
			// Wrapped as in insert, so only the message of the original failure survives.
			throw new SQLException(t.getMessage());
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return content;
	}

	/**
	 * Helper method to populate the bean with the collected info.
	 * 
	 * @param rs
	 *            the result set
	 * @return the populated bean
	 * @throws SQLException
	 *             for sql errors
	 */
	private static FontInfo populate(ResultSet rs) throws SQLException {
		// Columns are read by position, so they must follow the order CONFIGNAME, FONTNAME,
		// ENCODING, EMBEDDED, CREATED, CREATEDBY used by statements 0 and 1.
		FontInfo font = new FontInfo();
		font.setConfigName(rs.getString(1));
		font.setFontName(rs.getString(2));
		font.setEncoding(rs.getString(3));
		final String embedded = rs.getString(4);
		// "Y" or "y" gives true; null or any other value gives false.
		font.setEmbedded(embedded != null && embedded.equalsIgnoreCase("Y"));
		font.setCreated(rs.getTimestamp(5));
		font.setCreatedBy(rs.getString(6));
		return font;
	}
}
