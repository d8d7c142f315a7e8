/*
 * Registers Illuminator query actions and one column-map action with the BLS action framework
 * through annotations. Each query kind pairs an initializer, named in @ActionInitialization, with
 * an annotated action method. The initializer attaches an IllumQueryAccompanimentData built for
 * its QueryType and the "Illuminator" servlet. The action method later looks that data up under
 * the action's own name and passes it the run-time inputs, so without the initializer the action
 * finds nothing and returns false. The SQL, MDO and KPI actions also publish the server of a named
 * SQL transaction, and the column map copies row values into outputs named after query result
 * nodes.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorAggregateQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorAlarmQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorCatalogQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorKPIQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorMDOQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorMap;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorOLAPQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorPCoQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorSQLQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorTagQueryObject;
import com.sap.xmii.xacute.actions.illuminator.queries.IlluminatorXMLQueryObject;

import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines SAP XMII Illuminator query actions.
 */
public class IlluminatorQueryActions {
	public static final String TAG_QUERY_ACTION_NAME = "IlluminatorTagQueryObject";
	public static final String SQL_QUERY_ACTION_NAME = "IlluminatorSQLQueryObject";
	public static final String XML_QUERY_ACTION_NAME = "IlluminatorXMLQueryObject";
	public static final String ALARM_QUERY_ACTION_NAME = "IlluminatorAlarmQueryObject";
	public static final String OLAP_QUERY_ACTION_NAME = "IlluminatorOLAPQueryObject";
	public static final String AGGREGATE_QUERY_ACTION_NAME = "IlluminatorAggregateQueryObject";
	public static final String MDO_QUERY_ACTION_NAME = "IlluminatorMDOQueryObject";
	public static final String PCO_QUERY_ACTION_NAME = "IlluminatorPCoQueryObject";
	public static final String ETC_QUERY_ACTION_NAME = "IlluminatorCatalogQueryObject";

	////////////////////////////////////////////////////////////////////
	// Common
	////////////////////////////////////////////////////////////////////

	private static void queryInitialization(QueryType type, IActionInstance action, String template, Calendar start, Calendar end, int timeout, String servlet) throws Exception {
		// The timeout is not stored here; each action method passes its own timeout when it runs
		// the query.
		action.setAccompanimentData(new IllumQueryAccompanimentData(action, type, template, start, end, servlet), true);
	}

	/**
	 * Runs the query without a tag list.
	 *
	 * @param action
	 * @param template
	 * @param start
	 * @param end
	 * @param timeout
	 * @return true if query succeeded
	 */
	private static boolean query(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws DataConversionException {
		// A null tag list means no tags are forwarded; only the tag and catalog actions supply
		// one.
		return query(action, template, start, end, timeout, null);
	}

	private static boolean query(IActionInstance action, String template, Calendar start, Calendar end, int timeout, List<PrimitiveVariantData> tags) throws DataConversionException {
		// Stays false, without throwing, when the action is null, when nothing is stored under its
		// name, or when the stored data is of another type.
		boolean result = false;

		if (action != null) {
			String name = action.getName();

			// The lookup key is the action's name, so this finds only data stored under that name
			// during initialization.
			if (action.containsAccompanimentData(name)) {
				IAccompanimentData accompData = action.getAccompanimentData(name);
				if (accompData instanceof IllumQueryAccompanimentData) {
					IllumQueryAccompanimentData illumQuery = (IllumQueryAccompanimentData) accompData;
					// The template, time range, timeout and tags come from the inputs at run time,
					// not from the values seen at initialization.
					result = illumQuery.query(action, template, start, end, timeout, tags);
				}
			}
		}

		return result;
	}

	////////////////////////////////////////////////////////////////////
	// Tag Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryTag(IActionInstance action, String template, Calendar start, Calendar end, int timeout, List<PrimitiveVariantData> tags) throws Exception {
		// The tag list and timeout are not used at initialization; tags reach the query only
		// through tagQuery.
		queryInitialization(QueryType.TAG, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * Tag query: QueryStartDate and QueryEndDate are marked populateIfNeeded = false, Timeout
	 * defaults to 60, and the outputs are an XML Results document and a LastErrorMessage string.
	 */
	@Action(name = TAG_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorTagQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryTag")
	@MimicLegacyConfiguration(actionClass = IlluminatorTagQueryObject.class)
	public static boolean tagQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout,
	                               @Input(name = "TagList") List<PrimitiveVariantData> tags
	) throws DataConversionException {
		// Returns the result reported by the accompaniment data, or false when initialization
		// stored none of the expected type.
		return query(action, template, start, end, timeout, tags);
	}

	////////////////////////////////////////////////////////////////////
	// ETC Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryETC(IActionInstance action, String template, Calendar start, Calendar end, int timeout, List<PrimitiveVariantData> tags) throws Exception {
		// QueryType.ETC maps to the "CatalogQuery" default template.
		queryInitialization(QueryType.ETC, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * Catalog query takes the same inputs as the tag query, including the tag list, which it
	 * forwards as well.
	 */
	@Action(name = ETC_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorETCQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryETC")
	@MimicLegacyConfiguration(actionClass = IlluminatorCatalogQueryObject.class)
	public static boolean etcQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout,
	                               @Input(name = "TagList") List<PrimitiveVariantData> tags
	) throws DataConversionException {
		// The tag list is passed on exactly as in tagQuery.
		return query(action, template, start, end, timeout, tags);
	}

	////////////////////////////////////////////////////////////////////
	// SQL Query actions
	////////////////////////////////////////////////////////////////////

	public static void querySql(IActionInstance action, String template, Calendar start, Calendar end, int timeout, String transaction) throws Exception {
		// The SQLTransaction input is ignored at initialization and used only when the action
		// runs.
		queryInitialization(QueryType.SQL, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * SQL Query. Publishes the server and name of a known SQL transaction
	 * before running the query.
	 */
	@Action(name = SQL_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "querySql")
	@MimicLegacyConfiguration(actionClass = IlluminatorSQLQueryObject.class)
	public static boolean sqlQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout,
	                               @Input(name = "SQLTransaction") String transaction) throws DataConversionException {
		// The transaction name doubles as the accompaniment-data key, and the cast expects the
		// data stored under it to be a SQLTransactionAccompanimentData.
		if (action.containsAccompanimentData(transaction)) {
			SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData) action.getAccompanimentData(transaction);
			// An InvalidVariableException is swallowed so the query still runs; if setting
			// "Server" throws, "SQLTransaction" is not set either.
			try {
				action.setActionResult("Server", data.getServer());
				action.setActionResult("SQLTransaction", transaction);
			} catch (InvalidVariableException e) {
				// Ignore this
			}
		}
		// Runs with no tag list, whether or not the transaction was found.
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// XML Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryXml(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws Exception {
		// Same setup as the other kinds, keyed to QueryType.XML.
		queryInitialization(QueryType.XML, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * XML Query.
	 *
	 * @param action
	 * @param template
	 * @param start
	 * @param end
	 * @param timeout
	 * @return true if query succeeded
	 */
	@Action(name = XML_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorXMLQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryXml")
	@MimicLegacyConfiguration(actionClass = IlluminatorXMLQueryObject.class)
	public static boolean xmlQuery(IActionInstance action,
								   @Input(name = "QueryTemplate") String template,
								   @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
								   @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
								   @Input(name = "Timeout", defaultValue = "60") int timeout) throws DataConversionException {

		// The result depends only on the data stored at initialization; no transaction or tags are
		// involved.
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// Alarm Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryAlarm(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws Exception {
		// Keyed to QueryType.ALARM; the default template type is "AlarmQuery".
		queryInitialization(QueryType.ALARM, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * Alarm History Query.
	 *
	 * @param action
	 * @param template
	 * @param start
	 * @param end
	 * @param timeout
	 * @return true if query succeeded
	 */
	@Action(name = ALARM_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorAlarmQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryAlarm")
	@MimicLegacyConfiguration(actionClass = IlluminatorAlarmQueryObject.class)
	public static boolean alarmQuery(IActionInstance action,
	                                 @Input(name = "QueryTemplate") String template,
	                                 @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                                 @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                                 @Input(name = "Timeout", defaultValue = "60") int timeout) throws DataConversionException {

		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// OLAP Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryOlap(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws Exception {
		// Keyed to QueryType.OLAP; the default template type is "OLAPQuery".
		queryInitialization(QueryType.OLAP, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * OLAP Query.
	 *
	 * @param action
	 * @param template
	 * @param start
	 * @param end
	 * @param timeout
	 * @return true if query succeeded
	 */
	@Action(name = OLAP_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorOLAPQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryOlap")
	@MimicLegacyConfiguration(actionClass = IlluminatorOLAPQueryObject.class)
	public static boolean olapQuery(IActionInstance action,
	                                @Input(name = "QueryTemplate") String template,
	                                @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                                @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                                @Input(name = "Timeout", defaultValue = "60") int timeout) throws DataConversionException {
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// Tag Aggregate Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryAggregate(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws Exception {
		// Keyed to QueryType.AGGREGATE; as with the other kinds, timeout only matters at run time.
		queryInitialization(QueryType.AGGREGATE, action, template, start, end, timeout, "Illuminator");
	}

	@Action(name = AGGREGATE_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorAggregateQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryAggregate")
	@MimicLegacyConfiguration(actionClass = IlluminatorAggregateQueryObject.class)
	public static boolean aggregateQuery(IActionInstance action,
	                                     @Input(name = "QueryTemplate") String template,
	                                     @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                                     @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                                     @Input(name = "Timeout", defaultValue = "60") int timeout) throws DataConversionException {

		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// Manufacturing Data Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryMdo(IActionInstance action, String template, Calendar start, Calendar end, int timeout, String transaction) throws Exception {
		// As with querySql, the transaction name plays no part at initialization.
		queryInitialization(QueryType.MDO, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * MDO Query. Publishes the server and name of a known SQL transaction
	 * before running the query.
	 */
	@Action(name = MDO_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/MDOQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryMdo")
	@MimicLegacyConfiguration(actionClass = IlluminatorMDOQueryObject.class)
	public static boolean mdoQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout,
	                               @Input(name = "SQLTransaction") String transaction) throws DataConversionException {
		// Same publishing step as sqlQuery: server and transaction name go to the "Server" and
		// "SQLTransaction" outputs when the transaction data exists.
		if (action.containsAccompanimentData(transaction)) {
			SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData) action.getAccompanimentData(transaction);
			try {
				action.setActionResult("Server", data.getServer());
				action.setActionResult("SQLTransaction", transaction);
			} catch (InvalidVariableException e) {
				// Ignore this
			}
		}
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// KPI Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryKPI(IActionInstance action, String template, Calendar start, Calendar end, int timeout, String transaction) throws Exception {
		// Keyed to QueryType.KPI, whose default template type is "KPIQuery".
		queryInitialization(QueryType.KPI, action, template, start, end, timeout, "Illuminator");
	}

	/**
	 * KPI Query. Publishes the server and name of a known SQL transaction
	 * before running the query.
	 */
	@Action(name = "IlluminatorKPIQueryObject", icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IllumKPIQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryKPI")
	@MimicLegacyConfiguration(actionClass = IlluminatorKPIQueryObject.class)
	public static boolean kpiQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout,
	                               @Input(name = "SQLTransaction") String transaction) throws DataConversionException {
		// Same publishing step as sqlQuery and mdoQuery; a failure to set either output is
		// ignored.
		if (action.containsAccompanimentData(transaction)) {
			SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData) action.getAccompanimentData(transaction);
			try {
				action.setActionResult("Server", data.getServer());
				action.setActionResult("SQLTransaction", transaction);
			} catch (InvalidVariableException e) {
				// Ignore this
			}
		}
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// PCO Query actions
	////////////////////////////////////////////////////////////////////

	public static void queryPCo(IActionInstance action, String template, Calendar start, Calendar end, int timeout) throws Exception {
		// Keyed to QueryType.PCO; PCo has no transaction or tag input.
		queryInitialization(QueryType.PCO, action, template, start, end, timeout, "Illuminator");
	}

	@Action(name = PCO_QUERY_ACTION_NAME, icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorPCoQuery.png")
	@Outputs(names = {"Results", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ActionInitialization(initializeMethod = "queryPCo")
	@MimicLegacyConfiguration(actionClass = IlluminatorPCoQueryObject.class)
	public static boolean pcoQuery(IActionInstance action,
	                               @Input(name = "QueryTemplate") String template,
	                               @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
	                               @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
	                               @Input(name = "Timeout", defaultValue = "60") int timeout) throws DataConversionException {

		// Runs with no tag list, like the other single-source queries.
		return query(action, template, start, end, timeout);
	}

	////////////////////////////////////////////////////////////////////
	// Column Map actions
	////////////////////////////////////////////////////////////////////

	@Action(name = "IlluminatorMap", icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorMap.png")
	@MimicLegacyConfiguration(actionClass = IlluminatorMap.class)
	public static void columnMap(IActionInstance action,
	                             @Input(name = "QueryResultsSource") String querySource,
	                             @Input(name = "RowSource") String rowSource) throws BlsException, DataConversionException {
		// VariableName supplies the variable's fully qualified name and, when validXpath is set,
		// an XPath to apply inside its XML value.
		VariableName querySourceVar = new VariableName(querySource);
		VariableName rowSourceVar = new VariableName(rowSource);

		VariantData query = action.getFullyQualifiedVariable(querySourceVar.fullyQualifiedName, true);
		VariantData rows = action.getFullyQualifiedVariable(rowSourceVar.fullyQualifiedName, true);
		NodeList queryNodes = null;

		// Each selected node's name later becomes an output name, so the nodes act as the column
		// list.
		if (querySourceVar.validXpath) {
			// Get the query result nodes
			queryNodes = query.xmlValue().selectNodes(querySourceVar.xpath);
		} else {
			// Without an XPath, every child of every Row is taken, so a result with two rows of
			// Name and Value yields four nodes: Name, Value, Name, Value.
			queryNodes = query.xmlValue().selectNodes("/Rowsets/Rowset/Row/*");
		}

		Node row = null;

		// The row source may point at a Row element or at an element holding one; without an
		// XPath, the root Row element is used.
		if (rowSourceVar.validXpath) {
			row = rows.xmlValue().selectSingleNode(rowSourceVar.xpath);
		} else {
			// Get the Row node
			row = rows.xmlValue().selectSingleNode("/Row");
		}

		// Get the row element
		Element eRow = null;
		// A selected node not named Row is cast to Element and searched for a Row element beneath
		// it.
		if (row != null) {
			if (row.getNodeName().equals("Row")) {
				eRow = (Element) row;
			} else {
				eRow = XMLHandler.getElementByTagName((Element) row, "Row");
			}
		}

		// When either side is missing, no outputs are set and the method returns normally.
		if (queryNodes != null && eRow != null) {
			// Repeated column names set the same output again from the same row element. For
			// example, with row <Row><Name>A</Name><Value>5</Value></Row> and the four nodes
			// above, Name="A" and Value="5" are each written twice.
			for (int i = 0; i < queryNodes.getLength(); i++) {
				// Go through the nodes and set the variables on the front end
				Node metaNode = queryNodes.item(i);
				Element eValue = XMLHandler.getElementByTagName(eRow, metaNode.getNodeName());

				// Columns absent from the row are skipped, leaving their outputs untouched.
				if (eValue != null) {
					String sResult = XMLHandler.getNodeValue(eValue);

					// Set the value to the front end
					action.setActionResult(metaNode.getNodeName(), new VariantData(sResult));
				}
			}
		}
	}
}
