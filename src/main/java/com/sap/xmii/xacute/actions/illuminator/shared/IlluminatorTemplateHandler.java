/*
 * Fetches a template from the "Catalog" service and turns the attributes of its root XML element
 * into a sorted parameter list. Both loaders build the same kind of query: a null or empty name,
 * or one under "Defaults/", asks for a new blank document of the doc type, and any other name asks
 * to load that object. The reply is parsed, each root attribute becomes one entry, and the list is
 * sorted. Errors are logged instead of thrown: LoadTemplate reports them through its boolean, and
 * LoadTemplateParameters returns whatever it collected before the error.
 */
package com.sap.xmii.xacute.actions.illuminator.shared;

import com.sap.lhcommon.common.ParameterData;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IlluminatorTemplateHandler {

     /**
      * Prefix that marks default templates, for example "Defaults/Query", whose doc type
      * getDocType returns as "Query".
      */
     private static final String DEFAULT_DIR = "Defaults/";
	 private static Logger LOG = new Logger(IlluminatorTemplateHandler.class, LogCategory.XACUTE);	
			
  /**
  * This method loads the passed template and adds all of the template's
  * original parameters to nvlistParams.
  * It transforms the input xml document (template) into a list of parameters
  * 
  */
  public static boolean LoadTemplate(ServiceConnection conn, String templateName,
  			String docType, List nvlistParams) {
			
  	   	NameValuePair nvp = null;
	    boolean bReturn = false;
		StringBuffer sQuery = new StringBuffer();
		
		if ((docType == null) || (docType.length() == 0)){
		   // The doc type comes from the name: "Defaults/Display" gives "Display", a name outside
		   // the folder gives "", and a null name gives null.
		   docType = getDocType(templateName);	
		}
		
		try { 
			// set the content-type to text/xml 
			if (templateName == null || templateName.length() == 0 || isDefault(templateName)) {
				// In New mode the template name is not sent; the service is asked only for a fresh
				// document of docType.
				sQuery.append("Mode=New&");
				sQuery.append("Type=" + docType + "&");
				sQuery.append("Content-Type=" + WebUtil.encode("text/xml"));				
			}else{
				sQuery.append("Mode=Load&");
				sQuery.append("ObjectName=" + templateName + "&");
				sQuery.append("Content-Type=" + WebUtil.encode("text/xml"));
			}
	 		String content = ClientCatalogUtilities.postServiceConnection(conn, "Catalog", 
					sQuery.toString());		   		  
		   	Document doc = XMLHandler.createDocument(content);		   			
		   	Element templateElement = doc.getDocumentElement();
		    Node node = null;		
		   	NamedNodeMap attrMap = templateElement.getAttributes();
			for (int i = 0, n = attrMap.getLength(); i < n; i++) {
			   node = attrMap.item(i);
			   // Only the root element's attributes are read; child elements contribute nothing.
			   nvp = new NameValuePair(node.getNodeName(), XMLHandler.getNodeValue(node));
			   nvlistParams.add(nvp);
			  }
			// The whole caller list is sorted by NameValuePair's natural order, including any
			// entries it held before the call.
			Collections.sort(nvlistParams);							
			bReturn = true;			
		  }
		 catch (Exception e) {
         	LOG.error("error Loading Template", e);           	
			// Pairs added before the exception stay in nvlistParams even though false is returned.
			bReturn = false;
		  }
		return bReturn;		
  }
  
  
  public static List<ParameterData> LoadTemplateParameters(ServiceConnection conn, String templateName,
  			 String docType) {

    	ParameterData pdata = null;
		List<ParameterData> nvlistParams = new ArrayList<ParameterData>();
		StringBuffer sQuery = new StringBuffer();
		
		if ((docType == null) || (docType.length() == 0)){
		   docType = getDocType(templateName);	
		}
		
		try { 
			// set the content-type to text/xml 
			if (templateName == null || templateName.length() == 0 || isDefault(templateName)) {
				sQuery.append("Mode=New&");
				sQuery.append("Type=" + docType + "&");
				sQuery.append("Content-Type=" + WebUtil.encode("text/xml"));				
			}else{
				sQuery.append("Mode=Load&");
				sQuery.append("ObjectName=" + templateName + "&");
				// Unlike LoadTemplate, this load request also sends Class=Template.
				sQuery.append("Class=Template&");
				sQuery.append("Content-Type=" + WebUtil.encode("text/xml"));
			}
	 		String content = ClientCatalogUtilities.postServiceConnection(conn, "Catalog", 
					sQuery.toString());		   		  
		   	Document doc = XMLHandler.createDocument(content);		   			
		   	Element templateElement = doc.getDocumentElement();
		    Node node = null;		
		   	NamedNodeMap attrMap = templateElement.getAttributes();
			for (int i = 0, n = attrMap.getLength(); i < n; i++) {
			   node = attrMap.item(i);
			   pdata = new ParameterData();
			   pdata.setParamName(node.getNodeName());
			   pdata.setParamValue(XMLHandler.getNodeValue(node));
			   // Only the types "Query" and "Display" set a flag; any other doc type leaves both
			   // flags unset.
			   if(docType.equals("Query")){
			   	 pdata.setQuery(true);
			   }else if(docType.equals("Display")){
			   	 pdata.setDisplay(true);
			   }
			   nvlistParams.add(pdata);
			  }
			Collections.sort(nvlistParams);			
		  }
		 catch (Exception e) {
         	// The list is never null; after an error it holds the entries added before the
         	// failure, unsorted.
         	LOG.error("error Loading Template", e);
		  }
		return nvlistParams;		
  }  
  
  
  /**
   * Linear scan that returns the first entry whose name equals paramName, or null for a null list
   * or no match; each element is cast to ParameterData.
   */
  private static ParameterData getExistingParameter(String paramName, List parameterList){
  	
  	if(parameterList != null){
  	   ParameterData pData = null;
  	   for(int j = 0; j < parameterList.size(); j++){
  	   	    pData = (ParameterData)parameterList.get(j);
  	   	    if(pData.getParamName().equals(paramName)){
  	   	    	return pData;
  	   	    }
  	   }
  	}
  	return null;
  }
  
  private static boolean isDefault(String templateName) {
  	
  	if(templateName == null){
  		return false;
  	}
  	// The match is case-sensitive, so "defaults/Query" is not treated as a default.
  	return templateName.startsWith(DEFAULT_DIR);  	  	
  }
  
   /**
    * The name after the "Defaults/" prefix; a name outside that folder has no doc type and gives "".
    */
   public static String getDocType(String templateName) {
     
  	    // Three outcomes: null for a null name, "" for a name outside the folder, otherwise the
  	    // text after the prefix.
  	    if(templateName == null){
         	return null;
        } 
        if(!isDefault(templateName)){
        	return "";
        }
        return templateName.substring(DEFAULT_DIR.length(), templateName.length());  
   } 
	
}
