package com.sap.xmii.bls.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.mail.MailActions;
import com.sap.xmii.bls.executables.actions.mail.dialogs.SendMailDialog;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.system.TestServer;
import com.sap.xmii.xacute.actions.webservice.WebServiceAction;
import com.sap.xmii.xacute.actions.webservice.WebServiceActionDialog;
import com.sap.xmii.xacute.actions.xml.Totalizer;
import com.sap.xmii.xacute.actions.xml.TotalizerDialog;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Component;
import java.awt.Container;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves transactions through the Catalog, as the Workbench does, and runs them through /XMII/Runner: the
 * actions come from the component catalog that the server hands out, and their links compute the outputs.
 */
class RunnerTest {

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

    /** A transaction of the inputs Name and N, the outputs Greeting and Twice, and two linked actions of the type. */
    private static String transaction(String type) {
        String item = "<ContextItem><Name>%s</Name><Value xsi:type=\"%s\">%s</Value><ReadOnly>%s</ReadOnly></ContextItem>";
        String action = "<Step xsi:type=\"ActionSequence\"><Name>S%s</Name><Steps/><Actions><Action><Name>A%1$s</Name>"
            + "<IncomingLinks><Assign xsi:type=\"Assign\"><From>%s</From><To>Transaction.%s</To></Assign></IncomingLinks>"
            + "<OutgoingLinks/></Action></Actions></Step>";
        return "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + String.format(item, "Name", "xsd:string", "", false) + String.format(item, "N", "xsd:int", 0, false)
            + String.format(item, "Greeting", "xsd:string", "", true) + String.format(item, "Twice", "xsd:int", 0, true)
            + "</Context><Local/><Actions>" + String.format(item, "A0", type, "", false)
            + String.format(item, "A1", type, "", false) + "</Actions><Steps>"
            + String.format(action, 0, "\"Hello \" &amp; Transaction.Name", "Greeting")
            + String.format(action, 1, "Transaction.N * 2", "Twice") + "</Steps><Layout/></Transaction>";
    }

    private static String saveAndRun(String name, String type) throws Exception {
        Object[] saved = TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/" + name + ".trx&"
            + ADMIN + "&Content=" + URLEncoder.encode(transaction(type), "UTF-8"));
        assertTrue(((String) saved[1]).contains("Object save success"), (String) saved[1]);
        Object[] run = TestServer.get("Runner?Transaction=RunnerTest/" + name + "&Name=Ann&N=21&OutputParameter=*&" + ADMIN);
        assertEquals(200, run[0]);
        return (String) run[1];
    }

    @Test
    void savedTransactionComputesItsOutputs() throws Exception {
        String out = saveAndRun("Hello", "Assignment");
        assertTrue(out.contains("<Row><Greeting>Hello Ann</Greeting><Twice>42</Twice></Row>"), out);
    }

    @Test
    void actionOfNoKnownTypeFailsTheRun() throws Exception {
        String out = saveAndRun("Unknown", "NoSuchAction");
        assertTrue(out.contains("<FatalError>") && !out.contains("EXECUTED OK"), out);
    }

    /**
     * A RaiseAlert action whose configuration lists none of its inputs, as a hand-written transaction has it: the
     * linked inputs still arrive, and a placeholder value with ':' fills the alert's text whole.
     */
    @Test
    void linkedInputsFillTheAlertText() throws Exception {
        String text = "<ShortText>Temp ? too high</ShortText><LongText>Temp ? too high</LongText>";
        TestServer.get("Catalog?Mode=Save&Class=AlertDefinition&ObjectName=RunnerTest/MIIOBJ/A1.alrt&" + ADMIN + "&Content="
            + URLEncoder.encode("<AlertDefinition><General>" + text + "<Expiration/><Severity>1</Severity><FollowUpActions/>"
            + "</General><DeliveryTransaction/><ContainerProperties/><RoleMapping>SAP_XMII_Administrator</RoleMapping>"
            + "</AlertDefinition>", "UTF-8"));
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>A0.%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>Name</Name><Value xsi:type=\"xsd:string\"/><ReadOnly>false</ReadOnly></ContextItem></Context>"
            + "<Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"RaiseAlert\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "\"RunnerTest/MIIOBJ/A1.alrt\"", "AlertPath") + String.format(link, "Transaction.Name", "ShortText")
            + "</IncomingLinks><OutgoingLinks/></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Alert.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        TestServer.get("Runner?Transaction=RunnerTest/Alert&Name=12:30&" + ADMIN);
        String alerts = (String) TestServer.get("Illuminator?Service=Alert&Mode=GetAlerts&" + ADMIN)[1];
        assertTrue(alerts.contains("Temp 12:30 too high"), alerts);
    }

    /** A raised alert is found by its status together with a container property of its definition. */
    @Test
    void alertIsFoundByStatusAndContainerProperty() throws Exception {
        TestServer.get("Catalog?Mode=Save&Class=AlertDefinition&ObjectName=RunnerTest/MIIOBJ/A2.alrt&" + ADMIN + "&Content="
            + URLEncoder.encode("<AlertDefinition><General><ShortText>Line stopped</ShortText><LongText>Line stopped</LongText>"
            + "<Expiration/><Severity>1</Severity><FollowUpActions/></General><DeliveryTransaction/><ContainerProperties>"
            + "<ContainerProperty Name=\"Line\" Value=\"L1\"/></ContainerProperties>"
            + "<RoleMapping>SAP_XMII_Administrator</RoleMapping></AlertDefinition>", "UTF-8"));
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context/>"
            + "<Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"RaiseAlert\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + "<Assign xsi:type=\"Assign\"><From>\"RunnerTest/MIIOBJ/A2.alrt\"</From><To>A0.AlertPath</To></Assign>"
            + "</IncomingLinks><OutgoingLinks/></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Line.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        TestServer.get("Runner?Transaction=RunnerTest/Line&" + ADMIN);
        String alerts = (String) TestServer.get("Illuminator?Service=Alert&Mode=GetAlerts&Status=New"
            + "&containerPropertyName=Line&containerPropertyValue=L1&" + ADMIN)[1];
        assertTrue(alerts.contains("Line stopped"), alerts);
    }

    /** Zipping a file again into the archive that holds it writes the file's new content into the archive. */
    @Test
    void zipperReplacesAnEntryOfTheArchive() throws Exception {
        Path src = Files.write(db.resolve("a.txt"), "one".getBytes("UTF-8"));
        Path zip = db.resolve("a.zip");
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>A0.%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context/>"
            + "<Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"Zipper\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "\"" + src + "\"", "SourceFileName") + String.format(link, "\"" + zip + "\"", "ZipFileName")
            + String.format(link, "true", "RemovePath") + "</IncomingLinks><OutgoingLinks/></Action></Actions></Step></Steps>"
            + "<Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Zip.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        TestServer.get("Runner?Transaction=RunnerTest/Zip&" + ADMIN);
        Files.write(src, "two".getBytes("UTF-8"));
        TestServer.get("Runner?Transaction=RunnerTest/Zip&" + ADMIN);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            assertEquals("a.txt", in.getNextEntry().getName());
            assertEquals("two", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** An HTMLLoader whose source can't be reached fails the action instead of reporting success with no content. */
    @Test
    void unreachableSourceFailsTheHtmlLoader() throws Exception {
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>Ok</Name><Value xsi:type=\"xsd:boolean\">true</Value><ReadOnly>true</ReadOnly></ContextItem>"
            + "</Context><Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"HTMLLoader\"/></ContextItem></Actions>"
            + "<Steps><Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + "<Assign xsi:type=\"Assign\"><From>\"http://localhost:1/\"</From><To>A0.SourceUrl</To></Assign></IncomingLinks>"
            + "<OutgoingLinks><Assign xsi:type=\"Assign\"><From>A0.Success</From><To>Transaction.Ok</To></Assign></OutgoingLinks>"
            + "</Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Load.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Load&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<Ok>false</Ok>"), out);
    }

    /** Appending after the root element of a document does nothing, and the action's further links still run. */
    @Test
    void appendAfterTheRootElementDoesNotFailTheAction() throws Exception {
        String item = "<ContextItem><Name>%s</Name><Value xsi:type=\"%s\">%s</Value><ReadOnly>%s</ReadOnly></ContextItem>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + String.format(item, "Doc", "xsd:xml", "&lt;R/&gt;", true) + String.format(item, "Item", "xsd:xml", "&lt;I/&gt;", false)
            + String.format(item, "Out", "xsd:string", "none", true) + "</Context><Local/><Actions>"
            + "<ContextItem><Name>A0</Name><Value xsi:type=\"Assignment\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + "<Assign xsi:type=\"AppendAfterXml\"><From>Transaction.Item</From><To>Transaction.Doc{/R}</To></Assign>"
            + "<Assign xsi:type=\"Assign\"><From>\"x\"</From><To>Transaction.Out</To></Assign></IncomingLinks><OutgoingLinks/>"
            + "</Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/After.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/After&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<Out>x</Out>"), out);
    }

    /** A linear regression over two rowsets whose rows are indented joins the rows and fits the line through them. */
    @Test
    void regressionJoinsIndentedRowsets() throws Exception {
        String doc = "<Rowsets><Rowset><Columns><Column Name=\"X\"/></Columns><Row>\n<X>1</X></Row><Row>\n<X>2</X></Row></Rowset>"
            + "<Rowset><Columns><Column Name=\"Y\"/></Columns><Row>\n<Y>3</Y></Row><Row>\n<Y>5</Y></Row></Rowset></Rowsets>";
        String item = "<ContextItem><Name>%s</Name><Value xsi:type=\"%s\">%s</Value><ReadOnly>%s</ReadOnly></ContextItem>";
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + String.format(item, "Doc", "xsd:xml", doc.replace("<", "&lt;").replace(">", "&gt;"), false)
            + String.format(item, "Slope", "xsd:double", 0, true) + "</Context><Local/><Actions>"
            + "<ContextItem><Name>A0</Name><Value xsi:type=\"LinearRegression\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "\"Transaction.Doc\"", "A0.Source") + String.format(link, "\"X\"", "A0.XValueColumn")
            + String.format(link, "\"Y\"", "A0.YValueColumn") + "</IncomingLinks><OutgoingLinks>"
            + String.format(link, "A0.Slope", "Transaction.Slope") + "</OutgoingLinks></Action></Actions></Step></Steps>"
            + "<Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Fit.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Fit&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<Slope>2"), out);
    }

    /** A JSON array of values, an escaped quote and an exponent are all read, and the key after them is kept. */
    @Test
    void jsonToXmlReadsTheValuesBeforeALaterKey() throws Exception {
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>J</Name><Value xsi:type=\"xsd:string\">{\"a\":[1,2],\"q\":\"x\\\"y\",\"e\":1e5}</Value>"
            + "<ReadOnly>false</ReadOnly></ContextItem>"
            + "<ContextItem><Name>E</Name><Value xsi:type=\"xsd:string\"/><ReadOnly>true</ReadOnly></ContextItem></Context>"
            + "<Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"JsonToXML\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + "<Assign xsi:type=\"Assign\"><From>Transaction.J</From><To>A0.Json</To></Assign>"
            + "</IncomingLinks><OutgoingLinks><Assign xsi:type=\"Assign\"><From>A0.Output{/root/e}</From><To>Transaction.E</To>"
            + "</Assign></OutgoingLinks></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Json.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Json&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<E>1e5</E>"), out);
    }

    /** XML text with a letter outside ASCII comes out of XMLToJson as the same letter. */
    @Test
    void xmlToJsonKeepsNonAsciiText() throws Exception {
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>X</Name><Value xsi:type=\"xsd:string\">&lt;n&gt;Zo&#xEB;&lt;/n&gt;</Value><ReadOnly>false</ReadOnly>"
            + "</ContextItem><ContextItem><Name>J</Name><Value xsi:type=\"xsd:string\"/><ReadOnly>true</ReadOnly></ContextItem>"
            + "</Context><Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"XMLToJson\"/></ContextItem></Actions>"
            + "<Steps><Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "Transaction.X", "A0.InputContent") + String.format(link, "false", "A0.RootExclude")
            + "</IncomingLinks><OutgoingLinks>" + String.format(link, "A0.Output", "Transaction.J")
            + "</OutgoingLinks></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/ToJson.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/ToJson&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("Zo\u00EB"), out);
    }

    /** A value lookup in a project that has no value map, as one not made yet, finds nothing and does not fail. */
    @Test
    void valueLookupInAProjectWithoutValueMapFindsNothing() throws Exception {
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>A0.%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>Ok</Name><Value xsi:type=\"xsd:boolean\">false</Value><ReadOnly>true</ReadOnly></ContextItem>"
            + "</Context><Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"ValueLookupAction\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "\"NoSuchProject\"", "ProjectName") + String.format(link, "\"Codes\"", "RuleName")
            + "</IncomingLinks><OutgoingLinks><Assign xsi:type=\"Assign\"><From>A0.Success</From><To>Transaction.Ok</To></Assign>"
            + "</OutgoingLinks></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Lookup.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Lookup&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<Ok>true</Ok>"), out);
    }

    /** A source value with a double quote reaches the target expression of a value map and a value lookup as written. */
    @Test
    void valueMapAndLookupKeepAQuoteOfTheSourceValue() throws Exception {
        TestServer.get("Catalog?Mode=Save&Class=ValueMap&ObjectName=RunnerTest/META-INF/ValueMap.vmap&" + ADMIN + "&Content="
            + URLEncoder.encode("<ValueMap><Rule RuleName=\"Q\"><Source SourcePath=\"/R/V\" SourceDocument=\"\"><Mapping"
            + " SourceValue=\"say\" TargetValue=\"#SourceValue# &amp; &quot;!&quot;\" MatchType=\"2\"/></Source></Rule></ValueMap>", "UTF-8"));
        String item = "<ContextItem><Name>%s</Name><Value xsi:type=\"%s\">%s</Value><ReadOnly>%s</ReadOnly></ContextItem>";
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>%s</To></Assign>";
        String step = "<Step xsi:type=\"ActionSequence\"><Name>S%s</Name><Steps/><Actions><Action><Name>A%1$s</Name><IncomingLinks>"
            + String.format(link, "\"RunnerTest\"", "A%1$s.ProjectName") + String.format(link, "\"Q\"", "A%1$s.RuleName")
            + String.format(link, "%s", "A%1$s.Input") + "</IncomingLinks><OutgoingLinks>" + String.format(link, "%s", "%s")
            + "</OutgoingLinks></Action></Actions></Step>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + String.format(item, "Doc", "xsd:xml", "&lt;R&gt;&lt;V&gt;say &amp;quot;hi&amp;quot;&lt;/V&gt;&lt;/R&gt;", false)
            + String.format(item, "Text", "xsd:string", "say &quot;hi&quot;", false)
            + String.format(item, "Mapped", "xsd:string", "", true) + String.format(item, "Looked", "xsd:string", "", true)
            + "</Context><Local/><Actions>" + String.format(item, "A0", "ValueMapAction", "", false)
            + String.format(item, "A1", "ValueLookupAction", "", false) + "</Actions><Steps>"
            + String.format(step, 0, "Transaction.Doc", "A0.Output{/R/V}", "Transaction.Mapped")
            + String.format(step, 1, "Transaction.Text", "A1.Output", "Transaction.Looked") + "</Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Map.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Map&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<Mapped>say &quot;hi&quot;!</Mapped>")
            && out.contains("<Looked>say &quot;hi&quot;=say &quot;hi&quot;!</Looked>"), out);
    }

    /** The first component of the type in the dialog, and for a button or label the one of the label key. */
    private static <T extends Component> T find(Container c, Class<T> type, String labelKey) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (labelKey == null
                    || Workbench.getLocalizer().getLabel(labelKey).equals(child instanceof JLabel ? ((JLabel) child).getText()
                    : ((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, labelKey) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Cancel in a Totalizer's configuration dialog gives the action back the column that Delete took from it. */
    @Test
    void totalizerDialogCancelKeepsADeletedColumn() {
        Totalizer totalizer = new Totalizer();
        totalizer.getColumnSpecifications().add(new ContextItem("Flow.INTEGRAL", "INTEGRAL", 1.0, 100.0, false, ""));
        TotalizerDialog dialog = new TotalizerDialog((JFrame) null, totalizer, new Transaction(), null);
        find(dialog.getContentPane(), JList.class, null).setSelectedIndex(0);
        find(dialog.getContentPane(), JButton.class, "XBUT_DELETE").doClick();
        find(dialog.getContentPane(), JButton.class, "XBUT_CANCEL").doClick();
        assertEquals(1, totalizer.getColumnSpecifications().size());
    }

    /** The configuration dialog of a plain web service action opens with the action's WSDL address, with no error to wait on. */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void webServiceActionDialogOpens() {
        WebServiceAction action = new WebServiceAction();
        action.setWSDLUrl("http://localhost:1/calc?wsdl");
        WebServiceActionDialog dialog = new WebServiceActionDialog((JFrame) null, action, new Transaction(), null);
        assertEquals("http://localhost:1/calc?wsdl", find(dialog.getContentPane(), JTextField.class, null).getText());
    }

    /** An attachment type picked in the send-mail dialog replaces the single type that the action had. */
    @Test
    void sendMailDialogSavesThePickedAttachmentType() throws Exception {
        NewActionWrapper config = new NewActionWrapper(new MailActions(), "SendMail");
        config.setStaticInput("AttachmentMimeType", new VariantData("text/plain"));
        SendMailDialog dialog = new SendMailDialog();
        dialog.initialize(config, ConfigurationDialogLabelLocalizationType.BUILT_IN, Workbench.getLocalizer(), false);
        ((JComboBox) find(dialog.getContentPane(), JLabel.class, "XFLD_ATTACH_CONTENT_TYPE").getLabelFor()).setSelectedItem("image/png");
        find(dialog.getContentPane(), JButton.class, "XBUT_OK").doClick();
        assertEquals("image/png", config.getStaticInput("AttachmentMimeType").stringValue());
    }

    /** A group of the pattern itself and a brace pair that is no token name leave each token's value under its column. */
    @Test
    void webScraperPutsTheTokenValueUnderItsColumn() throws Exception {
        String link = "<Assign xsi:type=\"Assign\"><From>%s</From><To>%s</To></Assign>";
        String trx = "<Transaction xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><TransactionAttributes/><Context>"
            + "<ContextItem><Name>V</Name><Value xsi:type=\"xsd:string\"/><ReadOnly>true</ReadOnly></ContextItem></Context>"
            + "<Local/><Actions><ContextItem><Name>A0</Name><Value xsi:type=\"WebScraper\"/></ContextItem></Actions><Steps>"
            + "<Step xsi:type=\"ActionSequence\"><Name>S0</Name><Steps/><Actions><Action><Name>A0</Name><IncomingLinks>"
            + String.format(link, "\"Temp=25;\"", "A0.Source") + String.format(link, "\"(T){not a token}={Value};\"", "A0.Pattern")
            + "</IncomingLinks><OutgoingLinks>" + String.format(link, "A0.Output{/Rowsets/Rowset/Row/Value}", "Transaction.V")
            + "</OutgoingLinks></Action></Actions></Step></Steps><Layout/></Transaction>";
        TestServer.get("Catalog?Mode=Save&Class=Transaction&ObjectName=RunnerTest/Scrape.trx&" + ADMIN + "&Content="
            + URLEncoder.encode(trx, "UTF-8"));
        String out = (String) TestServer.get("Runner?Transaction=RunnerTest/Scrape&OutputParameter=*&" + ADMIN)[1];
        assertTrue(out.contains("<V>25</V>"), out);
    }
}
