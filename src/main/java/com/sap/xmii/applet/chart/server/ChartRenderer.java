/*
 * Renders charts on the server by giving the chart component an off-screen AWT Canvas, a service
 * connection and a locale. Data comes from running the query over that connection, and dates and
 * numbers are formatted according to the useLocaleFormat flag. The date formatter is built and
 * cached on the first call, so later flag changes do not affect it.
 */
package com.sap.xmii.applet.chart.server;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.query.DataQuery;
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
 * Renderer base class.
 *
 */
public class ChartRenderer extends ChartComponent {
	/**
	 * Shared by every instance; also returned by getLogger.
	 */
	private static final Logger LOG = new Logger(ChartRenderer.class, LogCategory.ILLUMINATOR);
	
	private ServiceConnection conn;
	private Locale locale = null;
	private boolean useLocaleFormat = false;
	private SimpleDateFormat formatter = null;
	
	/**
	 * Constructs a new chart renderer.
	 * 
	 * @param query The data query object.
	 * @param serviceConnection The service connection.
	 * @param locale The locale to use.
	 */
	public ChartRenderer(DataQuery query, ServiceConnection serviceConnection, Locale locale) {
		super(new Canvas(), query);
		this.conn = serviceConnection;
		// A null locale falls back to the JVM default, so the formatters below never receive a
		// null locale.
		this.locale = (locale != null) ? locale : Locale.getDefault();
		
		this.setRepaintMode(ChartConstants.REPAINT_ALL);
		this.setSelectedPen(1, true);
	}

	/**
	 * The flag is read only while building the cached formatter, and the resulting pattern is
	 * written back through setDateFormat so both stay consistent.
	 */
	public SimpleDateFormat getDateTimeFormatter()
	{
		if (this.formatter == null)
		{
			if (this.isUseLocaleFormat()) {
				// Uses the short date style and the full time style for the renderer's locale.
				this.formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale);
			}
			else {
				this.formatter = new SimpleDateFormat(this.getDateFormat(), this.locale);
			}
			
			this.setDateFormat(this.formatter.toPattern());
		}
		
		return this.formatter;
	}
	
	public boolean isUseLocaleFormat()
	{
		return this.useLocaleFormat;
	}
	
	public void setUseLocaleFormat(boolean useLocale)
	{
		this.useLocaleFormat = useLocale;
	}
	
	/**
	 * Uses the renderer's locale only when the flag is set; otherwise it uses the JVM default
	 * locale.
	 */
	public NumberFormat getNumberFormatInstance()
	{
		if (this.isUseLocaleFormat()) {
			return NumberFormat.getInstance(this.locale);
		}
		else {
			return NumberFormat.getInstance();
		}
	}

	public NumberFormat getDecimalFormatInstance()
	{
		if (this.isUseLocaleFormat()) {
			return NumberFormat.getInstance(this.locale);
		}
		else {
			return NumberFormat.getInstance();
		}
	}

	/**
	 * Any exception from executing the query is logged and yields null, so callers must handle a
	 * null model.
	 */
	public ResultModel getResultModel(boolean update)
	{
		ResultModel model = null;
		try {
			model = query.execute(this.conn, query.buildPostData(), null);
		} catch (Exception e1) {
			LOG.error(e1);
		}
		return model;
	}

	public boolean isApplet()
	{
		return false;
	}
	
	@Override
	public ILogger getLogger() {
		return LOG;
	}

}
