/*
 * Checks which handler class ServiceFactory.createRequest picks for a service name. A name with
 * its own handler gets that handler in any letter case, while an unknown name, null, or a name
 * that is listed but has no handler gets IlluminatorService. The listed-name test writes a row
 * into XMII_SYSPRM on the test database and reloads the ServiceListManager singleton before asking
 * the factory, so the insert, the reload and the lookup must run in that order. The naming binding
 * made by JTAHandlerTest.database is undone once, after all tests.
 */
package com.sap.xmii.Illuminator.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.Illuminator.services.handlers.Audit;
import com.sap.xmii.Illuminator.services.handlers.IlluminatorService;
import com.sap.xmii.Illuminator.services.handlers.SystemInfo;
import com.sap.xmii.dao.JTAHandlerTest;
import com.sap.xmii.dao.XMIIDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The dispatcher runs the handler of the request's Service, named in any case, and the query
 * service IlluminatorService for a name that has no handler.
 */
class ServiceFactoryTest {

    @Test
    void picksTheHandlerOfTheService() {
        assertEquals(Audit.class, ServiceFactory.createRequest("Audit").getClass());
        // The name is all lower case yet still maps to SystemInfo, so the lookup ignores case.
        assertEquals(SystemInfo.class, ServiceFactory.createRequest("systeminfo").getClass());
    }

    @Test
    void unknownServiceFallsBackToIlluminatorService() {
        assertEquals(IlluminatorService.class, ServiceFactory.createRequest("NoSuchService").getClass());
        // A null name falls back like any unknown name instead of failing.
        assertEquals(IlluminatorService.class, ServiceFactory.createRequest(null).getClass());
    }

    @Test
    void listedServiceWithoutHandlerFallsBackToIlluminatorService() throws Exception {
        JTAHandlerTest.database();
        Connection conn = XMIIDataSource.getConnection();
        PreparedStatement pstmt = conn.prepareStatement("MERGE INTO XMII_SYSPRM (NAME, DESCRIPTION, LISTABLE) VALUES (?, ?, ?)");
        try {
            pstmt.setString(1, "CustomReport");
            pstmt.setString(2, "A service listed without a handler");
            pstmt.setString(3, "true");
            pstmt.executeUpdate();
        } finally {
            // The connection and statement are closed in finally, so they are released even if the
            // update throws.
            XMIIDataSource.close(conn, pstmt);
        }
        // The manager is reloaded after the insert; without this, getServiceNames would only
        // reflect what was loaded earlier.
        ServiceListManager.getInstance().load();

        // The name is confirmed as listed first, so the fallback below comes from the missing
        // handler and not from an unknown name.
        assertTrue(Arrays.asList(ServiceListManager.getInstance().getServiceNames()).contains("CustomReport"));
        assertEquals(IlluminatorService.class, ServiceFactory.createRequest("CustomReport").getClass());
    }

    @AfterAll
    static void restoreNaming() {
        JTAHandlerTest.unbind();
    }
}
