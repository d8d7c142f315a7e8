package com.sap.xmii.pe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sap.xmii.system.TestServer;

/**
 * Creates a production-event template over a table of the data server H2, the production event
 * that loads it, and the scheduler job that runs it; runs the job and reads the loaded rows with
 * their values. The first test reads the first production event's table and runs the first job, so
 * the tests run in the order of their names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ProductionEventLoadTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

    @TempDir
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(db);
        illuminator("Service=Configuration&Mode=DataServers&Type=Import&Payload=" + URLEncoder.encode("<Servers><Server Name=\"H2\""
                + " Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\" AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>", "UTF-8"));
        illuminator("Service=Configuration&Mode=ServerPermissions&Type=Import&Payload=" + URLEncoder.encode("<ServerPermissionMaps>"
                + "<M dn=\"H2\" r=\"SAP_XMII_Administrator\"/><M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>", "UTF-8"));
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void aNewTemplatesRowsLoadThroughItsJob() throws Exception {
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("CREATE TABLE SRC (S TIMESTAMP, E TIMESTAMP, QTY NUMERIC(10,2))", "UTF-8"));
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("INSERT INTO SRC VALUES (TIMESTAMP '2026-01-01 06:00:00',"
                + " TIMESTAMP '2026-01-01 07:00:00', 10.5)", "UTF-8"));

        String cols = "{columnName:'STARTTIME',targetTable:'SRC',targetCol:'S',dataType:'TIMESTAMP'};"
                + "{columnName:'ENDTIME',targetTable:'SRC',targetCol:'E',dataType:'TIMESTAMP'};"
                + "{columnName:'QTY',targetTable:'SRC',targetCol:'QTY',dataType:'NUMERIC'}";
        String template = (String) TestServer.get("ProductionEventServlet?Mode=createPETemplate&templateName=T&templateType=USER&"
                + ADMIN + "&allpeColDefs=" + URLEncoder.encode(cols, "UTF-8"))[1];
        String templateId = template.replaceAll("\\D", "");
        TestServer.get("ProductionEventServlet?Mode=createPEConfigInfo&peName=PE&serverName=H2&templateId=" + templateId + "&" + ADMIN);
        illuminator("Service=Scheduler&Mode=Import&Payload=" + URLEncoder.encode("<Jobs><entry><name>PE</name><pattern>0 0 * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.pe.scheduler.ProductEventWorker\"><params><param name=\"TaskMode\" value=\"0\"/>"
                + "<param name=\"StartDate\" value=\"0\"/><param name=\"filepath\" value=\"PE\"/></params></worker></entry></Jobs>", "UTF-8"));
        illuminator("Service=Scheduler&Mode=Run&ID=1");

        String rows = "";
        for (int i = 0; i < 50 && !rows.contains("<QTY>"); i++) {
            Thread.sleep(200);
            rows = illuminator("Server=H2&Mode=FixedQuery&Query=" + URLEncoder.encode("SELECT QTY FROM MIIG_P1", "UTF-8"));
        }
        assertTrue(rows.contains("<QTY>10.5</QTY>"), template + rows);
    }

    @Test
    void doubleAndIntegerColumnsLoadTheirValues() throws Exception {
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("CREATE TABLE SRC2 (S TIMESTAMP, E TIMESTAMP, RATE DOUBLE, PIECES INTEGER)", "UTF-8"));
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("INSERT INTO SRC2 VALUES (TIMESTAMP '2026-01-01 06:00:00',"
                + " TIMESTAMP '2026-01-01 07:00:00', 2.5, 7)", "UTF-8"));

        String cols = "{columnName:'STARTTIME',targetTable:'SRC2',targetCol:'S',dataType:'TIMESTAMP'};"
                + "{columnName:'ENDTIME',targetTable:'SRC2',targetCol:'E',dataType:'TIMESTAMP'};"
                + "{columnName:'RATE',targetTable:'SRC2',targetCol:'RATE',dataType:'DOUBLE'};"
                + "{columnName:'PIECES',targetTable:'SRC2',targetCol:'PIECES',dataType:'INTEGER'}";
        String templateId = ((String) TestServer.get("ProductionEventServlet?Mode=createPETemplate&templateName=T2&templateType=USER&"
                + ADMIN + "&allpeColDefs=" + URLEncoder.encode(cols, "UTF-8"))[1]).replaceAll("\\D", "");
        String peId = ((String) TestServer.get("ProductionEventServlet?Mode=createPEConfigInfo&peName=PE2&serverName=H2&templateId="
                + templateId + "&" + ADMIN)[1]).replaceAll("\\D", "");
        illuminator("Service=Scheduler&Mode=Import&Payload=" + URLEncoder.encode("<Jobs><entry><name>PE2</name><pattern>0 0 * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.pe.scheduler.ProductEventWorker\"><params><param name=\"TaskMode\" value=\"0\"/>"
                + "<param name=\"StartDate\" value=\"0\"/><param name=\"filepath\" value=\"PE2\"/></params></worker></entry></Jobs>", "UTF-8"));
        String jobId = illuminator("Service=Scheduler&Mode=List").replaceAll("(?s).*<ID>(\\d+)</ID><Name>PE2</Name>.*", "$1");
        illuminator("Service=Scheduler&Mode=Run&ID=" + jobId);

        String rows = "";
        for (int i = 0; i < 50 && !rows.contains("<RATE>"); i++) {
            Thread.sleep(200);
            rows = illuminator("Server=H2&Mode=FixedQuery&Query=" + URLEncoder.encode("SELECT RATE, PIECES FROM MIIG_P" + peId, "UTF-8"));
        }
        assertTrue(rows.contains("<RATE>2.5</RATE><PIECES>7</PIECES>"), rows);
    }

    @Test
    void aRunWithoutAnEndYetLoadsItsValues() throws Exception {
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("CREATE TABLE SRC4 (S TIMESTAMP, E TIMESTAMP, QTY NUMERIC(10,2))", "UTF-8"));
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("INSERT INTO SRC4 VALUES (TIMESTAMP '2026-01-01 06:00:00', NULL, 4.5)", "UTF-8"));

        String cols = "{columnName:'STARTTIME',targetTable:'SRC4',targetCol:'S',dataType:'TIMESTAMP'};"
                + "{columnName:'ENDTIME',targetTable:'SRC4',targetCol:'E',dataType:'TIMESTAMP'};"
                + "{columnName:'QTY',targetTable:'SRC4',targetCol:'QTY',dataType:'NUMERIC'}";
        String templateId = ((String) TestServer.get("ProductionEventServlet?Mode=createPETemplate&templateName=T4&templateType=USER&"
                + ADMIN + "&allpeColDefs=" + URLEncoder.encode(cols, "UTF-8"))[1]).replaceAll("\\D", "");
        String peId = ((String) TestServer.get("ProductionEventServlet?Mode=createPEConfigInfo&peName=PE4&serverName=H2&templateId="
                + templateId + "&" + ADMIN)[1]).replaceAll("\\D", "");
        illuminator("Service=Scheduler&Mode=Import&Payload=" + URLEncoder.encode("<Jobs><entry><name>PE4</name><pattern>0 0 * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.pe.scheduler.ProductEventWorker\"><params><param name=\"TaskMode\" value=\"0\"/>"
                + "<param name=\"StartDate\" value=\"0\"/><param name=\"filepath\" value=\"PE4\"/></params></worker></entry></Jobs>", "UTF-8"));
        String jobId = illuminator("Service=Scheduler&Mode=List").replaceAll("(?s).*<ID>(\\d+)</ID><Name>PE4</Name>.*", "$1");

        String rows = runAndRead(jobId, "SELECT QTY FROM MIIG_P" + peId, "<QTY>");
        assertTrue(rows.contains("<QTY>4.5</QTY>"), rows);
    }

    @Test
    void rowsCrossingClockHoursAreStoredOncePerHourWithTheirShareOfTheWeight() throws Exception {
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("CREATE TABLE SRC3 (S TIMESTAMP, E TIMESTAMP, W INTEGER, D DECIMAL(10,3))", "UTF-8"));
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("INSERT INTO SRC3 VALUES (TIMESTAMP '2026-01-01 08:30:00',"
                + " TIMESTAMP '2026-01-01 10:00:00', 90, 12.345)", "UTF-8"));

        String cols = "{columnName:'STARTTIME',targetTable:'SRC3',targetCol:'S',dataType:'TIMESTAMP'};"
                + "{columnName:'ENDTIME',targetTable:'SRC3',targetCol:'E',dataType:'TIMESTAMP'};"
                + "{columnName:'W',targetTable:'SRC3',targetCol:'W',dataType:'INTEGER',isWeight:'T'};"
                + "{columnName:'D',targetTable:'SRC3',targetCol:'D',dataType:'DECIMAL'}";
        String templateId = ((String) TestServer.get("ProductionEventServlet?Mode=createPETemplate&templateName=T3&templateType=USER&"
                + ADMIN + "&allpeColDefs=" + URLEncoder.encode(cols, "UTF-8"))[1]).replaceAll("\\D", "");
        String peId = ((String) TestServer.get("ProductionEventServlet?Mode=createPEConfigInfo&peName=PE3&serverName=H2&templateId="
                + templateId + "&" + ADMIN)[1]).replaceAll("\\D", "");
        illuminator("Service=Scheduler&Mode=Import&Payload=" + URLEncoder.encode("<Jobs><entry><name>PE3</name><pattern>0 0 * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.pe.scheduler.ProductEventWorker\"><params><param name=\"TaskMode\" value=\"0\"/>"
                + "<param name=\"StartDate\" value=\"0\"/><param name=\"filepath\" value=\"PE3\"/></params></worker></entry></Jobs>", "UTF-8"));
        String jobId = illuminator("Service=Scheduler&Mode=List").replaceAll("(?s).*<ID>(\\d+)</ID><Name>PE3</Name>.*", "$1");
        String query = "SELECT FORMATDATETIME(STARTTIME, 'd HH:mm') || '-' || FORMATDATETIME(ENDTIME, 'HH:mm') AS T, W, D FROM MIIG_P"
                + peId + " ORDER BY STARTTIME";
        runAndRead(jobId, query, "-10:00");
        // The second run reads on from the last end stored, so a row already split is not stored again.
        illuminator("Server=H2&Mode=Command&Query=" + URLEncoder.encode("INSERT INTO SRC3 VALUES (TIMESTAMP '2026-01-02 08:30:00',"
                + " TIMESTAMP '2026-01-02 10:30:00', 120, 1.5)", "UTF-8"));
        String rows = runAndRead(jobId, query, "-10:30");

        assertTrue(rows.contains("<Row><T>1 08:30-09:00</T><W>30</W><D>12.345</D></Row><Row><T>1 09:00-10:00</T><W>60</W><D>12.345</D></Row>"
                + "<Row><T>2 08:30-09:00</T><W>30</W><D>1.5</D></Row><Row><T>2 09:00-10:00</T><W>60</W><D>1.5</D></Row>"
                + "<Row><T>2 10:00-10:30</T><W>30</W><D>1.5</D></Row></Rowset>"), rows);
    }

    /** Runs the job and reads the query's answer until it holds the awaited text, for ten seconds at most. */
    private static String runAndRead(String jobId, String query, String awaited) throws Exception {
        illuminator("Service=Scheduler&Mode=Run&ID=" + jobId);
        String rows = "";
        for (int i = 0; i < 50 && !rows.contains(awaited); i++) {
            Thread.sleep(200);
            rows = illuminator("Server=H2&Mode=FixedQuery&Query=" + URLEncoder.encode(query, "UTF-8"));
        }
        return rows;
    }

    private static String illuminator(String query) throws Exception {
        return (String) TestServer.get("Illuminator?" + query + "&" + ADMIN + "&Content-Type=text/xml")[1];
    }
}
