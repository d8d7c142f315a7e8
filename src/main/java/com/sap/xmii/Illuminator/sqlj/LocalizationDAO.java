/*
 * Reads and writes rows of the XMII_Localization table, where each row holds a locale, a key name
 * and a text value. Every method is static and obtains its own connection for the call. Some
 * methods run prebuilt SQLJ statements, picked by index, through a DBCTX context: they register
 * the statement on its execution context, bind parameters, execute it and then release it. The
 * others use JDBC prepared statements taken from XMIIDataSource. The update and saveTranslations
 * methods wrap their delete and insert steps in a JTAHandler transaction, commit at the end and
 * roll back when a statement fails.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.DuplicateKeyException;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/************************************************************************************
 * The access class for the localization tables in the database.
 ***********************************************************************************/
public class LocalizationDAO
{
	/**
	 * Used to report the failures that the methods swallow or rethrow; it is the only static state
	 * in the class.
	 */
	private static final Logger        LOG = new Logger( LocalizationDAO.class );

	/**
	 * Runs prebuilt SQLJ statement 0 and builds a Locale from the first column of each row, using
	 * that string as the language. An SQLException is logged rather than thrown, so the caller
	 * gets the locales read before the failure, possibly an empty array but never null.
	 */
	public static final Locale[] getLocales()
	{
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		ArrayList list = new ArrayList();
		try {
			ctx = (new com.sap.xmii.sqlj.DBCTX());
			Object sqlStmt = LocalizationDAO_SJStatements.getSqlStatement(ctx, 0);
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
			ExecutionContext execCtx = ctx.getExecutionContext();
			// The releaseStatement in the finally below pairs with this registration, so the
			// release happens even when executeQuery throws.
			execCtx.registerStatement(dummyCtx, null, 0);
			ResultSetIterImpl impl;
			try {
				RTResultSet result = execCtx.executeQuery();
				impl = new ResultSetIterImpl(result);
			} finally {
				execCtx.releaseStatement();
			}
			ResultSet rs = impl.getResultSet();
			while (rs.next()) {
				String lang = rs.getString(1);
				try
				{
					// The single-argument constructor makes a language-only locale, so a row
					// holding "de" gives a Locale with language "de" and no country. A null column
					// makes the constructor throw NullPointerException, which is logged and
					// skipped like any other row that fails.
					list.add(new Locale(lang));
				}
				catch(Throwable t)
				{
					LOG.error( "Unable to load locale " + lang + ", " + t );
				}
			}
			impl.close();
		} catch (java.sql.SQLException sqle) {
			LOG.error( "Unable to load locales for user localization", sqle );
		} finally {
			// Closing is attempted even after a failure, and any exception from close is ignored
			// so it cannot replace the result being returned.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ex) {}
			}
		}
		return (Locale[]) list.toArray(new Locale[0]);
	}

	/* *******************************************************************************
	 * getKeyNames
	 *********************************************************************************
	 * Return all key names for the localization
	 *********************************************************************************/
	public static final List getKeyNames()
	{
		// Runs prebuilt SQLJ statement 1 and collects column 1 of every row as a string, in the
		// order the rows arrive, keeping duplicates and nulls as returned. An SQLException is
		// logged and the names read so far are returned, so an empty list can mean either no keys
		// or a failed query.
		List names = new ArrayList();
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		try {
			ctx = (new com.sap.xmii.sqlj.DBCTX());
			Object sqlStmt = LocalizationDAO_SJStatements.getSqlStatement(ctx, 1);
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
			ExecutionContext execCtx = ctx.getExecutionContext();
			execCtx.registerStatement(dummyCtx, null, 0);
			ResultSetIterImpl impl;
			try {
				RTResultSet result = execCtx.executeQuery();
				impl = new ResultSetIterImpl(result);
			} finally {
				execCtx.releaseStatement();
			}
			ResultSet rs = impl.getResultSet();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
			impl.close();
		} catch (java.sql.SQLException sqle) {
			LOG.error( "Unable to load localization keynames", sqle );
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ex) {}
			}
		}
		return names;
	}


	/* *******************************************************************************
	 * getAllTranslations
	 *********************************************************************************
	 * Returns all the resources in StringResources object
	 *********************************************************************************/
	public static final StringResources getAllTranslations() throws SQLException
	{
		// Groups every row into one Properties object per locale inside the StringResources, keyed
		// by the locale string. For example, rows (en,A,x), (en,B,y) and (fr,A,z) give en -> {A=x,
		// B=y} and fr -> {A=z}.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;
		StringResources strRes = new StringResources();
		try
		{
			conn = XMIIDataSource.getConnection();
			sql = "SELECT LOCALE,KEYNAME,TEXTVALUE FROM XMII_Localization "
					+ "ORDER BY LOCALE,KEYNAME";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String locale = rs.getString(1);
				String keyName = rs.getString(2);
				String textValue = rs.getString(3);
				Properties props = null;
				// Reuses the Properties already stored for this locale, or starts a new one on the
				// locale's first row. Putting it back each time is needed for a new entry and
				// harmless for an existing one.
				Object obj = strRes.get(locale);
				if (obj == null)
				{
					props = new Properties();
				}
				else
				{
					props = (Properties) obj;
				}
				// Properties rejects null keys and values, so a row with a null KEYNAME or
				// TEXTVALUE ends the method with a NullPointerException.
				props.put(keyName, textValue);
				strRes.put(locale, props);
			}
		}
		catch (ServiceLocatorException e)
		{
			// A failed data-source lookup is logged and rethrown as an SQLException carrying only
			// its message, so callers deal with a single exception type.
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(conn);
		}
		return strRes;
	}

	/* *******************************************************************************
	 * select
	 *********************************************************************************
	 * select a single language and store it in a StringResources Object.
	 *
	 * @param language string for language to find
	 * @return StringResources.
	 *********************************************************************************/
	public static final StringResources select(String language) throws SQLException
	{
		// Tags the result with the requested language before querying, so even an empty result
		// still reports which language was asked for.
		StringResources resources = new StringResources();
		resources.setLanguage(language);
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		
		try {
			ctx = (new com.sap.xmii.sqlj.DBCTX());
			// Prebuilt SQLJ statement 2 takes the language as its only parameter. Each returned
			// row adds column 1 as the key and column 2 as the text through StringResources.put.
			Object sqlStmt = LocalizationDAO_SJStatements.getSqlStatement(ctx, 2);
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
			ExecutionContext execCtx = ctx.getExecutionContext();
			String languageValue=language;
			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			ResultSetIterImpl impl;
			try {
				stmt.setString(1, languageValue);
				RTResultSet result = execCtx.executeQuery();
				impl = new ResultSetIterImpl(result);
			} finally {
				execCtx.releaseStatement();
			}
			ResultSet rs = impl.getResultSet();
			while (rs.next()) {
				resources.put(rs.getString(1), rs.getString(2));
			}
			impl.close();
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
		return resources;
	}

	/* *******************************************************************************
	 * update
	 *********************************************************************************
	 * either updates or delete values from the database.
	 * if value is null or empty, record will be deleted. Otherwise
	 * record will be updated.
	 *
	 *@param language
	 *@param name
	 *@param value
	 *********************************************************************************/
	public static final void update(String language, String name, String value) throws SQLException
	{
		// Deleting before inserting means the insert never meets an existing row for the same
		// locale and key. Both steps share one transaction, so a failed insert also undoes the
		// delete.
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		PreparedStatement stmt1 = null;  // deletion statement
		PreparedStatement stmt2 = null;  // insertion statement
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt1 = conn.prepareStatement("DELETE FROM XMII_Localization WHERE Locale = ? and KeyName = ?");
			stmt1.setString(1, language);
			stmt1.setString(2, name);
			stmt1.executeUpdate();
			if ( !StringUtil.isNullOrEmpty(value) ) {
				stmt2 = conn.prepareStatement("INSERT INTO XMII_Localization (Locale, KeyName, TextValue) VALUES (?, ?, ?)");
				stmt2.setString(1, language);
				stmt2.setString(2, name);
				stmt2.setString(3, value);
				stmt2.executeUpdate();
			
			}
		    trans.commit();
		} catch (Throwable t) {
		    // Any failure, runtime errors included, rolls back the transaction and is rethrown as
		    // an SQLException that keeps only the original message.
		    trans.rollback();
		    throw new SQLException( t.getMessage() );
		} finally	{
			// stmt2 stays null when no insert ran. It is closed in a separate call with no
			// connection, because conn is handed over together with stmt1.
			XMIIDataSource.close( conn, stmt1 );
			XMIIDataSource.close( null, stmt2 );
		}
	}


	/* *******************************************************************************
	 * delete
	 *********************************************************************************
	 * deletes language / key combination
	 *********************************************************************************/
	public static final void delete(String language, String name) throws SQLException
	{
		// Runs prebuilt SQLJ statement 5 with the language and the key bound as parameters 1 and
		// 2, outside any transaction. The affected-row count is not checked, so deleting a pair
		// that does not exist is silent.
		DBCTX ctx = null;
		try {
			ctx = (new com.sap.xmii.sqlj.DBCTX());
			Object sqlStmt = LocalizationDAO_SJStatements.getSqlStatement(ctx, 5);
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
			ExecutionContext execCtx = ctx.getExecutionContext();
			String languageValue=language;
			String nameValue=name;
			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			try {
				stmt.setString(1, languageValue);
				stmt.setString(2, nameValue);
				execCtx.executeUpdate();
			} finally {
				execCtx.releaseStatement();
			}
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}




	/* *******************************************************************************
	 * delete
	 *********************************************************************************
	 * deletes the key in all languages
	 *********************************************************************************/
	public static final void delete(String key) throws SQLException
	{
		// Runs prebuilt SQLJ statement 6 with the key as its only parameter and no transaction.
		// Errors from the update or from closing the context reach the caller.
		DBCTX ctx = null;
		try {
			ctx = (new com.sap.xmii.sqlj.DBCTX());
			Object sqlStmt = LocalizationDAO_SJStatements.getSqlStatement(ctx, 6);
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
			ExecutionContext execCtx = ctx.getExecutionContext();
			String keyValue=key;
			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			try {
				stmt.setString(1, keyValue);
				execCtx.executeUpdate();
			} finally {
				execCtx.releaseStatement();
			}
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}

	/********************************************************************
	* Method :      getTranslationsForKey()
	*
	* @return HashMap map containing the translation text for each language
	* @param keyName string for name of key to find
	*********************************************************************/
	public final static Map<String, String> getTranslationsForKey(String keyName)
	throws SQLException
	{
		// A null or empty key returns an empty map without opening a connection. Otherwise the key
		// is trimmed before matching, so " A " finds rows stored under "A". Each row maps its
		// locale to its text, and if two rows share a locale the later one wins because
		// HashMap.put overwrites.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<String, String> translationMap = new HashMap<String, String>();
		try
		{
			if (!StringUtil.isNullOrEmpty(keyName))
			{
				conn = XMIIDataSource.getConnection();
				String sql = null;
				sql = "SELECT Locale, TextValue FROM XMII_Localization "
						+ "WHERE KeyName = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, keyName.trim());
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					translationMap.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		}
		finally
		{
			// Closes the connection, statement and result set together; all three are still null
			// when the key was empty.
			XMIIDataSource.close(conn, pstmt, rs);
		}
		return translationMap;
	}

	/********************************************************************
	* Method :      getTranslations()
	*
	* @return HashMap map containing the translation text for each language
	* @param keyName string for name of key to find
	*********************************************************************/
	public final static Map<String, String> getTranslations(String keyName)
	throws SQLException
	{
		// Builds the same locale-to-text map as getTranslationsForKey, with the same trimming and
		// the same empty-key rule.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<String, String> translationMap = new HashMap<String, String>();
		try
		{
			if (!StringUtil.isNullOrEmpty(keyName))
			{
				conn = XMIIDataSource.getConnection();
				String sql = null;
				sql = "SELECT Locale, TextValue FROM XMII_Localization "
						+ "WHERE KeyName = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, keyName.trim());
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					translationMap.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(conn);
		}
		return translationMap;
	}

	/********************************************************************
	* Method :      saveTranslations()
	*
	* @param translateMap Map containing the languages and text translations
	* @param newDesc key name to store the translations under
	* @param oldDesc key name whose translations are removed first
	*
	*********************************************************************/
	public final static void saveTranslations(String newDesc,
			String oldDesc, Map<String, String> translateMap) throws SQLException
	{
		// Moves or renames a key's translations in one transaction. Every row under the trimmed
		// old key is deleted, then each map entry is inserted as (locale, trimmed new key, text).
		// Either step is skipped when its key is null or empty, so an empty newDesc turns the call
		// into a plain delete.
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		PreparedStatement pstmt = null;
		
		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			String sql = null;
			if (!StringUtil.isNullOrEmpty(oldDesc))
			{
				sql = "DELETE FROM XMII_Localization WHERE KeyName = ?";
				try
				{
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, oldDesc.trim());
					pstmt.executeUpdate();
				}
				finally
				{
					// The delete statement is closed at once so that pstmt can hold the insert
					// statement next.
					XMIIDataSource.close(null,pstmt);
				}
			}
			if (!StringUtil.isNullOrEmpty(newDesc))
			{
				// save the new text
				sql = "INSERT INTO XMII_Localization "
						+ "(Locale, KeyName, TextValue) VALUES (?, ?, ?)";
				pstmt = conn.prepareStatement(sql);
				// translateMap must be non-null on this path; each entry's key is the locale and
				// its value is the text.
				Iterator<Map.Entry<String, String>> translateMapItr = translateMap.entrySet().iterator();
				Map.Entry<String, String> translateEntry = null;
				
				while (translateMapItr.hasNext())
				{
					translateEntry = translateMapItr.next();
					String key = translateEntry.getKey();
					String value = translateEntry.getValue();
					try
					{
						pstmt.setString(1, key);
						pstmt.setString(2, newDesc.trim());
						pstmt.setString(3, value);
						pstmt.executeUpdate();
					}
					catch (DuplicateKeyException de)
					{
						// When an insert meets an existing row for the same locale and new key,
						// that row is deleted and the insert repeated, so the map's text wins.
						// This happens when newDesc already had rows and oldDesc named another key
						// or was empty.
						sql = "DELETE FROM XMII_Localization WHERE Locale = ? "
								+ "AND KeyName = ?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, key);
						pstmt.setString(2, newDesc.trim());
						pstmt.executeUpdate();
						XMIIDataSource.close(null,pstmt);
						sql = "INSERT INTO XMII_Localization "
							+ "(Locale, KeyName, TextValue) VALUES (?, ?, ?)";
						// pstmt now holds this fresh insert with the same SQL, so the entries that
						// follow keep using it.
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, key);
						pstmt.setString(2, newDesc.trim());
						pstmt.setString(3, value);
						pstmt.executeUpdate();
					}
				}
			}
			// Other SQLExceptions roll the transaction back before leaving.
			trans.commit();
		}
		catch (ServiceLocatorException e)
		{
			// A data-source lookup failure is rethrown as an SQLException without calling
			// rollback.
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		}
		catch (SQLException e)
		{
			// Any SQL failure, including one inside the duplicate-key retry, rolls back every
			// delete and insert done so far.
			trans.rollback();
			throw e;
		}
		finally
		{
			XMIIDataSource.close(conn,pstmt);
		}
	}

	/********************************************************************
	* Method :      saveTranslations()
	*
	* @param translateMap Map containing the languages and text translations
	* @param keyName The key name to set the translation texts.
	*********************************************************************/
	public final static void saveTranslations(String keyName,
			Map<String, String> translateMap) throws SQLException
	{
		// Replaces all translations of one key in one transaction: rows under the trimmed key are
		// deleted, then each map entry is inserted as (locale, key, text). A null or empty keyName
		// still begins and commits the transaction but changes nothing. Unlike the three-argument
		// form, a failing insert is not retried, and an SQLException undoes the delete as well.
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		PreparedStatement pstmt = null;
		
		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			if (!StringUtil.isNullOrEmpty(keyName))
			{
				// delete from the DB first
				String sql = "DELETE FROM XMII_Localization WHERE KeyName = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, keyName.trim());
				pstmt.executeUpdate();
				// save the new text
				sql = "INSERT INTO XMII_Localization "
						+ "(Locale, KeyName, TextValue) VALUES (?, ?, ?)";
				pstmt = conn.prepareStatement(sql);
				Iterator<Map.Entry<String, String>> translateMapItr = translateMap.entrySet().iterator();
				Map.Entry<String, String> translateEntry = null;
				
				while (translateMapItr.hasNext())
				{
					translateEntry = translateMapItr.next();
					String key = translateEntry.getKey();
					String value = translateEntry.getValue();
					pstmt.setString(1, key);
					pstmt.setString(2, keyName.trim());
					pstmt.setString(3, value);
					pstmt.executeUpdate();
				}
			}
			trans.commit();
		}
		catch (ServiceLocatorException e)
		{
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		}
		catch (SQLException e)
		{
			trans.rollback();
			throw e;
		}
		finally
		{
			XMIIDataSource.close(conn,pstmt);
		}		
	}
}
