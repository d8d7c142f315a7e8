package com.sap.xmii.contentmanagement.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.services.content.container.api.ContentContainer;
import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentHandlerInfo;
import com.sap.engine.services.content.handler.api.TransactionFactory;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerException;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.system.BackupManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TestServer;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.InitialContext;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Does the deploy controller's part: takes the handler that registered with the content container
 * and runs a deploy of an exported project archive through its transaction, then an update with
 * a changed file, then a removal, and a deploy of a broken archive; then deploys and removes an
 * actions jar with its library, a custom tag archive, and a configuration backup.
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

        ContentHandlerInfo handler = handler();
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

    /**
     * An actions jar whose catalog names a library jar of the same archive: its action enters the
     * catalog that the Workbench reads, a transaction using it runs, and removal takes it out.
     */
    @Test
    void actionsJarWithItsLibraryEntersTheCatalogAndLeavesIt() throws Exception {
        compile("demo/lib/Suffix", "package demo.lib; public class Suffix { public static String of(String s) { return s + \"!\"; } }",
                "demo/act/Echo", "package demo.act; import com.sap.xmii.bls.sdk.*; import com.sap.lhcommon.common.VariantDataTypes;"
                + " public class Echo { @Action(name = \"DeployEcho\") @Outputs(names = {\"Out\"}, types = {VariantDataTypes.STRING})"
                + " public static void echo(IActionInstance action, @Input(name = \"In\") String in) throws Exception {"
                + " action.setActionResult(\"Out\", demo.lib.Suffix.of(in)); } }");
        Files.createDirectories(dir.resolve("sda"));
        zip("sda/Lib.mii-library", "demo/lib/Suffix.class", classFile("demo/lib/Suffix"));
        File actions = zip("sda/Echo.mii-actions", "demo/act/Echo.class", classFile("demo/act/Echo"), "catalog.xml",
                ("<ComponentCatalog><Category Name=\"Deployed\"><Component Name=\"DeployEcho\" Type=\"Action\" ClassName=\"demo.act.Echo\""
                + " AssemblyName=\"Echo.mii-actions\" Dependencies=\"Lib.mii-library\"/></Category></ComponentCatalog>").getBytes("UTF-8"));
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
                + "<ContextItem><Name>In</Name><Value xsi:type=\"xsd:string\"/></ContextItem><ContextItem><Name>Out</Name>"
                + "<Value xsi:type=\"xsd:string\"/><ReadOnly>true</ReadOnly></ContextItem></Context><Local/><Actions><ContextItem><Name>A0</Name>"
                + "<Value xsi:type=\"DeployEcho\"/></ContextItem></Actions><Steps><Step xsi:type=\"ActionSequence\"><Name>S0</Name>"
                + "<Steps/><Actions><Action><Name>A0</Name><IncomingLinks><Assign xsi:type=\"Assign\"><From>Transaction.In</From>"
                + "<To>A0.In</To></Assign></IncomingLinks><OutgoingLinks><Assign xsi:type=\"Assign\"><From>A0.Out</From>"
                + "<To>Transaction.Out</To></Assign></OutgoingLinks></Action></Actions></Step></Steps><Layout/></Transaction>";
        get("Catalog?Mode=Save&Class=Transaction&ObjectName=Actions/Echo.trx&Content=" + URLEncoder.encode(trx, "UTF-8"));
        String catalog = "Catalog?Mode=Load&Class=ComponentCatalog&ObjectName=Main.CAT&Content-Type=text/xml";

        ContentHandlerInfo handler = handler();
        try {
            run(handler.getDeployTransactionFactory(), "Echo.mii-actions", actions);
            assertTrue(get(catalog).contains("Name=\"DeployEcho\""));
            String out = get("Runner?Transaction=Actions/Echo&In=hi&OutputParameter=Out");
            assertTrue(out.contains("<Out>hi!</Out>"), out);
            run(handler.getUpdateTransactionFactory(), "Echo.mii-actions", actions);
            out = get("Runner?Transaction=Actions/Echo&In=ho&OutputParameter=Out");
            assertTrue(out.contains("<Out>ho!</Out>"), out);
            // an update whose archive lacks its catalog fails and leaves the actions deployed, so a
            // new deploy of them is refused
            Files.createDirectories(dir.resolve("bare"));
            File bare = zip("bare/Echo.mii-actions", "demo/act/Echo.class", classFile("demo/act/Echo"));
            try {
                run(handler.getUpdateTransactionFactory(), "Echo.mii-actions", bare);
                fail("an actions jar without its catalog was deployed");
            } catch (ContentHandlerException e) {
            }
            try {
                run(handler.getDeployTransactionFactory(), "Echo.mii-actions", actions);
                fail("the failed update removed the deployed actions");
            } catch (ContentHandlerException e) {
                assertTrue(String.valueOf(e.getCause()).contains("already available"), String.valueOf(e.getCause()));
            }

            run(handler.getRemoveTransactionFactory(), "Echo.mii-actions", null);
            assertFalse(get(catalog).contains("DeployEcho"));
        } finally {
            // the catalog writes the jars into the web start folder of the web application
            Files.deleteIfExists(Paths.get("src/main/webapp/CMSLogicEditor/Echo.mii-actions.jar"));
            Files.deleteIfExists(Paths.get("src/main/webapp/CMSLogicEditor/Lib.mii-library.jar"));
        }
    }

    /** A custom tag archive: a zip of the jar whose metadata.xml names the tag and the jar it lives in. */
    @Test
    void customTagArchiveIsDeployedAndRemoved() throws Exception {
        compile("demo/tag/Hello", "package demo.tag; public class Hello implements com.sap.xmii.Illuminator.gui.irpt.ICustomReportTag {"
                + " public String getHTMLContent(java.util.Map<String, Object> attributes) { return \"hello\"; } }");
        File jar = zip("DeployTags.jar", "demo/tag/Hello.class", classFile("demo/tag/Hello"), "metadata.xml",
                "<Tag-group prefix=\"deploydemo\"><Tag Name=\"Hello\" class=\"demo.tag.Hello\"/><Dependencies>DeployTags.jar</Dependencies></Tag-group>".getBytes("UTF-8"));
        File tags = zip("Demo.mii-tags", "DeployTags.jar", Files.readAllBytes(jar.toPath()));

        ContentHandlerInfo handler = handler();
        try {
            run(handler.getDeployTransactionFactory(), "Demo.mii-tags", tags);
            assertTrue(CustomTagManager.isCustomTag("deploydemo:Hello"));
            run(handler.getUpdateTransactionFactory(), "Demo.mii-tags", tags);
            assertTrue(CustomTagManager.isCustomTag("deploydemo:Hello"));
            run(handler.getRemoveTransactionFactory(), "Demo.mii-tags", null);
            assertFalse(CustomTagManager.isCustomTag("deploydemo:Hello"));
        } finally {
            // the tag manager unpacks the archive's jars into the working directory
            Files.deleteIfExists(Paths.get("DeployTags.jar"));
        }
    }

    /** A configuration backup as a transport writes it (Base64) restores the settings it holds. */
    @Test
    void configurationBackupIsRestored() throws Exception {
        String sysProps = "Illuminator?Service=Configuration&Mode=SysProps&Content-Type=text/xml&Type=";
        get(sysProps + "Import&Payload=" + URLEncoder.encode("<SystemProperties><SystemProperty MaxRowCount=\"777\"/></SystemProperties>", "UTF-8"));
        File backup = dir.resolve("xmiibackup.mii-configs").toFile();
        BackupManager.backup(backup.getPath(), SessionHandler.LOCAL_ADMIN_USER, new String[] {BackupManager.SYS_PROP}, new Base64Encryptor());
        get(sysProps + "Import&Payload=" + URLEncoder.encode("<SystemProperties><SystemProperty MaxRowCount=\"5\"/></SystemProperties>", "UTF-8"));
        assertTrue(get(sysProps + "Export").contains("MaxRowCount=\"5\""));

        run(handler().getDeployTransactionFactory(), "xmiibackup.mii-configs", backup);
        assertTrue(get(sysProps + "Export").contains("MaxRowCount=\"777\""));
    }

    private static ContentHandlerInfo handler() throws Exception {
        ContentContainer container = (ContentContainer) new InitialContext().lookup("tc~je~content");
        return container.getContentHandler("MIIContentHandler").getInfo();
    }

    /** Compiles the sources, given as class path and source in turn, against the server's classes. */
    private static void compile(String... classes) throws Exception {
        String[] args = new String[classes.length / 2 + 4];
        args[0] = "-d";
        args[1] = dir.resolve("classes").toString();
        args[2] = "-cp";
        args[3] = System.getProperty("java.class.path");
        for (int i = 0; i < classes.length; i += 2) {
            Path source = dir.resolve("src/" + classes[i] + ".java");
            Files.createDirectories(source.getParent());
            Files.write(source, classes[i + 1].getBytes("UTF-8"));
            args[4 + i / 2] = source.toString();
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
    }

    private static byte[] classFile(String path) throws Exception {
        return Files.readAllBytes(dir.resolve("classes/" + path + ".class"));
    }

    /** Writes the zip of the entries, given as name and content in turn, under the test folder. */
    private static File zip(String name, Object... entries) throws Exception {
        File file = dir.resolve(name).toFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
        }
        out.close();
        return file;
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
    private static void run(TransactionFactory factory, File archive) throws Exception {
        run(factory, "Demo.mii-project", archive);
    }

    /** Hands the archive as the item of the name to a transaction of the factory. */
    private static void run(TransactionFactory factory, final String name, final File archive) throws Exception {
        ContentDeployItem item = new ContentDeployItem() {
            public String getName() {
                return name;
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
