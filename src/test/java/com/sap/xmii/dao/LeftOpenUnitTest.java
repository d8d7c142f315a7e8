package com.sap.xmii.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.system.TestServer;

import java.net.URLEncoder;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A request that throws inside a unit of work leaves nothing behind on its thread: the next write
 * on the server is committed, and does not wait on the failed request's locks.
 */
class LeftOpenUnitTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

    @TempDir
    static Path db;

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void writeAfterAFailedRequestCommits() throws Exception {
        TestServer.start(db);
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
}
