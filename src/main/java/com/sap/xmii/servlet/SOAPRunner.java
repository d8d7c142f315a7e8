/*
 * Runs a business-logic transaction from a SOAP call and answers with a SOAP envelope. doGet
 * parses the posted envelope, authenticates the caller from the LoginName and LoginPassword
 * elements and opens a session. It then takes the transaction name from the request path, turns
 * the InputParams children into inputs through processInputs, and loads and runs the transaction
 * synchronously. A succeeded run goes through writeSOAPResponse and the row builders; any other
 * outcome goes through writeSOAPFault. Both writers fill a fresh copy of an envelope template
 * whose text is cached in the static SOAP_OUTPUT_TXT field.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.ParseException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionProperty;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.XmlSchemaVaraintData;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SOAPRunner extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = new Logger(SOAPRunner.class, LogCategory.XACUTE);
	/**
	 * Client code is used for parse, authentication, missing-name and thrown execution errors; the
	 * server code is used only when a transaction ran but did not end in SUCCEEDED.
	 */
	public static final String SOAP_FAULT_CODE_CLIENT = "soap:Client";
	public static final String SOAP_FAULT_CODE_SERVER = "soap:Server";

	/**
	 * POST shares the GET handling path, so both verbs take the SOAP envelope from the request
	 * body.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// HEAD is answered with 403 and no body, before any header is set or input is read.
		if (req.getMethod().equalsIgnoreCase("HEAD"))
		{
			res.setStatus(HttpServletResponse.SC_FORBIDDEN);
			// Disallow HTTP HEAD requests
			return;
		}

		// These headers are set before any body is written, so faults and normal responses both
		// carry them.
		res.setHeader("Expires", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		res.setHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
		res.setContentType("text/xml; charset=UTF-8"); //$NON-NLS-1$

		Document docSOAPInput = null;
		try
		{
			//Read the post data
			docSOAPInput = XMLHandler.getDocument(req.getInputStream());
			// The password is masked on a deep clone, so the debug log never shows it and the
			// original document used for login below keeps the real value.
			if (LOG.isDebugEnabled())
			{
				// mask the login password before logging the request
				Document docLog = (Document) docSOAPInput.cloneNode(true);
				Node nodePassword = XMLHandler.selectSingleNode(docLog, "/soap:Envelope/soap:Body/xacute:XacuteRequest/xacute:LoginPassword", IllumXmlUtilities.createNamespaceManager(docLog)); //NON-NLS-1$
				if (nodePassword != null)
				{
					nodePassword.setTextContent("****");
				}
				LOG.debug(ConversionUtil.xmlToString(new XMLDataType(docLog)));
			}
		}
		catch (Exception ex)
		{
			LOG.error("Error Parsing Inbound SOAP message: " + ex.getMessage());
			// A body that does not parse as XML ends the request here with a 400 client fault.
			writeSOAPFault(HttpServletResponse.SC_BAD_REQUEST, SOAP_FAULT_CODE_CLIENT, "Invalid SOAP request document", res);
			return;
		}

		// Built once from the input document and reused for every XPath lookup against it,
		// including those in processInputs.
		Node nsmgrInput = IllumXmlUtilities.createNamespaceManager(docSOAPInput);

		User user = null;
		try
		{
			// When the LoginName or LoginPassword element is absent, an empty string is passed on
			// to getLoggedInUser.
			String username = "";
			String password = "";
			//
			// get user name and password
			//
			Element eUsername = (Element) XMLHandler.selectSingleNode(docSOAPInput, "/soap:Envelope/soap:Body/xacute:XacuteRequest/xacute:LoginName", nsmgrInput); //NON-NLS-1$				
			if (eUsername != null)
			{
				username = XMLHandler.getNodeValue(eUsername);
			}
			Element ePassword = (Element) XMLHandler.selectSingleNode(docSOAPInput, "/soap:Envelope/soap:Body/xacute:XacuteRequest/xacute:LoginPassword", nsmgrInput); //NON-NLS-1$				
			if (ePassword != null)
				password = XMLHandler.getNodeValue(ePassword);

			user = UMEManager.getInstance().getLoggedInUser(username, password, req, res);
			// A null user is turned into an exception so it takes the same 401 fault path as a
			// login that throws.
			if (user == null)
			{
				throw new Exception("No credentials provided");
			}

			// set valid credentials in session.
			SessionHandler.create(req, user, false);
		}
		catch (Exception e)
		{
			LOG.error("Unable to load user information", e);				
			writeSOAPFault(HttpServletResponse.SC_UNAUTHORIZED, SOAP_FAULT_CODE_CLIENT, "Unable to authenticate user", res);
			return;
		}

		try
		{
			// The name is everything after the last "SOAPRunner/" in the URI, URI-decoded; 11 is
			// the length of that marker. For example, ".../SOAPRunner/Folder/MyTrx" gives
			// "Folder/MyTrx".
			String sTransaction = WebUtil.decodeURI(req.getRequestURI().substring(req.getRequestURI().lastIndexOf("SOAPRunner/") + 11));
			boolean storeOutput = false;

			if ((sTransaction == null) || sTransaction.equals("")) // invalid transaction name
			{
				LOG.error("SOAPRunner did not process, Transaction name is null or empty");
				writeSOAPFault(HttpServletResponse.SC_BAD_REQUEST, SOAP_FAULT_CODE_CLIENT, "Transaction name is null or empty", res);
				return;
			}

			LogLevel level = LogLevel.ERROR;
			
			// The runner log records only ERROR entries; processInputs also writes
			// schema-resolution failures to it.
			ILogWriter log = new RunnerLogger(sTransaction, level, false);
			
			String encoding = req.getCharacterEncoding();
			if (StringUtil.isNullOrEmpty(encoding))
			{
				encoding = "UTF-8";
			}
			
			Map<String,VariantData> trxInputParams = processInputs(docSOAPInput,nsmgrInput,sTransaction,user, log);
		
			// The runtime image combines the name, parsed inputs, cookies, user, request URL,
			// content type and encoding with the manager's default persistence, expiration and
			// breakpoint timeout; storeOutput is false.
			TransactionRuntimeImage image = new TransactionRuntimeImage(sTransaction, TransactionManager.getDefaultPersistenceType(), storeOutput, trxInputParams, TransactionManager.getDefaultExpiration(), TransactionManager.getDefaultBreakpointTimeout(), false, req.getCookies(), user, level, false, RunnerType.DEFAULT,
			    req.getRequestURL().toString(), null, "*", req.getContentType(), false, encoding, true, false, -1L, -1L); //$NON-NLS-1$
			TransactionInstance instance = TransactionManager.load(image, log, false, false);

			// run() executes the transaction in this thread, so the status read next is already
			// final.
			instance.run();
						
			if (instance.getStatus() == TransactionStates.SUCCEEDED)
			{
				writeSOAPResponse(instance,res);
			}
			else
			{
				writeSOAPFault(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,SOAP_FAULT_CODE_SERVER,instance.getStatusDetails(), res);
			}
		}
		catch (Exception e)
		{
			LOG.fatal("SOAPRunner Execution Error: " + e.getMessage(), e);
			// Exceptions from input parsing, loading, running or response building, including a
			// FatalError found in the output rows, all end here as a 500 fault.
			writeSOAPFault(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, SOAP_FAULT_CODE_CLIENT, e.getMessage(), res);
		}

		// The stream is flushed and closed after either a response or a fault has been written on
		// this path.
		if (res.getOutputStream() != null)
		{
			res.getOutputStream().flush();
			res.getOutputStream().close();
		}
		
		// Removes the session created during authentication once the response is complete.
		SessionHandler.deleteSession(req);
	}
	
	/**
	 * Maps each element child of InputParams to a value keyed by its local name, so namespace
	 * prefixes are ignored. Without InputParams the map is empty and no transaction definition is
	 * looked up. A repeated name overwrites the earlier value.
	 */
	private Map<String,VariantData> processInputs(Document docSOAPInput, Node nsmgrInput, String transactionName, User user, ILogWriter log) throws InvalidCollectionException, TransactionLoadException, ParseException, Exception
	{
		Map<String,VariantData> inputs = new HashMap<String,VariantData>();
		
		Element eInputs = (Element) XMLHandler.selectSingleNode(docSOAPInput, "/soap:Envelope/soap:Body/xacute:XacuteRequest/xacute:InputParams", nsmgrInput); //NON-NLS-1$
		if (eInputs != null)
		{
			Map<String, DescribedVariantData> inputParams = new HashMap<String, DescribedVariantData>();

			// Fills inputParams with the transaction's declared parameters, which tells the loop
			// which inputs are XML-schema typed.
			TransactionManager.getTransactionParameters(transactionName, user, inputParams, null);
			Transaction trx = TransactionManager.getTransactionObject(transactionName, user);
			NamedSet<TransactionProperty> trxProps = trx.getTransactionProperties(null);

			for (Node eInput = eInputs.getFirstChild(); eInput != null; eInput = eInput.getNextSibling())
			{
				if (eInput.getNodeType() == Node.ELEMENT_NODE)
				{
					String name = eInput.getLocalName();
					String value = null;
					
					VariantData property = inputParams.get(name);

					// Only declared XML parameters backed by schema data take this branch. When no
					// transaction property matches the name case-insensitively, value stays null
					// and the input is dropped further down.
					if (property != null && property.getType() == VariantDataTypes.XML && property instanceof XmlSchemaVaraintData)
					{
						Iterator iterator = trxProps.iterator();
						
						while(iterator.hasNext())
						{
							TransactionProperty trxProperty = (TransactionProperty) iterator.next();
							
							if (trxProperty.getName().equalsIgnoreCase(name))
							{
								XmlSchemaVaraintData xmlSchemaProperty = (XmlSchemaVaraintData) property;

								String uri = xmlSchemaProperty.getSchemaUrl();
								String elementName = xmlSchemaProperty.getSchemaElement();
								
								// With both a schema URL and an element name, the named child
								// element is serialized whole. Otherwise the element text is taken
								// as escaped XML and decoded.
								if (!StringUtil.isNullOrEmpty(uri) && !StringUtil.isNullOrEmpty(elementName))
								{
									Element element = XMLHandler.getChildElementByTagName((Element)eInput, elementName, true);
									
									if(element!=null)
									{
										value = XMLHandler.outputXML(element, true);		
									}
									else
									{
										// element not found in input xml document.
										if(trxProperty.getSchemaValidation())
										{
											//Schema validation is enabled. 
											log.log(LogLevel.ERROR, "Unable to resolve "+elementName+" from Input XML ::" + XMLHandler.outputXML((Element) eInput, true), true);
											StringBuffer buffer = new StringBuffer();										
											buffer.append("XML Validation Error. Refer Note:1802133 for more details. ");
											buffer.append("Unable to resolve "+elementName+" from Input XML :: "+XMLHandler.outputXML((Element) eInput, true));										
											throw new ParseException(buffer.toString());
										}
									}
									break;
								}
								else
								{
									String encodedXML = XMLHandler.getNodeValue(eInput);
									value = LHUtilFunctions.xmlDecode(encodedXML);
									break;
								}
							}
						}
					}
					else
					{
						value = XMLHandler.getNodeValue(eInput);
					}
						
					// Empty or unresolved values are not put in the map, so those parameters get
					// no value from the request.
					if (!StringUtil.isNullOrEmpty(value))
					{
						if (LOG.isDebugEnabled()) 
						{
							LOG.debug("Adding " + name + ", " + value + " to input list.");
						}
						inputs.put(name,new VariantData(value));
					}
					else
					{
						LOG.warn(name + " not added to input list due to a null or empty link.");
					}
				}
			}
		}

		return inputs;
	}

	/**
	 * Adds a soap:Fault with faultcode and faultstring to the template body and writes it as
	 * UTF-8. If building or writing fails, it falls back to a bare 500 sendError.
	 */
	private void writeSOAPFault(int status, String code, String message, HttpServletResponse response)
	{
		try
		{
			Document docSOAPOutput = getSOAPOutputXmlInstance();
			Node nsmgr = IllumXmlUtilities.createNamespaceManager(docSOAPOutput);
			Node nodeSOAPBody = XMLHandler.selectSingleNode(docSOAPOutput, "/soap:Envelope/soap:Body", nsmgr);

			Element faultElement = docSOAPOutput.createElement("soap:Fault");
			nodeSOAPBody.appendChild(faultElement);

			Element faultCodeElement = docSOAPOutput.createElement("faultcode");
			XMLUtil.setText(faultCodeElement, code);
			faultElement.appendChild(faultCodeElement);

			Element faultStringElement = docSOAPOutput.createElement("faultstring");
			XMLUtil.setText(faultStringElement, message);
			faultElement.appendChild(faultStringElement);

			// The status is set before the body is written because the status cannot be changed
			// once the response is committed.
			response.setStatus(status);
			
			PrintWriter os = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8")); //$NON-NLS-1$
			XMLHandler.outputXMLDoc(docSOAPOutput,os);
		}
		catch (Exception e)
		{
			LOG.error("Unable to write out SOAP response",e);
			try
			{
			    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
			catch (IOException ioe)
            {
				LOG.error("Unable to write error response",ioe);
            }
		}
	}

	/**
	 * Adds an XacuteResponse element to the template body. A single XML output that is not
	 * schema-bound is passed through as its own rowsets; any other output set becomes one standard
	 * row.
	 */
	private void writeSOAPResponse(TransactionInstance instance, HttpServletResponse response) throws Exception
	{
		PrintWriter os = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8")); //$NON-NLS-1$
		Document docSOAPOutput = getSOAPOutputXmlInstance();
		Node nsmgr = IllumXmlUtilities.createNamespaceManager(docSOAPOutput);
		Node nodeSOAPBody = XMLHandler.selectSingleNode(docSOAPOutput, "/soap:Envelope/soap:Body", nsmgr);

		Element eResponse = docSOAPOutput.createElementNS("http://www.sap.com/xMII", "XacuteResponse");
		// The explicit xmlns attribute makes the serialized element declare its namespace as the
		// default one.
		eResponse.setAttribute("xmlns", "http://www.sap.com/xMII");
		nodeSOAPBody.appendChild(eResponse);
		
		NamedSet<TransactionProperty> properties = instance.getTransaction().getTransactionProperties(instance);
		NamedSet<DescribedVariantData> outputs = instance.getOutputs();

		Document doc = null;

		if (outputs != null && outputs.size() == 1)
		{
			DescribedVariantData data = outputs.get(0);
			TransactionProperty property = properties.get(data.getName());
			
			if (data.getType() == VariantDataTypes.XML && !isXMLSchemaProperty(property))
			{
				doc = buildIllumXMLResponse(instance, data.xmlValue());
			}
			else
			{
				doc = buildStandardResponse(instance);
			}
		}
		else
		{
			doc = buildStandardResponse(instance);
		}

		// The result lives in a separate Document, so it must be imported before it can be
		// appended here.
		Node nodeResult = docSOAPOutput.importNode(doc.getDocumentElement(), true);
		eResponse.appendChild(nodeResult);

		XMLHandler.outputXMLDoc(docSOAPOutput, os);
	}

	/**
	 * Builds one Rowset holding one Row, with one item per output. The TreeMap orders items by
	 * name, so outputs "Zeta" and "Alpha" come out as Alpha then Zeta.
	 */
	private Document buildStandardResponse(TransactionInstance instance) throws Exception
	{
		Document doc = IllumXmlUtilities.createCompressedDocumentWithNamespace();
		Element eRowset = doc.getDocumentElement();
		Element eRow = IllumXmlUtilities.addRowWithNamespace(doc, eRowset);
		
		NamedSet<DescribedVariantData> outputs = instance.getOutputs();
		if (outputs != null)
		{			
			NamedSet<TransactionProperty> properties = instance.getTransaction().getTransactionProperties(instance);
			Map<String, Object> values = new TreeMap<String, Object>();
			
			DescribedVariantData prop = null;
			Iterator<DescribedVariantData> iterator = outputs.iterator();
			
			while (iterator.hasNext())
			{				
				prop = iterator.next();
				
				if (LOG.isDebugEnabled())
				{
				    LOG.debug("Processing transaction output: " + prop);
				}
				
				switch (prop.getType())
				{					
					case XML:
						
						XMLDataType xml = prop.xmlValue();
						TransactionProperty property = properties.get(prop.getName());
						
						// Schema-bound XML is kept as an element and nested under its item. Other
						// XML is flattened to text, XML-encoded when the EncodeSoapResponse system
						// property is true.
						if (isXMLSchemaProperty(property))
						{
							values.put(prop.getName(), xml.getDocument().getDocumentElement());
						}
						else
						{
						    String xmlString = XMLHandler.outputXML(xml.getDocument().getDocumentElement(), false);
						    boolean isEncoded=SystemPropertyManager.getSystemProperties().getBooleanProperty("EncodeSoapResponse");
						    if (isEncoded) 
							{
								values.put(prop.getName(), LHUtilFunctions.xmlEncode(xmlString));
							}
						    else
						    {
						    	values.put(prop.getName(), xmlString);
						    }
						}
						break;
					
					default:
					   
						// Non-XML outputs use their string value, under the same
						// EncodeSoapResponse rule as flattened XML.
						boolean isEncoded=SystemPropertyManager.getSystemProperties().getBooleanProperty("EncodeSoapResponse");
					    if (isEncoded) 
						{
							values.put(prop.getName(), LHUtilFunctions.xmlEncode(prop.stringValue()));
						}
					    else
					    {
					    	values.put(prop.getName(), prop.stringValue());
					    }
						break;
				}
			}
	
			Map.Entry<String, Object> entry = null;
			Iterator<Map.Entry<String, Object>> entryIt = values.entrySet().iterator();

			while (entryIt.hasNext())
			{			    
			    entry = entryIt.next();
			    Object val = entry.getValue();
			    
			    // values only ever holds Strings or Elements, so these two branches cover every
			    // entry.
			    if (val instanceof String)
				{
			        IllumXmlUtilities.addItemWithNamespace(doc, eRow, entry.getKey(), entry.getValue());
				}
			    else if (val instanceof Element)
			    {
			        Element elem = (Element) entry.getValue();
		            Element propElement = IllumXmlUtilities.addItemWithNamespace(doc,eRow,entry.getKey());
			        propElement.appendChild(doc.importNode(elem,true));
			    }
			}
		}
				 
		return doc;
	}
	
	/**
	 * Copies each row of the output into a new namespaced rowset document. The FatalError check
	 * runs only when rows exist, and it aborts through an exception. An output with no rows falls
	 * back to the standard one-row response.
	 */
	private Document buildIllumXMLResponse(TransactionInstance instance, XMLDataType xml) throws Exception
	{
		Document doc = null;
		NodeList elRows = IllumXmlUtilities.getRowsFromDocument(xml.getDocument());
		
		if (elRows != null && elRows.getLength() != 0)
		{
			doc = IllumXmlUtilities.createCompressedDocumentWithNamespace();
			Element eRowset = doc.getDocumentElement();
	
			Node errorNode = xml.selectSingleNode("/Rowsets/FatalError");
			
			if (errorNode != null)
			{
				Element eError = (Element) errorNode;
				if (eError != null)
				{
					String sError = XMLHandler.getNodeValue(eError);
					throw new Exception(sError); //Abort
				}
			}
			
			int nRows = elRows.getLength();
			
			for (int i = 0; i < nRows; i++)
			{
				Element eOldRow = (Element) elRows.item(i);
				IllumXmlUtilities.deepCloneWithNamespace(doc, eRowset, eOldRow);
			}
		}
		else //empty dataset
		{			
			doc = buildStandardResponse(instance);
		}
		
		return doc;
	}
	
	/**
	 * True only for an XML-typed property that has both a schema URI and a schema element name;
	 * any other type gives false.
	 */
	private boolean isXMLSchemaProperty(TransactionProperty property)
	{
		boolean retVal = false;
		
		if (property.getType() == VariantDataTypes.XML)
		{
			String uri = property.getSchemaUri();
			String elementName = property.getSchemaElement();
			retVal = (!StringUtil.isNullOrEmpty(uri) && !StringUtil.isNullOrEmpty(elementName));
		}
		
		return retVal;
	}
	
	/**
	 * Holds the serialized envelope template, so the resource is read only until a first parse
	 * succeeds. Later calls parse this text, and each response gets its own document to change. If
	 * loading fails, the method returns null.
	 */
	private static String SOAP_OUTPUT_TXT = null;
	private Document getSOAPOutputXmlInstance()
	{
		Document doc = null;
		InputStream is = null;
		
		try 
		{
			if (SOAP_OUTPUT_TXT == null)
			{
				is = this.getClass().getResourceAsStream("/com/sap/xmii/xacute/resources/SOAPOutput.xml"); //$NON-NLS-1$ 	
				doc = XMLHandler.getDocument(is);
				SOAP_OUTPUT_TXT = XMLHandler.outputXMLDoc(doc);
			}
			else
			{
				doc = XMLHandler.createDocument(SOAP_OUTPUT_TXT);
			}
		} 
		catch (Exception ex)
		{
			LOG.error("Could Not Load SOAP Output XML",ex); //$NON-NLS-1$
		}
		finally
		{
			StringUtil.closeStream(is);
		}
		
		return doc;
	}
}
