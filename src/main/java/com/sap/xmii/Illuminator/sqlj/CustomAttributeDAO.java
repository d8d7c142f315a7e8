/*
 * Reads and writes custom attribute definitions, and the mappings that tie attribute values to a
 * named object of a numeric type with a priority. Most methods follow one sequence: open a DBCTX,
 * fetch a numbered statement from CustomAttributeDAO_SJStatements, wrap it in a fake connection
 * context, register it with the execution context, bind parameters, execute, release the statement
 * in a finally block, read the results, then close the DBCTX. Writes that span several statements
 * are grouped: the name-only delete commits or rolls back on the connection, and the mapping
 * insert runs inside a JTAHandler transaction. The last two public methods skip that sequence and
 * run plain JDBC prepared statements against XMII_CSTMATTRIBMAP, using connections from
 * XMIIDataSource.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.security.CustomAttribute;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.CustomAttributeMapInfo;
import com.sap.xmii.Illuminator.security.CustomAttributeUsageInfo;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.dao.JTAHandler;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 *  Persists custom attributes and their mappings to users, roles and objects.
 */
public class CustomAttributeDAO {

    /**
     * Shared by every method: the mapping insert writes debug traces to it, and the single-value
     * lookup logs SQL errors to it before rethrowing them.
     */
    private static Logger LOG = new Logger(CustomAttributeDAO.class);
    /**
     * Reserved attribute name for the row that stores a role's priority. getRoleInfo and
     * getMappingInfo leave rows with this name out of their attribute results, so the row never
     * shows up as an ordinary attribute there.
     */
    private static final String PRIORITY = "PRIORITY";

    /**
     *
     * @return  a <code>String[]</code> representation of all known attribute names
     */
    public static String[] getAttributeNames () throws SQLException {
        // Names are kept in the order the query returns them.
        List<String> names = new ArrayList<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            // Each call opens its own DBCTX and closes it in the finally block below, so the
            // context is released even when the query throws.
            ctx = new DBCTX();
            Object sqlStatement;
            // The integer picks the statement slot held by CustomAttributeDAO_SJStatements, so it
            // must match the slot whose result columns the loop below reads.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 0 );
            // The fake context lets the execution context register the statement as if it came
            // from a real connection context.
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            // The returned statement handle is not kept because this query takes no bind
            // parameters.
            execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                // Releasing in finally frees the execution context for the next registration; the
                // rows are still read afterwards through iter.
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                // Only column 1 is read; if no rows come back, the method returns a zero-length
                // array.
                names.add(rs.getString(1));
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        

        // Passing a zero-length array lets toArray allocate an array of exactly the list's size.
        return names.toArray(new String[0]);
    }

    public static List<CustomAttribute> getAttributes () throws SQLException {

        List<CustomAttribute> attributes = new ArrayList<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 1 must return the twelve columns in the order populate reads them, from
            // name to modified-by.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 1 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            CustomAttribute attribute = null;
            while (rs.next()) {
                // Each row becomes a new CustomAttribute; no rows gives an empty list, never null.
                attribute = populate(rs);
                attributes.add(attribute);
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        
        return attributes;
    }

    public static List<CustomAttributeMapInfo> getAttributeMaps () throws SQLException {
        List<CustomAttributeMapInfo> maps = new ArrayList<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 2 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            // info is the group currently being filled; rows are folded into one
            // CustomAttributeMapInfo for each run of consecutive rows with the same object.
            CustomAttributeMapInfo info = null;
            String objectName = null;
            int objectType = -1;
            // These start values are overwritten by the first row before they are read.
            int priority = -1;
            ResultSet rs = iter.getResultSet();
            while(rs.next()){
                objectName = rs.getString(1);
                objectType = rs.getInt(2);
                priority = rs.getInt(3);
                // A new group starts whenever type or name differs from the previous row, so
                // grouping relies on the query returning each object's rows together. For example,
                // rows for objects A, A, B, A give three entries: A, B and A again. The priority
                // is taken from the first row of each group; later rows' priorities are ignored.
                if (info == null || info.getObjectType() != objectType || !info.getObjectName().equals(objectName)){
                    info = new CustomAttributeMapInfo(objectType,objectName,priority);
                    maps.add(info);
                }
                // Columns 4 and 5 are added to the current group as an attribute name and its
                // value.
                info.setAttribute(rs.getString(4),rs.getString(5));
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        
        return maps;
        
    }

    public static List<CustomAttributeUsageInfo> getAttributeUsage (String attributeName) throws SQLException {
        List<CustomAttributeUsageInfo> list = new ArrayList<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 3 takes the attribute name as its only bind parameter.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 3 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            String bind1 = attributeName;
            // The handle is kept here because it is needed to bind the parameter before execution.
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            String objectName = null;
            int objectType = -1;
            int priority = -1;
            String value = null;
            ResultSet rs = iter.getResultSet();
            while(rs.next()){
                objectName = rs.getString(1);
                objectType = rs.getInt(2);
                priority = rs.getInt(3);
                value = rs.getString(4);
                // One usage entry is made per row, with no grouping, and each entry carries the
                // attribute name that was passed in.
                CustomAttributeUsageInfo info = new CustomAttributeUsageInfo(attributeName,objectType,objectName,priority, value);
                list.add(info);
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        
        return list;
    }

    public static boolean exists (String name) throws SQLException {
        boolean status = false;

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 4 is bound by name; the method only checks whether any row exists.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 4 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            String bind1 = name;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            // True when at least one row matches; the remaining rows are never read.
            status = rs.next();
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        
        return status;
    }

    public static CustomAttribute get (String name) throws SQLException {
        CustomAttribute attribute = null;

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 5 is bound by name and must return the twelve-column layout that populate
            // expects.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 5 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            String bind1 = name;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            // Only the first row is used, and the method returns null when the name has no row.
            if( rs.next() ){
                attribute = populate(rs);
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }
        

        return attribute;
    }

    public static void insert (final CustomAttribute attribute, String username) throws SQLException {
        // One timestamp is taken before connecting and stored with the new row.
        Timestamp now = new Timestamp(new java.util.Date().getTime());

        
        DBCTX ctx = null;
        try
        {
            ctx = new DBCTX();
            // The return value is unused; the call is made only for its effect on ctx before the
            // insert runs.
            ctx.getConnection();
        {
            String d;
            String req;
            String def;
            String fvalues;
            Object sqlStatement;

            // Empty strings become null, so those columns are stored as NULL rather than as empty
            // text.
            d = StringUtil.isNullOrEmpty(attribute.getDescription()) ? null : attribute.getDescription();
            // The flag is stored as T or F; populate reads it back through
            // ConversionUtil.safeStringToBoolean with a default of false.
            req = attribute.isRequired() ? "T" : "F";
            def = StringUtil.isNullOrEmpty(attribute.getDefaultValue()) ? null : attribute.getDefaultValue();
            fvalues = StringUtil.isNullOrEmpty(attribute.getFieldValues()) ? null : attribute.getFieldValues();
            // Statement 6 takes ten parameters in this order: name, description, required flag,
            // default, field type, size, field values, validation, timestamp and user.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 6 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            String bind1 = attribute.getName();
            String bind2 = d;
            String bind3 = req;
            String bind4 = def;
            int bind5 = attribute.getFieldType();
            int bind6 = attribute.getFieldSize();
            String bind7 = fvalues;
            int bind8 = attribute.getFieldValidation();
            Timestamp bind9 = now;
            String bind10 = username;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                stmt.setString(2, bind2);
                stmt.setString(3, bind3);
                stmt.setString(4, bind4);
                stmt.setInt(5, bind5);
                stmt.setInt(6, bind6);
                stmt.setString(7, bind7);
                stmt.setInt(8, bind8);
                stmt.setTimestamp(9, bind9);
                stmt.setString(10, bind10);
                // No commit is issued here; the write runs under whatever commit mode the DBCTX
                // connection has.
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        }
        } finally {
            if (ctx != null) { ctx.close(); }
        }

    }

    public static void update (CustomAttribute attribute, String username) throws SQLException {
        Timestamp now = new Timestamp(new java.util.Date().getTime());

        
        DBCTX ctx = null;
        try
        {
            ctx = new DBCTX();
            ctx.getConnection();
        {
            String d;
            String req;
            String def;
            String fvalues;
            Object sqlStatement;

            // The same empty-to-null rule as insert applies, so clearing a text field stores NULL.
            d = StringUtil.isNullOrEmpty(attribute.getDescription()) ? null : attribute.getDescription();
            req = attribute.isRequired() ? "T" : "F";
            def = StringUtil.isNullOrEmpty(attribute.getDefaultValue()) ? null : attribute.getDefaultValue();
            fvalues = StringUtil.isNullOrEmpty(attribute.getFieldValues()) ? null : attribute.getFieldValues();
            // Statement 7 binds the changeable fields first and the name last, as parameter 10.
            // Its parameter positions are therefore shifted by one compared with insert and must
            // stay in step with that statement.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 7 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            String bind1 = d;
            String bind2 = req;
            String bind3 = def;
            int bind4 = attribute.getFieldType();
            int bind5 = attribute.getFieldSize();
            String bind6 = fvalues;
            int bind7 = attribute.getFieldValidation();
            // The same timestamp and user pair as insert is bound, here at positions 8 and 9.
            Timestamp bind8 = now;
            String bind9 = username;
            String bind10 = attribute.getName();
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                stmt.setString(2, bind2);
                stmt.setString(3, bind3);
                stmt.setInt(4, bind4);
                stmt.setInt(5, bind5);
                stmt.setString(6, bind6);
                stmt.setInt(7, bind7);
                stmt.setTimestamp(8, bind8);
                stmt.setString(9, bind9);
                stmt.setString(10, bind10);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        }
        } finally {
            if (ctx != null) { ctx.close(); }
        }

    }

    public static void delete (final String name) throws SQLException {
        
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            Connection conn = ctx.getConnection();
            // Auto-commit is switched off, so the two deletes below take effect together at the
            // commit or not at all.
            conn.setAutoCommit(false);
        {
            Object sqlStatement;

            // Statement 8 runs first and statement 9 second; each takes the name as its only
            // parameter.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 8 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            String bind1 = name;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        }
        {
            Object sqlStatement;

            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 9 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            String bind1 = name;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        }
            // The commit is reached only after both updates have succeeded on the same connection.
            ctx.getConnection().commit();
        } catch(Throwable t) {
            // Any Throwable rolls back both deletes and is rethrown as an SQLException that
            // carries only the original message.
            ctx.getConnection().rollback();
            throw new SQLException(t.getMessage());
        } finally {
            if (ctx != null) { ctx.close(); }
        }

    }

    /**
     * Lists the attribute values returned by the required-attributes query.
     * @return {@link Map}<{@link String}, {@link String}> keyed by attribute name
     * @throws SQLException due to unforeseen results
     */
    public static Map<String, String> getRequiredAttributeValues () throws SQLException {

        Map<String, String> attributes = new HashMap<>();
        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 10 takes no parameters; column 1 is used as the key and column 2 as the
            // value.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 10 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                // If a key repeats, the later row overwrites the earlier one in the HashMap.
                attributes.put(rs.getString(1), rs.getString(2));
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }

        return attributes;
    }

    public static Map<String, String> getUserAttributes (String username) throws SQLException {

        Map<String, String> attributes = new HashMap<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        // The object type is fixed to USER_TYPE and bound first, followed by the user name.
        final int type = CustomAttributeManager.USER_TYPE;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 11 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            int bind1 = type;
            String bind2 = username;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setInt(1, bind1);
                stmt.setString(2, bind2);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                // Keys are attribute names from column 1; if a name repeats, the later row's value
                // wins.
                attributes.put(rs.getString(1), rs.getString(2));
            }

            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
            
        }

        return attributes;
    }

    public static Role getRoleInfo (String roleName) throws SQLException {
        // The priority stays at DEFAULT_PRIORITY when the role has no mapping rows.
        int priority = CustomAttributeManager.DEFAULT_PRIORITY;
        String attributeName = null;

        Map<String, String> attributes = new HashMap<>();

        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        final int type = CustomAttributeManager.ROLE_TYPE;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 12 binds ROLE_TYPE and the role name; each row gives a name, a value and a
            // priority.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 12 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            int bind1 = type;
            String bind2 = roleName;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setInt(1, bind1);
                stmt.setString(2, bind2);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                attributeName = rs.getString(1);
                // The priority is overwritten on every row, including the PRIORITY row, so the
                // value from the last row read is the one returned.
                priority = rs.getInt(3);
                // The PRIORITY row is kept out of the attribute map even though its priority
                // column was read just above.
                if( ! attributeName.equals(PRIORITY) ) {
                    attributes.put(attributeName, rs.getString(2));
                }
            }
            iter.close();
        } finally {
            if (ctx != null) { ctx.close(); }

        }

        // A Role is returned even for an unknown role name, with an empty map and the default
        // priority.
        return (new Role(roleName, priority, attributes));
    }

    public static List<CustomAttribute> getMappingInfo (String objectName, final int objectType) throws SQLException {
        List<CustomAttribute> info = new ArrayList<>();
        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        String attributeName = null;
        try {
            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 13 binds the object type and then the name; each row supplies six columns.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 13 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            int bind1 = objectType;
            String bind2 = objectName;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setInt(1, bind1);
                stmt.setString(2, bind2);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                attributeName = rs.getString(1);
                // The PRIORITY row is skipped, so callers see only real attributes.
                if( ! attributeName.equals(PRIORITY) ) {
                    // Only name, default, field type, field values, size and priority are set;
                    // description, required flag, validation and audit fields keep whatever the
                    // no-argument constructor gives them.
                    CustomAttribute custAttribute = new CustomAttribute();
                    custAttribute.setName(attributeName);
                    custAttribute.setDefaultValue(rs.getString(2));
                    custAttribute.setFieldType(rs.getInt(3));
                    custAttribute.setFieldValues(rs.getString(4));
                    custAttribute.setFieldSize(rs.getInt(5));
                    custAttribute.setPriority(rs.getInt(6));
                    info.add(custAttribute);
                }
            }

            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }

        }
        return info;
    }

    public static void insert (final String name, final int type, final int priority, final Map<String, String> attributes) throws SQLException {
        
        DBCTX ctx = null;
        // The priority as text is used as the value of the PRIORITY row.
        String sPriority = String.valueOf(priority);
        // The JTAHandler transaction groups every insert below so they commit or roll back
        // together.
        JTAHandler trans = new JTAHandler();
        try
        {
            ctx = new DBCTX();
            ctx.getConnection();
            // The transaction begins only after the DBCTX has its connection.
            trans.begin();
        {
            Object sqlStatement;

            // Statement 14 binds the object name and type, and runs before any attribute rows are
            // written.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 14 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            String bind1 = name;
            int bind2 = type;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setString(1, bind1);
                stmt.setInt(2, bind2);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        }
            /**
             * For role mappings the priority is also stored as a "custom attribute"
             * named PRIORITY.
             */
            if(type == CustomAttributeManager.ROLE_TYPE){
            {
                String attribName;
                String attribValue;
                String objectName;
                int objectType;
                int insertPriority;
                Object sqlStatement;

                // For the PRIORITY row, the value column and the priority column carry the same
                // number; a priority of 3 writes the value "3" and the priority 3.
                attribName = PRIORITY;
                attribValue = sPriority;
                objectName = name;
                objectType = type;
                insertPriority = priority;
                // Statement 15 binds attribute name, value, object name, object type and priority,
                // in that order.
                sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 15 );
                ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
                ExecutionContext execCtx = ctx.getExecutionContext();
                String bind1 = attribName;
                String bind2 = attribValue;
                String bind3 = objectName;
                int bind4 = objectType;
                int bind5 = insertPriority;
                RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
                try {
                    stmt.setString(1, bind1);
                    stmt.setString(2, bind2);
                    stmt.setString(3, bind3);
                    stmt.setInt(4, bind4);
                    stmt.setInt(5, bind5);
                    execCtx.executeUpdate();
                } finally {
                    execCtx.releaseStatement();
                }
            }
            }
            // With a null map, only the object row is written, plus the PRIORITY row for roles.
            if (attributes != null) {
                Set<Map.Entry<String,String>> entrySet = attributes.entrySet();
                if(entrySet != null){
                    for (Map.Entry<String,String> entry : entrySet) {
                        String attributeName = entry.getKey();
                        String attributeValue = entry.getValue();
                        // Empty values are stored as NULL, the same as in insert and update.
                        if(StringUtil.isNullOrEmpty(attributeValue)){
                            attributeValue = null;
                        }
                        // User mappings always get priority -1, while other types keep the given
                        // priority; with priority 5, USER_TYPE stores -1 and ROLE_TYPE stores 5.
                        int pri = ((type == CustomAttributeManager.USER_TYPE) ? -1 : priority);
                        // The guard avoids building the message when debug logging is off; the
                        // message shows the given priority, not pri.
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("CustomAttributeDAO:: insertAttributeMap:: attributeName is " + attributeName +
                                    " attribute value is " + attributeValue + " name is " + name + " type is " + type + " priority is "+ priority );
                        }
                    {
                        String attribName;
                        String attribValue;
                        String objectName;
                        int objectType;
                        int insertPriority;
                        Object sqlStatement;

                        attribName = attributeName;
                        attribValue = attributeValue;
                        objectName = name;
                        objectType = type;
                        insertPriority = pri;
                        // Statement 16 takes the same five bind parameters, in the same order, as
                        // statement 15 above.
                        sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 16 );
                        ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
                        ExecutionContext execCtx = ctx.getExecutionContext();
                        String bind1 = attribName;
                        String bind2 = attribValue;
                        String bind3 = objectName;
                        int bind4 = objectType;
                        int bind5 = insertPriority;
                        RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
                        try {
                            stmt.setString(1, bind1);
                            stmt.setString(2, bind2);
                            stmt.setString(3, bind3);
                            stmt.setInt(4, bind4);
                            stmt.setInt(5, bind5);
                            execCtx.executeUpdate();
                        } finally {
                            execCtx.releaseStatement();
                        }
                    }
                    }
                }

            }
            // The commit runs once, after the object row and every attribute row have been
            // written.
            trans.commit();
        } catch(Throwable t) {
            // The transaction is rolled back on any Throwable, which is rethrown as an
            // SQLException with only its message.
            trans.rollback();
            throw new SQLException(t.getMessage());
        } finally {
            if (ctx != null) { ctx.close(); }
        }
    }

    /**
     * Deletes the mapping entries for the given name and object type.
     *
     * @param name  the <code>String</code> name of the mapped object
     * @param type  the <code>int</code> type of object for mapping
     * @throws SQLException
     */
    public static void delete (final String name, final int type) throws SQLException {
        
        DBCTX ctx = null;
        try {

            ctx = new DBCTX();
            ctx.getConnection();
            {
                Object sqlStatement;
                // Statement 17 binds the name and then the type, and runs as a single update with
                // no explicit transaction.
                sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 17 );
                ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
                ExecutionContext execCtx = ctx.getExecutionContext();
                String bind1 = name;
                int bind2 = type;
                RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
                try {
                    stmt.setString(1, bind1);
                    stmt.setInt(2, bind2);
                    execCtx.executeUpdate();
                } finally {
                    execCtx.releaseStatement();
                }
            }

        } finally {
            if (ctx != null) { ctx.close(); }
        }

    }

    /**
     *
     * @param type  the <code>int</code> type of object for mapping
     * @return <code>{@link String}[]</code> the object names mapped for the specified type
     * @throws SQLException
     */
    public static String[] selectAllMappedObjectNames (final int type) throws SQLException {
        
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        List<String> names = new ArrayList<>();
        try {

            ctx = new DBCTX();
            Object sqlStatement;
            // Statement 18 is bound only by type; no rows gives a zero-length array.
            sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 18 );
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTResultSet result;
            int bind1 = type;
            RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
            try {
                stmt.setInt(1, bind1);
                result = execCtx.executeQuery();
                iter = new ResultSetIterImpl( result );
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = iter.getResultSet();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            iter.close();

        } finally {
            if (ctx != null) { ctx.close(); }
        }

        return names.toArray(new String[0]);
    }

    /**
     * Erases all mapping entries for a given
     * objectType and objectName (name).
     *
     * @param name  the <code>String</code> name of the object to delete from mapping
     * @param type  the <code>int</code> type of object for mapping
     * @throws SQLException
     */
    public static final void deleteAllMappings (final String name, final int type) throws SQLException {
        
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            {
                Object sqlStatement;

                // Statement 19 binds the name and then the type; unlike delete(name, type), this
                // method does not call getConnection first.
                sqlStatement = CustomAttributeDAO_SJStatements.getSqlStatement( ctx, 19 );
                ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext( ctx, sqlStatement );
                ExecutionContext execCtx = ctx.getExecutionContext();
                String bind1 = name;
                int bind2 = type;
                RTStatement stmt = execCtx.registerStatement( dummyCtx, null, 0 );
                try {
                    stmt.setString(1, bind1);
                    stmt.setInt(2, bind2);
                    execCtx.executeUpdate();
                } finally {
                    execCtx.releaseStatement();
                }
            }
        } finally {
            if (ctx != null) { ctx.close(); }
        }
   }

    /**
     * The column positions here are a contract with statements 1 and 5: name, description,
     * required flag, default, field type, size, field values, validation, created, created-by,
     * modified, modified-by.
     */
    private static CustomAttribute populate (ResultSet rs) throws SQLException {
        CustomAttribute attribute = new CustomAttribute();
        attribute.setName(rs.getString( 1 ));
        attribute.setDescription(rs.getString( 2 ));
        // A null or unreadable flag maps to false because of the default passed in.
        attribute.setRequired(ConversionUtil.safeStringToBoolean(rs.getString( 3 ), false));
        attribute.setDefaultValue(rs.getString( 4 ));
        attribute.setFieldType(rs.getInt( 5 ));
        attribute.setFieldSize(rs.getInt( 6 ));
        attribute.setFieldValues(rs.getString( 7 ));
        attribute.setFieldValidation(rs.getInt( 8 ));
        attribute.setCreated(rs.getTimestamp( 9 ));
        attribute.setCreatedBy(rs.getString( 10 ));
        attribute.setModified(rs.getTimestamp( 11 ));
        attribute.setModifiedBy(rs.getString( 12 ));
        return attribute;
    }

    public static String getAttributeValueByAttribName(final String attributeName, final String objectName) throws SQLException{
       
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        // This initial value is returned unchanged when no row matches.
        String attributeValue = "";
        try{
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            // The filter uses attribute name and object name only, so rows with the same object
            // name under different object types all match.
            sqlQuery.append("SELECT ATTRIBUTEVALUE")
                    .append(" FROM XMII_CSTMATTRIBMAP WHERE ATTRIBUTENAME = ? AND OBJECTNAME = ? ");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1,attributeName);
            pst.setString(2,objectName);
            rs = pst.executeQuery();
            // When several rows match, the value from the last row read is returned; the query
            // sets no order.
            while (rs.next())
            {
                attributeValue = rs.getString(1);
            }
        }catch (ServiceLocatorException e){
            // A failure to obtain a connection is turned into an SQLException that keeps the
            // original message.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException e)
        {
            // SQL errors are logged with their stack trace and then rethrown unchanged.
            LOG.error("SQLException occurred in getAttributeValueByAttribName", e);
            throw e;
        }
        finally
        {
            // Connection, statement and result set are handed back to XMIIDataSource for closing
            // on every path.
            XMIIDataSource.close(conn, pst, rs);
        }
        return  attributeValue;
    }

    public static void insertOrUpdateMapping(final String name, final int type, final int priority, final Map<String, String> attributes) throws SQLException{

        PreparedStatement pst = null;
        Connection conn = null;
        StringBuffer sqlQuery = new StringBuffer();
        String attributeValue = null;
        String attributeName = "";
        // The insert column order is attribute name, object type, object name, priority, value,
        // and the bind calls below follow it.
        final String MAPPING_INSERT_STATEMENT ="INSERT INTO XMII_CSTMATTRIBMAP " +
                "(ATTRIBUTENAME, OBJECTTYPE, OBJECTNAME, PRIORITY, ATTRIBUTEVALUE) VALUES (? ,? ,? ,? ,?  )";

       try {
            conn = XMIIDataSource.getConnection();
            // The update matches on attribute name and object name only, so existing rows keep
            // their object type and priority.
            sqlQuery.append("UPDATE XMII_CSTMATTRIBMAP")
                    .append(" SET ATTRIBUTEVALUE =? WHERE ATTRIBUTENAME = ? AND OBJECTNAME = ? ");
            // One prepared update is reused for every map entry, rebinding all three parameters
            // each time.
            pst = conn.prepareStatement(sqlQuery.toString());
            Set<Map.Entry<String, String>> mapSet =  attributes.entrySet();
            if (mapSet != null) {
                final Iterator<Map.Entry<String,String>> mapIterator = mapSet.iterator();
                while(mapIterator.hasNext()) {
                    final Map.Entry<String,String> mapEntry = mapIterator.next();
                    attributeName = mapEntry.getKey();
                    attributeValue = mapEntry.getValue();
                    // Only an empty value matches here; it is stored as NULL, the same as in the
                    // DBCTX-based writes.
                    if("".equalsIgnoreCase(attributeValue)){
                        attributeValue = null;
                    }
                    pst.setString(1,attributeValue);
                    pst.setString(2,attributeName);
                    pst.setString(3,name);
                    // The row count decides the path. If any row matched, all matching rows get
                    // the new value. If none matched, a new row is inserted; for example,
                    // attribute X on object R with no existing row makes the update return 0, and
                    // X is then inserted with the given type and priority.
                    int result = pst.executeUpdate();
                    /**
                     * No mapping exists for the requested attribute and object/role,
                     * hence insert a new mapping record.
                     */
                    if(result == 0) {
                        PreparedStatement statement =  null;
                        // A separate statement is prepared for each insert, because pst holds the
                        // update.
                        statement = conn.prepareStatement(MAPPING_INSERT_STATEMENT);
                        statement.setString(1,attributeName);
                        statement.setInt(2,type);
                        statement.setString(3,name);
                        statement.setInt(4,priority);
                        statement.setString(5,attributeValue);
                        statement.executeUpdate();
                    }
                }
            }
        } catch (ServiceLocatorException e){
           throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            // Any SQLException from preparing, updating or inserting is rethrown with the same
            // connection-failure prefix, whatever its cause.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // Only the connection and the update statement are passed for closing.
            XMIIDataSource.close(conn, pst);
        }

    }
}
