package com.sap.xmii.Illuminator.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * String constants shared by the servlets: the XSRF token header of OData (Gateway) clients and
 * the names of the properties that the composition environment shows by default for each kind
 * of template.
 */
public class StringConstants {

	/** The header (or parameter) that carries the XSRF token of OData clients. */
	public static final String NW_GATEWAY_XSRFID_TOKEN = "X-CSRF-Token";
	/** The token value with which a client asks for a new XSRF token. */
	public static final String FETCH_TOKEN = "Fetch";

	/** Default properties of query templates (type ids of 20 and above). */
	public static final List<String> DEFAULT_PROPERITES_OTHERS = Collections.unmodifiableList(Arrays.asList(
			"Mode", "StartDate", "EndDate", "RowCount", "DateFormat"));
	/** Default properties of grids. */
	public static final List<String> DEFAULT_PROPERITES_GRIDS = Collections.unmodifiableList(Arrays.asList(
			"GridType", "AutoRefresh", "RefreshRate", "AutoResizeColumns", "FontSize", "AllowColumnResize",
			"DisplayColumns"));
	/** Default properties of charts. */
	public static final List<String> DEFAULT_PROPERITES_CHARTS = Collections.unmodifiableList(Arrays.asList(
			"ChartType", "AutoRefresh", "RefreshRate", "ShowLegend", "ValueColumns"));
	/** Default properties of SPC charts. */
	public static final List<String> DEFAULT_PROPERITES_SPCCHARTS = Collections.unmodifiableList(Arrays.asList(
			"ChartType", "AutoRefresh", "ShowAppToolBar", "ShowMessageArea", "ShowTitle", "ValueColumns"));
	/** Default properties of browsers. */
	public static final List<String> DEFAULT_PROPERITES_BROWSER = Collections.unmodifiableList(Arrays.asList(
			"TextColor", "BackgroundColor", "FontFace", "FontSize", "FontStyle", "DisplayColumns"));
	/** Default properties of calendars. */
	public static final List<String> DEFAULT_PROPERITES_CALENDER = Collections.unmodifiableList(Arrays.asList(
			"ShowErrorLabel", "ShowTimeControls", "ShowTimeSlider", "ShowTodayButton", "ShowNowButton",
			"ShowMonthButtons"));
	/** Default properties of tickers. */
	public static final List<String> DEFAULT_PROPERITES_TICKER = Collections.unmodifiableList(Arrays.asList(
			"TextColor", "BackgroundColor", "FontFace", "FontSize", "FontStyle", "DisplayColumns"));

	private StringConstants() {
	}
}
