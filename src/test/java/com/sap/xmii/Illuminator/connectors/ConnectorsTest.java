package com.sap.xmii.Illuminator.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.system.TestServer;

import insql.HistorianDriver;

/**
 * Starts the server with the data server H2 (the server's own database) and asks the connectors
 * that work on the server's own content over HTTP as a user would: the plant information catalog's
 * tags and groups, a proxy that forwards its queries to H2 through this server's virtual path, and
 * the values of a KPI saved through the Catalog, inserted and selected through the seeded data
 * server KPIConnector, and the InSQL connector's history, current and event rows of the historian's
 * tables (stubs/insql) in H2.
 */
class ConnectorsTest {

    private static final String CONNECTORS = "Query=SELECT+ID,+NAME+FROM+XMII_CONNECTORS+WHERE+ID+%3C+3";

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
        addServer("<Server Name=\"H2\" Connector=\"DataSource\" Datasource=\"jdbc/XMIIDATASOURCE\""
                + " InternalDateFormat=\"yyyy-MM-dd HH:mm:ss\" AllowDynamicQuery=\"true\" Enabled=\"true\"/>");
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.stop();
    }

    /** Imports the data server and lets the administrators use it. */
    private static void addServer(String server) throws Exception {
        String name = server.replaceAll("(?s).*? Name=\"([^\"]+)\".*", "$1");
        importConfiguration("DataServers", "<Servers>" + server + "</Servers>");
        importConfiguration("ServerPermissions", "<ServerPermissionMaps><M dn=\"" + name
                + "\" r=\"SAP_XMII_Administrator\"/><M dn=\"" + name + "\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>");
    }

    private static void importConfiguration(String mode, String payload) throws Exception {
        String reply = query("Service=Configuration&Mode=" + mode + "&Type=Import&Payload=" + URLEncoder.encode(payload, "UTF-8"));
        assertTrue(reply.contains("<Message>Successful</Message>"), reply);
    }

    /** A base KPI that sums its values, with a time stamp, a value and one dimension. */
    private static String kpi() {
        StringBuilder attributes = new StringBuilder();
        String[][] attrs = {{"TimeStamp", "dateTime"}, {"Value", "double"}, {"Line", "string"}};
        for (int i = 0; i < attrs.length; i++) {
            attributes.append("<MDOAttribute><Id>").append(i + 1).append("</Id><Name>").append(attrs[i][0])
                    .append("</Name><Alias/><MappedFieldName/><Description>").append(attrs[i][0])
                    .append("</Description><SourceName/><SourcePosition>-1</SourcePosition><Type>").append(attrs[i][1])
                    .append("</Type><Length>500</Length><Min>0.0</Min><Max>100.0</Max><IsKey>false</IsKey><AllowNulls>false</AllowNulls>"
                            + "<ForPicAnalsysi>false</ForPicAnalsysi><DefaultValue/><Properties/></MDOAttribute>");
        }
        return "<KPIDefinition><General><KPIDescription/><DataType>Integer</DataType><UnitOfMeasure/><IsEquidistant>false</IsEquidistant>"
                + "<DataStorageInterval/><KPITypeDetail><KPIType>Positive</KPIType><ToValue><Red>0.0</Red><Yellow>0.0</Yellow><Green>Max</Green>"
                + "</ToValue><FromValue><Red>0.0</Red><Yellow>0.0</Yellow><Green>0.0</Green></FromValue></KPITypeDetail><TargetValue/>"
                + "<AggregationLogic>SUM</AggregationLogic></General><Mode>Base</Mode><QuarterMinutesGranularity>false</QuarterMinutesGranularity>"
                + "<HasUserDefinedTableName>false</HasUserDefinedTableName><UserDefinedTableName/><DropAndRemapCache>false</DropAndRemapCache>"
                + "<DataProvider LogLevel=\"Error\" PersistenceMode=\"ONERROR\" TransactionAttributeMode=\"false\" TransactionOutputParameter=\"*\"/>"
                + "<CurrentDate>true</CurrentDate><KPIDimensions><KPIAttributes>" + attributes + "</KPIAttributes></KPIDimensions><MetaData><Name/>"
                + "<Description/><Created/><CreatedBy/><Modified/><ModifiedBy/><CustomProperties/></MetaData><Tasks/>"
                + "<ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator</WriterRoles><RolesAssigned/>"
                + "<DisplayTemplate/><QueryTemplate/><KPIAlerts><AlertsEnabled>false</AlertsEnabled><KPIAlertObjects/></KPIAlerts></KPIDefinition>";
    }

    private static String query(String params) throws Exception {
        return (String) TestServer.get("Illuminator?" + params + "&" + ADMIN)[1];
    }

    private static void command(String sql) throws Exception {
        String reply = query("Server=H2&Mode=Command&Query=" + URLEncoder.encode(sql, "UTF-8"));
        assertTrue(reply.contains("Successful"), reply);
    }

    private static void save(String type, String name, String content) throws Exception {
        String saved = (String) TestServer.get("Catalog?Mode=Save&Class=" + type + "&ObjectName=" + name + "&Content="
                + URLEncoder.encode(content, "UTF-8") + "&" + ADMIN)[1];
        assertTrue(!saved.contains("FatalError"), saved);
    }

    @Test
    void catalogConnectorListsTheCatalogsTagsAndGroups() throws Exception {
        importConfiguration("DataServers", "<Servers><Server Name=\"PIC\" Connector=\"CatalogConnector\" Enabled=\"true\"/></Servers>");
        String refused = query("Server=PIC&Mode=GroupList");
        assertTrue(refused.contains("<FatalError>Unauthorized server access: PIC</FatalError>"), refused);
        addServer("<Server Name=\"PIC\" Connector=\"CatalogConnector\" Enabled=\"true\"/>");
        String failed = query("Server=PIC&Mode=TagList&Group=NoSuchGroup");
        assertTrue(failed.contains("Invalid group name</Message>"), failed);
        command("INSERT INTO XMII_TAGGROUP_ACT (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE) VALUES (2, 1, 'Line1', 'Line one', 'Root/Line1')");
        command("INSERT INTO XMII_TAG_ACT (ID, NAME, DESCRIPTION, NAMESPACE, TAGGROUPID, SERVERNAME) VALUES (10, 'Temp1', 'Temperature', 'Root/Line1', 2, 'H2')");

        String tags = query("Server=PIC&Mode=TagList");
        assertTrue(tags.contains("<Row><TagName>Temp1</TagName><Description>Temperature</Description>"), tags);
        String groups = query("Server=PIC&Mode=GroupList");
        assertTrue(groups.contains("<Row><GroupName>Line1</GroupName><ParentGroupName>Root</ParentGroupName>"), groups);
    }

    /** The catalog query's JSON reply for a Rowsets element without attributes, as fillErrorValue builds it. */
    @Test
    void catalogJsonOfRowsetsWithoutAttributesIsWellFormed() throws Exception {
        String json = ETCXMLUtil.convertDocumentToJSON(XMLHandler.createDocument("<Rowsets><Rowset><Columns><Column Name=\"Tag1\""
                + " SourceColumn=\"Tag1\" Description=\"ERROR\" SQLDataType=\"1\"/></Columns><Row><Tag1>x</Tag1></Row></Rowset></Rowsets>"));
        assertTrue(json.replaceAll("\\s", "").startsWith("{\"Rowsets\":{\"Rowset\":[{"), json);
        json = ETCXMLUtil.convertDocumentToJSONAddMessage(XMLHandler.createDocument("<Rowsets><Messages><Message>Empty</Message></Messages></Rowsets>"));
        assertEquals("{\"Rowsets\":{\"Message\":\"Empty\"}}", json.replaceAll("\\s", ""));
    }

    @Test
    void proxyAnswersTheRowsOfTheServerItForwardsTo() throws Exception {
        String host = base.replaceAll("^http://([^:/]+):(\\d+)/.*", "IP=\"$1\" Port=\"$2\"");
        // the import takes passwords as the export gives them, in Base64 ("admin")
        addServer("<Server Name=\"Remote\" Connector=\"VirtualIDBC\" " + host + " Protocol=\"http\" RemoteServerName=\"H2\""
                + " RemoteLoginName=\"admin\" RemoteLoginPassword=\"YWRtaW4=\" Enabled=\"true\"/>");

        String rows = "<Row><ID>1</ID><NAME>AggregateConnector</NAME></Row><Row><ID>2</ID><NAME>AlarmSuite</NAME></Row></Rowset>";
        assertTrue(query("Server=H2&Mode=FixedQuery&" + CONNECTORS).contains(rows));
        String proxied = query("Server=Remote&Mode=FixedQuery&" + CONNECTORS);
        assertTrue(proxied.contains(rows), proxied);
    }

    @Test
    void aggregateQueryAnswersTheErrorOfASourceTemplate() throws Exception {
        addServer("<Server Name=\"Agg\" Connector=\"AggregateConnector\" Enabled=\"true\"/>");
        TestServer.get("Catalog?Mode=CreateFolder&Folder=AggTest&" + ADMIN);
        save("SQLQuery", "AggTest/Gone", "<SQLQuery Version=\"15.1.3.0\" Server=\"NoSuchServer\" Mode=\"FixedQuery\" Query=\"SELECT 1 FROM DUAL\"/>");
        save("AggregateQuery", "AggTest/All", "<AggregateQuery Version=\"15.1.3.0\" Server=\"Agg\" Mode=\"Query\""
                + " SourceTemplate.1=\"AggTest/Gone.tqsq\" SourceName.1=\"Gone\"/>");
        String reply = query("QueryTemplate=AggTest/All.tqag");
        assertTrue(reply.contains("<FatalError>Invalid server error</FatalError>"), reply);
    }

    @Test
    void kpiSelectAggregatesTheValuesOfEachDimension() throws Exception {
        TestServer.get("Catalog?Mode=CreateFolder&Folder=KP&" + ADMIN);
        String saved = (String) TestServer.get("Catalog?Mode=Save&Class=BaseKPIDefinition&ObjectName=KP/MIIOBJ/Output.kpi&Content="
                + URLEncoder.encode(kpi(), "UTF-8") + "&" + ADMIN)[1];
        assertTrue(saved.contains("Object save success"), saved);
        String[] values = {"2026-12-12 17:10:00,5,L1", "2026-12-12 17:20:00,7,L1", "2026-12-12 17:30:00,11,L2", "2026-12-12 18:10:00,13,L1"};
        for (String value : values) {
            String inserted = query("Server=KPIConnector&Mode=Insert&KPI=KP/MIIOBJ/Output&AttributeName=TimeStamp,Value,Line&AttributeValue="
                    + URLEncoder.encode(value, "UTF-8") + "&DateFormat=yyyy-MM-dd+HH:mm:ss");
            assertTrue(inserted.contains("Command Query Successful"), inserted);
        }

        String selected = query("Server=KPIConnector&Mode=Select&KPI=KP/MIIOBJ/Output&Granularity=Hour&Attributes=[Line]"
                + "&DateFormat=yyyy-MM-dd+HH:mm:ss&StartDate=2026-12-12+17:00:00&EndDate=2026-12-12+17:59:59");
        assertTrue(selected.contains("<Row><Value>12</Value><Line>L1</Line><Hour>17</Hour>"), selected);
        assertTrue(selected.contains("<Row><Value>11</Value><Line>L2</Line><Hour>17</Hour>"), selected);
        assertTrue(!selected.contains("<Hour>18</Hour>"), selected);
    }

    @Test
    void inSqlDataModesAnswerTheHistoriansRows() throws Exception {
        Properties user = new Properties();
        user.put("user", "sa");
        user.put("password", "");
        Connection historian = new HistorianDriver().connect("jdbc:insql:h2:mem:historian;DB_CLOSE_DELAY=-1", user);
        historian.createStatement().execute("RUNSCRIPT FROM 'stubs/insql/historian.sql'");
        addServer("<Server Name=\"Historian\" Connector=\"InSQL\" JDBCDriver=\"insql.HistorianDriver\" ServerURL=\"jdbc:insql:h2:mem:historian\""
                + " UserName=\"sa\" Password=\"\" InternalDateFormat=\"yyyy-MM-dd HH:mm:ss\" Enabled=\"true\"/>");
        String tags = "Server=Historian&TagName.1=Temp1&TagName.2=Flow1&TagName.3=Pump1&RowCount=2&DateFormat=yyyy-MM-dd+HH:mm:ss"
                + "&StartDate=2026-12-12+09:00:00&EndDate=2026-12-12+10:30:00&Mode=";

        String history = query(tags + "History");
        assertTrue(history.contains("<Row><DateTime>2026-12-12T10:00:00</DateTime><Temp1>80.5</Temp1><Flow1>12</Flow1></Row>"
                + "<Row><DateTime>2026-12-12T10:10:00</DateTime><Temp1>82</Temp1><Flow1>12.5</Flow1></Row></Rowset>"), history);
        assertTrue(history.contains("<Row><DateTime>2026-12-12T10:05:00</DateTime><Pump1>1</Pump1></Row>"), history);
        String current = query(tags + "Current");
        assertTrue(current.contains("<Row><DateTime>2026-12-12T11:00:00</DateTime><Temp1>90</Temp1></Row>"), current);
        assertTrue(current.contains("<Flow1>NA</Flow1>"), current);
        String events = query(tags + "HistoryEvent");
        assertTrue(events.contains("<Row><DateTime>2026-12-12T10:00:00</DateTime><Flow1>12</Flow1></Row>"
                + "<Row><DateTime>2026-12-12T10:10:00</DateTime><Flow1>12.5</Flow1></Row></Rowset>"), events);
        historian.close();
    }

    /** The open connector lists the tags of a group whose name holds a quote, as the data server's tag list query selects them. */
    @Test
    void openConnectorListsTheTagsOfAGroupWhoseNameHoldsAQuote() throws Exception {
        Connection tags = DriverManager.getConnection("jdbc:h2:mem:open;DB_CLOSE_DELAY=-1", "sa", "");
        tags.createStatement().execute("CREATE TABLE TAGS (NAME VARCHAR(20), DESCR VARCHAR(20), GRP VARCHAR(20))");
        tags.createStatement().execute("INSERT INTO TAGS VALUES ('Temp1', 'Temperature', 'Operator''s Line'), ('Flow1', 'Flow', 'Line2')");
        addServer("<Server Name=\"Open\" Connector=\"OpenConnector\" JDBCDriver=\"org.h2.Driver\" ServerURL=\"jdbc:h2:mem:open\" UserName=\"sa\""
                + " Password=\"\" TagListQuery=\"SELECT NAME, DESCR FROM TAGS WHERE GRP = '[Group]' AND NAME LIKE '[Mask]'\""
                + " TagListNameColumn=\"NAME\" TagListDescriptionColumn=\"DESCR\" Enabled=\"true\"/>");

        String list = query("Server=Open&Mode=TagList&Mask=T%25&Group=" + URLEncoder.encode("Operator's Line", "UTF-8"));
        assertTrue(list.contains("<Row><TagName>Temp1</TagName><Description>Temperature</Description></Row></Rowset>"), list);
        tags.close();
    }

    /** An MDO update whose second attribute name slot is left empty writes each value to the attribute of its own slot. */
    @Test
    void mdoUpdateWritesEachValueToTheAttributeOfItsSlot() throws Exception {
        StringBuilder attributes = new StringBuilder();
        for (String name : new String[] {"NAME", "QTY", "STATE"}) {
            attributes.append("<MDOAttribute><Name>").append(name).append("</Name><SourcePosition>-1</SourcePosition><Type>string</Type>"
                    + "<Length>20</Length><IsKey>").append(name.equals("NAME")).append("</IsKey></MDOAttribute>");
        }
        String mdo = "<MDODefinition><Mode>Persist</Mode><MDOAttributes SourceMapping=\"0\">" + attributes + "</MDOAttributes>"
                + "<ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator</WriterRoles></MDODefinition>";
        TestServer.get("Catalog?Mode=CreateFolder&Folder=MD&" + ADMIN);
        String saved = (String) TestServer.get("Catalog?Mode=Save&Class=MDOPersistentDefinition&ObjectName=MD/MIIOBJ/Orders.mdop&Content="
                + URLEncoder.encode(mdo, "UTF-8") + "&" + ADMIN)[1];
        assertTrue(saved.contains("Object save success"), saved);
        String orders = "Server=MDOConnector&MDO=MD/MIIOBJ/Orders&DateFormat=yyyy-MM-dd+HH:mm:ss&";
        String inserted = query(orders + "Mode=Insert&AttributeName.1=NAME&AttributeValue.1=A1&AttributeName.2=QTY&AttributeValue.2=1"
                + "&AttributeName.3=STATE&AttributeValue.3=new");
        assertTrue(inserted.contains("Command Query Successful"), inserted);
        // the names and values as comma lists, the last value empty
        inserted = query(orders + "Mode=Insert&AttributeName=NAME,QTY,STATE&AttributeValue=A2,3,");
        assertTrue(inserted.contains("Command Query Successful"), inserted);

        String updated = query(orders + "Mode=Update&AttributeName.1=QTY&AttributeValue.1=5&AttributeName.3=STATE&AttributeValue.3=done"
                + "&FilterExpr=" + URLEncoder.encode("[NAME]='A1'", "UTF-8"));
        assertTrue(updated.contains("Command Query Successful"), updated);
        String selected = query(orders + "Mode=Select&Attributes=NAME,QTY,STATE");
        assertTrue(selected.contains("<NAME>A1</NAME><QTY>5</QTY><STATE>done</STATE>"), selected);

        // without a transaction's connection a batch update is written at once
        String batched = query(orders + "Mode=AddBatchUpdate&AttributeName.1=QTY&AttributeValue.1=7&FilterExpr="
                + URLEncoder.encode("[NAME]='A1'", "UTF-8"));
        assertTrue(batched.contains("Add Batch Update Query Successful"), batched);
        selected = query(orders + "Mode=Select&Attributes=NAME,QTY,STATE");
        assertTrue(selected.contains("<NAME>A1</NAME><QTY>7</QTY>"), selected);
    }

    /** An MDO attribute saved in place of the removed last one starts empty, not with the removed one's values. */
    @Test
    void mdoAttributeAddedInPlaceOfTheRemovedLastOneStartsEmpty() throws Exception {
        TestServer.get("Catalog?Mode=CreateFolder&Folder=MD&" + ADMIN);
        String stock = "Server=MDOConnector&MDO=MD/MIIOBJ/Stock&";
        for (String last : new String[] {"STATE", "NOTE"}) {
            String mdo = "<MDODefinition><Mode>Persist</Mode><MDOAttributes SourceMapping=\"0\">";
            for (String name : new String[] {"NAME", last}) {
                mdo += "<MDOAttribute><Name>" + name + "</Name><SourcePosition>-1</SourcePosition><Type>string</Type><Length>20</Length>"
                        + "<IsKey>" + name.equals("NAME") + "</IsKey></MDOAttribute>";
            }
            mdo += "</MDOAttributes><ReaderRoles>SAP_XMII_Administrator</ReaderRoles><WriterRoles>SAP_XMII_Administrator</WriterRoles></MDODefinition>";
            String saved = (String) TestServer.get("Catalog?Mode=Save&Class=MDOPersistentDefinition&ObjectName=MD/MIIOBJ/Stock.mdop&Content="
                    + URLEncoder.encode(mdo, "UTF-8") + "&" + ADMIN)[1];
            assertTrue(saved.contains("Object save success"), saved);
            if (last.equals("STATE")) {
                String inserted = query(stock + "Mode=Insert&AttributeName=NAME,STATE&AttributeValue=B1,shipped");
                assertTrue(inserted.contains("Command Query Successful"), inserted);
            }
        }
        String selected = query(stock + "Mode=Select&Attributes=NAME,NOTE");
        assertTrue(selected.contains("<NAME>B1</NAME>") && !selected.contains("shipped"), selected);
    }

    /** An MDO definition indented as a pretty-printed file is, with a custom property on its attribute, saves and is used. */
    @Test
    void indentedMdoDefinitionSaves() throws Exception {
        String mdo = "<MDODefinition>\n  <Mode>Persist</Mode>\n  <MDOAttributes SourceMapping=\"0\">\n    <MDOAttribute><Name>NAME</Name><SourcePosition>-1</SourcePosition>"
                + "<Type>string</Type><Length>20</Length><IsKey>true</IsKey>\n      <Properties>\n        <CustomProperty><Name>P</Name><Value>1</Value></CustomProperty>\n"
                + "      </Properties>\n    </MDOAttribute>\n  </MDOAttributes>\n  <ReaderRoles>SAP_XMII_Administrator</ReaderRoles>"
                + "<WriterRoles>SAP_XMII_Administrator</WriterRoles>\n</MDODefinition>";
        TestServer.get("Catalog?Mode=CreateFolder&Folder=MD&" + ADMIN);
        String saved = (String) TestServer.get("Catalog?Mode=Save&Class=MDOPersistentDefinition&ObjectName=MD/MIIOBJ/Indented.mdop&Content="
                + URLEncoder.encode(mdo, "UTF-8") + "&" + ADMIN)[1];
        assertTrue(saved.contains("Object save success"), saved);
        String inserted = query("Server=MDOConnector&MDO=MD/MIIOBJ/Indented&Mode=Insert&AttributeName=NAME&AttributeValue=C1");
        assertTrue(inserted.contains("Command Query Successful"), inserted);
    }

    /** The PCo simulator answers a tag with a secondary that it does not know, leaving that secondary out. */
    @Test
    void pcoSimulatorLeavesOutASecondaryThatItDoesNotKnow() throws Exception {
        String sim = "<Definitions><Groups/><Tags><Tag name=\"W1\" MinRange=\"0.0\" MaxRange=\"9.0\" TagType=\"Analog\" Write=\"true\">4</Tag>"
                + "<Tag name=\"W2\" MinRange=\"0.0\" MaxRange=\"9.0\" TagType=\"Analog\" Write=\"true\">6</Tag></Tags></Definitions>";
        query("Service=Configuration&Mode=Simulators&Type=Import&Name=DefaultSimulator&Payload=" + URLEncoder.encode(sim, "UTF-8"));
        addServer("<Server Name=\"PSim\" Connector=\"PCoSimulator\" Enabled=\"true\"/>");

        String rows = query("Server=PSim&Mode=TagRetrieveQuery&SelectedTags=W1,W2&SelectedSecondaries=Quality,Unknown");
        assertTrue(rows.contains("<W1>4</W1><W1_Quality>Good</W1_Quality><W2>NA</W2><W2_Quality>---</W2_Quality></Row>"), rows);
        String one = query("Server=PSim&Mode=TagRetrieveQuery&SelectedTags=W1&SelectedSecondaries=Quality,Unknown");
        assertTrue(one.contains("<W1>4</W1><W1_Quality>Good</W1_Quality></Row>"), one);
    }

    /** A text that holds a quote and a comma stays one CSV field, from the CSV builder and from the CSV transform alike. */
    @Test
    void csvKeepsATextWithAQuoteAndACommaInOneField() throws Exception {
        String part = "Illuminator?Server=H2&Mode=FixedQuery&IllumLoginName=admin&IllumLoginPassword=admin&Query="
                + URLEncoder.encode("SELECT CAST('5\" x,1' AS CHAR(6)) AS PART FROM DUAL", "UTF-8");
        String csv = (String) TestServer.get(part + "&Content-Type=text/csv")[1];
        assertTrue(csv.contains("\"5\"\" x,1\""), csv);
        csv = (String) TestServer.get(part + "&Content-Type=text/xml&StyleSheet=java://com.sap.xmii.Illuminator.tools.builder.CSVTransformer")[1];
        assertTrue(csv.contains("\"5\"\" x,1\""), csv);
    }

    /** A Crystal Reports select keeps an aliased column whose name holds "AS" and filters on one whose name holds "AND", also among bracketed conditions. */
    @Test
    void crystalSelectReadsColumnNamesThatHoldKeywords() throws Exception {
        String crystal = "Service=CrystalReportService&DocType=Query&Server=H2&Mode=FixedQuery&QueryTemplate=Defaults/SQLQuery&Query=";
        String reply = query(crystal + URLEncoder.encode("SELECT CLASSNAME FROM XMII_CONNECTORS WHERE ID = 1", "UTF-8")
                + "&SelectStatement=" + URLEncoder.encode("SELECT Q.CLASSNAME AS CN FROM Cat.Q Q", "UTF-8"));
        assertTrue(reply.contains("connectors.AggregateQuery"), reply);
        reply = query(crystal + URLEncoder.encode("SELECT NAME AS BRAND FROM XMII_CONNECTORS WHERE ID < 3", "UTF-8") + "&SelectStatement="
                + URLEncoder.encode("SELECT Q.BRAND FROM Defaults.SQLQuery Q WHERE (Q.BRAND = 'AlarmSuite')", "UTF-8"));
        assertTrue(reply.contains("AlarmSuite") && !reply.contains("AggregateConnector"), reply);
        reply = query(crystal + URLEncoder.encode("SELECT NAME AS BRAND FROM XMII_CONNECTORS WHERE ID < 4", "UTF-8") + "&SelectStatement="
                + URLEncoder.encode("SELECT Q.BRAND FROM Defaults.SQLQuery Q WHERE (Q.BRAND = 'AlarmSuite') OR (Q.BRAND = 'CatalogConnector')"
                + " OR (Q.BRAND = 'X')", "UTF-8"));
        assertTrue(reply.contains("AlarmSuite") && reply.contains("CatalogConnector") && !reply.contains("AggregateConnector"), reply);
    }

    /** A Crystal Reports select keeps a qualified column whose name is one letter. */
    @Test
    void crystalSelectKeepsAOneLetterColumn() throws Exception {
        String reply = query("Service=CrystalReportService&DocType=Query&Server=H2&Mode=FixedQuery&QueryTemplate=Defaults/SQLQuery&Query="
                + URLEncoder.encode("SELECT NAME AS N FROM XMII_CONNECTORS WHERE ID = 1", "UTF-8")
                + "&SelectStatement=" + URLEncoder.encode("SELECT Q.N FROM Defaults.SQLQuery Q", "UTF-8"));
        assertTrue(reply.contains("AggregateConnector"), reply);
    }

    /** The binary reply of a text longer than 65535 bytes carries its first 65535 and the rest of the result. */
    @Test
    void binaryReplyCarriesTheRowsAfterALongText() throws Exception {
        String bin = (String) TestServer.get("Illuminator?Server=H2&Mode=FixedQuery&IllumLoginName=admin&IllumLoginPassword=admin"
                + "&Content-Type=raw/binary&Query=" + URLEncoder.encode("SELECT REPEAT('a', 70000) AS T, 1 AS N FROM DUAL", "UTF-8"))[1];
        assertTrue(bin.endsWith("a".repeat(65535) + "\u0000\u0000\u0000\u0001\u0000\u0000") && !bin.contains("a".repeat(65536)), "length " + bin.length());
    }

    /** The JSON reply gives a column's minimum range as MinRange, as the XML reply does (0 to 1 for a data server's column). */
    @Test
    void jsonGivesTheMinimumRangeAsMinRange() throws Exception {
        String json = (String) TestServer.get("Illuminator?Server=H2&Mode=FixedQuery&IllumLoginName=admin&IllumLoginPassword=admin"
                + "&Content-Type=text/json&Query=" + URLEncoder.encode("SELECT 1 AS N FROM DUAL", "UTF-8"))[1];
        assertTrue(json.contains("\"SQLDataType\" : 4, \"MinRange\" : 0.0, \"MaxRange\" : 1.0"), json);
    }
}
