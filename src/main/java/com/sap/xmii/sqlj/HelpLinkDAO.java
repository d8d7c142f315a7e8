package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * The <code>HelpLinkDAO</code> class is the Data Access Object for getting
 * help link information
 * 
 * 
 * 
 */
public class HelpLinkDAO {

	/** The Logger for this class */
	private static final Logger LOG = new Logger(HelpLinkDAO.class);

	/**
	 * Gets the list of help links
	 * 
	 * @return a map of link key names to link values.
	 * @throws SQLException
	 *             on SQL errors.
	 */
	public static final Map select() throws SQLException {
		// Each KeyName maps to its LinkValue. If two rows share a KeyName, the later row
		// overwrites the earlier one in the map.
		Map links = new HashMap();
		DBCTX ctx = null;
		ResultSetIterImpl iter = null;
		try {
			ctx = new DBCTX();

            {
                // Index 0 selects every help link as two columns: the key first, then the value.
                Object sqlStmt = HelpLinkDAO_SJStatements.getSqlStatement(ctx,0);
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
                    // This releases the registered statement even if the query fails. The iterator
                    // is read afterwards.
                    execCtx.releaseStatement();
                }
            }
            
            
            ResultSet rs = ((ResultSetIterator)(iter)).getResultSet();
			while (rs.next()) {
				links.put(rs.getString(1), rs.getString(2));
			}
			((ResultSetIterator)(iter)).close();
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return links;
	}
	
	/**
	 * Gets the text value of a help link
	 * 
	 * @param key
	 *            the key name of the link.
	 * @return the link value, or an empty string if none is found.
	 * @throws SQLException
	 *             on SQL errors.
	 */
	public static final String select(String key) throws SQLException {
		DBCTX ctx = null;
		ResultSetIterImpl iter = null;
		// This starts as the empty string, so a missing key returns "" rather than null. A row
		// whose stored value is null still returns null.
		String textValue = "";
		try {
			ctx = new DBCTX();
			

            {
                // Index 1 looks up a single LinkValue by KeyName.
                Object sqlStmt = HelpLinkDAO_SJStatements.getSqlStatement(ctx,1);
                ConnectionContext dummyCtx = null;
                dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
                ExecutionContext execCtx = ctx.getExecutionContext();
                Object __sJT_2 = key;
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
			// Only the first matching row is used.
			if (rs.next()) {
				textValue = rs.getString(1);
			}
			((ResultSetIterator)(iter)).close();
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return textValue;
	}
}
