package com.sap.xmii.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A user made through the server's user administration (Service=Configuration&Mode=Security) is kept
 * beside the database and signs in again after a restart, which loads the user store anew.
 */
class UserStoreRestartTest {

    @TempDir
    static Path db;

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void userMadeOnTheServerSignsInAfterARestart() throws Exception {
        TestServer.start(db);
        String user = "<User name=\"ann\" password=\"" + Base64.getEncoder().encodeToString("secret1".getBytes(StandardCharsets.UTF_8))
                + "\"><Attribute name=\"DisplayName\" value=\"Ann Example\"/><Role>SAP_XMII_User</Role></User>";
        Object[] made = TestServer.get("Illuminator?Service=Configuration&Mode=Security&IllumLoginName=admin&IllumLoginPassword=admin"
                + "&Content-Type=text/xml&Payload=" + URLEncoder.encode(user, "UTF-8"));
        assertTrue(((String) made[1]).contains("<Message>Completed</Message>"), (String) made[1]);
        TestServer.stop();
        assertTrue(Files.isRegularFile(db.resolve("xmii.users.properties")));

        TestServer.start(db);
        // the audit's sign-off check, as an audited iCommand makes it for the user who signs
        Object[] verified = TestServer.get("Illuminator?Service=Audit&Mode=Verify&IllumLoginName=ann&IllumLoginPassword=secret1&Content-Type=text/xml");
        assertEquals(200, verified[0]);
        String xml = (String) verified[1];
        assertFalse(xml.contains("FatalError"), xml);
        assertTrue(xml.contains("<PropertyName>Roles</PropertyName><PropertyValue>SAP_XMII_User</PropertyValue>"), xml);
        assertTrue(xml.contains("<PropertyValue>Ann Example</PropertyValue>"), xml);
    }
}
