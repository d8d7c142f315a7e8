package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server on a new database and checks over HTTP the scheduler's own report of itself.
 */
class ScheduledJobsTest {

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

    @Test
    void aStartedSchedulerReportsItsNode() throws Exception {
        get("Service=Scheduler&Mode=Start");
        String status = get("Service=Scheduler&Mode=Status");
        assertTrue(status.contains("<Message>1</Message>"), status);
        String list = get("Service=Scheduler&Mode=List");
        assertFalse(list.contains("currently stopped"), list);
    }

    private static String get(String query) throws Exception {
        return (String) TestServer.get("Illuminator?" + query + "&" + ADMIN)[1];
    }
}
