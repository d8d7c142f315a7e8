package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web resources that the server's replies and the applets' exports name: the stylesheets under
 * /XMII/Stylesheets, applied by the dispatcher.
 */
class WebResourcesTest {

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
    void repliesAreShapedByTheStylesheetsThatTheyName() throws Exception {
        // Without a Content-Type the reply is HTML through IllumRowsetHTML.xsl
        Object[] html = TestServer.get("Illuminator?Service=SystemInfo&Mode=Status&" + ADMIN);
        assertEquals(200, html[0]);
        String page = (String) html[1];
        assertFalse(page.contains("Unable To Create Stylesheet Transformation"), page);
        assertTrue(page.contains("<th>Server Name</th>"), page);
        // The SPC export names SPCDetailCSV.xsl, which writes the rowsets as comma separated lines
        Object[] csv = TestServer.get("Illuminator?Service=Admin&Mode=UserList&Content-Type=text/xml&StyleSheet="
                + URLEncoder.encode(base + "Stylesheets/SPCDetailCSV.xsl", "UTF-8") + "&" + ADMIN);
        assertEquals("User\nadmin\n", csv[1]);
    }
}
