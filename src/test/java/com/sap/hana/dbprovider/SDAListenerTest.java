package com.sap.hana.dbprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.db.jdbc.packet.DataPartAuthentication;
import com.sap.db.util.FullswapMem;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.impl.ArrayResultIterator;
import com.sap.hana.dbprovider.protocol.model.ConnectionContext;
import com.sap.hana.dbprovider.protocol.model.ResultContext;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.util.SCRAMMSHA256;
import com.sap.xmii.system.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Types;
import java.time.Duration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Smart Data Access listener that the server starts for a stored connection whose STATUS is 1: a client
 * signs in with the connection's user and password (SCRAMSHA256), and the listener takes the next client after.
 */
class SDAListenerTest {

    private static final int PORT = 31351;

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin";

    @TempDir
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        String base = TestServer.start(db);
        // a PCo query, which the listener offers as a table of the schema Plant1
        TestServer.post("Catalog", "application/x-www-form-urlencoded", "Mode=CreateFolder&Folder=Plant1/PCo&" + ADMIN);
        TestServer.post("Catalog", "application/x-www-form-urlencoded", "Mode=Save&Class=PCoQuery&ObjectName=Plant1/PCo/Tags&Content="
                + URLEncoder.encode("<PCoQuery Version=\"15.1.3.0\"/>", "UTF-8") + "&" + ADMIN);
        // the connection, restored from a backup of the connection store
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream entries = new ZipOutputStream(zip);
        entries.putNextEntry(new ZipEntry("ConnectionStore.xml"));
        entries.write(("<Connections><Connection Alias=\"SDA1\" Type=\"HANA SDA\" USER=\"admin\" PASSWORD=\"admin\" PORT=\""
                + PORT + "\" STATUS=\"1\"/></Connections>").getBytes(StandardCharsets.UTF_8));
        entries.close();
        HttpURLConnection restore = (HttpURLConnection) new URL(base
                + "Admin?handler=BackupRestoreHandler&config=connectionStore&operation=restore&" + ADMIN).openConnection();
        restore.setDoOutput(true);
        restore.setRequestProperty("Content-Type", "application/zip");
        restore.getOutputStream().write(zip.toByteArray());
        assertEquals(200, restore.getResponseCode());
        // the listener starts at server start
        TestServer.stop();
        TestServer.start(db);
        // a PCo query on the simulator, whose tags Alpha and Beta the listener offers in the table Plant1.PCo/Sim
        configure("Simulators&Name=DefaultSimulator", "<Definitions><Groups/><Tags>"
                + "<Tag name=\"Alpha\" MinRange=\"0.0\" MaxRange=\"100.0\" TagType=\"Analog\"><![CDATA[5]]></Tag>"
                + "<Tag name=\"Beta\" MinRange=\"0.0\" MaxRange=\"100.0\" TagType=\"Analog\"><![CDATA[5]]></Tag></Tags></Definitions>");
        configure("DataServers", "<Servers><Server Name=\"PCoSim\" Connector=\"PCoSimulator\" Enabled=\"true\"/></Servers>");
        configure("ServerPermissions", "<ServerPermissionMaps><M dn=\"PCoSim\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>");
        TestServer.post("Catalog", "application/x-www-form-urlencoded", "Mode=Save&Class=PCoQuery&ObjectName=Plant1/PCo/Sim&Content="
                + URLEncoder.encode("<PCoQuery Version=\"15.1.3.0\" Server=\"PCoSim\" Mode=\"TagRetrieveQuery\" SelectedTags=\"Alpha\""
                + " SelectedSecondaries=\"\" SelectedMetadata=\"\"/>", "UTF-8") + "&" + ADMIN);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    @Test
    void aClientSignsInAndTheListenerTakesTheNextOne() throws Exception {
        for (int i = 0; i < 2; i++) {
            Socket socket = connect();
            byte[] reply = signIn(socket, "admin");
            assertEquals(2, reply[44], new String(reply, StandardCharsets.UTF_8));
            // the schema listing, prepared and executed
            reply = send(socket, 3, 3, "{CALLQ  ODBC_SQL_SCHEMAS}".getBytes(StandardCharsets.UTF_8));
            byte[] statementId = new byte[8];
            new FullswapMem(statementId).putInt8(new RequestPacket(new FullswapMem(reply)).getStmtID(), 0);
            reply = send(socket, 13, 10, statementId);
            assertTrue(new String(reply, StandardCharsets.UTF_8).contains("Plant1"), new String(reply, StandardCharsets.UTF_8));
            assertEquals(2, send(socket, 77, 0, new byte[0])[44]);
            socket.close();
        }
    }

    @Test
    void aRequestWhoseHeaderArrivesInTwoPiecesIsAnswered() throws Exception {
        Socket socket = connect();
        signIn(socket, "admin");
        socket.setTcpNoDelay(true);
        // the disconnect request, its 32-byte packet header sent in two pieces
        FullswapMem packet = new FullswapMem(32 + 24);
        packet.putInt4(24, 12);
        packet.putInt2(1, 20);
        packet.putInt4(24, 32);
        packet.putInt2(1, 42);
        packet.putInt1(1, 44);
        packet.putInt1(77, 45);
        packet.putInt1(1, 46);
        OutputStream out = socket.getOutputStream();
        out.write(packet.bytes(), 0, 16);
        out.flush();
        Thread.sleep(500);
        out.write(packet.bytes(), 16, 40);
        byte[] reply = new byte[45];
        new DataInputStream(socket.getInputStream()).readFully(reply);
        assertEquals(2, reply[44]);
        socket.close();
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        Socket socket = connect();
        byte[] reply = signIn(socket, "wrong");
        assertEquals(5, reply[44]);
        assertTrue(new String(reply, StandardCharsets.UTF_8).contains("Wrong username or password."));
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
    }

    /**
     * An administration command among the listener's properties works on the user store file that they name,
     * and the store answers by the user's name whether the user is an administrator.
     */
    @Test
    void anAdminCommandCreatesTheUserInTheNamedUserStore() throws Exception {
        Path store = Files.createFile(db.resolve("users.properties"));
        Properties props = new Properties();
        props.setProperty(NetworkProtocolServer.ADMIN, "CREATE USER bob PASSWORD secret");
        props.setProperty(NetworkProtocolServer.USER_STORE, store.toString());
        NetworkProtocolServer server = new NetworkProtocolServer(new ServerAdaptor("SDA1", false));
        assertFalse(server.setProperties(props, "SDA1"));
        assertTrue(new String(Files.readAllBytes(store), StandardCharsets.UTF_8).contains("user.BOB="));
        assertFalse(server.getUserStore().isAdmin("BOB"));
    }

    /** Opens a session: the info request, answered by 8 bytes, once the listener has come up. */
    private static Socket connect() throws Exception {
        Socket socket = null;
        for (int wait = 0; socket == null; wait++) {
            try {
                socket = new Socket("localhost", PORT);
            } catch (ConnectException e) {
                if (wait == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        socket.setSoTimeout(10000);
        // 12 bytes: the major version, the minor one in two bytes, ..., the number of options that follow
        socket.getOutputStream().write(new byte[] {4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        byte[] info = new byte[8];
        new DataInputStream(socket.getInputStream()).readFully(info);
        return socket;
    }

    /** Authenticates as admin with the password and connects; answers the connect reply. */
    private static byte[] signIn(Socket socket, String password) throws Exception {
        byte[] user = "admin".getBytes(StandardCharsets.UTF_8);
        byte[] method = "SCRAMSHA256".getBytes(StandardCharsets.UTF_8);
        byte[] clientChallenge = new byte[64];
        new SecureRandom().nextBytes(clientChallenge);
        byte[] reply = send(socket, 65, 33, fields(user, method, clientChallenge));
        assertEquals(2, reply[44], new String(reply, StandardCharsets.UTF_8));
        // the method, then salt and server challenge packed as fields of their own
        DataPartAuthentication answer = new RequestPacket(new FullswapMem(reply)).getAuthenticationPart();
        answer.nextField();
        answer.nextField();
        DataPartAuthentication packed = new DataPartAuthentication(new FullswapMem(
                answer.getBase().getBytes(answer.getCurrentOffset(), answer.getCurrentFieldLen())), 1);
        packed.nextField();
        byte[] salt = packed.getBase().getBytes(packed.getCurrentOffset(), packed.getCurrentFieldLen());
        packed.nextField();
        byte[] serverChallenge = packed.getBase().getBytes(packed.getCurrentOffset(), packed.getCurrentFieldLen());
        byte[] proof = SCRAMMSHA256.scrammSHA256(salt, password.getBytes(StandardCharsets.UTF_8), clientChallenge,
                serverChallenge);
        return send(socket, 66, 33, fields(user, method, fields(proof)));
    }

    /** The fields of an authentication part: their count, then each as a length byte and its bytes. */
    private static byte[] fields(byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(values.length);
        out.write(0);
        for (byte[] value : values) {
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    /**
     * Sends a request of the message type with one part of the kind (none for kind 0) and answers the
     * reply: the packet header, one segment (its kind at byte 44, 2 reply, 5 error) and its parts.
     */
    private static byte[] send(Socket socket, int messageType, int partKind, byte[] data) throws Exception {
        return partKind == 0 ? send(socket, messageType, new int[0], new byte[0][])
                : send(socket, messageType, new int[] {partKind}, new byte[][] {data});
    }

    /** Sends a request of the message type with a part of each kind, holding the data of the same index. */
    private static byte[] send(Socket socket, int messageType, int[] partKinds, byte[][] data) throws Exception {
        int parts = 0;
        for (byte[] part : data) {
            parts += 16 + ((part.length + 7) & ~7);
        }
        FullswapMem packet = new FullswapMem(32 + 24 + parts);
        packet.putInt4(24 + parts, 12);
        packet.putInt2(1, 20);
        packet.putInt4(24 + parts, 32);
        packet.putInt2(partKinds.length, 40);
        packet.putInt2(1, 42);
        packet.putInt1(1, 44);
        packet.putInt1(messageType, 45);
        packet.putInt1(1, 46);
        for (int i = 0, offset = 56; i < partKinds.length; offset += 16 + ((data[i].length + 7) & ~7), i++) {
            packet.putInt1(partKinds[i], offset);
            packet.putInt2(1, offset + 2);
            packet.putInt4(data[i].length, offset + 8);
            packet.putBytes(data[i], offset + 16);
        }
        OutputStream out = socket.getOutputStream();
        out.write(packet.bytes());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[32];
        in.readFully(header);
        byte[] reply = new byte[32 + new FullswapMem(header).getInt4(12)];
        System.arraycopy(header, 0, reply, 0, 32);
        in.readFully(reply, 32, reply.length - 32);
        return reply;
    }

    @Test
    void bracketedTagConditionsJoinedByOrGiveTheRowsOfEachTag() throws Exception {
        Socket socket = connect();
        assertEquals(2, signIn(socket, "admin")[44]);
        byte[] reply = send(socket, 2, 3, "SELECT TagName, Value FROM Plant1.PCo/Sim WHERE (TagName = 'Alpha') OR (TagName = 'Beta')"
                .getBytes(StandardCharsets.UTF_8));
        String rows = new String(reply, StandardCharsets.UTF_8);
        assertEquals(2, reply[44], rows);
        assertTrue(rows.contains("Alpha") && rows.contains("Beta"), rows);
        socket.close();
    }

    /** The table listing of a schema, asked with no catalog as metadata calls commonly do, names its tables. */
    @Test
    void theTablesOfASchemaAreListedWithoutACatalog() throws Exception {
        Socket socket = connect();
        assertEquals(2, signIn(socket, "admin")[44]);
        byte[] reply = send(socket, 3, 3, "{CALLQ  ODBC_SQL_TABLES}".getBytes(StandardCharsets.UTF_8));
        byte[] statementId = new byte[8];
        new FullswapMem(statementId).putInt8(new RequestPacket(new FullswapMem(reply)).getStmtID(), 0);
        // the catalog NULL, the schema Plant1, the table pattern %, and no table types (NULL each)
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        values.write(0x8B);
        values.write(new byte[] {11, 6, 'P', 'l', 'a', 'n', 't', '1', 11, 1, '%'});
        for (int i = 0; i < 13; i++) {
            values.write(0x8B);
        }
        reply = send(socket, 13, new int[] {10, 32}, new byte[][] {statementId, values.toByteArray()});
        String tables = new String(reply, StandardCharsets.UTF_8);
        assertEquals(2, reply[44], tables);
        assertTrue(tables.contains("PCo/Sim"), tables);
        socket.close();
    }

    /** A fetch whose first row is larger than the reply packet fails with an error instead of retrying the row. */
    @Test
    void aFirstRowLargerThanTheReplyPacketFailsTheFetch() throws Exception {
        final ResultContext result = new ConnectionContext(null, 1).createResultContext();
        result.registerOutputColumn(1, Types.VARCHAR, 0, 0, "Value", "T", "", "Value");
        result.setResultIterator(new ArrayResultIterator(new Object[][] {{new String(new char[1000]).replace('\0', 'x')}}));
        final ReplyPacket packet = new ReplyPacket(new FullswapMem(512));
        assertTimeoutPreemptively(Duration.ofSeconds(10), new Executable() {
            public void execute() {
                assertThrows(ProtocolHandlerException.class, new Executable() {
                    public void execute() throws Throwable {
                        result.getFetchReplyData(packet);
                    }
                });
            }
        });
    }

    private static void configure(String mode, String payload) throws Exception {
        String reply = (String) TestServer.get("Illuminator?Service=Configuration&Mode=" + mode + "&Type=Import&Payload="
                + URLEncoder.encode(payload, "UTF-8") + "&Content-Type=text/xml&" + ADMIN)[1];
        assertTrue(reply.contains("<Message>Successful</Message>"), reply);
    }
}
