package com.sap.xmii.applet.chart.server;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.imaging.BMPEncoder;
import com.sap.lhcommon.imaging.FastGIFEncoder;
import com.sap.lhcommon.imaging.FastJPEGEncoder;
import com.sap.lhcommon.imaging.FastPNGEncoder;
import com.sap.lhcommon.imaging.WBMPEncoder;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.DataQueryFactory;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.spcchart.SPCChartComponent;
import com.sap.xmii.applet.util.TemplateUtils;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.HeadlessPanel;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Class Used to Render Chart Images
 * from HTTP Parameters
 */
public class CommonChartRenderer {
    private static final Logger LOG = new Logger(CommonChartRenderer.class, LogCategory.ILLUMINATOR);
    public static final int CHART = 0;
    public static final int SPC_CHART = 1;

    // Image Types Supported By XMII
    private static final String GIF_IMAGE_TYPE = "image/gif";
    private static final String JPG_IMAGE_TYPE = "image/jpeg";
    private static final String BMP_IMAGE_TYPE = "image/bmp";
    private static final String WBMP_IMAGE_TYPE = "image/vnd.wap.wbmp";
    private static final String PNG_IMAGE_TYPE = "image/png";

    private static final String PREDEFINED_TEMPLATE_PATH = "Predefined/";

    // Result of Most Recent Rendering
    private static RenderedImage lastImage = null;
    private static Exception lastError = null;

    /**
     * Renders an Image From the Parameters Specified By The Incoming
     * Servlet Request And Writes In To The Servlet Response
     *
     * @param req           ServletRequest Which Will Be Used to Build This Image
     * @param res           ServletResponse To Which This Image Will Be Written
     * @param conn          The ServiceConnection Which Will Be Used to Fetch Data For This Image
     * @param chartType     The Type of Image To Render <p>
     *                      Valid Values: CHART and SPC_CHART
     */
    public static void render(HttpServletRequest req, HttpServletResponse res, int chartType, ServiceConnection conn) {

        int nWidth = 0;
        int nHeight = 0;

        nWidth = LHUtilFunctions.parseIntegerValue(req.getParameter("Width"));

        if (nWidth <= 0)
            nWidth = 640;
        else if (nWidth > 2048) {
            nWidth = 2048;
        }

        nHeight = LHUtilFunctions.parseIntegerValue(req.getParameter("Height"));

        if (nHeight <= 0)
            nHeight = 400;
        else if (nHeight > 1536) {
            nHeight = 1536;
        }


        try {
            BufferedImage vImage = buildImage(conn, req, req.getParameter("QueryTemplate"),
                    req.getParameter("DisplayTemplate"), nWidth, nHeight, chartType);

            String strContentType = req.getParameter("Content-Type");

            boolean bValidType = false;

            if (strContentType != null) {
                if (strContentType.equalsIgnoreCase(GIF_IMAGE_TYPE))
                    bValidType = true;
                else if (strContentType.equalsIgnoreCase(JPG_IMAGE_TYPE))
                    bValidType = true;
                else if (strContentType.equalsIgnoreCase(WBMP_IMAGE_TYPE))
                    bValidType = true;
                else if (strContentType.equalsIgnoreCase(PNG_IMAGE_TYPE))
                    bValidType = true;
                else if (strContentType.equalsIgnoreCase(BMP_IMAGE_TYPE))
                    bValidType = true;
            }

            if (!bValidType)
                strContentType = PNG_IMAGE_TYPE;

            res.setContentType(strContentType);

            res.setHeader("Expires", "0");
            res.setHeader("Pragma", "no-cache");

            lastImage = null;
            lastError = null;
            displayImage(res.getOutputStream(), vImage, strContentType);
        } catch (Exception ex) {

            lastImage = null;
            lastError = ex;

            LOG.error("Could Not Render", ex);

            try {
                displayImage(res.getOutputStream(), buildErrorImage(ex.getMessage(), nWidth, nHeight),
                        PNG_IMAGE_TYPE);
            } catch (IOException e) {
                LOG.error("Could Not Render Error Image", e);
            }
        }
    }

    /**
     * @return The Last Image Kept By The Render Method, Which Is Reset To Null On Every Call
     */
    public static RenderedImage getLastImage() {
        return lastImage;
    }

    /**
     * @return The Exception Thrown By The Last Call To The Render Method
     */
    public static Exception getLastError() {
        return lastError;
    }

    /**
     * Render a BufferedImage based on the incoming HttpServletRequest parameters.
     *
     * @param conn             The ServiceConnection that Should be Used For the Query
     * @param req              The HTTP Servlet Request Which Rendering Parameters Should be Read From
     * @param queryTemplate    The Defines a pre-saved DataQuery Object Which Should be Used When Populating Data
     * @param displayTemplate  Defines a pre-saved CommonChartComponent Object Which Should Be Used For Rendering
     * @param nWidth           Width of the Image
     * @param nHeight          Height of The Image
     * @param chartType        Type of Chart
     * <p>
     * Valid Values: CHART and SPC_CHART
     *
     * @return The Rendered BufferedImage
     * @throws Exception If the CommonChartComponent or DataQuery Cannot be Created
     */
    public static BufferedImage buildImage(ServiceConnection conn, HttpServletRequest req, String queryTemplate,
                                           String displayTemplate, int nWidth, int nHeight, int chartType) throws Exception {


        DataQuery query = buildDataQuery(conn, req, queryTemplate);

        CommonChartComponent chart = buildDisplayComponent(conn, displayTemplate, req, query, chartType);
        chart.setBounds(0, 0, nWidth, nHeight);
        chart.updateData(true);
        Color mainBorderColor = null;
        if (chart instanceof ChartComponent) {
            mainBorderColor = ((ChartComponent) chart).getMainBorderColor();
        } else if (chart instanceof SPCChartComponent) {
            mainBorderColor = ((SPCChartComponent) chart).getMainBorderColor();
        }


        ServerChartDisplay display = new ServerChartDisplay();

        if (mainBorderColor != null) {
            display.setBorder(BorderFactory.createLineBorder(mainBorderColor));
        }

        RepaintManager.currentManager(display).setDoubleBufferingEnabled(false);

        Dimension dispSize = new Dimension(nWidth, nHeight);

        // leave room for the title bar when the title is shown
        Dimension chartSize = null;
        int labelHeight = GUIUtilities.getMaxFontHeight(chart.getTitleFont());
        if (chart.isShowTitle() && nHeight > labelHeight)
            chartSize = new Dimension(nWidth, nHeight - labelHeight);
        else
            chartSize = new Dimension(nWidth, nHeight);

        chart.setSize(chartSize);
        chart.setPreferredSize(chartSize);
        if (chart instanceof ChartComponent)
            ((ChartComponent) chart).updateTagDescriptionLabel();

        chart.redraw(true);

        display.setSize(dispSize);
        display.setPreferredSize(dispSize);

        display.updateChart(chart);

        return GUIUtilities.createImage(display);

    }

    /**
     * Gets the appropriate Display Template to Use For The Current DataQuery
     *
     * @param strIncomingDisplayTemplate Current Selection
     * @param query                      DataQuery To Check For an Appropriate Selection
     * @return Appropriate Display Template or the previous selection if nothing better could be found.
     */
    private static String getDisplayTemplateName(String strIncomingDisplayTemplate, DataQuery query) {

        String strDisplayTemplate = strIncomingDisplayTemplate;

        if (strDisplayTemplate != null && strDisplayTemplate.equals(""))
            strDisplayTemplate = null;

        if (strDisplayTemplate == null) {
            String strIncomingMode = query.getMode();
            String strIncomingMethod = query.getMethod();

            if (strIncomingMode.startsWith("AlarmStatistics"))
                strDisplayTemplate = PREDEFINED_TEMPLATE_PATH + "Default" + strIncomingMode + strIncomingMethod + "Chart";
            else
                strDisplayTemplate = PREDEFINED_TEMPLATE_PATH + "Default" + strIncomingMode + "Chart";
        }

        return strDisplayTemplate;
    }

    /**
     * Loads a CommonChartComponent From A Stored Display Template
     *
     * @param conn             ServiceConnection, Used To Fetch The Components Configuration Template, If Necessary
     * @param displayTemplate  Name Of The Configuration Template To Base The Display Template From
     * @param req              HTTP Request With Additional Parameters To Set On The Chart
     * @param query            DataQuery Which Will Be Set On The Chart
     * @param chartType       Type of Chart
     * <p>
     * Valid Values: CHART and SPC_CHART
     *  @return The Built CommonChartComponent
     * @throws Exception If the Chart Cannot Be Setup Properly
     */
    public static CommonChartComponent buildDisplayComponent(ServiceConnection conn, String displayTemplate, HttpServletRequest req,
                                                             DataQuery query, int chartType) throws Exception {
        String strDisplayTemplate = getDisplayTemplateName(displayTemplate, query);

        if (strDisplayTemplate == null)
            strDisplayTemplate = "Defaults/iChart";

        Map<String, String> displayProperties = null;
        try {
            displayProperties = TemplateUtils.load(conn, strDisplayTemplate, true);
        } catch (Exception e) {
            LOG.error("Error on property load", e);
            throw e; // pass error to caller
        }

        if (req != null) {
            Enumeration<String> e = req.getParameterNames();

            while (e.hasMoreElements()) {
                String name = e.nextElement();
                String value = req.getParameter(name);

                if (query != null && value != null) {
                    query.setProperty(name, value);
                }

                // only override display properties already defined by the template
                if (displayProperties != null && value != null && displayProperties.containsKey(name))
                    displayProperties.put(name, value);
            }

        }

        if (query instanceof TagQuery && query.getInlineTransform().equals("")) {
            String[] sColNames = query.getColumnNames();
            if (sColNames != null && sColNames.length > 0) {
                processInput(req, query, sColNames);
            }
        }

        checkAndClearTimeParameters(req, query);

        CommonChartComponent chart = null;

        Locale locale = null;

        // in the server, use the locale of the current user who invoke the
        // servlet. If user is null (not yet login), use English as default locale
        User user = SessionHandler.getUser(req);
        if (user != null)
            locale = user.getLocale();
        else
            locale = Locale.ENGLISH;

        switch (chartType) {
            case CHART:
                chart = new ChartRenderer(query, conn, locale);
                break;
            case SPC_CHART:
                chart = new SPCChartRenderer(query, conn, locale);
                break;
        }

        if (chart == null) {
            throw new Exception("COULD_NOT_BUILD_RENDERER");
        }
        if (displayProperties != null)
            TemplateUtils.setDisplayProperties(chart, LOG, displayProperties);

        return chart;
    }

    /**
     * Initializes A DataQuery, Checking For Incoming Query Template Parameters If None Specified
     *
     * @param conn          ServiceConnection For the Query
     * @param req           HTTP Servlet Request For The Query
     * @param templateName  The Name of the Query Template to Use
     *                      Incoming Parameters Will Be Set On The Returned DataQuery
     *                      Based On Their Appearance Or Absence in The Incoming HTTP Request
     *                      If a Template Name is Not Specified One Will Be Selected From The XMII
     *                      "Defaults" Folder Depending on What HTTP Parameter Exists
     *                      in the Incoming HTTP Request
     * @return A DataQuery Based on the Incoming HTTP Parameters
     * @throws Exception If the Query Cannot Be Properly Setup
     */
    public static DataQuery buildDataQuery(ServiceConnection conn, HttpServletRequest req, String templateName) throws Exception {

        try {
            DataQuery query = null;

            // load template
            if (templateName == null || templateName.length() == 0) {

                if (req.getParameter("Tables") != null || req.getParameter("Query") != null) {
                    templateName = "Defaults/SQLQuery";
                } else if (req.getParameter("URL") != null) {
                    templateName = "Defaults/XMLQuery";
                } else if (req.getParameter("Cube") != null) {
                    templateName = "Defaults/OLAPQuery";
                } else if (req.getParameter("Transaction") != null) {
                    templateName = "Defaults/XacuteQuery";
                } else {
                    String mode = req.getParameter("Mode");
                    if (!StringUtil.isEmpty(mode) && mode.startsWith("Alarm")) {
                        templateName = "Defaults/AlarmQuery";
                    }
                }
            }
            if (templateName == null) {
                templateName = "Defaults/TagQuery";
            }

            query = DataQueryFactory.getQueryInstance(conn, LOG, null, templateName);
            if (query == null) {
                throw new Exception("INVALID_QUERY_TEMPLATE");
            }

            String[] templateProperties = query.getPropertyNames();
            for (String name : templateProperties) {
                String value = req.getParameter(name);
                if (value != null) {
                    query.setProperty(name, value);
                }
            }

            return query;
        }
        catch(Exception ex0) {
            throw ex0 ;
        }
    }

    private static void displayImage(OutputStream os, BufferedImage vImage, String strContentType) throws IOException {
        MemoryCacheImageOutputStream mos = null;
        try {
            String javaFormatName = "";
            if (strContentType.equalsIgnoreCase(BMP_IMAGE_TYPE)) {
                javaFormatName = "BMP";
            } else if (strContentType.equalsIgnoreCase(WBMP_IMAGE_TYPE)) {
                javaFormatName = "WBMP";
            } else if (strContentType.equalsIgnoreCase(PNG_IMAGE_TYPE)) {
                javaFormatName = "PNG";
            } else if (strContentType.equalsIgnoreCase(JPG_IMAGE_TYPE)) {
                javaFormatName = "JPG";
            } else if (strContentType.equalsIgnoreCase(GIF_IMAGE_TYPE)) {
                javaFormatName = "GIF";
            } else {
                javaFormatName = "JPG";
            }

            mos = new MemoryCacheImageOutputStream(os);
            boolean success = ImageIO.write(vImage, javaFormatName, mos);
            if (!success) {
                LOG.warn("Could Not Use Java Image Library For Rendering, Calling Legacy Renderer");
                dep_displayImage(os, vImage, strContentType);
            }

            mos.flush();
        } finally {
            try {
                if (mos != null) mos.close();
            } catch (Exception e) {
                LOG.error("Could Not Close MemoryCacheImageOutputStream", e);
            }
        }

    }

    private static void dep_displayImage(OutputStream os, BufferedImage vImage, String strContentType) throws IOException {

        BufferedOutputStream bos = new BufferedOutputStream(os, 16384);

        try {
            if (strContentType.equalsIgnoreCase(GIF_IMAGE_TYPE)) {
                FastGIFEncoder gifencoder = new FastGIFEncoder(vImage);

                gifencoder.Write(bos);
                throw new IOException("Could not render legacy GIF encoding, invalid type");
            } else if (strContentType.equalsIgnoreCase(BMP_IMAGE_TYPE)) {
                BMPEncoder bmpencoder = new BMPEncoder(vImage, bos);
                bmpencoder.encode();
            } else if (strContentType.equalsIgnoreCase(WBMP_IMAGE_TYPE)) {
                WBMPEncoder wbmpencoder = new WBMPEncoder(vImage, bos);

                wbmpencoder.encode();
            } else if (strContentType.equalsIgnoreCase(PNG_IMAGE_TYPE)) {
                FastPNGEncoder pngencoder = new FastPNGEncoder(vImage, bos);
                pngencoder.encode();
            } else {
                FastJPEGEncoder jpgencoder = new FastJPEGEncoder(vImage, bos);
                jpgencoder.encode();
            }

            bos.flush();
        } catch (AWTException e) {
            LOG.error(e);
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                LOG.error("Could Not Close BufferedOutputStream", e);
            }
        }

    }

    private static void processInput(HttpServletRequest req, DataQuery query, String[] sColNames) {
        Enumeration paramEnum = req.getParameterNames();
        while (paramEnum.hasMoreElements()) {
            String curname = (String) paramEnum.nextElement();
            int dotlocation = curname.lastIndexOf(".");

            if (dotlocation <= 0) {
                if (curname.equalsIgnoreCase("TagName")) {
                    String[] val = req.getParameterValues(curname);
                    processTags(val, query, sColNames);
                }

            }

        }
    }

    private static void processTags(String[] names, DataQuery query, String[] sColNames) {

        int size = 0;
        boolean hasCommas = false;

        if (names.length < 32) {
            size = names.length;
        } else {
            size = 32;
        }

        String[] newNames = new String[size];

        for (int i = 0; i < size; i++) {
            String fullname = names[i];

            int end = fullname.indexOf(",");
            if (end > 0)
                hasCommas = true;

            newNames[i] = fullname;
        }

        if (hasCommas)
            newNames = AdjustforCommas(newNames);

        // limit the number to 32
        if (newNames.length > 0) {
            int nBaseTag = sColNames.length - 1;
            for (int i = 0; i < newNames.length; i++) {
                if (nBaseTag + i + 1 <= 32)
                    ((TagQuery) query).setTagName(nBaseTag + i + 1, newNames[i]);
            }
        }
    }

    private static String[] AdjustforCommas(String[] array) {

        Vector names = new Vector();

        for (int i = 0; i < array.length; i++) {

            String val;

            String name = array[i];

            int end = name.indexOf(",");
            if (end > 0) {
                StringTokenizer st = new StringTokenizer(name, ",");
                while (st.hasMoreTokens()) {
                    val = (String) st.nextElement();
                    val = val.trim();

                    //Also make sure we dont have any spaces at the end of tagnames
                    if (val != null) {
                        int spacepos = val.indexOf(" ");
                        if (spacepos > 0)
                            val = val.substring(0, spacepos);

                        names.addElement(val);
                    }
                }
            } else
                names.addElement(name);
        }

        int count = names.size();
        String[] newArray = new String[count];
        names.copyInto(newArray);

        return newArray;
    }

    private static BufferedImage buildErrorImage(String error, int width, int height) {
        JPanel panel = new HeadlessPanel();
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel();
        label.setText("<HTML>" + error + "</HTML>");

        panel.add(label, BorderLayout.CENTER);

        Dimension dim = new Dimension(width, height);
        panel.setSize(dim);
        panel.setPreferredSize(dim);
        return GUIUtilities.createImage(panel);
    }

    private static void checkAndClearTimeParameters(HttpServletRequest req, DataQuery query) {
        boolean bClearTimeParams = false;
        String clear = req.getParameter("ClearTimeParameters");
        if (!StringUtil.isNullOrEmpty(clear)) {
            try {
                bClearTimeParams = ConversionUtil.stringToBoolean(clear);
            } catch (DataConversionException e) {
                // ignore assume do not clear
                bClearTimeParams = false;
            }
        }
        if (bClearTimeParams && !query.isTimeBasedQuery()) {
            // clear out traditional time parameters
            query.setProperty("StartDate", "");
            query.setProperty("EndDate", "");
            query.setProperty("Time", "");
            query.setProperty("TimePeriod", "");
            query.setProperty("Schedule", "");
            query.setProperty("AllowFuture", "");
            query.setProperty("Duration", "");
            query.setProperty("DurationUnits", "");
            query.setProperty("IntervalCount", "");

            query.setExtraProperty("ClearTimeParameters", "true");
        }
    }
}
