/*
 * Calls one operation of a SOAP web service described by a WSDL, as a configurable transaction
 * action. LoadSoapService fetches the WSDL, or reuses the cached _wsdl, and builds soapService
 * from it. ParseSoapService then turns the chosen operation's example input and output messages
 * into XMLDataType context items, named by cleanupName. Inputs, Outputs, Get and Set expose those
 * items by name next to fixed properties such as UserName and Timeout. RawInvoke rebuilds the
 * service when needed, puts the input item documents into the request, sends it through
 * getOutgoingXml and stores the response in the matching output item, recording the result in
 * _success.
 */
package com.sap.xmii.xacute.actions.webservice;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapClient;
import com.sap.lhcommon.webservice.SoapMessage;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.DataBufferAction;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebServiceAction
  extends ActionReflectionBase implements DataBufferAction, IGenerateSample
{
  /**
   * Returning true marks the action as able to build sample documents, which
   * GenerateSampleDocument does by loading the service and rebuilding the contexts.
   */
  public boolean supportsDocumentGeneration()
  {
    return true;
  }
  
  protected static final Logger LOG = new Logger(WebServiceAction.class, LogCategory.XACUTE);
    
  /**
   * cleanupName replaces every character in this list with an underscore when it turns an element
   * local name into a context item name.
   */
  public static final String NAMEREPLACE_LIST = ".:$[]|%@#&/\\,()=;+-*'";
    
  /**
   * Stays null until LoadSoapService builds it; RawInvoke reloads the service when it finds null
   * here.
   */
  protected ISoapService soapService = null; 
  /**
   * Holds one item per example input element of the operation, each value an XMLDataType wrapping
   * its own document.
   */
  protected Context _inputs = new Context();
  /**
   * Filled the same way from the output message; RawInvoke replaces the matching item's value with
   * the response.
   */
  protected Context _outputs = new Context();
  /**
   * LoadSoapService fetches the WSDL only while this is empty; once it is cached, later loads
   * rebuild the service from it without fetching again.
   */
  protected XMLDataType _wsdl = new XMLDataType();
  /**
   * getTargetURL puts this base in front of _wsdlurl to form the service location.
   */
  protected String _wsdlbase ="";
  protected String _wsdlurl = "";
  protected String _port = "";
  protected String _operation = "";
  protected String _username = "";
  protected PasswordData _password = new PasswordData();

  private String strEncoding = "UTF-8";
  private boolean _execute = true;
  protected boolean _trace = false;
  protected boolean _success = false;
  /**
   * Kept in seconds and multiplied by 1000 before use, so the default 60 is passed on as 60000
   * milliseconds.
   */
  protected int _timeout = 60; //sec
  
  /**
   * The default 0 matches none of the three constants below.
   */
  private int processingType = 0;
  public static final int SYNC_PROCESSING_TYPE = 1;
  public static final int ASYNC_ERROR_PROCESSING_TYPE = 2;
  public static final int ASYNC_PROCESSING_TYPE = 3;

  public int getProcessingType(){
  	  return this.processingType;
    }
    
    public void setProcessingType(int processingType){
  	  this.processingType = processingType;
    }

    public Image LoadIcon()
    {
        return null;
    }
  public String getWSDLUrl()
  {
    return this._wsdlurl;
  }
  
  public void setWSDLUrl(String value)
  {
    this._wsdlurl = value;
  }

  public String getWSDLBaseUrl()
  {
    return this._wsdlbase;
  }
  
  public void setWSDLBaseUrl(String value)
  {
    this._wsdlbase = value;
  }

  public String getUserName()
  {
    return this._username;
  }
  
  public void setUserName(String value)
  {
    this._username = value;
  }
  
  public PasswordData getPassword()
  {
    return this._password;
  }
  
  public void setPassword(PasswordData value)
  {
    this._password = value;
  }
  
  /**
   * Reports an empty string whatever _port holds.
   */
  public String getPort()
  {
    return "";
  }

  public String getOperation()
  {
    return this._operation;
  }
  
  public void setOperation(String value)
  {
    this._operation = value;
  }
  
  public int getTimeout()
  {
    return this._timeout;
  }
  
  public void setTimeout(int value)
  {
    this._timeout = value;
  }

  public boolean isTrace()
  {
    return this._trace;
  }
  
  public void setTrace(boolean value)
  {
    this._trace = value;
  }
  
  public boolean isSuccess()
  {
    return this._success;
  }

  public Context getInputs()
  {
    return this._inputs;
  }
  
  public void setInputs(Context value)
  {
    this._inputs = value;
  }

  public Context getOutputs()
  {
    return this._outputs;
  }
  
  public void setOutputs(Context value)
  {
    this._outputs = value;
  }
 
  public XMLDataType getWSDL()
  {
    return this._wsdl;
  }
  
  public void setWSDL(XMLDataType value)
  {
    this._wsdl = value;
  }
  
  public String getEncoding()
  {
    return this.strEncoding;
  }
  
  public void setEncoding(String value)
  {
    this.strEncoding = value;
  }
 
  protected ISoapService getSoapService(){
    return soapService;
  }

  public boolean getExecute()
  {
    return _execute;
  }

  public void setExecute(boolean execute)
  {
    this._execute = execute;
  }

  protected void setSoapService(ISoapService service){
    soapService = service;
  }
  
  /**
   * With the default encoding this yields "text/xml; charset=UTF-8", which is sent to the proxy as
   * the Content-Type parameter.
   */
  private String getContentType()
  {
    return "text/xml; charset=" + getEncoding();   
  }  
  
  /**
   * Any name not matched below, including every dynamic context item name, is reported as
   * XMLDataType.
   */
  public TypeInfo GetTypeInfo(Transaction tx, String name) {
    TypeInfo tinfo= new TypeInfo();
    tinfo.setName(name);
    if (name.equals("Timeout"))
      tinfo.setType(Integer.class);
    else if (name.equals("Success") || name.equals("Trace") || name.equals("Execute"))
      tinfo.setType(Boolean.class);
    else if (name.equals("UserName")  ||
	    	 name.equals("WSDLBaseUrl")	||
	    	 name.equals("WSDLUrl")       ||
	    	 name.equals("Encoding")      ||
	    	 name.equals("Operation"))
      tinfo.setType(String.class);
    else if (name.equals("Password"))
      tinfo.setType(PasswordData.class);		
    else
    	tinfo.setType(XMLDataType.class);
     
    return tinfo;
  }

  /**
   * These fixed names always come first in Inputs, before the names of the dynamic input items.
   */
  protected static final String[] INPUTS =
    { "WSDLBaseUrl","WSDLUrl", "UserName", "Password",
      "CredentialAlias","Timeout", "Trace","Encoding", "Operation", "Execute"};

  /**
   * Unlike INPUTS, this list leaves out the two WSDL URL properties and adds Success.
   */
  protected static final String[] OUTPUTS =
    { "UserName", "Password",
      "CredentialAlias", "Timeout", "Trace","Encoding", "Operation", "Execute", "Success" };

  /**
   * Example: with 10 fixed names and 2 input items the array has 12 entries, and the items take
   * indexes 10 and 11 in context order.
   */
  public String[] Inputs(Transaction tx) {
    int defaultInputsSize = INPUTS.length;
    String[] names = new String[_inputs.size() + defaultInputsSize];
    for (int i = 0, n = defaultInputsSize; i < n; i++)
      names[i] = INPUTS[i];
    for (int i = 0; i < _inputs.size(); i++)
      names[i + defaultInputsSize] = _inputs.getContextItem(i).getName();
    return names;
  }

  /**
   * Input items are listed as outputs too, ahead of the output items. Example: 9 fixed names, 2
   * input items and 1 output item give 12 entries, with inputs at indexes 9 and 10 and the output
   * at 11.
   */
  public String[] Outputs(Transaction tx) {
    int defaultOutputsSize = OUTPUTS.length;
    String[] names = new String[_inputs.size() + _outputs.size() + defaultOutputsSize];
    for (int i = 0, n = defaultOutputsSize; i < n; i++)
      names[i] = OUTPUTS[i];
    for (int i = 0; i < _inputs.size(); i++)
      names[i + defaultOutputsSize] = _inputs.getContextItem(i).getName();
    for (int i = 0; i < _outputs.size(); i++)
      names[i +_inputs.size() + defaultOutputsSize] = _outputs.getContextItem(i).getName();
    return names;
  }

  /**
   * Context items are checked before the fixed names, so an item whose cleaned name equals a
   * property name hides that property. A null item value yields a new empty XMLDataType, which is
   * not stored back.
   */
  public Object Get(Transaction tx, String name) {
    if (_inputs.contains(name)) {
      XMLDataType result = (XMLDataType) _inputs.getContextItem(name).getValue();
      if (result == null) {
        result = new XMLDataType();
      }
      return result;
    }
    else if (_outputs.contains(name)) {
      XMLDataType result = (XMLDataType) _outputs.getContextItem(name).getValue();
      if (result == null) {
        result = new XMLDataType();
      }
      return result;
    }
    else if (name.equals("UserName"))
      return _username;
    else if (name.equals("Password"))
      return _password;
    else if (name.equals("WSDLUrl"))
      return _wsdlurl;
    else if (name.equals("WSDLBaseUrl"))
      return _wsdlbase;
    else if (name.equals("Timeout"))
      return new Integer(_timeout);
    else if (name.equals("Success"))
      return new Boolean(_success);
    else if (name.equals("Trace"))
      return new Boolean(_trace);
    else if (name.equals("Operation"))
      return _operation;
    else if (name.equals("Encoding"))
      return strEncoding;
    else if (name.equals("CredentialAlias")) {
      return  credentialAlias;
    }
    else if (name.equals("Execute"))
      return new Boolean(_execute);
	// Any name not recognised above reads as an empty string.
	return "";
  }
  /**
   * Read and written through Get and Set under the name "CredentialAlias", as well as through its
   * own accessors.
   */
  private String credentialAlias = "";
  /**
   * Uses the same order as Get: input items, then output items, then fixed properties. Each value
   * is cast to that property's type, so a value of the wrong type throws ClassCastException, and a
   * null Timeout, Trace or Execute throws NullPointerException.
   */
  public void Set(Transaction tx, String name, Object value) {
    ContextItem ctxiteminput = _inputs.getContextItem(name);
    if (ctxiteminput != null) {
        ctxiteminput.setValue(value);
        return;
    }
    ContextItem ctxitemoutput = _outputs.getContextItem(name);
    if (ctxitemoutput != null) {
        ctxitemoutput.setValue(value);
        return;
    }
    if (name.equals("UserName"))
        _username = (String) value;
    else if (name.equals("Password"))
        _password = (PasswordData) value;
    else if (name.equals("WSDLUrl"))
        _wsdlurl = (String) value;
    else if (name.equals("WSDLBaseUrl"))
        _wsdlbase = (String) value;
    else if (name.equals("Timeout"))
        _timeout = ((Integer) value).intValue();
    else if (name.equals("Trace"))
        _trace = ((Boolean) value).booleanValue();
    else if (name.equals("Execute"))
        _execute = ((Boolean) value).booleanValue();
    else if (name.equals("Encoding"))
        strEncoding = (String) value;
    else if (name.equals("Operation"))
        _operation = (String) value;
    else if (name.equals("CredentialAlias")) {
        this.credentialAlias = (String) value;
    }
    else {
        // Names not listed above are ignored, so setting "Success" has no effect.
        return;
    }
  }

  /**
   * Needs soapService loaded and _operation set; with a null service the method only clears the
   * contexts, if asked to. Without clearContext, new items are appended to whatever the contexts
   * already hold.
   */
  public void ParseSoapService(boolean clearContext) throws Exception{
    //determine inputs/outputs

     if (clearContext) {
       _inputs.clear();
       _outputs.clear();
     }
  
    if (soapService != null) {
      SoapOperation soapOperation = soapService.getOperation(_port, _operation);
    
      if (soapOperation != null) {
        SoapMessage inmsg = soapOperation.getInputMessage();
        if (!inmsg.isEmpty()) {
          List inxmlList = null;
          try {
            inxmlList = inmsg.getExampleXml();
          } catch (Exception e) {
            throw new Exception("Unable To Determine Inputs From WSDL");
          }
          int n = inxmlList.size();
          for (int i = 0; i < n; i++) {
            Element inxml = (Element) inxmlList.get(i);
            Document docInput = XMLHandler.createDocument();
            // importNode with deep copy makes the element belong to the new document, so each
            // context item is independent of the example list.
            docInput.appendChild(docInput.importNode(inxml, true));
            _inputs.add(new ContextItem(cleanupName(inxml.getLocalName()), new XMLDataType(docInput)));
          }        
  
        }
        SoapMessage outmsg = soapOperation.getOutputMessage();
        if (!outmsg.isEmpty()) {
          List outxmlList = null;
          try {
            outxmlList = outmsg.getExampleXml();
          } catch (Exception e) {
            throw new Exception("Could not determine example XML.");
          }

          int n = outxmlList.size();
          for (int i = 0; i < n; i++) {
            Element outxml = (Element) outxmlList.get(i);

            Document docOutput = XMLHandler.createDocument();
            docOutput.appendChild(docOutput.importNode(outxml, true));
            XMLDataType output = new XMLDataType(docOutput);
            _outputs.add(new ContextItem(cleanupName(outxml.getLocalName()), output));
          }        
        }
      } else {
    	// A missing operation is only logged, and the contexts stay as they were after the
    	// optional clear.
    	LOG.error("SOAP Operation: " + _operation + " not found");
      }
    }
  }
  
  /**
   * Load the Web Service using the HostConnection instance rather than just using the
   * ServiceConnection object.
 * @throws Exception 
   */
  public void LoadSoapService(ServiceConnection conn, boolean clearContext) throws Exception{
  
    // Converts seconds to milliseconds; this value goes both to the WSDL loaders and to
    // SoapService.
    int timeout = _timeout * 1000;
    
    if (clearContext) {
      _inputs.clear();
      _outputs.clear();
    }
  
    // Registers the connection on the shared HostConnection, which the onServer, getBaseURL and
    // fromWsdl calls below rely on.
    HostConnection.getInstance().setServiceConnection(conn);
    // With no WSDL URL nothing is loaded or parsed, so with clearContext the contexts stay empty.
    if (!_wsdlurl.equals("")) {
      if (_wsdl.isEmpty()) {
        //fetch wsdl      
        
        Document doc = null;
        boolean runtime = HostConnection.getInstance().onServer();
        
        // Stored WSDL files are read directly when running on the server; a client loads them
        // through the catalog at the file's target path.
        if (DBFileUtils.isDBFileURL(_wsdlurl)) {
            if (runtime)
            {
                String content = DBFileActionHandler.loadString(_wsdlurl);
                doc = XMLHandler.createDocument(content);
            }
            else 
            {
                doc = ClientCatalogUtilities.GenericLoad(conn, null , DBFileUtils.getTargetPath(_wsdlurl), false);
            }
        }
        else {
            // The converted URL overwrites _wsdlurl, so getTargetURL and Get("WSDLUrl") see the
            // converted form from here on.
            _wsdlurl = WorkbenchUtils.convertFromServerURL(_wsdlurl, conn);
            
            //when running as part of the runtime use the URL directly
        	if (runtime) {
        		doc = XMLHandler.getDocument(_wsdlurl, timeout, _username, _password.getValue());
        	} else {
        	  //we are running in the client so just load the document through the proxy using existing cookies
              String sProxyURL = HostConnection.getInstance().getBaseURL() + "/XMII/XmlProxy";
              StringBuffer sParams = new StringBuffer();
              LHUtilFunctions.appendQueryParam(sParams, "SourceURL", _wsdlurl);
              LHUtilFunctions.appendQueryParam(sParams, "WebAuthUserName", _username);
              LHUtilFunctions.appendQueryParam(sParams, "WebAuthPassword", _password.getValue());
              LHUtilFunctions.appendQueryParam(sParams, "Timeout", new Integer(timeout).toString());
              LHUtilFunctions.appendQueryParam(sParams, "Content-Type", getContentType());
      
              try {
                // The client fetches the WSDL by POSTing to the server proxy with the current
                // session cookies. Any Throwable, errors included, is wrapped into one checked
                // exception.
                doc = XMLHandler.getDocumentWithPost(sProxyURL, sParams.toString(), timeout, "", "", HostConnection.getSessionCookies());
              } catch (Throwable e) {
                throw new Exception("Could not load WSDL", e);
              }
        	}
        }
        // When no document was obtained, soapService keeps its previous value, and
        // ParseSoapService works from that.
        if (doc != null)
        {
            //build soap service
            soapService = SoapService.fromWsdl(WebServiceAction.getTargetURL(_wsdlbase,_wsdlurl), doc, _username, _password.getValue(), timeout, HostConnection.getInstance());
    
            // Caching the WSDL here sends later loads down the branch below, which skips the
            // network fetch.
            setWSDL(new XMLDataType(soapService.getWSDL()));
        }
      }
      else {
        //get SoapService object from web service definition
        soapService = SoapService.fromWsdl(WebServiceAction.getTargetURL(_wsdlbase,_wsdlurl), _wsdl.getDocument(), _username, _password.getValue(), timeout, HostConnection.getInstance());
      }
      //parse inputs/outputs    
      ParseSoapService(clearContext);
    }

  }

  // we recreate output fields from webservice
  public void RawInvoke(Transaction transaction, ILog log, Cookie ssoCookie)
    throws Exception
  {
    try {
      if (!_wsdlurl.equals("")) {
        if (soapService == null) 
        {
          LOG.debug("RawInvoke(): soapService was null.  Reloading..");
          // Loading clears and rebuilds the contexts, so input values set before this point are
          // kept aside and put back into the rebuilt items of the same name.
          Context savedInputs = new Context();
          savedInputs.addAll(_inputs);
          LoadSoapService(transaction.getServiceConnection(), true);
          // Saved items with no rebuilt counterpart of the same name, and saved null values, are
          // dropped.
          for (int i = 0; i < savedInputs.size(); i++) {
            ContextItem saved = savedInputs.getContextItem(i);
            ContextItem rebuilt = _inputs.getContextItem(saved.getName());
            if (rebuilt != null && saved.getValue() != null) {
              rebuilt.setValue(saved.getValue());
            }
          }
        }
      
        if (soapService == null) 
        {
          // Reached when the reload produced no service, for example when the WSDL could not be
          // obtained.
          throw new LHException("COULD_NOT_LOAD_SERVICE");
        }
      
        SoapOperation operation = soapService.getOperation(_port, _operation);

        SoapMessage inmsg = operation.getInputMessage();

        List inxmlList = inmsg.getExampleXml();  //actually the input message with set fields
        int n = inxmlList.size();
        for (int i = 0; i < n; i++) {
          Element inxml = (Element) inxmlList.get(i);
          // Each example element whose cleaned name matches an input item is replaced in the list
          // by the root of that item's document; unmatched elements are sent as they are.
          if(_inputs.getContextItem(cleanupName(inxml.getLocalName()))!=null) {
            inxmlList.set(i,((XMLDataType)(_inputs.getContextItem(cleanupName(inxml.getLocalName())).getValue())).getDocument().getDocumentElement());
          }      
        }

        SoapMessage outmsg = operation.getOutputMessage();
        // Sends the request to the URL the service reports for the operation, with its SOAP action
        // and the timeout converted to milliseconds.
        Element outxml = getOutgoingXml(soapService.getUrlForOperation(_operation), operation.getSoapAction(),
        								_username, _password.getValue(), _timeout * 1000, inxmlList, _trace);

        if (outmsg != null && !(outmsg.isEmpty())) {
          // Only the output item whose cleaned name matches the response element's local name is
          // updated.
          ContextItem ctxOutput = _outputs.getContextItem(cleanupName(outxml.getLocalName()));
          if (ctxOutput != null) {
            XMLDataType output = (XMLDataType) ctxOutput.getValue();
            Document docOutput = XMLHandler.createDocument();
            docOutput.appendChild(docOutput.importNode(outxml, true));
            XMLDataType newOutput = new XMLDataType(docOutput);
            // Applies the prefix map of the previous output value to the new document before
            // replacing it.
            newOutput.UpdateNamespaces(output.GetPrefixMap());
            ctxOutput.setValue(newOutput);
          } else {
            LOG.error("Error Invoking Web Service Action: Context Was Null");
          }
        }
      }
      // Also reached when the WSDL URL is empty or no output item matched, so _success is true in
      // those cases too.
      _success = true; //if we get to here then the steps were executed
    } catch (Exception ex) {
      // A failure is written to both the system log and the transaction log and then rethrown, so
      // the caller still sees it.
      _success = false;
      LOG.error("Error Invoking Web Service Action", ex);
      log.error("Error Invoking Web Service Action: " + ex.getMessage());
	  throw ex;
    }
  }

  protected Element getOutgoingXml(String URL, String soapAction, String username, 
  							       String password, int timeout, List incomingXmlList, boolean trace) throws Exception
  {
	// A protected hook that subclasses can override to change how the request is sent. The fixed
	// false, null and empty-string arguments leave the SoapClient's other options unused.
	return SoapClient.invoke(URL, soapAction, username, password, false, null, 
							 timeout, incomingXmlList, trace, null, null, "", "", false);
  }
  
  public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
  {
	  int result;
	  // The dialog edits this action through the shared helper; the ShowDialog result is returned
	  // whether or not OK was pressed.
	  AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, WebServiceActionDialog.class, transaction, step);
	  result = dialog.ShowDialog();
	  if(dialog.wasOKPressed())
		{
		}
	  return result;
  }

  public boolean isConfigurable()
  {
    return true;
  }

  /**
   * A leading digit gets an underscore in front, and each listed character becomes an underscore.
   * Example: "1st.item-a" becomes "_1st_item_a". The length check keeps an empty string from
   * reaching charAt.
   */
  public static String cleanupName(String strIn){
    StringBuffer sbResult = new StringBuffer();
    if ((strIn.length() >= 1) && (Character.isDigit(strIn.charAt(0)))) 
    {
      sbResult.append('_');
    }
    for (int i=0, nLen = strIn.length(); i < nLen; i++)
    {
      char c = strIn.charAt(i);
      if (NAMEREPLACE_LIST.indexOf(c) >= 0)
        sbResult.append('_');
      else
        sbResult.append(c);
    }
    return sbResult.toString();
  }

  /**
   * Writes each prefix and its namespace URI from the map to the console debug log.
   */
  private void DumpNamespaces(HashMap _prefixmap)
  {
     // display the list of prefixes and namespaces found in the document
    Set Keys = _prefixmap.keySet();
    Object[] oKeys = Keys.toArray();
    int nNamespaces = oKeys.length;
    for (int i=0; i < nNamespaces ; i++)
    {
      String sPrefix = (String) oKeys[i];
      ConsoleLogger.debug("Prefix: [" +  sPrefix + "] Namespace: [" + (String) _prefixmap.get(oKeys[i]) + "]");
    }
  }

  /*************************
   *   DocumentGenerator support
   *************************/
  public void ClearSampleDocument() {
        // Replaces both contexts with new objects instead of clearing them, so references taken
        // earlier still point to the old items.
        _inputs = new Context();
        _outputs = new Context();
  }
  
  /**
   * Loads with clearContext true, so the contexts are rebuilt from the WSDL. Any failure is logged
   * and reported as false, not thrown.
   */
  public boolean GenerateSampleDocument(Transaction tr,ILog log, boolean runtime) {
  	try {
        LoadSoapService(tr.getServiceConnection(), true);
    } catch (Throwable ex) {
    	LOG.error("Error Initializing Web Service Action: " + ex.getMessage(), ex);
      return false;
    }  	
    return true;  
  }

	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {
		ILog logger = ConsoleILog.getInstance();
		// Uses the console log and discards the boolean result, so a failure shows only in the
		// log.
		GenerateSampleDocument(transaction,logger,false);	  	
	}

  
    public static String getTargetURL(String wsdlBase, String wsdlUrl) {
        String targetURL = "";
        if(wsdlBase != null && wsdlBase.length() > 0) {
            if((wsdlBase.endsWith("/") && wsdlUrl.startsWith("/")) ) {
                targetURL = wsdlBase.substring(0, wsdlBase.length()-1) + wsdlUrl;
            }
            else  {
                targetURL = wsdlBase + wsdlUrl;
            }    
        }
        else {
            targetURL = wsdlUrl;
        }

        return targetURL;
    } 	

 /************************
 *     DataBufferAction interface methods
  *************************/
  
  public String getFilter() {
  	// Prefers the base URL and falls back to the WSDL URL when the base is null or empty.
  	String filter = getWSDLBaseUrl();  	
  	
  	if(StringUtil.isNullOrEmpty(filter))
  		filter = getWSDLUrl();
  	return filter; 	

  }	

  /**
   * Data buffer defaults: retry interval 30000, 7 days of retention and at most 5 retries.
   */
  private long retryInterval = 30000;
  private int daysRetention = 7;
  private int maxRetryCount = 5;
  private boolean retryImmediately;
  /**
   * Starts as the final class name of this instance and can be replaced through setFilter.
   */
  private String filter = Utils.getFinalClassName(this);
  private boolean useDataBuffer = false;
  
  private boolean wasBuffered = false;

  public int getDaysRetention() {
  	return daysRetention;
  }	 
  
  public int getMaxRetryCount() {
  	return maxRetryCount;
  }	 
  
  public long getRetryInterval() {
  	return retryInterval;
  }  
  
  public void setDaysRetention(int i) {
  	daysRetention = i;
  }

  public void setMaxRetryCount(int i) {
  	maxRetryCount = i;
  }

  public void setRetryInterval(long l) {
  	retryInterval = l;
  }
  
  public boolean getUseDataBuffer() {
  	return this.useDataBuffer;
  }
  
  public void setUseDataBuffer(boolean b) {
  	this.useDataBuffer = b;
  }

  public boolean wasBuffered() {
  	return wasBuffered;
  }

  public void setWasBuffered(boolean b) {
  	wasBuffered = b;
  }
  
  public void setFilter(String s) {
  	filter = s;
  }
  

	/**
	 * @return Returns the credentialAlias.
	 */
	public String getCredentialAlias() {
		return credentialAlias;
	}
	/**
	 * @param credentialAlias The credentialAlias to set.
	 */
	public void setCredentialAlias(String credentialAlias) {
		this.credentialAlias = credentialAlias;
	}
	
    public boolean isRetryImmediately() {
        return retryImmediately;
    }
    
    public void setRetryImmediately(boolean val) {
        retryImmediately = val;
    }
}
