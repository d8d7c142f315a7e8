/*
 * Loads every row of the system permission table into a map of ServiceInfo objects keyed by name.
 * getServices opens a DBCTX and fetches the cached prepared query at index 0 from
 * SystemPermissionDAO_SJStatements. It registers that query on the context's execution context,
 * runs it and walks the result set, then closes the context.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.services.ServiceInfo;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;

public class SystemPermissionDAO {
    private static final Logger LOG = new Logger(SystemPermissionDAO.class);

    public SystemPermissionDAO() {
    }

    public static Map getServices() throws SQLException {
        HashMap result = new HashMap();
        DBCTX ctx = null;
        ResultSetIterator iter = null;

        ServiceInfo info;
        try {
            ctx = new DBCTX();

            ResultSetIterImpl impl;
            Object sqlStmt = SystemPermissionDAO_SJStatements.getSqlStatement(ctx, 0);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            execCtx.registerStatement(dummyCtx, null, 0);

            try {
                RTResultSet queryResult = execCtx.executeQuery();
                impl = new ResultSetIterImpl(queryResult);
            } finally {
                // Released in finally so the registration is undone even when the query throws;
                // the rows are still read through impl afterwards.
                execCtx.releaseStatement();
            }

            iter = (ResultSetIterator) impl;
            ResultSet rs = ((ResultSetIterator)impl).getResultSet();

            while(rs.next()) {
                // The third column (Listable) arrives as a string and is converted with false
                // passed as the default.
                info = new ServiceInfo(rs.getString(1), rs.getString(2), ConversionUtil.safeStringToBoolean(rs.getString(3), false));
                // Rows sharing a name overwrite earlier entries, so the last row read wins.
                result.put(info.getName(), info);
            }

            iter.close();
            iter = null;
        } finally {
            // Runs on success and failure alike, so each call closes the context it opened.
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

        return result;
    }
}
