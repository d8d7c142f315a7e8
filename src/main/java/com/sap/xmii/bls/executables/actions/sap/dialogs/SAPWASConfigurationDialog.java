/*
 * Provides the Swing dialog that configures an action calling a web service on an SAP WAS server,
 * and generates that action's parameters from the service's WSDL. load fills the alias combo boxes
 * and copies the action's saved static inputs into the server, client, timeout and service fields,
 * and saveData writes them back. Choosing a connection alias fills and locks the server fields
 * from that alias's stored properties, while an empty alias leaves them editable. The Get List
 * button queries the server's web service browser page through the host's XML proxy on a worker,
 * scrapes service names from the HTML, and a click on a name copies it into the service name
 * field. generate works only from the saved static inputs: it loads the SOAP service and registers
 * each example message element as a dynamic value.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapMessage;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.sap.SAPActions;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.connections.WASConnProperties;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAPWASConfigurationDialog
  extends DataBufferingDialog
  implements ItemListener, ListSelectionListener, IReferenceDocumentGenerator
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Field initializers run after the superclass constructor and before this body, so localizer and
   * credentialAliasBox are already set when the labels below are built.
   */
  public SAPWASConfigurationDialog()
  {
    super(600, 768, "XTIT_SAP_WAS_CONFIG");
    
    this.connectionAliasBox = new JComboBox();
    
    this.wasconfig = new SAPWASConfiguration(HostConnection.getServiceConnection());
    this.aliasBox = new JComboBox();
    
    this.wasServerField = new WorkbenchTextField(20);
    this.wasConnectionPortField = new JNoFormatNumericTextField(8);
    this.useSSLBox = new JCheckBox(this.localizer.getLabel("XCKL_USE_SSL"));
    this.sapClientField = new JTextField(20);
    this.connectionTimeoutField = new JNumericTextField(0.0D, 5, 8, false);
    this.readTimeoutField = new JNumericTextField(0.0D, 5, 8, false);
    
    this.serviceNameField = new WorkbenchTextField(20);
    this.searchPatternField = new WorkbenchTextField(20);
    this.getListButton = new JButton(this.localizer.getLabel("XBUT_GET_LIST"));
    this.getListButton.addActionListener(this);
    // The list starts with an empty model, and populateServiceNameList later replaces the whole
    // model.
    this.serviceNameList = new JList(new DefaultListModel());
    this.serviceNameList.addListSelectionListener(this);
    
    // A blank first entry stands for no alias. Setting the index to -1 afterwards leaves nothing
    // selected, because DefaultComboBoxModel selects the first item added to an empty model.
    this.aliasBox.addItem("");
    String[] aliasList = this.wasconfig.getAliasList();
    int n = aliasList.length; for (int i = 0; i < n; i++) {
      this.aliasBox.addItem(aliasList[i]);
    }
    this.aliasBox.addItemListener(this);
    this.aliasBox.setSelectedIndex(-1);
  }
  
  /**
   * Places four rows in the content pane. Extra vertical space is shared 0.3 : 0.4 : 0.6 among the
   * buffering, server and web service panels, and the OK/Cancel row gets none.
   */
  protected void layoutMainPanel()
  {
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    c.weightx = 1.0D;
    c.fill = GridBagConstraints.BOTH;
    c.gridy = 0;
    
    c.weighty = 0.3D;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(getDataBufferingPanel(), c);
    
    c.gridy += 1;
    c.weighty = 0.4D;
    getContentPane().add(layoutServerPanel(), c);
    
    c.gridy += 1;
    c.weighty = 0.6D;
    getContentPane().add(layoutWebServicePanel(), c);
    
    c.gridy += 1;
    c.weighty = 0.0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_END;
    DataBufferingDialog.createOKCancelPanel(this, c);
  }
  
  /**
   * Each row is a label in one column plus a field spanning two columns. On the port row the port
   * field and the SSL checkbox take one column each. Fill stays NONE throughout, so fields keep
   * their preferred width.
   */
  private JPanel layoutServerPanel()
  {
    JPanel serverPanel = new GroupPanel(new GridBagLayout());
    serverPanel.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_SAP_SERVER_DETAILS")));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    c.gridy = 0;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 0.9D;
    // The weightx of 0.9 set just above also applies to this label, because it is added before any
    // reset.
    serverPanel.add(this.localizer.getJLabel("XFLD_CONNECTION_ALIAS", this.connectionAliasBox), c);
    c.gridwidth = 2;
    serverPanel.add(this.connectionAliasBox, c);
    
    c.gridy += 1;
    c.gridwidth = 1;
    serverPanel.add(this.localizer.getJLabel("XFLD_SAP_WAS_SERVER", this.wasServerField), c);
    c.weightx = 0.9D;
    c.gridwidth = 2;
    serverPanel.add(this.wasServerField, c);
    
    c.gridy += 1;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    serverPanel.add(this.localizer.getJLabel("XFLD_SAP_WAS_CONN_PORT", this.wasConnectionPortField), c);
    c.weightx = 0.9D;
    c.gridwidth = 1;
    serverPanel.add(this.wasConnectionPortField, c);
    serverPanel.add(this.useSSLBox, c);
    
    c.gridy += 1;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    serverPanel.add(this.localizer.getJLabel("XFLD_SAP_CLIENT", this.sapClientField), c);
    c.weightx = 0.9D;
    c.gridwidth = 2;
    serverPanel.add(this.sapClientField, c);
    
    c.gridy += 1;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    serverPanel.add(this.localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", this.credentialAliasBox), c);
    c.weightx = 0.9D;
    c.gridwidth = 2;
    serverPanel.add(this.credentialAliasBox, c);
    
    c.gridy += 1;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    // The larger top inset stays in force for both timeout rows, which sets them apart from the
    // connection fields.
    c.insets = new Insets(15, 5, 5, 5);
    serverPanel.add(this.localizer.getJLabel("XFLD_CONNECTION_TIMEOUT", this.connectionTimeoutField), c);
    c.weightx = 0.9D;
    c.gridwidth = 2;
    serverPanel.add(this.connectionTimeoutField, c);
    c.gridy += 1;
    c.weightx = 0.1D;
    c.gridwidth = 1;
    c.insets = new Insets(15, 5, 5, 5);
    serverPanel.add(this.localizer.getJLabel("XFLD_READ_TIMEOUT", this.readTimeoutField), c);
    c.weightx = 0.9D;
    c.gridwidth = 2;
    serverPanel.add(this.readTimeoutField, c);
    
    return serverPanel;
  }
  
  /**
   * Three columns: a label, then the service name field spanning two columns; a label, the pattern
   * field and the Get List button; and last the scroll list across all three. The list row alone
   * has vertical weight, so it takes the panel's spare height.
   */
  private JPanel layoutWebServicePanel()
  {
    JPanel webServicePanel = new JPanel(new GridBagLayout());
    webServicePanel.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_WEB_SERVICE_DETAILS")));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    c.gridy = 0;
    c.weightx = 0.1D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    webServicePanel.add(this.localizer.getJLabel("XFLD_SERVICE_NAME", this.serviceNameField), c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.9D;
    c.gridwidth = 2;
    webServicePanel.add(this.serviceNameField, c);
    c.gridwidth = 1;
    
    c.gridy += 1;
    c.weightx = 0.1D;
    c.fill = GridBagConstraints.NONE;
    webServicePanel.add(this.localizer.getJLabel("XFLD_SEARCH_PATTERN", this.searchPatternField), c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.9D;
    webServicePanel.add(this.searchPatternField, c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.1D;
    webServicePanel.add(this.getListButton, c);
    
    c.gridwidth = 3;
    c.gridy += 1;
    c.weightx = 1.0D;
    c.weighty = 0.9D;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    webServicePanel.add(new WorkbenchScrollPane(this.serviceNameList), c);
    
    return webServicePanel;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // The superclass handles its own buttons first. Only the Get List source is handled here.
    super.actionPerformed(e);
    if (e.getSource() == this.getListButton) {
      populateServiceNameList();
    }
  }
  
  /**
   * Swing calls this for both the deselect and the select event of one change. Each call reads the
   * current selection, so the alias lookup can run twice for a single pick.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == this.connectionAliasBox)
    {
      String sAlias = (String)this.connectionAliasBox.getSelectedItem();
      updateFields(sAlias);
    }
  }
  
  /**
   * An empty or null alias unlocks the server fields for manual entry. A named alias fills the
   * fields from its stored properties and locks them. If the alias cannot be resolved, the fields
   * keep their current values and are locked.
   */
  private void updateFields(String sAlias)
  {
    // The credential alias box is not touched here, so it stays editable whatever the connection
    // alias is.
    boolean enableFields = true;
    if ((sAlias != null) && (sAlias.length() > 0))
    {
      WASConnProperties props = getWASConnectionProperties(sAlias);
      if (props != null)
      {
        this.wasServerField.setText(props.getServer());
        this.wasConnectionPortField.setText(props.getPort());
        this.useSSLBox.setSelected(props.isSSL());
        this.sapClientField.setText(props.getClient());
        this.connectionTimeoutField.setText(props.getConnectionTimeout());
        this.readTimeoutField.setText(props.getReadTimeout());
      }
      
      enableFields = false;
    }
    else
    {
      enableFields = true;
    }
    this.wasServerField.setEnabled(enableFields);
    this.wasConnectionPortField.setEnabled(enableFields);
    this.useSSLBox.setEnabled(enableFields);
    this.sapClientField.setEnabled(enableFields);
    this.connectionTimeoutField.setEnabled(enableFields);
    this.readTimeoutField.setEnabled(enableFields);
  }
  
  /**
   * Shows the loading placeholder model at once, then runs the fetch in construct and the parsing
   * in finished. Any exception in construct is returned as the result rather than thrown, so
   * finished can tell failure from data.
   */
  private void populateServiceNameList()
  {
    ThreadCreator worker = new ThreadCreator()
    {
      public Object construct()
      {
        String sProtocol = "http://";
        if (SAPWASConfigurationDialog.this.useSSLBox.isSelected()) {
          sProtocol = "https://";
        }
        String pattern = SAPWASConfigurationDialog.this.searchPatternField.getText().toUpperCase(Locale.ENGLISH);
        SAPWASConfigurationDialog.this.searchPatternField.setText(pattern);
        String sSearchURL = sProtocol + SAPWASConfigurationDialog.this.wasServerField.getText() + ":" + SAPWASConfigurationDialog.this.wasConnectionPortField.getText() + SAPWASConfigurationDialog.METHOD_QUERY + "?" + SAPWASConfigurationDialog.SEARCH_PARAMETER + "=" + 
          IllumWebUtil.urlEncode(pattern);
        String credAlias = (String)SAPWASConfigurationDialog.this.credentialAliasBox.getSelectedItem();
        try
        {
          // The search page is fetched through the server's XML proxy using the selected credential alias
          String sProxyURL = HostConnection.getInstance().getBaseURL() + "/XMII/XmlProxy";
          // The proxy's Timeout parameter is in milliseconds, so a connection timeout of 30 is
          // sent as "30000". An empty or non-numeric timeout field makes parseInt throw, and that
          // exception becomes the worker's result.
          StringBuffer sParams = new StringBuffer();
          LHUtilFunctions.appendQueryParam(sParams, "SourceURL", sSearchURL);
          LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", credAlias);
          LHUtilFunctions.appendQueryParam(sParams, "Timeout", new Integer(
          
            Integer.parseInt(SAPWASConfigurationDialog.this.connectionTimeoutField.getText()) * 1000).toString());
          return XMLHandler.getDocumentWithPostAsString(sProxyURL, sParams.toString(), 
            Integer.parseInt(SAPWASConfigurationDialog.this.connectionTimeoutField.getText()) * 1000, 
            "", "", HostConnection.getSessionCookies());
        }
        catch (Exception ex)
        {
          return ex;
        }
      }
      
      public void finished()
      {
        Object ret = get();
        String sResults = null;
        // A returned exception produces an error dialog with its message, and the method returns
        // before any parsing.
        if ((ret != null) && ((ret instanceof Throwable)))
        {
          WorkbenchOptionPane.showErrorDialog(SAPWASConfigurationDialog.this, 
            SAPWASConfigurationDialog.this.localizer.getMessage("UNABLE_TO_OBTAIN_SEARCH_LIST") + " " + ((Throwable)ret).getMessage());
          return;
        }
        if ((ret != null) && ((ret instanceof String))) {
          sResults = (String)ret;
        }
        boolean foundAnyMethods = false;
        DefaultListModel serviceNameListModel = new DefaultListModel();
        try
        {
          // If sResults is null, matcher throws and the empty catch leaves the model empty. The
          // null case is reported as a warning below.
          Matcher lineMatcher = SAPWASConfigurationDialog.getLinePattern.matcher(sResults);
          while (lineMatcher.find())
          {
            // Group 1 is the word-character text of one matching table cell. The lazy quantifier
            // still takes the whole word, because the closing </td> must follow it.
            String methodName = lineMatcher.group(1);
            if (!ActionUtilities.isEmpty(methodName))
            {
              serviceNameListModel.addElement(methodName);
              foundAnyMethods = true;
            }
          }
        }
        catch (Exception e) {}
        // Up to three warnings are collected and shown together in one dialog: no response at all;
        // no names plus a logon error page, which is also logged in full; and no names plus a
        // short response under 80 characters, which is shown verbatim.
        ArrayList displayMessages = new ArrayList();
        if (sResults == null) {
          displayMessages.add(SAPWASConfigurationDialog.this.localizer.getError("HTTP_SERVICE_LIST_ERROR"));
        }
        if ((serviceNameListModel.size() == 0) && (sResults != null) && 
          (sResults.indexOf(SAPWASConfigurationDialog.LOGON_ERROR_TITLE) > 0))
        {
          displayMessages.add(SAPWASConfigurationDialog.this.localizer.getError("INVALID_CREDENTIALS"));
          ConsoleLogger.warn("Logon Error " + sResults);
        }
        if ((!foundAnyMethods) && (!ActionUtilities.isEmpty(sResults)) && (sResults.length() < 80)) {
          displayMessages.add(Workbench.getLocalizer().getError("SERVICE_LIST_ERROR_PARAM", new Object[] {sResults }));
        }
        if (displayMessages.size() > 0) {
          WorkbenchOptionPane.showWarningDialog(SAPWASConfigurationDialog.this, displayMessages);
        }
        // The new model replaces the loading placeholder even when it is empty.
        SAPWASConfigurationDialog.this.serviceNameList.setModel(serviceNameListModel);
      }
    };
    this.serviceNameList.setModel(WorkbenchUtils.LOADING_LIST_MODEL);
    worker.start();
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getSource() == this.serviceNameList)
    {
      Object selectedValue = this.serviceNameList.getSelectedValue();
      // A selection cleared by a model swap gives null and is ignored, so the typed service name
      // is kept.
      if (selectedValue != null) {
        this.serviceNameField.setText(String.valueOf(selectedValue));
      }
    }
  }
  
  protected void load()
  {
    super.load();
    // The combos must be populated before the saved aliases are selected. An uneditable JComboBox
    // ignores setSelectedItem for a value not in its list.
    layoutMainPanel();
    populateCredentialAlias(this.credentialAliasBox);
    populateConnectionAlias(this.connectionAliasBox);
    
    IActionConfiguration config = getConfiguration();
    try
    {
      this.serviceNameField.setText(config.getStaticInput("ServiceName").stringValue());
      
      String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
      // No item listener is on this box yet, so selecting the saved alias here does not run
      // updateFields before the saved fields are loaded.
      this.connectionAliasBox.setSelectedItem(connAlias);
      this.wasServerField.setText(config.getStaticInput("SAPServerName").stringValue());
      // The individual server fields come from the saved static inputs; a connection alias that
      // resolves replaces them with its properties.
      this.wasConnectionPortField.setText(config.getStaticInput("SAPServerPort").intValue());
      VariantData sapClientVar = config.getStaticInput("SAPClient");

      this.sapClientField.setText(sapClientVar.stringValue());
      this.useSSLBox.setSelected(config.getStaticInput("UseSSL").booleanValue());
      this.connectionTimeoutField.setText(config.getStaticInput("ConnectionTimeout").intValue());
      this.readTimeoutField.setText(config.getStaticInput("ReadTimeout").intValue());
      // Applied after the saved values so that a resolvable alias's properties replace them, and
      // the fields are locked whenever an alias was saved.
      if ((connAlias != null) && (connAlias.length() > 0))
      {
        updateFields(connAlias);
      }
      String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
      this.credentialAliasBox.setSelectedItem(credentialAlias);
      // The listener is registered last so that later user changes refresh the fields. A
      // DataConversionException on any earlier field skips the rest of loading, including this
      // registration.
      this.connectionAliasBox.addItemListener(this);
    }
    catch (DataConversionException e)
    {
      ConsoleLogger.error(e);
    }
  }
  
  /**
   * Index 0 is the blank entry and -1 means no selection, so both are saved as a null alias. The
   * server, port, client, SSL and timeout values are saved from the fields even when an alias
   * filled them.
   */
  protected void saveData()
  {
    super.saveData();
    IActionConfiguration config = getConfiguration();
    config.setStaticInput("ServiceName", new VariantData(this.serviceNameField.getText()));
    
    String connectionAlias = null;
    if (this.connectionAliasBox.getSelectedIndex() > 0) {
      connectionAlias = String.valueOf(this.connectionAliasBox.getSelectedItem());
    }
    String credentialAlias = null;
    if (this.credentialAliasBox.getSelectedIndex() > 0) {
      credentialAlias = String.valueOf(this.credentialAliasBox.getSelectedItem());
    }
    config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
    config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
    
    config.setStaticInput("SAPServerName", new VariantData(this.wasServerField.getText()));
    config.setStaticInput("SAPServerPort", new VariantData(this.wasConnectionPortField.getInt()));
    config.setStaticInput("SAPClient", new VariantData(this.sapClientField.getText()));
    config.setStaticInput("UseSSL", new VariantData(this.useSSLBox.isSelected()));
    config.setStaticInput("ConnectionTimeout", new VariantData(this.connectionTimeoutField.getInt()));
    config.setStaticInput("ReadTimeout", new VariantData(this.readTimeoutField.getInt()));
  }
  
  /**
   * Lists credential aliases of the BLS type after a blank entry. It then clears the selection so
   * that none appears chosen until load selects the saved one. On failure the error is logged and
   * the combo keeps whatever was added.
   */
  private void populateCredentialAlias(JComboBox combo)
  {
    try
    {
      combo.addItem("");
      String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);
      for (int i = 0; i < alias.length; i++) {
        combo.addItem(alias[i]);
      }
      combo.setSelectedIndex(-1);
    }
    catch (Exception e)
    {
      ConsoleLogger.error(e);
    }
  }
  
  /**
   * Lists WAS connection aliases after a blank entry. The selection is not reset, so the blank
   * entry stays selected by default. Errors are only logged.
   */
  private void populateConnectionAlias(JComboBox combo)
  {
    try
    {
      combo.addItem("");
      String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(), RemoteConnectionType.WAS);
      for (int i = 0; i < alias.length; i++) {
        combo.addItem(alias[i]);
      }
    }
    catch (Exception e)
    {
      ConsoleLogger.error(e);
    }
  }
  
  /**
   * Returns null for a null or empty alias and for any lookup or cast failure; failures are
   * logged. Callers such as updateFields must handle null.
   */
  protected static WASConnProperties getWASConnectionProperties(String alias)
  {
    WASConnProperties props = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      try
      {
        props = (WASConnProperties)ClientCatalogUtilities.getConnectionInfo(
          HostConnection.getServiceConnection(), RemoteConnectionType.WAS, alias);
      }
      catch (Exception e)
      {
        ConsoleLogger.error(e);
      }
    }
    return props;
  }
  
  /**
   * Removes the generated dynamic values, the parameters that generate registers.
   */
  public void clear(IActionConfiguration configuration)
  {
    configuration.flushDynamicValues();
  }
  
  /**
   * Returns false on any Throwable, including the deliberate NullPointerException when the service
   * or operation is missing. Values registered before the failure are kept. The connection alias
   * is not consulted: the saved server and port are used directly.
   */
  public boolean generate(IActionConfiguration configuration)
  {
    try
    {
      String server = configuration.getStaticInput("SAPServerName").stringValue();
      int port = configuration.getStaticInput("SAPServerPort").intValue();
      // The client is read as an integer here, so a non-numeric saved client fails the conversion
      // and generate returns false.
      int sapClient = configuration.getStaticInput("SAPClient").intValue();
      String serviceName = configuration.getStaticInput("ServiceName").stringValue();
      
      String wsdlUrl = SAPActions.BuildWSDLURL(server, port, sapClient, serviceName);
      // The read timeout, not the connection timeout, limits the WSDL load at design time.
      int timeout = configuration.getStaticInput("ReadTimeout").intValue();
      String credAlias = configuration.getStaticInput("CredentialAlias").stringValue();
      ISoapService service = WebServiceActions.designTimeLoadSoapService(configuration.getServiceConnection(), wsdlUrl, 
        null, credAlias, timeout);
      if (service == null) {
        throw new NullPointerException();
      }
      SoapOperation operation = service.getOperation(null, serviceName);
      if (operation == null) {
        throw new NullPointerException();
      }
      SoapMessage inMsg = operation.getInputMessage();
      if (!inMsg.isEmpty())
      {
        List inList = inMsg.getExampleXml();
        for (int i = 0; i < inList.size(); i++)
        {
          // Each example element is deep-copied into a new Document with importNode. Appending a
          // node owned by another document directly would raise a DOM wrong-document error.
          Element inElem = (Element)inList.get(i);
          Document inDoc = XMLHandler.createDocument();
          inDoc.appendChild(inDoc.importNode(inElem, true));
          // The dynamic value is named from the element's cleaned local name, and the true flag
          // marks it as an input. The output loop below passes false.
          configuration.setDynamicValue(WebServiceActions.cleanupName(inElem.getLocalName()), 
            new VariantData(inDoc), true);
        }
      }
      SoapMessage outMsg = operation.getOutputMessage();
      if (!outMsg.isEmpty())
      {
        List outList = outMsg.getExampleXml();
        for (int i = 0; i < outList.size(); i++)
        {
          Element inElem = (Element)outList.get(i);
          Document inDoc = XMLHandler.createDocument();
          inDoc.appendChild(inDoc.importNode(inElem, true));
          configuration.setDynamicValue(WebServiceActions.cleanupName(inElem.getLocalName()), 
            new VariantData(inDoc), false);
        }
      }
    }
    catch (Throwable ex)
    {
      return false;
    }
    return true;
  }
  
  /**
   * No window is shown. Generation runs directly and its boolean result is discarded.
   */
  public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration)
  {
    generate(configuration);
  }
  
  /**
   * Always reports success, and the configuration is not inspected.
   */
  public boolean initialize(IActionConfiguration configuration)
  {
    return true;
  }
  
  /**
   * Path of the search page on the SAP server that the Get List request queries through the proxy.
   */
  private static String METHOD_QUERY = "/sap/bc/bsp/sap/WebServiceBrowser/search.html";
  /**
   * Presence of this title in a response with no service names is reported as invalid credentials.
   */
  private static String LOGON_ERROR_TITLE = "<title>Logon Error Message</title>";
  /**
   * Matches one service-name cell in the search page HTML and captures the name as group 1. It
   * depends on the exact class and style attributes of that cell.
   */
  private static String METHOD_REGEX = "<td class=\"small\" style=\"padding-left: 5pt; padding-right: 30pt;\" >(\\w+?)</td>";
  
  /**
   * Compiled once from METHOD_REGEX. That field is initialized above, and static initializers run
   * in text order, so it is already set here.
   */
  private static final Pattern getLinePattern = Pattern.compile(METHOD_REGEX);
  /**
   * Query parameter carrying the upper-cased, URL-encoded search pattern.
   */
  private static String SEARCH_PARAMETER = "idx";
  /**
   * Filled from wasconfig's alias list in the constructor but not added to any panel.
   */
  private JComboBox aliasBox;
  private JTextField wasServerField;
  private JNoFormatNumericTextField wasConnectionPortField;
  private JCheckBox useSSLBox;
  
  private JNumericTextField connectionTimeoutField;
  private JNumericTextField readTimeoutField;
  private JTextField sapClientField;
  private JTextField serviceNameField;
  private JTextField searchPatternField;
  /**
   * Created in the constructor from the service connection, and used only to supply the alias list
   * for aliasBox.
   */
  private SAPWASConfiguration wasconfig;
  private JButton getListButton;
  private JList serviceNameList;
  private CommonLocalizer localizer = Workbench.getLocalizer();
  /**
   * Holds a blank entry plus the WAS connection aliases. Its selection decides whether the server
   * fields are filled and locked.
   */
  private JComboBox connectionAliasBox;
  /**
   * Initialized here rather than in the constructor, so it already exists when the constructor and
   * load use it.
   */
  private JComboBox credentialAliasBox = new JComboBox();
}
