package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.CustomAttributeMapInfo;
import com.sap.xmii.kpi.gui.KPITimezoneDialog;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.PCoGroup;
import com.sap.xmii.tagcatalog.objects.PCoTag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.scheduler.ETCDeadTagScanner;
import com.sap.xmii.xacute.common.HostConnection;

/**
 * Starts the server on a new database and checks over HTTP the scheduler's report of itself, the
 * job list and file usage that a developer made on the server reads in the Workbench, a KPI calculation that reads only the source rows after the last one it stored, and a group tree
 * with tags imported into the plant information catalog that its change list brings into the live catalog,
 * the internal job that marks the mapped tags whose source tag is gone inactive, a project with an MDO and a KPI that is exported, deleted and imported again,
 * a KPI whose indented attributes, some without an id, save with distinct ids, a KPI read again from the cache with its ids,
 * a KPI dimension of type short read through OData as its number, a user's last modified
 * change list made current while another user's, modified at the same time, stays as it was, a folder moved into another folder,
 * two groups deleted together by a user who may delete only one of them, groups cut and pasted together, and a user's
 * mapping of two custom attributes.
 */
class SchedulerKpiCatalogTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
        // the data server H2, which the KPIs' query templates read
        post("Illuminator", "Service=Configuration&Mode=DataServers&Type=Import&Payload=<Servers><Server Name=\"H2\" Connector=\"DataSource\""
                + " Datasource=\"jdbc/XMIIDATASOURCE\" InternalDateFormat=\"yyyy-MM-dd HH:mm:ss\" AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>");
        post("Illuminator", "Service=Configuration&Mode=ServerPermissions&Type=Import&Payload=<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/><M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>");
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void aStartedSchedulerReportsItsNode() throws Exception {
        get("Service=Scheduler&Mode=Start");
        String status = get("Service=Scheduler&Mode=Status");
        assertTrue(status.contains("<Message>1</Message>"), status);
        String list = get("Service=Scheduler&Mode=List");
        assertFalse(list.contains("currently stopped"), list);
    }

    @Test
    void aDeveloperMadeOnTheServerListsTheJobsAndAFilesUsage() throws Exception {
        // the calls that the Workbench's jobs view, MDO and KPI saves and usage view make; "ZGV2MTIzNDU=" is dev12345
        post("Illuminator", "Service=Configuration&Mode=Security&Payload=<User name=\"dev\" password=\"ZGV2MTIzNDU=\"><Role>SAP_XMII_Developer</Role></User>");
        String dev = "IllumLoginName=dev&IllumLoginPassword=dev12345&Content-Type=text/xml";
        String jobs = (String) TestServer.get("Illuminator?Service=Scheduler&Mode=List&" + dev)[1];
        String usage = (String) TestServer.get("Illuminator?Service=Indexing&Mode=Usage&Type=File&Name=KPITest/Source&" + dev)[1];
        assertFalse(jobs.contains("FatalError") || usage.contains("FatalError"), jobs + usage);
    }

    @Test
    void aKpiCalculationAddsOnlyNewSourceRows() throws Exception {
        sql("Command", "CREATE TABLE KPISRC(TS TIMESTAMP, VAL DOUBLE)");
        sql("Command", "INSERT INTO KPISRC VALUES (DATEADD('MINUTE', -30, LOCALTIMESTAMP(0)), 1), (DATEADD('MINUTE', -20, LOCALTIMESTAMP(0)), 2)");
        // a query template saved without a DateFormat, as the KPI's data provider
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=KPITest/Source&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\""
                + " Query=\"SELECT TS, VAL FROM KPISRC WHERE TS &gt; [SD] AND TS &lt;= [ED]\"/>");
        String saved = post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Delta&Content=" + kpi("KPITest/Source.tqsq", "Delta", ""));
        assertFalse(saved.contains("FatalError"), saved);
        // the KPI has no key dimensions, which KPI value maintenance answers as an empty list
        assertEquals("[]", TestServer.get("KPIManagementServlet?Mode=getKpiDimensionsInKey&KPI=KPITest/MIIOBJ/Delta.kpib&" + ADMIN)[1]);
        post("Illuminator", "Service=Scheduler&Mode=Import&Deploy=false&Payload=<Jobs><entry enabled=\"true\" id=\"-1\"><name>Calc</name><pattern>0 0 0 1 1 *</pattern>"
                + "<worker class=\"com.sap.xmii.kpi.scheduler.KPIWorker\"><params><param name=\"filepath\" value=\"KPITest/MIIOBJ/Delta.kpib\"/><param name=\"TaskMode\" value=\"0\"/>"
                + "</params></worker><fullPath>KPITest/MIIOBJ/Delta.kpib</fullPath></entry></Jobs>");
        String job = first(get("Service=Scheduler&Mode=List"), "<ID>(\\d+)</ID><Name>Calc</Name>");
        String table = first(sql("FixedQuery", "SELECT GEN_TABLE_NAME FROM XMII_KPI_TBS WHERE FULL_KPI_PATH = 'KPITest/MIIOBJ/Delta.kpib'"), "<GEN_TABLE_NAME>(\\w+)<");

        run(job, 1);
        assertEquals("2", first(sql("FixedQuery", "SELECT COUNT(*) N FROM " + table), "<N>(\\d+)<"));
        run(job, 2);
        assertEquals("2", first(sql("FixedQuery", "SELECT COUNT(*) N FROM " + table), "<N>(\\d+)<"));
    }

    @Test
    void anImportedGroupTreeReachesTheLiveCatalog() throws Exception {
        String imported = post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Plant\"><Group Name=\"Line\"/>"
                + "<Tag Name=\"T1\"/><Tag Name=\"T2\" Category=\"SAP_MeasurementPoint\"/></Group>");
        assertFalse(imported.contains("FatalError") || imported.contains("Failed"), imported);
        applyOpenChangeList();
        String exported = get("Service=PlantInformationCatalog&Mode=Export&Namespace=Root/Plant");
        assertTrue(exported.contains("Namespace=\"Root/Plant/Line\""), exported);
        // each tag carries the pre-shipped property set that the import adds to it
        assertTrue(exported.contains("Name=\"T1\"") && exported.contains("Category=\"SAP_MeasurementPoint\"")
                && exported.split("<PropertySet Name=\"SAP_PCo Metadata\">").length == 3, exported);
    }

    @Test
    void markingTheLastModifiedChangeListCurrentLeavesAnotherUsersAlone() throws Exception {
        post("Illuminator", "Service=Configuration&Mode=Security&Payload=<User name=\"cl\" password=\"ZGV2MTIzNDU=\"><Role>SAP_XMII_Administrator</Role></User>");
        // an open change list of cl and one of another user, modified at the same instant
        sql("Command", "INSERT INTO XMII_CHANGELIST (ID, NAME, USERID, STATUS, MODIFIEDON, DEFAULTCHANGELIST) VALUES"
                + " (900001, 'Mine', 'cl', 'OPEN', TIMESTAMP '2026-01-01 10:00:00', 'false'), (900002, 'Theirs', 'other', 'OPEN', TIMESTAMP '2026-01-01 10:00:00', 'false')");
        String done = (String) TestServer.get("Illuminator?Service=PlantInformationMaintenance&Mode=ChangeList&ChangelistId=-1&Action=Default"
                + "&IllumLoginName=cl&IllumLoginPassword=dev12345&Content-Type=text/xml")[1];
        assertTrue(done.contains("Successful"), done);
        String rows = sql("FixedQuery", "SELECT ID, DEFAULTCHANGELIST FROM XMII_CHANGELIST WHERE ID IN (900001, 900002) ORDER BY ID");
        assertTrue(rows.contains("<ID>900001</ID><DEFAULTCHANGELIST>true<") && rows.contains("<ID>900002</ID><DEFAULTCHANGELIST>false<"), rows);
    }

    @Test
    void aTagWhoseKpiObjectHasNoPathStillImports() throws Exception {
        String imported = post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Kpis\"><Tag Name=\"TK\"><KPIObject/></Tag></Group>");
        assertFalse(imported.contains("FatalError") || imported.contains("Failed"), imported);
    }

    @Test
    void aDeletedChangeListIsGoneFromTheDatabase() throws Exception {
        ChangeList spare = new ChangeList();
        spare.setName("Spare");
        spare.setStatus("CLOSED");
        spare.setUserId("admin");
        long id = ETCChangeListManager.insertChangeList(spare, "admin");
        ETCChangeListManager.deleteChangeList(Collections.singletonList(id));
        String rows = sql("FixedQuery", "SELECT ID FROM XMII_CHANGELIST WHERE ID = " + id);
        assertFalse(rows.contains("<ID>"), rows);
    }

    @Test
    void aRenamedCategoryTakesItsTranslationsAlong() throws Exception {
        Category category = new Category();
        category.setId(-1);
        category.setName("Pump");
        category.setTranslateMap(Collections.singletonMap("de", "Pumpe"));
        CategoryManager.saveCategory(category, false, null, null, null);
        category.setName("Pumps");
        CategoryManager.saveCategory(category, false, null, null, null);
        String rows = sql("FixedQuery", "SELECT KEYNAME FROM XMII_LOCALIZATION WHERE TEXTVALUE = 'Pumpe'");
        assertTrue(rows.contains(">Pumps<") && !rows.contains(">Pump<"), rows);
    }

    @Test
    void theInactiveTagScanMarksTheMappedTagsWhoseSourceTagIsGone() throws Exception {
        post("Illuminator", "Service=Configuration&Mode=Simulators&Type=Import&Name=SimL&Payload=<Definitions><Groups><Group name=\"Line2\"><Tag name=\"L1\"/></Group>"
                + "<Group name=\"LineQ\"><Tag name=\"Q1\"/></Group></Groups><Tags><Tag name=\"L1\" MinRange=\"0\" MaxRange=\"9\" TagType=\"Analog\"><![CDATA[1]]></Tag>"
                + "<Tag name=\"Q1\" MinRange=\"0\" MaxRange=\"9\" TagType=\"Analog\"><![CDATA[2]]></Tag></Tags></Definitions>");
        post("Illuminator", "Service=Configuration&Mode=DataServers&Type=Import&Payload=<Servers><Server Name=\"SIML\" Connector=\"Simulator\" SimulatorInstanceName=\"SimL\" Enabled=\"true\"/>"
                + "<Server Name=\"SIMOFF\" Connector=\"Simulator\" SimulatorInstanceName=\"SimL\" Enabled=\"false\"/></Servers>");
        post("Illuminator", "Service=Configuration&Mode=ServerPermissions&Type=Import&Payload=<ServerPermissionMaps><M dn=\"SIML\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>");
        // TB's and TD's source tag L2 is not on the simulator, and TD's server is disabled; the scan reads the
        // namespace Area/LineQ, which it looks up before Line2, as the group LineQ
        post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Scanned\">"
                + "<Tag Name=\"TA\" DataServer=\"SIML\" ServerNameSpace=\"Line2\" SourceTag=\"L1\"/><Tag Name=\"TB\" DataServer=\"SIML\" ServerNameSpace=\"Line2\" SourceTag=\"L2\"/>"
                + "<Tag Name=\"TQ\" DataServer=\"SIML\" ServerNameSpace=\"Area/LineQ\" SourceTag=\"Q1\"/><Tag Name=\"TD\" DataServer=\"SIMOFF\" ServerNameSpace=\"Line2\" SourceTag=\"L2\"/></Group>");
        applyOpenChangeList();

        // as the internal scheduler runs it: on a thread that serves no request, with nobody signed in
        new ETCDeadTagScanner().execute();
        String rows = sql("FixedQuery", "SELECT NAME, ISINACTIVE FROM XMII_TAG_ACT WHERE NAMESPACE LIKE 'Root/Scanned/%'");
        assertTrue(rows.contains("<NAME>TB</NAME><ISINACTIVE>true</ISINACTIVE>") && rows.split(">true<").length == 2, rows);
    }

    @Test
    void aProjectWithAnMdoAndAKpiImportsBothAndTheirTasksBecomeJobs() throws Exception {
        String task = "<Tasks><entry enabled=\"true\" id=\"-1\"><name>%s</name><pattern>0 0 0 1 1 *</pattern><worker><TaskMode>0</TaskMode></worker></entry></Tasks>";
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=Transp/Source&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\" Query=\"SELECT 1 FROM DUAL\"/>");
        post("Catalog", "Mode=Save&Class=MDOPersistentDefinition&ObjectName=Transp/MIIOBJ/Orders.mdop&Content=<MDODefinition><Mode>Persist</Mode>"
                + "<MDOAttributes SourceMapping=\"0\"><MDOAttribute><Name>NAME</Name><SourcePosition>-1</SourcePosition><Type>string</Type><Length>20</Length>"
                + "<IsKey>true</IsKey></MDOAttribute></MDOAttributes>" + String.format(task, "Refresh")
                + "<ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator</WriterRoles></MDODefinition>");
        post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=Transp/MIIOBJ/Rate&Content=" + kpi("Transp/Source.tqsq", "Rate", String.format(task, "RateCalc")));
        HttpURLConnection export = (HttpURLConnection) new URL(base + "Illuminator?Service=Transport&Mode=ExportProject&Name=Transp&" + ADMIN).openConnection();
        byte[] zip = export.getInputStream().readAllBytes();
        post("Catalog", "Mode=Delete&ObjectName=Transp");

        HttpURLConnection conn = (HttpURLConnection) new URL(base + "Illuminator?Service=Transport&Mode=ImportProject&" + ADMIN).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.getOutputStream().write(zip);
        String imported = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(imported.contains("<Message>Successful</Message>"), imported);
        String jobs = get("Service=Scheduler&Mode=List");
        assertTrue(jobs.contains("<Name>Refresh</Name>") && jobs.contains("<FullName>Transp/MIIOBJ/Orders.mdop</FullName>")
                && jobs.contains("<Name>RateCalc</Name>") && jobs.contains("<FullName>Transp/MIIOBJ/Rate.kpib</FullName>"), jobs);
    }

    @Test
    void aKpiWithIndentedAttributesSomeWithoutIdSavesWithDistinctIds() throws Exception {
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=KPITest/Lines&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\""
                + " Query=\"SELECT LOCALTIMESTAMP TS, 1.0 VAL, 'A' LINE FROM DUAL\"/>");
        // as a hand-written or pretty-printed file has them: ids out of order, the new dimension without one
        String attributes = "\n  " + attribute("TimeStamp", "TS", "dateTime").replace("<Name>", "<Id>2</Id><Name>") + "\n  "
                + attribute("Value", "VAL", "double").replace("<Name>", "<Id>1</Id><Name>") + "\n  " + attribute("Line", "LINE", "string") + "\n";
        String saved = post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Lines&Content="
                + kpi("KPITest/Lines.tqsq", "Lines", "").replace(attribute("TimeStamp", "TS", "dateTime") + attribute("Value", "VAL", "double"), attributes));
        assertFalse(saved.contains("FatalError"), saved);
        String loaded = post("Catalog", "Mode=Load&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Lines.kpib");
        Matcher ids = Pattern.compile("<Id>(\\d+)</Id>").matcher(loaded);
        Set<String> distinct = new HashSet<>();
        int count = 0;
        for (; ids.find(); count++) {
            distinct.add(ids.group(1));
        }
        assertTrue(count == 3 && distinct.size() == 3, loaded);
    }

    @Test
    void aKpiReadAgainFromTheCacheKeepsItsAttributeIds() throws Exception {
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=KPITest/Again&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\""
                + " Query=\"SELECT LOCALTIMESTAMP TS, 1.0 VAL FROM DUAL\"/>");
        post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Again&Content=" + kpi("KPITest/Again.tqsq", "Again", ""));
        post("Catalog", "Mode=Load&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Again.kpib");
        String cached = post("Catalog", "Mode=Load&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Again.kpib");
        assertTrue(cached.contains("<Id>1</Id>") && cached.contains("<Id>2</Id>"), cached);
    }

    @Test
    void aKpiDimensionOfTypeShortKeepsItsNumberInTheODataFeed() throws Exception {
        sql("Command", "CREATE TABLE KPISHIFT(TS TIMESTAMP, VAL DOUBLE, SHIFT SMALLINT)");
        sql("Command", "INSERT INTO KPISHIFT VALUES (DATEADD('MINUTE', -30, LOCALTIMESTAMP(0)), 1, 42)");
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=KPITest/Shifts&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\""
                + " Query=\"SELECT TS, VAL, SHIFT FROM KPISHIFT WHERE TS &gt; [SD] AND TS &lt;= [ED]\"/>");
        String value = attribute("Value", "VAL", "double");
        post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPITest/MIIOBJ/Shifts&Content=" + kpi("KPITest/Shifts.tqsq", "Shifts", "")
                .replace(value, value + attribute("Shift", "SHIFT", "short")).replace("</KPITypeDetail>", "</KPITypeDetail><AggregationLogic>SUM</AggregationLogic>"));
        post("Illuminator", "Service=Scheduler&Mode=Import&Deploy=false&Payload=<Jobs><entry enabled=\"true\" id=\"-1\"><name>ShiftCalc</name><pattern>0 0 0 1 1 *</pattern>"
                + "<worker class=\"com.sap.xmii.kpi.scheduler.KPIWorker\"><params><param name=\"filepath\" value=\"KPITest/MIIOBJ/Shifts.kpib\"/><param name=\"TaskMode\" value=\"0\"/>"
                + "</params></worker><fullPath>KPITest/MIIOBJ/Shifts.kpib</fullPath></entry></Jobs>");
        run(first(get("Service=Scheduler&Mode=List"), "<ID>(\\d+)</ID><Name>ShiftCalc</Name>"), 1);

        String feed = (String) TestServer.get("IlluminatorOData/KPI?Mode=GetData&KpiName=KPITest/MIIOBJ/Shifts.kpib&Duration=Custom"
                + "&StartDate=2000-01-01T00:00:00&EndDate=2100-01-01T00:00:00&SelectedDim=Shift&IllumLoginName=admin&IllumLoginPassword=admin")[1];
        assertTrue(feed.contains(">42</d:DIM_Shift>"), feed);
    }

    /** A KPI saved without assigned roles passes the permission checks of the pages; one assigned to another role does not. */
    @Test
    void aKpiWithoutAssignedRolesPassesThePermissionCheck() throws Exception {
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=KPIRoles/Source&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\""
                + " Query=\"SELECT LOCALTIMESTAMP TS, 1.0 VAL FROM DUAL\"/>");
        post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPIRoles/MIIOBJ/Open&Content=" + kpi("KPIRoles/Source.tqsq", "Open", ""));
        post("Catalog", "Mode=Save&Class=BaseKPIDefinition&ObjectName=KPIRoles/MIIOBJ/Users&Content="
                + kpi("KPIRoles/Source.tqsq", "Users", "<RolesAssigned>SAP_XMII_User</RolesAssigned>"));
        String check = "?Mode=CheckPermission&Class=DataObjects&Type=KPIDefinition&Path=KPIRoles/MIIOBJ&" + ADMIN + "&ObjectName=";
        String open = TestServer.get("PermissionCheckServlet" + check + "Open")[1] + " " + TestServer.get("CECatalog" + check + "Open.kpib")[1];
        assertTrue(open.matches("(?s).*<Message>0</Message>.*<Message>0</Message>.*"), open);
        String users = (String) TestServer.get("PermissionCheckServlet" + check + "Users")[1];
        assertTrue(users.contains("<Message>-1</Message>"), users);
    }

    /** The Workbench's KPI timezone list comes from the predefined KPI query, with the default timezone selected. */
    @Test
    void theKpiTimezoneListSelectsTheDefaultTimezone() throws Exception {
        HostConnection.setProtocol("http://");
        HostConnection.setHostName("localhost");
        HostConnection.setPort(new URL(base).getPort());
        HostConnection.setUserName("admin");
        HostConnection.setPassword("admin");
        assertTrue(HostConnection.login());
        final KPITimezoneDialog[] dialog = new KPITimezoneDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new KPITimezoneDialog(null, TimeZone.getTimeZone("Europe/Berlin"));
            }
        });
        for (int i = 0; i < 100 && dialog[0].getTable().getSelectedRow() < 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("Europe/Berlin", dialog[0].getTable().getValueAt(dialog[0].getTable().getSelectedRow(), 0));
    }

    private static String kpi(String provider, String name, String tasks) {
        return "<KPIDefinition><General><DataType>Double</DataType><UnitOfMeasure>EA</UnitOfMeasure><KPITypeDetail><KPIType>Positive</KPIType>"
                + "<ToValue><Red>0</Red><Yellow>0</Yellow><Green>Max</Green></ToValue><FromValue><Red>0</Red><Yellow>0</Yellow><Green>0</Green></FromValue></KPITypeDetail></General>"
                + "<Mode>Base</Mode><DataProvider DataProviderClass=\"SQLQuery\">" + provider + "</DataProvider><CurrentDate>false</CurrentDate>"
                + "<KPIDimensions><KPIAttributes>" + attribute("TimeStamp", "TS", "dateTime") + attribute("Value", "VAL", "double") + "</KPIAttributes></KPIDimensions>"
                + "<MetaData><Name>" + name + "</Name></MetaData>" + tasks + "<ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator</WriterRoles>"
                + "<KPIAlerts><AlertsEnabled>false</AlertsEnabled><KPIAlertObjects/></KPIAlerts></KPIDefinition>";
    }

    private static String attribute(String name, String source, String type) {
        return "<MDOAttribute><Name>" + name + "</Name><SourceName>" + source + "</SourceName><Type>" + type + "</Type></MDOAttribute>";
    }

    /** A folder moved into a folder of another name lands inside it, which keeps its files; a move onto an existing folder without overwrite is refused. */
    @Test
    void aFolderMovedIntoAnotherKeepsItsFilesAndOverwritesOnlyWhenAsked() throws Exception {
        String query = "&Content=<SQLQuery Version=\"15.1.3.0\" Server=\"H2\" Mode=\"FixedQuery\" Query=\"SELECT 1 FROM DUAL\"/>";
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=Moves/A/Q" + query);
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=Moves/B/Kept" + query);
        post("Catalog", "Mode=Move&Class=Folder&Source=Moves/A&Destination=Moves/B&Overwrite=true");
        String kept = post("Catalog", "Mode=Exists&ObjectName=Moves/B/Kept.tqsq");
        String moved = post("Catalog", "Mode=Exists&ObjectName=Moves/B/A/Q.tqsq");
        post("Catalog", "Mode=Save&Class=SQLQuery&ObjectName=Moves/A/Q" + query);
        String refused = post("Catalog", "Mode=Move&Class=Folder&Source=Moves/A&Destination=Moves/B&Overwrite=false");
        assertTrue(kept.contains("<Message>1</Message>") && moved.contains("<Message>1</Message>"), kept + moved);
        assertTrue(refused.contains("FatalError"), refused);
    }

    /** A user who may delete the group of id 11000005 but not the one of id 1000005 (as 15 and 5) deletes neither of them together. */
    @Test
    void twoGroupsWhoseIdsEndAlikeAreDeletedOnlyWithThePermissionOnBoth() throws Exception {
        post("Illuminator", "Service=Configuration&Mode=Security&Payload=<User name=\"pim\" password=\"ZGV2MTIzNDU=\"><Role>SAP_XMII_Developer</Role></User>");
        sql("Command", "UPDATE XMII_SEQUENCE SET SEQVAL = 1000004 WHERE NAME = 'TAGGROUPID'");
        post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Five\"/>");
        sql("Command", "UPDATE XMII_SEQUENCE SET SEQVAL = 11000004 WHERE NAME = 'TAGGROUPID'");
        post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Fifteen\"/>");
        applyOpenChangeList();
        sql("Command", "UPDATE XMII_TAGG_AUTH SET DELETEPERM = 'N' WHERE TAGGROUPID = 1000005");
        final ArrayList<TagGroup> groups = new ArrayList<TagGroup>(Arrays.asList(ETCDAO.getTagGroupDetails("Root/Fifteen"), ETCDAO.getTagGroupDetails("Root/Five")));
        try {
            as("pim", new PrivilegedExceptionAction<Boolean>() {
                public Boolean run() throws Exception {
                    return ETCManager.markForDelete(null, groups, "pim");
                }
            });
        } catch (ETCValidationException e) {
            // refused: neither group is marked
        }
        String rows = sql("FixedQuery", "SELECT NAME FROM XMII_TAGGROUP WHERE TAGGROUPOPERATION = 'Delete' AND ID IN (1000005, 11000005)");
        assertFalse(rows.contains("<NAME>"), rows);
    }

    /** Two groups cut and pasted in one call each take along their own authorizations alone. */
    @Test
    void groupsCutAndPastedTogetherKeepOnlyTheirOwnAuthorizations() throws Exception {
        post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Cut\"><Group Name=\"A\"/><Group Name=\"B\"/></Group>");
        post("Illuminator", "Service=PlantInformationMaintenance&Mode=Import&Namespace=Root&ImportXml=<Group Name=\"Pasted\"/>");
        applyOpenChangeList();
        sql("Command", "INSERT INTO XMII_TAGG_AUTH (TAGGROUPID, USERGROUP, READPERM) SELECT ID, 'Readers' || NAME, 'Y' FROM XMII_TAGGROUP WHERE NAMESPACE IN ('Root/Cut/A', 'Root/Cut/B')");
        final ChangeList move = new ChangeList();
        move.setName("Move");
        move.setStatus("OPEN");
        move.setUserId("admin");
        move.setChangeListId(ETCChangeListManager.insertChangeList(move, "admin"));
        final List<PCoGroup> groups = new ArrayList<PCoGroup>();
        for (String name : new String[] {"A", "B"}) {
            PCoGroup group = new PCoGroup(ETCDAO.getTagGroupDetails("Root/Cut/" + name));
            group.setResolvedName(name);
            groups.add(group);
        }
        as("admin", new PrivilegedExceptionAction<Boolean>() {
            public Boolean run() throws Exception {
                return ETCManager.cutAndPaste(new ArrayList<PCoTag>(), groups, "Root/Pasted", "admin", move);
            }
        });
        String rows = sql("FixedQuery", "SELECT USERGROUP FROM XMII_TAGG_AUTH, XMII_TAGGROUP WHERE TAGGROUPID = ID AND NAMESPACE = 'Root/Pasted/B'");
        assertTrue(rows.contains(">ReadersB<") && !rows.contains(">ReadersA<"), rows);
        // the move's change list is applied, so that it leaves no second open one behind
        for (String action : new String[] {"Submit", "Approve", "Apply"}) {
            assertTrue(get("Service=PlantInformationMaintenance&Mode=ChangeList&ChangelistId=" + move.getChangeListId() + "&Action=" + action).contains("Successful"));
        }
    }

    /** A user's mapping of two custom attributes stores both. */
    @Test
    void aMappingOfTwoCustomAttributesStoresBoth() throws Exception {
        CustomAttributeMapInfo info = new CustomAttributeMapInfo(CustomAttributeManager.USER_TYPE, "mapped", -1);
        info.setAttribute("Color", "red");
        info.setAttribute("Size", "L");
        CustomAttributeManager.insertOrUpdateMapping(info);
        String rows = sql("FixedQuery", "SELECT ATTRIBUTENAME, ATTRIBUTEVALUE FROM XMII_CSTMATTRIBMAP WHERE OBJECTNAME = 'mapped' ORDER BY 1");
        assertTrue(rows.contains("<ATTRIBUTENAME>Color</ATTRIBUTENAME><ATTRIBUTEVALUE>red<")
                && rows.contains("<ATTRIBUTENAME>Size</ATTRIBUTENAME><ATTRIBUTEVALUE>L<"), rows);
    }

    /** Runs the call with the user of the logon ID signed in, and throws what the call throws. */
    private static <T> T as(String logonId, PrivilegedExceptionAction<T> call) throws Exception {
        Subject subject = new Subject();
        subject.getPrincipals().add(UMFactory.getUserFactory().getUserByLogonID(logonId));
        try {
            return Subject.doAs(subject, call);
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    /** Submits, approves and applies the open change list. */
    private static void applyOpenChangeList() throws Exception {
        String id = first(get("Service=PlantInformationMaintenance&Mode=ChangeList&Status=OPEN"), "<ID>(\\d+)</ID>");
        for (String action : new String[] {"Submit", "Approve", "Apply"}) {
            String done = get("Service=PlantInformationMaintenance&Mode=ChangeList&ChangelistId=" + id + "&Action=" + action);
            assertTrue(done.contains("Successful"), done);
        }
    }

    /** Runs the job now and waits until the job history shows the given number of runs. */
    private static void run(String job, int runs) throws Exception {
        get("Service=Scheduler&Mode=Run&ID=" + job);
        for (int i = 0; i < 100 && get("Service=Scheduler&Mode=History&ID=" + job).split("<Row>").length <= runs; i++) {
            Thread.sleep(200);
        }
    }

    private static String sql(String mode, String query) throws Exception {
        return post("Illuminator", "Server=H2&Mode=" + mode + "&Query=" + query);
    }

    private static String first(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }

    private static String get(String query) throws Exception {
        return (String) TestServer.get("Illuminator?" + query + "&" + ADMIN)[1];
    }

    /** Posts the form, whose values after the first '=' of each pair are encoded here, and answers the body. */
    private static String post(String path, String form) throws Exception {
        StringBuilder body = new StringBuilder(ADMIN);
        for (String pair : form.split("&(?=[A-Za-z]+=)")) {
            int eq = pair.indexOf('=');
            body.append('&').append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
