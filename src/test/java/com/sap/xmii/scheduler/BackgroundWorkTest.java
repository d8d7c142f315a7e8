package com.sap.xmii.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.URLEncoder;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.dataqueue.dao.DataBufferDAO;
import com.sap.xmii.system.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server on a new database and checks the work it hands to its JMS queues: a job
 * imported through Service=Scheduler runs when it is due and leaves an entry in its history, and
 * a transaction run through the Runner with IsAsync=true runs and its output can be read back
 * through Service=BLSManager. Both run the same small transaction, saved as the Workbench saves it.
 * Jobs without a file stay when another folder is deleted, while the jobs of that folder's files go.
 */
class BackgroundWorkTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";
    private static final String TRX = "BackgroundTest/Echo";
    private static final String GONE = "Gone/Echo";

    @TempDir
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(db);

        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Version=\"12.1.0.0\"><TransactionAttributes/>"
                + "<Name>" + TRX + "</Name><ReaderRoles>SAP_XMII_Administrator</ReaderRoles><Context><ContextItem><Name>Result</Name><ReadOnly>true</ReadOnly>"
                + "<Value xsi:type=\"xsd:string\">echoed</Value></ContextItem></Context><Local/><Actions/>"
                + "<Steps><Step xsi:type=\"ActionSequence\"><Name>Main</Name><Steps/><Actions/></Step></Steps></Transaction>";
        for (String name : new String[] {TRX, GONE}) {
            String saved = post("Catalog", "Mode=Save&Class=Transaction&ObjectName=" + enc(name) + "&Content=" + enc(trx.replace(TRX, name)) + "&" + ADMIN);
            assertTrue(!saved.contains("FatalError"), saved);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Posts the form to the path below /XMII and answers the body; fails on an HTTP error. */
    private static String post(String path, String form) throws Exception {
        Object[] answer = TestServer.post(path, "application/x-www-form-urlencoded", form);
        assertEquals(200, answer[0], (String) answer[1]);
        return (String) answer[1];
    }

    /** Answers the first group of the pattern in the text, failing when it is not there. */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            fail(regex + " not in " + text);
        }
        return m.group(1);
    }

    @Test
    void scheduledJobRunsWhenDueAndShowsInHistory() throws Exception {
        String job = "<Jobs><entry enabled=\"true\"><name>EchoEverySecond</name><pattern>* * * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.scheduler.XacuteWorker\"><params>"
                + "<param name=\"transaction\" value=\"" + TRX + "\"/></params></worker></entry></Jobs>";
        String imported = post("Illuminator", "Service=Scheduler&Mode=Import&Deploy=false&Payload=" + enc(job) + "&" + ADMIN);
        String id = find("<ID>(\\d+)</ID>", imported);
        post("Illuminator", "Service=Scheduler&Mode=Start&" + ADMIN);

        String history = "";
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            history = post("Illuminator", "Service=Scheduler&Mode=History&ID=" + id + "&" + ADMIN);
            if (history.contains("<Status>")) {
                break;
            }
        }
        assertTrue(history.contains("<Status>SUCCESSFUL</Status>"), history);
    }

    @Test
    void jobsWithoutAFileStayWhenAnotherFolderIsDeleted() throws Exception {
        String entry = "<entry enabled=\"true\"><name>%s</name><pattern>0 0 0 1 1 *</pattern><worker class=\"com.sap.xmii.%s\">"
                + "<params><param name=\"%s\" value=\"%s\"/></params></worker></entry>";
        String jobs = "<Jobs>" + String.format(entry, "LoadEvents", "pe.scheduler.ProductEventWorker", "filepath", "PE")
                + String.format(entry, "Unmapped", "scheduler.XacuteWorker", "transaction", "Nowhere/Missing")
                + String.format(entry, "OfGone", "scheduler.XacuteWorker", "transaction", GONE) + "</Jobs>";
        String imported = post("Illuminator", "Service=Scheduler&Mode=Import&Deploy=false&Payload=" + enc(jobs) + "&" + ADMIN);
        find("<Name>OfGone</Name>.*?<FileID>([1-9]\\d*)</FileID>", imported);
        // a change of the job writes its row again, as the start's job migration does
        post("Illuminator", "Service=Scheduler&Mode=Disable&ID=" + find("<ID>(\\d+)</ID><Name>Unmapped</Name>", imported) + "&" + ADMIN);

        post("Catalog", "Mode=Delete&ObjectName=Gone&" + ADMIN);
        String list = post("Illuminator", "Service=Scheduler&Mode=List&" + ADMIN);
        assertTrue(list.contains("<Name>LoadEvents</Name>") && list.contains("<Name>Unmapped</Name>") && !list.contains("<Name>OfGone</Name>"), list);
    }

    /** Two scheduler nodes that poll at the same moment do not both take the same due job. */
    @Test
    void twoPollsAtOnceTakeEachDueJobOnce() throws Exception {
        Connection conn = XMIIDataSource.getConnection();
        PreparedStatement insert = conn.prepareStatement("INSERT INTO XMII_JOBS (ID, NAME, PATTERN, STATUS, ENABLED, WORKERCLASSNAME, NEXTRUNTIME)"
                + " VALUES (?, ?, '0 0 0 1 1 *', 1, 'Y', 'Due', TIMESTAMP '2000-01-01 00:00:00')");
        for (int i = 0; i < 200; i++) {
            insert.setLong(1, 900000 + i);
            insert.setString(2, "Due" + i);
            insert.executeUpdate();
        }
        XMIIDataSource.close(conn, insert);

        FutureTask<List<Job>> otherNode = new FutureTask<List<Job>>(new Callable<List<Job>>() {
            public List<Job> call() throws Exception {
                return JobDAO.updateAndSelectReadyToRunJobs();
            }
        });
        new Thread(otherNode).start();
        Set<Long> taken = new HashSet<Long>();
        for (Job job : JobDAO.updateAndSelectReadyToRunJobs()) {
            taken.add(job.getId());
        }
        for (Job job : otherNode.get()) {
            assertTrue(taken.add(job.getId()), "taken twice: " + job.getId());
        }
    }

    @Test
    void asyncTransactionRunsAndItsOutputCanBeRead() throws Exception {
        String started = post("Runner", "Transaction=" + enc(TRX) + "&IsAsync=true&Persistence=ALWAYS&StoreTransactionOutput=true&OutputParameter=Result&" + ADMIN);
        String id = find("TransactionID=\"(\\d+)\"", started);

        String details = "";
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            details = post("Illuminator", "Service=BLSManager&Mode=Details&ID=" + id + "&" + ADMIN);
            if (!details.contains("<STATUS>PENDING<") && !details.contains("<STATUS>RUNNING<")) {
                break;
            }
        }
        String output = post("Illuminator", "Service=BLSManager&Mode=ViewOutput&ID=" + id + "&" + ADMIN);
        assertTrue(output.contains("echoed"), details + output);
    }

    /** A buffered action keeps a parameter that the new value cannot be converted for. */
    @Test
    void bufferedActionKeepsAParameterThatCannotTakeTheNewValue() throws Exception {
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Version=\"15.1.3.0\"><TransactionAttributes/><Context/><Local/><Actions>"
                + "<ContextItem><Name>P</Name><Value xsi:type=\"Post\"><URL>http://localhost:1/x</URL><Timeout>60</Timeout><ProcessingMode>3</ProcessingMode></Value>"
                + "<ReadOnly>false</ReadOnly></ContextItem></Actions><Steps><Step xsi:type=\"ActionSequence\"><Name>SP</Name><Steps/><Actions><Action><Name>P</Name>"
                + "<IncomingLinks/><OutgoingLinks/></Action></Actions></Step></Steps><Layout/></Transaction>";
        post("Catalog", "Mode=Save&Class=Transaction&ObjectName=BackgroundTest/Post&Content=" + enc(trx) + "&" + ADMIN);
        post("Runner", "Transaction=BackgroundTest/Post&" + ADMIN);
        String id = find("<ID>(\\d+)</ID>", post("Illuminator", "Service=DataBuffer&Mode=ViewEntries&job=" + enc("http://localhost:1/x") + "&" + ADMIN));
        post("Illuminator", "Service=DataBuffer&Mode=UpdateEntry&id=" + id + "&name=Timeout&value=30&" + ADMIN);
        String entry = post("Illuminator", "Service=DataBuffer&Mode=ViewEntry&id=" + id + "&" + ADMIN);
        assertTrue(entry.contains("<ParameterName>Timeout</ParameterName><ParameterValue>60</ParameterValue>"), entry);
    }

    /** A filter without pending buffer entries reports none while another filter holds one. */
    @Test
    void pendingBufferEntriesAreCheckedPerFilter() throws Exception {
        Connection conn = XMIIDataSource.getConnection();
        try {
            conn.createStatement().executeUpdate("INSERT INTO XMII_BUFFER (ID, STATUS, FILTER) VALUES (900000, 0, 'http://localhost:1/pending')");
            assertFalse(DataBufferDAO.hasInitialOrErrorEntry("http://localhost:1/idle"));
        } finally {
            conn.createStatement().executeUpdate("DELETE FROM XMII_BUFFER WHERE ID = 900000");
            XMIIDataSource.close(conn);
        }
    }

    /** A transaction run while new pool settings rebuild the thread pool waits for the new pool. */
    @Test
    void transactionRunsWhileThePoolIsReconfigured() throws Exception {
        final String props = post("Illuminator", "Service=Configuration&Mode=SysProps&Type=Export&" + ADMIN)
                .replaceFirst("TrxCoreThreads=\"\\d+\"", "TrxCoreThreads=\"21\"");
        Thread reconfigure = new Thread() {
            public void run() {
                try {
                    post("Illuminator", "Service=Configuration&Mode=SysProps&Type=Import&Payload=" + enc(props) + "&" + ADMIN);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        reconfigure.start();
        Thread.sleep(500);
        String output = post("Runner", "Transaction=" + enc(TRX) + "&OutputParameter=Result&" + ADMIN);
        reconfigure.join();
        assertTrue(output.contains("<Result>echoed</Result>"), output);
    }

    /** The transaction and thread pool statistics, read as JSON, close every object they open. */
    @Test
    void statisticsAnswerWellFormedJson() throws Exception {
        for (String mode : new String[] {"Stats&ID=1", "ThreadPoolStats"}) {
            JsonParser.parseString(post("Illuminator", "Service=BLSManager&Mode=" + mode + "&" + ADMIN.replace("text/xml", "text/json")));
        }
    }
}
