package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.xmii.system.TestServer;

/**
 * Signs in as the administrator of principals.properties and asks the SPC servlet, which checks its
 * own service permission, for the statistics of a query on the data server H2 (the server's own
 * database).
 */
class SPCXMLServletTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(db);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void administratorGetsTheStatistics() throws Exception {
        TestServer.get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\""
                + " Enabled=\"true\"/></Servers>", "UTF-8"));
        TestServer.get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>", "UTF-8"));

        Object[] reply = TestServer.get("SPCXMLServlet?Server=H2&Mode=Query&Tables=XMII_CONNECTORS&Columns=ID,CONNECTORTYPEID"
                + "&ValueColumns=CONNECTORTYPEID&" + ADMIN);
        String xml = (String) reply[1];
        assertEquals(200, reply[0], xml);
        assertTrue(xml.contains("<NAME>CPK</NAME>"), xml);
        assertFalse(xml.contains("FatalError"), xml);
    }

    @Test
    void limitTransitionsKeepTheLastSegment() throws Exception {
        importDynamicQueryServer();

        // the upper spec limit changes at the second-to-last point, which starts a second segment
        Object[] reply = TestServer.get("SPCXMLServlet?Server=H2&Mode=FixedQuery&Query=" + URLEncoder.encode("SELECT X AS V,"
                + " CASE WHEN X < 5 THEN 10 ELSE 20 END AS U, 0 AS L FROM SYSTEM_RANGE(1, 6)", "UTF-8")
                + "&ValueColumns=V&USLColumn=U&TargetColumn=L&LSLColumn=L&EnableSpecificationLimitTransitions=true&" + ADMIN);
        String xml = (String) reply[1];
        assertTrue(xml.contains("<NAME>EFFECTIVE_USL</NAME><VALUE>20<"), xml);
        assertTrue(xml.contains("<NAME>TOTALSAMPLES</NAME><VALUE>2<"), xml);
    }

    /** Each value column of a row is a point of its own, and the tolerance is that of the upper chart's limits. */
    @Test
    void twoValueColumnsGiveAPointEachAndTheUpperTolerance() throws Exception {
        importDynamicQueryServer();

        Object[] reply = TestServer.get("SPCXMLServlet?Server=H2&Mode=FixedQuery&Query=" + URLEncoder.encode(
                "SELECT X AS A, X * 10 AS B FROM SYSTEM_RANGE(1, 4)", "UTF-8") + "&ValueColumns=A,B&USL=50&Target=25&LSL=0&" + ADMIN);
        String xml = (String) reply[1];
        assertTrue(xml.contains("<NAME>MEAN</NAME><VALUE>13.75<") && xml.contains("<NAME>MINIMUMVALUE</NAME><VALUE>1<"), xml);
        assertTrue(xml.contains("<NAME>TOLERANCE</NAME><VALUE>50<"), xml);
    }

    /** Imports the data server H2 on the server's own database, open to the administrator's dynamic queries. */
    private static void importDynamicQueryServer() throws Exception {
        TestServer.get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\""
                + " AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>", "UTF-8"));
        TestServer.get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/>"
                + "<M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>", "UTF-8"));
    }
}
