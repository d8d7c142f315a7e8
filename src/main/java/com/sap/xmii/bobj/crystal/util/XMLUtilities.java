/*
 * Builds, reads and serializes DOM documents laid out as a root element holding Rowset elements,
 * each with a Columns element of Column entries followed by Row elements. The parse methods turn
 * an input stream, a URI or a string into a Document: stream and URI failures throw XMIIException,
 * while string failures return null. The lookup helpers only look at direct children, and most of
 * them look only at the first Rowset under the document element. To build a document, start from
 * defineEmptyRowsetAndColumnsIllumDoc, fill its Columns element with addNewColumnItem, then append
 * rows with addNewRow and addNewRowElement. All methods share one static Tracer, and
 * documentToString also writes a static error message field.
 */
package com.sap.xmii.bobj.crystal.util;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.bobj.crystal.error.XMIIException;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Holds only static helpers, and its private constructor means it is never instantiated, so all
 * state is held in the static fields below.
 */
public final class XMLUtilities {

	public static final String DEFAULT_ENCODING = "UTF-8";

	private static final String ROWSETS = "Rowsets";

	private static final String ROWSET = "Rowset";

	private static final String ROW = "Row";

	private static final String COLUMN = "Column";

	private static final String COLUMNS = "Columns";

	public static final String NAME = "Name";

	public static final String SQLTYPE = "SQLDataType";
	
	public static final String EMPTY_STRING = "";
	
	public static final String NULLSTRING = "---";

	public static final String NULLVALUE="NA";

	public static final String NULLTIME="No Time Available";

	public static final String TABLENAME = "Tablename";	
	/**
	 * Instance for Tracer
	 */
	private static Tracer	tracerInst = Tracer.getInstance();
	/**
	 * Shared by every caller; documentToString overwrites it each time a conversion fails, so it
	 * only holds the most recent message.
	 */
	private static String errorMsgForException   = "";
	// default table name for column and row elements
	public static String NULL="NULL";

	private XMLUtilities() {
		//never called
	}

	/**
	 * Creates the element, attaches it, then adds one text node holding sNodeValue. It returns the
	 * new element so the caller can set attributes on it. nodeParent must belong to docParent, or
	 * DOM rejects the append with WRONG_DOCUMENT_ERR.
	 */
	private static Element addChildNode(final Document docParent, final Element nodeParent, final String sNodeName,
			final String sNodeValue) {
		
		Element e = docParent.createElement(sNodeName);
		nodeParent.appendChild(e);
		Text te = docParent.createTextNode(sNodeValue);
		e.appendChild(te);
		return e;
	}

	private static Element addChildNode(final Document docParent, final Element nodeParent, final String sNodeName) {
		tracerInst.traceDebug("XMLUtilities::addChildNode");
		Element e = docParent.createElement(sNodeName);
		nodeParent.appendChild(e);
		return e;
	}

	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		DocumentBuilderFactory dFactory = FactoryManager.createXMLDocumentBuilderFactory();
		return dFactory;
	}
	
	/**
	 * Any exception while obtaining the builder is swallowed and null is returned, so callers
	 * receive no exception from this step.
	 */
	private static Document createEmptyDocument() {
		Document doc = null;
		try {
			DocumentBuilder dBuilder;
			DocumentBuilderFactory dFactory = FactoryManager.createXMLDocumentBuilderFactory();
			dBuilder = dFactory.newDocumentBuilder();
			doc = dBuilder.newDocument();
		} catch (Exception ex) {
			doc = null;
		} //catch (Exception ex)
		return doc;
	}

	/**
	 * XMIIException is thrown without a throws clause, so it is unchecked and reaches callers
	 * unannounced. The stream is not closed here, so the caller keeps ownership of it.
	 */
	public static final Document getDocumentFromIS(final InputStream is) {
		Document doc = null;
		try {
			DocumentBuilder dBuilder = null;
			DocumentBuilderFactory dFactory = FactoryManager.createXMLDocumentBuilderFactory();
			dBuilder = dFactory.newDocumentBuilder();
			// Parse the input stream and create an instance of document
			doc = dBuilder.parse(is);
		} catch (Exception ex) {
			throw new XMIIException("Error in URL response for obtaining from InputStream", ex);
		} //catch (Exception ex)
		return doc;
	}
	
	/**
	 * The string goes to DocumentBuilder.parse(String), which treats it as a URI and fetches it.
	 * The extra inner braces only open a nested block.
	 */
	public static final Document getDocumentFromURL(final String sURL) {
		{
			Document doc = null;
			try {
				DocumentBuilder dBuilder = null;
				DocumentBuilderFactory dFactory = null;
				dFactory = FactoryManager.createXMLDocumentBuilderFactory();
				dBuilder = dFactory.newDocumentBuilder();
				// Parse the input URL and create an instance of document
				doc = dBuilder.parse(sURL);

			} catch (Exception ex) { // DOM Parsing Exception
				throw new XMIIException("Error in URL response for " + sURL, ex);
			}
			return doc;
		}
	}

	/**
	 * Returns null in two cases: when StringUtilities.isStringValid rejects the input, and when
	 * parsing fails. Because it catches Throwable, even errors become a null result with only a
	 * debug trace.
	 */
	public static final Document getDocumentFromString(final String xMLString) {
		tracerInst.traceDebug("XMLUtilities:getDocumentFromString");
		Document doc = null;
		if (StringUtilities.isStringValid(xMLString)) {
			InputSource source = new InputSource(new StringReader(xMLString));
			try {
				tracerInst.traceDebug("XMLUtilities:getDocumentFromString :: Start Parsing the XML Document\n");
				DocumentBuilder dBuilder = null;
				DocumentBuilderFactory dFactory = null;

				dFactory = FactoryManager.createXMLDocumentBuilderFactory();
				dBuilder = dFactory.newDocumentBuilder();
				doc = dBuilder.parse(source);
				
				tracerInst.traceDebug("XMLUtilities:getDocumentFromString :: End Parsing the XML Document\n");
			} catch (Throwable t) {
				tracerInst
						.traceDebug("XMLUtilities:getDocumentFromString :: Error while Parsing the XML Document\n" + t.getMessage());
				doc = null;
			}
		}
		return doc;
	}

	/**
	 * Reads only the first child, and only when that child is text. For <a>x<b/>y</a> it returns
	 * "x"; for <a><!--c-->x</a> it returns null.
	 */
	private static String getTextContent(final Node node) {
		String resu = null;
		if (node != null) {
			Node childnode = node.getFirstChild();
			if (childnode != null && childnode.getNodeType() == Node.TEXT_NODE) {
				resu = childnode.getNodeValue();
			}
		}
		return resu;
	}
	

	/**
	 * Searches direct children only, never deeper descendants, and stops at the first node whose
	 * name matches. It returns null when either argument is null or nothing matches.
	 */
	private static Element getChildElementByTagName(final Element element, final String name) {
		Element resu = null;
		if (element != null && name != null) {
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeName().equals(name)) {
					resu = (Element) node;
					break;
				}
			}
		}
		return resu;
	}

	/**
	 * Collects matching element children in document order. A null element yields an empty list,
	 * never null, so callers can call size() on the result directly.
	 */
	private static ArrayList<Node> getChildElementsByTagName(final Element element, final String s) {
		ArrayList<Node> resu = new ArrayList<Node>();
		if (element != null) {
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(s)) {
					resu.add(node);
				}
			}
		}
		return resu;
	}
	
	/**
	 * Overwrites Tablename on every Column of the first Rowset and on every element child of each
	 * of its Rows. Any later Rowset is left unchanged.
	 */
	public static void addTablenameAttribute(final Document doc, final String tablename) {
		Element[] list = getColumnsFromFirstRowset(doc);
		int n = list.length;
		for (int i = 0; i < n; i++) {
			list[i].setAttribute(TABLENAME, tablename);
		}
		list = getRowsFromFirstRowset(doc);
		n = list.length;
		for (int i = 0; i < n; i++) {
			Element xMIIRow = list[i];
			for (Node node = xMIIRow.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					((Element) node).setAttribute(TABLENAME, tablename);
				}
			}

		}
	}

	/**
	 * This method is to define empty Rowset element in 'input' xml document
	 * @return 
	 */
	public static Document defineEmptyRowsetAndColumnsIllumDoc() {
		tracerInst.traceDebug("XMLUtilities::defineEmptyRowsetAndColumnsIllumDoc");
		Document document = createEmptyDocument();
		// The root is appended to the document directly, because addChildNode needs an existing
		// parent element.
		Element rowsets = document.createElement(ROWSETS);
		document.appendChild(rowsets);
		Element rowset = addChildNode(document, rowsets, ROWSET);
		// Columns starts empty; callers reach it through getColumnsElementFromFirstRowset and add
		// Column entries to it.
		addChildNode(document, rowset, COLUMNS);
		
		return document;
	}


	/**
	 * Delegates with the static NULL as table name. The SQL type is stored as its decimal text, so
	 * 12 becomes "12".
	 */
	public static void addNewColumnItem(final Document document, final Element columnsElement,
			final String columnName, final int SQLType) {
		addNewColumnItem(document, columnsElement, columnName, NULL, SQLType);
	}

	public static void addNewColumnItem(final Document document, final Element columnsElement, 
			final String columnName,final String tableName, final int SQLType) {
		Element column = addChildNode(document, columnsElement, COLUMN);
		column.setAttribute(NAME, columnName);
		column.setAttribute(TABLENAME, tableName);
		column.setAttribute(SQLTYPE, Integer.toString(SQLType));
		

	}

	/**
	 * Copies descriptive fields from MetaData; the range values go through String.valueOf. Unlike
	 * addNewColumnItem, no Tablename attribute is set.
	 */
	public static void addNewMIIColumnItem(final Document document,
			final Element columnsElement, MetaData metaData) {
		Element column = addChildNode(document, columnsElement, COLUMN);
		column.setAttribute("Description",
				metaData.getColumnDescription());
		column.setAttribute("MaxRange",
				String.valueOf(metaData.getMaxRange()));
		column.setAttribute("MinRange",
				String.valueOf(metaData.getMinRange()));
		column.setAttribute(NAME, metaData.getColumnName());
		column.setAttribute(SQLTYPE,
				Integer.toString(metaData.getSQLDataType()));
		column.setAttribute("SourceColumn",
				metaData.getSourceColumn());

	}

	/**
	 * Stores SQLType verbatim, unlike the int overload, which formats the number first.
	 */
	public static void addNewColumnItem(final Document document, final Element columnsElement, 
			final String columnName,final String tableName, final String SQLType) {
		Element column = addChildNode(document, columnsElement, COLUMN);
		column.setAttribute(NAME, columnName);
		column.setAttribute(TABLENAME, tableName);
		column.setAttribute(SQLTYPE, SQLType);

	}
	/**
	 * importNode with deep=false copies the element and its attributes but none of its children,
	 * so only the column definition is carried over into doc.
	 */
	public static void addExistingColumn(final Document doc, final Element columnsElement, final Element referenceColumn) {
		if (columnsElement != null && referenceColumn != null) {
			Node newColumn = doc.importNode(referenceColumn, false);
			columnsElement.appendChild(newColumn);
		}
	}

	
	
	/**
	 * doc must be non-null, because getDocumentElement is called on it directly. A result counts
	 * as an error unless its first Rowset has a Columns element holding at least one Column, so a
	 * valid but column-less result also returns true.
	 */
	public static boolean isErrorIllumDoc(final Document doc) {
		Element rowset = getChildElementByTagName(doc.getDocumentElement(), ROWSET);
		if (rowset == null) { return true; }
		Element columns = getChildElementByTagName(rowset, COLUMNS);
		if (columns == null) { return true; }
		Element column =  getChildElementByTagName(columns, COLUMN);
		if (column == null) { return true; }
		return false;
	}
	
	/**
	 * Only the first Rowset is read. A null document, or one with no Rowset, yields a zero-length
	 * array.
	 */
	public static final Element[] getRowsFromFirstRowset(final Document doc) {
		Element resu[] = new Element[0];
		if (doc != null) {
			Element rowset = getChildElementByTagName(doc.getDocumentElement(), ROWSET);
			if (rowset != null) {
				List list = getChildElementsByTagName(rowset, ROW);
				resu = (Element[]) list.toArray(new Element[list.size()]);
			}
		}
		return resu;
	}

	// collects the columns of all rowsets, skipping names already seen (case-insensitive)
	public static final List<Element> getColumnsFromDoc(final Document doc) {
		Element[] docrowsets = new Element[0];
		List<Element> columnsindoc = new ArrayList<Element>();
		if (doc != null) {
			List<Node> rowsets = getChildElementsByTagName(doc.getDocumentElement(), ROWSET);
			// This array store cannot fail with ArrayStoreException, because
			// getChildElementsByTagName only adds element nodes.
			docrowsets = rowsets.toArray(new Element[rowsets.size()]);
			if (docrowsets != null) {
				for (Element rowset : docrowsets) {
					Element columns = getChildElementByTagName(rowset, COLUMNS);
					if (columns != null) {
						List<Node> columnlist = getChildElementsByTagName(columns, COLUMN);
						Element[] columnsrowsets = new Element[0];
						columnsrowsets = columnlist.toArray(new Element[columnlist.size()]);
						if (columnsrowsets != null) {
							for (Element column : columnsrowsets) {
								boolean addtolist = true;
								String colname = column.getAttribute(NAME);
								// The first occurrence wins: if rowset 1 has "Temp" and rowset 2
								// has "TEMP", only the column from rowset 1 is kept. Each new
								// column is compared with every column already kept.
								for (Element colinlist : columnsindoc) {
									if (colinlist.getAttribute(NAME)
											.equalsIgnoreCase(colname)) {
										addtolist = false;
										break;
									}
								}
								if (addtolist) {
									columnsindoc.add(column);
								}
							}
						}
					}
				}
			}

		}

		return columnsindoc;
	}


	/**
	 * Whitespace and other non-element children are skipped, so the array index matches the
	 * element order, not the getChildNodes order.
	 */
	public static final Element[] getRowElements(final Element row) {
		ArrayList resu = new ArrayList();
		if (row != null) {
			Node node = row.getFirstChild();
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					resu.add((Element) node);
				}
				node = node.getNextSibling();
			}
		}
		return (Element[]) resu.toArray(new Element[resu.size()]);
	}


	/**
	 * Returns the first child named elementName whose attribute equals attributeValue exactly,
	 * with case counted. DOM getAttribute returns "" for a missing attribute, so an empty
	 * attributeValue matches elements that lack it.
	 */
	public static final Element getRowElementWithAttributeValue(final Element row, final String elementName,
			final String attributeName, final String attributeValue) {
		tracerInst.traceDebug("Inside getRowElementWithAttributeValue() method:: row  "+(row != null ? row.getNodeName() : null)+"elementName "+elementName+"attributeName "+
				attributeName+"attributeValue "+attributeValue);	
		
		Element ele = null;
		Element ele2;
		if(row==null || elementName==null || attributeName==null || attributeValue==null){
			return ele;
		}
			ArrayList candidates = getChildElementsByTagName(row, elementName);

			for (int i = 0; i < candidates.size(); i++) {
				ele2 = (Element) candidates.get(i);
				final String attrVal = ele2.getAttribute(attributeName);
				if (attributeValue.equals(attrVal)) {
					ele = ele2;
					break;
				}
			}
		
		
		return ele;
	}
	


	public static final String getRowSingleElementValue(final Element row, final String elementName) {
		String resu = null;
		if(row != null) {
			Element ele = getChildElementByTagName(row, elementName);
			if (ele != null) {
				resu = getElementValue(ele);
			}
		}
		return resu;
	}

	/**
	 * position indexes all child nodes, text included, and row must not be null. For
	 * "<Row>\n<A>1</A>\n<B>2</B></Row>", item(0) is text and gives null, while item(1) is A and
	 * gives "1".
	 */
	public static final String getRowElementValue(final Element row, final int position) {
		String resu = null;
		Node ele = row.getChildNodes().item(position);
			if (ele != null && ele.getNodeType() == Node.ELEMENT_NODE) {
				resu = getElementValue((Element) ele);
		}
		return resu;
	}

	public static final String getElementName(final Element ele) {
		String resu = null;
		if (ele != null) {
			resu = ele.getNodeName();
		}
		return resu;
	}
	
	/**
	 * Same rule as getTextContent: the value is returned only when the first child is a text node;
	 * otherwise the result is null.
	 */
	public static final String getElementValue(final Element ele) {
		String resu = null;
		if (ele != null) {
			Node childnode = ele.getFirstChild();
			if (childnode != null && childnode.getNodeType() == Node.TEXT_NODE) {
				resu = childnode.getNodeValue();
			}
		}
		return resu;
	}
	
	
	/**
	 * Returns the new Row so the caller can append its values with addNewRowElement.
	 */
	public static final Element addNewRow(final Document doc, final Element rowset) {
		tracerInst.traceDebug("XMLUtilities::addNewRow");
		return addChildNode(doc, rowset, ROW);
	}
	
	/**
	 * A deep import copies the Row and all of its values into doc. If any argument is null,
	 * nothing happens and no error is reported.
	 */
	public static final void addExistingRow(final Document doc, final Element rowset, final Element referenceRow) {
		if (doc != null && rowset != null && referenceRow != null) {
			Node newRow = doc.importNode(referenceRow, true);
			rowset.appendChild(newRow);
		}
	}

	public static final void addNewRowElement(final Document doc, final Element row, final String elementName,
			final String elementValue) {
		addNewRowElement(doc, row, elementName, NULL, elementValue);
	}



	public static final void addNewRowElement(final Document doc, final Element row, final String elementName,
			final String tableName,final String elementValue) {
		// Failures are traced and rethrown as XMIIException, so a bad element name is reported
		// to the caller.
		try {
			// createElement raises a DOMException for a name that is not a legal XML name, such as
			// one containing a space; the catch below wraps it.
			Element e = doc.createElement(elementName);
			e.setAttribute(TABLENAME, tableName);
			row.appendChild(e);
			Text te = doc.createTextNode(elementValue);
			e.appendChild(te);
		}
		catch (Exception e) {
			tracerInst.traceDebug("An exception ahs occured"+ e.getLocalizedMessage());
			throw new XMIIException("Error while adding row element " + elementName, e);
		}
	}

	



	/**
	 * Deep-copies each element child of referenceRow onto the end of row, keeping row's existing
	 * children. Text between the elements is not copied.
	 */
	public static final void addExistingRowElements(final Document doc, final Element row, final Element referenceRow) {
		if (doc != null && row != null && referenceRow != null) {
			Node node = referenceRow.getFirstChild();
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Node newElement = doc.importNode((Element) node, true);
					row.appendChild(newElement);
				}
				node = node.getNextSibling();
			}
		}
	}

	/**
	 * Returns the first Rowset, or null when doc is null or holds no Rowset.
	 */
	public static final Element getRowsetElementFromFirstRowset(final Document doc) {
		Element resu = null;
		if (doc != null) {
			resu = getChildElementByTagName(doc.getDocumentElement(), ROWSET);
		}
		return resu;
	}

	public static final Element getColumnsElementFromFirstRowset(final Document doc) {
		Element resu = null;
		if (doc != null) {
			Element rowset = getChildElementByTagName(doc.getDocumentElement(), ROWSET);
			if (rowset != null) {
				resu = getChildElementByTagName(rowset, COLUMNS);
			}
		}
		return resu;
	}

	/**
	 * Returns an empty array, not null, when any level of Rowset, Columns or Column is absent.
	 */
	public static final Element[] getColumnsFromFirstRowset(final Document doc) {
		Element resu[] = new Element[0];
		if (doc != null) {
			Element rowset = getChildElementByTagName(doc.getDocumentElement(), ROWSET);
			if (rowset != null) {
				Element columns = getChildElementByTagName(rowset, COLUMNS);
				if (columns != null) {
					List<Node> list = getChildElementsByTagName(columns, COLUMN);
					resu = list.toArray(new Element[list.size()]);
				}
			}
		}
		return resu;
	}


	/**
	 * This method converts the given Document doc into String
	 * 
	 * @param Document
	 * @return String
	 */
	public static String documentToString(final Document doc) {
		// The no-argument newTransformer gives an identity transform, which writes the DOM out as
		// text. On failure the method traces an error and returns this empty string instead of
		// throwing.
		String sResult = EMPTY_STRING;
		Writer writer = null;
		try {
			Transformer transformer = FactoryManager.createTransformerFactory().newTransformer();
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			
			writer = result.getWriter();
			sResult = writer.toString();
		} catch (Exception ex) {
			errorMsgForException = "Error while converting Document to String";
			tracerInst.traceError(errorMsgForException);
		} finally {
			com.sap.lhcommon.util.StringUtil.closeStream(writer);
		}
		return sResult;
	}


	/**
	 * Returns null when either input is null. On any failure, even a Throwable, it returns the
	 * input doc itself, untransformed.
	 */
	public static Document transformDocument(final Document doc, final Document xsltDoc) {
		Document resu = null;
		if (xsltDoc != null && doc != null) {
			try {
				Transformer transformer = FactoryManager.createTransformerFactory().newTransformer(new DOMSource(xsltDoc));
				DOMResult domResult = new DOMResult();
				transformer.transform(new DOMSource(doc), domResult);
				// The DOMResult was built with no node, so the transformer creates a new Document
				// to hold the output, and that node is what gets cast here.
				resu = (Document)  domResult.getNode();
			} catch (Throwable t) {
				resu = doc;
			}
		}
		return resu;
	}
	
}
