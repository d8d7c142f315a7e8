package com.sap.xmii.Illuminator.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.handlers.JCoServerHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.handlers.Audit;
import com.sap.xmii.Illuminator.services.handlers.CombineQueryRowsets;
import com.sap.xmii.Illuminator.services.handlers.IlluminatorService;
import com.sap.xmii.Illuminator.services.handlers.SystemInfo;
import com.sap.xmii.dao.JTAHandlerTest;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.protocol.ResultModelUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The dispatcher runs the handler of the request's Service, named in any case, and the query
 * service IlluminatorService for a name that has no handler. An admin screen's handler answers
 * what it did.
 */
class ServiceFactoryTest {

    @Test
    void picksTheHandlerOfTheService() {
        assertEquals(Audit.class, ServiceFactory.createRequest("Audit").getClass());
        assertEquals(SystemInfo.class, ServiceFactory.createRequest("systeminfo").getClass());
    }

    @Test
    void unknownServiceFallsBackToIlluminatorService() {
        assertEquals(IlluminatorService.class, ServiceFactory.createRequest("NoSuchService").getClass());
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
            XMIIDataSource.close(conn, pstmt);
        }
        ServiceListManager.getInstance().load();

        assertTrue(Arrays.asList(ServiceListManager.getInstance().getServiceNames()).contains("CustomReport"));
        assertEquals(IlluminatorService.class, ServiceFactory.createRequest("CustomReport").getClass());
    }

    /** Nothing removes a message listener configuration, so its delete is not reported as done. */
    @Test
    void listenerConfigurationDeleteIsNotReportedAsDone() throws Exception {
        JTAHandlerTest.database();
        Connection conn = XMIIDataSource.getConnection();
        PreparedStatement pstmt = conn.prepareStatement("MERGE INTO XMII_JCOSERVER (ID, NAME, ENABLED, SERVERTYPE, USELEGACYFORMAT) VALUES (1001, 'XMIIMESSAGELISTENER', 'Y', 3, 'false')");
        try {
            pstmt.executeUpdate();
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("action", "changeAction");
        values.put("operation", "delete");
        values.put("configName", "XMIIMESSAGELISTENER");
        values.put("com.sap.xmii.illuminator.user", new User("admin"));
        InvocationHandler map = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getSession")) {
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, this);
                } else if (name.equals("getLocale")) {
                    return Locale.ENGLISH;
                } else if (name.equals("setAttribute")) {
                    values.put((String) args[0], args[1]);
                } else if (name.equals("getParameter") || name.equals("getAttribute")) {
                    return values.get(args[0]);
                }
                return null;
            }
        };
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, map);
        new JCoServerHandler().processRequest(request, null);

        assertEquals(null, values.get("serverStatus"));
        assertEquals("Cannot delete resource: XMIIMESSAGELISTENER", values.get("error"));
    }

    /** The rows of several rowsets combined into one keep all the digits of a DECIMAL column. */
    @Test
    void combinedRowsKeepTheDigitsOfADecimal() throws Exception {
        String rows = "<Rowsets><Rowset><Columns><Column Name=\"V\" SourceColumn=\"V\" Description=\"V\" SQLDataType=\"3\" MinRange=\"0\""
                + " MaxRange=\"1\"/></Columns><Row><V>12345678.9</V></Row></Rowset></Rowsets>";
        Document combined = CombineQueryRowsets.parseTable(ResultModelUtils.parse(XMLHandler.createDocument(rows)).getTables()[0],
                XMLHandler.createDocument(rows));
        assertEquals(12345678.9, Double.parseDouble(combined.getElementsByTagName("V").item(0).getTextContent()));
    }

    @AfterAll
    static void restoreNaming() {
        JTAHandlerTest.unbind();
    }
}
