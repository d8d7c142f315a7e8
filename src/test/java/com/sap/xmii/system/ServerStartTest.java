package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.migration.MessageListenerMigrator;

import java.net.URLEncoder;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(db);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    private static Object[] get(String path) throws Exception {
        return TestServer.get(path);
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
    void catalogRenamesAScriptOfAWebFolder() throws Exception {
        String saved = (String) get("Catalog?Mode=Save&Class=Content&ObjectName=StartWeb/WEB/app.js&Content=dmFyIGEgPSAxOw%3D%3D&" + ADMIN)[1];
        assertFalse(saved.contains("FatalError"), saved);
        String renamed = (String) get("Catalog?Mode=Rename&Source=StartWeb/WEB/app.js&Destination=StartWeb/WEB/main.js&" + ADMIN)[1];
        assertFalse(renamed.contains("FatalError"), renamed);
        String moved = (String) get("Catalog?Mode=Exists&ObjectName=StartWeb/WEB/main.js&" + ADMIN)[1];
        assertTrue(moved.contains("<Message>1</Message>"), moved);
        String left = (String) get("Catalog?Mode=Exists&ObjectName=StartWeb/WEB/app.js&" + ADMIN)[1];
        assertTrue(left.contains("<Message>0</Message>"), left);
    }

    @Test
    void catalogNamesTheTemplateThatItCannotLoad() throws Exception {
        Object[] loaded = get("Catalog?Mode=LoadMultiple&Class=Template,Template&ObjectName=Defaults/SQLQuery,Defaults/None&" + ADMIN);
        String xml = (String) loaded[1];
        assertTrue(xml.startsWith("<?xml") && xml.contains("<Files><File>"), xml);
        assertTrue(xml.contains("<FatalError>Could not load Defaults/None"), xml);
    }

    @Test
    void catalogLoadsATemplateAsXmlWhenNoContentTypeIsAsked() throws Exception {
        Object[] loaded = get("Catalog?Mode=Load&Class=Template&ObjectName=Defaults/SQLQuery&IllumLoginName=admin&IllumLoginPassword=admin");
        String xml = (String) loaded[1];
        assertEquals(200, loaded[0], xml);
        assertTrue(xml.contains("<SQLQuery") && !xml.contains("FatalError"), xml);
    }

    @Test
    void unknownResourceFileAnswersTheError() throws Exception {
        String xml = (String) get("Illuminator?Service=Admin&Mode=GetResource&FileName=NoSuchFile&" + ADMIN)[1];
        assertTrue(xml.contains("<FatalError>Invalid parameters error</FatalError>"), xml);
    }

    /** A developer, who may not debug or terminate transactions, may not delete a breakpoint either. */
    @Test
    void breakpointsAreKeptFromAUserWithoutDebugRights() throws Exception {
        get("Illuminator?Service=Configuration&Mode=Security&" + ADMIN + "&Payload="
                + URLEncoder.encode("<User name=\"bob\" password=\"ZGV2MTIzNDU=\"><Role>SAP_XMII_Developer</Role></User>", "UTF-8"));
        String xml = (String) get("Illuminator?Service=BLSManager&Mode=Breakpoints&Operation=Delete&ID=1"
                + "&IllumLoginName=bob&IllumLoginPassword=dev12345&Content-Type=text/xml")[1];
        assertFalse(xml.contains("Deleted breakpoint"), xml);
        assertTrue(xml.contains("<FatalError>"), xml);
    }

    /** A catalog query's namespace delimiter holds for that request only, not for the next one. */
    @Test
    void catalogQueryDelimiterHoldsForItsRequestOnly() throws Exception {
        get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"Cat\" Connector=\"CatalogConnector\" Enabled=\"true\"/></Servers>", "UTF-8"));
        get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"Cat\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>", "UTF-8"));
        get("Illuminator?Server=Cat&Mode=Current&NamespaceDelimeter=/&SelectedObjects=Tag:Cat/Root/T1&" + ADMIN);
        String xml = (String) get("Illuminator?Server=Cat&Mode=Current&SelectedObjects=Tag:Cat.Root.T1&" + ADMIN)[1];
        assertTrue(xml.contains("No data found for the following tags : Cat.Root.T1"), xml);
    }

    /** A buffer entry update without a property name answers that error alone. */
    @Test
    void bufferEntryUpdateWithoutANameStopsAtTheError() throws Exception {
        String csv = (String) get("Illuminator?Service=DataBuffer&Mode=UpdateEntry&id=1&value=5"
                + "&IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/csv")[1];
        assertEquals("\"Fatal Error - No property name\"", csv.trim());
    }

    /** A new value given to the buffered queries that hold the old value leaves a query of another value alone. */
    @Test
    void bufferedQueryUpdateKeepsEntriesOfAnotherValue() throws Exception {
        get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload=" + URLEncoder.encode("<Servers><Server Name=\"Down\" "
                + "Connector=\"IDBC\" JDBCDriver=\"org.h2.Driver\" ServerURL=\"jdbc:h2:tcp://localhost:1/none\" UserName=\"sa\" AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>", "UTF-8"));
        get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"Down\" r=\"SAP_XMII_Administrator\"/><M dn=\"Down\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>", "UTF-8"));
        for (String query : new String[] {"SELECT+1", "SELECT+9"}) {
            get("Illuminator?Server=Down&Mode=FixedQuery&AllowBuffering=true&Query=" + query + "&" + ADMIN);
        }
        Matcher id = Pattern.compile("<ID>(\\d+)</ID>").matcher((String) get("Illuminator?Service=DataBuffer&Mode=ViewEntries&job=Down&" + ADMIN)[1]);
        id.find();
        get("Illuminator?Service=DataBuffer&Mode=UpdateEntry&id=" + id.group(1) + "&name=Query&value=SELECT+4&distribute=OriginalValue&" + ADMIN);
        id.find();
        String other = (String) get("Illuminator?Service=DataBuffer&Mode=ViewEntry&id=" + id.group(1) + "&" + ADMIN)[1];
        assertTrue(other.contains("<ParameterValue>SELECT+") && !other.contains("SELECT 4"), other);
    }

    /** A migration of message listeners whose old RFC server has no new server to map to keeps the old rules. */
    @Test
    void failedMessageListenerMigrationKeepsTheRules() throws Exception {
        Connection conn = XMIIDataSource.getConnection();
        Statement stmt = conn.createStatement();
        stmt.executeUpdate("INSERT INTO XMII_JCOSERVER (ID, NAME, SERVERTYPE) VALUES (5, 'OLDRFC', 1)");
        stmt.executeUpdate("INSERT INTO XMII_JCOPROCRULES (ID, JCOSERVERID, MSGTYPE, MSGNAME, RULENAME) VALUES (7, 5, 1, 'ORDERS', 'Orders')");
        MessageListenerMigrator.migrateFromDB(null);
        ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM XMII_JCOPROCRULES pr JOIN XMII_JCOSERVER sr ON pr.JCOSERVERID = sr.ID");
        rs.next();
        assertEquals(1, rs.getInt(1));
        XMIIDataSource.close(conn, stmt, rs);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        Object[] refused = get("Illuminator?Service=SystemInfo&Mode=Status"
                + "&IllumLoginName=admin&IllumLoginPassword=wrong&Content-Type=text/xml");
        assertEquals(401, refused[0]);
        assertTrue(((String) refused[1]).contains("<FatalError>Authentication Required</FatalError>"), (String) refused[1]);
    }
}
