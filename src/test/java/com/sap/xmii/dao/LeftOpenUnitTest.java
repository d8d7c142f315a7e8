package com.sap.xmii.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.system.TestServer;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A request that throws inside a unit of work leaves nothing behind on its thread: the next write
 * on the server is committed, and does not wait on the failed request's locks. A shift pattern
 * import writes the pattern's shift details once.
 */
class LeftOpenUnitTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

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
    void writeAfterAFailedRequestCommits() throws Exception {
        // the pattern row is written in a unit, then the date, not in the form yyyyMMdd, throws
        String schedules = "[{\"scheduleName\":\"Day\",\"fromDate\":\"2026-01-01\",\"toDate\":\"2026-12-31\"}]";
        TestServer.get("ShiftServlet?Mode=createPattern&patternName=Broken&shiftScheduleList="
                + URLEncoder.encode(schedules, "UTF-8") + "&" + ADMIN);

        String job = "<Jobs><entry enabled=\"true\"><name>AfterFailure</name><pattern>0 0 * * * *</pattern>"
                + "<worker class=\"com.sap.xmii.scheduler.XacuteWorker\"><params/></worker></entry></Jobs>";
        Object[] imported = TestServer.get("Illuminator?Service=Scheduler&Mode=Import&Deploy=false&Content-Type=text/xml&Payload="
                + URLEncoder.encode(job, "UTF-8") + "&" + ADMIN);
        assertTrue(((String) imported[1]).contains("Successful"), (String) imported[1]);

        // a connection of its own sees only what was committed
        Connection conn = DriverManager.getConnection("jdbc:h2:" + db.resolve("xmii") + ";DB_CLOSE_ON_EXIT=FALSE", "sa", "");
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM XMII_JOBS WHERE NAME = 'AfterFailure'");
            rs.next();
            assertEquals(1, rs.getInt(1));
        } finally {
            conn.close();
        }
    }

    @Test
    void patternImportedAgainKeepsOneDetailPerShiftHour() throws Exception {
        String[][] files = {
            {"TimePeriods.xml", "<TimePeriods><TimePeriod dn=\"Early\" d=\"\" Day=\"\" StartTime=\"06:00:00\" Duration=\"8\" DurationUnits=\"H\""
                    + " StartDate=\"\" EndDate=\"\" Format=\"\"/></TimePeriods>"},
            {"Schedules.xml", "<Schedules><Schedule dn=\"Early\" d=\"\" TimePeriods=\"Early\"/></Schedules>"},
            {"ShiftPattern.xml", "<ShiftPatternRoot><ShiftPattern Name=\"Imported\" Description=\"\">"
                    + "<ShiftSchedule Name=\"Early\" ValidFromDate=\"20260101\" ValidToDate=\"20260101\"/></ShiftPattern></ShiftPatternRoot>"}};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        for (String[] file : files) {
            out.putNextEntry(new ZipEntry(file[0]));
            out.write(file[1].getBytes(StandardCharsets.UTF_8));
        }
        out.close();
        for (int i = 0; i < 2; i++) {
            TestServer.post("Illuminator?Service=Transport&Mode=ImportConfig&Algorithm=Base64&Encoded=true&Content-Type=text/xml&" + ADMIN,
                    "text/plain", Base64.getEncoder().encodeToString(zip.toByteArray()));
        }

        Connection conn = DriverManager.getConnection("jdbc:h2:" + db.resolve("xmii") + ";DB_CLOSE_ON_EXIT=FALSE", "sa", "");
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM XMII_SHIFT_DET WHERE PATTERNNAME = 'Imported'");
            rs.next();
            assertEquals(8, rs.getInt(1));
        } finally {
            conn.close();
        }
    }
}
