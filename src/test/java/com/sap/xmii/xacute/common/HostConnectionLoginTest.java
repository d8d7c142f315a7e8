package com.sap.xmii.xacute.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import com.sap.xmii.system.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logs in as the Workbench does at start, with what its login dialog gives (protocol, host, port,
 * user and password), against the server started in Jetty on a new database; then makes the calls
 * that the Workbench makes before it opens its main window: the session check, the permissions
 * and the content catalog.
 */
class HostConnectionLoginTest {

    static {
        // a refused login shows a message dialog, which without a display does not wait for a click
        System.setProperty("java.awt.headless", "true");
    }

    @TempDir
    static Path db;

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        port = new URL(TestServer.start(db)).getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    /** Forgets any earlier session and sets the server and the user as the login dialog does. */
    private static void connect(String password) {
        HostConnection.logout();
        HostConnection.setProtocol("http://");
        HostConnection.setHostName("localhost");
        HostConnection.setPort(port);
        HostConnection.setUserName("admin");
        HostConnection.setPassword(password);
    }

    @Test
    void administratorGetsASessionAndTheContentCatalog() throws Exception {
        connect("admin");
        assertTrue(HostConnection.login());
        assertTrue(HostConnection.hasSession());
        assertTrue(ClientCatalogUtilities.checkSession());
        // without any permission the Workbench exits before its main window opens
        assertTrue(HostConnection.hasAnyPermissions());

        assertEquals("", ClientCatalogUtilities.GenericCreateFolder(HostConnection.getServiceConnection(), null, "LoginTest"));
        List<WorkbenchFolder> folders = ClientCatalogUtilities.GenericLoadFolderList(
                HostConnection.getServiceConnection(), "Content", null, true);
        boolean found = false;
        for (WorkbenchFolder folder : folders) {
            found |= "LoginTest".equals(folder.FolderName);
        }
        assertTrue(found, folders.toString());
    }

    @Test
    void wrongPasswordIsRefused() {
        assumeTrue(GraphicsEnvironment.isHeadless());
        connect("wrong");
        assertFalse(HostConnection.login());
        assertFalse(HostConnection.hasSession());
    }
}
