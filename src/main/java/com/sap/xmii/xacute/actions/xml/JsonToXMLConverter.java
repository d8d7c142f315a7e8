/*
 * Turns JSON text into a DOM Document by two independent routes. The convert route scans the text
 * one character at a time. reinitializeVariables loads the static buffer, resets the index and
 * seeds the elements stack with a root element. checkStartOfJson, retriveElementName and
 * resolveElementValue then advance the shared index, creating one element per key under the
 * element on top of the stack, and checkEndObjectOrEndArray pops the stack as closing braces pass.
 * The changeFromJsonToXML route instead lets StAXON stream the JSON as XML events, serialises them
 * through a JAXP transformer and reparses that text into a Document.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.Logger;

import de.odysseus.staxon.json.JsonXMLConfig;
import de.odysseus.staxon.json.JsonXMLConfigBuilder;
import de.odysseus.staxon.json.JsonXMLInputFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * All parse state is held in static fields shared by every call, so convert is synchronized and
 * must start with reinitializeVariables.
 */
public class JsonToXMLConverter {
	public static Logger LOG = new Logger(JsonToXMLConverter.class);
	/**
	 * Each pattern is matched against one-character strings in resolveElementValue to decide what
	 * kind of bare value starts at the index.
	 */
	private static String generalPattern = "[[\\+|\\-]?[A-Z]*[a-z]*[0-9]*[\\.]]+";
	/**
	 * Quote, braces, brackets and comma are among the characters this class accepts, so scans of
	 * unquoted values stop at the first structural character.
	 */
	private static String specialPattern = "[[\"]*[{]*[}]*[\\[]*[\\]]*[,]*]+";
	/**
	 * Used on whole trimmed values as well: optional sign, digits, optional dot, digits, optional
	 * exponent, so "-1.5e3" matches and so does the empty string.
	 */
	private static String numericalPattern = "[\\+|\\-]?[0-9]*[\\.]?[0-9]*([eE][\\+\\-]?[0-9]+)?";
	/**
	 * Replaced by each call's JSON characters; the 1024-char array only exists until the first
	 * convert.
	 */
	private static char buffer[]=new char[1024];
	/**
	 * Position of the next character to read; every helper reads and advances this one shared
	 * cursor.
	 */
	private static int index = 0 ;
	private static Element element = null;
	/**
	 * The element that setValue writes into for both CHILD and SIBLING order.
	 */
	private static Element currentChildelement = null; 
	/**
	 * Stack of open elements; the last entry is the parent for the next key.
	 */
	private static List<Element> elements = new ArrayList<Element>();
	/**
	 * Depth of open arrays whose items are objects; while above zero a comma starts a new
	 * "element" wrapper rather than a plain sibling key.
	 */
	private static int arrayCount = 0 ;
	private static final int CHILD = 0;
	private static final int SIBLING  = 1 ;
	
	/**
	 * Synchronized because every helper mutates the static fields, so two parses at once would
	 * share one cursor and stack.
	 */
	public static synchronized Document convert(String json) throws Exception{
		Document doc = reinitializeVariables(json);
		try{
			checkStartOfJson(buffer, doc);
			retriveElementName(buffer, doc, CHILD);
			resolveElementValue(buffer, doc, CHILD);
			// The root is attached only after the whole parse, giving the document a single
			// document element.
			doc.appendChild(element);
			return doc ;
		}catch(Exception e){
			LOG.error(e.getMessage());
			throw e ;
		}
	}
	public static Document changeFromJsonToXML(String source) throws XMLStreamException, FactoryConfigurationError, Exception { 
			Document doc1 = null;
			String xmlFinal  =null ;
			DocumentBuilderFactory factory= FactoryManager.createXMLDocumentBuilderFactory();
			DocumentBuilder builder= factory.newDocumentBuilder();
		try{
			StringWriter stringWriter = new StringWriter();		
			InputStream stream= new ByteArrayInputStream(source.getBytes("UTF-8"));		
			// virtualRoot wraps the output in a "root" element, so an object with several
			// top-level keys still yields one document element.
			JsonXMLConfig config = new JsonXMLConfigBuilder().virtualRoot("root").autoArray(true).autoPrimitive(true).multiplePI(false).prettyPrint(true).build();
			XMLStreamReader reader = new JsonXMLInputFactory(config).createXMLStreamReader(stream);		
			Source source1 = new StAXSource(reader);		
			// Naming the factory class skips the JAXP provider lookup and selects the JDK-bundled
			// XSLTC implementation.
			TransformerFactory tf = TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
			tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// An identity transformer copies the StAX events into XML text in stringWriter.
			tf.newTransformer().transform(source1, new StreamResult(stringWriter));
			xmlFinal = stringWriter.getBuffer().toString();			
			// The text is reparsed with a builder from FactoryManager's factory to return a DOM
			// tree.
			doc1 = builder.parse(new InputSource(new StringReader(xmlFinal)));	
			return doc1;
		}catch(Exception e){
			LOG.error(e.getMessage()); 
			LOG.error(e.getStackTrace());
			throw e ;
		}
	}
	/**
	 * Accepts only '{' or '[' as the first non-space character; anything else throws an Exception
	 * with no message. For "[{" it pushes an "element" wrapper under the root, sets arrayCount to
	 * 1 and parses the first key inside it.
	 */
	private static void checkStartOfJson(char[] buffer ,Document doc) throws Exception{
		passThroughSpacesAndEscapeChars();
		if(buffer[index] == JsonToken.BEGIN_OBJECT.getValue()){
			index++ ;
		}else if(buffer[index] == JsonToken.BEGIN_ARRAY.getValue()){
			index++ ;
			passThroughSpacesAndEscapeChars();
			if(buffer[index] == JsonToken.BEGIN_OBJECT.getValue()){		
					arrayCount ++ ;
					currentChildelement = doc.createElement("element");
					elements.get(elements.size()-1).appendChild(currentChildelement);
					elements.add(currentChildelement);
					index++ ;
					retriveElementName(buffer, doc, CHILD);
					resolveElementValue(buffer, doc, CHILD);
			}
		}else{
			throw new Exception();
		}
	}
	/**
	 * Reads the characters between quotes as the element name with no escape handling. If the
	 * cursor is not on a quote, nothing is created and the index stays put.
	 */
	private static void retriveElementName(char[] buffer, Document doc , int order) throws Exception {
		passThroughSpacesAndEscapeChars();
		if(buffer[index]== JsonToken.QUOTES.getValue()){
			index++ ;
			String token = "" ;
			while(buffer[index] != JsonToken.QUOTES.getValue()){
				token+=buffer[index];
				index++ ;
			}
			if(order == CHILD){
				currentChildelement = doc.createElement(token);
				elements.get(elements.size()-1).appendChild(currentChildelement);
				elements.add(currentChildelement);
			}else if(order == SIBLING){
				currentChildelement = doc.createElement(token);
				if(arrayCount ==0){
					elements.remove(elements.size()-1);
				}
				if(elements.size() >0){
					elements.get(elements.size()-1).appendChild(currentChildelement);
				}
				elements.add(currentChildelement);
				
			}else{
				element = doc.createElement(token);
				elements.add(element);
			}
			// Steps past the closing quote of the name.
			index ++ ;
		}
	}
	/**
	 * Expects a colon, then dispatches on the first value character. Afterwards a following comma
	 * makes it recurse for the next key, so one call consumes the rest of the current object.
	 */
	private static void resolveElementValue(char[] buffer, Document doc ,int order) throws Exception{
		passThroughSpacesAndEscapeChars();
		if(buffer[index] == JsonToken.COLON.getValue()){
			index ++ ;
			passThroughSpacesAndEscapeChars();
			// An empty string "" is stored as the text "null".
			if(buffer[index] == JsonToken.QUOTES.getValue() && buffer[index+1] == JsonToken.QUOTES.getValue()){
					setValue("null", order);
					index = index + 2;
					passThroughSpacesAndEscapeChars();
					checkEndObjectOrEndArray();
			}else if(buffer[index] == JsonToken.QUOTES.getValue()){
					index++ ;
					String  value = "" ;
					while(buffer[index] != JsonToken.QUOTES.getValue()){
						// A backslash is kept together with the next character, so an escaped
						// quote does not end the value and the escape stays in the text.
						if(buffer[index] == '\\'){
							value+=buffer[index];
							index ++ ;
						}
						value+=buffer[index];
						index ++ ;
					}
					setValue(value, order);
					index ++ ;
					passThroughSpacesAndEscapeChars();
					checkEndObjectOrEndArray();
				}else if(("" + buffer[index]).matches(generalPattern) && !("" + buffer[index]).matches(specialPattern)){
					// true, false and null are matched case-insensitively by comparing each
					// character.
					if((buffer[index] == 't' || buffer[index]=='T') && (buffer[index+1] =='r' || buffer[index+1] == 'R')&& 
							(buffer[index+2] =='u' || buffer[index+2]=='U') && (buffer[index+3]=='e'|| buffer[index+3]=='E') ){
								setValue("true", order);
								index = index + 4 ;
					}else if((buffer[index] == 'f' || buffer[index]=='F') && (buffer[index+1] =='a'
							|| buffer[index+1] == 'A')&& (buffer[index+2] =='l' 
									|| buffer[index+2]=='L') && (buffer[index+3]=='s'|| buffer[index+3]=='S') 
										&& (buffer[index+4]=='e'|| buffer[index+4]=='E')){
											setValue("false", order);
											index = index + 5 ;
							}else if(("" + buffer[index]).matches(numericalPattern)){	 
									String value = "";
									while(!(""+ buffer[index]).matches(specialPattern)){
										 value+= buffer[index];
										 index++;
									}
									// A number ending in a dot, such as "12.", or text that fails
									// numericalPattern is stored as "null"; "1.5" is stored as is.
									if(!value.trim().matches(numericalPattern) || (value.trim().lastIndexOf('.') == value.trim().length()-1)){
										setValue("null", order);
									}else{
										setValue(value.trim(), order);
									}
								}else if((buffer[index] == 'n' || buffer[index]=='N') && (buffer[index+1] =='u'
										|| buffer[index+1] == 'U')&& (buffer[index+2] =='l' 
												|| buffer[index+2]=='L') && (buffer[index+3]=='l'|| buffer[index+3]=='L')){
													setValue("null", order);
													index += 4 ;
							}else{
								// Any other bare word is stored as "null" and skipped up to the
								// next structural character.
								setValue("null", order);
								while(!(""+ buffer[index]).matches(specialPattern)){
									index++;
								}
							}
							checkEndObjectOrEndArray();
				}else if(buffer[index] == JsonToken.BEGIN_OBJECT.getValue()){
					index ++ ;
					retriveElementName(buffer, doc, CHILD);
					resolveElementValue(buffer, doc, CHILD);
				}else if(buffer[index] == JsonToken.BEGIN_ARRAY.getValue()){
					index ++ ;
					passThroughSpacesAndEscapeChars();
					// An array whose first item is not an object gets one "element" child per
					// item.
					if(buffer[index] == JsonToken.BEGIN_OBJECT.getValue()){
						arrayCount ++ ;
						currentChildelement = doc.createElement("element");
						elements.get(elements.size()-1).appendChild(currentChildelement);
						elements.add(currentChildelement);
						index ++ ;
						retriveElementName(buffer, doc, CHILD);
						resolveElementValue(buffer, doc, CHILD);
					}else{
						// Primitive array loop, stopping at ']' or when an object, array or '}'
						// appears. For ["x", 3] it appends two "element" children holding "x" and
						// "3".
						while(index < buffer.length-1 && buffer[index] != JsonToken.END_ARRAY.getValue()){
							if(buffer[index] == JsonToken.BEGIN_OBJECT.getValue() || buffer[index] == JsonToken.BEGIN_ARRAY.getValue()
									|| buffer[index] == JsonToken.END_OBJECT.getValue()){
								break ;
							}
							String item = "" ;
							if(buffer[index] == JsonToken.QUOTES.getValue()){
								index ++ ;
								while(buffer[index] != JsonToken.QUOTES.getValue()){
									if(buffer[index] == '\\'){
										item+=buffer[index];
										index ++ ;
									}
									item+=buffer[index];
									index ++ ;
								}
								index ++ ;
							}else{
								while(!(""+ buffer[index]).matches(specialPattern)){
									item+=buffer[index];
									index ++ ;
								}
								item = item.trim();
							}
							Element itemElement = doc.createElement("element");
							// An empty item, such as an unquoted blank, becomes "null".
							XMLHandler.setNodeValue(itemElement, item.length() == 0 ? "null" : item);
							elements.get(elements.size()-1).appendChild(itemElement);
							passThroughSpacesAndEscapeChars();
							if(buffer[index] == JsonToken.COMMA.getValue()){
								index ++ ;
								passThroughSpacesAndEscapeChars();
							}
						}
						if(buffer[index] == JsonToken.END_ARRAY.getValue()){
							index ++ ;
							passThroughSpacesAndEscapeChars();
							checkEndObjectOrEndArray();
						}
					}
				}
				
			passThroughSpacesAndEscapeChars();
			// If the cursor sits one character before a comma, it steps onto the comma so the
			// checks below see it.
			if((index < buffer.length-1) && buffer[index+1] == JsonToken.COMMA.getValue()){
				index++ ;
			}
			if((index <  buffer.length-1) && buffer[index]== JsonToken.COMMA.getValue() && arrayCount ==0){
				index ++ ;
				retriveElementName(buffer, doc, SIBLING);
				resolveElementValue(buffer, doc, SIBLING);
			}else if((index <  buffer.length-1) && buffer[index]== JsonToken.COMMA.getValue() && arrayCount > 0){
				index ++ ;
				passThroughSpacesAndEscapeChars();
				if(buffer[index]== JsonToken.BEGIN_OBJECT.getValue()){
					index ++ ;
					currentChildelement = doc.createElement("element");
					if(elements.get(elements.size()-1).getNodeName().equals("element")){
						elements.remove(elements.size()-1);
					}
					elements.get(elements.size()-1).appendChild(currentChildelement);
					elements.add(currentChildelement);
					retriveElementName(buffer, doc, SIBLING);
					resolveElementValue(buffer, doc, SIBLING);
				}
				if(buffer[index]== JsonToken.QUOTES.getValue()){
					elements.remove(elements.size()-1);
					retriveElementName(buffer, doc, SIBLING);
					resolveElementValue(buffer, doc, SIBLING);
				}
			}
		}
	}
	/**
	 * Skips spaces, then runs of \n, \t, \b, \r, \f and backslashes, each followed by spaces. It
	 * stops at the last buffer position, so the index never passes the final character.
	 */
	private static void passThroughSpacesAndEscapeChars(){
		if(index >= buffer.length-1){
			return ;
		}
		while((index <  buffer.length-1) && buffer[index] == JsonToken.WHITE_SPACE.getValue()){
			index ++ ;
			if(index >= buffer.length-1){
				return ;
			}
		}
		while( (index <  buffer.length-1) && (buffer[index] == '\n' || buffer[index] == '\t' || buffer[index] == '\b' || buffer[index]== '\r' || buffer[index] == '\f' || buffer[index] == '\\'))
		{
			index++;
			if(index >= buffer.length-1){
				return ;
			}
			while((index <  buffer.length-1) && buffer[index] == JsonToken.WHITE_SPACE.getValue() ){
				index ++ ;
				if(index >= buffer.length-1){
					return ;
				}
			}

		}

	}
	/**
	 * CHILD and SIBLING both write to currentChildelement.
	 */
	private static void setValue(String value, int order){
		if(order == CHILD){
			XMLHandler.setNodeValue(currentChildelement, value);
		}else if(order == SIBLING){
			XMLHandler.setNodeValue(currentChildelement, value);
		}else{
			XMLHandler.setNodeValue(element, value);
		}
	}
	/**
	 * Each '}' pops one stack level. A ']' right after '}' closes an array of objects, popping its
	 * wrapper and lowering arrayCount. Reaching the end clamps the index to the last position, so
	 * later reads stay in bounds.
	 */
	private static void checkEndObjectOrEndArray(){
		while(buffer[index] == JsonToken.END_OBJECT.getValue()){
			if(elements.size() > 0){
				elements.remove(elements.size()-1);
			}
			index ++ ;
			if(index >= buffer.length-1){
				index = buffer.length-1;
				return ;
			}
			passThroughSpacesAndEscapeChars();
			if(buffer[index] == JsonToken.END_ARRAY.getValue()){
				if(arrayCount > 0 && elements.size() > 0){
				elements.remove(elements.size()-1);
				}
				arrayCount -- ;
				index ++ ;
			}
			passThroughSpacesAndEscapeChars();
		}
		passThroughSpacesAndEscapeChars();
		while((index <  buffer.length-1) && buffer[index] == JsonToken.END_OBJECT.getValue()){
			if(elements.size() > 0){
				elements.remove(elements.size()-1);
			}
			index++;
		}
		passThroughSpacesAndEscapeChars();
		if(index >= buffer.length-1){
			index = buffer.length-1;
			return ;
		}
	}
	/**
	 * Builds a fresh Document per call and puts its root at the bottom of the stack, so the first
	 * key is appended under root.
	 */
	private static Document reinitializeVariables(String json){
		buffer=json.toCharArray();
		index = 0 ;	
		arrayCount=0 ;
		elements.clear();
		Document doc = XMLHandler.createDocument();
		element = doc.createElement("root");
		currentChildelement = null ;
		elements.add(element);
		return doc;
	}
}
