// Stands in for the SQLJ runtime's sqlj.runtime.ExecutionContext (SAP NetWeaver SQLJ), written from
// the generated *_SJStatements DAOs in this tree.
package sqlj.runtime;

import com.sap.sql.DuplicateKeyException;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * Runs one SQLJ statement at a time over JDBC: registerStatement prepares the statement's SQL on
 * the context's connection, the caller binds the parameters, executeQuery or executeUpdate runs
 * it, and releaseStatement closes it. A statement whose result set was handed out stays open
 * until the iterator over that result set is closed.
 */
public class ExecutionContext {

    private PreparedStatement statement;
    private boolean resultHandedOut;

    /**
     * Prepares the SQL carried by a context from ConnectionContextFactory.createFakeContext on that
     * context's connection. The profile key and statement index are not used: the context holds
     * the statement itself.
     */
    public RTStatement registerStatement(ConnectionContext ctx, Object profileKey, int stmtNdx) throws SQLException {
        if (!(ctx instanceof ConnectionContextFactory.StatementContext)) {
            throw new SQLException("The connection context carries no SQL statement");
        }
        String sql = ((ConnectionContextFactory.StatementContext) ctx).getStatement().toString();
        statement = ctx.getConnection().prepareStatement(sql);
        resultHandedOut = false;
        return new RTStatement(statement);
    }

    /** Runs the registered statement as a query. */
    public RTResultSet executeQuery() throws SQLException {
        ResultSet rs = registered().executeQuery();
        resultHandedOut = true;
        return new RTResultSet(rs);
    }

    /**
     * Runs the registered statement as an update and returns the number of rows it changed. A
     * unique-key violation comes back as DuplicateKeyException.
     */
    public int executeUpdate() throws SQLException {
        try {
            return registered().executeUpdate();
        } catch (SQLException e) {
            if (DuplicateKeyException.isDuplicateKey(e)) {
                throw new DuplicateKeyException(e);
            }
            throw e;
        }
    }

    /** Closes the registered statement unless its result set is still in use. */
    public void releaseStatement() throws SQLException {
        PreparedStatement st = statement;
        statement = null;
        if (st != null && !resultHandedOut) {
            st.close();
        }
    }

    private PreparedStatement registered() throws SQLException {
        if (statement == null) {
            throw new SQLException("No statement is registered");
        }
        return statement;
    }
}
