package com.sap.xmii.servlet;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.XmlSchemaVaraintData;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * The Class WSDLGen.
 *
 */

public class WSDLGen extends HttpServlet
{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The Constant LOG. */
	private static final Logger LOG = new Logger(WSDLGen.class, LogCategory.XACUTE);

	/** The Constant S_SEQUENCE. */
	private static final String S_SEQUENCE      = "s:sequence";

	/** The Constant S_COMPLEX_TYPE. */
	private static final String S_COMPLEX_TYPE  = "s:complexType";

	/** The Constant WSDLGEN_LOC. */
	private static final String WSDLGEN_LOC     = "/XMII/WSDLGen/";

	/** The Constant WSDLGEN_NAME. */
	private static final String WSDLGEN_NAME     = "WSDLGen/";

	/** The Constant XSD_EXTENTION. */
	private static final String XSD_EXTENTION   = "xsd";

	/** The Constant WSDL_EXTENTION. */
	private static final String WSDL_EXTENTION  = "wsdl";

	/** The Constant DB_PATH. */
	private static final String DB_PATH         = "db/";

	/** The Constant WEB_PATH. */
	private static final String WEB_PATH        = "web/";

	/** The Constant SOAP_RUNNER. */
	private static final String SOAP_RUNNER     = "/XMII/SOAPRunner/";

	/** The Constant SCHEMA_XPATH. */
	private static final String SCHEMA_XPATH    =
	        "/wsdl:definitions/wsdl:types/s:schema";

	/** The Constant ADDRESS_XPATH. */
	private static final String ADDRESS_XPATH   =
	    "/wsdl:definitions/wsdl:service/wsdl:port/soap:address";

	/** The Constant ROW_SCHEMA_XPATH. */
	private static final String ROW_SCHEMA_XPATH   =
	    "/wsdl:definitions/wsdl:types/s:schema/s:complexType/s:sequence[@id='RowSequence']";

	/** The Constant INPUT_XPATH. */
	private static final String INPUT_XPATH   =
	    "/wsdl:definitions/wsdl:types/s:schema/s:complexType/s:sequence[@id='InputSequence']";

	/** The Constant NAMESPACE_URI. */
	private static final String NAMESPACE_URI =
	        "http://www.w3.org/2001/XMLSchema";

	/** The Constant DEFAULT_NS_WITH_DELIM. */
	private static final String DEFAULT_NS_WITH_DELIM   = "s:";

	/** The Constant STD_ELEMENT. */
	private static final String STD_ELEMENT =   "s:element";

	/** The Constant ANY_ELEMENT. */
	private static final String ANY_ELEMENT =   "s:any";

	/** The Constant IMPORT_ELEMENT. */
	private static final String IMPORT_ELEMENT = "s:import";

	/** The Constant MIN_OCCUR_IN_ATTRIB_VAL_IN. */
	private static final String MIN_OCCUR_IN_ATTRIB_VAL_IN      = "0";

	/** The Constant MIN_OCCUR_IN_ATTRIB_VAL_OUT. */
	private static final String MIN_OCCUR_IN_ATTRIB_VAL_OUT     = "1";

	/** The Constant MAX_OCCUR_IN_ATTRIB_VAL. */
	private static final String MAX_OCCUR_IN_ATTRIB_VAL         = "1";

	/** The Constant TARGETNS_ATTRIB. */
	private static final String TARGETNS_ATTRIB                 = "targetNamespace";

	/** The Constant LOCATION_ATTRIB. */
	private static final String LOCATION_ATTRIB                 = "location";

	/** The Constant NAMESPACE_ATTRIB_XSD. */
	private static final String NAMESPACE_ATTRIB_XSD            = "namespace";

	/** The Constant SCHEMA_LOCATION_ATTRIB. */
	private static final String SCHEMA_LOCATION_ATTRIB          = "schemaLocation";

	/** The Constant NAMESPACE_PREFIX. */
	private static final String NAMESPACE_PREFIX                = "mii";

	/** The Constant NAMESPACE_ATTRIB. */
	private static final String NAMESPACE_ATTRIB                = "xmlns:";

	/**
	 * Do post.
	 *
	 * @param req the request
	 * @param res the response
	 * 
	 * @throws ServletException the ServletException
	 * @throws IOException the IOException
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// POST is served exactly like GET, so clients may fetch a WSDL or schema with either
		// method.
		doGet(req, res);
	}

	/**
	 * Do get.
	 *
	 * @param req the request
	 * @param res the response
	 * 
	 * @throws ServletException the ServletException
	 * @throws IOException the IOException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// HEAD gets 403 and returns at once, before any headers are set and without the session
		// cleanup at the end of the method.
		if (req.getMethod().equalsIgnoreCase("HEAD"))
		{
			res.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		if (req.getCharacterEncoding() != null)
		{
			req.setCharacterEncoding(req.getCharacterEncoding());
		}

		// Expires 0 marks the generated document as already stale, so clients fetch it again
		// rather than reuse an older copy; the UTF-8 content type matches the writer created
		// below.
		res.setHeader("Expires", "0");
		res.setHeader("Paragme", "no-cache");
		res.setContentType("text/xml; charset=UTF-8");

		try
		{
			// Get the output stream (writer)
			PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));

			String uri = req.getRequestURI();

			// Everything after the first "WSDLGen/" in the URI is the item name, for example
			// "/XMII/WSDLGen/db/Folder/Order.xsd" gives "db/Folder/Order.xsd" and
			// "/XMII/WSDLGen/Plant/Tx" gives "Plant/Tx".
			String itemName = uri.substring(uri.indexOf(WSDLGEN_NAME) + WSDLGEN_NAME.length());

			// Decoding happens after the cut and before the extension test, so escapes such as %20
			// in folder or transaction names become literal characters before lookup.
			itemName = WebUtil.decodeURI(itemName);

			String extension = "";

			// Only text after the last dot counts, and i > 0 ignores a dot at index 0, so ".wsdl"
			// has no extension and "Plant.A/Tx" gets extension "A/Tx" and is built as a
			// transaction WSDL.
			int i = itemName.lastIndexOf('.');

			if (i > 0)
			{
				extension = itemName.substring(i + 1);
			}

			Document doc = null;

			// Comparison ignores case, so "Order.XSD" is loaded as a stored file; every other
			// name, including one with no dot, goes to buildWSDL.
			if (extension.equalsIgnoreCase(XSD_EXTENTION) || extension.equalsIgnoreCase(WSDL_EXTENTION))
			{
				doc = loadFile(itemName);
			}
			else
			{
				doc = buildWSDL(itemName, req);
			}

			XMLHandler.outputXMLDoc(doc, os);
		}
		catch (Throwable e)
		{
			String message = e.getLocalizedMessage();

			LOG.error(message, e);

			int error = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

			// Status selection: WSDLGenException carries its own code (400 for a ".." path or
			// empty transaction name, 404 for an unsupported schema location),
			// TransactionLoadException maps to 404, and any other Throwable, Errors included,
			// gives 500.
			if(e instanceof WSDLGenException)
			{
				error = ((WSDLGenException)e).getStatus();
			}
			else if(e instanceof TransactionLoadException)
			{
				error = HttpServletResponse.SC_NOT_FOUND;
			}

			// The exception's localized message becomes the error message, so it may be null when
			// the exception has none.
			res.sendError(error, message);
		}

		if (res.getOutputStream() != null)
		{
			res.getOutputStream().flush();
			res.getOutputStream().close();
		}
		
		// The session is deleted after every non-HEAD request, successful or failed, since the
		// catch block does not rethrow.
		SessionHandler.deleteSession(req);
	}

	/**
	 * Load file.
	 *
	 * @param name the name
	 * 
	 * @return the document
	 * @throws Exception the exception
	 */
	private Document loadFile(String name)
	        throws Exception
	{
		// Names are checked before the prefix mapping below, so any ".." segment ends the request
		// with 400 before anything reaches the file loader.
		if (hasParentSegment(name))
		{
			throw new WSDLGenException(HttpServletResponse.SC_BAD_REQUEST, "Invalid file location.");
		}

		if (name.startsWith(DB_PATH))
		{
			name = "db://" + name.substring(DB_PATH.length());
		}
		else
		if (name.startsWith(WEB_PATH))
		{
			name = "web://" + name.substring(WEB_PATH.length());
		}

		String contents = DBFileActionHandler.loadString(name);

		// The content is parsed rather than streamed, so a stored file that is not well-formed XML
		// fails here and doGet answers with an error instead of the raw text.
		return XMLHandler.createDocument(contents);
	}

	/**
	 * Checks whether the name contains a parent folder segment.
	 *
	 * @param name the name
	 * 
	 * @return true if a ".." segment is present
	 */
	private static boolean hasParentSegment(String name)
	{
		// Splits on both '/' and '\', and trims each segment, so "db/a/../b" and "db\a\ .. \b"
		// both match, while "a..b" does not because the segment must be exactly "..".
		for (String segment : name.split("[/\\\\]"))
		{
			if (segment.trim().equals(".."))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the WSDL for one transaction. The namespaces map (target namespace to prefix) and
	 * imports list (schema URLs already imported) are created here and shared by the input and
	 * output passes, so a namespace met in both passes gets one prefix and a schema URL is
	 * imported once.
	 */
	private Document buildWSDL(String transactionName, HttpServletRequest request)
			throws Exception
	{
		// Only the empty string is rejected here; a request URI ending in "WSDLGen/" yields an
		// empty name and therefore a 400.
		if(transactionName.equals(""))
		{
			throw new WSDLGenException(HttpServletResponse.SC_BAD_REQUEST, "WSDL did not" +
					" process, Transaction name is null or empty");
		}

		String serverURL = WebUtil.getServerURL(request);
		
		// Determine the parameter types from TransactionManager 
		// (input name and type pairs)
		Map<String, DescribedVariantData> inputs  = new HashMap<String, DescribedVariantData>();
		Map<String, DescribedVariantData> outputs = new HashMap<String, DescribedVariantData>();

		
		// Fills both maps keyed by parameter name, resolving the transaction in the context of the
		// session's user; a transaction that cannot be loaded surfaces in doGet as 404 through
		// TransactionLoadException.
		TransactionManager.getTransactionParameters(transactionName, 
				SessionHandler.getUser(request), inputs, outputs);

		// Loop through the input/output pairs and define the WSDL and types
		Document wsdl = getWSDLInstance();
		// The namespace manager supplies the wsdl:, s: and soap: prefixes that the XPath constants
		// below rely on.
		Element namespaceManager = IllumXmlUtilities.createWSDLNamespaceManager(wsdl);
		Map<String, String> namespaces = new HashMap<String, String>();
		List<String> imports = new ArrayList<String>();
		
		// Add the transaction to the "location" attribute of the soap:address element
		// for the SOAPRunner
		String target = WebUtil.encodeURI(
				WebInfo.getServerURL(request) +
				SOAP_RUNNER + transactionName);

		Element targetElem = (Element)XMLHandler.selectSingleNode(
				wsdl,
				ADDRESS_XPATH,
				namespaceManager);
 
		if(SessionHandler.isSessionSetToFalse(request))
		{
			target += "?session=false";
		}
		
		targetElem.setAttribute(LOCATION_ATTRIB, target);

		// Get the row sequence
		Element rowSchemaElem = (Element)XMLHandler.selectSingleNode(
				wsdl,
				ROW_SCHEMA_XPATH,
				namespaceManager);
				
		// Remove any existing schema
		NodeList children = rowSchemaElem.getElementsByTagName(STD_ELEMENT);
		for(int i = 0; i < children.getLength(); i++) {
				rowSchemaElem.removeChild(children.item(i));
		}

		// Get the inputs sequence
		Element inputsElem = (Element)XMLHandler.selectSingleNode(
				wsdl,
				INPUT_XPATH,
				namespaceManager);
				
		// Remove any existing schema
		children = inputsElem.getElementsByTagName(STD_ELEMENT);
		for(int i = 0; i < children.getLength(); i++) {
				inputsElem.removeChild(children.item(i));
		}

		// Inputs are processed before outputs, so target namespaces first met among the inputs
		// receive the lower prefix numbers (mii0, mii1, ...).
		addInputsToWSDL(serverURL, wsdl, inputsElem, inputs, namespaces, imports, namespaceManager);

		if(outputs.size() == 1) // If there was not exactly one output, assume the logic does not use the Illuminator InputXML/OutputXML
		{
			VariantData data = outputs.values().iterator().next();
			// Example: one output of plain XML type gets row columns from its reference document;
			// one output of XML type with a schema, one output of any other type, or two outputs
			// all get one element per parameter.
			if(data.getType() == VariantDataTypes.XML && !(data instanceof XmlSchemaVaraintData)) {
				addIllumXMLToWSDL(wsdl, rowSchemaElem, data);
			}else
			{
				addOutputsToWSDL(serverURL, wsdl, rowSchemaElem, outputs, namespaces, imports, namespaceManager);
			}
		}
		else
		{
			addOutputsToWSDL(serverURL, wsdl, rowSchemaElem, outputs, namespaces, imports, namespaceManager);
		}

		return wsdl;
	}

	/**
	 * Adds inputs to WSDL.
	 *
	 * @param serverURL the server url
	 * @param wsdl the webservice description language 
	 * @param element the element
	 * @param values the values
	 * 
	 * @throws Exception the Exception
	 */
	private void addInputsToWSDL(String serverURL, Document wsdl, Element element,
			Map<String, DescribedVariantData> values, Map<String, String> namespaces,
			List<String> imports, Element namespaceManager)
			throws Exception
	{
		// The TreeMap orders the elements by parameter name in String order, so the sequence is
		// stable whatever the HashMap order; "Qty", "Material" and "batch" are appended as
		// Material, Qty, batch, because upper case sorts before lower case.
		Map<String, Element> elements = new TreeMap<String, Element>();

		for(Map.Entry<String, DescribedVariantData> entry : values.entrySet())
		{
			Element outputElement = wsdl.createElementNS(NAMESPACE_URI, STD_ELEMENT);
			// minOccurs 0 makes every input optional in the schema, with at most one occurrence
			// each.
			outputElement.setAttribute("minOccurs", MIN_OCCUR_IN_ATTRIB_VAL_IN);
			outputElement.setAttribute("maxOccurs", MAX_OCCUR_IN_ATTRIB_VAL);
			
			outputElement.setAttribute("name", entry.getKey());
			
			VariantData value = entry.getValue();
			
			// XML parameters tied to a schema get an anonymous complexType that refers to the
			// schema element; XML without a usable schema falls back to s:string, and other types
			// go through convertVariantType.
			if(value.getType() == VariantDataTypes.XML)
			{
				Element xmlElement = createComplexXMLElement(serverURL, wsdl, value, namespaces, imports, namespaceManager);
				
				if(xmlElement != null)
				{
					outputElement.appendChild(xmlElement);
				}
				else
				{
					outputElement.setAttribute("type", DEFAULT_NS_WITH_DELIM + "string");
				}
			}
			else
			{
				outputElement.setAttribute("type", DEFAULT_NS_WITH_DELIM + convertVariantType(value.getType()));
			}

			elements.put(entry.getKey(), outputElement);
		}

		for(Map.Entry<String, Element> entry : elements.entrySet())
		{
			element.appendChild(entry.getValue());
		}
	}
	
	/**
	 * Adds outputs to WSDL.
	 *
	 * @param serverURL the server url
	 * @param wsdl the webservice description language 
	 * @param element the element
	 * @param values the values
	 * 
	 * @throws Exception the Exception
	 */
	private void addOutputsToWSDL(String serverURL, Document wsdl, Element element, 
			Map<String, DescribedVariantData> values, Map<String, String> namespaces,
			List<String> imports, Element namespaceManager) 
			throws Exception
	{
		// Same construction as addInputsToWSDL, including sorting by name, except minOccurs is 1,
		// so every output is declared as required.
		Map<String, Element> elements = new TreeMap<String, Element>();

		for(Map.Entry<String, DescribedVariantData> entry : values.entrySet())
		{
			Element outputElement = wsdl.createElementNS(NAMESPACE_URI, STD_ELEMENT);
			outputElement.setAttribute("minOccurs", MIN_OCCUR_IN_ATTRIB_VAL_OUT);
			outputElement.setAttribute("maxOccurs", MAX_OCCUR_IN_ATTRIB_VAL);
			
			outputElement.setAttribute("name", entry.getKey());
			
			VariantData value = entry.getValue();
			
			// As for inputs, a null return from createComplexXMLElement means no usable schema,
			// and the parameter is typed as s:string.
			if(value.getType() == VariantDataTypes.XML)
			{
				Element xmlElement = createComplexXMLElement(serverURL, wsdl, value, namespaces, imports, namespaceManager);
				
				if(xmlElement != null)
				{
					outputElement.appendChild(xmlElement);
				}
				else
				{
					outputElement.setAttribute("type", DEFAULT_NS_WITH_DELIM + "string");
				}
			}
			else
			{
				outputElement.setAttribute("type", DEFAULT_NS_WITH_DELIM + convertVariantType(value.getType()));
			}

			elements.put(entry.getKey(), outputElement);
		}

		for(Map.Entry<String, Element> entry : elements.entrySet())
		{
			element.appendChild(entry.getValue());
		}
	}

	/**
	 * Adds illuminator XML to WSDL.
	 *
	 * @param wsdl the webservice description language 
	 * @param rowSeqElement the row sequence element
	 * @param data the data
	 */
	private void addIllumXMLToWSDL(Document wsdl, Element rowSeqElement, VariantData data)
	{
		// Fetch XML column structure
	    boolean unknownStruct = true;
	    
	    // unknownStruct stays true when data is null, the reference document cannot be read or has
	    // no root, or it lists no columns; in each case one s:any element is added instead of
	    // per-column elements.
	    if (data != null)
	    {
	        try
	        {
	            XMLDataType xml = data.xmlValue();
	            
	            Document refDoc = null;
	            
	            try
	            {
		            // A non-blank reference document source takes precedence and is parsed with
		            // createDocument; otherwise the value's own document is used to find the
		            // column structure.
		            String refSource = xml.getReferenceDocumentSource();
		            
		            if (refSource != null && !refSource.trim().equals(""))
		            {
		                refDoc = XMLHandler.createDocument(refSource);
		            }
		            else
		            {
		                refDoc = xml.getDocument();
		            }	                	
	            }
	            catch(Exception e)
	            {
	            	// The failure is logged without the exception and refDoc stays null, which
	            	// leads to the s:any fallback rather than an error response.
	            	LOG.error("Error reading the reference document");
	            }
	            
	            if (refDoc != null && 
	            		refDoc.getDocumentElement() != null)
	            {
	                // Each column node must carry a Name attribute, used as the element name, and
	                // an SQLDataType attribute holding a JDBC type code.
	                NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(refDoc);

	                if (nlColumns.getLength() > 0)
	                {
	                    unknownStruct = false;
	                    int nColumns = nlColumns.getLength();

	                    for (int col = 0;col < nColumns;col++)
	                    {
	                        Element columnElement;
	                        Element eColumn = (Element) nlColumns.item(col);

	                        String name = eColumn.getAttribute("Name");
	                        // The code is mapped through convertSQLDataType, e.g. Types.INTEGER
	                        // (4) becomes s:long and Types.VARCHAR (12) becomes s:string.
	                        int nSQLType = DataTypes.parseInteger(eColumn.getAttribute("SQLDataType"));
	                        
	                        columnElement =
	                                wsdl.createElementNS(NAMESPACE_URI, STD_ELEMENT);
	                        // Columns are appended in the order the document lists them, each
	                        // required and occurring once per row.
	                        columnElement.setAttribute("minOccurs", MIN_OCCUR_IN_ATTRIB_VAL_OUT);
	                        columnElement.setAttribute("maxOccurs", MAX_OCCUR_IN_ATTRIB_VAL);
	                        columnElement.setAttribute("name", name);
	                        columnElement.setAttribute("type"
	                               , DEFAULT_NS_WITH_DELIM + convertSQLDataType(nSQLType));
	                        rowSeqElement.appendChild(columnElement);
	                    }
	                }
	            }
	        }
	        catch (DataConversionException dce)
	        {
	        }
	    }

	    // If we do not know the type/struct of the XML
	    // Add an "any" element
	    if (unknownStruct)
	    {
	        Element columnElement;
	        columnElement = wsdl.createElementNS(NAMESPACE_URI, ANY_ELEMENT);
	        columnElement.setAttribute("minOccurs", MIN_OCCUR_IN_ATTRIB_VAL_OUT);
	        columnElement.setAttribute("maxOccurs", "132");
	        columnElement.setAttribute("type",
	                DEFAULT_NS_WITH_DELIM + "string");

	        rowSeqElement.appendChild(columnElement);
	    }
	}

	/**
	 * Convert SQL data type.
	 *
	 * @param nType the type
	 * 
	 * @return the string
	 */
	private String convertSQLDataType(int nType)
	{
	    // Integer JDBC types, BIT included, map to long; floating and fixed-point types to double;
	    // TIME, DATE and TIMESTAMP all to dateTime; any other code, including character types and
	    // unknown codes, falls through to string.
	    switch(nType)
	    {
	        case Types.TINYINT:
	        case Types.SMALLINT:
	        case Types.BIGINT:
	        case Types.INTEGER:
	        case Types.BIT:
	            return "long";

	        case Types.DOUBLE:
	        case Types.FLOAT:
	        case Types.REAL:
	        case Types.NUMERIC:
	        case Types.DECIMAL:
	            return "double";

	        case Types.TIME:
	        case Types.DATE:
	        case Types.TIMESTAMP:
	            return "dateTime";
	    }

	    return "string";
	}

	/**
	 * Convert variant type.
	 *
	 * @param type the type
	 * 
	 * @return the string
	 */
	private String convertVariantType(VariantDataTypes type)
	{
		// Integer-sized variants, SHORT included, widen to long, floating variants to double,
		// BOOLEAN to boolean and CALENDAR to dateTime; every other variant type, such as text,
		// becomes string.
		switch(type)
		{
			case INTEGER:
			case LONG:
			case SHORT:
				return "long";

			case FLOAT:
			case DOUBLE:
				return "double";

			case BOOLEAN:
				return "boolean";

			case CALENDAR:
				return "dateTime";
		}

		return "string";
	}
	
	/**
	 * Creates the complex xml element.
	 *
	 * @param serverURL the server url
	 * @param wsdl the webservice description language 
	 * @param value the value
	 * 
	 * @return the element
	 * @throws Exception the exception
	 */
	private Element createComplexXMLElement(String serverURL, Document wsdl, VariantData value,
			Map<String, String> namespaces, List<String> imports, Element namespaceManager) 
			throws Exception
	{
		Element xmlElement = null;
		
		// Returns null, so the caller types the parameter as s:string, when the value carries no
		// schema or when its schema URL or element name is missing.
		if(!(value instanceof XmlSchemaVaraintData))
		{
			return null;
		}
		
		XmlSchemaVaraintData xmlValue = (XmlSchemaVaraintData)value;
		// The schema URL is decoded before the scheme test so an encoded "db%3A//" form is
		// recognized.
		String schemaUrl = WebUtil.decode(xmlValue.getSchemaUrl());
		String schemaElement = xmlValue.getSchemaElement();
						
		if(StringUtil.isNullOrEmpty(schemaUrl) || StringUtil.isNullOrEmpty(schemaElement))
		{
			return null;
		}
		
		// Check to see if it is a local schema
		String lowerSchemaLoc = schemaUrl.toLowerCase(Locale.ENGLISH);
		String remoteUrl = null;
		
		if(lowerSchemaLoc.startsWith("db://"))
		{
			StringBuilder builder = new StringBuilder();
			
			builder.append(serverURL);
			builder.append(WSDLGEN_LOC);
			builder.append(DB_PATH);
			builder.append(schemaUrl.substring("db://".length()));
			
			remoteUrl = builder.toString();
		}
		else
		if(lowerSchemaLoc.startsWith("web://"))
		{
			StringBuilder builder = new StringBuilder();
			
			builder.append(serverURL);
			builder.append(WSDLGEN_LOC);
			builder.append(WEB_PATH);
			builder.append(schemaUrl.substring("web://".length()));
			
			remoteUrl = builder.toString();
		}
		else
		{
			// Any other scheme, such as an http URL, is logged and rejected with 404, which doGet
			// passes on as the response status.
			LOG.error("Invalid XSD location, " + schemaUrl);
			
			throw new WSDLGenException(HttpServletResponse.SC_NOT_FOUND, "Invalid XSD reference location.");
		}
				
		// The schema is loaded here only to read its targetNamespace; a load or parse failure
		// propagates to doGet.
		String xsd = DBFileActionHandler.loadString(schemaUrl);
		
		Document xsdDoc = XMLHandler.createDocument(xsd);
					
		Element docElem = wsdl.getDocumentElement();
		Element importParentElem =  (Element)XMLHandler.selectSingleNode(
				wsdl, 
				SCHEMA_XPATH, 
				namespaceManager);
		String targetNamespace = xsdDoc.getDocumentElement().getAttribute(TARGETNS_ATTRIB);
		String namespaceName = "";
		
		// Add Import element
		Element importElem = wsdl.createElement(IMPORT_ELEMENT); // we only support top-level imports
		importElem.setAttribute(SCHEMA_LOCATION_ATTRIB, remoteUrl);
		
		if(!StringUtil.isNullOrEmpty(targetNamespace))
		{
			importElem.setAttribute(NAMESPACE_ATTRIB_XSD, targetNamespace);
			
			// A known namespace reuses its prefix; a new one gets "mii" plus the current map size,
			// so the first is mii0 and the second mii1, and it is declared as xmlns:miiN on the
			// WSDL root. Entries are never removed, so the numbers stay unique within one WSDL.
			namespaceName = namespaces.get(targetNamespace);
				
			if(namespaceName == null)
			{
				// Assign the next available namespace
				namespaceName = NAMESPACE_PREFIX + namespaces.size();
					
				namespaces.put(targetNamespace, namespaceName);
				
				docElem.setAttribute(NAMESPACE_ATTRIB + namespaceName, targetNamespace);
			}
		} // end if
		
		// Imports are de-duplicated by URL, not by namespace: the same schema used by two
		// parameters is imported once, while two files sharing a namespace are both imported. Each
		// new import is placed first under s:schema, so later ones end up before earlier ones.
		if(!imports.contains(remoteUrl)) // prevent dupes
		{
			importParentElem.insertBefore(importElem, importParentElem.getFirstChild());
			imports.add(remoteUrl);
		}
		
		// A schema without a targetNamespace leaves namespaceName empty, so the ref stays
		// unprefixed.
		if(!StringUtil.isNullOrEmpty(namespaceName))
		{
			schemaElement = namespaceName + ":" + schemaElement;
		}
		
		// Result shape: s:complexType containing s:sequence containing s:element ref="mii0:Order",
		// which the caller nests inside the parameter's element.
		xmlElement = wsdl.createElementNS(NAMESPACE_URI, S_COMPLEX_TYPE);
		Element sequenceElem = wsdl.createElementNS(NAMESPACE_URI, S_SEQUENCE);
		xmlElement.appendChild(sequenceElem);
		Element refElement = wsdl.createElementNS(NAMESPACE_URI, STD_ELEMENT);
		refElement.setAttribute("ref", schemaElement);
		sequenceElem.appendChild(refElement);
		
		return xmlElement;
	}
	
	private Element createComplexXMLElementOrig(String serverURL, Document wsdl, VariantData value,
			Map<String, String> namespaces, List<String> imports) 
			throws Exception
	{
		Element xmlElement = null;
		
		if(value instanceof XmlSchemaVaraintData)
		{
			XmlSchemaVaraintData xmlValue = (XmlSchemaVaraintData)value;
			String schemaUrl = WebUtil.decode(xmlValue.getSchemaUrl());
			String schemaElement = xmlValue.getSchemaElement();
			
			if(StringUtil.isNullOrEmpty(schemaUrl) || StringUtil.isNullOrEmpty(schemaElement))
			{
				return xmlElement;
			}
			
			// Check to see if it is a local schema
			String lowerSchemaLoc = schemaUrl.toLowerCase(Locale.ENGLISH);
			boolean isLocal = false;
			String remoteUrl = null;
			
			if(lowerSchemaLoc.startsWith("db://"))
			{
				StringBuilder builder = new StringBuilder();
				
				builder.append(serverURL);
				builder.append(WSDLGEN_LOC);
				builder.append(DB_PATH);
				builder.append(schemaUrl.substring("db://".length()));
				
				remoteUrl = builder.toString();
				isLocal = true;
			}
			else if(lowerSchemaLoc.startsWith("web://"))
			{
				StringBuilder builder = new StringBuilder();
				
				builder.append(serverURL);
				builder.append(WSDLGEN_LOC);
				builder.append(WEB_PATH);
				builder.append(schemaUrl.substring("web://".length()));
				
				remoteUrl = builder.toString();
				isLocal = true;
			}
			else
			{
				remoteUrl = schemaUrl;
			}
			
			String targetNamespace = null;
			Document xsdDoc = null;
			
			if(isLocal)
			{
				String xsd = DBFileActionHandler.loadString(schemaUrl);
				xsdDoc = XMLHandler.createDocument(xsd);
				targetNamespace = xsdDoc.getDocumentElement().getAttribute(TARGETNS_ATTRIB);
			}
			else
			{
				throw new WSDLGenException(HttpServletResponse.SC_NOT_FOUND, "Invalid XSD reference location.");
			}
			
			// Add the import element
			Element docElem = wsdl.getDocumentElement();
			String namespaceName = namespaces.get(targetNamespace);
			
			if(namespaceName == null) // prevent dupes
			{
				Element importElem = wsdl.createElement(IMPORT_ELEMENT); // we only support top-level imports
				importElem.setAttribute(SCHEMA_LOCATION_ATTRIB, remoteUrl);
				
				if(!StringUtil.isNullOrEmpty(targetNamespace))
				{
					namespaceName = NAMESPACE_PREFIX + namespaces.size();
					
					namespaces.put(targetNamespace, namespaceName);
				
					docElem.setAttribute(NAMESPACE_ATTRIB + namespaceName, targetNamespace);
					importElem.setAttribute(NAMESPACE_ATTRIB_XSD, targetNamespace);
									
					docElem.insertBefore(importElem, docElem.getFirstChild());
				}
				else if(!imports.contains(remoteUrl))
				{
					docElem.insertBefore(importElem, docElem.getFirstChild());
					imports.add(remoteUrl);
				}
			}
			
			if(!StringUtil.isNullOrEmpty(namespaceName))
			{
				schemaElement = namespaceName + ":" + schemaElement;
			}
			
			xmlElement = wsdl.createElementNS(NAMESPACE_URI, S_COMPLEX_TYPE);
			Element sequenceElem = wsdl.createElementNS(NAMESPACE_URI, S_SEQUENCE);
			xmlElement.appendChild(sequenceElem);
			Element refElement = wsdl.createElementNS(NAMESPACE_URI, STD_ELEMENT);
			refElement.setAttribute("ref", schemaElement);
			sequenceElem.appendChild(refElement);
		}		
		
		return xmlElement;
	}

	/** Cached serialized WSDL template. */
	private static String WSDL_XML = null;

	/**
	 * Gets the WSDL instance.
	 *
	 * @return the WSDL instance
	 */
	private Document getWSDLInstance()
	{
		Document doc = null;

		InputStream is = null;

		try
		{
			// Only the first call reads the classpath resource; later calls parse the cached text,
			// so each request gets its own Document, which matters because buildWSDL modifies the
			// one it receives.
			if (WSDL_XML == null)
			{
				is = this.getClass().getResourceAsStream("/com/sap/xmii/xacute/resources/Xacute.wsdl");
				doc = XMLHandler.getDocument(is);
				WSDL_XML = XMLHandler.outputXMLDoc(doc);
			}
			else
			{
				doc = XMLHandler.createDocument(WSDL_XML);
			}
		}
		catch (Exception ex)
		{
			// A load or parse failure is logged and null is returned instead of throwing.
			LOG.error("Could Not Load WSDL XML", ex);
		}
		finally
		{
			// The stream is opened only on the first load, so it is closed only when it was
			// actually opened.
			if(is != null)
			{
				StringUtil.closeStream(is);
			}
		}

		return doc;
	}
	
}
