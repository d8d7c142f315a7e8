// Stands in for the SQLJ runtime's sqlj.runtime.profile.RTStatement (SAP NetWeaver SQLJ), written from
// the generated *_SJStatements DAOs in this tree.
package sqlj.runtime.profile;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A registered SQLJ statement: binds the host variables to the parameters of the
 * JDBC statement prepared for it.
 */
public class RTStatement {

    private final PreparedStatement statement;

    public RTStatement(PreparedStatement statement) {
        this.statement = statement;
    }

    public void setString(int index, String value) throws SQLException {
        statement.setString(index, value);
    }

    public void setInt(int index, int value) throws SQLException {
        statement.setInt(index, value);
    }

    public void setDouble(int index, double value) throws SQLException {
        statement.setDouble(index, value);
    }

    public void setTimestamp(int index, Timestamp value) throws SQLException {
        statement.setTimestamp(index, value);
    }

    public void setBytes(int index, byte[] value) throws SQLException {
        statement.setBytes(index, value);
    }
}
