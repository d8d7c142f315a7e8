package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.system.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Asks the server for the page of a display template and a query template, as the Workbench's
 * Generate Sample does.
 */
class DynamicPageServletTest {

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
    void pageShowsTheDisplayTemplateWithTheQuery() throws Exception {
        Object[] page = TestServer.get("DynamicPageServlet?btnGeneratePage=Generate+Page&Height=300&Width=500"
                + "&QueryTemplate=Defaults/SQLQuery&DisplayTemplate=Defaults/iGrid&Applet=iGrid&Content-Type=image%2Fpng"
                + "&IllumLoginName=admin&IllumLoginPassword=admin&session=false");
        assertEquals(200, page[0], (String) page[1]);
        String html = (String) page[1];
        assertTrue(html.contains("CODE=\"iGrid\" ARCHIVE=\"illum8.zip\" WIDTH=\"500\" HEIGHT=\"300\""), html);
        assertTrue(html.contains("<PARAM NAME=\"QueryTemplate\" VALUE=\"Defaults/SQLQuery\">"), html);
        assertTrue(html.contains("<PARAM NAME=\"DisplayTemplate\" VALUE=\"Defaults/iGrid\">"), html);
        // the sign-in stays out of the page
        assertFalse(html.contains("IllumLoginPassword"), html);
    }
}
