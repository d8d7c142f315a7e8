package com.sap.xmii.applet.chart.server;

import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.spcchart.SPCChartComponent;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.awt.Canvas;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This Class Extends SPCChartComponent With The Additional
 * Rendering Methods Needed By CommonChartRenderer
 */
public class SPCChartRenderer extends SPCChartComponent {
    private static final Logger LOG = new Logger(ChartRenderer.class, LogCategory.ILLUMINATOR);
    private ServiceConnection conn;

    private Locale locale = null;
    private boolean useLocaleFormat = false;

    private SimpleDateFormat formatter = null;

    /**
     * Creates SPCChartRenderer
     *
     * @param query             - dataquery Object
     * @param serviceConnection - service connection object
     * @param locale            - Locale of the User
     */

    public SPCChartRenderer(DataQuery query, ServiceConnection serviceConnection, Locale locale) {
        super(new Canvas(), query);
        conn = serviceConnection;
        this.locale = (locale != null) ? locale : Locale.getDefault();

        // do sync update on the server
        setRepaintMode(0);
    }

    @Override
    public SimpleDateFormat getDateTimeFormatter() {

        if (formatter == null) {
            // use locale specific (dd/mm/yyyy for world and mm/dd/yyyy for United States)
   		    if (isUseLocaleFormat())
                   formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT,
                          	                           DateFormat.FULL, locale);
            // do not use locale specific format, use the configured date format
            else
                   formatter = new SimpleDateFormat(getDateFormat(), locale);

            setDateFormat(formatter.toPattern());
        }

        return formatter;

    }

    @Override
    public NumberFormat getNumberFormatInstance() {
    	if(isUseLocaleFormat())
           return NumberFormat.getInstance(locale);
        return NumberFormat.getInstance();
    }

    @Override
    public NumberFormat getDecimalFormatInstance() {
    	if(isUseLocaleFormat())
           return NumberFormat.getInstance(locale);
        return NumberFormat.getInstance();
    }

    /**
     * @return whether this SPCChartRenderer uses locale specific date format and time.
     */
    @Override
    public boolean isUseLocaleFormat() {
        return useLocaleFormat;
    }

    /**
     * Sets whether DateTimeFormat, NumberFormat, and DecimalFormat would use locale specific format
     *
     * @param useLocale
     */
    @Override
    public void setUseLocaleFormat(boolean useLocale) {
       useLocaleFormat = useLocale;
    }

    /**
     * Executes the query and gets the result
     *
     * @param update - True if an update needs to be performed
     * @return ResultModel object containing query results
     */
    @Override
    public ResultModel getResultModel(boolean update) {

        ResultModel model = null;

        try {
            model = query.execute(conn, query.buildPostData(), null);
        } catch (Exception e1) {
            LOG.error(e1);
        }

        return model;
    }

    /**
     * @return false as this is running on the server
     */
    @Override
    public boolean isApplet() {
        return false;
    }

    @Override
    public ILogger getLogger() {
        return LOG;
    }

    public void setStartDate(String sd) {
        if (query != null)
            query.setStartDate(sd);
    }

    public void setEndDate(String sd) {
        if (query != null)
            query.setEndDate(sd);
    }


}
