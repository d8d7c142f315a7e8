package com.sap.xmii.contentmanagement.deploy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.services.content.container.api.ContentContainer;
import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentHandlerInfo;
import com.sap.engine.services.content.handler.api.TransactionFactory;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerException;
import com.sap.xmii.system.TestServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Does the deploy controller's part: takes the handler that registered with the content container
 * and runs a deploy of an exported project archive through its transaction, then an update with
 * a changed file, then a removal, and a deploy of a broken archive.
 */
class ContentDeployTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

    @TempDir
    static Path dir;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void exportedProjectIsDeployedUpdatedAndRemovedThroughTheHandler() throws Exception {
        get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&Content-Type=text/xml&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\" Enabled=\"true\"/></Servers>", "UTF-8"));
        get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&Content-Type=text/xml&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>", "UTF-8"));
        get("Catalog?Mode=CreateFolder&Folder=Demo");
        File first = export("1,3");
        File changed = export("1,2");
        get("Catalog?Mode=DeleteFolder&Folder=Demo");

        ContentContainer container = (ContentContainer) new InitialContext().lookup("tc~je~content");
        ContentHandlerInfo handler = container.getContentHandler("MIIContentHandler").getInfo();
        run(handler.getDeployTransactionFactory(), first);
        assertTrue(get("Catalog?Mode=Load&ObjectName=Demo/Rows.tqsq&Content-Type=text/xml").contains("SYSTEM_RANGE(1,3)"));
        String rows = query("Invalid server name");
        assertTrue(rows.contains("<Row><N>3</N></Row>"), rows);

        run(handler.getUpdateTransactionFactory(), changed);
        assertTrue(get("Catalog?Mode=Load&ObjectName=Demo/Rows.tqsq&Content-Type=text/xml").contains("SYSTEM_RANGE(1,2)"));
        rows = query("<N>3</N>");
        assertTrue(rows.contains("<Row><N>2</N></Row></Rowset>"), rows);

        run(handler.getRemoveTransactionFactory(), null);
        assertFalse(get("Catalog?Mode=ListFolders&Folder=").contains("<FolderName>Demo<"));
        rows = query("<Row>");
        assertFalse(rows.contains("<Row>"), rows);

        File broken = dir.resolve("Broken.mii-project").toFile();
        Files.write(broken.toPath(), "not a zip".getBytes("UTF-8"));
        try {
            run(handler.getDeployTransactionFactory(), broken);
            fail("a broken archive was deployed");
        } catch (ContentHandlerException e) {
            assertTrue(e.getCause() instanceof java.util.zip.ZipException, String.valueOf(e.getCause()));
        }
    }

    /** Saves the query template Demo/Rows over the range and answers the project exported as an archive. */
    private static File export(String range) throws Exception {
        get("Catalog?Mode=Save&Class=SQLQuery&ObjectName=Demo/Rows&Content=" + URLEncoder.encode(
                "<SQLQuery Server=\"H2\" Mode=\"FixedQuery\" Query=\"SELECT X AS N FROM SYSTEM_RANGE(" + range + ")\"/>", "UTF-8"));
        File archive = dir.resolve(range.replace(',', '-') + ".zip").toFile();
        InputStream in = new URL(base + "Illuminator?Service=Transport&Mode=ExportProject&Name=Demo&" + ADMIN).openStream();
        Files.copy(in, archive.toPath());
        in.close();
        return archive;
    }

    /** Hands the archive as the item Demo.mii-project to a transaction of the factory. */
    private static void run(TransactionFactory factory, final File archive) throws Exception {
        ContentDeployItem item = new ContentDeployItem() {
            public String getName() {
                return "Demo.mii-project";
            }

            public File getFile() {
                return archive;
            }
        };
        factory.getTransactionInstance(null).begin(item);
    }

    /**
     * Runs the query template Demo/Rows and answers its reply, asking again for a while as long as
     * the reply holds the text: a data server starts and the caches are cleared a moment later.
     */
    private static String query(String stale) throws Exception {
        String rows = get("Illuminator?QueryTemplate=Demo/Rows&Content-Type=text/xml");
        for (int i = 0; i < 20 && rows.contains(stale); i++) {
            Thread.sleep(500);
            rows = get("Illuminator?QueryTemplate=Demo/Rows&Content-Type=text/xml");
        }
        return rows;
    }

    private static String get(String path) throws Exception {
        return (String) TestServer.get(path + (path.contains("?") ? "&" : "?") + ADMIN)[1];
    }
}
