package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server on a new database and checks two content jobs over HTTP: the Catalog's text
 * search finds a saved query template by a word in it, and a backup taken through the Admin
 * page brings back a deleted data server when it is restored.
 */
class ContentSearchRestoreTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

    @TempDir
    static Path db;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void textSearchFindsASavedTemplateByAWordInIt() throws Exception {
        send("Catalog", "Mode=CreateFolder&Folder=SearchTest&" + ADMIN, null);
        String query = "<SQLQuery Version=\"15.1.3.0\"><Server>H2</Server><Query>SELECT zebrafish FROM DUAL</Query></SQLQuery>";
        String saved = text(send("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=SearchTest/Fish&Content="
                + URLEncoder.encode(query, "UTF-8") + "&" + ADMIN, null));
        assertFalse(saved.contains("FatalError"), saved);

        String found = text(send("Catalog", "Mode=TextSearch&Folder=SearchTest&SearchText=zebrafish&" + ADMIN, null));
        assertTrue(found.contains("<ObjectName>Fish.tqsq</ObjectName>"), found);
    }

    @Test
    void restoringABackupBringsBackADeletedDataServer() throws Exception {
        String servers = "Illuminator?Service=Configuration&Mode=DataServers&Content-Type=text/xml&" + ADMIN;
        String server = "<Servers><Server Name=\"Backed\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\" Enabled=\"true\"/></Servers>";
        send(servers + "&Type=Import&Payload=" + URLEncoder.encode(server, "UTF-8"), null, null);
        String areas = "Admin?handler=BackupRestoreHandler&config=dataServers&Algorithm=AES&Passphrase=secret&" + ADMIN;
        byte[] backup = send(areas + "&operation=backup", null, null);

        send(servers + "&Type=Delete&Name=Backed", null, null);
        assertFalse(text(send(servers + "&Type=Export", null, null)).contains("Name=\"Backed\""));

        send(areas + "&operation=restore", null, backup);
        assertTrue(text(send(servers + "&Type=Export", null, null)).contains("Name=\"Backed\""));
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Calls the path below /XMII: a GET, a POST of the form, or a POST of the bytes as a zip, and
     * answers the body; fails on an HTTP error.
     */
    private static byte[] send(String path, String form, byte[] zip) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (form != null || zip != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", form != null ? "application/x-www-form-urlencoded" : "application/zip");
            OutputStream out = conn.getOutputStream();
            out.write(form != null ? form.getBytes(StandardCharsets.UTF_8) : zip);
            out.close();
        }
        assertTrue(conn.getResponseCode() < 400, path);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toByteArray();
    }
}
