package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.threading.ServiceConnectionManager;
import com.sap.xmii.servlet.ServletRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class IllumQueryAccompanimentData.
 */
public class IllumQueryAccompanimentData implements IAccompanimentData {

	/** The Constant QUERY_START_DATE. */
	private static final String QUERY_START_DATE = "QueryStartDate";

	/** The Constant QUERY_END_DATE. */
	private static final String QUERY_END_DATE = "QueryEndDate";

	/** The Constant START_DATE. */
	private static final String START_DATE = "StartDate";

	/** The Constant END_DATE. */
	private static final String END_DATE = "EndDate";

	/** The Constant DATE_FORMAT. */
	private static final String DATE_FORMAT = "DateFormat";

	/** The Constant QUERY_PARAMETERS. */
	private static final String QUERY_PARAMETERS = "QueryParameters";

	/** The Constant PARAMETER_NAME. */
	private static final String PARAMETER_NAME = "Name";

	/** The Constant PARAMETER_VALUE. */
	private static final String PARAMETER_VALUE = "Value";

	/** The Constant CONFIGURATION_XPATH. */
	private static final String CONFIGURATION_XPATH = "/" + QUERY_PARAMETERS
			+ "/NameValuePair";

	/** The tag list parameter name. */
	private static final String TAG_LIST_PARAM_NAME = "TagName";

	/** The static Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The Unique Identifier for this accompaniment data type. */
	public static final String GUID = "16920E82-E072-4362-A4E7-7B044B6DF421";

	/** The Constant IGNORED_PARAMS. */
	private static final Set<String> IGNORED_PARAMS;

	static {
		// anything added to this set will not be placed on the URL
		Set<String> set = new HashSet<String>();
		set.add(QUERY_START_DATE);
		set.add(QUERY_END_DATE);
		set.add(QUERY_PARAMETERS);
		set.add(START_DATE);
		set.add(END_DATE);
		set.add(DATE_FORMAT);
		IGNORED_PARAMS = set;
	}

	/** The Constant LINE_SEPARATOR. */
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/** The Constant DEFAULT_STATISTIC_NAMES. */
	private static final String[] DEFAULT_STATISTIC_NAMES = {
			"CP", "CPFIX",
			"CPK", "CPKFIX",
			"CPL", "CPM",
			"CPU", "CR",
			"EFFECTIVE_LSL",
			"EFFECTIVE_TARGET",
			"EFFECTIVE_USL", "ESTPCTNCOHIGH",
			"ESTPCTNCOLOW", "ESTPCTNCOPPM",
			"ESTPCTNCOTOTAL",
			"ESTSTANDARDDEVIATION",
			"EST_CP", "EST_CPK",
			"EST_CPL", "EST_CPM",
			"EST_CPU", "EST_CR",
			"EST_ZLSL", "EST_ZUSL",
			"KURTOSIS", "LOWERCHARTCL",
			"LOWERCHARTLCL",
			"LOWERCHARTUCL",
			"MAXIMUMVALUE", "MEAN",
			"MINIMUMVALUE", "PCTNCOHIGH",
			"PCTNCOLOW", "PCTNCOPPM",
			"PCTNCOTOTAL", "PP",
			"PPFIT", "PPK",
			"PPKFIT", "PPM",
			"PR", "RANGE",
			"RANGEBAR", "SHAPIROWILK",
			"SHAPIROWILKSIGNIFICANCE",
			"SKEWNESS",
			"STANDARDDEVIATION",
			"TOLERANCE",
			"TOTALDEFECTS",
			"TOTALSAMPLES",
			"TOTALSUBGROUPS",
			"UPPERCHARTCL",
			"UPPERCHARTLCL",
			"UPPERCHARTUCL", "ZLSL",
			"ZMIN", "ZUSL"

	};

	/** The Constant DURATION. */
	private static final String DURATION = "Duration";

	/** The Constant DURATION_UNIT. */
	private static final String DURATION_UNIT = "DurationUnits";

	/** The default template parameter values. */
	private Map<String, String> queryTemplateValues;

	/** The display template values. */
	private Map<String, String> displayTemplateValues;

	/** The configured values. */
	private Map<String, String> configuredValues;

	/** The servlet. */
	private final String servlet;

	/** The query type. */
	private final QueryType queryType;

	/** The chart type. */
	private final ChartType chartType;

	/** The Accompaniment Data name. */
	private final String name;

	/** The configured query template name. */
	private String configuredQueryTemplateName;

	/** The configured display template name. */
	private String configuredDisplayTemplateName;

	/**
	 * Constructor.
	 * 
	 * @param action
	 *            The parent action.
	 * @param type
	 *            The query type.
	 * @param template
	 *            The query template name.
	 * @param start
	 *            The start date.
	 * @param end
	 *            The end date.
	 * @param servlet
	 *            The servlet.
	 * 
	 * @throws DataConversionException
	 *             Thrown when a conversion error occurs when setting a value.
	 * @throws InvalidVariableException
	 *             Thrown when an the API can't search for the desired variable.
	 */
	public IllumQueryAccompanimentData(IActionInstance action, QueryType type,
			String template, Calendar start, Calendar end, String servlet)
			throws DataConversionException, InvalidVariableException {
		this.servlet = servlet;
		queryType = type;
		chartType = null;
		name = action.getName();
		createStardAndEndDate(action, start, end);
		initializeTemplates(action, template, null, start, end);

	}

	/**
	 * Constructor.
	 * 
	 * @param action
	 *            The parent action.
	 * @param queryType
	 *            The query type.
	 * @param query
	 *            The query template name.
	 * @param chartType
	 *            The chart type.
	 * @param chart
	 *            The chart template name.
	 * @param start
	 *            The start date.
	 * @param end
	 *            The end date.
	 * @param servlet
	 *            The servlet.
	 * 
	 * @throws DataConversionException
	 *             Thrown when a conversion error occurs when setting a value.
	 * @throws InvalidVariableException
	 *             Thrown when an the API can't search for the desired variable.
	 */
	public IllumQueryAccompanimentData(IActionInstance action,
			QueryType queryType, String query, ChartType chartType,
			String chart, Calendar start, Calendar end, String servlet)
			throws DataConversionException, InvalidVariableException {
		this.servlet = servlet;
		this.queryType = queryType;
		this.chartType = chartType;
		name = action.getName();
		createStardAndEndDate(action, start, end);
		initializeTemplates(action, query, chart, start, end);
	}

	/**
	 * Creates the stard and end date.
	 * 
	 * @param action
	 *            The action.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * 
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	private void createStardAndEndDate(IActionInstance action, Calendar start,
			Calendar end) throws InvalidVariableException,
			DataConversionException {
		action.log(LogLevel.DEBUG, "Inspecting query dates.");

		// TODO determine date format
		VariantData SD = new IllumQueryTemplateVariantData(action,
				action.getName() + "." + QUERY_START_DATE, start);
		action.setActionResult(QUERY_START_DATE, SD);

		VariantData ED = new IllumQueryTemplateVariantData(action,
				action.getName() + "." + QUERY_END_DATE, end);
		action.setActionResult(QUERY_END_DATE, ED);

	}

	/**
	 * Initialize templates.
	 * 
	 * @param action
	 *            The action.
	 * @param query
	 *            The query.
	 * @param display
	 *            The display.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * 
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 */
	@SuppressWarnings("deprecation")
	private void initializeTemplates(IActionInstance action, String query,
			String display, Calendar start, Calendar end)
			throws DataConversionException, InvalidVariableException {
		// initialize the query template
		Template tmplt;
		// The query template is reloaded only when a query type exists and the requested name
		// differs, ignoring case, from the one already loaded; repeated calls with the same name
		// keep the earlier values.
		if (queryType != null
				&& (configuredQueryTemplateName == null || !configuredQueryTemplateName
						.equalsIgnoreCase(query))) {
			action.log(LogLevel.DEBUG, "Initializing query template: " + query);

			configuredQueryTemplateName = query;
			if (configuredQueryTemplateName == null) {
				action.log(LogLevel.DEBUG, "No query template was defined.");
				configuredQueryTemplateName = "";
			} else {
				action.log(LogLevel.DEBUG, "Defined template: "
						+ configuredQueryTemplateName);
			}

			tmplt = null;
			if (!StringUtil.isEmpty(configuredQueryTemplateName)) {
				tmplt = TemplateManager.get(configuredQueryTemplateName, action.getUser());

				if (tmplt == null) {
					action.log(
							LogLevel.WARN,
							"Unable to find query template: "
									+ configuredQueryTemplateName);
				}
			}
			if (tmplt == null) {
				tmplt = TemplateManager.getDefaultTemplate(queryType
						.getDefaultTemplateType());
			}
			if (tmplt != null) {
				queryTemplateValues = tmplt.getProperties();
			} else {
				action.log(LogLevel.DEBUG,
						"Unable to construct query template, empty template values will be used");
			}

			// When the template has no properties or none was found, an empty map keeps later
			// lookups from returning null.
			if (queryTemplateValues == null) {
				queryTemplateValues = new HashMap<String, String>();
			}
			setActionResults(action, queryTemplateValues);
		}

		// initialize the display template
		if (chartType != null
				&& (configuredDisplayTemplateName == null || !configuredDisplayTemplateName
						.equalsIgnoreCase(query))) {
			action.log(LogLevel.DEBUG, "Initializing display template: "
					+ display);

			configuredDisplayTemplateName = display;
			if (configuredDisplayTemplateName == null) {
				action.log(LogLevel.DEBUG, "No display template was defined.");
				configuredDisplayTemplateName = "";
			} else {
				action.log(LogLevel.DEBUG, "Defined template: "
						+ configuredDisplayTemplateName);
			}

			tmplt = null;
			if (StringUtil.isEmpty(configuredDisplayTemplateName)) {
				tmplt = TemplateManager.getDefaultTemplate(chartType
						.getDefaultTemplateName());
			} else {
				tmplt = TemplateManager.get(configuredDisplayTemplateName, action.getUser());
			}

			if (tmplt != null) {
				displayTemplateValues = tmplt.getProperties();
				// i5Chart templates cannot be used for image generation
				String tType = tmplt.getTypeName();

				// Throwing here stops initialization before the display values are published, so
				// the action never gets i5Chart properties for image generation.
				if (tType != null && tType.equalsIgnoreCase("i5Chart")) {
					String imgMsg = Workbench.getLocalizer().getMessage(
							"I5CHART_IMG_GENERATION");
					throw new InvalidVariableException(imgMsg);
				}

			}
			if (displayTemplateValues == null) {
				displayTemplateValues = new HashMap<String, String>();
			}
			setActionResults(action, displayTemplateValues);
		}

		// handle the configuration
		initializeConfiguration(action);
		action.log(LogLevel.DEBUG, "Initialization complete.");
	}

	/**
	 * Sets the action results.
	 * 
	 * @param action
	 *            The Action.
	 * @param values
	 *            The template values.
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	private void setActionResults(IActionInstance action,
			Map<String, String> values) throws InvalidVariableException,
			DataConversionException {
		Map<VariableName, VariantData> parameters = action.getActionVariableMap();

		for (Map.Entry<String, String> entry : values.entrySet()) {
			// check to make sure the parameter isn't linked
			VariableName name = new VariableName(action.getName(),
					entry.getKey());
			boolean wasLinked = false;

			VariantData value = parameters.get(name);
			// A value marked as linked was supplied by the user, so the template default must not
			// overwrite it.
			if (value != null && value instanceof IllumQueryTemplateVariantData) {
				IllumQueryTemplateVariantData templateValue = (IllumQueryTemplateVariantData) value;
				wasLinked = templateValue.isLinkValue();
			}
			if (!wasLinked) {
				action.setActionResult(
						entry.getKey(),
						new IllumQueryTemplateVariantData(action, name.getFullQualifiedName(),
								entry.getValue()));

				action.log(LogLevel.DEBUG, "Adding template parameter: "
						+ entry.getKey() + " = " + entry.getValue());
			}
		}
	}

	/**
	 * Initialize configuration.
	 * 
	 * @param action
	 *            The Action.
	 * 
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	private void initializeConfiguration(IActionInstance action)
			throws InvalidVariableException, DataConversionException {
		// Configuration is read only once per instance; later changes to QueryParameters are not
		// picked up after configuredValues is set.
		if (configuredValues == null) {
			action.log(LogLevel.DEBUG, "Setting the configuration items.");

			if (action.containsActionVariable(QUERY_PARAMETERS)) {
				VariantData parameters = action
						.getActionVariable(QUERY_PARAMETERS, true);

				if (parameters != null && !parameters.isNull()) {
					if (parameters.getType() == VariantDataTypes.XML) {
						XMLDataType val = parameters.xmlValue();

						if (val != null) {
							NodeList pairs = val
									.selectNodes(CONFIGURATION_XPATH);
							// The map is created only when the XML value exists, so
							// configuredValues stays null for non-XML or null input and the next
							// call retries.
							configuredValues = new HashMap<String, String>();

							if (pairs != null) {
								String name;
								String value;

								int n = pairs.getLength();

								for (int i = 0; i < n; i++) {
									name = null;
									value = null;
									Node nameValueNode = pairs.item(i);

									for (Node childNode = nameValueNode
											.getFirstChild(); childNode != null; childNode = childNode
											.getNextSibling()) {
										if (childNode.getNodeName().equals(
												PARAMETER_NAME)) {
											name = XMLHandler
													.getNodeValue(childNode);
										} else if (childNode.getNodeName()
												.equals(PARAMETER_VALUE)) {
											value = XMLHandler
													.getNodeValue(childNode);
										}
									}

									// A pair with no Name child is stored under a null key, and a
									// later pair with the same Name replaces the earlier one.
									configuredValues.put(name, value);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the query.
	 * 
	 * @param action
	 *            The Action.
	 * @param queryTemplate
	 *            The query template.
	 * @param displayTemplate
	 *            The display Template.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 * @param format
	 *            The content type.
	 * @param tags
	 *            The tags.
	 * 
	 * @return the string
	 */
	private String buildQuery(IActionInstance action, String queryTemplate,
			String displayTemplate, Calendar start, Calendar end, int width,
			int height, String format, List<PrimitiveVariantData> tags) {
		// A TreeMap keeps the keys sorted, so the encoded request lists parameters in alphabetical
		// order and gives the same string for the same inputs.
		Map<String, String> params = new TreeMap<String, String>();
		action.log(LogLevel.DEBUG, "Building query string.");
		try {
			boolean modeList = false;
			boolean noServer = true;

			// set the configured values once so we don't have to keep looking
			// them up all the time
			initializeConfiguration(action);

			Map<VariableName, VariantData> parameters = action.getActionVariableMap();

			action.log(LogLevel.DEBUG, "Adding standard parameters.");

			params.put("Content-Type", format);
			if (width > 0) {
				params.put("Width", Integer.toString(width));
			}
			if (height > 0) {
				params.put("Height", Integer.toString(height));
			}

			action.log(LogLevel.DEBUG, "Adding special case parameters.");
			// Dates and format are resolved before the action parameters, so a linked action
			// parameter with the same key as one of them can replace the value written here.
			resolveSDandEDandFormat(parameters, params);

			action.log(LogLevel.DEBUG, "Adding action parameters.");
			Set<String> linkedValues = new HashSet<String>();

			for (Map.Entry<VariableName, VariantData> parameter : parameters
					.entrySet()) {
				String key = parameter.getKey().name;
				if (key != null && !key.equals("")
						&& !IGNORED_PARAMS.contains(key)) {
					VariantData var = parameter.getValue();
					boolean wasLinked = false;
					if (var instanceof IllumQueryTemplateVariantData) {
						IllumQueryTemplateVariantData templateValue = (IllumQueryTemplateVariantData) var;
						wasLinked = templateValue.isLinkValue();
						if (wasLinked) {
							linkedValues.add(key);
						}
					}
					// Only linked, non-null values are sent; template defaults already reach the
					// server through the template itself.
					if (var != null && !var.isNull() && wasLinked) {
						boolean process = true;
						String value = var.stringValue();
						// this check prevents the query from resetting a value
						// mimicking the template properties
						if (queryTemplateValues != null) {
							String tempValue = queryTemplateValues.get(key);

							// A linked value that equals the template property is still sent; a
							// differing non-empty value is sent only if the action already
							// declares that key, and it is never sent for the key "Results".
							if (tempValue == null || !tempValue.equals(value)) {
								if (value != null && value.length() > 0) {
									process = false;

									// skip this sort of effect
									if (!(action.containsActionVariable(key))) {
										// When the action lacks the variable, the value is stored
										// as an action result instead of being placed on the
										// query.
										action.setActionResult(key, value);
									} else if (!key
											.equals("Results")) {
										process = true;
									}
								}
							}
						}
						if (displayTemplateValues != null) {
							String tempValue = displayTemplateValues.get(key);

							if (tempValue == null || !tempValue.equals(value)) {
								if (value != null && value.length() > 0) {
									process = false;

									// skip this sort of effect
									if (!(action.containsActionVariable(key))) {
										action.setActionResult(key, value);
									} else if (!key
											.equals("Results")) {
										process = true;
									}
								}
							}
						}

						if (process) {
							if (key.equalsIgnoreCase("SERVER")) {
								noServer = false;
							} else if (key.equalsIgnoreCase("MODE")
									&& value.equalsIgnoreCase("MODELIST")) {
								modeList = true;
							}
							params.put(key, value);
						}
					}
				}
			}

			List tagList = null;
			if (tags != null && tags.size() > 0) {
				action.log(LogLevel.DEBUG, "Adding tag list parameter.");
				tagList = new ArrayList<String>();
				String tagName = TAG_LIST_PARAM_NAME + ".";
				int count = 1;
				boolean isFirst = true;

				for (PrimitiveVariantData val : tags) {
					if (val != null) {
						try {
							String sVal = val.stringValue();

							// Tags are numbered from 1, giving keys such as TagName.1, TagName.2;
							// entries that are null or fail conversion are skipped without using a
							// number.
							params.put(tagName + String.valueOf(count), sVal);
							tagList.add(tagName + String.valueOf(count));
							count++;
						} catch (DataConversionException e) {
							action.log(LogLevel.ERROR,
									"Could not parse part of the tag list parameter.",
									e);
						}
					} else {
						action.log(LogLevel.ERROR,
								"Could not parse part of the tag list parameter, due to null.");
					}
				}
			}

			action.log(LogLevel.DEBUG, "Adding configuration parameters.");

			// Configured values fill in only keys that are not linked or ignored; an existing key
			// is replaced only under the tag-list check below.
			if (configuredValues != null) {
				for (Map.Entry<String, String> item : configuredValues
						.entrySet()) {
					if (item != null) {
						boolean process = false;
						String key = item.getKey();

						// don't pull the linked values
						if (!linkedValues.contains(key)
								&& !IGNORED_PARAMS.contains(key)) {
							if (!params.containsKey(key)) {
								// the configuration value is not set, add it
								process = true;
							} else {
								// check if the configuration value is actually
								// being overridden by a previous field
								if (queryTemplateValues.containsKey(key)
										&& tagList != null
										&& !tagList.contains(key)) {
									String val = queryTemplateValues.get(key);

									if (val == null
											|| (val != null && !val.equals(item
													.getValue()))) {
										// the query template value is not
										// initialized or the values do not match
										process = true;
									}
								}
							}
						}

						if (process) {
							String value = item.getValue();
							if (key.equalsIgnoreCase("SERVER")) {
								noServer = false;
							} else if (key.equalsIgnoreCase("MODE")
									&& value.equalsIgnoreCase("MODELIST")) {
								modeList = true;
							}
							params.put(key, value);
						}
					}
				}
			}

			action.log(LogLevel.DEBUG, "Adding template parameters.");
			/*
			 * finally add the templates: use the provided query template; if
			 * none was provided and a mode list is requested without a server,
			 * fall back to the default template of the query type
			 */
			if (!StringUtil.isNullOrEmpty(queryTemplate)) {
				params.put("QueryTemplate", queryTemplate);
			} else if (modeList && noServer) {
				params.put("QueryTemplate",
						queryType.getDefaultTemplateName());
			}
			if (!StringUtil.isNullOrEmpty(displayTemplate)) {
				params.put("DisplayTemplate", displayTemplate);
			}

		} catch (Exception ex) {
			action.log(LogLevel.ERROR, "Error trying to create query URL", ex);
		}

		StringBuffer queryBuffer = new StringBuffer();
		boolean notFirst = false;
		for (Map.Entry<String, String> parameter : params.entrySet()) {
			if (notFirst) {
				queryBuffer.append("&");
			} else {
				notFirst = true;
			}

			queryBuffer.append(parameter.getKey());
			queryBuffer.append("=");
			// Only values are URL-encoded; keys are appended as they are.
			queryBuffer.append(WebUtil.encode(parameter.getValue()));

			// final step, set the parameter if it exists in the action
			if (action.containsActionVariable(parameter.getKey())) {
				VariantData value = null;
				try {
					value = action.getActionVariable(parameter.getKey());
				} catch (InvalidVariableException e) {
					action.log(LogLevel.ERROR,
							"Unable to get value: " + parameter.getKey(), e);
				}
				if (value != null && !value.equals(parameter.getValue())) {
					try {
						action.setActionResult(parameter.getKey(),
								parameter.getValue());
					} catch (InvalidVariableException e) {
						action.log(LogLevel.ERROR,
								"Unable to get value: " + parameter.getKey(), e);
					} catch (DataConversionException e) {
						action.log(LogLevel.ERROR,
								"Unable to get value: " + parameter.getKey(), e);
					}
				}
			}
		}

		String request = queryBuffer.toString();
		action.log(LogLevel.DEBUG, "Request parameters: " + request);
		return request;
	}

	/**
	 * Resolve sD and ed and format.
	 * 
	 * @param parameters
	 *            The parameters.
	 * @param params
	 *            The params.
	 * 
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	private void resolveSDandEDandFormat(
			Map<VariableName, VariantData> parameters,
			Map<String, String> params) throws InvalidVariableException,
			DataConversionException {

		// pull out the duration and duration unit params if they exist
		String duration = null;
		String durationUnit = null;

		// Duration and unit count only when both are linked; when they are, calendar dates are not
		// formatted into StartDate and EndDate.
		VariantData durationParam = parameters.get(new VariableName(name,
				DURATION));
		if (durationParam != null && !durationParam.isNull()
				&& durationParam instanceof IllumQueryTemplateVariantData) {
			IllumQueryTemplateVariantData durationIQTVD = (IllumQueryTemplateVariantData) durationParam;
			if (durationIQTVD.isLinkValue()) {
				duration = durationIQTVD.stringValue();
			}
		}

		VariantData durationUnitParam = parameters.get(new VariableName(
				name, DURATION_UNIT));
		if (durationUnitParam != null && !durationUnitParam.isNull()
				&& durationUnitParam instanceof IllumQueryTemplateVariantData) {
			IllumQueryTemplateVariantData durationUnitParamIQTVD = (IllumQueryTemplateVariantData) durationUnitParam;
			if (durationUnitParamIQTVD.isLinkValue()) {
				durationUnit = durationUnitParamIQTVD.stringValue();
			}
		}

		boolean durationAndUnitDefined = duration != null
				&& durationUnit != null;

		// get the format. Defaulted to long format
		String format = null;
		boolean formatLinked = false;

		VariantData formatParam = parameters.get(new VariableName(name,
				DATE_FORMAT));
		if (formatParam != null && !formatParam.isNull()) {
			// get the format value
			if (formatParam instanceof IllumQueryTemplateVariantData) {
				IllumQueryTemplateVariantData formatIQTVD = (IllumQueryTemplateVariantData) formatParam;
				formatLinked = formatIQTVD.isLinkValue();
				format = formatIQTVD.stringValue();
			} else {
				format = formatParam.stringValue();
			}
		} else {
			// build the default format
			format = "yyyy-MM-dd'T'HH:mm:ss";
		}

		if (!formatLinked) {
			if (configuredValues != null) {
				if (configuredValues.containsKey(DATE_FORMAT)) {
					format = configuredValues.get(DATE_FORMAT);
				}
			}
		}

		// The format is sent only when it differs from the template's own DateFormat, which keeps
		// the request free of values the template already supplies.
		if (format != null && queryTemplateValues != null) {
			String templateFormat = queryTemplateValues.get(DATE_FORMAT);
			if (!format.equals(templateFormat)) {
				// the formats are different add it in
				params.put(DATE_FORMAT, format);
			}
		}

		Calendar SD = null;
		String outSD = null;

		// check for the internal SD
		VariantData QuerySDParam = parameters.get(new VariableName(name,
				QUERY_START_DATE));
		// The internal QueryStartDate wins over StartDate; a string StartDate is sent as it is,
		// without reformatting.
		if (QuerySDParam != null && !QuerySDParam.isNull()
				&& QuerySDParam instanceof IllumQueryTemplateVariantData) {
			IllumQueryTemplateVariantData QuerySDIQTVD = (IllumQueryTemplateVariantData) QuerySDParam;
			if (QuerySDIQTVD.isLinkValue()) {
				SD = QuerySDIQTVD.calendarValue();
			}
		}

		// check for a calendar date
		if (SD == null) {
			VariantData SDParam = parameters.get(new VariableName(name, START_DATE));
			if (SDParam != null && !SDParam.isNull()
					&& SDParam instanceof IllumQueryTemplateVariantData) {
				IllumQueryTemplateVariantData SDParamIQTVD = (IllumQueryTemplateVariantData) SDParam;
				if (SDParamIQTVD.isLinkValue()) {
					if (SDParamIQTVD.getType() == VariantDataTypes.CALENDAR) {
						SD = SDParamIQTVD.calendarValue();
					} else {
						outSD = SDParamIQTVD.stringValue();
					}
				}
			}
		}

		// check for configured value (note no calander check here)
		if (SD == null && outSD == null) {
			if (configuredValues != null) {
				if (configuredValues.containsKey(START_DATE)) {
					outSD = configuredValues.get(START_DATE);
				}
			}
		}
		// add configuration information given a configuration exists and the
		// SD is not defined
		if (outSD == null && !durationAndUnitDefined && SD != null) {
			// TODO determine format type if possible
			outSD = TimeUtil.calendarToStringFormatted(SD, format);
		}

		// Without query template values the start date is never added, even when it was resolved.
		if (outSD != null && queryTemplateValues != null) {
			String templateSD = queryTemplateValues.get(START_DATE);
			if (!outSD.equals(templateSD)) {
				// the values are different add it
				params.put(START_DATE, outSD);
			}
		}

		Calendar ED = null;
		String outED = null;
		// check for an internal ED
		VariantData QueryEDParam = parameters.get(new VariableName(name,
				QUERY_END_DATE));
		// The end date follows the same precedence as the start date: QueryEndDate, then a linked
		// EndDate, then configuration.
		if (QueryEDParam != null && !QueryEDParam.isNull()
				&& QueryEDParam instanceof IllumQueryTemplateVariantData) {
			IllumQueryTemplateVariantData QuerySDIQTVD = (IllumQueryTemplateVariantData) QueryEDParam;
			if (QuerySDIQTVD.isLinkValue()) {
				ED = QuerySDIQTVD.calendarValue();
			}
		}

		// check for a calendar date
		if (ED == null) {
			VariantData EDParam = parameters.get(new VariableName(name, END_DATE));
			if (EDParam != null && !EDParam.isNull()
					&& EDParam instanceof IllumQueryTemplateVariantData) {
				IllumQueryTemplateVariantData EDParamIQTVD = (IllumQueryTemplateVariantData) EDParam;
				if (EDParamIQTVD.isLinkValue()) {
					if (EDParamIQTVD.getType() == VariantDataTypes.CALENDAR) {
						ED = EDParamIQTVD.calendarValue();
					} else {
						outED = EDParamIQTVD.stringValue();
					}
				}
			}
		}

		// check for configured value (note no calander check here)
		if (ED == null && outED == null) {
			if (configuredValues != null) {
				if (configuredValues.containsKey(END_DATE)) {
					outED = configuredValues.get(END_DATE);
				}
			}
		}
		// add configuration information given a configuration exists and the ED
		// is not defined
		if (outED == null && !durationAndUnitDefined && ED != null) {
			outED = TimeUtil.calendarToStringFormatted(ED, format);
		}

		if (outED != null && queryTemplateValues != null) {
			String templateED = queryTemplateValues.get(END_DATE);
			if (!outED.equals(templateED)) {
				// the values are different add it
				params.put(END_DATE, outED);
			}
		}

	}

	/**
	 * Gets the request.
	 * 
	 * @param action
	 *            The Action.
	 * @param request
	 *            The request.
	 * @param servlet
	 *            The servlet.
	 * @param timeout
	 *            The timeout.
	 * 
	 * @return XMLDataType The response.
	 * 
	 * @throws Exception
	 *             Thrown if there is any other kind of error.
	 */
	private XMLDataType getRequest(IActionInstance action, String request,
			String servlet, int timeout) throws Exception {
		ServiceConnection conn = action.getLocalServiceConnection();
		// The timeout is given in seconds; a value of 30 becomes a 30000 ms read timeout.
		conn.setReadTimeout(timeout * 1000);

		StringBuilder buffer = new StringBuilder();

		BufferedReader reader = null;

		InputStream stream;
		try {
			// Interrupt checks before the post and around each line let a cancelled worker stop
			// between reads; Thread.interrupted also clears the flag.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			stream = conn.post(servlet, request,
					"application/x-www-form-urlencoded");

			// The response is decoded as UTF-8 and rebuilt with the platform line separator before
			// it is parsed as XML.
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			String str = "";

			do {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				str = reader.readLine();

				if (str != null) {
					buffer.append(str).append(LINE_SEPARATOR);
				}
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

			} while (str != null);

		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				action.log(LogLevel.WARN, "Unable to close reader.", e);
			}
		}

		return new XMLDataType(XMLHandler.createDocument(buffer.toString()),
				false, false);
	}

	/**
	 * Executes a query.
	 * 
	 * @param action
	 *            The Action.
	 * @param template
	 *            The template.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * @param timeout
	 *            The timeout.
	 * @param tags
	 *            The tags.
	 * 
	 * @return boolean True if the query ran successfully.
	 * 
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	public boolean query(IActionInstance action, String template,
			Calendar start, Calendar end, int timeout,
			List<PrimitiveVariantData> tags) throws DataConversionException {

		boolean succeeded = false;
		Map<String, String> params = null;
		Map<String, String> queryParams = new HashMap<String, String>();
		boolean SqlTransactionAction = false;
		int size = -1;

		try {
			initializeTemplates(action, template, null, start, end);
			params = buildingQuery(action, template, null, start, end, 0, 0,
					"text/xml", tags);

			// Template values go in first so that the built parameters overwrite any template
			// property with the same key.
			queryParams.putAll(queryTemplateValues);

			queryParams.putAll(params);

			size = action.getTransactionInstance().getAllAccompanimentData()
					.size();

			// an SQL transaction in this transaction disables the cached path
			for (int i = 0; i < size; i++) {
				// The SQL transaction type is matched by its class name, so a subclass of it does
				// not switch this query away from the cached path.
				if (action.getTransactionInstance().getAllAccompanimentData()
						.get(i).getClass()
						.getName().equals("com.sap.xmii.bls.executables.actions.illuminator.SQLTransactionAccompanimentData")) {
					SqlTransactionAction = true;
					break;
				}
			}

			// The cached service path is taken only when no SQL transaction data exists, the
			// merged parameters mark the query as cachable, and both StartDate and EndDate are
			// present and empty; a missing StartDate or EndDate key sends the query down the
			// regular path.
			if (!SqlTransactionAction
					&& (ConversionUtil.safeStringToBoolean(
							queryParams.get("IsCachable"), false) == true)
					&& "".equals(queryParams.get("StartDate"))
					&& "".equals(queryParams.get("EndDate"))) {

				succeeded = runThroughIlluminatorService(action, template,
						start, end, tags, timeout);

			} else {
				succeeded = runQuery(action, queryParams, timeout);
			}

		} catch (Exception e) {
			action.log(LogLevel.ERROR, "Unable to set result: " + e.getMessage(), e);
		}

		return succeeded;
	}

	/**
	 * Executes a SPC query and sets the action output accordingly.
	 * 
	 * @param action
	 *            The Action.
	 * @param query
	 *            The query.
	 * @param display
	 *            The display.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * @param timeout
	 *            The timeout.
	 * 
	 * @return boolean True if the query executed successfully.
	 * 
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 */
	public boolean spcQuery(IActionInstance action, String query,
			String display, Calendar start, Calendar end, int timeout)
			throws DataConversionException, InvalidVariableException {

		boolean succeeded = false;
		String request, errorMessage = "";
		XMLDataType result = null;

		int upperAlarmCount = 0;
		int lowerAlarmCount = 0;

		Element eFatalError;

		int nStat = -1;
		int nStats;

		try {
			initializeTemplates(action, query, display, start, end);
			request = buildQuery(action, query, display, start, end, 0, 0,
					"text/xml", null);

			result = getRequest(action, request, this.servlet, timeout);

			// check the result to see if it succeeded
			eFatalError = XMLHandler.getElementByTagName(result.getDocument()
					.getDocumentElement(), "FatalError");
			if (eFatalError == null) {
				// fetch the statistics
				NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(result.getDocument());

				// upper alarms
				if (nlRowsets.getLength() >= 3) {
					NodeList nlUpperAlarms = IllumXmlUtilities.getRowsFromRowset(
							(Element) nlRowsets.item(2));
					upperAlarmCount = nlUpperAlarms.getLength();
				}

				// lower alarms
				if (nlRowsets.getLength() >= 6) {
					NodeList nlLowerAlarms = IllumXmlUtilities.getRowsFromRowset(
							(Element) nlRowsets.item(5));
					lowerAlarmCount = nlLowerAlarms.getLength();
				}

				// basic statistics
				NodeList nlStatsRows = null;
				if (nlRowsets.getLength() > 0) {
					Element eStatsRowset = (Element) nlRowsets.item(0);
					nlStatsRows = IllumXmlUtilities.getRowsFromRowset(eStatsRowset);
				}

				Element eRow;
				String sName, sValue;
				double dValue;

				if (nlStatsRows != null) {
					nStats = nlStatsRows.getLength();

					// Each statistics row sets an action output named by its NAME column to its
					// VALUE parsed as a double.
					for (nStat = 0; nStat < nStats; nStat++) {
						eRow = (Element) nlStatsRows.item(nStat);

						sName = XMLHandler.getElementValueByTagName(eRow,
								"NAME");
						sValue = XMLHandler.getElementValueByTagName(eRow,
								"VALUE");

						dValue = DataTypes.parseDouble(sValue);
						action.setActionResult(sName, dValue);
					}
				}

				succeeded = true;
			} else {
				errorMessage = XMLHandler.getNodeValue(eFatalError);
			}

		} catch (Exception e) {
			errorMessage = "Exception occured in quality query: "
					+ e.getMessage();
			action.log(LogLevel.ERROR, errorMessage);
		}

		// set the action result
		action.setActionResult("UpperAlarmCount", upperAlarmCount);

		action.setActionResult("LowerAlarmCount", lowerAlarmCount);

		// if not other statistics were pulled out,
		// reset all of them to zero
		if (nStat == -1) {
			for (String name : DEFAULT_STATISTIC_NAMES) {
				action.setActionResult(name, 0.0);
			}
		}

		try {
			if (result == null) {
				result = new XMLDataType();
			}

			action.setActionResult("Results", result);
		} catch (InvalidVariableException e) {
			action.log(LogLevel.ERROR, "Unable to set result: " + e.getMessage(), e);
		}

		try {
			action.setActionResult("LastErrorMessage",
					errorMessage);

		} catch (InvalidVariableException e) {
			action.log(LogLevel.ERROR,
					"Unable to set LastErrorMessage: " + e.getMessage(), e);
		}
		return succeeded;
	}

	/**
	 * Draws the chart.
	 * 
	 * Generates an image based on a query and sets the base64 encoded output
	 * onto the "EncodedImage" output of the action.
	 * 
	 * @param charType
	 *            The char type.
	 * @param action
	 *            The Action.
	 * @param query
	 *            The query.
	 * @param display
	 *            The display.
	 * @param start
	 *            The start.
	 * @param end
	 *            The end.
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 * @param format
	 *            The content type.
	 * @param timeout
	 *            The timeout.
	 * 
	 * @return boolean True if the image was generated.
	 * @throws DataConversionException
	 *             Thrown if there is an error trying to convert from one
	 *             variant data type to another.
	 * @throws InvalidVariableException
	 *             Thrown when a value can't be identified by the system.
	 */
	public boolean drawChart(ChartType charType, IActionInstance action,
			String query, String display, Calendar start, Calendar end,
			int width, int height, String format, int timeout)
			throws InvalidVariableException, DataConversionException {
		boolean succeeded = false;
		String request;
		String encodedImage = "";

		try {
			initializeTemplates(action, query, display, start, end);
			request = buildQuery(action, query, display, start, end, width,
					height, format, null);

			LocalServiceConnection conn = action.getLocalServiceConnection();
			conn.setReadTimeout(timeout * 1000);

			byte[] bImage = ServletRunner.run(conn.getRequest(), charType.getServlet(),
					request);

			// The image bytes are Base64 encoded; the output is set only on success, so a failure
			// leaves the previous EncodedImage in place.
			encodedImage = new String(Base64Util.encode(bImage), "UTF-8");
			succeeded = true;

		} catch (Exception e) {
			action.log(LogLevel.ERROR, "Error occured in chart action: " + e.getMessage(),
					e);
		}

		if (succeeded) {
			action.setActionResult("EncodedImage", encodedImage);
		}

		return succeeded;
	}

	@Override
	public void dispose() {
	}

	@Override
	public String getUniqueId() {
		return GUID;
	}

	@Override
	public Named cloneNamed() {
		// Cloning returns this same instance, so every clone shares this state.
		return this;
	}

	/**
	 * Gets the name of the action.
	 * 
	 * @return String The name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * This builds the same parameters as buildQuery, but returns the map instead of an encoded
	 * string and adds TransactionId.
	 */
	private Map<String, String> buildingQuery(IActionInstance action,
			String queryTemplate, String displayTemplate, Calendar start,
			Calendar end, int width, int height, String format,
			List<PrimitiveVariantData> tags) {
		Map<String, String> params = new TreeMap<String, String>();

		boolean actionDebug = action.isLevelActive(LogLevel.DEBUG);
		if (actionDebug) {			
			action.log(LogLevel.DEBUG, "Building query string.");
		}
		
		try {
			boolean modeList = false;
			boolean noServer = true;

			// set the configured values once so we don't have to keep looking
			// them up all the time

			initializeConfiguration(action);

			Map<VariableName, VariantData> parameters = action.getActionVariableMap();
			
			if (actionDebug) {
				action.log(LogLevel.DEBUG, "Adding standard parameters.");
			}

			params.put("Content-Type", format);
			if (width > 0) {
				params.put("Width", Integer.toString(width));
			}
			if (height > 0) {
				params.put("Height", Integer.toString(height));
			}

			if (actionDebug) {
				action.log(LogLevel.DEBUG, "Adding special case parameters.");
			}
			resolveSDandEDandFormat(parameters, params);

			if (actionDebug) {
				action.log(LogLevel.DEBUG, "Adding action parameters.");
			}
			Set<String> linkedValues = new HashSet<String>();

			for (Map.Entry<VariableName, VariantData> parameter : parameters
					.entrySet()) {
				String key = parameter.getKey().name;
				if (key != null && !key.equals("")
						&& !IGNORED_PARAMS.contains(key)) {
					VariantData var = parameter.getValue();
					boolean wasLinked = false;
					if (var instanceof IllumQueryTemplateVariantData) {
						IllumQueryTemplateVariantData templateValue = (IllumQueryTemplateVariantData) var;
						wasLinked = templateValue.isLinkValue();
						if (wasLinked) {
							linkedValues.add(key);
						}
					}
					if (var != null && !var.isNull() && wasLinked) {
						boolean process = true;
						String value = var.stringValue();
						// this check prevents the query from resetting a value
						// mimicking the template properties
						if (queryTemplateValues != null) {
							String tempValue = queryTemplateValues.get(key);

							if (tempValue == null || !tempValue.equals(value)) {
								if (value != null && value.length() > 0) {
									process = false;

									// skip this sort of effect
									if (!(action.containsActionVariable(key))) {
										action.setActionResult(key, value);
									} else if (!key
											.equals("Results")) {
										process = true;
									}
								}
							}
						}
						if (displayTemplateValues != null) {
							String tempValue = displayTemplateValues.get(key);

							if (tempValue == null || !tempValue.equals(value)) {
								if (value != null && value.length() > 0) {
									process = false;

									// skip this sort of effect
									if (!(action.containsActionVariable(key))) {
										action.setActionResult(key, value);
									} else if (!key
											.equals("Results")) {
										process = true;
									}
								}
							}
						}

						if (process) {
							if (key.equalsIgnoreCase("SERVER")) {
								noServer = false;
							} else if (key.equalsIgnoreCase("MODE")
									&& value.equalsIgnoreCase("MODELIST")) {
								modeList = true;
							}
							params.put(key, value);
						}
					}
				}
			}

			List tagList = null;
			if (tags != null && tags.size() > 0) {
				if (actionDebug) {				
					action.log(LogLevel.DEBUG, "Adding tag list parameter.");
				}			
				tagList = new ArrayList<String>();
				String tagName = TAG_LIST_PARAM_NAME + ".";
				int count = 1;
				boolean isFirst = true;

				for (PrimitiveVariantData val : tags) {
					if (val != null) {
						try {
							String sVal = val.stringValue();

							params.put(tagName + String.valueOf(count), sVal);
							tagList.add(tagName + String.valueOf(count));
							count++;
						} catch (DataConversionException e) {
							action.log(LogLevel.ERROR,
									"Could not parse part of the tag list parameter.",
									e);
						}
					} else {
						action.log(LogLevel.ERROR,
								"Could not parse part of the tag list parameter, due to null.");
					}
				}
			}

			if (actionDebug) {				
				action.log(LogLevel.DEBUG, "Adding configuration parameters.");
			}

			if (configuredValues != null) {
				for (Map.Entry<String, String> item : configuredValues
						.entrySet()) {
					if (item != null) {
						boolean process = false;
						String key = item.getKey();

						// don't pull the linked values
						if (!linkedValues.contains(key)
								&& !IGNORED_PARAMS.contains(key)) {
							if (!params.containsKey(key)) {
								// the configuration value is not set, add it
								process = true;
							} else {
								// check if the configuration value is actually
								// being overridden by a previous field
								if (queryTemplateValues.containsKey(key)
										&& tagList != null
										&& !tagList.contains(key)) {
									String val = queryTemplateValues.get(key);

									if (val == null
											|| (val != null && !val.equals(item
													.getValue()))) {
										// the query template value is not
										// initialized or the values do not match
										process = true;
									}
								}
							}
						}

						if (process) {
							String value = item.getValue();
							if (key.equalsIgnoreCase("SERVER")) {
								noServer = false;
							} else if (key.equalsIgnoreCase("MODE")
									&& value.equalsIgnoreCase("MODELIST")) {
								modeList = true;
							}
							params.put(key, value);
						}
					}
				}
			}

			if (actionDebug) {			
				action.log(LogLevel.DEBUG, "Adding template parameters.");
			}
			/*
			 * finally add the templates: use the provided query template; if
			 * none was provided and a mode list is requested without a server,
			 * fall back to the default template of the query type
			 */
			if (!StringUtil.isNullOrEmpty(queryTemplate)) {
				params.put("QueryTemplate", queryTemplate);
			} else if (modeList && noServer) {
				params.put("QueryTemplate",
						queryType.getDefaultTemplateName());
			}
			if (!StringUtil.isNullOrEmpty(displayTemplate)) {
				params.put("DisplayTemplate", displayTemplate);
			}
			// TransactionId is added after all other parameters, so it always replaces any user or
			// configured value with that key.
			params.put("TransactionId", ""
					+ action.getTransactionInstance().getTransactionId());
		} catch (Exception ex) {
			if (action.isLevelActive(LogLevel.ERROR)) {
				action.log(LogLevel.ERROR, "Error trying to create query URL", ex);
			}
		}

		for (Map.Entry<String, String> parameter : params.entrySet()) {
			if (action.containsActionVariable(parameter.getKey())) {
				VariantData value = null;
				try {
					value = action.getActionVariable(parameter.getKey());
				} catch (InvalidVariableException e) {
					if (action.isLevelActive(LogLevel.ERROR)) {
						action.log(LogLevel.ERROR,
								"Unable to get value: " + parameter.getKey(), e);
					}
				}
				if (value != null && !value.equals(parameter.getValue())) {
					try {
						action.setActionResult(parameter.getKey(),
								parameter.getValue());
					} catch (InvalidVariableException e) {
						if (action.isLevelActive(LogLevel.ERROR)) {
							action.log(LogLevel.ERROR,
									"Unable to get value: " + parameter.getKey(),
									e);
						}
					} catch (DataConversionException e) {
						if (action.isLevelActive(LogLevel.ERROR)) {
							action.log(LogLevel.ERROR,
									"Unable to get value: " + parameter.getKey(),
									e);
						}
					}
				}
			}
		}

		return params;
	}

	/**
	 * The service path posts the encoded request to the servlet and reports success only when the
	 * response has no /Rowsets/FatalError.
	 */
	private boolean runThroughIlluminatorService(IActionInstance action,
			String template, Calendar start, Calendar end,
			List<PrimitiveVariantData> tags, int timeout) throws Exception {
		boolean succeeded = false;
		String request;
		String errorMessage = "";
		XMLDataType result = null;
		String errorText = null;

		request = buildQuery(action, template, null, start, end, 0, 0,
				"text/xml", tags);

		result = getRequest(action, request, this.servlet, timeout);

		// check the document
		if (result.getDocument() != null) {
			try {

				XPathEvaluator eval = new XPathEvaluator(
						result.getDocument());

				// check the result to see if it succeeded
				Node eFatalError = eval.select("/Rowsets/FatalError");
				if (eFatalError == null) {
					// no fatal error, check for messages
					NodeList messages = eval
							.selectList("/Rowsets/Messages/Message");
					if (messages != null) {
						for (int m = 0; m < messages.getLength(); m++) {
							action.log(LogLevel.INFO,
									XMLHandler.getNodeValue(messages.item(m)));
						}
					}
					succeeded = true;
				} else {
					// there was a fatal error
					errorMessage = XMLHandler.getNodeValue(eFatalError);
					action.log(LogLevel.ERROR, errorMessage);
				}

				// register old error
				Element eError = IllumXmlUtilities.getFatalErrorFromDocument(result.getDocument());
				if (eError != null) {
					errorText = XMLHandler.getNodeValue(eError);
				}

			} catch (Exception e) {
				errorMessage = e.getMessage();
				action.log(LogLevel.ERROR, errorMessage);
			}

			try {
				action.setActionResult("LastErrorMessage",
						errorMessage);
			} catch (InvalidVariableException e) {
				action.log(LogLevel.ERROR,
						"Unable to set LastErrorMessage: " + e.getMessage(), e);
			}

			try {

				action.setActionResult("Results", result);
			} catch (Exception e) {
				action.log(LogLevel.ERROR, "Unable to set result: " + e.getMessage(),
						e);
			}
		} else {

			try {
				if (result == null) {
					result = new XMLDataType();
				}
				action.setActionResult("Results", result);
			} catch (InvalidVariableException e) {
				action.log(LogLevel.ERROR, "Unable to set result: " + e.getMessage(),
						e);
			}
		}

		return succeeded;

	}

	private boolean runQuery(IActionInstance action,
			Map<String, String> params, int timeout) {

		String content = "";
		Document doc = null;
		boolean success = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		String errorMessage = "";
		XMLDataType result = null;
		String errorText = null;

		try {
			try {
				// When SQLTransaction names transaction data, the query reuses its connection and
				// statement.
				VariantData transactionName = action.getActionVariable("SQLTransaction");

				if (transactionName != null
						&& transactionName.stringValue() != null
						&& !transactionName.stringValue().isEmpty()) {

					SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData) action
							.getAccompanimentData(transactionName
									.stringValue());

					if (data != null) {
						SQLConnectionInfo info = data.getInfo();
						conn = info.getConnection();
						stmt = info.getStatement();
					}
				}

			} catch (InvalidVariableException e) {
				action.log(LogLevel.DISABLE,
						"Unable to get variable SQLTransaction: "
								+ e.getMessage());
			}

			ByteArrayOutputStream clientSend = new ByteArrayOutputStream();

			InputParams parameters = new InputParams(params);
			QueryData data = new QueryData(parameters, clientSend);
			data.setRequest(action.getLocalServiceConnection().getRequest());
			data.setConnection(conn);
			data.setStatement(stmt);
			if (data.getBuilder() instanceof XMLBuilder) {
				((XMLBuilder) data.getBuilder()).configureTransformForQueryEngine();
			}
			data.setServiceConnection(action.getLocalServiceConnection());
			
			// Aggregate, ETC and tag queries get a mock response, presumably because the query
			// writes output through one.
			if (queryType != null && (queryType.equals(QueryType.AGGREGATE) || queryType.equals(QueryType.ETC) || queryType.equals(QueryType.TAG))) {
				MockHttpServletResponse response = new MockHttpServletResponse();
				data.setResponse(response);
			}
			
			QueryTimes queryTimes = TimeEngine.run(new TimeParams(data));
			// check process time
			data.setQueryTimes(queryTimes);

			String serverName = params.get("Server");

			// Server falls back to the action variable when the request parameters do not name
			// one.
			if (StringUtil.isNullOrEmpty(serverName)) {
				serverName = action.getActionVariable("Server").stringValue();
			}

			if (timeout > 0) {
				// With a positive timeout, the query runs on a pooled thread and waits at most
				// that many seconds; a timeout becomes a generic exception.
				Future<?> f = ServiceConnectionManager.execute(
						new RunQueryRunnable(serverName, data, action.getUser()),

						timeout * 1000);

				try {
					f.get(timeout, TimeUnit.SECONDS);
					success = true;
				} catch (RejectedExecutionException e) {
					throw e;
				} catch (InterruptedException e) {
					throw e;
				} catch (ExecutionException e) {
					// The cause is rethrown so that the log shows the query's own error, not the
					// wrapper.
					throw e.getCause();
				} catch (TimeoutException e) {
					throw new Exception(
							"Response timed out, request terminated");
				}
			} else {
				QueryEngine.run(serverName, data, action.getUser());
				// Without a timeout, success here depends on a transaction connection; later
				// parsing of the output can still set it.
				if (conn != null) {
					success = true;
				}
			}

			// The statement the engine used is saved back to the transaction so later actions in
			// the same transaction reuse it.
			stmt = data.getStatement();
			if (stmt != null) {
				try {
					VariantData transactionName = action
							.getActionVariable("SQLTransaction");

					if (transactionName != null
							&& transactionName.stringValue() != null
							&& !transactionName.stringValue().isEmpty()) {
						SQLTransactionAccompanimentData trxData = (SQLTransactionAccompanimentData) action
								.getAccompanimentData(transactionName
										.stringValue());

						if (trxData != null) {
							SQLConnectionInfo info = trxData.getInfo();
							info.setStatement(stmt);
						}
					}
				} catch (InvalidVariableException e) {
					action.log(LogLevel.DISABLE,
							"Unable to get variable SQLTransaction: "
									+ e.getMessage());
				}
			}
			content = clientSend.toString("UTF-8");
			// check the current status
			if (!StringUtil.isNullOrEmpty(content)) {
				doc = XMLHandler.createDocument(content);
				if (doc != null) {
					try {
						Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
						if (eError != null) {
							errorText = XMLHandler.getNodeValue(eError);
						}

					} catch (Exception e) {
						errorMessage = e.getMessage();
						action.log(LogLevel.ERROR, errorMessage);
					}

					try {
						action.setActionResult("LastErrorMessage",
								errorMessage);
					} catch (InvalidVariableException e) {
						if (action.isLevelActive(LogLevel.ERROR)) {
							action.log(LogLevel.ERROR,
									"Unable to set LastErrorMessage: "
											+ e.getMessage(), e);
						}
					}

				} else {

					// create default parameters
					try {
						result = new XMLDataType();
						result.setXmlDocumentContent(content);
						action.setActionResult("Results", result);
					} catch (InvalidVariableException e) {
						if (action.isLevelActive(LogLevel.ERROR)) {
							action.log(LogLevel.ERROR,
									"Unable to set result: " + e.getMessage(), e);
						}
					}
				}

				// When the content does not parse, doc is null here; the resulting error is caught
				// below and logged as the error message.
				XPathEvaluator eval = new XPathEvaluator(doc);

				// check the result to see if it succeeded
				Node eFatalError = eval.select("/Rowsets/FatalError");
				if (eFatalError == null) {
					// no fatal error, check for messages
					NodeList messages = eval.selectList("/Rowsets/Messages/Message");
					if (messages != null) {
						for (int m = 0; m < messages.getLength(); m++) {
							action.log(LogLevel.INFO,
									XMLHandler.getNodeValue(messages.item(m)));
						}
					}
					success = true;
				} else {
					// there was a fatal error
					success = false;
					errorMessage = XMLHandler.getNodeValue(eFatalError);
					action.log(LogLevel.ERROR, errorMessage);
				}

				// register old error
				Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
				if (eError != null) {
					errorText = XMLHandler.getNodeValue(eError);
				}

			}

		} catch (Throwable e) {
			errorMessage = e.getMessage();
			action.log(LogLevel.ERROR, errorMessage);
		}

		try {

			// Results is always set, built from the raw content if nothing earlier set it, so the
			// output exists even after a failure.
			if (result == null) {
				result = new XMLDataType();
				result.setXmlDocumentContent(content);
			}
			action.setActionResult("Results", result);
		} catch (InvalidVariableException e) {
			action.log(LogLevel.ERROR,
					"Unable to set result: " + e.getMessage(), e);
		} catch (DataConversionException e) {
			action.log(LogLevel.ERROR,
					"Unable to set result: " + e.getMessage(), e);
		}
		try {
			action.setActionResult("LastErrorMessage",
					errorMessage);
		} catch (InvalidVariableException e) {
			action.log(LogLevel.ERROR,
					"Unable to set LastErrorMessage: " + e.getMessage(), e);
		} catch (Exception ex) {
			action.log(LogLevel.ERROR, "Error trying to run query", ex);
		}

		return success;

	}

	/**
	 * The inner class carries the query arguments to the pooled thread; it holds the QueryData
	 * object itself, so the output written there is visible to runQuery.
	 */
	class RunQueryRunnable implements Runnable {
		String serverName;
		QueryData data;
		User user;

		public RunQueryRunnable(String serverName, QueryData data, User user) {
			this.serverName = serverName;
			this.data = data;
			this.user = user;
		}

		@Override
		public void run() {
			QueryEngine.run(serverName, data, user);
		}
	}
}
