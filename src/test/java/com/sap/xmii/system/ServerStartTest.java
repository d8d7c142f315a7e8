package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.JndiConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server as web.xml and jetty-env.xml put it together, on a new database in a temporary
 * folder and a free port, and asks it over HTTP what a new user would: the system information
 * through the Illuminator, the content folders through the Catalog, and a sign-in with a wrong
 * password. Every request passes the SecurityFilter with the administrator of principals.properties.
 */
class ServerStartTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("xmii.db", db.resolve("xmii").toString());
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/XMII");
        webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        webapp.setExtraClasspath("target/classes");
        webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration(), new JndiConfiguration());
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/XMII/";
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Answers the status code and the body of a GET of the path below /XMII. */
    private static Object[] get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        return new Object[] {status, body.toString(StandardCharsets.UTF_8.name())};
    }

    @Test
    void systemInfoAnswersWhatTheServerKnows() throws Exception {
        Object[] status = get("Illuminator?Service=SystemInfo&Mode=Status&" + ADMIN);
        assertEquals(200, status[0]);
        String xml = (String) status[1];
        assertTrue(xml.contains("<Rowsets"), xml);
        // the column headings come from the server's localized labels
        assertTrue(xml.contains("Description=\"Server Name\" MaxRange=\"1\" MinRange=\"0\" Name=\"Server_Name\""), xml);
        assertFalse(xml.contains("FatalError"), xml);

        Object[] users = get("Illuminator?Service=SystemInfo&Mode=UserList&" + ADMIN);
        assertEquals(200, users[0]);
        assertTrue(((String) users[1]).contains("<Row><User>admin</User></Row>"), (String) users[1]);
    }

    @Test
    void catalogListsTheContentFolders() throws Exception {
        Object[] created = get("Catalog?Mode=CreateFolder&Folder=StartTest&" + ADMIN);
        assertEquals(200, created[0], (String) created[1]);
        Object[] list = get("Catalog?Mode=ListFolders&" + ADMIN);
        assertEquals(200, list[0]);
        assertTrue(((String) list[1]).contains("<FolderName>StartTest</FolderName>"), (String) list[1]);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        Object[] refused = get("Illuminator?Service=SystemInfo&Mode=Status"
                + "&IllumLoginName=admin&IllumLoginPassword=wrong&Content-Type=text/xml");
        assertEquals(401, refused[0]);
        assertTrue(((String) refused[1]).contains("<FatalError>Authentication Required</FatalError>"), (String) refused[1]);
    }
}
