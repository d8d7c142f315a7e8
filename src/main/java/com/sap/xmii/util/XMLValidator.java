/*
 * Validates XML against an XML Schema, and on the DOM path it collects the parser's diagnostics
 * rather than stopping at the first one. validate builds a validating, namespace-aware
 * DocumentBuilder using the JAXP schema-language and schema-source attributes. It registers this
 * object as both the error handler and the entity resolver, so warnings and errors go into the
 * parallel messages and levels lists and raise state. The resolver loads referenced schemas from
 * DB file URLs, or over http and https using the credentials given to the constructor.
 * validateAgainstXSD uses javax.xml.validation with no handler attached, so it records nothing
 * here.
 */
package com.sap.xmii.util;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.actions.file.DBFileUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLValidator implements EntityResolver, ErrorHandler {

	/**
	 * These are parallel lists: the level at index i is the severity of the message at index i.
	 * Both grow in the order reports arrive, and this class never clears them, so one reused
	 * instance piles up results across calls.
	 */
	private List<String> messages;
	private List<Integer> levels;

	/**
	 * These credentials are used only when an http or https schema reference is fetched, and they
	 * stay empty strings with the no-argument constructor.
	 */
	private String userName = "";
	private String password = "";
	/**
	 * Highest severity seen so far, and it only rises. For example, a warning followed by an error
	 * gives 2, and a later warning leaves it at 2.
	 */
	private int state = XMLValidator.OK;
	
	/**
	 * The values rise with severity, so the handlers can rank levels with a plain less-than
	 * comparison.
	 */
	public static final int OK = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final int FATAL = 3;

	private static final Logger LOG = new Logger(XMLValidator.class);

	public XMLValidator() {
		messages = new ArrayList<String>();
		levels = new ArrayList<Integer>();
	}

	public XMLValidator(String userName, String password) {
		this.userName = userName;
		this.password = password;
		messages = new ArrayList<String>();
		levels = new ArrayList<Integer>();
	}

	public void validate(InputSource xsdSource, InputSource xmlSource)
			throws SAXException, IOException,
			ParserConfigurationException {

		DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
				"http://www.w3.org/2001/XMLSchema");

		// The schema is supplied directly here, so the instance document does not need a
		// schemaLocation hint.
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", xsdSource);

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(this);
		builder.setEntityResolver(this);

		// error and warning record their report and return without throwing, so callers read
		// getState or getMessages after parse returns.
		builder.parse(xmlSource);
		
	}

	/**
	 * No error handler is set on the Validator, so under the JAXP default the first error or fatal
	 * error throws SAXException and warnings are ignored. Messages, levels and state are left
	 * unchanged.
	 */
	public void validateAgainstXSD(Source xsdSource, Source xmlSource)
			throws SAXException, IOException, ParserConfigurationException {
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = schemaFactory.newSchema(xsdSource);

		Validator validator = schema.newValidator();
		validator.validate(xmlSource);

	}

	/**
	 * Returning null lets the parser resolve the systemId by itself. A DB file URL is decoded,
	 * loaded as a string and given the decoded URL as its system id, so relative references
	 * resolve against it; missing or empty content returns null. http and https references are
	 * fetched with the stored credentials. Any exception is logged and rethrown as SAXException,
	 * which ends the parse.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		try {
			
			if (systemId != null
					&& DBFileUtils.isDBFileURL(systemId)) {

				String url = systemId;
				url = WebUtil.decode(url);
				String xsdContent = DBFileActionHandler.loadString(url);

				if (xsdContent == null || xsdContent.length() == 0)
					return null;

				InputSource src = new InputSource(new StringReader(xsdContent));
				src.setSystemId(url);
				return src;
			}
			
			if (systemId.startsWith("http://")
					|| systemId.startsWith("https://")) {
				
				String xsdContent = XMLHandler.getDocumentAsString(systemId, 0, userName,
							password, null);

				InputSource src = new InputSource(new StringReader(xsdContent));
				src.setSystemId(systemId);
				return src;
			}
			return null;
		} catch (Exception e) {
			LOG.error("Error in reading XSD File ", e);
			throw new SAXException(e);
		}
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		messages.add("Error in Parsing : " + exception.getMessage());
		levels.add(ERROR);
		
		if(state < ERROR)
			state = ERROR;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		messages.add("Fatal Error in Parsing : " + exception.getMessage());
		levels.add(FATAL);
		
		if(state < FATAL)
			state = FATAL;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		messages.add("Warning in Parsing : " + exception.getMessage());
		levels.add(WARNING);
		
		if(state < WARNING)
			state = WARNING;
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes are seen by this object.
	 */
	public List<String> getMessages() {
		return messages;
	}
	
	public List<Integer> getLevels() {
		return levels;
	}

	/**
	 * Joins the messages in the order they were recorded, each followed by a newline, and gives an
	 * empty string when nothing was reported.
	 */
	public String getMessagesAsString() {
		StringBuilder sb = new StringBuilder();

		for (String msg : messages) {
			sb.append(msg);
			sb.append("\n");
		}

		return sb.toString();
	}
	
	public int getState() {
		return state;
	}
}
