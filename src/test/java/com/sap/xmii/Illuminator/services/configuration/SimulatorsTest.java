/*
 * Round-trips a simulator definition through the Configuration service in Simulators mode on an
 * embedded server. The definition is imported as Sim1 and exported, and the export is checked for
 * the group and the writable string tag. That export is then imported as Sim2, and Sim2's export
 * must equal Sim1's character for character. The server starts on a fresh temporary database once
 * for the class and stops after all tests. Every request goes through call, which requires HTTP
 * status 200.
 */
package com.sap.xmii.Illuminator.services.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.xmii.system.TestServer;

/**
 * A simulator imported through Service=Configuration, exported and imported again under another name,
 * comes back the same.
 */
class SimulatorsTest {

    /**
     * Base query with the admin login; call appends Type, Name and, for imports, Payload.
     */
    private static final String SIMULATORS = "Illuminator?Service=Configuration&Mode=Simulators"
            + "&IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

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

    private static String call(String query) throws Exception {
        Object[] answer = TestServer.get(SIMULATORS + query);
        // The answer holds the status code and then the body; the body doubles as the failure
        // message.
        assertEquals(200, answer[0], (String) answer[1]);
        return (String) answer[1];
    }

    private static String importAs(String name, String payload) throws Exception {
        // The payload is URL-encoded because the XML holds quotes, angle brackets and spaces that
        // cannot go raw into a query string.
        return call("&Type=Import&Name=" + name + "&Payload=" + URLEncoder.encode(payload, StandardCharsets.UTF_8.name()));
    }

    @Test
    void exportedSimulatorImportsBackTheSame() throws Exception {
        String definitions = "<Definitions><Groups><Group name=\"Line1\"><Tag name=\"T1\"/></Group></Groups><Tags>"
                + "<Tag name=\"T1\" MinRange=\"0.0\" MaxRange=\"100.0\" TagType=\"Analog\"><![CDATA[5]]></Tag>"
                + "<Tag name=\"W1\" MinRange=\"1.0\" MaxRange=\"2.0\" TagType=\"String\" Write=\"true\">abc</Tag>"
                + "</Tags></Definitions>";
        assertTrue(importAs("Sim1", definitions).contains("Successful"));
        String exported = call("&Type=Export&Name=Sim1");
        assertTrue(exported.contains("<Group name=\"Line1\"><Tag name=\"T1\"/></Group>"), exported);
        // The attributes come back as TagType, Write, name rather than in their input order, so
        // the check matches the exported order.
        assertTrue(exported.contains("TagType=\"String\" Write=\"true\" name=\"W1\">abc</Tag>"), exported);

        assertTrue(importAs("Sim2", exported).contains("Successful"));
        // Exact equality means the second import kept everything the first export carried.
        assertEquals(exported, call("&Type=Export&Name=Sim2"));
    }
}
