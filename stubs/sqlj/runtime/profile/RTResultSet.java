// Stands in for the SQLJ runtime's sqlj.runtime.profile.RTResultSet (SAP NetWeaver SQLJ), written from
// the generated *_SJStatements DAOs in this tree.
package sqlj.runtime.profile;

import java.sql.ResultSet;

/**
 * Holds the JDBC result set of an executed SQLJ query until an iterator takes it over.
 */
public class RTResultSet {

    private final ResultSet resultSet;

    public RTResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /** Returns the JDBC result set. */
    public ResultSet getJDBCResultSet() {
        return resultSet;
    }
}
