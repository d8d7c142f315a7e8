package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.xmii.system.TestServer;

/**
 * Signs in to the OData service by parameters, fetches an XSRF token, inserts a row with a POST of a
 * command on the data server H2 and reads it back with a GET.
 */
class IlluminatorODataTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterAll
    static void stop() throws Exception {
        CookieHandler.setDefault(null);
        TestServer.stop();
    }

    @Test
    void postChangesWhatAGetReads() throws Exception {
        TestServer.get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\""
                + " AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>", "UTF-8"));
        TestServer.get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/><M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/>"
                + "</ServerPermissionMaps>", "UTF-8"));
        TestServer.get("Illuminator?Server=H2&Mode=Command&" + ADMIN + "&Query=" + URLEncoder.encode("CREATE TABLE ODT (NAME VARCHAR(20))", "UTF-8"));

        HttpURLConnection conn = open("GET", "IlluminatorOData/?IllumLoginName=admin&IllumLoginPassword=admin", null);
        assertTrue(body(conn).contains("<service"));
        conn = open("GET", "IlluminatorOData/", "Fetch");
        assertEquals(200, conn.getResponseCode());
        String token = conn.getHeaderField("X-CSRF-Token");

        conn = open("POST", "IlluminatorOData/QueryTemplate?Server=H2&Mode=Command&Query="
                + URLEncoder.encode("INSERT INTO ODT VALUES ('one')", "UTF-8"), token);
        assertTrue(body(conn).contains("Command Query Successful"));
        conn = open("GET", "IlluminatorOData/QueryTemplate?Server=H2&Mode=Query&Tables=ODT&Columns=NAME", null);
        String feed = body(conn);
        assertTrue(feed.contains("<d:NAME>one</d:NAME>"), feed);
    }

    private static HttpURLConnection open(String method, String path, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) {
            conn.setRequestProperty("X-CSRF-Token", token);
        }
        return conn;
    }

    private static String body(HttpURLConnection conn) throws Exception {
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
