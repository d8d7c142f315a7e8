/*
 * Turns an XML result document into odata4j entity graphs. buildResponse drives the full
 * conversion. It uses buildSimpleRowsetsProperties for the root attributes, fatal error and
 * messages, and buildColumnsAndRowsProperties for the rowsets that IllumXmlUtilities finds. Each
 * Rowset entity links inline to its Column and Row entities, and each column's SQLDataType decides
 * the OData type of that column's row values. buildColumnsAndRowsProperties can also be called
 * alone with order-by expressions, which are compiled into a sort XSL and applied to the document
 * first. The five entity set builders given to the constructor are the only instance state, and
 * one is built again for each entity created.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.xml.SortFilterXSL;
import com.sap.xmii.bls.executables.actions.xml.SortFilterXSLCreator;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmSimpleType;
import org.odata4j.expression.AndExpression;
import org.odata4j.expression.BinaryCommonExpression;
import org.odata4j.expression.BinaryLiteral;
import org.odata4j.expression.BoolCommonExpression;
import org.odata4j.expression.BooleanLiteral;
import org.odata4j.expression.ByteLiteral;
import org.odata4j.expression.CommonExpression;
import org.odata4j.expression.DateTimeLiteral;
import org.odata4j.expression.DateTimeOffsetLiteral;
import org.odata4j.expression.DecimalLiteral;
import org.odata4j.expression.DoubleLiteral;
import org.odata4j.expression.EntitySimpleProperty;
import org.odata4j.expression.EqExpression;
import org.odata4j.expression.Expression;
import org.odata4j.expression.GeExpression;
import org.odata4j.expression.GtExpression;
import org.odata4j.expression.GuidLiteral;
import org.odata4j.expression.Int64Literal;
import org.odata4j.expression.IntegralLiteral;
import org.odata4j.expression.LeExpression;
import org.odata4j.expression.LiteralExpression;
import org.odata4j.expression.LtExpression;
import org.odata4j.expression.NeExpression;
import org.odata4j.expression.NullLiteral;
import org.odata4j.expression.OrderByExpression;
import org.odata4j.expression.SByteLiteral;
import org.odata4j.expression.SingleLiteral;
import org.odata4j.expression.StringLiteral;
import org.odata4j.expression.TimeLiteral;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no per-request data, so one instance can convert many documents with the same entity sets.
 */
public class IlluminatorODataResponseBuilder {
	private static final Logger LOG = new Logger(IlluminatorODataResponseBuilder.class,LogCategory.ILLUMINATOR);

	/**
	 * Entity set for the single top-level entity that buildResponse returns.
	 */
	private EdmEntitySet.Builder entityTypeSet;

	/**
	 * Entity set used for every Column entity, one per Column node of a rowset.
	 */
	private EdmEntitySet.Builder columnEntityTypeSet;

	/**
	 * Entity set used for every Row entity, keyed by RowId.
	 */
	private EdmEntitySet.Builder rowEntityTypeSet;

	/**
	 * Entity set used for every Rowset entity, keyed by the caller's key plus RowsetId.
	 */
	private EdmEntitySet.Builder rowsetEntityTypeSet;

	/**
	 * Entity set used for every message entity linked under Messages.
	 */
	private EdmEntitySet.Builder messageEntityTypeSet;

	/**
	 * Key value substituted when the caller supplies none, so the entity keys always hold a
	 * non-empty value.
	 */
	private static String DYNAMIC_QUERY = "MII_DYNAMIC_QUERY";

	/**
	 * Only stores the builders; nothing is built until a response is requested.
	 */
	public IlluminatorODataResponseBuilder(EdmEntitySet.Builder entityTypeSet, EdmEntitySet.Builder columnEntityTypeSet, EdmEntitySet.Builder rowEntityTypeSet, EdmEntitySet.Builder rowsetEntityTypeSet, EdmEntitySet.Builder messageEntityTypeSet) {

		this.entityTypeSet = entityTypeSet;

		this.columnEntityTypeSet = columnEntityTypeSet;

		this.rowEntityTypeSet = rowEntityTypeSet;

		this.rowsetEntityTypeSet = rowsetEntityTypeSet;

		this.messageEntityTypeSet = messageEntityTypeSet;
	}

	/**
	 * builds an entity set for a given document and key, returns a list of rowsets
	 */
	public List<OEntity> buildResponse(Document doc, String keyName, String keyValue, Integer offset) {
		// An empty or null key value would leave the key maps without a usable value, so the fixed
		// dynamic-query name is used instead.
		if (StringUtil.isNullOrEmpty(keyValue)) {
			keyValue = DYNAMIC_QUERY;
		}
		// The offset only shifts the RowId in Row entity keys; a null or negative offset is
		// treated as no shift.
		if (offset == null || offset < 0) {
			offset = 0;
		}
		List<OEntity> messageEntities = new ArrayList<OEntity>();

		// Also fills messageEntities as a side effect, and that list is then placed into the
		// Messages link below.
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties(doc, keyName, keyValue, messageEntities);

		// Passes no order-by and no filter, so the document is converted as-is without an XSL
		// transform.
		List<OEntity> rowsetEntities = buildColumnsAndRowsProperties(doc, keyName, keyValue, offset, null, null);

		List<OLink> rowsetsLinks = new ArrayList<OLink>();

		// Rowsets is the parent path for both inline links, so the Rowset and Messages children
		// are embedded in the one top-level entity.
		rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities));

		rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Messages", "Messages", "Rowsets/Messages", messageEntities));

		List<OEntity> rowsets = new ArrayList<OEntity>();

		Map<String, Object> rowsetsKey = new HashMap<String, Object>();

		rowsetsKey.put(keyName, keyValue);

		// The returned list always holds exactly one entity, keyed by keyName to keyValue; its
		// children hang off the two links.
		rowsets.add(OEntities.create(entityTypeSet.build(), OEntityKey.create(rowsetsKey),
				rowsetsProperties, rowsetsLinks));

		return rowsets;
	}

	/**
	 * @param messageEntities
	 *            a list which is filled with the messages inside the document
	 */
	private List<OProperty<?>> buildSimpleRowsetsProperties(Document doc, String keyName, String keyValue, List<OEntity> messageEntities) {
		// The FatalError property appears only when the document has one, so the length of this
		// list varies by document.
		List<OProperty<?>> rowsetsProperties = new ArrayList<OProperty<?>>();

		// fill in FatalError, if any
		Element eFatalError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

		// A null element means the document has no fatal error, and the property is then omitted
		// rather than set to empty.
		if (eFatalError != null) {
			String text = eFatalError.getTextContent();
			rowsetsProperties.add(OProperties.string("FatalError", text));
		}

		// fill in Messages, if any
		List<OProperty<?>> messageProperties = new ArrayList<OProperty<?>>();

		NodeList eMessages = IllumXmlUtilities.getMessagesFromDocument(doc);

		// A null node list means no messages, and messageEntities stays as the caller passed it.
		if (eMessages != null) {
			for (int i = 0; i < eMessages.getLength(); i++) {
				Node message = eMessages.item(i);

				String text = XMLHandler.getNodeValue(message);

				// A new list for each message keeps every message entity from sharing and growing
				// one property list.
				messageProperties = new ArrayList<OProperty<?>>();

				messageProperties.add(OProperties.string("Message", text));

				List<OLink> links = new ArrayList<OLink>();

				// add one entity for each message
				messageEntities.add(OEntities.create(messageEntityTypeSet.build(),
						OEntityKey.create(new Object[] { "Message" }), messageProperties, links));
			}
		}

		// The date and version attributes are read from the document's root element.
		Element eRowsets = doc.getDocumentElement();

		// fill in DateCreated
		String dateCreated = eRowsets.getAttribute("DateCreated");

		if (!StringUtil.isNullOrEmpty(dateCreated)) {
			// DataTypes.parseDateTime turns the attribute text into the calendar value used by the
			// datetime property.
			rowsetsProperties.add(OProperties.datetime("DateCreated", DataTypes.parseDateTime(dateCreated)));
		} else {
			// GregorianCalendar months are zero-based, so (1970, 1, 1) is 1 February 1970; the
			// same value is used for each missing date below.
			rowsetsProperties.add(OProperties.datetime("DateCreated", new GregorianCalendar(1970, 1, 1)));
		}

		// fill in EndDate
		String endDate = eRowsets.getAttribute("EndDate");

		if (!StringUtil.isNullOrEmpty(endDate)) {
			rowsetsProperties.add(OProperties.datetime("EndDate", DataTypes.parseDateTime(endDate)));
		} else {
			rowsetsProperties.add(OProperties.datetime("EndDate", new GregorianCalendar(1970, 1, 1)));
		}

		// fill in StartDate
		String startDate = eRowsets.getAttribute("StartDate");

		if (!StringUtil.isNullOrEmpty(startDate)) {
			rowsetsProperties.add(OProperties.datetime("StartDate", DataTypes.parseDateTime(startDate)));
		} else {
			rowsetsProperties.add(OProperties.datetime("StartDate", new GregorianCalendar(1970, 1, 1)));
		}

		// fill in Version
		String version = eRowsets.getAttribute("Version");

		if (!StringUtil.isNullOrEmpty(version)) {
			rowsetsProperties.add(OProperties.string("Version", version));
		} else {
			// A missing Version becomes an empty string, so the property is always present.
			rowsetsProperties.add(OProperties.string("Version", ""));
		}

		// The key property is added last, after the optional FatalError and the four fixed
		// properties.
		rowsetsProperties.add(OProperties.string(keyName, keyValue));

		return rowsetsProperties;
	}

	/**
	 * Transform the XML Document with columns and row data into a list of List<OProperty<?>> objects which will be
	 * encapsulated in a entity as properties
	 * 
	 * @param orderBy
	 *            a list of order by expressions to be used on the rowset(s), may be null or empty
	 * @param filter
	 *            a additional filter expression to be used on the rowset(s), may be null
	 */
	public List<OEntity> buildColumnsAndRowsProperties(Document doc, String keyName, String keyValue, Integer offset, List<OrderByExpression> orderBy, BoolCommonExpression filter) {
		// Same offset rule as buildResponse, because this method is also public and called
		// directly.
		if (offset == null || offset < 0) {
			offset = 0;
		}

		// An empty order-by list counts as no sort, so no transform is built for it.
		boolean hasSort = orderBy != null && orderBy.size() > 0;
		// filtering is currently disabled
		boolean hasFilter = false;

		// hasFilter is fixed to false, so only a non-empty orderBy triggers the XSL transform and
		// the filter argument has no effect here.
		if (hasSort || hasFilter) {
			SortFilterXSL transformXsl = SortFilterXSLCreator.create();

			if (hasFilter) {
				applyFilter(doc, transformXsl, filter);
			}

			// The creator is driven in a fixed order: the filter section is closed before any sort
			// expression is started, and finish comes last.
			transformXsl.closeFilterExpr();

			if (hasSort) {
				for (OrderByExpression oexpr : orderBy) {

					OrderByExpression.Direction dir = oexpr.getDirection();

					String sortColumn;

					CommonExpression expr = oexpr.getExpression();

					// Plain property names are used as column names; any other expression falls
					// back to its toString text.
					if (expr instanceof EntitySimpleProperty) {
						sortColumn = ((EntitySimpleProperty) expr).getPropertyName();
					} else {
						sortColumn = expr.toString();
					}

					// The sort type is taken from the matching Column's SQLDataType; a column that
					// cannot be found defaults to VARCHAR and so sorts as text.
					String sortType = getTransformType(getColumnType(doc, sortColumn));

					// Each order-by term adds one sort key in list order, so the first expression
					// is the primary sort.
					transformXsl.startSortExpr(sortColumn, dir.equals(OrderByExpression.Direction.ASCENDING) ? "ASCENDING" : "desc", sortType);
				}

				transformXsl.closeSortExpr();
			}

			// The finished XSL text is parsed into a document below and applied to the result
			// data.
			String finishedXsl = transformXsl.finish();

			if (LOG.isDebugEnabled()) {
				LOG.debug("finished sort/filter transform document: " + finishedXsl);
			}

			// If the transform throws, the assignment is skipped and the unsorted original
			// document is converted instead.
			try {
				doc = XMLHandler.getTransformedDocument(doc, XMLHandler.createDocument(finishedXsl), new Properties());

			} catch (Exception e) {
				LOG.error("could not transform " + keyName + ", " + keyValue, e);
			}
		}

		List<OEntity> columnEntities = new ArrayList<OEntity>();

		List<OEntity> rowEntities = new ArrayList<OEntity>();

		List<OEntity> rowsetEntities = new ArrayList<OEntity>();

		Map<String, Integer> columnsTypeMap = new LinkedHashMap<String, Integer>();

		List<String> columns = new ArrayList<String>();

		// The rowset list comes from the root element of the document that may have just been
		// transformed.
		NodeList rowsetList = IllumXmlUtilities.getRowsetListFromRowsets(doc.getDocumentElement());

		int n = rowsetList.getLength();

		// rowsetId follows the node's position, so every item in the list yields one Rowset
		// entity, even a non-element one whose column and row lists stay empty.
		for (int i = 0; i < n; i++) {
			Node rowset = rowsetList.item(i);

			// Contains Column entities
			columnEntities = new ArrayList<OEntity>();

			// Contains Row entities
			rowEntities = new ArrayList<OEntity>();

			if (rowset.getNodeType() == Node.ELEMENT_NODE) {
				Element eRowset = (Element) rowset;

				// create Column entities from Column nodes
				{
					// Column nodes are read before rows because the row loop needs the column
					// names and types they supply.
					NodeList eColumnList = IllumXmlUtilities.getColumnListFromRowset(eRowset);

					// also create a map on columnname=> type to create the
					// correct Rowentities for each row
					columnsTypeMap = new LinkedHashMap<String, Integer>();

					// contains the columnnames in a certain order
					columns = new ArrayList<String>();

					for (int l = 0; l < eColumnList.getLength(); l++) {
						// contains Column entity properties
						List<OProperty<?>> columnProperties = new ArrayList<OProperty<?>>();

						Node node = eColumnList.item(l);
						NamedNodeMap attributes = node.getAttributes();

						// name
						String name = "";

						Node attrib = attributes.getNamedItem("Name");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							name = attr.getValue();

							columnProperties.add(OProperties.string("Name", name));
						}

						// description
						attrib = attributes.getNamedItem("Description");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							String value = attr.getValue();

							columnProperties.add(OProperties.string("Description", value));
						}

						// max range
						attrib = attributes.getNamedItem("MaxRange");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							String value = attr.getValue();

							// Integer.parseInt is not guarded, so a non-integer MaxRange raises
							// NumberFormatException out of this method.
							columnProperties.add(OProperties.int32("MaxRange", Integer.parseInt(value)));
						}

						// min range
						attrib = attributes.getNamedItem("MinRange");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							String value = attr.getValue();

							columnProperties.add(OProperties.int32("MinRange", Integer.parseInt(value)));
						}

						// sqldatatype
						int dataType = -1;

						attrib = attributes.getNamedItem("SQLDataType");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							String type = attr.getValue();

							dataType = Integer.parseInt(type);

							columnProperties.add(OProperties.int32("SQLDataType", dataType));
						}

						// sourcecolum
						attrib = attributes.getNamedItem("SourceColumn");

						if (attrib != null && (attrib.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr attr = (Attr) attrib;

							String value = attr.getValue();

							columnProperties.add(OProperties.string("SourceColumn", value));

						}

						// With duplicate names the later column's type wins in the map, while the
						// list keeps both, so rows read that name twice.
						columnsTypeMap.put(name, dataType);

						columns.add(name);

						// no links at this level
						List<OLink> links = new ArrayList<OLink>();

						Map<String, Object> columnKey = new HashMap<String, Object>();

						columnKey.put("Name", name);

						columnEntities.add(OEntities.create(columnEntityTypeSet.build(), OEntityKey.create(columnKey),
								columnProperties, links));
					}
				}

				// create Row entities from Row nodes
				{
					// Rows are converted in document order, so row j becomes RowId j + 1.
					NodeList rows = IllumXmlUtilities.getRowsFromRowset(eRowset);

					// returns row entities in the order they appeared in the
					// rowset
					int k = rows.getLength();

					for (int j = 0; j < k; j++) {
						List<OProperty<?>> rowPropertiesList = new ArrayList<OProperty<?>>();

						Node row = rows.item(j);

						// A non-element row still gets a Row entity, with only its RowId property.
						if (row.getNodeType() == Node.ELEMENT_NODE) {
							Element eRow = (Element) row;

							for (String columnName : columns) {
								// Each value is looked up by the element whose tag name equals the
								// column name.
								String columnValue = XMLHandler.getElementValueByTagName(eRow, columnName);

								// Empty values and the placeholders "NA" and "---" (trimmed,
								// case-insensitive) become typed nulls instead of being parsed.
								if (StringUtil.isNullOrEmpty(columnValue) || columnValue.trim().equalsIgnoreCase("NA")
										|| columnValue.trim().equalsIgnoreCase("---")) {
									addNullProperty(columnName, columnsTypeMap.get(columnName), rowPropertiesList);
									continue;
								}

								try {
									// The column type is always in the map here, because columns
									// and columnsTypeMap are filled together.
									VariantDataTypes columnType = VariantDataTypes.getTypeFromSqlType(columnsTypeMap
											.get(columnName));

									if (columnType.getName().equals(VariantDataTypes.BINARY.getName())) {
										// the raw string bytes are used, OData encoded
										// binary values are not decoded
										rowPropertiesList.add(OProperties.binary(columnName, columnValue.getBytes("UTF-8")));
									} else if (columnType.getName().equals(VariantDataTypes.BOOLEAN.getName())) {
										// Boolean.valueOf yields true only for "true" in any case,
										// so any other text becomes false rather than failing.
										rowPropertiesList.add(OProperties.boolean_(columnName, Boolean.valueOf(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.BYTE.getName())) {
										// Byte.parseByte accepts only -128 to 127, and a value
										// outside that range raises NumberFormatException out of
										// this method.
										rowPropertiesList.add(OProperties.sbyte_(columnName, Byte.parseByte(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.CALENDAR.getName())) {
										// Dates in rows use the same parser as the root
										// DateCreated attribute.
										rowPropertiesList.add(OProperties.datetime(columnName, DataTypes.parseDateTime(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.DOUBLE.getName())) {
										// The first parse only tests the text; on failure a
										// DecimalFormat with English symbols reads the leading
										// number. For example, "12.5abc" parses to 12.5 and is
										// rewritten as "12.5".
										try {
											Double.parseDouble(columnValue);
										} catch (NumberFormatException e) {
											DecimalFormat df = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.ENGLISH));
											try {
												Number number = df.parse(columnValue);
												columnValue = number.toString();
											} catch (ParseException e2) {

											}
										}
										// If the fallback could not parse either, columnValue is
										// unchanged and this parse raises NumberFormatException to
										// the caller.
										rowPropertiesList.add(OProperties.double_(columnName, Double.parseDouble(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.FLOAT.getName())) {
										// Same leading-number fallback as for doubles, with the
										// result stored as a single-precision property.
										try {
											Float.parseFloat(columnValue);
										} catch (NumberFormatException e) {
											DecimalFormat df = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.ENGLISH));
											try {
												Number number = df.parse(columnValue);
												columnValue = number.toString();
											} catch (ParseException e2) {

											}
										}
										rowPropertiesList.add(OProperties.single(columnName, Float.parseFloat(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.INTEGER.getName())) {
										// Integer, long and short values are parsed strictly, with
										// no fallback for extra characters.
										rowPropertiesList.add(OProperties.int32(columnName, Integer.parseInt(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.LONG.getName())) {
										rowPropertiesList.add(OProperties.int64(columnName, Long.parseLong(columnValue)));
									} else if (columnType.getName().equals(VariantDataTypes.SHORT.getName())) {
										rowPropertiesList.add(OProperties.int16(columnName, Short.parseShort(columnValue)));
									} else {
										// Any other recognised type, such as text columns, is kept
										// as the raw string.
										rowPropertiesList.add(OProperties.string(columnName, columnValue));
									}
								} catch (DataConversionException e) {
									// unknown sql type, the value is routed to a string property
									rowPropertiesList.add(OProperties.string(columnName, columnValue));
								} catch (UnsupportedEncodingException e) {

								}
							}
						}

						// no links at this level
						List<OLink> links = new ArrayList<OLink>();

						// The RowId property counts from 1 within this rowset, while the key adds
						// the offset; with offset 100 the first row has property 1 and key 101.
						rowPropertiesList.add(OProperties.int32("RowId", j + 1));

						Map<String, Object> rowKey = new HashMap<String, Object>();

						rowKey.put("RowId", offset + j + 1);

						rowEntities.add(OEntities.create(rowEntityTypeSet.build(), OEntityKey.create(rowKey),
								rowPropertiesList, links));
					}

				}

			}

			// One-based, so the first rowset is Rowset(1) in the link paths below.
			int rowsetId = i + 1;

			// set the links
			List<OLink> rowsetLinks = new ArrayList<OLink>();

			// The link paths embed the rowset id, so each rowset's Column and Row children resolve
			// under their own parent.
			rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset(" + rowsetId + ")/Column", columnEntities));

			rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", "Row", "Rowset(" + rowsetId + ")/Row", rowEntities));

			// finally create the rowset entity
			{
				List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();

				rowsetProperties.add(OProperties.int32("RowsetId", rowsetId));
				// The caller's key is repeated on each rowset so a Rowset entity can be keyed
				// without its parent.
				rowsetProperties.add(OProperties.string(keyName, keyValue));

				Map<String, Object> rowsetKey = new HashMap<String, Object>();

				// Compound key: the same keyValue with a distinct RowsetId per rowset keeps the
				// keys unique within one response.
				rowsetKey.put(keyName, keyValue);
				rowsetKey.put("RowsetId", rowsetId);

				rowsetEntities.add(OEntities.create(rowsetEntityTypeSet.build(), OEntityKey.create(rowsetKey),
						rowsetProperties, rowsetLinks));
			}
		}

		// One Rowset entity per item of the rowset list; an empty list gives an empty result.
		return rowsetEntities;
	}

	/**
	 * Mirrors the type choice of the row loop so a null value carries the same EDM type the column
	 * would have when filled; unrecognised SQL types become STRING.
	 */
	private void addNullProperty(String columnName, Integer type, List<OProperty<?>> rowPropertiesList) {
		try {
			VariantDataTypes columnType = VariantDataTypes.getTypeFromSqlType(type);

			if (columnType.getName().equals(VariantDataTypes.BINARY.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.BINARY));
			} else if (columnType.getName().equals(VariantDataTypes.BOOLEAN.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.BOOLEAN));
			} else if (columnType.getName().equals(VariantDataTypes.BYTE.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.SBYTE));
			} else if (columnType.getName().equals(VariantDataTypes.CALENDAR.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.DATETIME));
			} else if (columnType.getName().equals(VariantDataTypes.DOUBLE.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.DOUBLE));
			} else if (columnType.getName().equals(VariantDataTypes.FLOAT.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.SINGLE));
			} else if (columnType.getName().equals(VariantDataTypes.INTEGER.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.INT32));
			} else if (columnType.getName().equals(VariantDataTypes.LONG.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.INT64));
			} else if (columnType.getName().equals(VariantDataTypes.SHORT.getName())) {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.INT16));
			} else {
				rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.STRING));
			}
		} catch (DataConversionException e) {
			// unknown sql type, the value is routed to a string property
			rowPropertiesList.add(OProperties.null_(columnName, EdmSimpleType.STRING));
		}
	}

	/*
	 * helper methods
	 */

	public static boolean isANumber(LiteralExpression expression) {
		// Binary and boolean literals count as numbers here, while date, time, string, guid and
		// null literals, and any other literal type, do not.
		if (expression instanceof BinaryLiteral) {
			return true;
		} else if (expression instanceof ByteLiteral) {
			return true;
		} else if (expression instanceof SByteLiteral) {
			return true;
		} else if (expression instanceof BooleanLiteral) {
			return true;
		} else if (expression instanceof DateTimeLiteral) {
			return false;
		} else if (expression instanceof DateTimeOffsetLiteral) {
			return false;
		} else if (expression instanceof DecimalLiteral) {
			return true;
		} else if (expression instanceof DoubleLiteral) {
			return true;
		} else if (expression instanceof StringLiteral) {
			return false;
		} else if (expression instanceof GuidLiteral) {
			return false;
		} else if (expression instanceof Int64Literal) {
			return true;
		} else if (expression instanceof IntegralLiteral) {
			return true;
		} else if (expression instanceof NullLiteral) {
			return false;
		} else if (expression instanceof SingleLiteral) {
			return true;
		} else if (expression instanceof TimeLiteral) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Maps a SQL type code to the XSL sort or filter type: "number" for numerical variant types,
	 * and otherwise "text", including unknown codes, which are logged.
	 */
	public static String getTransformType(final int sqlType) {
		VariantDataTypes type = null;

		try {
			type = VariantDataTypes.getTypeFromSqlType(sqlType);
		} catch (DataConversionException e) {
			LOG.error("invalid type " + sqlType, e);
		}

		if (type == null) {
			return "text";
		} else {
			return type.isNumerical() ? "number" : "text";
		}
	}

	/**
	 * Searches the Column nodes of the whole document, across all rowsets, and returns the
	 * SQLDataType of the first Name match that has one.
	 */
	public static int getColumnType(Document result, String colName) {
		NodeList columns = IllumXmlUtilities.getColumnListFromDocument(result);

		int n = columns.getLength();

		for (int i = 0; i < n; i++) {
			Node colNode = columns.item(i);

			if (colNode != null && colNode.getNodeType() == Node.ELEMENT_NODE) {
				Node name = colNode.getAttributes().getNamedItem("Name");

				if (name != null && name != null && (name.getNodeType() == Node.ATTRIBUTE_NODE)) {
					Attr attr = (Attr) name;

					String thisColumnName = attr.getValue();

					if (colName.equals(thisColumnName)) {
						Node sqlDataType = colNode.getAttributes().getNamedItem("SQLDataType");

						if (sqlDataType != null && sqlDataType != null
								&& (sqlDataType.getNodeType() == Node.ATTRIBUTE_NODE)) {
							Attr sattr = (Attr) sqlDataType;

							// A non-integer SQLDataType raises NumberFormatException to the
							// caller.
							return Integer.parseInt(sattr.getValue());
						}
					}
				}
			}
		}
		// java.sql.Types.VARCHAR
		return 12;
	}

	/**
	 * Only =, !=, >, >=, <, <= and AND are translated; any other expression, and a null filter,
	 * add nothing to the transformer.
	 */
	public static void applyFilter(Document doc, SortFilterXSL transformer, BoolCommonExpression filter) {
		if (filter instanceof EqExpression) {
			applyFilter(doc, transformer, (EqExpression) filter, "=");
		} else if (filter instanceof NeExpression) {
			applyFilter(doc, transformer, (NeExpression) filter, "!=");
		} else if (filter instanceof GtExpression) {
			applyFilter(doc, transformer, (GtExpression) filter, ">");
		} else if (filter instanceof GeExpression) {
			applyFilter(doc, transformer, (GeExpression) filter, ">=");
		} else if (filter instanceof LtExpression) {
			applyFilter(doc, transformer, (LtExpression) filter, "<");
		} else if (filter instanceof LeExpression) {
			applyFilter(doc, transformer, (LeExpression) filter, "<=");
		} else if (filter instanceof AndExpression) {
			AndExpression e = (AndExpression) filter;

			// Both sides of an AND are appended in order, so nested ANDs flatten into a sequence
			// of simple conditions.
			applyFilter(doc, transformer, e.getLHS());
			applyFilter(doc, transformer, e.getRHS());
		}
	}

	/**
	 * Expects a property on the left and a literal on the right; any other shape fails the casts
	 * below with ClassCastException.
	 */
	public static void applyFilter(Document doc, SortFilterXSL transformer, BinaryCommonExpression filter, String filterCondition) {
		// only expressions of the form (column operator literal) are handled

		EntitySimpleProperty lhs = (EntitySimpleProperty) filter.getLHS();

		LiteralExpression rhs = (LiteralExpression) filter.getRHS();

		String filterColumn = lhs.getPropertyName();

		// The literal's value is compared by its string form, so numbers and dates are written as
		// their toString text.
		Object propValue = Expression.literalValue(rhs);

		String filterValue = propValue.toString();

		// An empty column name or value skips the condition rather than adding an empty one.
		if (!StringUtil.isNullOrEmpty(filterColumn) && !StringUtil.isNullOrEmpty(filterValue)) {
			// The compare type comes from the column's SQLDataType, so numeric columns compare as
			// numbers, not as text.
			String filterType = getTransformType(getColumnType(doc, filterColumn));

			transformer.startFilterExpr(filterColumn, filterCondition, filterType, filterValue);
		}
	}
}
