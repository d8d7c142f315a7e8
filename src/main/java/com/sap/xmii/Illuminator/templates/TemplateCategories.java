/*
 * Maps integer category codes to constants that each carry a code and a name string, and groups
 * those constants into fixed arrays, one per kind of template. getEnumValue turns a stored code
 * back into a constant, and getCategoriesForTemplate turns a template id into the array of
 * categories for that template. Both methods narrow their long argument to int before the switch.
 * Both fall back to a default (OTHER or TAG_QUERY) for unknown input, so neither returns null or
 * throws.
 */
package com.sap.xmii.Illuminator.templates;

/**
 * Enumeration type defining all the categories which can be associated with a template.
 */
public enum TemplateCategories {
	/**
	 * OTHER carries -1, so no constant uses code 0; getEnumValue returns OTHER for -1, for 0 and
	 * for every unlisted code.
	 */
	OTHER(-1, "Other"),
	/**
	 * Codes from 1 to 49 run without gaps and each matches one case in getEnumValue; a new
	 * constant also needs a new case there, or its code decodes to OTHER.
	 */
	DATA_SOURCE(1, "XTNT_DATA_SOURCE"),
	GENERAL(2, "XTNT_GENERAL"),
	DATE_RANGE(3, "XTNT_DATE_RANGE"),
	AGGREGATE_QUERY_DETAILS(4, "XTNT_AGG_QUERY_DETAILS"),
	TEMPLATE_SELECTION(5, "XTNT_TEMPLATE_SEL"),
	PARAMETERS(6, "XTNT_PARAMETERS"),
	OBJECT_PARAMETERS(7, "XTNT_OBJECT_PARAMETERS"),
	TRANSFORM(8, "XTNT_TRANSFORM"),
	SECURITY(9, "XTNT_SECURITY"),
	ALARM_QUERY_DETAILS(10, "XTNT_ALARM_DETAILS"),
	OLAP_QUERY_DETAILS(11, "XTNT_OLAP_DETAILS"),
	OLAP_ALIASES(12, "XTNT_ALIASES"),
	TAG_DETAILS(13, "XTNT_TAG_DETAILS"),
	VALUES(14, "XTNT_VALUES"),
	TRANSACTION(15, "XTNT_TRANSACTION"),
	XML_QUERY_DETAILS(16, "XTNT_XML_DETAILS"),
	DATA_MAPPING(17, "XTNT_DATA_MAPPING"),
	COLUMN_ALIASES(18, "XTNT_TICKER"),
	TICKER_AREA(19, "XTNT_DATA_MAPPING"),
	REFRESH_PAGE(20, "XTNT_REFRESH_PAGE"),
	CHART_AREA(21, "XTNT_CHART_AREA"),
	TITLE(22, "XTNT_TITLE"),
	LEGEND(23, "XTNT_LEGEND"),
	X_AXIS(24, "XTNT_XAXIS"),
	Y_AXIS(25, "XTNT_YAXIS"),
	SERVER_SCALING(26, "XTNT_SERVER_SCALING"),
	PEN_DETAILS(27, "XTNT_PEN_DETAILS"),
	MARKER_DETAILS(28, "XTNT_MARKER_DETAILS"),
	COLOR_CONTEXT(29, "XTNT_COLOR_CONTEXT"),
	RIGHT_CLICK_BEHAVIOUR(30, "XTNT_CLICK_BEHAVIORS"),
	SPECIFICATION_LIMITS(31, "XTNT_SPEC_LIMIT"),
	LIMIT_TEXTS(32, "XTNT_LIMIT_TEXTS"),
	GRID_AREA(33, "XTNT_GRID_AREA"),
	GRID_LAYOUT(34, "XTNT_LAYOUT"),
	GRID_HEADER(35, "XTNT_HEADER"),
	GRID_UI_BEHAVIOR(36, "XTNT_GRIDUI_BEHAVIOR"),
	GRID_ROW_HEADING(37, "XTNT_ROW_HEADING"),
	FORMATTING(38, "XTNT_FORMATTING"),
	/**
	 * Name strings are not unique: SPCC_PARAMETERS has the same string as PARAMETERS, and each
	 * SPCC_LOWER constant has the same string as its SPCC_UPPER counterpart, so only the numerical
	 * value tells them apart.
	 */
	SPCC_PARAMETERS(39, "XTNT_PARAMETERS"),
	SPCC_SPEC_LIMITS(40, "XTNT_SPEC_LIMIT"),
	SPCC_UPPER_CHART(41, "XTNT_UPPER_CHART"),
	SPCC_UPPER_WECO_TEXTS(42, "XTNT_UPPER_WECO_TEXTS"),
	SPCC_UPPER_CHART_CONTROL(43, "XTNT_UC_CONTROLS"),
	SPCC_UPPER_CONTROL_LIMITS(44, "XTNT_UC_CONTROLLIMITS"),
	SPCC_LOWER_CHART(45, "XTNT_UPPER_CHART"),
	SPCC_LOWER_WECO_TEXTS(46, "XTNT_UPPER_WECO_TEXTS"),
	SPCC_LOWER_CHART_CONTROL(47, "XTNT_UC_CONTROLS"),
	SPCC_LOWER_CONTROL_LIMITS(48, "XTNT_UC_CONTROLLIMITS"),
	SPCC_ALARMS(49, "XTNT_ALARMS");
	
	/** String representation. */
	private final String name;
	/** Numerical value. */
	private final int value;
	
	/**
	 * Arguments come as code then name, the opposite of the field order above.
	 */
	private TemplateCategories(final int value, final String name) {
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Persist this value rather than ordinal(); the two agree for every constant except OTHER,
	 * whose ordinal is 0 but whose value is -1.
	 */
	public int getNumericalValue() {
		return value;
	}
	
	/**
	 * Returns the stored string, not Enum.name(): DATE_RANGE.getName() gives "XTNT_DATE_RANGE",
	 * while DATE_RANGE.name() gives "DATE_RANGE".
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Inverse of getNumericalValue for every constant. The cast keeps only the low 32 bits, so
	 * 4294967297L becomes 1 and returns DATA_SOURCE.
	 */
	public static TemplateCategories getEnumValue(final long value) {
		switch ((int) value) {
		case -1:
			return OTHER;
			
		case 1:
			return DATA_SOURCE;
			
		case 2:
			return GENERAL;
			
		case 3:
			return DATE_RANGE;
			
		case 4:
			return AGGREGATE_QUERY_DETAILS;
			
		case 5:
			return TEMPLATE_SELECTION;
			
		case 6:
			return PARAMETERS;
			
		case 7:
			return OBJECT_PARAMETERS;
			
		case 8:
			return TRANSFORM;
			
		case 9:
			return SECURITY;
			
		case 10:
			return ALARM_QUERY_DETAILS;
			
		case 11:
			return OLAP_QUERY_DETAILS;
			
		case 12:
			return OLAP_ALIASES;
			
		case 13:
			return TAG_DETAILS;
			
		case 14:
			return VALUES;
			
		case 15:
			return TRANSACTION;
			
		case 16:
			return XML_QUERY_DETAILS;
			
		case 17:
			return DATA_MAPPING;
			
		case 18:
			return COLUMN_ALIASES;
			
		case 19:
			return TICKER_AREA;
			
		case 20:
			return REFRESH_PAGE;
			
		case 21:
			return CHART_AREA;
			
		case 22:
			return TITLE;
			
		case 23:
			return LEGEND;
			
		case 24:
			return X_AXIS;
			
		case 25:
			return Y_AXIS;
			
		case 26:
			return SERVER_SCALING;
			
		case 27:
			return PEN_DETAILS;
			
		case 28:
			return MARKER_DETAILS;
			
		case 29:
			return COLOR_CONTEXT;
			
		case 30:
			return RIGHT_CLICK_BEHAVIOUR;
			
		case 31:
			return SPECIFICATION_LIMITS;
			
		case 32:
			return LIMIT_TEXTS;
			
		case 33:
			return GRID_AREA;
			
		case 34:
			return GRID_LAYOUT;
			
		case 35:
			return GRID_HEADER;
			
		case 36:
			return GRID_UI_BEHAVIOR;
			
		case 37:
			return GRID_ROW_HEADING;
			
		case 38:
			return FORMATTING;
			
		case 39:
			return SPCC_PARAMETERS;
			
		case 40:
			return SPCC_SPEC_LIMITS;
			
		case 41:
			return SPCC_UPPER_CHART;
			
		case 42:
			return SPCC_UPPER_WECO_TEXTS;
			
		case 43:
			return SPCC_UPPER_CHART_CONTROL;
			
		case 44:
			return SPCC_UPPER_CONTROL_LIMITS;
			
		case 45:
			return SPCC_LOWER_CHART;
			
		case 46:
			return SPCC_LOWER_WECO_TEXTS;
			
		case 47:
			return SPCC_LOWER_CHART_CONTROL;
			
		case 48:
			return SPCC_LOWER_CONTROL_LIMITS;
			
		case 49:
			return SPCC_ALARMS;
		
		// Zero, negatives other than -1 and anything above 49 end here, so a bad code cannot be
		// told apart from a stored OTHER.
		default:
			return OTHER;
		}
	}
	
	// Specific arrays defining the actual categories for every instance.
	public final static TemplateCategories[] TAG_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, TAG_DETAILS, VALUES, PARAMETERS, TRANSFORM
	};
	
	/**
	 * These arrays are public and their slots are writable. getCategoriesForTemplate hands out the
	 * arrays themselves, so a change made through one caller's reference is seen by every later
	 * caller.
	 */
	public final static TemplateCategories[] AGGREGATE_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, AGGREGATE_QUERY_DETAILS, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] XML_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, XML_QUERY_DETAILS, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] XACUTE_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, TRANSACTION, OBJECT_PARAMETERS, PARAMETERS, TRANSFORM
	};
	
	/**
	 * PCO_QUERY, CATALOG_QUERY, KPI_QUERY, MDO_QUERY and SQL_QUERY hold the same five categories
	 * in the same order, but each is a distinct array object, so == between them is false.
	 */
	public final static TemplateCategories[] PCO_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] CATALOG_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] KPI_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] MDO_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] SQL_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] ALARM_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, ALARM_QUERY_DETAILS, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] OLAP_QUERY = {
		DATA_SOURCE, GENERAL, DATE_RANGE, OLAP_QUERY_DETAILS, OLAP_ALIASES, PARAMETERS, TRANSFORM
	};
	
	public final static TemplateCategories[] APPLET_BROWSER = {
		GENERAL, DATA_MAPPING, SECURITY
	};
	
	public final static TemplateCategories[] APPLET_TICKER = {
		TICKER_AREA, REFRESH_PAGE, SECURITY
	};
	
	public final static TemplateCategories[] APPLET_COMMAND = {
		GENERAL, SECURITY
	};
	
	public final static TemplateCategories[] APPLET_GRID = {
		GRID_AREA, GRID_LAYOUT, GRID_HEADER, GRID_UI_BEHAVIOR, GRID_ROW_HEADING, COLOR_CONTEXT, RIGHT_CLICK_BEHAVIOUR, REFRESH_PAGE, SECURITY
	};
	
	public final static TemplateCategories[] APPLET_CALENDAR = {
		GENERAL, SECURITY
	};
	
	public final static TemplateCategories[] APPLET_CHART = {
		CHART_AREA, TITLE, DATA_MAPPING, LEGEND, X_AXIS, Y_AXIS, SERVER_SCALING, PEN_DETAILS, MARKER_DETAILS, COLOR_CONTEXT, RIGHT_CLICK_BEHAVIOUR, SPECIFICATION_LIMITS, LIMIT_TEXTS, REFRESH_PAGE, SECURITY
	};
	
	/**
	 * Holds both the SPCC_UPPER and SPCC_LOWER groups, whose name strings are equal pairwise, so
	 * any lookup keyed by getName over this array gets collisions.
	 */
	public final static TemplateCategories[] APPLET_SPCCHART = {
		CHART_AREA, FORMATTING, TITLE, DATA_MAPPING, SPCC_PARAMETERS, LEGEND, X_AXIS, Y_AXIS, SPCC_SPEC_LIMITS, SPCC_UPPER_CHART, SPCC_UPPER_WECO_TEXTS, SPCC_UPPER_CHART_CONTROL, SPCC_UPPER_CONTROL_LIMITS, SPCC_LOWER_CHART, SPCC_LOWER_WECO_TEXTS, SPCC_LOWER_CHART_CONTROL, SPCC_LOWER_CONTROL_LIMITS, SPCC_ALARMS, LIMIT_TEXTS, REFRESH_PAGE, SECURITY
	};
	
	/**
	 * A subset of APPLET_CHART that drops LEGEND, SERVER_SCALING, PEN_DETAILS, MARKER_DETAILS,
	 * COLOR_CONTEXT, RIGHT_CLICK_BEHAVIOUR, LIMIT_TEXTS and SECURITY.
	 */
	public final static TemplateCategories[] HCHART = {
		CHART_AREA, TITLE, DATA_MAPPING, X_AXIS, Y_AXIS, SPECIFICATION_LIMITS, REFRESH_PAGE
	};
	
	/**
	 * Same as APPLET_GRID without RIGHT_CLICK_BEHAVIOUR and SECURITY, in the same order.
	 */
	public final static TemplateCategories[] I5GRID = {
		GRID_AREA, GRID_LAYOUT, GRID_HEADER, GRID_UI_BEHAVIOR, GRID_ROW_HEADING, COLOR_CONTEXT, REFRESH_PAGE
	};
	
	/**
	 * Same as APPLET_SPCCHART without FORMATTING and LEGEND; the other entries keep their order.
	 */
	public final static TemplateCategories[] I5SPCCHART = {
		CHART_AREA, TITLE, DATA_MAPPING, SPCC_PARAMETERS, X_AXIS, Y_AXIS, SPCC_SPEC_LIMITS, SPCC_UPPER_CHART, SPCC_UPPER_WECO_TEXTS, SPCC_UPPER_CHART_CONTROL, SPCC_UPPER_CONTROL_LIMITS, SPCC_LOWER_CHART, SPCC_LOWER_WECO_TEXTS, SPCC_LOWER_CHART_CONTROL, SPCC_LOWER_CONTROL_LIMITS, SPCC_ALARMS, LIMIT_TEXTS, REFRESH_PAGE, SECURITY
	};
	
	/**
	 * Template ids form a numbering of their own, separate from category codes. The same int
	 * narrowing applies here, so an id outside int range wraps before it is matched.
	 */
	public static TemplateCategories[] getCategoriesForTemplate(long templateId){
		switch((int)templateId){
		// Three paths reach TAG_QUERY: id -1 here, id 24 below, and the default case.
		case -1:
			return TAG_QUERY;
		case 1:
			return APPLET_GRID;
		case 2:
			return APPLET_TICKER;
		case 3:
			return APPLET_CHART;
		case 4:
			return APPLET_SPCCHART;
		case 5:
			return APPLET_BROWSER;
		case 6:
			return APPLET_COMMAND; 
		case 7:
			return APPLET_CALENDAR;
		case 8:
			return HCHART;
		case 9:
			return I5GRID;
		case 10:
			return I5SPCCHART;
		// Ids jump from 10 to 20 and skip 25. Query templates start at 20, and applet and chart
		// templates use 1 to 10.
		case 20:
			return AGGREGATE_QUERY;
		case 21:
			return ALARM_QUERY;
		case 22:
			return OLAP_QUERY;
		case 23:
			return SQL_QUERY;
		case 24:
			return TAG_QUERY;
		case 26:
			return XACUTE_QUERY;
		case 27:
			return XML_QUERY;
		case 28:
			return MDO_QUERY;
		case 29:
			return PCO_QUERY;
		case 30:
			return CATALOG_QUERY;
		case 31:
			return KPI_QUERY;
		// Ids 0, 11 to 19, 25 and any id above 31 land here, so an unknown template gets the
		// tag-query categories rather than null or an empty array.
		default:
			return TAG_QUERY;	
		}
	}
	
}
