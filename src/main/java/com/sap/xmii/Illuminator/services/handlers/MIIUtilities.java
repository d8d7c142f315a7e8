/*
 * Runs one utility operation chosen by the "Mode" request parameter and returns its result as
 * text. processRequest first stores the QueryData and reads every parameter any mode might use,
 * parsing the numeric ones. For the two multi-date modes it also gathers date lists from the
 * request properties. It then calls one JSFunctions or TransactionUtilities method and hands the
 * result to process, which writes a single-column, single-row dataset to the request's builder.
 * Any LHException is passed to ErrorHandler with this object as the acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.applet.common.JSFunctions;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class MIIUtilities implements IExempt, IService, ErrorAcceptor {

	/**
	 * Replaced on every processRequest call; process and getDataWrapper read it, so they always
	 * see the latest request.
	 */
	private QueryData data;

	@Override
	public String getServiceName() {
		return "MIIUtilities";
	}

	@Override
	public boolean isListable() {
		return true;
	}

	@Override
	public void processRequest(QueryData data) {
		try {

			// Stored before anything else because process() later pulls the builder from this
			// field rather than from the parameter.
			this.data = data;

			// These defaults (-1, -1, 0, 0) are what the JSFunctions calls receive when the
			// matching parameter is absent or empty.
			long long_seconds = -1;
			long dateMilliSeconds = -1;
			Double number = (double) 0;
			int nUnits = 0;

			List<String> datesMillisList = null;
			List<String> sourceDatesList = null;

			// get current user
			HttpServletRequest request = data.getRequest();
			User user = SessionHandler.getUser(request);

			String mode = data.getParameters().getParameter("Mode");

			// get source date params if any
			String sourceDate = data.getParameters().getParameter("SourceDate");
			String sourceFormat = data.getParameters().getParameter(
					"SourceFormat");
			String destinationFormat = data.getParameters().getParameter(
					"DestinationFormat");

			String sUnits = data.getParameters().getParameter("sUnits");

			// get params for string replace
			String sourceString = data.getParameters().getParameter("srcString");
			String matchExpr = data.getParameters().getParameter("matchExpr");
			String replaceExpr = data.getParameters().getParameter(
					"replaceExpr");

			String sDate1 = data.getParameters().getParameter("Date1");
			String sDate2 = data.getParameters().getParameter("Date2");
			String sDate3 = data.getParameters().getParameter("Date3");

			// parameters for expression validation
			String validateExpr = data.getParameters().getParameter(
					"Expression");

			// Each numeric parameter is parsed only when non-empty, so a missing value keeps the
			// default above.
			if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter(
					"dateMilliSeconds"))) {
				dateMilliSeconds = Long.valueOf(data.getParameters()
						.getParameter("dateMilliSeconds"));
			}

			if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter(
					"LongSeconds"))) {
				long_seconds = Long.valueOf(data.getParameters().getParameter(
						"LongSeconds"));
			}

			if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter(
					"Number"))) {
				number = Double.valueOf(data.getParameters().getParameter(
						"Number"));
			}

			if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter(
					"nUnits"))) {
				nUnits = Integer.valueOf(data.getParameters().getParameter(
						"nUnits"));
			}

			Object valueReturned = null;

			// The lists stay null for every other mode, since only these two modes pass them on.
			if (mode.equalsIgnoreCase("formatDatestoServerTimeZone")
					|| mode.equalsIgnoreCase("FormatDates")) {
				datesMillisList = new ArrayList<String>();
				sourceDatesList = new ArrayList<String>();

				// get the request properties
				Map<String, String> propertiesMap = new TreeMap<String, String>(
						data.getParameters().getRequestProperties());

				// iterate through map values; if it starts with date, add to
				// list
				for (Iterator<Map.Entry<String, String>> it = propertiesMap
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it
							.next();
					String key = entry.getKey();
					String value = entry.getValue();
					// The prefix test is case-sensitive, so "dateMilliSeconds" is not collected.
					// "SourceDate…" keys never start with "Date", so each key lands in at most one
					// list.
					if (key.startsWith("Date")) {
						datesMillisList.add(value);
					}
					if (key.startsWith("SourceDate")) {
						sourceDatesList.add(value);
					}
				}
			}

			// If its an ISO Date , set SourceFormat to ISO
			if (!StringUtil.isEmpty(sourceDate)
					&& !StringUtil.isEmpty(sourceFormat)) {
				// find() matches anywhere in the text, so a value with trailing zone or fraction
				// text still counts as ISO-style.
				Pattern p = Pattern
						.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"); // sourcedate
				Matcher m = p.matcher(sourceDate);
				// Same pattern as above, applied to the format string. If the format does not
				// itself contain an ISO-shaped timestamp, it is replaced with the ISO pattern.
				Pattern pttrn = Pattern
						.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"); // sourceformat
				Matcher m_f = pttrn.matcher(sourceFormat);
				if (m.find() && !m_f.find()) {
					sourceFormat = "yyyy-MM-dd'T'HH:mm:ss";
				}
			}

			/* performing method calls based on mode param */
			if (mode.equalsIgnoreCase("FormatDate")) {
				valueReturned = JSFunctions.formatDate(sourceDate,
						sourceFormat, destinationFormat);
			} else if (mode.equalsIgnoreCase("FormatDates")) {
				valueReturned = JSFunctions.formatDates(sourceDatesList,
						sourceFormat, destinationFormat);
			} else if (mode.equalsIgnoreCase("formatDatetoServerTimeZone")) {
				valueReturned = JSFunctions.formatDatetoServerTimeZone(
						dateMilliSeconds, destinationFormat);
			} else if (mode.equalsIgnoreCase("formatDatestoServerTimeZone")) {
				valueReturned = JSFunctions.formatDatestoServerTimeZone(
						datesMillisList, destinationFormat);
			} else if (mode.equalsIgnoreCase("formatNumber")) {
				valueReturned = JSFunctions.formatNumber(number,
						destinationFormat);
			} else if (mode.equalsIgnoreCase("dateAdd")) {
				valueReturned = JSFunctions.dateAdd(sourceDate, sourceFormat,
						sUnits, nUnits);
			} else if (mode.equalsIgnoreCase("dateToSeconds")) {
				valueReturned = JSFunctions.dateToSeconds(sourceDate,
						sourceFormat);
			} else if (mode.equalsIgnoreCase("dateToMilliSeconds")) {
				valueReturned = JSFunctions.dateToMilliSeconds(sourceDate,
						sourceFormat);
			} else if (mode.equalsIgnoreCase("stringReplace")) {
				valueReturned = JSFunctions.stringReplace(sourceString,
						matchExpr, replaceExpr);
			} else if (mode.equalsIgnoreCase("dateFromSeconds")) {
				valueReturned = JSFunctions.dateFromSeconds(long_seconds,
						destinationFormat);
			} else if (mode.equalsIgnoreCase("dateDiff")) {
				valueReturned = JSFunctions.dateDiff(sDate1, sDate2,
						sourceFormat);
			} else if (mode.equalsIgnoreCase("dateFromOffset")) {
				valueReturned = JSFunctions.dateFromOffset(sDate1, sDate2,
						sDate3, destinationFormat);
			} else if (mode.equalsIgnoreCase("dateNow")) {
				valueReturned = JSFunctions.dateNow(destinationFormat);
			} else if (mode.equalsIgnoreCase("dateTimePatternForLocale")) {
				// The locale-based modes use the locale of the session user resolved from the
				// request.
				valueReturned = JSFunctions.dateTimePatternForLocale(user
						.getLocale());
			} else if (mode.equalsIgnoreCase("numberFormatPatternForLocale")) {
				valueReturned = JSFunctions.numberFormatPatternForLocale(user
						.getLocale());
			} else if (mode.equalsIgnoreCase("loggedInUserLocale")) {
				valueReturned = user.getLocale().toString();
			} else if (mode.equalsIgnoreCase("loggedInUserRoles")) {
				valueReturned = WorkbenchUtils.arrayToString(user.getRoleNames());
			} else if (mode.equalsIgnoreCase("ValidateExpression")) {
				// The validation result object is turned into JSON with null fields kept, so the
				// single Result cell carries a JSON document.
				valueReturned = TransactionUtilities.validateExpr(validateExpr,
						user);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.serializeNulls().create();
				valueReturned = gson.toJson(valueReturned);
			} else if (mode.equalsIgnoreCase("validateTagCategoryExpression")) {
				String availCategories = data.getParameters().getParameter(
						"TagCategories");
				// Split on bare commas with no trimming, so "A, B" yields "A" and " B" as the
				// category names.
				List<String> catList = Arrays.asList(availCategories
						.split(","));
				valueReturned = TransactionUtilities
						.validateTagCategoryExpression(validateExpr, catList);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.serializeNulls().create();
				valueReturned = gson.toJson(valueReturned);
			}

			// send the response back to the builder
			process(String.valueOf(valueReturned));

		} catch (LHException ex) {
			ErrorHandler.handleError(this, ex);
		}
	}

	/**
	 * Writes the result through the builder's begin/end calls, which are paired and nested: query,
	 * then dataset, then data. The single value sits inside the data section.
	 */
	private void process(String value) {
		IDataConsumer builder = data.getBuilder();
		builder.QueryBegin();
		builder.DatasetStart();
		// One column named Result, typed as SQL VARCHAR, which matches the string passed in.
		MetaData[] metaData = new MetaData[1];
		metaData[0] = new MetaData("Result");
		metaData[0].setSQLDataType(Types.VARCHAR);
		builder.ProcessMetaData(metaData);
		builder.DataBegin();

		// One PrintString call produces the dataset's single row.
		builder.PrintString(value);
		builder.DataEnd();
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	@Override
	public QueryData getDataWrapper() {
		return data;
	}
}
