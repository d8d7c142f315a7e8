package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web resources that the server's replies and the applets' exports name: the stylesheets under
 * /XMII/Stylesheets, applied by the dispatcher, and the image storage of the applets' print preview.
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

    @Test
    void theStoredImageOfAPrintPreviewIsServedBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "PNG", png);
        // As BaseApplet.saveImage posts it: the image as the body, the reply an int status
        HttpURLConnection store = (HttpURLConnection) new URL(base + "ImageStorageServlet/Store/preview1?" + ADMIN).openConnection();
        store.setDoOutput(true);
        store.setRequestProperty("Content-Type", "image/gif");
        OutputStream out = store.getOutputStream();
        out.write(png.toByteArray());
        out.close();
        DataInputStream status = new DataInputStream(store.getInputStream());
        assertEquals(0, status.readInt());
        status.close();

        HttpURLConnection view = (HttpURLConnection) new URL(base + "ImageStorageServlet/View/preview1?" + ADMIN).openConnection();
        assertEquals("image/png", view.getContentType());
        InputStream in = view.getInputStream();
        assertArrayEquals(png.toByteArray(), in.readAllBytes());
        in.close();
    }

    /** The admin page handlers go back to a page that the form names, not to a servlet. */
    @Test
    void anAdminHandlerReturnsToNoServlet() throws Exception {
        String users = (String) TestServer.get("Admin?handler=JCoServerHandler&action=status&configName=None&responseURL=Illuminator"
                + "&Service=SystemInfo&Mode=UserList&Content-Type=text/xml&" + ADMIN)[1];
        assertFalse(users.contains("<User>admin</User>"), users);
    }

    /** A report page binds a placeholder that directly follows one whose value is empty. */
    @Test
    void aReportPageBindsAPlaceholderRightAfterAnEmptyOne() throws Exception {
        // the report servlet reads the page from the web application's folder
        Path page = Paths.get("src/main/webapp/CM/ReportPage/Page.irpt");
        Files.createDirectories(page.getParent());
        Files.write(page, "<p>{First}{Second}</p>".getBytes("UTF-8"));
        try {
            String html = (String) TestServer.get("CM/ReportPage/Page.irpt?First=&Second=two&" + ADMIN)[1];
            assertTrue(html.contains("<p>two</p>"), html);
        } finally {
            Files.delete(page);
            Files.delete(page.getParent());
        }
    }
}
