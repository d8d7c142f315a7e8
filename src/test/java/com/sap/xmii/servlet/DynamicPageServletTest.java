/*
 * Each test class starts one server on a fresh temporary database, and both tests here share it.
 * Each test sends GET requests that carry the admin sign-in in the query string, then checks
 * fragments of the text body it gets back. The first test reads the HTML page generated for a
 * display template. The second first saves an i5Grid through the Catalog and then reads the JSON
 * category list for that saved object.
 */
package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.system.TestServer;

import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Asks the server for the page of a display template and a query template, as the Workbench's
 * Generate Sample does, and for the properties of a display template that the UI5 composition shows.
 */
class DynamicPageServletTest {

    /**
     * JUnit fills this static directory once for the class, so both tests run against the same
     * database.
     */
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
        // The expected applet tag below is built from these values: Applet=iGrid becomes CODE, and
        // Width=500 and Height=300 become WIDTH and HEIGHT, so changing them here means changing
        // that assertion too.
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

    @Test
    void ui5CompositionShowsTheCategoriesOfASavedI5Grid() throws Exception {
        // Only the body at index 1 is kept and the status is not checked; the "Object save
        // success" text stands in for that check.
        String saved = (String) TestServer.get("Catalog?Mode=Save&Class=i5Grid&ObjectName=UI5/Orders&Content="
                + URLEncoder.encode("<i5Grid MappedQueryTemplate=\"UI5/Rows\"/>", "UTF-8")
                + "&IllumLoginName=admin&IllumLoginPassword=admin")[1];
        assertTrue(saved.contains("Object save success"), saved);

        String json = (String) TestServer.get("UI5Catalog?Mode=TemplateCategoryList&ObjectName=UI5/Orders"
                + "&IllumLoginName=admin&IllumLoginPassword=admin")[1];
        assertTrue(json.contains("\"name\":\"Data Mapping\""), json);
        // The saved attribute shows up as defaultPropValue, while propValue stays empty.
        assertTrue(json.contains("\"name\":\"MappedQueryTemplate\",\"propValue\":\"\",\"defaultPropValue\":\"UI5/Rows\""), json);
    }
}
