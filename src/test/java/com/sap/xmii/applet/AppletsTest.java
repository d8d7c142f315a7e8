package com.sap.xmii.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;

import com.sap.xmii.applet.browser.BrowserApplet;
import com.sap.xmii.applet.calendar.DateTimeSelectorPanel;
import com.sap.xmii.applet.calendar.iCalendarApplet;
import com.sap.xmii.applet.chart.ChartApplet;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarker;
import com.sap.xmii.applet.command.CommandApplet;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.dialogs.LHTagSelectionDialog;
import com.sap.xmii.applet.grid.GridApplet;
import com.sap.xmii.applet.grid.renderers.MultiLineRenderer;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.applet.ticker.TickerApplet;
import com.sap.xmii.applet.ticker.TickerComponent;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.system.TestServer;

import browser.AppletHost;

/**
 * Hosts the applets as the README's example does, against the server on a new database with the data
 * server H2 (the server's own database) imported through the configuration services, and checks
 * what they show. Needs a display (CI runs the tests under Xvfb).
 */
class AppletsTest {

    private static final String ADMIN = "IllumLoginName=admin&IllumLoginPassword=admin&Content-Type=text/xml";

    @TempDir
    static Path db;

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start(db);
        importConfiguration("DataServers", "<Servers><Server Name=\"H2\" Connector=\"DataSource\""
                + " Datasource=\"jdbc/XMIIDATASOURCE\" InternalDateFormat=\"yyyy-MM-dd HH:mm:ss\" AllowDynamicQuery=\"true\" Enabled=\"true\"/></Servers>");
        importConfiguration("ServerPermissions", "<ServerPermissionMaps><M dn=\"H2\" r=\"SAP_XMII_Administrator\"/>"
                + "<M dn=\"H2\" r=\"SAP_XMII_DynamicQuery\"/></ServerPermissionMaps>");
    }

    @AfterAll
    static void stop() throws Exception {
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
        TestServer.stop();
    }

    private static void importConfiguration(String mode, String payload) throws Exception {
        Object[] reply = TestServer.get("Illuminator?Service=Configuration&Mode=" + mode + "&Type=Import&Payload="
                + URLEncoder.encode(payload, "UTF-8") + "&" + ADMIN);
        assertTrue(((String) reply[1]).contains("<Message>Successful</Message>"), (String) reply[1]);
    }

    /** Hosts the applet with the parameters and answers it once its first update is done. */
    private static Applet host(String name, String... params) throws Exception {
        String[] args = new String[params.length + 4];
        args[0] = name;
        args[1] = base;
        args[2] = "IllumLoginName=admin";
        args[3] = "IllumLoginPassword=admin";
        System.arraycopy(params, 0, args, 4, params.length);
        AppletHost.main(args);
        Applet applet = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable() && frame.getTitle().startsWith(name + " ")) {
                applet = find(frame);
            }
        }
        assertNotNull(applet, name);
        if (applet instanceof BaseApplet) {
            BaseApplet base = (BaseApplet) applet;
            for (int i = 0; i < 100 && !base.hasResults() && !base.hasErrorMessage(); i++) {
                Thread.sleep(100);
            }
        }
        return applet;
    }

    private static Applet find(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof Applet) {
                return (Applet) c;
            }
            if (c instanceof Container) {
                Applet found = find((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void gridShowsTheRowsOfItsQuery() throws Exception {
        GridApplet grid = (GridApplet) host("iGrid", "Server=H2", "Mode=FixedQuery",
                "Query=SELECT ID, NAME FROM XMII_CONNECTORS WHERE ID <= 5 ORDER BY ID");
        assertFalse(grid.hasErrorMessage(), grid.getErrorMessage());
        assertEquals(5, grid.getGridObject().getRowCount());
        assertEquals(2, grid.getGridObject().getColumnCount());
    }

    @Test
    void aStartDateSetOnAFixedQueryIsPosted() throws Exception {
        GridApplet grid = (GridApplet) host("iGrid", "Server=H2", "Mode=FixedQuery", "Query=SELECT 1 AS N");
        DataQuery query = grid.getQueryObject();
        query.setStartDate("01/02/2020 03:04:05");
        String post = query.buildPostData("text/xml");
        assertTrue(post.contains("&StartDate=01%2F02%2F2020+03%3A04%3A05&"), post);
    }

    @Test
    void eachTickerItemGivesTheValuesOfItsOwnRow() throws Exception {
        // three items a row, more rows than the ticker keeps
        TickerApplet applet = (TickerApplet) host("iTicker", "Server=H2", "Mode=FixedQuery",
                "Query=SELECT X AS A, X * 10 AS B, X * 100 AS C FROM SYSTEM_RANGE(1, 200)", "RowCount=200");
        TickerComponent ticker = applet.getTickerObject();
        int last = ticker.getItemCount();
        assertEquals(ticker.getMessage(4), ticker.getColumnValue(4, "A"));
        assertEquals(ticker.getMessage(last), ticker.getColumnValue(last, "C"));
    }

    @Test
    void theOtherAppletsShowWhatTheirParametersAskFor() throws Exception {
        String[] query = {"Server=H2", "Mode=FixedQuery", "Query=SELECT ID, CONNECTORTYPEID FROM XMII_CONNECTORS"};
        for (String name : new String[] {"iChart", "iTicker", "iBrowser"}) {
            BaseApplet applet = (BaseApplet) host(name, query);
            assertFalse(applet.hasErrorMessage(), name + ": " + applet.getErrorMessage());
            assertTrue(applet.hasResults(), name);
        }
        // 30 values in subgroups of 5, without a timestamp column
        SPCChartApplet spc = (SPCChartApplet) host("iSPCChart", "Server=H2", "Mode=FixedQuery",
                "Query=SELECT ID, CONNECTORTYPEID FROM XMII_CONNECTORS", "ValueColumns=CONNECTORTYPEID");
        assertEquals(6, spc.getChartObject().getUpperDataset().getNumberOfDataPoints());
        CommandApplet command = (CommandApplet) host("iCommand", query);
        assertTrue(command.executeCommand());
        assertEquals(30, command.getRowCount());
        assertTrue(host("iCalendar").isActive());
        assertTrue(host("NewLinkEditor", "schema=<Order><Id/></Order>", "messageNameXpath=Order/Id").isActive());
    }

    @Test
    void horizontalBarsAreAsLongAsTheirValues() throws Exception {
        for (String type : new String[] {"HorizontalBar", "HorizontalGroupBar"}) {
            ChartApplet applet = (ChartApplet) host("iChart", "Server=H2", "Mode=FixedQuery",
                    "Query=SELECT 100 + X * X AS V FROM SYSTEM_RANGE(1, 5)", "ChartType=" + type);
            Vector<LHSelectionTarget> bars = applet.getChartObject().getTargetItemsVector();
            for (int i = 0; i < 50 && bars.size() < 5; i++) {
                Thread.sleep(100);
            }
            // 101 to 125 on a scale from about 100: the first bar is a small part of the last
            int[] lengths = new int[6];
            for (LHSelectionTarget bar : bars) {
                lengths[bar.getIndex2()] = bar.getTargetArea().width;
            }
            assertTrue(lengths[1] * 4 < lengths[5], type + ": " + lengths[1] + " and " + lengths[5]);
        }
    }

    @Test
    void thePagesLimitsReachTheLimitChart() throws Exception {
        ChartApplet applet = (ChartApplet) host("iChart", "Server=H2", "Mode=FixedQuery",
                "Query=SELECT 10 + MOD(X * 7, 11) AS V FROM SYSTEM_RANGE(1, 20)", "AllowSpecificationLimitAlarm=true",
                "UpperLimit=18", "LowerLimit=12");
        assertEquals(18, applet.getChartObject().getFinalUpperLimit());
        assertEquals(12, applet.getChartObject().getFinalLowerLimit());
    }

    @Test
    void aChartWhoseQueryIsMissingSaysSo() throws Exception {
        BaseApplet chart = (BaseApplet) host("iChart", "QueryTemplate=NoSuchFolder/NoSuchQuery");
        assertEquals("Couldn't set query template: No Query Defined", chart.getErrorMessage());
    }

    @Test
    void aFailingQueryShowsTheServersMessage() throws Exception {
        BaseApplet chart = (BaseApplet) host("iChart", "Server=H2", "Mode=FixedQuery", "Query=SELECT * FROM NO_SUCH_TABLE");
        assertTrue(chart.getErrorMessage().contains("NO_SUCH_TABLE"), chart.getErrorMessage());
    }

    @Test
    void aBrowserWhoseUserCannotReadItsDisplayTemplateStillStarts() throws Exception {
        // a user who may run dynamic queries but read no template
        Object[] reply = TestServer.get("Illuminator?Service=Configuration&Mode=Security&Type=Import&Payload=" + URLEncoder.encode(
                "<User name=\"runner\" password=\"cnVubmVyMQ==\"><Role>SAP_XMII_DynamicQuery</Role></User>", "UTF-8") + "&" + ADMIN);
        assertTrue(((String) reply[1]).contains("<Message>Completed</Message>"), (String) reply[1]);
        BrowserApplet browser = (BrowserApplet) host("iBrowser", "IllumLoginName=runner", "IllumLoginPassword=runner1",
                "Server=H2", "Mode=FixedQuery", "Query=SELECT ID, CONNECTORTYPEID FROM XMII_CONNECTORS");
        assertTrue(browser.getErrorMessage().startsWith("Couldn't set display template"), browser.getErrorMessage());
        assertNotNull(browser.getBrowserObject());
    }

    @Test
    void theTagDialogListsTheTagsOfTheQuerysConnector() throws Exception {
        importConfiguration("Simulators&Name=AppletSim", "<Definitions><Groups><Group name=\"Line1\"><Tag name=\"T1\"/><Tag name=\"T2\"/></Group></Groups>"
                + "<Tags><Tag name=\"T1\" MinRange=\"0\" MaxRange=\"9\" TagType=\"Analog\"><![CDATA[1]]></Tag><Tag name=\"T2\" MinRange=\"0\" MaxRange=\"9\""
                + " TagType=\"Analog\"><![CDATA[2]]></Tag></Tags></Definitions>");
        importConfiguration("DataServers", "<Servers><Server Name=\"Sim\" Connector=\"Simulator\" SimulatorInstanceName=\"AppletSim\" Enabled=\"true\"/></Servers>");
        importConfiguration("ServerPermissions", "<ServerPermissionMaps><M dn=\"Sim\" r=\"SAP_XMII_Administrator\"/></ServerPermissionMaps>");
        // the query names its data server as the connector, as older templates do
        ChartApplet chart = (ChartApplet) host("iChart", "Connector=Sim", "Mode=Current", "TagName.1=T1");
        TagQuery query = (TagQuery) chart.getQueryObject();
        Field resource = BaseApplet.class.getDeclaredField("resource");
        resource.setAccessible(true);
        LHTagSelectionDialog dialog = new LHTagSelectionDialog(chart, (CommonLocalizer) resource.get(null), query.getServer(),
                query.getConnector(), query.getMode(), query.getGroup(), query.getMask(), new String[] {"T1"});
        assertEquals("[T1, T2]", Arrays.toString(dialog.getAvailableTagList()));
        dialog.dispose();
    }

    @Test
    void wrappedCellsAndMarkersKeepTheirSettings() throws Exception {
        MultiLineRenderer cell = new MultiLineRenderer();
        cell.setAlignment("R");
        assertEquals(SwingConstants.TRAILING, cell.getHorizontalAlignment());
        // a thickness set while solid still holds once the marker is dashed
        VerticalMarker marker = new VerticalMarker(20, 0);
        marker.setTitle("M");
        marker.setLineLength(90);
        marker.setLineThickness(5);
        marker.setLineType(VerticalMarker.VerticalMarkerLineType.DASHED);
        BufferedImage image = new BufferedImage(40, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 40, 100);
        marker.draw(g);
        int widest = 0;
        for (int y = 40; y < 80; y++) {
            int dark = 0;
            for (int x = 10; x < 30; x++) {
                dark += (image.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
            }
            widest = Math.max(widest, dark);
        }
        assertTrue(widest >= 4, "line " + widest + " pixels wide");
    }

    @Test
    void theCalendarsYearButtonsReportTheDateTheyPick() throws Exception {
        DateTimeSelectorPanel panel = (DateTimeSelectorPanel) ((iCalendarApplet) host("iCalendar")).getDisplayComponent();
        final int[] changes = {0};
        panel.addPropertyChangeListener(DateTimeSelectorPanel.CALENDAR_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                changes[0]++;
            }
        });
        button(panel, "Previous Year").doClick();
        button(panel, "Next Year").doClick();
        assertEquals(2, changes[0]);
    }

    private static AbstractButton button(Container container, String toolTip) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, toolTip) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
