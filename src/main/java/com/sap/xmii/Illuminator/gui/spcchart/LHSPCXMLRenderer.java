/*
 * Serves an SPC chart's data to the client as XML rather than drawing the chart on the server. The
 * constructor reads the DisplayTemplate and QueryTemplate request parameters and builds the query
 * and SPC chart component through CommonChartRenderer. For a TagQuery with no inline transform, it
 * may also append extra tag names taken from TagName parameters. render then gives the chart's
 * data handler the chart and query, sets no-cache XML headers, and calls getXML, which posts the
 * query to the Illuminator service and copies the reply to the response. The request, response,
 * query and chart fields are set once in the constructor and only read by the later calls.
 */
package com.sap.xmii.Illuminator.gui.spcchart;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IPropertyProvider;
import com.sap.xmii.applet.chart.server.CommonChartRenderer;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.spcchart.LHSPCChartDataHandler;
import com.sap.xmii.applet.spcchart.SPCChartComponent;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Specialized class for rendering *.chart dataset XML to output stream for
 * client-side rendering
 *
 */
public class LHSPCXMLRenderer implements IPropertyProvider
    {
        private static final Logger LOG = new Logger(LHSPCXMLRenderer.class, LogCategory.ILLUMINATOR);
        /**
         * Used when the request has no DisplayTemplate parameter or an empty one.
         */
        private static final String DEFAULT_DISPLAY_TEMPLATE = "Defaults/iSPCChart";
        private SPCChartComponent chart;
        private HttpServletRequest req;
        private HttpServletResponse res;
        protected DataQuery query;
        /**
         * Column names of a TagQuery. Their count decides the index where appended tag names
         * start, and they are only read on the TagQuery path.
         */
        private String[] sColNames;

        public LHSPCXMLRenderer(HttpServletRequest req, HttpServletResponse res, ServiceConnection conn) throws Exception
            {
                this.req = req;
                this.res = res;
                // An empty parameter is treated the same as a missing one, so the later code only
                // has to test for null.
                String strDisplayTemplate = this.getParameter("DisplayTemplate");
                if (strDisplayTemplate != null && strDisplayTemplate.equals(""))
                    {
                        strDisplayTemplate = null;
                    }
                String strQueryTemplate = this.getParameter("QueryTemplate");
                if (strQueryTemplate != null && strQueryTemplate.equals(""))
                    {
                        strQueryTemplate = null;
                    }

                if (strDisplayTemplate == null)
                    {
                        strDisplayTemplate = DEFAULT_DISPLAY_TEMPLATE;
                    }
                try
                    {
                        // The query is built first because the display component is built against
                        // it.
                        this.query = CommonChartRenderer.buildDataQuery(conn, req, strQueryTemplate);
                        this.chart =
                            (SPCChartComponent)CommonChartRenderer.buildDisplayComponent(conn, strDisplayTemplate, req,
                                    this.query, CommonChartRenderer.SPC_CHART);
                    }
                catch (Exception e)
                    {
                        // The failure is logged and rethrown, so the caller still sees it and no
                        // renderer is created.
                        LOG.error("Could Not Build SPC Component", e);
                        throw e;
                    }
                // Extra tags are applied only to a tag query with no inline transform and at least
                // one column name; any other query runs as built.
                if (this.query instanceof TagQuery)
                    {
                        if (this.query.getInlineTransform().equals(""))
                            {
                                sColNames = this.query.getColumnNames();
                                if (sColNames != null && sColNames.length > 0)
                                    processInput(req);
                            }
                    }

            }

        /**
         * Scans every request parameter name and passes the values of a TagName parameter, matched
         * without regard to case, to processTags. A name is skipped if it has a dot anywhere
         * except the first character, because lastIndexOf returns -1 when there is no dot and 0
         * only for a leading dot.
         */
        private void processInput(HttpServletRequest req)
            {
                Enumeration paramEnum = req.getParameterNames();

                while (paramEnum.hasMoreElements())
                    {
                        String curname = (String)paramEnum.nextElement();
                        int dotlocation = curname.lastIndexOf(".");
                        if (dotlocation <= 0)
                            {
                                if (curname.equalsIgnoreCase("TagName"))
                                    {
                                        String[] val = req.getParameterValues(curname);
                                        processTags(val);
                                    }
                            }
                    }
            }

        /**
         * Takes at most the first 32 values, splits any that contain commas, and writes the
         * results into the TagQuery after its existing columns.
         */
        private void processTags(String[] names)
            {
                int size = 0;
                boolean hasCommas = false;
                String fullname;
                if (names.length < 32)
                    {
                        size = names.length;
                    }
                else
                    {
                        size = 32;
                    }
                String[] newNames = new String[size];
                for (int i = 0; i < size; i++)
                    {
                        fullname = names[i];
                        int end = fullname.indexOf(",");
                        // The test end > 0 ignores a comma in the first position, so a value such
                        // as ",A" is not marked for splitting.
                        if (end > 0)
                            {
                                hasCommas = true;
                            }
                        newNames[i] = fullname;

                    }

                //Adjusting if commas found in the tagName parameter
                if (hasCommas)
                    {
                        newNames = AdjustforCommas(newNames);
                    }
                if (newNames.length > 0)
                    {
                        // Worked example: with 3 column names nBaseTag is 2, so new tags go to
                        // indices 3, 4, and so on. The test below drops any tag whose index would
                        // pass 32, which leaves room for 30 tags here. Splitting happens after the
                        // cap of 32, so this index test is what finally bounds the count.
                        int nBaseTag = sColNames.length - 1;
                        for (int i = 0; i < newNames.length; i++)
                            {
                                if (nBaseTag + i + 1 <= 32)
                                    ((TagQuery)this.query).setTagName(nBaseTag + i + 1, newNames[i]);
                            }

                    }
            }

        /**
         * Flattens the array so each comma-separated value becomes its own entry, trimmed and cut
         * at its first inner space. Entries without a comma at index 1 or later are kept whole.
         * Example: {"A, B x", "C"} gives "A", then " B x" trimmed to "B x" and cut to "B", then
         * "C", so the result is {"A", "B", "C"}. StringTokenizer skips empty tokens between
         * adjacent commas.
         */
        private String[] AdjustforCommas(String[] array)
            {
                String name;
                Vector names = new Vector();
                for (int i = 0; i < array.length; i++)
                    {
                        name = array[i];
                        int end = name.indexOf(",");
                        if (end > 0)
                            {
                                StringTokenizer st = new StringTokenizer(name, ",");
                                while (st.hasMoreTokens())
                                    {
                                        String val = (String)st.nextElement();
                                        val = val.trim();
                                        if (val != null)
                                            {
                                                int spacepos = val.indexOf(" ");
                                                if (spacepos > 0)
                                                    val = val.substring(0, spacepos);
                                                names.addElement(val);
                                            }
                                    }
                            }
                        else
                            {
                                names.addElement(name);
                            }
                    }
                int count = names.size();
                String[] newArray = new String[count];
                names.copyInto(newArray);
                return newArray;
            }

        /**
         * Failures while writing are only logged, not thrown, so the client may receive a partial
         * or empty body.
         */
        public void render(ServiceConnection conn)
            {
                // Load default properties into handler before querying...
                SPCChartComponent chart = this.getChartObject();
                LHSPCChartDataHandler handler = chart.getHandler();
                handler.setChart(chart);
                handler.setQuery(this.query);
                handler.setExtraProperties();
                try
                    {
                        res.setContentType("text/xml");
                        res.setHeader("Expires", "0");
                        res.setHeader("Pragma", "no-cache");
                        
                        // The buffer is 16 KB. getXML flushes into it, and this method closes the
                        // response stream after the copy is done.
                        BufferedOutputStream bos = new BufferedOutputStream(res.getOutputStream(), 16384);
                        this.getXML(conn, bos);
                        bos.flush();
                        bos.close();
                    }
                catch (Exception e)
                    {
                        LOG.error("Error Generating XML Output: " + e);
                    }
            }

        /**
         * Asks the query for its post body in text/xml form, posts it to the Illuminator service,
         * and copies the reply to output in chunks of up to 16 KB, flushing after each chunk.
         * synchronized makes concurrent calls on one renderer run one at a time. The output stream
         * is left open for the caller.
         */
        public synchronized void getXML(ServiceConnection conn, OutputStream output) throws Exception
            {
                String sPostData = this.query.buildPostData("text/xml");
                DataInputStream iStrm = conn.post("Illuminator", sPostData, "application/x-www-form-urlencoded");
                byte[] dataBytes = new byte[16384];
                int nBytes = 0;
                // read returns -1 at end of stream, which ends the loop.
                do
                    {
                        nBytes = iStrm.read(dataBytes);
                        if (nBytes > 0)
                            {
                                output.write(dataBytes, 0, nBytes);
                                output.flush();
                            }
                    }
                while (nBytes > 0);
                iStrm.close();
            }

        /**
         * The IPropertyProvider lookups come straight from the request: getParameter goes through
         * WebUtil, while the other two use the servlet API directly.
         */
        public String getParameter(String strParamName)
            {
                return WebUtil.getParameter(this.req, strParamName);
            }

        public String[] getParameterValues(String strParamName)
            {
                return this.req.getParameterValues(strParamName);
            }

        public Enumeration getParameterNames()
            {
                return this.req.getParameterNames();
            }

        /**
         * Returns null because this renderer has no AWT frame.
         */
        public Frame getParentFrame()
            {
                return null;
            }

        public DataQuery getQueryObject()
            {
                return this.query;
            }

        public SPCChartComponent getChartObject()
            {
                return this.chart;
            }

    }
