package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.tools.parameterParser.IQueryParameters;

import java.util.TreeMap;

/**
 * Class for replacing parameters in a query.
 */
public class QueryParameters implements IQueryParameters{
	
	/** The query definition with parameters. */
	private String Query;
	
	/**
	 * Array of the constant parameters from the query definition.
	 */
	private String[] ConstantParameters = {"[TagName]", "[Mask]", "[Group]"};

	/** Name of the current tag being processed. */
	private String currentTag;

	// Some additional constants.
	/** Maximum number of parameters to be passed. (Param.1 to Param.32) */
	private final int MAX_PARAMS = 32;

	/**
	 * Array of String values of parameters passed before execution.
	 */
	private String[] strParamValues;

	/** Flag to quickly indicate whether there were any parameters passed. */
	private boolean bHadParams;

	/** Values of the constant parameters, by their place in the query definition. */
	private TreeMap<Integer, String> constantValues = new TreeMap<Integer, String>();
	
	/**
	 * Empty constructor.
	 */
	public QueryParameters(){
		// Instantiate the array that is used for storing parameters.
		strParamValues = new String[MAX_PARAMS];
		
		// Set default flags
		bHadParams = false;
	}

	/**
	 * Constructor that accepts the input parameters and query definition. The
	 * input parameters are processed and stored in the correct order.
	 * 
	 * @param input
	 *            The InputParams object containing all input parameters.
	 *            The [TagName] constant takes the name of the current tag.	 
	 *            
	 */
	public QueryParameters(InputParams input, String Query) {
		this();
		this.Query = Query;
		processInput(input);
	}

	/**
	 * Constructor that accepts the input parameters, tag and query definition.
	 * The input parameters are processed and stored in the correct order.
	 * 
	 * @param input
	 *            The InputParams object containing all input parameters.
	 *            The [TagName] constant takes the name of the current tag.
	 * @param tag
	 *            The name of the tag. The tag is not included in the Parameters object and should 
	 *            be passed for the [TagName] constant.
	 *            
	 */
	public QueryParameters(InputParams input, String Query, String tag) {
		this();
		this.Query = Query;
		currentTag = tag;
		processInput(input);
	}
	
	/**
	 * Gets the query with substituted parameters.
	 * 
	 * @return String containing the processed query.
	 */
	public String getQuery() {
		return Query;
	}

	/**
	 * Checks whether any parameters were passed.
	 * 
	 * @return true if any parameters were passed, false otherwise.
	 */
	public boolean hasParams() {
		return bHadParams;
	}

	/**
	 * Returns an array of all passed parameters in the correct order by
	 * the parameter name. If there is no corresponding value in Parameters 
	 * object, an empty string is returned.
	 * 
	 * @return array of Strings containing parameter values.
	 */
	public String[] getParams() {
		return strParamValues;
	}

	/**
	 * Returns the values of the constant parameters in the order of their "?" in the query.
	 * 
	 * @return array of Strings to bind to the query.
	 */
	public String[] getConstantValues() {
		return constantValues.values().toArray(new String[constantValues.size()]);
	}

	/**
	 * Strips the brackets from a [Name] constant
	 */
	private String stripBrackets(String input) {
		String stemp = LHUtilFunctions.stringReplace(input, "]", "");
		return LHUtilFunctions.stringReplace(stemp, "[", "");
	}

	/**
	 * Function that performs the population of the Parameters object itself.
	 * 
	 * @param input
	 *            The InputParams object containing all input parameters.
	 */
	public void processInput(InputParams input) {
		String curname;
		String replacementParam;
		String value;
		int i;
		int length;

		// First take care of the constant parameters such as [TagName] and [Mask]: each becomes
		// a "?" (with the quotes around it) whose value is bound when the query runs.
		String given = Query;
		length = ConstantParameters.length;
		// For all constant query parameters, check to see if they were passed
		// and set corresponding values.
		for (i = 0; i < length; i++) {
			replacementParam = ConstantParameters[i];
			// [TagName] parameter is not included in the Parameters object.
			if (!replacementParam.equalsIgnoreCase("[TagName]")) {
				value = input.getParameter(stripBrackets(replacementParam));
			}
			else {
				value = currentTag;
			}
			if (value == null) {
				value = "";
			}
			for (int at = given.indexOf(replacementParam); at >= 0; at = given.indexOf(replacementParam, at + 1)) {
				constantValues.put(Integer.valueOf(at), value);
			}
			Query = LHUtilFunctions.stringReplace(LHUtilFunctions.stringReplace(Query,
					"'" + replacementParam + "'", "?"), replacementParam, "?");

		}

		// Store arbitrary parameters.
		// Parameters will be stored in the strParamValues array in correct order.
		for (i = 0; i < MAX_PARAMS; i++) {
			curname = "Param." + (i + 1);

			strParamValues[i] = input.getParameter(curname);
			if (strParamValues[i] == null) {
				strParamValues[i] = "";
			} else {
				bHadParams = true;
			}
		}
	}
}
