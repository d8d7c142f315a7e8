/*
 * Keeps one MDO definition as a workbench file: it is read from and written to the server catalog
 * as XML, shown as a set of property categories, and tested by building request URLs from the
 * choices made in the test dialog. The definition in mdoDefinition is set by createNewFile, load
 * or setMdoDefinition, and save, saveAs and test all read it, so one of those must run first. Each
 * load and each accepted save also records a snapshot of the lifecycle task list. Subclasses
 * supply the catalog class type, file extension and test label, and decide whether the Lifecycle
 * and Dynamic Query Parameters categories are enabled.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.QueryResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.TestQueryResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestTemplatePanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.kpi.gui.KPICustomTableNameDialog;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.gui.AttributeConfigurationPanel;
import com.sap.xmii.mdo.gui.DataProviderPanel;
import com.sap.xmii.mdo.gui.MDOCustomizationPanel;
import com.sap.xmii.mdo.gui.MDODynamicParamsPanel;
import com.sap.xmii.mdo.gui.MDOIndexConfigurationPanel;
import com.sap.xmii.mdo.gui.MDOPropertiesPanel;
import com.sap.xmii.mdo.gui.MDOScheduleEditorPanel;
import com.sap.xmii.mdo.gui.MDOTestDialog;
import com.sap.xmii.mdo.gui.VisualizationPanel;
import com.sap.xmii.mdo.utils.ClientMDOUtilities;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

public abstract class MDODefinitionInfo extends AbstractFileInfo
{
private static final long serialVersionUID = 1L;
  /**
   * The definition being edited; it is null until createNewFile, load or setMdoDefinition runs,
   * and null again after destroy.
   */
  protected MDODefinition mdoDefinition;

  public boolean isAskForDatasetName() {
    return askForDatasetName; }


  public void setAskForDatasetName(boolean askForDatasetName) { this.askForDatasetName = askForDatasetName; }


  /**
   * Read only by saveAs: when true and the definition has a user-defined table name, the copy's
   * table name is edited in a dialog before it is saved.
   */
  private boolean askForDatasetName = false;
  
  /**
   * Stored and returned only through the tree path accessors; nothing else in this class reads it.
   */
  private TreePath path;
  
  /**
   * Lifecycle tasks as they stood at the last load or accepted save, taken from a second
   * xmlToDefinition call on the same document rather than from mdoDefinition; null if that parse
   * failed.
   */
  private TaskInfo[] originalTaskList;

  public MDODefinitionInfo(String fullname)
  {
    super();
    
    setFullName(fullname);
    
  }

  public MDODefinitionInfo(WorkbenchFolder f, String name) {
    super();
    setFileName(name);
    setFolder(f);
  }

  /**
   * The new definition starts with the default reader and writer roles. The data service check
   * comes after the assignment, so when it fails and MDOValidationException is thrown,
   * mdoDefinition already holds the new empty definition.
   */
  public void createNewFile() throws Exception {
    this.mdoDefinition = new MDODefinition();
    
    this.mdoDefinition.setReaderRoles(MDOConstants.DEFAULT_READER_ROLES);
    this.mdoDefinition.setWriterRoles(MDOConstants.DEFAULT_WRITER_ROLES);
    
    boolean available = ClientMDOUtilities.CheckMDODSStatus(HostConnection.getServiceConnection());
    if (!available) {
      
      throw new MDOValidationException("EXTERNAL_MDO_DS_NOT_RUNNING");
    }
  }

  
  public String getHelpFileName() { return "wb_mdo_definition"; }
  /**
   * Label passed to the test dialog; each subclass supplies its own.
   */
  public abstract String getActiveTestLabel();
  
  /**
   * Nothing happens unless the dialog closes with OK. The first switch turns the source type into
   * a query string without a leading "?", and the second switch decides how that request is run
   * and shown. Source or target values other than 0 and 1 match no case, so they add nothing and
   * run nothing.
   */
  public void test() throws Exception {
    MDOTestDialog dialog = new MDOTestDialog(WorkbenchFrame.getInstance(), this.mdoDefinition, "XTIT_MDO_TEST_EXEC", getActiveTestLabel());
    dialog.setVisible(true);
    if (dialog.bWasOKPressed) {
      int sourceDefinitionType = dialog.getTestPanel().getSourceDefinitionType();
      int generationTarget = dialog.getTestPanel().getGenerationTarget();
      
      String imageType = dialog.getTestPanel().getImageType();
      
      String queryTemplate = dialog.getTestPanel().getQueryTemplate();
      String displayTemplate = dialog.getTestPanel().getDisplayTemplate();
      
      Map<String, PrimitiveVariantData> queryInputs = dialog.getTestPanel().getQueryTemplateInputs();
      Map<String, PrimitiveVariantData> displayInputs = dialog.getTestPanel().getDisplayTemplateInputs();
      
      int height = dialog.getTestPanel().getHeightAmt();
      int width = dialog.getTestPanel().getWidthAmt();
      StringBuffer execString = new StringBuffer();
      boolean isTrx = false;
      String attrList = MDOUtilities.buildAttributeList(this.mdoDefinition);
      String server = "MDOConnector";
      String mdo = getFullPath();
      
      String mode = "Select";
      
      // Type 0 calls the data provider directly. Type 1 queries the MDO itself through the
      // MDOConnector server, passing its attribute list, display names, path and Select mode.
      switch (sourceDefinitionType) {
        
        case 0:
          String providerClass = this.mdoDefinition.getDataProviderClass();
          if (StringUtil.isNullOrEmpty(providerClass)) {
            throw new Exception("Invalid Provider Class");
          }
          // A query template provider ends the switch at this break, so the Transaction test and
          // the final throw are reached only for other provider classes; any class that is neither
          // a query template nor "Transaction" is rejected.
          if (TemplateType.isQueryTemplate(providerClass)) {
            execString.append("QueryTemplate=").append(WebUtil.encode(this.mdoDefinition.getDataProvider())); break;
          } 
          if ("Transaction".equals(providerClass)) {
            isTrx = true;
            execString.append("Transaction=").append(WebUtil.encode(this.mdoDefinition.getDataProvider()));
            String trxOutput = this.mdoDefinition.getTransactionOutputParameter();
            // An empty output parameter becomes "*". Example: a transaction provider with no
            // output parameter yields "Transaction=<encoded path>&OutputParameter=" followed by
            // the encoded "*".
            if (StringUtil.isNullOrEmpty(trxOutput)) {
              trxOutput = "*";
            }
            execString.append("&OutputParameter=").append(WebUtil.encode(trxOutput)); break;
          }  throw new Exception("Invalid Provider Class: " + providerClass);

        
        case 1:
          // Unsaved edits block this case with a localized error before any query parameters are
          // added.
          if (hasChanges()) {
            throw new LHException(Workbench.getLocalizer().getError("MDO_CHANGES_MUST_BE_SAVED"));
          }
          
          execString.append("Attributes=").append(WebUtil.encode(attrList));
          execString.append("&DisplayNames=").append(WebUtil.encode(MDOUtilities.buildAttributeDisplayNamesList(this.mdoDefinition)));
          execString.append("&Server=").append(WebUtil.encode(server));
          execString.append("&MDO=").append(WebUtil.encode(mdo));
          execString.append("&Mode=").append(WebUtil.encode(mode));
          break;
      } 
      
      switch (generationTarget) {
        
        // Target 0 runs the request and shows its results; target 1 opens a generated page
        // instead.
        case 0:
          String sTargetContentType = dialog.getTestPanel().getContentType();
          boolean bUseGet = dialog.getTestPanel().getUseGet();
          
          int execType = dialog.getTestPanel().getExecType();
          dialog.getTestPanel().getLimitRowcount();
          
          // DIALOG shows XML results in a dialog, and BROWSER opens the chosen content type in a
          // browser. Every other value shows the results in a bottom panel of the central display.
          switch (execType) {
            
            case TestTemplatePanel.DIALOG:
              // Whatever content type was chosen, the dialog always asks the server for XML.
              execString.append("&Content-Type=" + WebUtil.encode("text/xml"));
              {
                TestQueryResultsDialog frame = new TestQueryResultsDialog();
                StringBuffer launchURL = new StringBuffer();
                launchURL.append(HostConnection.getBaseURL());
                
                // Transactions go to /XMII/Runner and everything else goes to /XMII/Illuminator;
                // each of the three display branches repeats this choice.
                if (isTrx) {
                  launchURL.append("/XMII/Runner");
                } else {
                  launchURL.append("/XMII/Illuminator");
                } 
                launchURL.append("?");
                launchURL.append(execString);

                
                if (isTrx) {
                  // In this branch templates always pass false as the second argument, while the
                  // bottom-panel branch passes the user's GET choice.
                  frame.executeTransaction(launchURL.toString(), true, execString.toString());
                } else {
                  frame.executeTemplate(launchURL.toString(), false, execString.toString());
                } 
                frame.setTitle("Query Results - " + getFullName());
                frame.setSize(600, 500);
                frame.setVisible(true);
              } 
              break;
            
            case TestTemplatePanel.BROWSER:
              execString.append("&Content-Type=" + WebUtil.encode(sTargetContentType));
              {
                StringBuffer launchURL = new StringBuffer();
                launchURL.append(HostConnection.getBaseURL());
                
                if (isTrx) {
                  launchURL.append("/XMII/Runner");
                } else {
                  launchURL.append("/XMII/Illuminator");
                } 
                launchURL.append("?");
                launchURL.append(execString);

                
                // The chosen content type goes straight to the browser, which opens the URL with
                // authentication.
                JavaWebStartUtilities.showDocumentWithAuthentication(launchURL);
              } 
              break;
            
            default:
              {
                // The results panel is attached to the central display for this file before the
                // request runs.
                QueryResultsPanel panel = new QueryResultsPanel(null);
                panel.setTitle(panel.getTitle() + " - " + getFullName());
                CentralDisplay.getInstance().addBottomPanel(this, panel);
                
                // The URL copy is taken before text/xml is appended to execString, so the URL
                // carries only the chosen content type while the third argument carries text/xml.
                // Reversing these two steps would put both content types in the URL.
                String launchContent = new String(execString.toString());
                launchContent = launchContent + "&Content-Type=" + WebUtil.encode(sTargetContentType);
                
                execString.append("&Content-Type=" + WebUtil.encode("text/xml"));
                
                StringBuffer launchURL = new StringBuffer();
                launchURL.append(HostConnection.getBaseURL());
                
                if (isTrx) {
                  launchURL.append("/XMII/Runner");
                } else {
                  launchURL.append("/XMII/Illuminator");
                } 
                launchURL.append("?");
                launchURL.append(launchContent);

                
                if (isTrx) {
                  panel.executeTransaction(launchURL.toString(), true, execString.toString());
                } else {
                  panel.executeTemplate(launchURL.toString(), bUseGet, execString.toString());
                }  break;
              } 
          } 
          break;
        
        case 1:
          {
            // Height and width are appended as plain integers. The definition is named by its full
            // name, and each template is added only when non-empty.
            StringBuffer generatePageURL = new StringBuffer(HostConnection.getBaseURL());
            generatePageURL.append("/XMII/DynamicPageServlet?");
            generatePageURL.append("btnGeneratePage=Generate+Page");
            generatePageURL.append("&Height=" + height);
            generatePageURL.append("&Width=" + width);
            generatePageURL.append("&MDODefinition=").append(WebUtil.encode(getFullName()));
            
            if (!StringUtil.isNullOrEmpty(queryTemplate)) {
              generatePageURL.append("&QueryTemplate=").append(WebUtil.encode(queryTemplate));
            }
            if (!StringUtil.isNullOrEmpty(displayTemplate)) {
              generatePageURL.append("&DisplayTemplate=").append(WebUtil.encode(displayTemplate));
            }
            
            // The file class of the display template is sent as the Applet parameter; when it is
            // empty, "Display" is used.
            String displayTemplateType = WorkbenchUtils.getFileClass(displayTemplate);
            
            if (StringUtil.isNullOrEmpty(displayTemplateType)) {
              displayTemplateType = "Display";
            }
            // Each input becomes an extra encoded key=value pair, and entries with null values are
            // skipped. Query inputs come before display inputs, so a key present in both maps
            // appears twice in the URL.
            if (queryInputs != null) {
              
              for (Map.Entry<String, PrimitiveVariantData> entry : queryInputs.entrySet()) {
                
                PrimitiveVariantData var = entry.getValue();
                if (var != null) {
                  generatePageURL.append("&");
                  generatePageURL.append(WebUtil.encode(entry.getKey()));
                  generatePageURL.append("=");
                  generatePageURL.append(WebUtil.encode(var.stringValue()));
                } 
              } 
            }
            
            if (displayInputs != null) {
              
              for (Map.Entry<String, PrimitiveVariantData> entry : displayInputs.entrySet()) {
                
                PrimitiveVariantData var = entry.getValue();
                if (var != null) {
                  generatePageURL.append("&");
                  generatePageURL.append(WebUtil.encode(entry.getKey()));
                  generatePageURL.append("=");
                  generatePageURL.append(WebUtil.encode(var.stringValue()));
                } 
              } 
            }
            generatePageURL.append("&Applet=");
            generatePageURL.append(IllumWebUtil.urlEncode(displayTemplateType));
            generatePageURL.append("&Content-Type=" + IllumWebUtil.urlEncode(imageType));
            generatePageURL.append("&");
            
            JavaWebStartUtilities.showDocumentWithAuthentication(generatePageURL);
            break;
          } 
      } 
      
    } 
  }

  
  /**
   * Afterwards save, saveAs and test have no definition until one is loaded or set again.
   */
  public void destroy() { this.mdoDefinition = null; }


  
  @Override
  public String getActionComponentName() { return null; }


  
  @Override
  public Object getFileListener(String listener) { return null; }

  
  /**
   * Builds the categories in a fixed order: Data Source, Attributes, Indices only for persistent
   * definitions, Properties, Lifecycle, Visualization, Security, Customization and Dynamic Query
   * Parameters, giving eight or nine entries. Each entry names this file as its parent, the panel
   * class that edits it and a help key. Its display label is a localization key, not shown text.
   */
  protected List loadProperties() {
    List<ICategory> list = new ArrayList();
    
    MDOCategory dsCat = new MDOCategory();
    dsCat.setName("Data Source");
    dsCat.setDisplayLabel("XFLD_DATA_PROVIDER");
    dsCat.setEnabled(true);
    dsCat.setParentFile(this);
    dsCat.setDisplayComponentClass(DataProviderPanel.class);
    dsCat.setHelpKey("wb_mdo_data_source");
    list.add(dsCat);
    
    MDOCategory attrCat = new MDOCategory();
    attrCat.setName("Attributes");
    attrCat.setDisplayLabel("XFLD_ATTRIBUTES");
    attrCat.setEnabled(true);
    attrCat.setParentFile(this);
    attrCat.setDisplayComponentClass(AttributeConfigurationPanel.class);
    attrCat.setHelpKey("wb_mdo_attributes");
    list.add(attrCat);
    
    if (this instanceof MDOPersistentDefinitionInfo) {
      MDOCategory indexCat = new MDOCategory();
      indexCat.setName("Indices");
      indexCat.setDisplayLabel("XFLD_INDICES");
      indexCat.setEnabled(true);
      indexCat.setParentFile(this);
      indexCat.setDisplayComponentClass(MDOIndexConfigurationPanel.class);
      indexCat.setHelpKey("wb_mdo_indices");
      list.add(indexCat);
    } 
    
    MDOCategory propCat = new MDOCategory();
    propCat.setName("Properties");
    propCat.setDisplayLabel("XFLD_PROPERTIES");
    propCat.setEnabled(true);
    propCat.setParentFile(this);
    propCat.setDisplayComponentClass(MDOPropertiesPanel.class);
    propCat.setHelpKey("wb_mdo_properties");
    list.add(propCat);
    
    MDOCategory lifeCycleCat = new MDOCategory();
    lifeCycleCat.setName("Lifecycle");
    lifeCycleCat.setDisplayLabel("XFLD_LIFECYCLE");
    // Lifecycle and Dynamic Query Parameters are enabled by the subclass hooks, and Customization
    // by whether the folder is deployed. Every other category is always enabled.
    lifeCycleCat.setEnabled(shouldShowLifecyclePanel());
    lifeCycleCat.setParentFile(this);
    lifeCycleCat.setDisplayComponentClass(MDOScheduleEditorPanel.class);
    lifeCycleCat.setHelpKey("wb_mdo_lifecycle");
    list.add(lifeCycleCat);
    
    MDOCategory visCat = new MDOCategory();
    visCat.setName("Visualization");
    visCat.setDisplayLabel("XFLD_VISUALIZATION");
    visCat.setEnabled(true);
    visCat.setParentFile(this);
    visCat.setDisplayComponentClass(VisualizationPanel.class);
    visCat.setHelpKey("wb_mdo_visualization");
    list.add(visCat);
    
    MDOCategory securityCat = new MDOCategory();
    securityCat.setName("Security");
    securityCat.setDisplayLabel("XFLD_SECURITY");
    securityCat.setEnabled(true);
    securityCat.setParentFile(this);
    securityCat.setDisplayComponentClass(TransactionSecurityPanel.class);
    securityCat.setHelpKey("wb_mdo_security");
    list.add(securityCat);
    
    MDOCategory customizationCat = new MDOCategory();
    customizationCat.setName("Customization");
    customizationCat.setDisplayLabel("XFLD_CUSTOMIZATION");
    // A folder is required here; with none set this line throws NullPointerException.
    WorkbenchFolder parentFolder = getFolder();
    customizationCat.setEnabled(parentFolder.isDeployed());
    customizationCat.setParentFile(this);
    customizationCat.setDisplayComponentClass(MDOCustomizationPanel.class);
    customizationCat.setHelpKey("wb_mdo_customization");
    list.add(customizationCat);
    
    MDOCategory dynamicParams = new MDOCategory();
    dynamicParams.setName("Dynamic Query Parameters");
    dynamicParams.setDisplayLabel("XFLD_DYNAMIC_QUERY_PARAMS");
    dynamicParams.setEnabled(shouldShowDynamicQueryPanel());
    dynamicParams.setParentFile(this);
    dynamicParams.setDisplayComponentClass(MDODynamicParamsPanel.class);
    dynamicParams.setHelpKey("wb_mdo_dynamic_query_params");
    list.add(dynamicParams);

    return list;
  }
  
  protected abstract boolean shouldShowDynamicQueryPanel();
  
  protected abstract boolean shouldShowLifecyclePanel();
  
  public MDODefinition getMdoDefinition() { return this.mdoDefinition; }

  
  public void setMdoDefinition(MDODefinition mdoDefinition) { this.mdoDefinition = mdoDefinition; }
  

  
  public TreePath getLastSelectedTreePath() { return this.path; }

  
  public void setLastSelectedTreePath(TreePath path) { this.path = path; }
  
  /**
   * The document is fetched by class type, full name and temporary flag, then parsed into the
   * definition and again into the task snapshot. The change flag is cleared last, so the freshly
   * loaded state counts as unchanged.
   */
  public void load() throws Exception {
    Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), getClassType(), getFullName(), 
        isTemporary());
    
    MDODefinition def = MDOUtilities.xmlToDefinition(doc);
    setMdoDefinition(def);
    setOriginalTaskList(doc);
    setHasChanges(false);
  }
  
  /**
   * Checks run in order: read-only access, then an MDO folder that is not a project, then
   * definition validation, then the update-task rule. Only after all of these is the definition
   * serialized and sent. This method never clears the change flag itself.
   */
  public void save() throws Exception {
    if (HostConnection.isReadOnly()) {
      
      throw new LHException(Workbench.getLocalizer().getError("READONLY_ACCESS_ERROR"));
    } 
    if (getFolder().isMDOFolder() && !getFolder().isProject()) {

      
      MDOUtilities.validateMDODefinition(getMdoDefinition(), false, null);
      
      List<TaskInfo> lifeCycle = getMdoDefinition().getLifeCycle();
      
      // A lifecycle task whose TaskMode is "1" needs at least one key attribute. Example: zero
      // keys with TaskMode "1" throws UPDATE_TASK_CALLED_WITH_NO_KEYS, while TaskMode "0" or no
      // TaskMode passes. A non-numeric string throws NumberFormatException, and a non-String value
      // throws ClassCastException.
      int keys = getMdoDefinition().getKeyAttributes().size();
      for (TaskInfo task : lifeCycle) {
        
        Object val = task.getExtraMap().get("TaskMode");
        if (val != null) {
          
          int taskMode = Integer.parseInt((String)val);
          if (taskMode == 1 && keys == 0) {
            
            throw new LHException(Workbench.getLocalizer().getError("UPDATE_TASK_CALLED_WITH_NO_KEYS"));
          } 
        } 
      } 


      
      Document doc = MDOUtilities.definitionToXML(getMdoDefinition());
      
      try {
        ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), getClassType(), getFullName(), doc);      
      }
      catch (LHException ex) {

        
        throw ex;
      } 
      

      
      // The snapshot is refreshed only after the server accepts the document; a failed save throws
      // first and keeps the old snapshot.
      setOriginalTaskList(doc);
    }
    else {
      
      throw new LHException(Workbench.getLocalizer().getError("CANNOT_SAVE_MDO_OUTSIDE_OF_MDO"));
    } 
  }
  
  /**
   * The base class writes the copy and may return a different path, and that path is what this
   * method returns. The new file object gets the same definition object, not a copy, so edits made
   * in the table name dialog also change this file's definition. The copy is then saved through
   * the full save checks and marked unchanged.
   */
  public String saveAs(String targetFilePath) throws Exception {
    targetFilePath = super.saveAs(targetFilePath);
    MDODefinitionInfo newInfo = (MDODefinitionInfo)FileInfoFactory.getFileObject(targetFilePath, getType(), getSubType());
    newInfo.setMdoDefinition(this.mdoDefinition);
    if (isAskForDatasetName() && getMdoDefinition().isHasUserDefinedTableName()) {
      
      KPICustomTableNameDialog dialog = new KPICustomTableNameDialog(newInfo.getMdoDefinition());
      dialog.validate();
      dialog.show();
    } 
    
    newInfo.save();
    newInfo.setHasChanges(false);
    return targetFilePath;
  }
  
  public abstract String getClassType();
  
  public abstract String getFileExtension();
  
  /**
   * Returns two tabs, the category tree in a scroll pane and a properties panel refreshed for this
   * file, with the tree tab selected. Dragging is switched off in the tree.
   */
  public JComponent getActionPanel(ActionTree actionTree) {
    super.getActionPanel(actionTree);

    
    HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
    handlePropertiesPanel.refreshComponent(this);
    
    actionTree.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"));
    actionTree.setDragEnabled(false);
    
    actionTree.getAccessibleContext().setAccessibleName("Action Browser");

    
    JTabbedPane tabbedPane = new JATabbedPane();
    tabbedPane.add(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"), new FastScrollPane(actionTree));
    tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), handlePropertiesPanel);
    
    tabbedPane.setSelectedIndex(0);
    
    return tabbedPane;
  }

  
  public TaskInfo[] getOriginalTaskList() { return this.originalTaskList; }

  
  /**
   * The array keeps the order of the parsed lifecycle list. Any parse failure sets null, so
   * callers get null rather than a snapshot from an earlier load or save.
   */
  private void setOriginalTaskList(Document doc) {
    try {
      MDODefinition copy = MDOUtilities.xmlToDefinition(doc);
      this.originalTaskList = copy.getLifeCycle().toArray(new TaskInfo[0]);
    } catch (Exception e) {
      
      this.originalTaskList = null;
    } 
  }
}
