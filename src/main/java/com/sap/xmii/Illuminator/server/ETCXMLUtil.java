/*
 * Static helpers that move query results between DOM documents laid out as
 * Rowsets/Rowset/Columns/Row, an IBuilder, and JSON text, and that save and load server and
 * property selections as XML elements. The merge methods copy rows or a whole Rowsets element from
 * one document into another. writeToBuilder streams a document's columns and rows through the
 * builder in a fixed call order. The two JSON converters read the Rowsets attributes straight from
 * the DOM and the tables through ResultModelUtils.parse, writing text by hand from the shared
 * punctuation constants and escapeJSON. The template methods form two writer/reader pairs that
 * must agree on element and attribute names, and no state is kept between calls.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.ETCPropertyObject;
import com.sap.xmii.Illuminator.templates.ETCQueryETCServerInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryObjectPropertiesInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPCoServerInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.protocol.UserMessageSeverity;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds only constants and static methods; every method works on the documents and objects passed
 * to it.
 */
public class ETCXMLUtil {

	/**
	 * Written between quotes as the value of a column whose data could not be converted, giving an
	 * empty JSON string.
	 */
	private static final String STRING_EMPTY = "";
	/**
	 * Punctuation pieces for the hand-built JSON; their padding spaces appear in the output, so
	 * COLN between two quoted strings gives "Name" : "x".
	 */
	private static final String OPN_BRC = "{ ";
	private static final String CLS_BRC = " }";
	private static final String DBL_QTE = "\"";
	private static final String COLN = " : ";
	/**
	 * A newline, not a tab: it breaks lines before major keys and column entries but adds no
	 * indentation.
	 */
	private static final String TAB1 = "\n";
	private static final String TAB2 = "\n";
	private static final String COMMA = ", ";
	private static final String OPN_BRK = "[ ";
	private static final String CLS_BRK = " ]";

	/**
	 * Stamps the first Rowsets element with a CachedTime attribute holding the current time; a
	 * null document is ignored.
	 */
	public static void addCacheTime(Document finalDocument) {
		if (finalDocument != null) {
			// Expects a Rowsets element to exist; item(0) of an empty list is null and the
			// setAttribute call would then fail.
			Element rowsetsElement = (Element) finalDocument.getElementsByTagName("Rowsets").item(0);
			// A fresh SimpleDateFormat per call, since instances of that class are not thread-safe
			// and must not be shared between threads.
			DateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			rowsetsElement.setAttribute("CachedTime",
					TimeUtil.timeToFormattedString(System.currentTimeMillis(), xmlDateFormat));

		}
	}

	/**
	 * Merges the first Rowsets element of newDocument into finalDocument, creating the target
	 * Rowsets when finalDocument has none; it does nothing if either document is null or
	 * newDocument has no Rowsets.
	 */
	public static void mergeRowsets(Document finalDocument, Document newDocument) {
		if (finalDocument != null && newDocument != null) {
			Node newRowsets = newDocument.getElementsByTagName("Rowsets").item(0);
			if (newRowsets != null) {
				Node finalRowSetsNode = finalDocument.getElementsByTagName("Rowsets").item(0);
				// Creation branch: the target gets a copy of every attribute of the incoming
				// Rowsets, so the merged result keeps its header values.
				if (finalRowSetsNode == null) {
					Element rowsetsElement = finalDocument.createElement("Rowsets");
					NamedNodeMap nm = newRowsets.getAttributes();
					for (int i = 0; i < nm.getLength(); i++) {
						Attr attr = (Attr) nm.item(i);
						rowsetsElement.setAttribute(attr.getName(), attr.getValue());
					}
					// Appending to the Document itself makes this the root element; DOM allows
					// only one document element, so this branch needs finalDocument to have no
					// root yet.
					finalDocument.appendChild(rowsetsElement);
					// Looks the element up again by tag name; in the creation case this returns
					// the element just appended.
					finalRowSetsNode = finalDocument.getElementsByTagName("Rowsets").item(0);
				}
				// The copying of content is left to XMLUtil.deepClone. When finalDocument already
				// had a Rowsets element, its attributes stay as they were, because attributes are
				// copied only in the creation branch.
				XMLUtil.deepClone(finalDocument, (Element) finalRowSetsNode, (Element) newRowsets);
			}
		}
	}

	/**
	 * Appends a copy of every Row element of newDoc, taken from all of its Rowsets in document
	 * order, to the first Rowset of finalDocument.
	 */
	public static void mergeTagList(Document finalDocument, Document newDoc) {
        // copy every row of the new document into the first Rowset of the final document
        NodeList rows = newDoc.getElementsByTagName("Row");
        // finalDocument must already contain a Rowset; item(0) is null otherwise.
        NodeList rowsetDest = finalDocument.getElementsByTagName("Rowset");
        // The row count is read once before the loop. getElementsByTagName lists are live, so if
        // both arguments are the same document the rows appended here are not copied again.
        int size = rows.getLength();

        for (int i = 0; i < size; i++) {
        	// New nodes are created in finalDocument because a DOM node can only be inserted into
        	// the document that owns it.
        	Element newRow = finalDocument.createElement("Row");
            Node row = rows.item(i);
            // Every child node is treated as a column element, so rows are expected to hold only
            // element children, with no text or whitespace between them.
            NodeList colValueList = row.getChildNodes();
            int colListSize = colValueList.getLength();
            for (int j = 0; j < colListSize; j++) {
            	Node colNode = colValueList.item(j);
                
            	// Only the element name and its text are carried over; attributes are dropped, and
            	// getTextContent flattens any nested children into one string.
            	Element ColumnValElement = finalDocument.createElement(colNode.getNodeName());
                ColumnValElement.setTextContent(colNode.getTextContent());
                newRow.appendChild(ColumnValElement);
            }
            // Rows keep their order from newDoc and land after any rows the destination Rowset
            // already holds.
            rowsetDest.item(0).appendChild(newRow);
        }

	}
	
	
	/**
	 * Does the same copy as mergeTagList: every Row of newDoc, with its column elements rebuilt as
	 * name and text only, is appended to the first Rowset of finalDocument.
	 */
	public static void mergeGroupList(Document finalDocument, Document newDoc) {

        // copy every row of the new document into the first Rowset of the final document
        NodeList rows = newDoc.getElementsByTagName("Row");
        // finalDocument must already contain at least one Rowset, since only item(0) receives the
        // rows.
        NodeList rowsetDest = finalDocument.getElementsByTagName("Rowset");
        // Captured before the loop, so the number of rows copied is fixed even though the node
        // lists are live.
        int size = rows.getLength();

        for (int i = 0; i < size; i++) {
        	Element newRow = finalDocument.createElement("Row");
            Node row = rows.item(i);
            NodeList colValueList = row.getChildNodes();
            int colListSize = colValueList.getLength();
            for (int j = 0; j < colListSize; j++) {
            	Node colNode = colValueList.item(j);
                
            	// Each column is recreated in finalDocument under its original element name,
            	// holding the flattened text of the source column.
            	Element ColumnValElement = finalDocument.createElement(colNode.getNodeName());
                ColumnValElement.setTextContent(colNode.getTextContent());
                newRow.appendChild(ColumnValElement);
            }
            rowsetDest.item(0).appendChild(newRow);
        }

	}

	/**
	 * pushes data as rows and metadata to the builder
	 *
	 * @param builder
	 *            the builder into which data and metadata will be written
	 * @param doc
	 *            the document to be written to the builder
	 */
	public static void writeToBuilder(IBuilder builder, Document doc) {
		// With a null document or builder nothing is written at all, not even QueryBegin.
		if (doc != null && builder != null) {
			// The builder receives QueryBegin, DatasetStart, ProcessMetaData, then one
			// DataBegin/DataEnd pair per row, then DatasetEnd and QueryComplete.
			builder.QueryBegin();
			builder.DatasetStart();

			// Column metadata comes from the first Columns element and is indexed by position, so
			// it must line up with the order of each row's child elements.
			MetaData[] metaData = getMetaData(doc);

			//// process tag metadata
			builder.ProcessMetaData(metaData);

			// start Data
			NodeList rows = doc.getElementsByTagName("Row");
			// Rows are taken from the whole document, so rows of several Rowsets end up in one
			// dataset.
			int size = rows.getLength();
			for (int i = 0; i < size; i++) {
				// Each row opens a DataBegin; every column value is printed before the matching
				// DataEnd.
				builder.DataBegin();
				Node row = rows.item(i);
				// in a row each of the children refer to the values in the column
				// of the row
				NodeList colValueList = row.getChildNodes();

				int colListSize = colValueList.getLength();
				// j indexes both the row's children and the metadata array, so a row needs the
				// same number of children, in the same order, as the Columns element.
				for (int j = 0; j < colListSize; j++) {
					Node colNode = colValueList.item(j);
					// A child named DateTime is printed as a timestamp whatever its declared SQL
					// type, and its metadata entry is not consulted.
					if (colNode.getNodeName().equals("DateTime")) {
						String dateTime = colNode.getTextContent();
						//convert time to timestamp value
						long dateTimeStamp = DateUtils.convertStringToCalendar(dateTime, "yyyy-MM-dd'T'HH:mm:ss")
								.getTimeInMillis();
						builder.PrintTimestamp(dateTimeStamp);
					} else {
						String value = colNode.getTextContent();
						// Other columns are printed by declared type; for example SQLDataType "8"
						// parses to 8, which is Types.DOUBLE, so the text is parsed as a double.
						int type = metaData[j].getSQLDataType();
						if (type == Types.DOUBLE) {
							// A value that is not a number throws NumberFormatException here; it
							// propagates and the builder is left inside the open row without
							// DataEnd.
							double doubleVal = Double.parseDouble(value);
							builder.PrintDouble(doubleVal);
						} else if (type == Types.INTEGER) {
							int intVal = Integer.parseInt(value);
							builder.PrintInteger(intVal);
						} else if (type == Types.TIMESTAMP) {
							//convert time to timestamp value
							long dateTimeStamp = DateUtils.convertStringToCalendar(value, "yyyy-MM-dd'T'HH:mm:ss")
									.getTimeInMillis();
							builder.PrintTimestamp(dateTimeStamp);
						} else {
							// Any other type, including CHAR (1) as written by fillErrorValue, is
							// passed through as text.
							builder.PrintString(value);
						}
					}

				}
				builder.DataEnd();
			}
			// Closes the single dataset and the query once all rows are written.
			builder.DatasetEnd();
			builder.QueryComplete();
		}
	}

	/**
	 * returns metadata corresponding to the received document
	 *
	 * @param doc
	 *            the document whose metadata will be extracted
	 * @return the metadata for the received document
	 */
	private static MetaData[] getMetaData(Document doc) {

		// Column Metadata
		NodeList columns = doc.getElementsByTagName("Columns");
		// Every child node of the first Columns element becomes one entry, so the array length
		// equals that child count; a document without Columns fails here.
		NodeList colList = columns.item(0).getChildNodes();
		int size = colList.getLength();
		MetaData[] metadata = new MetaData[size];
		for (int i = 0; i < size; i++) {
			Node columnNode = colList.item(i);
			// Name, SQLDataType, MaxRange and MinRange must all be present on each column;
			// getNamedItem returns null for an absent attribute.
			String columnName = columnNode.getAttributes().getNamedItem("Name").getNodeValue();
			// The type is the numeric java.sql.Types code, e.g. "4" gives 4, Types.INTEGER; a
			// non-numeric value throws NumberFormatException.
			int type = Integer.parseInt(columnNode.getAttributes().getNamedItem("SQLDataType").getNodeValue());
			// MaxRange and MinRange must parse as doubles, so integer text such as "0" is accepted
			// and gives 0.0.
			double maxVal = Double.parseDouble(columnNode.getAttributes().getNamedItem("MaxRange").getNodeValue());
			double minVal = Double.parseDouble(columnNode.getAttributes().getNamedItem("MinRange").getNodeValue());

			MetaData MD = new MetaData(columnName);
			MD.setSQLDataType(type);
			MD.setMaxRange(maxVal);
			MD.setMinRange(minVal);
			metadata[i] = MD;
		}
		return metadata;
	}

	/**
	 * Builds a document with one row that holds the localized error text for every given tag name.
	 *
	 * @param data
	 * @param tagETCNames
	 * @return
	 */
	public static Document fillErrorValue(QueryData data, List<String> tagETCNames) {
		// Built with XMLHandler; for a null or empty list the document is returned with no root
		// element at all.
		Document doc = XMLHandler.createDocument();
		if (tagETCNames == null || tagETCNames.size() == 0) {
			return doc;
		}

		// Result shape is Rowsets, one Rowset, one Columns element with a Column per tag, then a
		// single Row with one child per tag.
		Element eRowsets = doc.createElement("Rowsets");

		Element eLatestRowset = doc.createElement("Rowset");
		eRowsets.appendChild(eLatestRowset);

		Element eColumns = doc.createElement("Columns");
		eLatestRowset.appendChild(eColumns);

		// Names are not deduplicated, so a repeated tag name yields a repeated Column and a
		// repeated row child.
		Iterator<String> iterator = tagETCNames.iterator();
		while (iterator.hasNext()) {
			String tagName = iterator.next();
			Element eColumn = doc.createElement("Column");
			eColumns.appendChild(eColumn);
			// the column name is the XML-encoded tag name; the original tag name is kept in SourceColumn
			eColumn.setAttribute("Name", LHUtilFunctions.xmlEncodeName(tagName));
			eColumn.setAttribute("SourceColumn", tagName);
			eColumn.setAttribute("Description", "ERROR");
			// SQLDataType 1 is Types.CHAR, so writeToBuilder prints these values as strings; the
			// four attributes getMetaData needs are all set, so this document can be passed to
			// writeToBuilder.
			eColumn.setAttribute("SQLDataType", "1");
			eColumn.setAttribute("MinRange", "0");
			// The range attributes are required by getMetaData, which parses them as doubles.
			eColumn.setAttribute("MaxRange", "0");
		}

		// single row holding the error text
		Element eLatestRow = doc.createElement("Row");
		eLatestRowset.appendChild(eLatestRow);

		// The localized error text is looked up once from the request of data and reused for every
		// tag; data must be non-null when the list is non-empty.
		String errorText = SessionHandler.getLocalizer(data.getRequest()).getMessage("ERROR_DATA_STRING");
		iterator = tagETCNames.iterator();
		while (iterator.hasNext()) {
			String tagName = iterator.next();
			// Row children use the same encoded names as the Column Name attributes and are added
			// in the same order, so positional readers match each value to its column.
			Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(tagName));
			Text te = doc.createTextNode(errorText);
			eItem.appendChild(te);
			eLatestRow.appendChild(eItem);
		}

		// Rowsets becomes the document root only after it is fully built.
		doc.appendChild(eRowsets);
		return doc;
	}

	/**
	 * Following logic is used to retrieve details of <code>ETCQueryInfo</code> from template xml
	 *
	 * @param document
	 * @return
	 */
	public static ETCQueryInfo createETCQueryInfoFromXML(Document document) {

		// Reads ETCServer elements from anywhere in the document and their PCoServer descendants,
		// producing an empty ETCQueryInfo when none are present.
		ETCQueryInfo etcQueryInfo = new ETCQueryInfo();

		NodeList etcServerList = document.getElementsByTagName("ETCServer");
		Element etcServer = null, pcoServer = null;
	

		if (etcServerList != null && etcServerList.getLength() > 0) {
			for (int index = 0; index < etcServerList.getLength(); index++) {
				etcServer = (Element) etcServerList.item(index);
				// getAttribute returns an empty string, never null, for a missing attribute, so a
				// server without Name is registered under an empty name.
				String etcServerName = etcServer.getAttribute("Name");
				NodeList pcoServerList = etcServer.getElementsByTagName("PCoServer");
				if (pcoServerList != null && pcoServerList.getLength() > 0) {
					for (int index1 = 0; index1 < pcoServerList.getLength(); index1++) {
						pcoServer = (Element) pcoServerList.item(index1);
						String pcoServerName = pcoServer.getAttribute("Name");
						// Comma-separated lists written by createXMLForETCQueryInfo; an absent
						// attribute reads as an empty string and is skipped below.
						String metadata = pcoServer.getAttribute("SelectedMetadata");
						String secondary = pcoServer.getAttribute("SelectedSecondary");

						Set<String> metaDataSet = null, secondarySet = null;
						if (metadata != null && metadata.length() > 0) {
							// Splitting into a HashSet drops duplicates and order:
							// "Attr1,Attr2,Attr1" gives the set {Attr1, Attr2}. Entries are not
							// trimmed, so "A, B" yields " B", and split drops trailing empty
							// pieces, so "A," gives just A.
							metaDataSet = new HashSet<String>(Arrays.asList(metadata.split(",")));
						}
						if (secondary != null && secondary.length() > 0) {
							secondarySet = new HashSet<String>(Arrays.asList(secondary.split(",")));
						}
						// A PCoServer with neither metadata nor secondaries is skipped, which
						// mirrors the writer leaving such servers out.
						if ((metaDataSet != null && metaDataSet.size() > 0)
								|| (secondarySet != null && secondarySet.size() > 0)) {
							etcQueryInfo.createServer(etcServerName, pcoServerName, metaDataSet, secondarySet);
						}
					}
				}

			}
		}

		return etcQueryInfo;
	}

	/**
	 * Following logic is used to create xml for an <code>ETCQueryInfo</code>. Details of all the PCO and ETC servers
	 * along with the metadata and secondary attributes selected are added to this xml <br/>
	 * <code>
	 * {@literal<ETCServers>
	 *     <ETCServer Name='ETCServer1'>
	 *     		<PCoServer Name = 'PCOServer1' SelectedMetadata = 'Attr1,Attr2' SelectedSecondary='Secondary1,Secondary2'></PCoServer>
	 *     </ETCServer>
	 * </ETCServers>
	 * </code>
	 * 
	 * @param etcQueryInfo
	 * @param document
	 * @return
	 */
	public static Element createXMLForETCQueryInfo(ETCQueryInfo etcQueryInfo, Document document) {

		// The returned element is not attached to the document; the caller has to append it.
		Element eTemplate = document.createElement("ETCServers");
		// With no ETC servers the ETCServers element is returned empty.
		if (etcQueryInfo.getAllETCServers() != null && etcQueryInfo.getAllETCServers().size() > 0) {
			Iterator<ETCQueryETCServerInfo> itr1 = etcQueryInfo.getAllETCServers().iterator();
			ETCQueryETCServerInfo etcServer = null;
			ETCQueryPCoServerInfo pcoServer = null;
			while (itr1.hasNext()) {
				etcServer = itr1.next();
				// Tracks whether this ETC server got any PCoServer child, so that empty ETCServer
				// elements are never written.
				boolean boolPCoServerAdded = false;
				Element etcServerElement = document.createElement("ETCServer");
				etcServerElement.setAttribute("Name", etcServer.getEtcServerName());
				// getPcoServers is iterated without a null check, so each ETC server must supply a
				// collection.
				Iterator<ETCQueryPCoServerInfo> itr2 = etcServer.getPcoServers().iterator();
				while (itr2.hasNext()) {
					pcoServer = itr2.next();
					Set<String> metadata = pcoServer.getSelectedMetaData();
					Set<String> secondaries = pcoServer.getSelectedSecondaries();
					//Following logic makes sure that attributes are available for adding to template
					if ((metadata != null && metadata.size() > 0) || (secondaries != null && secondaries.size() > 0)) {
						Element pcoServerElement = document.createElement("PCoServer");
						pcoServerElement.setAttribute("Name", pcoServer.getPcoServerName());
						if (metadata != null && metadata.size() > 0) {
							// The reader splits this attribute on commas, so the joined form must
							// use commas; the order follows the set's iteration order.
							pcoServerElement.setAttribute("SelectedMetadata",
									WorkbenchUtils.arrayToString(metadata.toArray(new String[0])));
						}
						if (secondaries != null && secondaries.size() > 0) {
							// Secondary attributes follow the same comma-separated form and are
							// read back by splitting on commas.
							pcoServerElement.setAttribute("SelectedSecondary",
									WorkbenchUtils.arrayToString(secondaries.toArray(new String[0])));
						}

						etcServerElement.appendChild(pcoServerElement);
						//boolPCoServerAdded is set to true once a PCo server has been added to ETCServer. This way
						// no ETCServer element will be added w/o any PCo server
						boolPCoServerAdded = true;
					}

				}
				//add ETC server element only if it contains atleast one PCO server information
				if (boolPCoServerAdded) {
					eTemplate.appendChild(etcServerElement);
				}

			}
		}
		// Each ETCServer child present holds at least one PCoServer, and each PCoServer at least
		// one of the two selection attributes.
		return eTemplate;
	}

	/**
	 * Following method creates xml for the ETCQueryPropertiesInfo object.<br/>
	 * A root node called ETCObjects will be created to hold the xml. Following structure is used
	 * for ETCObjects <code>
	 *      {@literal
	 *      <ETCObjects>
	 *         <PropertiesSelectedForAll>
	 *             <Property Name = 'PV.Prop1' PropertySetName = 'PropertyCollection1'></Property>
	 *             <Property Name = 'PV.Prop2' PropertySetName = 'PropertyCollection2'></Property>
	 *         </PropertiesSelectedForAll>
	 *         <ETCObject Name = 'ETCObj1'>
	 *            <Property Name = 'PV.Prop1' PropertySetName = 'Master'></Property>
	 *         </ETCObject>
	 *         <ETCObject Name = 'ETCObj2'>
	 *            <Property Name = 'PV.Prop21' PropertySetName = 'Master'></Property>
	 *         </ETCObject>
	 *      </ETCObjects>
	 * }
	 * </code>
	 * 
	 * @param propertiesInfo
	 * @param document
	 * @return
	 */
	public static Element createXMLForETCQueryPropertiesInfo(ETCQueryPropertiesInfo propertiesInfo, Document document) {

		// The root ETCObjects element is returned detached from the document, so the caller must
		// append it.
		Element etcObjectsElement = document.createElement("ETCObjects");
		//Create PropertiesSelectedForAll xml if any properties are selected for all ETC objects
		Set<ETCPropertyObject> selectedForAll = propertiesInfo.getListOfPropSelectedForAll();
		if (selectedForAll != null && selectedForAll.size() > 0) {
			//Create element for element selected for all ETC Object
			Element selectedForAllElement = document.createElement("PropertiesSelectedForAll");
			ETCPropertyObject object = null;
			Iterator<ETCPropertyObject> itr1 = selectedForAll.iterator();
			while (itr1.hasNext()) {
				object = itr1.next();
				Element propertyElement = document.createElement("Property");
				propertyElement.setAttribute("Name", object.getPropertyName());
				// PropertySetName is written next to Name, and createETCQueryPropertiesInfoFromXML
				// reads the same two attributes back.
				propertyElement.setAttribute("PropertySetName", object.getPropertySetName());
				selectedForAllElement.appendChild(propertyElement);
			}
			etcObjectsElement.appendChild(selectedForAllElement);
		}
		// Objects with no selected properties produce no ETCObject element, so the reader never
		// sees an empty ETCObject.
		List<ETCQueryObjectPropertiesInfo> listOfETCObjects = propertiesInfo.getListOfETCObjects();
		if (listOfETCObjects != null && listOfETCObjects.size() > 0) {
			Iterator<ETCQueryObjectPropertiesInfo> itr2 = listOfETCObjects.iterator();
			while (itr2.hasNext()) {
				ETCQueryObjectPropertiesInfo etcObject = itr2.next();
				//Create element for each ETCObject under which Properties are selected
				if (etcObject.getListOfProperties() != null && etcObject.getListOfProperties().size() > 0) {
					Element etcObjectElement = document.createElement("ETCObject");
					etcObjectElement.setAttribute("Name", etcObject.getObjectName());

					Iterator<ETCPropertyObject> itr3 = etcObject.getListOfProperties().iterator();
					while (itr3.hasNext()) {
						ETCPropertyObject object = itr3.next();
						//Create element for each Property
						Element propertyElement = document.createElement("Property");
						propertyElement.setAttribute("Name", object.getPropertyName());
						propertyElement.setAttribute("PropertySetName", object.getPropertySetName());
						etcObjectElement.appendChild(propertyElement);
					}
					etcObjectsElement.appendChild(etcObjectElement);
				}
			}
		}

		return etcObjectsElement;
	}

	/**
	 * Following logic is used to retrieve details of <code>ETCQueryPropertiesInfo</code> from template xml
	 *
	 * @param document
	 * @return
	 */
	public static ETCQueryPropertiesInfo createETCQueryPropertiesInfoFromXML(Document document) {

		// Rebuilds an ETCQueryPropertiesInfo from the layout written by
		// createXMLForETCQueryPropertiesInfo, returning an empty object when neither section is
		// present.
		ETCQueryPropertiesInfo returnObject = new ETCQueryPropertiesInfo();
		//First find PropertiesSelectedForAll
		NodeList selectedForAllList = document.getElementsByTagName("PropertiesSelectedForAll");
		if (selectedForAllList != null && selectedForAllList.getLength() > 0) {
			//Only the first PropertiesSelectedForAll element is read
			Element selectedForAll = (Element) selectedForAllList.item(0);
			// Property elements are searched among all descendants of this element, not only
			// direct children.
			NodeList propertiesList = selectedForAll.getElementsByTagName("Property");
			Element property;
			if (propertiesList != null && propertiesList.getLength() > 0) {
				for (int index1 = 0; index1 < propertiesList.getLength(); index1++) {
					property = (Element) propertiesList.item(index1);
					String propertyName = property.getAttribute("Name");
					String propertySetName = property.getAttribute("PropertySetName");
					// Missing Name or PropertySetName attributes read as empty strings and are
					// passed on as such.
					returnObject.addPropertyForAll(propertyName, propertySetName);
				}
			}
		}

		//Find all ETC Objects under which properties are selected
		NodeList etcObjects = document.getElementsByTagName("ETCObject");
		if (etcObjects != null && etcObjects.getLength() > 0) {
			Element etcObject;
			for (int index2 = 0; index2 < etcObjects.getLength(); index2++) {
				etcObject = (Element) etcObjects.item(index2);
				String objectName = etcObject.getAttribute("Name");
				// Only Property descendants of this ETCObject are read, so properties under
				// PropertiesSelectedForAll are not counted here.
				NodeList propertiesList = etcObject.getElementsByTagName("Property");
				Element property;
				if (propertiesList != null && propertiesList.getLength() > 0) {
					for (int index1 = 0; index1 < propertiesList.getLength(); index1++) {
						property = (Element) propertiesList.item(index1);
						String propertyName = property.getAttribute("Name");
						String propertySetName = property.getAttribute("PropertySetName");
						// Each property is registered under the owning object's Name, which may be
						// an empty string if the attribute is absent.
						returnObject.addPropertyForETCObject(objectName, propertyName, propertySetName);
					}
				}
			}
		}

		return returnObject;
	}

	/**
	 * Given a XML document, the function converts the document object into JSONString
	 *
	 * @param document
	 * 		Input XML Document object.
	 * @return JSON String of the XML document.
	 * @throws ProtocolException
	 * 		Bad XML Document which cannot be parsed.
	 */
	public static String convertDocumentToJSON(Document document) throws ProtocolException {
		// Builds the JSON by hand; the shape is { "Rowsets" : { attributes, "Rowset" : [ {
		// "Columns" : { "Column" : [...] }, "Row" : [...] } ] } }.
		StringBuffer resultJSON = new StringBuffer();
		// The document must contain a Rowsets element; its attributes are read straight from the
		// DOM, while the tables come from the parsed model below.
		Node rowsetsNode = document.getElementsByTagName("Rowsets").item(0);
		//Create JSON String for Rowsets input
		resultJSON.append(OPN_BRC);
		resultJSON.append(DBL_QTE + "Rowsets" + DBL_QTE + COLN + OPN_BRC);
		resultJSON.append(TAB1);
		//Append Rowsets Attribute
		NamedNodeMap rowsetsAttributeList = rowsetsNode.getAttributes();
		Attr rowsetsAttribute;
		// Every attribute becomes a quoted string pair, with a comma after all but the last.
		for (int index1 = 0; index1 < rowsetsAttributeList.getLength(); index1++) {
			rowsetsAttribute = (Attr) rowsetsAttributeList.item(index1);
			resultJSON.append(DBL_QTE + escapeJSON(rowsetsAttribute.getName()) + DBL_QTE + COLN + DBL_QTE +
					escapeJSON(rowsetsAttribute.getValue()) + DBL_QTE);
			if (index1 != rowsetsAttributeList.getLength() - 1) {
				resultJSON.append(COMMA);
			}
		}
		// Parsing turns the document into typed tables and can throw ProtocolException for a
		// document that does not fit the expected layout.
		ResultModel model = ResultModelUtils.parse(document);
		if (model.getTableCount() > 0) {
			//append a comma only if a table follows an attribute.
			if (rowsetsAttributeList.getLength() > 0) resultJSON.append(COMMA);
			resultJSON.append(TAB1 + DBL_QTE + "Rowset" + DBL_QTE + COLN + OPN_BRK);
			for (int tableIndex = 0; tableIndex < model.getTableCount(); tableIndex++) {
				Table rowsetTable = model.getTable(tableIndex);
				MetaDataCollection columnsData = rowsetTable.getMetaData();
				// Each table becomes one object in the Rowset array, holding its Columns
				// description and its Row array.
				resultJSON.append(OPN_BRC);
				resultJSON.append(DBL_QTE + "Columns" + DBL_QTE + COLN + OPN_BRC);
				resultJSON.append(TAB1 + DBL_QTE + "Column" + DBL_QTE + COLN + OPN_BRK);
				//Iterate through columns information.
				for (int columnIndex = 0; columnIndex < columnsData.getCount(); columnIndex++) {
					MetaData column = columnsData.get(columnIndex);
					resultJSON.append(TAB1 + OPN_BRC);
					resultJSON.append(DBL_QTE + "Name" + DBL_QTE + COLN + DBL_QTE +
							escapeJSON(column.getColumnName()) + DBL_QTE + COMMA);
					resultJSON.append(DBL_QTE + "SourceColumn" + DBL_QTE + COLN + DBL_QTE +
							escapeJSON(column.getSourceColumn()) + DBL_QTE + COMMA);
					resultJSON.append(DBL_QTE + "Description" + DBL_QTE + COLN + DBL_QTE + escapeJSON(column.getColumnDescription()) +
							DBL_QTE + COMMA);
					// SQLDataType and the ranges are written unquoted, as JSON numbers; a range of
					// 0.0 appears as 0.0.
					resultJSON.append(DBL_QTE + "SQLDataType" + DBL_QTE + COLN + column.getSQLDataType() + COMMA);
					resultJSON.append(DBL_QTE + "MinRange" + DBL_QTE + COLN + column.getMinRange() + COMMA);
					resultJSON.append(DBL_QTE + "MaxRange" + DBL_QTE + COLN + column.getMaxRange());
					resultJSON.append(CLS_BRC);
					if (columnIndex != columnsData.getCount() - 1) {
						resultJSON.append(COMMA);
					}
				}
				resultJSON.append(CLS_BRK);
				resultJSON.append(CLS_BRC);
				////Append comma to differentiate between ends of Columns and Row nodes.
				resultJSON.append(COMMA);
				resultJSON.append(TAB1 + DBL_QTE + "Row" + DBL_QTE + COLN + OPN_BRK);
				// rowNumber counts rows as they are read, so a comma is written after every row
				// except the one whose number equals getRowCount; with 3 rows, rows 1 and 2 are
				// followed by commas.
				int rowNumber = 0;
				while (rowsetTable.nextRow()) {
					rowNumber++;
					resultJSON.append(OPN_BRC);
					for (int columnIndex = 0; columnIndex < columnsData.getCount(); columnIndex++) {
						MetaData column = columnsData.get(columnIndex);
						VariantData data = rowsetTable.getData(columnIndex);
						try {
							//handle data format of normal values within the table.
							if (!data.isNull()) {
								// Non-null values are formatted by the value's own SQL type,
								// whereas nulls below are formatted by the column's declared type.
								switch (data.getType().getSqlType()) {
									case java.sql.Types.VARCHAR:
									case java.sql.Types.LONGVARCHAR:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												escapeJSON(data.stringValue()) + DBL_QTE);
										break;

									// Date and time values are quoted in whatever text form
									// stringValue gives.
									case java.sql.Types.DATE:
									case java.sql.Types.TIME:
									case java.sql.Types.TIMESTAMP:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												escapeJSON(data.stringValue()) + DBL_QTE);
										break;

									case java.sql.Types.NUMERIC:
									case java.sql.Types.DECIMAL:
									case java.sql.Types.DOUBLE:
										// JSON has no NaN literal, so NaN is written as the string
										// "NA".
										if (data.doubleValue().isNaN()) {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
													"NA" + DBL_QTE);
										} else if (data.doubleValue() == java.lang.Double.NEGATIVE_INFINITY ||
												data.doubleValue() == java.lang.Double.POSITIVE_INFINITY) {

											// Infinities are quoted because JSON has no literal
											// for them; POSITIVE_INFINITY becomes "Infinity" and
											// NEGATIVE_INFINITY "-Infinity".
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
													data.doubleValue() +
													DBL_QTE);
										} else {
											// Finite doubles go through Double.toString, which
											// gives valid JSON numbers, e.g. 10000000.0 becomes
											// 1.0E7.
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													data.doubleValue());
										}
										break;

									case java.sql.Types.BIGINT:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
												data.longValue());
										break;

									case java.sql.Types.INTEGER:
									case java.sql.Types.SMALLINT:
									case java.sql.Types.TINYINT:
									case java.sql.Types.BIT:
									case java.sql.Types.BOOLEAN:
										// BIT and BOOLEAN values are written as integers through
										// intValue rather than as true or false.
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + data.intValue());
										break;

									case java.sql.Types.FLOAT:
									case java.sql.Types.REAL:
										// Only NaN is replaced with "NA" here; other float values
										// are written as unquoted numbers.
										if (data.floatValue().isNaN()) {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													DBL_QTE + "NA" + DBL_QTE);
										} else {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													data.floatValue());
										}
										break;

									case java.sql.Types.CHAR:
									default:
										// CHAR and any unlisted type are written as escaped
										// strings.
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
												DBL_QTE + escapeJSON(data.stringValue()) + DBL_QTE);
										break;
								}
							}
							//handle null values within the table.
							else {
								// A null value is shown as a placeholder string chosen by the
								// column's declared type: "---" for text, "TimeUnavailable" for
								// time types and "NA" for numeric types.
								switch (column.getSQLDataType()) {
									case java.sql.Types.VARCHAR:
									case java.sql.Types.LONGVARCHAR:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + "---"
												+
												DBL_QTE);
										break;

									case java.sql.Types.DATE:
									case java.sql.Types.TIME:
									case java.sql.Types.TIMESTAMP:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												"TimeUnavailable" + DBL_QTE);
										break;

									case java.sql.Types.NUMERIC:
									case java.sql.Types.REAL:
									case java.sql.Types.BIGINT:
									case java.sql.Types.INTEGER:
									case java.sql.Types.SMALLINT:
									case java.sql.Types.TINYINT:
									case java.sql.Types.BIT:
									case java.sql.Types.DOUBLE:
									case java.sql.Types.BOOLEAN:
									case java.sql.Types.FLOAT:
									case java.sql.Types.DECIMAL:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												"NA" +
												DBL_QTE);
										break;

									case java.sql.Types.CHAR:
									default:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + "---"
												+
												DBL_QTE);
										break;
								}
							}
						} catch (DataConversionException ex) {
							// A value that cannot be converted to its type becomes an empty
							// string, so one bad cell does not stop the whole conversion.
							resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + STRING_EMPTY +
									DBL_QTE);
						}
						// The comma goes between cells only, never after the last cell of a row.
						if (columnIndex != columnsData.getCount() - 1) {
							resultJSON.append(COMMA);
						}
					}
					resultJSON.append(CLS_BRC);
					if (rowNumber != rowsetTable.getRowCount()) {
						resultJSON.append(COMMA);
					}
				}
				resultJSON.append(CLS_BRK);
				resultJSON.append(CLS_BRC);
				// Tables are separated by commas inside the Rowset array.
				if (tableIndex != model.getTableCount() - 1) {
					resultJSON.append(COMMA);
				}
			}
			resultJSON.append(CLS_BRK);
		}
		// The two braces close the Rowsets object and the outer object; with no attributes and no
		// tables the output holds only the Rowsets key around a line break.
		resultJSON.append(CLS_BRC);
		resultJSON.append(CLS_BRC);
		return resultJSON.toString();
	}

	/**
	 * Given a XML document, the function converts the document object into JSONString
	 * and adds the information and error messages of the parsed result into the json.
	 *
	 * @param document
	 * 		Input XML Document object.
	 * @return JSON String of the XML document.
	 * @throws ProtocolException
	 * 		Bad XML Document which cannot be parsed.
	 */
	public static String convertDocumentToJSONAddMessage(Document document) throws ProtocolException {
		// Produces the same JSON as convertDocumentToJSON and then appends the model's user
		// messages as extra keys of the Rowsets object.
		StringBuffer resultJSON = new StringBuffer();
		Node rowsetsNode = document.getElementsByTagName("Rowsets").item(0);
		//Create JSON String for Rowsets input
		resultJSON.append(OPN_BRC);
		resultJSON.append(DBL_QTE + "Rowsets" + DBL_QTE + COLN + OPN_BRC);
		resultJSON.append(TAB1);
		// Marks where the Rowsets body begins; a message gets a leading comma only if something
		// was written after this point. For example, with no attributes and no tables, the first
		// message has no comma and the second one does.
		int bodyStart = resultJSON.length();
		//Append Rowsets Attribute
		NamedNodeMap rowsetsAttributeList = rowsetsNode.getAttributes();
		Attr rowsetsAttribute;
		for (int index1 = 0; index1 < rowsetsAttributeList.getLength(); index1++) {
			rowsetsAttribute = (Attr) rowsetsAttributeList.item(index1);
			resultJSON.append(DBL_QTE + escapeJSON(rowsetsAttribute.getName()) + DBL_QTE + COLN + DBL_QTE +
					escapeJSON(rowsetsAttribute.getValue()) + DBL_QTE);
			if (index1 != rowsetsAttributeList.getLength() - 1) {
				resultJSON.append(COMMA);
			}
		}

		ResultModel model = ResultModelUtils.parse(document);
		if (model.getTableCount() > 0) {
			//append a comma only if a table follows an attribute.
			if (rowsetsAttributeList.getLength() > 0) resultJSON.append(COMMA);
			resultJSON.append(TAB1 + DBL_QTE + "Rowset" + DBL_QTE + COLN + OPN_BRK);
			for (int tableIndex = 0; tableIndex < model.getTableCount(); tableIndex++) {
				Table rowsetTable = model.getTable(tableIndex);
				MetaDataCollection columnsData = rowsetTable.getMetaData();
				resultJSON.append(OPN_BRC);
				resultJSON.append(DBL_QTE + "Columns" + DBL_QTE + COLN + OPN_BRC);
				resultJSON.append(TAB1 + DBL_QTE + "Column" + DBL_QTE + COLN + OPN_BRK);
				//Iterate through columns information.
				for (int columnIndex = 0; columnIndex < columnsData.getCount(); columnIndex++) {
					MetaData column = columnsData.get(columnIndex);
					resultJSON.append(TAB1 + OPN_BRC);
					resultJSON.append(DBL_QTE + "Name" + DBL_QTE + COLN + DBL_QTE +
							escapeJSON(column.getColumnName()) + DBL_QTE + COMMA);
					resultJSON.append(DBL_QTE + "SourceColumn" + DBL_QTE + COLN + DBL_QTE +
							escapeJSON(column.getSourceColumn()) + DBL_QTE + COMMA);
					resultJSON.append(DBL_QTE + "Description" + DBL_QTE + COLN + DBL_QTE + escapeJSON(column.getColumnDescription()) +
							DBL_QTE + COMMA);
					resultJSON.append(DBL_QTE + "SQLDataType" + DBL_QTE + COLN + column.getSQLDataType() + COMMA);
					resultJSON.append(DBL_QTE + "MinRange" + DBL_QTE + COLN + column.getMinRange() + COMMA);
					resultJSON.append(DBL_QTE + "MaxRange" + DBL_QTE + COLN + column.getMaxRange());
					resultJSON.append(CLS_BRC);
					if (columnIndex != columnsData.getCount() - 1) {
						resultJSON.append(COMMA);
					}
				}
				resultJSON.append(CLS_BRK);
				resultJSON.append(CLS_BRC);
				////Append comma to differentiate between ends of Columns and Row nodes.
				resultJSON.append(COMMA);
				resultJSON.append(TAB1 + DBL_QTE + "Row" + DBL_QTE + COLN + OPN_BRK);
				// Row separators follow the same rule as in convertDocumentToJSON: no comma after
				// the row whose number equals getRowCount.
				int rowNumber = 0;
				while (rowsetTable.nextRow()) {
					rowNumber++;
					resultJSON.append(OPN_BRC);
					for (int columnIndex = 0; columnIndex < columnsData.getCount(); columnIndex++) {
						MetaData column = columnsData.get(columnIndex);
						VariantData data = rowsetTable.getData(columnIndex);
						try {
							//handle data format of normal values within the table.
							if (!data.isNull()) {
								switch (data.getType().getSqlType()) {
									case java.sql.Types.VARCHAR:
									case java.sql.Types.LONGVARCHAR:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												escapeJSON(data.stringValue()) + DBL_QTE);
										break;

									case java.sql.Types.DATE:
									case java.sql.Types.TIME:
									case java.sql.Types.TIMESTAMP:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												escapeJSON(data.stringValue()) + DBL_QTE);
										break;

									case java.sql.Types.NUMERIC:
									case java.sql.Types.DECIMAL:
									case java.sql.Types.DOUBLE:
										// NaN has no JSON literal, so it becomes the string "NA";
										// infinities below are quoted for the same reason.
										if (data.doubleValue().isNaN()) {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
													"NA" + DBL_QTE);
										} else if (data.doubleValue() == java.lang.Double.NEGATIVE_INFINITY ||
												data.doubleValue() == java.lang.Double.POSITIVE_INFINITY) {

											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
													data.doubleValue() +
													DBL_QTE);
										} else {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													data.doubleValue());
										}
										break;

									case java.sql.Types.BIGINT:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
												data.longValue());
										break;

									case java.sql.Types.INTEGER:
									case java.sql.Types.SMALLINT:
									case java.sql.Types.TINYINT:
									case java.sql.Types.BIT:
									case java.sql.Types.BOOLEAN:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + data.intValue());
										break;

									case java.sql.Types.FLOAT:
									case java.sql.Types.REAL:
										if (data.floatValue().isNaN()) {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													DBL_QTE + "NA" + DBL_QTE);
										} else {
											resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
													data.floatValue());
										}
										break;

									case java.sql.Types.CHAR:
									default:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN +
												DBL_QTE + escapeJSON(data.stringValue()) + DBL_QTE);
										break;
								}
							}
							//handle null values within the table.
							else {
								// Null cells take a placeholder chosen by the column's declared
								// type, since a null value carries no type of its own to switch
								// on.
								switch (column.getSQLDataType()) {
									case java.sql.Types.VARCHAR:
									case java.sql.Types.LONGVARCHAR:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + "---"
												+
												DBL_QTE);
										break;

									case java.sql.Types.DATE:
									case java.sql.Types.TIME:
									case java.sql.Types.TIMESTAMP:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												"TimeUnavailable" + DBL_QTE);
										break;

									case java.sql.Types.NUMERIC:
									case java.sql.Types.REAL:
									case java.sql.Types.BIGINT:
									case java.sql.Types.INTEGER:
									case java.sql.Types.SMALLINT:
									case java.sql.Types.TINYINT:
									case java.sql.Types.BIT:
									case java.sql.Types.DOUBLE:
									case java.sql.Types.BOOLEAN:
									case java.sql.Types.FLOAT:
									case java.sql.Types.DECIMAL:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE +
												"NA" +
												DBL_QTE);
										break;

									case java.sql.Types.CHAR:
									default:
										resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + "---"
												+
												DBL_QTE);
										break;
								}
							}
						} catch (DataConversionException ex) {
							// A cell that fails conversion is written as an empty string and the
							// remaining cells are still processed.
							resultJSON.append(DBL_QTE + escapeJSON(column.getColumnName()) + DBL_QTE + COLN + DBL_QTE + STRING_EMPTY +
									DBL_QTE);
						}
						if (columnIndex != columnsData.getCount() - 1) {
							resultJSON.append(COMMA);
						}
					}
					resultJSON.append(CLS_BRC);
					if (rowNumber != rowsetTable.getRowCount()) {
						resultJSON.append(COMMA);
					}
				}
				resultJSON.append(CLS_BRK);
				resultJSON.append(CLS_BRC);
				if (tableIndex != model.getTableCount() - 1) {
					resultJSON.append(COMMA);
				}
			}
			resultJSON.append(CLS_BRK);
		}
		// Messages are taken from the parsed model after all tables have been written, so they
		// always follow the Rowset array.
		List<UserMessage> messageList = model.getUserMessages();
		for (UserMessage um : messageList) {
			UserMessageSeverity severity = um.getSeverity();
			// Double quotes are removed from the message text before escaping, so a message never
			// contains an escaped quote.
			String text = escapeJSON(um.getText().replaceAll(DBL_QTE, STRING_EMPTY));
			switch (severity) {
				// Information messages use the key Message; several messages of one severity
				// produce repeated keys in the same object.
				case INFORMATION:
					// The comma before each message is written only when something precedes it
					// inside the Rowsets object.
					if (resultJSON.length() > bodyStart) resultJSON.append(COMMA);
					resultJSON.append(DBL_QTE + "Message" + DBL_QTE + COLN + DBL_QTE + text + DBL_QTE);
					break;
				// ERROR and FATAL share the key FatalError, so the two severities cannot be told
				// apart in the output.
				case ERROR:
					if (resultJSON.length() > bodyStart) resultJSON.append(COMMA);
					resultJSON.append(DBL_QTE + "FatalError" + DBL_QTE + COLN + DBL_QTE + text + DBL_QTE);
					break;
				case FATAL:
					//Append fatal error information into the json if exists.
					if (resultJSON.length() > bodyStart) resultJSON.append(COMMA);
					resultJSON.append(DBL_QTE + "FatalError" + DBL_QTE + COLN + DBL_QTE + text + DBL_QTE);
					break;
				// Messages of any other severity are left out of the JSON.
				default:
					break;
			}
		}
		// Closes the Rowsets object and then the outer object, after any message keys.
		resultJSON.append(CLS_BRC);
		resultJSON.append(CLS_BRC);
		return resultJSON.toString();
	}

	/**
	 * Escapes a value for use inside a JSON string literal.
	 *
	 * @param value
	 * 		the value to escape, may be null
	 * @return the escaped value, or null if the value is null
	 */
	private static String escapeJSON(String value) {
		// A null input is returned as null; callers that concatenate the result then write the
		// text "null".
		if (value == null) {
			return null;
		}
		// Capacity starts at the input length and grows as escapes add characters.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': escaped.append("\\\""); break;
				case '\\': escaped.append("\\\\"); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				case '\t': escaped.append("\\t"); break;
				case '\b': escaped.append("\\b"); break;
				case '\f': escaped.append("\\f"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
						escaped.append(String.format("\\u%04x", (int) c));
					} else {
						escaped.append(c);
					}
					break;
			}
		}
		return escaped.toString();
	}
}
