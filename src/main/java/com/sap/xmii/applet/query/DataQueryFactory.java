/*
 * Picks a query template name, loads that template's properties through TemplateUtils, and builds
 * the DataQuery subclass named by the template's TEMPLATE_TYPE property. When the name is null or
 * empty and an applet is supplied, the name is inferred from which applet parameters are present.
 * A name that is still null becomes Defaults/TagQuery. After construction, the applet's parameters
 * are layered over the template properties and the applet's server time zone is set. Without an
 * applet, the JVM default time zone is set instead. An unrecognised type is only logged, so
 * callers get null back and must check for it.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.util.TemplateUtils;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.ServiceConnection;

import java.util.Map;
import java.util.TimeZone;

/**
 * Factory for creating query instances based on template properties
 */
public class DataQueryFactory {

	/**
	 * Prefix matched against the Mode parameter, so a Mode of "AlarmHistory" selects
	 * Defaults/AlarmQuery. startsWith is case-sensitive, so "alarmHistory" does not match.
	 */
	public static final String ALARM_PATTERN = "Alarm";

	/**
	 * Only static factory methods are offered; no instances are created.
	 */
	private DataQueryFactory() {}

	/**
	 * Creates a query instance based on type of template
	 * @param conn Connection
	 * @param logger logger instance
	 * @param applet applet instance
	 * @param templateName template name
	 * @return DataQuery instance
	 * @throws Exception
	 */
	public static final DataQuery getQueryInstance(ServiceConnection conn, ILogger logger, BaseApplet applet,
			String templateName)
			throws Exception {

		
		// The order of checks sets the priority. For example, an applet carrying both URL and Cube
		// gets Defaults/XMLQuery, and Tables or Query beats everything else.
		if (StringUtil.isNullOrEmpty(templateName) && applet != null) {
			// auto detect type of query
			if (applet.getParameter("Tables") != null
					|| applet.getParameter("Query") != null) {
				templateName = "Defaults/SQLQuery";
			} else if (applet.getParameter("URL") != null) {
				templateName = "Defaults/XMLQuery";
			} else if (applet.getParameter("Cube") != null) {
				templateName = "Defaults/OLAPQuery";
			} else if (applet.getParameter("Transaction") != null) {
				templateName = "Defaults/XacuteQuery";
			} else {
				String mode = applet.getParameter("Mode");
				if (!StringUtil.isEmpty(mode) && mode.startsWith(ALARM_PATTERN)) {
					templateName = "Defaults/AlarmQuery";
				}
			}
		}

		// Only null falls back to the default. An empty name that no detection replaced is passed
		// on to TemplateUtils.load unchanged.
		if (templateName == null) {
			logger.debug("No Query Template Defined, Using Defaults/TagQuery");
			templateName = "Defaults/TagQuery";
		}

		logger.debug("Loading query template " + templateName);
		long startTime = System.nanoTime();
		Map<String, String> props = TemplateUtils.load(conn, templateName, false);
		// Elapsed nanoseconds divided by 1,000,000.0 give fractional milliseconds, for example
		// 2,500,000 ns logs "2.5 ms".
		logger.debug("Loaded query template in " + (System.nanoTime() - startTime) / 1000000.0 + " ms");
		
		DataQuery query = null;

		// The type is compared case-insensitively, so "sqlquery" builds an SQLQuery. Some types
		// compare against class constants, and ETCQuery's constant is "CatalogQuery", so a
		// CatalogQuery template builds an ETCQuery.
		String templateType = props.get("TEMPLATE_TYPE");
		logger.debug("Query Template type is " + templateType);
		if ("SQLQuery".equalsIgnoreCase(templateType)) {
			query = new SQLQuery(templateName, props);
		} else if ("TagQuery".equalsIgnoreCase(templateType)) {
			query = new TagQuery(templateName, props);
		} else if ("XMLQuery".equalsIgnoreCase(templateType)) {
			query = new XMLQuery(templateName, props);
		} else if ("AggregateQuery".equalsIgnoreCase(templateType)) {
			query = new AggregateQuery(templateName, props);
		} else if (OLAPQuery.TEMPLATE_TYPE_NAME.equalsIgnoreCase(templateType)) {
			query = new OLAPQuery(templateName, props);
		} else if ("XacuteQuery".equalsIgnoreCase(templateType)) {			
			query = new XacuteQuery(templateName, props);
		} else if ("AlarmQuery".equalsIgnoreCase(templateType)) {			
			query = new AlarmQuery(templateName, props);
		} else if ("TemplateQuery".equalsIgnoreCase(templateType)) {			
			query = new TemplateQuery(templateName, props);
		} else if (MDOQuery.TEMPLATE_TYPE_NAME.equalsIgnoreCase(templateType)) {
			query = new MDOQuery(templateName, props);
		} else if ("PCoQuery".equalsIgnoreCase(templateType)) {
			query = new PCoQuery(templateName, props);
		} else if (ETCQuery.TEMPLATE_TYPE_NAME.equalsIgnoreCase(templateType)) {
			query = new ETCQuery(templateName, props);
		} else if (KPIQuery.TEMPLATE_TYPE_NAME.equalsIgnoreCase(templateType)) {
			query = new KPIQuery(templateName, props);
		} else {
			// No exception is thrown here; query stays null and is returned as null.
			logger.error("Unable to create data query instance, invalid template type " + templateType);
		}
		
		if (query != null && applet != null) {
			logger.debug("Adding applet parameters as overrides for query template properties.");
			query.setProperties(applet);
			query.setTimeZone(applet.getServerTimeZone());
		} else if (query != null && applet == null) {
			query.setTimeZone(TimeZone.getDefault());
		}
		return query;
	}
	
	/**
	 * comp.getLogger() is called before any null check, so comp must not be null for this
	 * overload.
	 */
	public static final DataQuery getQueryInstance(ServiceConnection conn, BaseApplet comp, String templateName)
			throws Exception {
		return getQueryInstance(conn, comp.getLogger(), comp, templateName);
	}	
}
