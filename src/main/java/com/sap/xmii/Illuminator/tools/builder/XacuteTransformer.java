package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.connectors.Xacute.XacuteRequestHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * This class is responsible for handling any queries that are made via Xacute.
 */
public class XacuteTransformer implements Transformer
{
	private static final LHCLogger LOG = new LHCLogger(XacuteTransformer.class);
	
  private String transaction;
  private String sContentType = "text/xml";
  private String sOutputParameter;
  private TransactionInstance _txInstance;
  private Map<String, Object> params = new HashMap<String, Object>();
    
  /**
   * Construct an Xacute Transformer object
   * @param conn the connection to the connector parameters
   * @param transaction the transaction command string
   * @param parameters the invocation parameters for the query
   * @param data the query data context
   */
  public XacuteTransformer(ServiceConnection conn, String transaction, InputParams parameters, QueryData data)
  {
	LOG.debug("Created instance of XacuteTransformer for transaction "+transaction);
	this.transaction = transaction;
	
	sContentType = parameters.getParameter("Output-Content-Type");
    sOutputParameter = parameters.getParameter("OutputParameter");    
    User user = null;
    if (data != null) {
    	user = SessionHandler.getUser(data.getRequest());
    }
    String sSubmittorURL = "http://"+data.getRequest().getServerName()+":"+data.getRequest().getServerPort();    
    if (StringUtil.isNullOrEmpty(sOutputParameter)) {
    	sOutputParameter = TransactionUtilities.WILDCARD_PARAM_VALUE;
    }    
    if (StringUtil.isNullOrEmpty(sContentType)) {
    	sContentType = "text/xml; charset=UTF-8";
    }
    Map<String,VariantData> trxInputParams = new HashMap<String, VariantData>();
    try {
    	Map<String,DescribedVariantData>inputs = new HashMap<String, DescribedVariantData>();
    	TransactionManager.getTransactionParameters(transaction, user, inputs, null);		    	
    	for (Map.Entry<String, DescribedVariantData> value : inputs.entrySet()) {
    		String key = value.getKey();
    		String str = parameters.getParameter(key);
    		if (!StringUtil.isNullOrEmpty(str)) {
    			setParameter(key, str);
    			trxInputParams.put(key, new VariantData(str));
    		}
    	}
    }
    catch (TransactionLoadException tle1) {
       throw new LHException("TRANS_NOT_FOUND", transaction);
    }
    catch (InvalidCollectionException ice) {
    	LOG.error(ice);
    }
    
    TransactionRuntimeImage trx = null;	
    trx = new TransactionRuntimeImage(transaction,TransactionManager.getDefaultPersistenceType(),false,
            trxInputParams,TransactionManager.getDefaultExpiration(),TransactionManager.getDefaultBreakpointTimeout(),
            false,data.getRequest().getCookies(),
            user,LogLevel.ERROR,
            false, RunnerType.DEFAULT, sSubmittorURL, transaction, sOutputParameter, sContentType, false, "UTF-8", true, false, -1L, -1L);		
   try {
	   _txInstance = TransactionManager.load(trx,new RunnerLogger(transaction,LogLevel.WARN,false),
			false, false);			   
		if (_txInstance == null) {
			throw new LHException("TRANS_NOT_FOUND", transaction);
		}
	} catch (TransactionLoadException e1) {
		LOG.error(e1);
	} catch (InvalidTransactionException e) {
		LOG.error(e);
	} catch (PersistenceException e) {
		LOG.error(e);
	}
  }

  /**
   * Method to create an Xacute Query Document and return the generated document
   * to the transformer
   * @param source the original source for the document
   * @return document a new XACUTE query result document
   * @throws TransformerException when an exception occurs during execution
   */
  public Document transform(Document source) throws TransformerException
  {
	 if (_txInstance == null) {		
		 return source;
	 }
	 else {
	     Iterator i = params.entrySet().iterator();
	     while(i.hasNext()) {
	    	 Map.Entry entry = (Map.Entry)i.next();
	         String sParam = entry.getKey().toString();
	         String sValue = entry.getValue().toString();
	         if (sValue == null) {
	        	 sValue = "";
	         }
             XacuteRequestHandler.AssignParamValue(_txInstance, sParam, sValue);
	     }
	     XacuteRequestHandler.AssignParamValue(_txInstance, "XMLSource", XMLHandler.outputXMLDoc(source));	     
	     try {
	    	 _txInstance.run();
		     if (_txInstance.getStatus() == TransactionStates.SUCCEEDED || _txInstance.getStatus() == TransactionStates.TERMINATED) {
		    		if (!StringUtil.isNullOrEmpty(sOutputParameter) && !sOutputParameter.equals(TransactionUtilities.WILDCARD_PARAM_VALUE)) {		    	    
				    	byte[] result = _txInstance.getDisplayedOutput();
				    	String sResult = new String(result, _txInstance.getCharSet());
					    if (sResult != null && sResult.length() > 0) {
				    		return XMLHandler.createDocument(sResult);
					    }
					    else {
					    	return IllumXmlUtilities.createSingleMessageDocument("No Data Returned");
					    }				    
		    		}
		    		return determineOutputDocument();
		     }
		     else if (_txInstance.getStatus() == TransactionStates.FAILED) {
		  	 	LOG.error("Transaction failed, "+ _txInstance.getStatusDetails());
		    	return IllumXmlUtilities.createFatalErrorDocument(_txInstance.getStatusDetails());
		     }
		     else {
			   	throw new Exception("Invalid Transaction State: "+_txInstance.getStatus());
		     }
	     }
	     catch (Exception te) {
			   return IllumXmlUtilities.createFatalErrorDocument("Xacute Transform Failed Using Transaction: [" + transaction + "] "+te.getMessage());
	     }
	 }	
  }

  private Document determineOutputDocument() throws Exception {
	  NamedSet<DescribedVariantData> outputs = _txInstance.getOutputs();
	  String stringResult = null;   	    
      if (outputs == null)
      {
    	// take status as the output            	  
        LOG.warn("Output List From Trx Instance Was Null, Using Trx Status");
        stringResult = XMLHandler.outputXMLDoc(IllumXmlUtilities.createSingleMessageDocument(_txInstance.getStatusDetails()));
      }
      else {
	      switch (outputs.size()) {
	      	case 0:  //take status as the output
	      	   stringResult = XMLHandler.outputXMLDoc(IllumXmlUtilities.createSingleMessageDocument(_txInstance.getStatusDetails()));
	      	   break;
	      	case 1:  //return the output as a plain string
	      	   DescribedVariantData output = outputs.get(0);
	      	   if (!output.isNull()) {
		      	   try {
	    				  stringResult = output.stringValue();
	    			} catch (DataConversionException ex0) {
	    				LOG.error("Could Not Convert Output Value",ex0);
	    				return IllumXmlUtilities.createFatalErrorDocument("Could Not Convert Output Value");
	    			}
	      	   }
	      	   break; 
	      	default: // multiple outputs
	      	   stringResult = XMLHandler.outputXMLDoc(TransactionUtilities.BuildMultiResultResponse(_txInstance));	    		  
	      }
      }	    
      if (!StringUtil.isNullOrEmpty(stringResult)) {
         return XMLHandler.createDocument(stringResult);
      }
      else {
      	 return IllumXmlUtilities.createSingleMessageDocument("No Data Returned");      	
      }                        
  }
  
  /**
   * Method to output the document to the output stream. The implementation is the
   * realization of the transform method.
   * @param source the XML source document to transform
   * @param out the output stream to write to
   * @throws TransformerException when an exception occurs during the transformation
   */
  public void transform(Document source, String contentType, OutputStream out) throws TransformerException
  {
	 if (_txInstance == null) {
	    	try {
				XMLHandler.outputXMLDoc(source, out);
			} catch (Exception ex) {
				LOG.error("Xacute Output Transform Failed", ex);
				throw new TransformerException(ex);
			}
	    	return;
	 }
	 
     Iterator i = params.entrySet().iterator();
     while(i.hasNext()) {
    	 Map.Entry entry = (Map.Entry)i.next();
         String sParam = entry.getKey().toString();
         String sValue = entry.getValue().toString();
         if (sValue == null) {
        	 sValue = "";
         }
         XacuteRequestHandler.AssignParamValue(_txInstance, sParam, sValue);
     }
     XacuteRequestHandler.AssignParamValue(_txInstance, "XMLSource", XMLHandler.outputXMLDoc(source));
     try {
    	 _txInstance.run();
    	 
	     if (_txInstance.getStatus() == TransactionStates.SUCCEEDED || _txInstance.getStatus() == TransactionStates.TERMINATED) {
	    		if (!StringUtil.isNullOrEmpty(sOutputParameter) && !sOutputParameter.equals(TransactionUtilities.WILDCARD_PARAM_VALUE)) {		    	    
			    	byte[] result = _txInstance.getDisplayedOutput();
			    	out.write(result);
	    		}
	    		else {
	    			XMLHandler.outputXMLDoc(determineOutputDocument(), out);	    			
	    		}
	     }
	     else if (_txInstance.getStatus() == TransactionStates.FAILED) {
	  	 	LOG.error("Transaction failed, "+ _txInstance.getStatusDetails());
	    	XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument(_txInstance.getStatusDetails()), out);
	     }
     }
     catch (Exception ex) {
    	 // Ignore failures writing to the user output stream implicitly
    	 try {
    		 XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument("Could Not Execute Transaction: [" + transaction + "] "+ex.getMessage()), out);
    	 }
    	 catch (Exception exOut) {
    		 LOG.error("Caught Exception : ", exOut);
    	 }
     }
     finally
     {
       if (out != null)
       {
         try
         {
           out.flush();
         }
         catch(IOException e)
         {
           // Ignore failures at this point
         }
       }
     }
  }

  /**
   * Method to assign a named parameter to the internal stylesheet transformation
   * @param name the parameter name
   * @param value the parameter value
   */
  public void setParameter(String name, Object value)
  {
    params.put(name, value);
  }

  /**
   * Method to extract the value of interest for the stylesheet
   * @param name the parameter name of interest
   * @return the value of the parameter or null if not found or not assigned
   */
  public Object getParameter(String name)
  {
    return params.get(name);
  }


  /**
   * Method to clear the contents of the stylesheet parameters
   */
  public void clearParameters()
  {
	params.clear();
  }

  /**
   * Method to access an output option of the XSL
   * @param name the option name
   * @return the option value or null if not found or not assigned
   * @throws IllegalArgumentException if there is an invalid argument
   */
  public String getOutputProperty(String name) throws IllegalArgumentException
  {
	  if (name.equals("media-type")) {
		 return sContentType;
	  }
	  return null;
  }
}
