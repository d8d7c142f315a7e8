package com.sap.xmii.Illuminator.xml;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.tools.builder.XSLEntityResolver;
import com.sap.xmii.system.Logger;

import java.io.Writer;

import javax.servlet.http.Cookie;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper for XSLT transformations of XML documents, including the assignment
 * of XSLT parameters.
 */
public class IllumXMLHandler {
	private static final Logger LOG = new Logger(IllumXMLHandler.class);
	
	/** name of param element */
	private static final String PARAM_ELEMENT_NAME = "xsl:param";
	
	/** name of stylesheet element */
	private static final String STYLESHEET_ELEMENT_NAME = "xsl:stylesheet";
	
	/** name of name attribute */
	private static final String NAME_ATTRIBUTE_NAME = "name";
	
		
  /**
  * Transfom the given Document using the stylesheet at the given path.
  * 
  * @param doc Document to transform
  * @param strTransform URL of the stylesheet to be applied
  * @return Transformed document
 * @throws LHException 
  */
 public static Document getTransformedDocument(Document doc, String strTransform, InputParams xslparams, Cookie [] cookiesReq) throws LHException
 {
   // A null document is rejected with an error, while a null stylesheet path is not an error.
   if (doc == null) {
	  throw new LHException("XML_INVALID_DOCUMENT");
   }
   // No stylesheet means no transformation, so the input document itself is returned unchanged.
   if (strTransform == null) {
	   return doc;
   }
   
   Document xmlDoc = null;
   Document xslDoc = null;
   try {
       // A load failure is logged with the path and rethrown as XML_TRANSFORM_ERROR carrying only
       // the cause's message.
       xslDoc = XMLHandler.getDocument(strTransform, 0, "", "", cookiesReq);
   } catch (Exception e) {
       LOG.error("Couldn't load stylesheet: " + strTransform, e);
       throw new LHException("XML_TRANSFORM_ERROR", e.getMessage());
   } 

   try {
       DOMSource xslds = new DOMSource(xslDoc);
       // The system id gives the DOM source a base URI, so relative includes and imports inside
       // the stylesheet resolve against its path.
       xslds.setSystemId(strTransform);

	   TransformerFactory tFactory = FactoryManager.createTransformerFactory();
       // The resolver is given the request cookies so stylesheets pulled in by the main one are
       // fetched with the same cookies.
       tFactory.setURIResolver(new XSLEntityResolver(cookiesReq));
       Transformer processor = tFactory.newTransformer(xslds);
       
       // Parameters are optional here; with none given the stylesheet runs on its own default
       // param values.
       if (xslparams != null) {
           assignXSLParams(processor, xslDoc, xslparams);
       }

       DOMSource ds = new DOMSource(doc);
       DOMResult domResult = new DOMResult();

       processor.transform(ds, domResult);
       // With no node handed to DOMResult, the transformer creates a new Document, so the cast
       // holds and the input is left untouched.
       xmlDoc = (Document) domResult.getNode();
   }
  catch (Exception e) {
 	  LOG.error("XML_TRANSFORM_ERROR", e);
 	  throw new LHException("XML_TRANSFORM_ERROR", e.getMessage() );
   }
   
   return xmlDoc;
 }

 
 
  /**
  * Transforms the given document with the stylesheet at the given path and
  * writes the result to the Writer, which is closed afterwards.
 * @throws LHException 
  */
 public static void outputXMLTransform(Writer output, Document xml, String XSLPath, InputParams xslparams, Cookie [] cookiesReq) throws LHException {
     
     try {
       // Unlike getTransformedDocument, a null path or params is not checked, so either fails
       // inside this try and surfaces as XML_TRANSFORM_ERROR.
       Document xsldoc = XMLHandler.getDocument(XSLPath, 0, "", "", cookiesReq);
       DOMSource xsl = new DOMSource(xsldoc);
       xsl.setSystemId(XSLPath);

       TransformerFactory tFactory = FactoryManager.createTransformerFactory();
       tFactory.setURIResolver(new XSLEntityResolver(cookiesReq));
       Transformer processor = tFactory.newTransformer(xsl);

       assignXSLParams(processor, xsldoc, xslparams);
       processor.transform(new DOMSource(xml), new StreamResult(output));

	   // The writer is closed here on success and again in finally; the second close failing is
	   // swallowed.
	   output.flush();
	   output.close();
      
     }
  	 catch (Exception e) {
  	  LOG.error("Unable to comile stylesheet: " + XSLPath + "Exception occured");
  	  LOG.error("XML_TRANSFORM_ERROR", e);
  	  // Only the path goes into the exception; the cause is kept only in the log.
  	  throw new LHException("XML_TRANSFORM_ERROR", XSLPath );
     } finally {
       try {
		output.close();
	   } catch (Throwable t) {
		   // do nothing
	   }
     }
 }
 
 
 /**
  * Assigns the values of the top-level params of the stylesheet
  * from the given parameters.
  * 
  * @param xFormer is JAXP Transfomer for the compiled stylesheet
  * @param targetXSLDoc is the stylesheet is a XML Dom structure
  * @param pParams is the Param object holding the values 
  */
 public static void assignXSLParams(Transformer xFormer, Document targetXSLDoc, InputParams pParams) {
  	Node nStylesheetNode = null;
  	
  	// Only the first xsl:stylesheet element counts as the root; if there is none, the root stays
  	// null.
  	NodeList nlStylesheets = targetXSLDoc.getElementsByTagName(STYLESHEET_ELEMENT_NAME);
  	if (nlStylesheets.getLength() > 0) {
  		nStylesheetNode = nlStylesheets.item(0);
  	}

	// The lookup uses the literal qualified name, so params written with another prefix than "xsl"
	// are not found.
	NodeList nl = targetXSLDoc.getElementsByTagName(PARAM_ELEMENT_NAME);
	int nNodes = nl.getLength();
	for (int i = 0; i < nNodes; i++ ) {
		Node n = nl.item(i);
		NamedNodeMap nm = n.getAttributes();
		Node nName = nm.getNamedItem(NAME_ATTRIBUTE_NAME);
		if (nName != null) {
			String strName = nName.getNodeValue();
			Node nParent = n.getParentNode();
			// Only top-level params, whose parent is the stylesheet element, are set; params
			// inside templates are skipped.
			if (nParent == nStylesheetNode) {
				try {
					String sValue = pParams.getParameter(strName);
					// Null values are not set, so the param keeps the default from the stylesheet.
					if (sValue != null) {
						xFormer.setParameter(strName, sValue);
					}
				} catch(Exception e) {
					// A failure on one param is logged and the loop goes on with the rest.
					LOG.error("assignXSLParamsError", e);
				}
			}
		}
	}
 }
 
}
