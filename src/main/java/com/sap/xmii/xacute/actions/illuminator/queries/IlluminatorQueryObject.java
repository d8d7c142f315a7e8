/*
 * Runs a parameterised query by posting a URL-encoded request to the server's "Illuminator"
 * service and keeping the returned XML as the Results output. Values set by name go into _params.
 * Template defaults go into _templateparams, which is filled from the query template, or from
 * "Defaults/" plus the doc type when none is set, the first time Get, Inputs, Outputs or a
 * Displayed method needs it. Invoke and the design-time sample dialog both call
 * GenerateSampleDocument and then look for a FatalError element in the result to judge success.
 * Before any real run, a placeholder two-row document gives Results a shape.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.AbstractXacuteAction;
import com.sap.xmii.xacute.core.ICustomDisplayable;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Image;
import java.awt.Window;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IlluminatorQueryObject extends AbstractXacuteAction implements ICustomDisplayable, IGenerateSample {

  private static final long              serialVersionUID  = 1L;

  /**
   * Holds the placeholder document, the parsed server response or a fatal-error document. Each
   * generation replaces it.
   */
  private XMLDataType                    _results;

  public boolean supportsDocumentGeneration() {
    return true;
  }

  private String                         _querytemplate    = "";

  /**
   * Values assigned by name through Set. Get checks them before template defaults, and they are
   * the only parameters written into the request body.
   */
  private NameValuePairList              _params           = new NameValuePairList();

  /**
   * Stays null until LoadParameters runs, and null is the sign that template defaults still need
   * loading.
   */
  private NameValuePairList              _templateparams   = null;

  private Calendar                       _startdate        = LHUtilFunctions
                                                               .now();

  private Calendar                       _enddate          = LHUtilFunctions
                                                               .now();

  /**
   * Only Set with "QueryStartDate" makes this true; setQueryStartDate does not. StartDate is sent
   * only while it is true.
   */
  private boolean                        _querystartset    = false;

  /**
   * Only Set with "QueryEndDate" makes this true. EndDate is sent only while it is true.
   */
  private boolean                        _queryendset      = false;

  /**
   * Kept in seconds. GenerateSampleDocument turns it into milliseconds for the connection.
   */
  private int                            _timeout          = 60;                         //seconds

  protected List<VariantData>            _tagList          = null;

  private String                         _lastErrorMessage = "";

  private String                         _sqlTransaction = "";
  
  public boolean isSuccess()
  {
    return (this._success);
  }
  
  public int getTimeout() {

    return this._timeout;
  }

  public void setTimeout(int value) {

    // Large values are read as milliseconds: 120000 becomes 120 seconds. Anything below 60000 is
    // stored unchanged, so 59999 stays 59999.
    if (value >= 60000) {
      value = value / 1000;
    }

    this._timeout = value;
  }

  public Calendar getQueryStartDate() {

    return this._startdate;
  }

  public void setQueryStartDate(Calendar value) {

    this._startdate = value;
  }

  public Calendar getQueryEndDate() {

    return this._enddate;
  }

  public void setQueryEndDate(Calendar value) {

    this._enddate = value;
  }

  public java.awt.Image LoadIcon() {

    return null;
  }

  public String getLastErrorMessage() {

    return this._lastErrorMessage;
  }
  
  public String getSQLTransaction() {
    return _sqlTransaction;
  }
  
  public void setSQLTransaction(String transaction) {
    _sqlTransaction = transaction;
  }

  /**
   * Fixed names are answered from fields. Any other name comes first from _params, then from the
   * template defaults, and is null if neither holds it.
   */
  public Object Get(Transaction tx, String Name) {

    if (Name.equals("Success")) {
      return new Boolean(this._success);
    } else if (Name.equals("QueryTemplate")) {
      return this._querytemplate;
    } else if (Name.equals("LastErrorMessage")) {
      return this._lastErrorMessage;
    } else if (Name.equals("Results")) {
      return this._results;
    } else if (Name.equals("Timeout")) {
      return new Integer(this._timeout);
    } else if (Name.equals("QueryStartDate")) {
      return this._startdate;
    } else if (Name.equals("QueryEndDate")) {
      return this._enddate;
    } else if (Name.equals("SQLTransaction")) {
      return this._sqlTransaction;
    } else {

      // The first lookup of a parameter name loads the template defaults.
      if (_templateparams == null) {
        LoadParameters(tx);
      }

      NameValuePair param = this._params.getNameValuePair(Name);

      if (param != null) {
        return param.getValue();
      }

      NameValuePair queryparam = this._templateparams.getNameValuePair(Name);

      if (queryparam == null) {
        return null;
      } else {
        return queryparam.getValue();
      }
    }
  }

  /**
   * Unknown names are stored in _params as String, so a non-String Value, like a non-Integer
   * "Timeout", throws ClassCastException. Setting a date also marks it for sending.
   */
  public void Set(Transaction tx, String Name, Object Value) {

    if (Name.equals("QueryTemplate")) {
      this._querytemplate = (String) Value;
    } else if (Name.equals("QueryStartDate")) {
      this._startdate = (Calendar) Value;
      this._querystartset = true;
    } else if (Name.equals("QueryEndDate")) {
      this._enddate = (Calendar) Value;
      this._queryendset = true;
    } else if (Name.equals("Timeout")) {
      this._timeout = ((Integer) Value).intValue();
    } else if (Name.equals("SQLTransaction")) {
      this._sqlTransaction = (String) Value;
    } else {

      NameValuePair param = this._params.getNameValuePair(Name);

      if (param != null) {
        param.setValue((String) Value);
      } else {
        this._params.add(new NameValuePair(Name, (String) Value));
      }
    }
  }

  /**
   * Gives the fixed inputs, then "SQLTransaction" for the SQL, MDO and KPI doc types, then one
   * entry per template parameter.
   */
  public String[] Inputs(Transaction tx) {

    if (this._templateparams == null) {
      LoadParameters(tx);
    }

    ArrayList al = new ArrayList();

    al.add("Results");
    al.add("QueryTemplate");
    al.add("QueryStartDate");
    al.add("QueryEndDate");
    al.add("Timeout");
    if(this.GetDocType().equalsIgnoreCase("SQLQuery") || this.GetDocType().equalsIgnoreCase("MDOQuery") || this.GetDocType().equalsIgnoreCase("KPIQuery")) {
      al.add("SQLTransaction");
    }

    // Names come from the template defaults, not from _params, so a value set by hand under a name
    // the template lacks is not listed here.
    int nItems = this._templateparams.size();

    for (int i = 0; i < nItems; i++) {
      al.add(this._templateparams.getNameValuePair(i).getName());
    }

    return (String[]) al.toArray(new String[0]);

  }

  public String[] Outputs(Transaction tx) {

    if (this._templateparams == null) {
      LoadParameters(tx);
    }

    ArrayList al = new ArrayList();

    al.add("Results");
    al.add("LastErrorMessage");
    al.add("Success");
    al.add("QueryTemplate");
    al.add("QueryStartDate");
    al.add("QueryEndDate");
    al.add("Timeout");

    int nItems = this._templateparams.size();

    for (int i = 0; i < nItems; i++) {
      al.add(this._templateparams.getNameValuePair(i).getName());
    }

    return (String[]) al.toArray(new String[0]);
  }

  /**
   * Any name not matched above, template parameters included, is typed as String.
   */
  public TypeInfo GetTypeInfo(Transaction tx, String Name) {

    TypeInfo ti = new TypeInfo();

    if (Name.equals("Success")) {
      ti.setType(Boolean.class);
    } else if (Name.equals("QueryTemplate")) {
      ti.setType(String.class);
    } else if (Name.equals("QueryStartDate")
      || Name.equals("QueryEndDate")) {
      ti.setType(Calendar.class);
    } else if (Name.equals("Timeout")) {
      ti.setType(Integer.class);
    } else if (Name.equals("LastErrorMessage")) {
      ti.setType(String.class);
    } else if (Name.equals("Results")) {
      ti.setType(XMLDataType.class);
    } else if(Name.equals("SQLTransaction")) {
      ti.setType(String.class);
    } else {
      ti.setType(String.class);
    }

    return ti;

  }

  /**
   * Returns a new list filled by the template handler. An empty template name or a null
   * transaction gives an empty list without contacting the service.
   */
  public NameValuePairList LoadDefaultParameters(Transaction tx, String sTemplate) {

    NameValuePairList ctxParams = new NameValuePairList();

    if (!sTemplate.equals("") && tx != null) {
      IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(),
        sTemplate, GetDocType(), ctxParams);
    }

    return ctxParams;
  }
  
  public String GetDocType()
  {
    return "Query";
  }
  
  /**
   * With the doc type "Query" this gives "Defaults/Query". A subclass that overrides GetDocType
   * gets its own default path.
   */
  public String getDefaultTemplate()
  {
    return "Defaults/" + GetDocType();   
  }

  public void CheckAndCreateSampleDocument() {

    // Keeps a result that is already present, so a document from an earlier run is not overwritten
    // by the placeholder.
    if (_results == null || _results.isEmpty()) {
      CreateSampleDocument();
    }
  }

  /**
   * The placeholder has a FatalError element, a message and a rowset with one CHAR column "Item"
   * holding "XXX" and "YYY".
   */
  public void CreateSampleDocument() {

    Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions
      .now(), LHUtilFunctions.now());

    IllumXmlUtilities.addFatalError(doc, "Fatal error Message");
    IllumXmlUtilities.addMessage(doc, "Sample Message");

    Element eRowset = IllumXmlUtilities.addRowset(doc);

    IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Item", "Item", Types.CHAR, 0.0, 0.0);

    Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

    IllumXmlUtilities.addItem(doc, eRow, "Item", "XXX");

    eRow = IllumXmlUtilities.addRow(doc, eRowset);

    IllumXmlUtilities.addItem(doc, eRow, "Item", "YYY");

    this._results = new XMLDataType(doc ,false , false);
  }

  /**
   * Works in two phases: it builds the form body, then posts it with a temporary read timeout and
   * parses the reply. It returns true only when the post and the parse both succeed.
   */
  public boolean GenerateSampleDocument(Transaction transaction, ILog log,
                                        boolean runtime) {

    boolean bReturn = false;
    StringBuffer sbQuery = new StringBuffer();
    
    try {

      sbQuery.append("Content-Type=");
      sbQuery.append(WebUtil.encode("text/xml"));

      // With template "T" and one parameter A=1, the body becomes
      // "Content-Type=text%2Fxml&QueryTemplate=T&A=1". Only values are encoded, not names.
      if (!this._querytemplate.equals("")) {
        sbQuery.append("&QueryTemplate=");
        sbQuery.append(WebUtil.encode(this._querytemplate));
      }

      int nItems = this._params.size();

      for (int i = 0; i < nItems; i++) {
        sbQuery.append('&');
        sbQuery.append(this._params.getNameValuePair(i).getName());
        sbQuery.append('=');
        sbQuery.append(WebUtil.encode(DataTypes.objectToString(this._params
          .getNameValuePair(i).getValue())));
      }

      if (this._querystartset) {

        // "DateFormat" is resolved through Get, so a value set by hand wins over the template
        // default. If neither exists, StartDate is left out.
        String sDateFormat = (String) this.Get(transaction, "DateFormat");
        
        if (sDateFormat != null) {
          sbQuery.append("&StartDate=");
          sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(
            this._startdate, sDateFormat)));
        }
      }

      if (this._queryendset) {

        String sDateFormat = (String) this.Get(transaction, "DateFormat");
        
        if (sDateFormat != null) {
          sbQuery.append("&EndDate=");
          sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(
            this._enddate, sDateFormat)));
        }
      }

    } catch (Exception ex) {

      // A failure while building the body is only logged. The post below still runs with whatever
      // was appended before the failure.
      if (log != null) {
        log.error(ex.getMessage());
      }

      bReturn = false;
    }

    // -1 means there is nothing to restore. Only a RemoteServiceConnection reports its current
    // read timeout here.
    int originalTimeout = -1;
    try {

      // timeout is kept in seconds; small values are converted to milliseconds
      int timeout = this.getTimeout();
      // A default 60 becomes 60000 ms. Values of 1000 or more are taken as milliseconds already,
      // and zero or negative values pass unchanged.
      if (timeout > 0 && timeout < 1000) {        
          timeout = timeout * 1000;
      }
      
      final ServiceConnection conn = transaction.getServiceConnection();

      if(conn instanceof RemoteServiceConnection) {
        originalTimeout = ((RemoteServiceConnection)conn).getConnection().getReadTimeout();
      }
      
      conn.setReadTimeout(timeout);
      
      // The reply text is parsed into a DOM. A parse failure lands in the catch below, just like a
      // failed post.
      String result = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbQuery.toString());
    
      _results = new XMLDataType(XMLHandler.createDocument(result) , false, false);

      bReturn = true;

    } catch(final Throwable ex) {

      if(log != null) {
        log.warn(ex.getMessage());
      }

      // Swaps in a fatal-error document carrying the exception message, so callers can read the
      // cause from Results.
      _results = new XMLDataType(IllumXmlUtilities.createFatalErrorDocument(ex.getMessage()), false, false);
      bReturn = false;
    } finally {
      
      // Puts the remote connection back to the read timeout it had before, whether or not the post
      // succeeded.
      if(originalTimeout > -1) {      
        final ServiceConnection conn = transaction.getServiceConnection();      
        conn.setReadTimeout(originalTimeout);
      }      
    }
    
    return bReturn;
  }

  public NameValuePairList getQueryParameters() {

    return this._params;
  }

  public void setQueryParameters(NameValuePairList value) {

     this._params = value;
  }

  public String getQueryTemplate() {

    return this._querytemplate;
  }

  public void setQueryTemplate(String value) {

     this._querytemplate = value;
  }

  public XMLDataType getResults() {

    return this._results;
  }

  public void setResults(XMLDataType value) {
    this._results = value;
  }
  
  public int ShowConfigurationDialog(Window parentWindow,Transaction transaction,Step step)
  {
    try 
    {
      // Loads the dialog class named by appending "Dialog" to the runtime class name, so each
      // subclass needs a matching class. It returns 1 after the dialog is shown and -1 if that
      // class is not found.
      AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, Class.forName(this.getClass().getName() + "Dialog"), transaction, step);
      dialog.ShowDialog();
      return 1;
    } catch (ClassNotFoundException e) {
      ConsoleLogger.error(e);
      return -1;
    } 
  }
  
  /**
   * Replaces _templateparams each time it runs, using the set template name or the doc type's
   * default when the name is empty.
   */
  public void LoadParameters(Transaction tx){
    if(_querytemplate.equals("")){
      _templateparams = LoadDefaultParameters(tx,getDefaultTemplate());
    } else {
      _templateparams = LoadDefaultParameters(tx,_querytemplate);
    }
  }
    
  public void InitAction(Transaction transaction, boolean Runtime)
  {
    // At start-up, a Results that is null or empty gets the placeholder, so bindings can see its
    // rowset shape.
    CheckAndCreateSampleDocument();    
  }
  
  
  public void Invoke(Transaction transaction, ILog log)
  {
    try {
      _lastErrorMessage = "";
            
      // The third argument is true here, but the method does not read it.
      boolean bResult = GenerateSampleDocument(transaction, log, true);
    
      if(bResult) {
        // A post that succeeds can still carry an error from the server, reported as a FatalError
        // element in the reply.
        Element eFatalError = XMLHandler.getElementByTagName(_results.getDocument().getDocumentElement(),"FatalError");
        
        if(eFatalError == null) {
          _success = true;
        } else {
          _lastErrorMessage = XMLHandler.getNodeValue(eFatalError);
          log.error("IlluminatorQuery: " + _lastErrorMessage);
          _success = false;
        }
        
      } else {
        // A failed post leaves a fatal-error document in the results.
        _lastErrorMessage = XMLHandler.getNodeValue(XMLHandler.getElementByTagName(_results.getDocument().getDocumentElement(),"FatalError"));
        _success = false;
      } 
      
    } catch (Exception e) {
      // This also catches failures while reading the document, such as a reply with no FatalError
      // in the failed branch. Both cases leave _success false.
      _lastErrorMessage = e.getMessage();
      log.error("IlluminatorQuery: " + e.getMessage());
      _success = false;
    }
    
  }
  
  public boolean isConfigurable()
  {
    return true;
  }
  
  /**
   * Unlike Inputs, this lists names actually set in _params and adds "SQLTransaction" only for the
   * "SQLQuery" doc type.
   */
  public String[] DisplayedInputs(Transaction tx) {
    
    if(this._templateparams == null) {
      LoadParameters(tx);
    }
    
    ArrayList al = new ArrayList();
    
    al.add("QueryTemplate");
    al.add("QueryStartDate");
    al.add("QueryEndDate");
    al.add("Timeout");
    if(this.GetDocType().equalsIgnoreCase("SQLQuery")) {
      al.add("SQLTransaction");
    }

    int nItems = this._params.size();

    for(int i = 0; i < nItems; i++) {
      al.add(this._params.getNameValuePair(i).getName());  
    }
    
    return (String[])al.toArray(new String[0]);
  }
  
  /**
   * Gives a fixed list with no Results and no parameter names.
   */
  public String[] DisplayedOutputs(Transaction tx) {
    
    if(this._templateparams == null) {
      LoadParameters(tx);
    }
    

    ArrayList al = new ArrayList();
    
    al.add("LastErrorMessage");
    al.add("Success");
    al.add("QueryTemplate");
    al.add("QueryStartDate");
    al.add("QueryEndDate");
    al.add("Timeout");
    
    
    return (String[])al.toArray(new String[0]);
    
  }
  
  
  /**
   * The index the option pane returns for the third button, the row-limit choice; Yes is 0 and No
   * is 1.
   */
  static int LIMIT_ROWCOUNT_OPTION = 2;
  
  /**
   * Yes or the row-limit button runs a real query and warns when it fails. No or closing the
   * dialog only makes sure a placeholder exists.
   */
  @Override
  public void ShowGenerateSampleDocument(Window parentWindow,
    Transaction transaction) {
    Localizer localizer = Workbench.getLocalizer();

    int optionResult = CustomOptionPaneBuilder.showOptionDialog(parentWindow,
      localizer.getMessage("GENERATE_SAMPLE_XML"), localizer
        .getLabel("XTIT_QUESTION_DIALOG"),
      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
      new String[] { localizer.getLabel("XBUT_YES"),
        localizer.getLabel("XBUT_NO"),
        localizer.getLabel("XCKL_LIMIT_RCOUNT") },
      localizer.getLabel("XCKL_LIMIT_RCOUNT"), localizer.getLocale(),
      localizer);

    boolean limitRowcount = false;
    
    if (optionResult == LIMIT_ROWCOUNT_OPTION) {
      limitRowcount = true;      
    }
    
    if (optionResult == JOptionPane.YES_OPTION
        || optionResult == LIMIT_ROWCOUNT_OPTION) {            
      boolean result = false;
      
      if(limitRowcount) {
                
        // temporarily cap RowCount at 10, then restore the previous setting
        int rowCountIndex = this.getQueryParameters().indexOf("RowCount");
        NameValuePair pair = this.getQueryParameters().getNameValuePair(rowCountIndex);
        Object originalRowCount = null;
        
        if(pair != null) {
          originalRowCount = pair.getValue();
        }
        
        // The value goes into _params, and those are the parameters sent, so the request carries
        // RowCount=10 whatever the template default is.
        Set(transaction, "RowCount", "10");
        result = GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);
        
        if(originalRowCount != null) {
          // Puts the earlier value back through Set, which casts it to String.
          Set(transaction, "RowCount", originalRowCount);
        }
        else {
          // With no earlier value, the entry added just above is removed, so the parameter list is
          // as it was before.
          this.getQueryParameters().remove(this.getQueryParameters().indexOf("RowCount"));
        }
        
      } else {
        result = GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);
      }
     
      // A warning is shown if the post failed or if the reply holds a FatalError element. The
      // FatalError text is appended when it is not empty.
      Element eFatalError = XMLHandler.getElementByTagName(this.getResults().getDocument().getDocumentElement(),"FatalError");
    
      if (!result || eFatalError != null) {
        String msg = Workbench.getLocalizer().getError("SAMPLE_XML_ERROR");          
        String errorMsg = XMLHandler.getNodeValue(eFatalError);
                
        if(errorMsg.length() > 0) {
          msg += '\n' + Workbench.getLocalizer().
            getError("UNKNOWN_ERROR", new Object[] {errorMsg});
        }
        
        WorkbenchOptionPane.showWarningDialog(parentWindow, msg);
      }
      
            
    }
    else {      
      // Declining keeps any existing Results and creates the placeholder only when Results is
      // missing or empty.
      this.CheckAndCreateSampleDocument();
    }
  }
  
  public void ClearSampleDocument()
  {
    // Replaces Results with a new empty XMLDataType rather than null, so later calls that use
    // _results still have an object.
    this._results =  new XMLDataType();
  }
  
  public void DestroyAction(Transaction transaction, ILog log) throws Exception{}
  
  public List<VariantData> getTagList() {
    
    return _tagList;
  }

  
  public void setTagList(List<VariantData> value) {
    
     this._tagList = value;
  }
}
