/*
 * Loads the system properties as a sorted name-to-value map seeded from a new SystemProperties and
 * overlaid with the stored rows, and saves a map by deleting every stored row and inserting one
 * row per entry inside a single transaction. The value named by PASSWORD is encrypted by save and
 * decrypted by load, so both sides must keep using the same EncryptManager.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes the system properties in the table XMII_SYSPROPS (PROP_NAME, PROP_VALUE).
 * The proxy password is stored encrypted.
 */
public class SystemPropertyDAO {

    private static final Logger LOG = new Logger(SystemPropertyDAO.class);

    /**
     * The only property whose stored value is encrypted; load and save both test names against it.
     */
    private static final String PASSWORD = "ProxyUserPassword";

    private SystemPropertyDAO() {
    }

    /**
     * Returns every known property with its default value, overlaid with the stored values. A
     * stored NULL reads as an empty string.
     */
    public static Map<String, String> load() throws SQLException {
        // Stored rows replace the seeded entries by put, and a row whose name is not among them is
        // added.
        Map<String, String> props = new TreeMap<String, String>(new SystemProperties());
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement("SELECT PROP_NAME, PROP_VALUE FROM XMII_SYSPROPS");
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                // The null test runs first, so a NULL password becomes "" without a decrypt call,
                // and the length test keeps an empty stored password from being decrypted.
                if (value == null) {
                    value = "";
                } else if (PASSWORD.equals(name) && value.length() > 0) {
                    try {
                        value = EncryptManager.getInstance().decryptString(value);
                    } catch (Exception e) {
                        LOG.error("Unable to decrypt the system property " + name, e);
                        value = "";
                    }
                }
                props.put(name, value);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return props;
    }

    /**
     * Replaces the stored properties with the given ones, in one unit of work.
     */
    public static void save(Map<String, String> props) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            // The delete and the inserts share this transaction, so a failed insert rolls back to
            // the old rows; a map of three entries gives one DELETE, three INSERTs, one commit.
            trans.begin();
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement("DELETE FROM XMII_SYSPROPS");
            pstmt.executeUpdate();
            // The DELETE statement is closed here because the variable is reused and the finally
            // block closes only the last statement.
            pstmt.close();

            pstmt = conn.prepareStatement("INSERT INTO XMII_SYSPROPS (PROP_NAME, PROP_VALUE) VALUES (?, ?)");
            for (Map.Entry<String, String> entry : props.entrySet()) {
                String value = entry.getValue();
                // A null or empty password is stored as given, and load returns both as "".
                if (PASSWORD.equals(entry.getKey()) && !StringUtil.isNullOrEmpty(value)) {
                    value = EncryptManager.getInstance().encryptString(value);
                }
                pstmt.setString(1, entry.getKey());
                pstmt.setString(2, value);
                pstmt.executeUpdate();
            }
            trans.commit();
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } catch (Exception e) {
            trans.rollback();
            throw new SQLException("Unable to save system properties, " + e.getMessage(), e);
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }
}
