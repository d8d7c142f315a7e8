/*
 * Checks system properties from storage through to the typed getters. The first test saves raw
 * values through SystemPropertyDAO and reads the table directly to confirm the password is not
 * stored as given. It then reloads SystemPropertyManager and reads the values back: a padded
 * number is trimmed, a null takes its default, booleans and the enum ignore case, and the password
 * returns in clear. The second test uses an unloaded SystemProperties. There, unknown enum text
 * falls back to a default, while an unparsable or absent integer throws NumberFormatException.
 */
package com.sap.xmii.Illuminator.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.bls.engine.TransactionShutdownMode;
import com.sap.xmii.dao.JTAHandlerTest;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptorTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The server reads its settings through the typed getters of the loaded system properties: stored
 * values over the defaults, an empty number as its default, booleans in any case.
 */
class SystemPropertiesTest {

    @Test
    void loadedValuesOverlayTheDefaults() throws Exception {
        JTAHandlerTest.database();
        // Set up before the save, because the stored ProxyUserPassword is checked below to differ
        // from its plain text.
        EncryptorTest.secureStorage();
        // A TreeMap accepts the null value given to SessionTimeOut.
        Map<String, String> stored = new TreeMap<String, String>();
        stored.put("MaxRowCount", " 500 ");
        stored.put("SessionTimeOut", null);
        stored.put("TemplateCaching", "FALSE");
        stored.put("ResolveMachineName", "True");
        stored.put("TransactionShutdownMode", "terminate");
        stored.put("ProxyUserPassword", "s3cret");
        SystemPropertyDAO.save(stored);
        assertFalse("s3cret".equals(storedValue("ProxyUserPassword")));

        // The load must follow the save; otherwise getSystemProperties keeps whatever was loaded
        // before.
        SystemPropertyManager.getInstance().load();
        SystemProperties props = SystemPropertyManager.getSystemProperties();
        // " 500 " is stored with spaces around it and still reads as 500.
        assertEquals(500, props.getMaxRowCount());
        // SessionTimeOut was stored as null and reads as its default of 30.
        assertEquals(30, props.getSessionTimeOut());
        assertFalse(props.getBooleanProperty("TemplateCaching"));
        assertTrue(props.getResolveMachineName());
        // "terminate" is lower case yet maps to TERMINATE.
        assertEquals(TransactionShutdownMode.TERMINATE, props.getTransactionShutdownMode());
        assertEquals("s3cret", props.getProxyUserPassword());
        // what is not stored keeps its default
        assertTrue(props.getBooleanProperty("TransactionCaching"));
        assertEquals(168L, props.getLongProperty("JobHistoryCleanup"));
        assertEquals("en", props.getLanguage());
        assertNull(props.getProperty("NoSuchProperty"));
    }

    @Test
    void unreadableValuesFallBackOrFail() {
        final SystemProperties props = new SystemProperties();
        props.put("TransactionShutdownMode", "sometimes");
        // Text that names no mode falls back to WAIT_THEN_TERMINATE instead of throwing.
        assertEquals(TransactionShutdownMode.WAIT_THEN_TERMINATE, props.getTransactionShutdownMode());
        props.put("MaxRowCount", "many");
        assertThrows(NumberFormatException.class, new Executable() {
            public void execute() {
                props.getMaxRowCount();
            }
        });
        assertThrows(NumberFormatException.class, new Executable() {
            public void execute() {
                // An absent integer throws rather than giving zero, unlike getProperty, which
                // returns null above.
                props.getIntProperty("NoSuchProperty");
            }
        });
    }

    @AfterAll
    static void restoreNaming() {
        JTAHandlerTest.unbind();
    }

    /**
     * Reads PROP_VALUE straight from XMII_SYSPROPS, bypassing the properties layer, so the value
     * is exactly what was written; the row is expected to exist.
     */
    private static String storedValue(String name) throws Exception {
        Connection conn = XMIIDataSource.getConnection();
        PreparedStatement pstmt = conn.prepareStatement("SELECT PROP_VALUE FROM XMII_SYSPROPS WHERE PROP_NAME = ?");
        ResultSet rs = null;
        try {
            pstmt.setString(1, name);
            rs = pstmt.executeQuery();
            rs.next();
            return rs.getString(1);
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
    }
}
