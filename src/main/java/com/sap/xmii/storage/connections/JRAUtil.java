/*
 * Converts SAP CCI records to DOM XML and back, looks up connection factories over JNDI, and runs
 * a transaction for a received message. buildRFCList opens a factory, runs a function search, and
 * turns the MappedRecord reply into XML through mapRecordToDocument. That path recurses through
 * mapRecordDocument for structures and mapResultSetToDocument for tables. mapDocumentToRecord goes
 * the other way, reading INPUT and TABLES elements into an existing record through
 * mapStructureToRecord and mapTableToRecord, which call each other for nested structures and
 * tables. The only shared state is the static logger.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.mw.jco.jra.ResultMap;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.ExecutionParameter;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.databuffer.info.JCoMessageBasicInfo;
import com.sap.xmii.databuffer.info.JCoProcessingRuleProps;
import com.sap.xmii.databuffer.info.JCoProcessingRules;
import com.sap.xmii.databuffer.util.JCoDataBufferManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResultSet;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JRAUtil {
	private static final Logger LOG = new Logger(JRAUtil.class, LogCategory.XACUTE);

	/**
	 * Looks up the factory by JNDI name and runs a function search with sRFC as the function-name
	 * pattern across all groups. The reply is mapped with direction 2, so scalar outputs land in
	 * an OUTPUT element. Lookup and execution exceptions propagate to the caller.
	 */
	public static Document buildRFCList(String factoryName, String sRFC) throws Exception {
		ConnectionFactory connectionFactory = null;
		Connection connection = null;
		Interaction interaction = null;

		try {
			connectionFactory = JRAUtil.openConnectionFactory(factoryName);
			connection = connectionFactory.getConnection();
			interaction = connection.createInteraction();
			MappedRecord reqRecord = connectionFactory.getRecordFactory().createMappedRecord("RFC_FUNCTION_SEARCH");
			reqRecord.put("FUNCNAME", sRFC);
			reqRecord.put("GROUPNAME", "*");
			// No InteractionSpec is passed, and the reply is cast to MappedRecord.
			MappedRecord responseRecord = (MappedRecord) interaction.execute(null, reqRecord);
			// direction 2 = OUTPUT
			return mapRecordToDocument(responseRecord, 2);
		} finally {
			// The interaction is closed before the connection it came from; the null checks cover
			// a failure before either was assigned.
			if (interaction != null) {
				interaction.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * A null or empty XML only logs a warning and leaves the record unchanged, and that check runs
	 * before the null-record check. INPUT children are mapped as structure fields and each element
	 * under TABLES as a table. A table that fails with SQLException is logged and the loop moves
	 * on to the next table.
	 */
	public static void mapDocumentToRecord(XMLDataType xml, MappedRecord record) throws LHException {
		if (xml == null || xml.isEmpty()) {
			LOG.warn("mapDocumentToRecord: Null XML Passed In, No Mapping Can Occur");
			return;
		}

		if (record == null) {
			throw new LHException("Record Is Null");
		}

		Document doc = xml.getDocument();
		Element eInputs = XMLHandler.getElementByTagName(doc.getDocumentElement(), "INPUT");

		if (eInputs != null) {
			NodeList nlInputs = eInputs.getChildNodes();
			JRAUtil.mapStructureToRecord(record, nlInputs);
		}

		Element eTables = XMLHandler.getElementByTagName(doc.getDocumentElement(), "TABLES");

		if (eTables != null) {
			NodeList nlTables = eTables.getChildNodes();

			if (eTables != null) {
				int nTables = nlTables.getLength();

				for (int i = 0; i < nTables; i++) {
					Node nodeTable = nlTables.item(i);

					// Only element children count as tables, so whitespace text nodes between them
					// are skipped.
					if (nodeTable.getNodeType() == Node.ELEMENT_NODE) {
						String sTableName = nodeTable.getNodeName();
						// The element name must match a key in the record whose value is a
						// ResultSet; any other value type fails this cast.
						ResultSet rSet = (ResultSet) record.get(sTableName);
						NodeList tableItemNodeList = nodeTable.getChildNodes();

						try {
							mapTableToRecord(tableItemNodeList, rSet, sTableName, record);
						} catch (SQLException e) {
							LOG.error("Error while mapping table " + sTableName + e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	/**
	 * For each element child, the field's current value in the record picks the handling: a
	 * ResultSet is filled as a table, a MappedRecord is filled by recursion, and anything else is
	 * set as a scalar. A name absent from the record is logged and skipped.
	 */
	private static void mapStructureToRecord(MappedRecord record, NodeList elementList) {
		int nInputs = elementList.getLength();

		for (int input = 0; input < nInputs; input++) {
			Node nodeInput = elementList.item(input);

			if (nodeInput.getNodeType() == Node.ELEMENT_NODE) {
				String sInputName = nodeInput.getNodeName();
				String sInputValue = XMLHandler.getNodeValue(nodeInput);
				Object value = null;

				try {
					value = record.get(sInputName);
				} catch (Exception ex) {
					LOG.error("Could Not Get Value For MappedRecord Value " + sInputName, ex);
					value = null;
				}

				// A key that exists with a null value is not skipped; it falls through to the
				// scalar branch and can still be set.
				if (value == null && !record.containsKey(sInputName)) {
					LOG.error("Could Not Get Value For MappedRecord Node " + sInputName);
				} else if (value instanceof ResultSet) {
					ResultSet rSet = (ResultSet) value;
					NodeList tableItemNodeList = nodeInput.getChildNodes();

					try {
						mapTableToRecord(tableItemNodeList, rSet, sInputName, record);
					} catch (SQLException e) {
						LOG.error("Error while mapping table " + sInputName + e.getMessage(), e);
					}
				} else if (value instanceof MappedRecord) {
					MappedRecord vRecord = (MappedRecord) value;
					NodeList childList = nodeInput.getChildNodes();
					JRAUtil.mapStructureToRecord(vRecord, childList);
				} else {
					try {
						// The record is cast to ResultMap, so a record of another type throws
						// here. The catch below logs that and leaves the field unchanged. When the
						// field currently reads "SY-D-AT-LO", it is filled as a date instead of
						// text.
						value = ((ResultMap) record).getString(sInputName);

						if ("SY-D-AT-LO".equals(value)) {
							Date date = null;

							// A non-empty input is parsed with the yyyy-MM-dd pattern, while an
							// empty one takes the current time. A parse failure is caught below
							// and leaves the field unchanged.
							if (!StringUtil.isNullOrEmpty(sInputValue)) {
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
								date = format.parse(sInputValue);
							} else {
								date = new Date();
							}

							java.sql.Date inputDate = new java.sql.Date(date.getTime());
							((ResultMap) record).updateDate(sInputName, inputDate);
						} else {
							// Every other scalar is put as its raw text, and any conversion to the
							// field type is left to the record.
							record.put(sInputName, sInputValue);
						}
					} catch (Exception e) {
						LOG.error("Could Not set Value For MappedRecord Item " + sInputName);
					}
				}
			}
		}
	}

	/**
	 * Each element in the node list is one row: the cursor moves to the insert row and each
	 * element child is written to the column of the same name. The column's current object decides
	 * how: nested tables recurse on their item elements, structures are filled and written back,
	 * and scalars are written as strings. SQLException from getObject propagates to the caller.
	 */
	private static void mapTableToRecord(NodeList tableItemNodeList, ResultSet rSet, String sTableName,
			MappedRecord record) throws SQLException {

		// The flag is declared outside the row loop and never reset. Once one row has content,
		// every later row is inserted, even an empty one.
		boolean bHasContent = false;
		int nItems = tableItemNodeList.getLength();

		for (int row = 0; row < nItems; row++) {
			Node itemNode = tableItemNodeList.item(row);

			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				try {
					// If moving to the insert row fails, the error is logged and the column writes
					// still go to wherever the cursor is.
					rSet.moveToInsertRow();
				} catch (SQLException e) {
					LOG.error("Could Not Advance ResultSet For Table " + sTableName, e);
				}

				Element eTableItem = (Element) itemNode;
				NodeList eItemList = eTableItem.getChildNodes();
				int subItemCount = eItemList.getLength();

				for (int subItemIndex = 0; subItemIndex < subItemCount; subItemIndex++) {
					Node eSubItem = eItemList.item(subItemIndex);

					if (eSubItem.getNodeType() == Node.ELEMENT_NODE) {
						String nodeName = eSubItem.getNodeName();

						Object column = rSet.getObject(nodeName);

						if (column instanceof ResultSet) {
							// getElementsByTagName finds item elements at any depth below this
							// column, not only its direct children. Nothing is done when there are
							// none, and filling a nested table does not set the content flag for
							// this row.
							NodeList tableItems = ((Element) eSubItem).getElementsByTagName("item");

							if (tableItems != null && tableItems.getLength() > 0) {
								ResultSet rSetTable = (ResultSet) column;
								JRAUtil.mapTableToRecord(tableItems, rSetTable, nodeName, record);
							}
						} else if (column instanceof MappedRecord) {
							MappedRecord subStructure = (MappedRecord) column;
							NodeList structureElements = eSubItem.getChildNodes();
							mapStructureToRecord(subStructure, structureElements);
							rSet.updateObject(nodeName, subStructure);
							bHasContent = true;
						} else {
							String nodeValue = XMLHandler.getNodeValue(eSubItem);

							if (StringUtil.isNullOrEmpty(nodeName)) {
								LOG.warn("No Name Found For Node: " + eSubItem.toString());
							} else if (nodeName.equals("#text")) {
								LOG.info("Text Node Found Where Data Expected: " + nodeName + ", " + nodeValue);
							} else {
								if (column instanceof BigDecimal) {
									BigDecimal value;

									if (!StringUtil.isNullOrEmpty(nodeValue)) {
										// The text is parsed through a double, so "12.50" becomes
										// 12.5. A non-numeric value throws NumberFormatException,
										// which no catch here handles.
										value = BigDecimal.valueOf(Double.parseDouble(nodeValue));
									} else {
										value = BigDecimal.ZERO;
									}

									try {
										rSet.updateBigDecimal(nodeName, value);
									} catch (SQLException e) {
										LOG.error("Could Not Update Node " + nodeName + " for " + nodeValue, e);
									}
								}

								try {
									// This runs for every scalar column, BigDecimal ones included,
									// right after the numeric update.
									rSet.updateString(nodeName, nodeValue);
								} catch (SQLException e) {
									LOG.error("Could Not Update Node " + nodeName + " for " + nodeValue, e);
								}

								// Only non-empty text counts as content; a row whose scalars are
								// all empty and that has no structure column is not inserted
								// unless an earlier row set the flag.
								if (nodeValue != null && nodeValue.length() > 0) {
									bHasContent = true;
								}
							}
						}
					}
				}

				if (bHasContent) // Only Insert Content
				{
					try {
						rSet.insertRow();
					} catch (SQLException e) {
						LOG.error("Could Not Insert Row To ResultSet");
					}
				}
			}
		}
	}

	/**
	 * Starts from a new document at level 0 with an empty name, so the element takes the record's
	 * own name. Direction 0 means no wrapper, 1 means INPUT and 2 means OUTPUT.
	 */
	public static Document mapRecordToDocument(MappedRecord request, int direction) {
		Document doc = XMLHandler.createDocument();
		return mapRecordDocument("", request, doc, doc.getDocumentElement(), direction, 0);
	}

	/**
	 * Adds an element for the record, named by name when it is non-empty and otherwise by the
	 * record, under parentNode, or under doc when parentNode is null. It then chooses a container
	 * for the fields. Null values become empty elements and tables go under a TABLES element.
	 * Nested records recurse with level + 1, byte arrays are parsed as XML and embedded as CDATA,
	 * and all other values become text.
	 */
	public static Document mapRecordDocument(String name, MappedRecord request, Document doc, Node parentNode,
			int direction, int level) {
		Element eDirectionElement = null;

		if (doc == null) {
			doc = XMLHandler.createDocument();
		}

		if (request == null) {
			LOG.warn("Request Was Null");
			return doc;
		}

		String recordName = null;

		if (name != null && name.length() > 0) {
			recordName = name;
		} else {
			recordName = request.getRecordName();
		}

		Element eRecord = doc.createElement(LHUtilFunctions.xmlEncodeName(recordName));
		eRecord.setAttribute("Description", request.getRecordShortDescription());

		if (parentNode == null) {
			doc.appendChild(eRecord);
		} else {
			parentNode.appendChild(eRecord);
		}

		Element eTableElement = doc.createElement("TABLES");
		String directionName = "";

		// Any value other than 0, 1 or 2, such as the -1 passed for structures inside tables, is
		// treated as OUTPUT.
		switch (direction) {
		case 0:
			directionName = "";
			break;

		case 1:
			directionName = "INPUT";
			break;

		case 2:
			directionName = "OUTPUT";
			break;

		default:
			directionName = "OUTPUT";
			break;
		}

		// With direction 2 at level 0, a new OUTPUT element collects the scalars and is attached
		// under the record at the end. At level 1 or deeper, scalars go straight into the record
		// element. In that case a new OUTPUT element is created but never attached, because the
		// attaching step runs only at level 0.
		if (direction == 0) {
			if (level == 0 || parentNode == null) {
				eDirectionElement = eRecord;
			} else {
				eDirectionElement = (Element) parentNode;
			}
		} else if (direction == 1 && level > 0) {
			eDirectionElement = (Element) parentNode;
		} else {
			eDirectionElement = doc.createElement(directionName);
		}

		for (Iterator iterator = request.keySet().iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			Object value = null;

			try {
				value = request.get(key);
			} catch (Exception ex) {
				LOG.error("Could Not Get Value For MappedRecord Key " + key, ex);
				value = null;
			}

			String keyName = String.valueOf(key);

			if (value == null) {
				Element subRecordElement = doc.createElement(LHUtilFunctions.xmlEncodeName(keyName));

				if (level == 0) {
					eDirectionElement.appendChild(subRecordElement);
				} else {
					eRecord.appendChild(subRecordElement);
				}
			} else if (value instanceof ResultSet) {
				// Every table goes into this call's own TABLES element, whatever the direction or
				// level.
				mapResultSetToDocument(keyName, (ResultSet) value, doc, eTableElement);
			} else if (value instanceof MappedRecord) {
				if (level == 0) {
					mapRecordDocument(keyName, (MappedRecord) value, doc, eDirectionElement, direction, level + 1);
				} else {
					mapRecordDocument(keyName, (MappedRecord) value, doc, eRecord, direction, level + 1);
				}
			} else if (value.getClass().isArray() && value.getClass().getComponentType() == Byte.TYPE) {
				byte[] array = (byte[]) value;

				if (array.length > 0) {
					try {
						Document document = XMLHandler.getDocument(new ByteArrayInputStream(array));
						CDATASection cdata = doc.createCDATASection(XMLHandler.outputXMLDoc(document));
						Element subRecordElement = doc.createElement(LHUtilFunctions.xmlEncodeName(keyName));
						subRecordElement.appendChild(cdata);
						eRecord.appendChild(subRecordElement);
					} catch (Exception e) {
						LOG.error("Exception while reading and converting byte array: ", e);
					}
				}
			} else {
				Element subRecordElement = doc.createElement(LHUtilFunctions.xmlEncodeName(keyName));
				XMLHandler.setNodeValue(subRecordElement, String.valueOf(value));

				if (level == 0) {
					eDirectionElement.appendChild(subRecordElement);
				} else {
					eRecord.appendChild(subRecordElement);
				}
			}
		}

		// TABLES is attached only when it has at least one table.
		if (eTableElement.hasChildNodes()) {
			eRecord.appendChild(eTableElement);
		}

		if (eDirectionElement.hasChildNodes() && level == 0) {
			// With direction 0 at level 0, the container is the record element itself, and this
			// check keeps it from being appended to itself.
			if (eDirectionElement != eRecord) {
				eRecord.appendChild(eDirectionElement);
			}
		}

		return (doc);
	}

	/**
	 * The fetch size is used as the row count: with 3 the cursor goes to the first row and three
	 * item elements are built. Each holds every column as a string, and the cursor advances after
	 * each item. With a fetch size of 0 or less, a single item is built from the first row, or
	 * with empty text when there is none. Any error is logged, and the element built so far is
	 * still returned.
	 */
	public static Node buildResultSet(String resultSetName, ResultSet resultSet, String parentRecordName, Document doc,
			int direction) {
		Element eTable = doc.createElement(resultSetName);
		String bothName = parentRecordName + "/" + resultSetName;

		try {
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();
			int rowSize = resultSet.getFetchSize();
			String[] columns = new String[columnCount];
			int columnLimit = columnCount;

			for (int i = 0; i < columnLimit; i++) {
				columns[i] = resultSetMetaData.getColumnName(i + 1);
			}

			resultSet.first();

			if (rowSize > 0) {
				for (int i = 0; i < rowSize; i++) {
					Element eTableItem = doc.createElement("item");
					eTable.appendChild(eTableItem);

					int itemColumnCount = columnCount;

					for (int j = 0; j < itemColumnCount; j++) {
						Element eData = doc.createElement(columns[j]);
						XMLHandler.setNodeValue(eData, resultSet.getString(columns[j]));
						eTableItem.appendChild(eData);
					}

					resultSet.next();
				}
			} else {
				Element eTableItem = doc.createElement("item");
				eTable.appendChild(eTableItem);
				int itemColumnCount = columns.length;

				for (int i = 0; i < itemColumnCount; i++) {
					Element eColumn = null;
					String columnName = columns[i];
					eColumn = doc.createElement(columnName);

					if (eColumn != null) {
						eTableItem.appendChild(eColumn);
					}

					try {
						// first() is called again for each column, and it returns false on an
						// empty result, which gives empty text.
						if (!resultSet.first()) {
							XMLHandler.setNodeValue(eColumn, "");
						} else {
							String val = resultSet.getString(columnName);
							XMLHandler.setNodeValue(eColumn, val);
						}
					} catch (Exception ex) {
						LOG.info("Error While Trying To Get Value For " + columnName, ex);
						XMLHandler.setNodeValue(eColumn, "");
					}
				}
			}
		} catch (Exception ex) {
			LOG.warn("Major Error While Working On MetaData", ex);
		}

		return (eTable);
	}

	/**
	 * Unlike buildResultSet, this encodes the table name, and nested tables and structures inside
	 * a row are mapped recursively. The table element is appended to parentElement even when
	 * reading the metadata fails.
	 */
	private static void mapResultSetToDocument(String resultSetName, ResultSet resultSet, Document doc,
			Element parentElement) {
		Element eTable = doc.createElement(LHUtilFunctions.xmlEncodeName(resultSetName));

		try {
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();
			int rowSize = resultSet.getFetchSize();

			if (rowSize <= 0) {
				// With no fetched rows, the cursor goes to the insert row, and the single empty
				// item below reads its nested objects from that row.
				resultSet.moveToInsertRow();
			}

			String[] columns = new String[columnCount];
			int columnLimit = columnCount;

			for (int i = 0; i < columnLimit; i++) {
				columns[i] = resultSetMetaData.getColumnName(i + 1);
			}

			if (rowSize > 0) {
				// Rows are read by calling next() until it returns false, so the result depends on
				// where the cursor stands on entry.
				while (resultSet.next()) {
					Element eTableItem = doc.createElement("item");
					eTable.appendChild(eTableItem);

					int itemColumnCount = columnCount;

					for (int j = 0; j < itemColumnCount; j++) {
						Object column = resultSet.getObject(columns[j]);
						if (column instanceof ResultSet) {
							ResultSet rset = (ResultSet) column;
							mapResultSetToDocument(columns[j], rset, doc, eTableItem);
						} else if (column instanceof MappedRecord) {
							MappedRecord structure = (MappedRecord) column;
							// Direction -1 falls to OUTPUT and level 2 puts the structure's fields
							// directly into its own element under this item.
							mapRecordDocument(columns[j], structure, doc, eTableItem, -1, 2);
						} else if (column instanceof String) {
							Element eData = doc.createElement(columns[j]);
							XMLHandler.setNodeValue(eData, (String) column);
							eTableItem.appendChild(eData);
						} else {
							Element eData = doc.createElement(columns[j]);
							XMLHandler.setNodeValue(eData, resultSet.getString(columns[j]));
							eTableItem.appendChild(eData);
						}
					}
				}
			} else {
				Element eTableItem = doc.createElement("item");
				eTable.appendChild(eTableItem);
				int itemColumnCount = columns.length;

				for (int i = 0; i < itemColumnCount; i++) {
					Object column = resultSet.getObject(columns[i]);
					if (column instanceof ResultSet) {
						ResultSet rset = (ResultSet) column;
						mapResultSetToDocument(columns[i], rset, doc, eTableItem);
					} else if (column instanceof MappedRecord) {
						MappedRecord structure = (MappedRecord) column;
						mapRecordDocument(columns[i], structure, doc, eTableItem, -1, 2);
					} else {
						Element eData = doc.createElement(columns[i]);
						XMLHandler.setNodeValue(eData, "");
						eTableItem.appendChild(eData);
					}
				}
			}
		} catch (Exception ex) {
			LOG.warn("Major Error While Working On MetaData", ex);
		}

		parentElement.appendChild(eTable);
	}

	/**
	 * A null name is rejected before any lookup, and a NamingException from the lookup propagates.
	 * If the looked-up object is not a ConnectionFactory, an exception names its class; a null
	 * lookup result fails in getClass with a NullPointerException.
	 */
	public static ConnectionFactory openConnectionFactory(String jraFactoryName) throws Exception {
		if (jraFactoryName == null) {
			throw new Exception("Supplied Factory Name Is Null");
		}

		ConnectionFactory connectionFactory = null;
		Context initialContext = ServiceLocator.getInstance().getInitialContext();
		LOG.debug("Looking up " + jraFactoryName);

		Object obj = initialContext.lookup(jraFactoryName);

		if (obj instanceof ConnectionFactory) {
			LOG.debug("ConnectionFactory found " + obj.toString());
			connectionFactory = (ConnectionFactory) obj;
			return (connectionFactory);
		}

		throw new Exception("Could not assign connection factory, context lookup obj is " + obj.getClass().getName());
	}

	/**
	 * The message depends on how far the connection got: a null factory means lookup failed, and a
	 * null connection means creation failed. When both are non-null the message is generic. For
	 * example, a non-null factory with a null connection gives the second message. exc must not be
	 * null, because each branch reads its message.
	 */
	public static String getExceptionText(ConnectionFactory connectionFactory, Connection connection, Exception exc) {
		String text = "Connection to ABAP System could not be opened";

		if (connectionFactory == null) {
			// lookup for connection factory failed
			text += ", because lookup for Connection Factory failed with error \"" + exc.getMessage()
					+ "\". Please check, if you have deployed a Connection Factory of the Java Resource Adapter with JNDI name eis/SAPJRADemoFactory.";
		} else if (connection == null) {
			// error when creating the connection

			text += ", because the Connection Factory returns \"" + exc.getMessage()
					+ "\". Please check the connection defined for the Connection Factory of the Java Resource Adapter with JNDI name eis/SAPJRADemoFactory.";

		} else {

			// general error
			text += ", because of the error \"" + exc.getMessage() + "\".";

		}

		return (text);
	}

	/**
	 * Failure is logged and reported as null rather than thrown, so a caller must handle a null
	 * context.
	 */
	private static Context getInitialContext() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("domain", "true");

		try {
			return new InitialContext(env);
		} catch (NamingException e) {
			LOG.error("Error retrieving initial context", e);
			return null;
		}
	}

	/**
	 * Collects, sorted, the full names of the connection factories of the expected class found
	 * anywhere below the deployedAdapters naming context.
	 */
	public static Set getAdapterSet() throws Exception {
		Context initialcontext = JRAUtil.getInitialContext();
		return (JRAUtil.showContext(initialcontext, "deployedAdapters", null));
	}

	/**
	 * Walks the naming tree depth first, descending into every entry whose class is listed as a
	 * Context. Each leaf is opened through openConnectionFactory, which uses the ServiceLocator
	 * context rather than the context passed in. The leaf is kept only when its class matches.
	 * Leaves that fail to open are logged and left out. The TreeSet keeps names sorted and without
	 * duplicates.
	 */
	private static Set showContext(Context context, String name, Set set) throws Exception {
		if (set == null) {
			set = new TreeSet();
		}

		NamingEnumeration namingEnumeration = null;

		namingEnumeration = context.list(name);

		if (namingEnumeration == null) {
			throw new Exception("Could Not Find NamingEnumeration for " + name);
		}

		while (namingEnumeration.hasMoreElements()) {
			Object obj = namingEnumeration.nextElement();

			if (obj instanceof NameClassPair) {
				NameClassPair namePair = (NameClassPair) obj;
				// Child names are joined with a slash, so entry x under deployedAdapters is looked
				// up as deployedAdapters/x.
				String newName = name + "/" + namePair.getName();

				if (namePair.getClassName().equals("javax.naming.Context")) {
					set = showContext(context, newName, set);
				} else {
					boolean isJRA = false;
					Connection connection = null;

					try {
						ConnectionFactory cf = openConnectionFactory(newName);

						// The match is on the exact class name, so subclasses or wrappers of the
						// factory do not count.
						if (cf.getClass().getName().equals("com.sap.mw.jco.jra.JRA$ConnectionFactoryImpl")) {
							isJRA = true;
						}
					} catch (Exception ex) {
						isJRA = false;
						LOG.warn(newName + " is not a JRA connection: " + ex.getMessage(), ex);
					} finally {
						if (connection != null) {
							try {
								connection.close();
							} catch (ResourceException e) {
								// Not being closed, cannot throw exception doing something
							}
						}

					}

					if (isJRA) {
						set.add(newName);
					}
				}
			}
		}

		return (set);
	}

	/**
	 * Builds the transaction's input parameters from the processing rules and runs the rules'
	 * transaction as the given user, returning the executor's result map. A rule value naming one
	 * of three keywords is replaced by that message's stored content, numeric id or UID, and any
	 * other value is passed as is. Rules with a null value are skipped.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> executeTransaction(JCoMessageBasicInfo jcoMessage,
			JCoProcessingRules processingRules, User user) throws Exception {
		List<JCoProcessingRuleProps> rulePropsList = processingRules.getRuleProps();
		Map<String, String> parameters = new HashMap<>();

		Iterator<JCoProcessingRuleProps> iterator = rulePropsList.iterator();

		while (iterator.hasNext()) {
			JCoProcessingRuleProps ruleProps = iterator.next();
			String value = ruleProps.getPropValue();

			if (value != null) {
				if ("ReceivedMessageXML".equals(value)) {
					value = JCoDataBufferManager.getMessageContent(jcoMessage.getMessageId());
					if (LOG.isDebug()) {
						LOG.debug("value: " + value);
					}
				} else if ("MessageID".equals(value)) {
					value = Long.toString(jcoMessage.getMessageId());
				} else if ("MessageUID".equals(value)) {
					value = jcoMessage.getMessageUID();
				}

				// Rules sharing a property name overwrite each other, so the last one in list
				// order wins.
				parameters.put(ruleProps.getPropName(), value);
			}
		}

		// These are put after the rule loop, so they replace any rule property of the same name.
		parameters.put(ExecutionParameter.Persistance.getName(), processingRules.getPersistence());
		parameters.put(ExecutionParameter.LogType.getName(), processingRules.getLogLevel());
		return TransactionExecuter.executeFromMap(processingRules.getTransaction(), parameters, LOG, null, null, user,
				null, null);
	}

}
