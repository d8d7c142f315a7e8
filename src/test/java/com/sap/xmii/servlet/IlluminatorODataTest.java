package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.GsonBuilder;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.util.JSONEntityDetailSerializer;
import com.sap.xmii.system.TestServer;

/**
 * Signs in to the OData service by parameters and fetches an XSRF token, then changes rows with POST,
 * PUT and DELETE and reads them back with a GET: a command on the data server H2, and the query
 * templates of an MDO saved through the Catalog.
 */
class IlluminatorODataTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static String base;

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
        CookieHandler.setDefault(new CookieManager());
        HttpURLConnection conn = open("GET", "IlluminatorOData/?IllumLoginName=admin&IllumLoginPassword=admin", null);
        assertTrue(body(conn).contains("<service"));
        conn = open("GET", "IlluminatorOData/", "Fetch");
        assertEquals(200, conn.getResponseCode());
        token = conn.getHeaderField("X-CSRF-Token");
    }

    @AfterAll
    static void stop() throws Exception {
        CookieHandler.setDefault(null);
        TestServer.stop();
    }

    @Test
    void postChangesWhatAGetReads() throws Exception {
        TestServer.get("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\""
                + " AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>", "UTF-8"));
        TestServer.get("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&" + ADMIN + "&Payload="
                + URLEncoder.encode("<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/><M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/>"
                + "</ServerPermissionMaps>", "UTF-8"));
        TestServer.get("Illuminator?Server=H2&Mode=Command&" + ADMIN + "&Query=" + URLEncoder.encode("CREATE TABLE ODT (NAME VARCHAR(20))", "UTF-8"));

        HttpURLConnection conn = open("POST", "IlluminatorOData/QueryTemplate?Server=H2&Mode=Command&Query="
                + URLEncoder.encode("INSERT INTO ODT VALUES ('one')", "UTF-8"), token);
        assertTrue(body(conn).contains("Command Query Successful"));
        conn = open("GET", "IlluminatorOData/QueryTemplate?Server=H2&Mode=Query&Tables=ODT&Columns=NAME", null);
        String feed = body(conn);
        assertTrue(feed.contains("<d:NAME>one</d:NAME>"), feed);
    }

    @Test
    void putAndDeleteOfMdoTemplatesChangeWhatAGetReads() throws Exception {
        String attribute = "<MDOAttribute><Name>%s</Name><SourcePosition>-1</SourcePosition><Type>%s</Type>"
                + "<Length>20</Length><IsKey>%s</IsKey><DefaultValue>0</DefaultValue></MDOAttribute>";
        String mdo = "<MDODefinition><Mode>Persist</Mode><MDOAttributes SourceMapping=\"0\">"
                + String.format(attribute, "NAME", "string", "true") + String.format(attribute, "QTY", "int", "false")
                + "</MDOAttributes><ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator"
                + "</WriterRoles></MDODefinition>";
        save("MDOPersistentDefinition", "Demo/MIIOBJ/Orders.mdop", mdo);
        String query = "<MDOQuery ReaderRoles=\"SAP_XMII_Administrator\" WriterRoles=\"SAP_XMII_Administrator\""
                + " Server=\"MDOConnector\" MDO=\"Demo/MIIOBJ/Orders\" ";
        save("MDOQuery", "Demo/OrdersSelect", query + "Mode=\"Select\" Attributes=\"NAME,QTY\"/>");
        save("MDOQuery", "Demo/OrdersUpdate", query + "Mode=\"Update\" AttributeName.1=\"QTY\" FilterExpr=\"[NAME]=[Param.1]\""
                + " DateFormat=\"yyyy-MM-dd\"/>");
        save("MDOQuery", "Demo/OrdersDelete", query + "Mode=\"Delete\" FilterExpr=\"[NAME]='[Param.1]'\"/>");

        // through a navigation property the insert runs once, else the key of the second run fails
        for (String row : new String[] {"a,1", "b,2"}) {
            HttpURLConnection conn = open("POST", "IlluminatorOData/Rowsets('X')/Messages?Server=MDOConnector&Mode=Insert"
                    + "&MDO=Demo/MIIOBJ/Orders&AttributeName=NAME,QTY&AttributeValue=" + row, token);
            String reply = body(conn);
            assertTrue(reply.contains("Command Query Successful"), reply);
        }
        body(open("PUT", "IlluminatorOData/QueryTemplate?QueryTemplate=Demo/OrdersUpdate&Param.1=a&AttributeValue.1=9", token));
        body(open("DELETE", "IlluminatorOData/QueryTemplate?QueryTemplate=Demo/OrdersDelete&Param.1=b", token));

        String feed = body(open("GET", "IlluminatorOData/QueryTemplate?QueryTemplate=Demo/OrdersSelect", null));
        assertTrue(feed.contains("<d:NAME>a</d:NAME><d:QTY m:type=\"Edm.Int32\">9</d:QTY>"), feed);
        assertFalse(feed.contains("<d:NAME>b</d:NAME>"), feed);
    }

    /** The OData modeller's entity list names the creator of an entity that has no created date. */
    @Test
    void anEntityWithoutACreatedDateIsListedWithItsCreator() {
        EntityDetail entity = new EntityDetail();
        entity.setEntityName("Orders");
        entity.setCreatedBy("ann");
        String json = new GsonBuilder().registerTypeAdapter(EntityDetail.class, new JSONEntityDetailSerializer()).serializeNulls().create().toJson(entity);
        assertTrue(json.contains("\"createdBy\":\"ann\""), json);
    }

    private static void save(String objectClass, String name, String content) throws Exception {
        String reply = (String) TestServer.get("Catalog?Mode=Save&Class=" + objectClass + "&ObjectName=" + name
                + "&Content=" + URLEncoder.encode(content, "UTF-8") + "&" + ADMIN)[1];
        assertTrue(reply.contains("Object save success"), reply);
    }

    private static HttpURLConnection open(String method, String path, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) {
            conn.setRequestProperty("X-CSRF-Token", token);
        }
        return conn;
    }

    private static String body(HttpURLConnection conn) throws Exception {
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
