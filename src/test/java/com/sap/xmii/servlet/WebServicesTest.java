/*
 * One server per class on a temporary database. start saves the Echo transaction once, and the
 * SOAP, WSDL and processing-rule tests all call it. post sends a text/xml body and asserts an
 * exact status, so tests can expect refusals such as 401 and 406 as well as 200. Configuration
 * imported by one test, such as the H2 data server, stays in the shared database for as long as
 * the class runs. The data-buffer test saves and runs its own transaction, which reads back a
 * message it posted earlier in the same test.
 */
package com.sap.xmii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;

import com.sap.xmii.system.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server on a new database with a small transaction saved as the Workbench saves it
 * (default reader roles, input Greeting, output Result) and calls it as another system would: as a
 * web service through SOAPRunner, its WSDL through WSDLGen, and through a processing rule that a
 * posted XML message triggers.
 */
class WebServicesTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";
    /**
     * Used both as the Catalog object name and as the path after SOAPRunner/ and WSDLGen/.
     */
    private static final String TRX = "WebServicesTest/Echo";

    @TempDir
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(db);
        // The transaction has only an empty ActionSequence, so Result always comes back with its
        // stored value "echoed", whatever Greeting is.
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Version=\"12.1.0.0\"><TransactionAttributes/>"
                + "<Name>" + TRX + "</Name><ReaderRoles>SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer,SAP_XMII_User</ReaderRoles>"
                + "<Context><ContextItem><Name>Greeting</Name><ReadOnly>false</ReadOnly><Value xsi:type=\"xsd:string\"/></ContextItem>"
                + "<ContextItem><Name>Result</Name><ReadOnly>true</ReadOnly><Value xsi:type=\"xsd:string\">echoed</Value></ContextItem></Context>"
                + "<Local/><Actions/><Steps><Step xsi:type=\"ActionSequence\"><Name>Main</Name><Steps/><Actions/></Step></Steps></Transaction>";
        // The Catalog parameters travel in the URL, and the XML body is empty.
        post("Catalog?Mode=Save&Class=Transaction&ObjectName=" + enc(TRX) + "&Content=" + enc(trx) + "&" + ADMIN, "", 200);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Posts the XML body to the path below /XMII, checks the status and answers the body. */
    private static String post(String path, String xml, int expected) throws Exception {
        // assertEquals compares objects here, so expected is boxed to an Integer and answer[0]
        // must hold an Integer for the check to pass.
        Object[] answer = TestServer.post(path, "text/xml", xml);
        assertEquals(expected, answer[0], (String) answer[1]);
        return (String) answer[1];
    }

    @Test
    void soapCallWithTheLoginInTheEnvelopeAnswersTheOutputsInAnEnvelope() throws Exception {
        // The %s is the login name, so one envelope serves both the accepted call and the refused
        // one.
        String request = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<XacuteRequest xmlns=\"http://www.sap.com/xMII\"><LoginName>%s</LoginName><LoginPassword>admin</LoginPassword>"
                + "<InputParams><Greeting>hi</Greeting></InputParams></XacuteRequest></soap:Body></soap:Envelope>";
        String answer = post("SOAPRunner/" + TRX, String.format(request, "admin"), 200);
        assertTrue(answer.contains("<soap:Body><XacuteResponse xmlns=\"http://www.sap.com/xMII\"><Rowset><Row><Result>echoed</Result>"), answer);

        // An unknown login is refused with HTTP 401 and a SOAP client fault, not a plain error
        // page.
        String refused = post("SOAPRunner/" + TRX, String.format(request, "nobody"), 401);
        assertTrue(refused.contains("<soap:Fault><faultcode>soap:Client</faultcode>"), refused);
    }

    @Test
    void wsdlNamesTheInputsTheOutputsAndTheSoapAddress() throws Exception {
        // minOccurs is 0 for the input Greeting and 1 for the output Result.
        String wsdl = post("WSDLGen/" + TRX + "?" + ADMIN, "", 200);
        assertTrue(wsdl.contains("<s:sequence id=\"InputSequence\"><s:element maxOccurs=\"1\" minOccurs=\"0\" name=\"Greeting\" type=\"s:string\"/></s:sequence>"), wsdl);
        assertTrue(wsdl.contains("<s:sequence id=\"RowSequence\"><s:element maxOccurs=\"1\" minOccurs=\"1\" name=\"Result\" type=\"s:string\"/></s:sequence>"), wsdl);
        assertTrue(wsdl.contains("/XMII/SOAPRunner/" + TRX + "\"/>"), wsdl);
    }

    @Test
    void postedMessageIsStoredAndItsProcessingRuleRunsTheTransaction() throws Exception {
        // The rule ties messages named Order to TRX and feeds the received message XML into
        // Greeting.
        String rule = "<JCOConfiguration><JCOProcessingRules><JCOProcessingRule ProcessingRuleName=\"OrderRule\" ServerName=\"XMIIMESSAGELISTENER\""
                + " MessageType=\"3\" MessageName=\"Order\" Transaction=\"" + TRX + "\"><InputParameters Greeting=\"ReceivedMessageXML\"/>"
                + "</JCOProcessingRule></JCOProcessingRules></JCOConfiguration>";
        post("Illuminator?Service=Configuration&Mode=JCO&Type=Import&Payload=" + enc(rule) + "&" + ADMIN, "", 200);
        // Each post appends its own MessageUID to this URL.
        String listener = "Illuminator?Service=WSMessageListener&Mode=WSMessageListenerServer&Name=Order&" + ADMIN + "&MessageUID=";

        assertTrue(post(listener + "U1", "<Order><Id>1</Id></Order>", 200).contains("<MessageID>"));
        // A second post with the same UID is still accepted and gets a MessageID; the status check
        // below tells the two posts apart.
        assertTrue(post(listener + "U1", "<Order><Id>1</Id></Order>", 200).contains("<MessageID>"));
        // The body is not well-formed XML, since Order is never closed, and the listener refuses
        // it with 406.
        assertTrue(post(listener + "U2", "<Order><Id>2</Id>", 406).contains("<FatalError>"));

        // H2 is registered here only so the test can read the message table directly with a fixed
        // query.
        String servers = "<Servers><Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\" AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>";
        post("Illuminator?Service=Configuration&Mode=DataServers&Type=Import&Payload=" + enc(servers) + "&" + ADMIN, "", 200);
        String permissions = "<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/><M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>";
        post("Illuminator?Service=Configuration&Mode=ServerPermissions&Type=Import&Payload=" + enc(permissions) + "&" + ADMIN, "", 200);
        String query = "Illuminator?Server=H2&Mode=FixedQuery&" + ADMIN + "&Query="
                + enc("SELECT MESSAGEUID, STATUS FROM XMII_JCOMESSAGES WHERE MESSAGENAME = 'Order' ORDER BY MESSAGEID");
        String statuses = "";
        // The loop polls every 500 ms for up to 30 s and stops once no row shows status 1 or 5. If
        // time runs out, the last reply is asserted anyway.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            statuses = post(query, "", 200);
            if (!statuses.contains("<STATUS>1<") && !statuses.contains("<STATUS>5<")) {
                break;
            }
        }
        // the first is processed by the rule's transaction, the second has the same UID
        assertTrue(statuses.contains("<Row><MESSAGEUID>U1</MESSAGEUID><STATUS>2</STATUS></Row><Row><MESSAGEUID>U1</MESSAGEUID><STATUS>7</STATUS></Row>"), statuses);
    }

    @Test
    void dataBufferReadsAPostedMessageByItsUidAloneAndListsItWithoutDates() throws Exception {
        post("Illuminator?Service=WSMessageListener&Mode=WSMessageListenerServer&Name=Reading&MessageUID=DB1&" + ADMIN, "<Reading>42</Reading>", 200);
        // The placeholders are name, xsi type, value and ReadOnly; the same pattern builds both
        // the context items and the actions.
        String item = "<ContextItem><Name>%s</Name><Value xsi:type=\"%s\">%s</Value><ReadOnly>%s</ReadOnly></ContextItem>";
        // %1$s is the action name, %2$s its incoming links, and %3$s the action property assigned
        // to Transaction.<name>.
        String step = "<Step xsi:type=\"ActionSequence\"><Name>S%1$s</Name><Steps/><Actions><Action><Name>%1$s</Name><IncomingLinks>%2$s</IncomingLinks>"
                + "<OutgoingLinks><Assign xsi:type=\"Assign\"><From>%1$s.%3$s</From><To>Transaction.%1$s</To></Assign></OutgoingLinks></Action></Actions></Step>";
        // Read gets only MessageUID, set to "DB1" through its incoming link, while MessageId stays
        // empty. Query has all its filters empty.
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Version=\"15.1.3.0\"><TransactionAttributes/><Context>"
                + String.format(item, "Read", "xsd:string", "", true) + String.format(item, "Query", "xsd:string", "", true) + "</Context><Local/><Actions>"
                + String.format(item, "Read", "ReadDataBufferMessage", "<MessageId/><MessageUID/><ConvertToXML>true</ConvertToXML>", false)
                + String.format(item, "Query", "QueryDataBuffer", "<MessageName/><MessageUID/><ServerName/><MessageType/><MessageCategory/><MessageStatus/>", false)
                + "</Actions><Steps>" + String.format(step, "Read", "<Assign xsi:type=\"Assign\"><From>\"DB1\"</From><To>Read.MessageUID</To></Assign>", "MessageDocumentAsString")
                + String.format(step, "Query", "", "BufferListDoc") + "</Steps><Layout/></Transaction>";
        post("Catalog?Mode=Save&Class=Transaction&ObjectName=WebServicesTest/Buffer&Content=" + enc(trx) + "&" + ADMIN, "", 200);

        // OutputParameter=* answers every output, so the message XML comes back escaped inside the
        // Read element.
        String out = post("Runner?Transaction=WebServicesTest/Buffer&OutputParameter=*&" + ADMIN, "", 200);
        assertTrue(out.contains("<Read>&lt;Reading&gt;42&lt;/Reading&gt;</Read>"), out);
        assertTrue(out.contains("&lt;MessageUID&gt;DB1&lt;/MessageUID&gt;"), out);
    }
}
