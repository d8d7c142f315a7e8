package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.LoadDeletePasteListLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * KPIDataProviderPanel is the component responsible for setting the data provider field for a KPI.  Data providers
 * are a KPI attribute that allows the KPI to take inputs from a file the user specifies (a KPI, a transaction
 * or a query template).  If the data provider type is a "Transaction" then a few more dropdowns appear.
 *
 */
public class KPIDataProviderPanel extends AbstractCustomPanel
{
  private static final long serialVersionUID = 4748342980174643331L;
  private FileLoaderPanel loaderPanel;
  private LoadDeletePasteListLoaderPanel listPanel;
  private JTextField typeField;
  private JComboBox persistenceModesBox;
  private JComboBox logLevelBox;
  private JLabel persistLabel;
  private JLabel logLevelLabel;
  List<String> kpiList = new ArrayList<String>();
  String oldDataProvider = "";
  List<String> oldListOfSelectedKPIs = new ArrayList<String>();
  KPIDefinitionInfo kpiInfo;
  int mode;

  /**
   * KPIDataProviderPanel Constructor
   */

  public KPIDataProviderPanel()
  {
    // The two steps run in this order because layoutObjects places the loader panel, the list
    // panel and the hidden persistence and log level controls, all of which createLayoutObjects
    // must build first.
    createLayoutObjects();
    layoutObjects();
  }

  /**
   * Creates the layout objects used in the panel
   * (e.g. JTextFields, JLabels, etc.)
   */
  @Override
  protected void createLayoutObjects()
  {
    // Gets KPI information
    KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
    // The current file is cast to KPIDefinitionInfo with no check, so this panel can only be built
    // while a KPI definition is the open file.
    KPIDefinition definition = info.getKPIDefinition();

    // Kept so the list listener can reach the Lifecycle category of the file this panel was built
    // for.
    kpiInfo = info;

    // Gets mode the KPI is running in (0 is single, 1 is aggregate)
    mode = definition.getMode();

    // Creates text field for type
    typeField = new JTextField(20);
    typeField.setEditable(false);
    
    // The box items are the PersistenceType names, so the selected item is looked up again by name
    // when the user changes it.
    persistenceModesBox = new JComboBox(PersistenceType.getNames());

    persistLabel = Workbench.getLocalizer().getJLabel("XFLD_PERSIST", persistenceModesBox);

    // The box items are the LogLevel names; populate selects by getText and the listener reads
    // back through LogLevel.getLevel.
    logLevelBox = new JComboBox(LogLevel.getNames());

    logLevelLabel = Workbench.getLocalizer().getJLabel("XFLD_LOG_LEVEL", logLevelBox);

    // Single mode
    if(mode == KPIConstants.BASE_KPI_MODE)
    {
      // Sets up attribute loader panel
      loaderPanel = new FileLoaderPanel(50);

      // Enables drag and drop
      loaderPanel.getFilePathField().setDragEnabled(true);

      // Creates new custom transfer handler
      loaderPanel.getFilePathField().setTransferHandler(new CustomTransferHandler());

      // Both modes use the same loader panel with the same class type; only aggregate mode adds
      // the KPI list below it.
      loaderPanel.setClassType("KPIDataSource");

    }

    // If the mode is aggregate (1), need to create more things
    else
    {
      loaderPanel = new FileLoaderPanel(50);

      // Enables drag and drop
      loaderPanel.getFilePathField().setDragEnabled(true);
      
      // Creates new custom transfer handler
      loaderPanel.getFilePathField().setTransferHandler(new CustomTransferHandler());

      loaderPanel.setClassType("KPIDataSource");

      // The list panel exists only in aggregate mode, so every use of listPanel is guarded by mode
      // not being 0.
      listPanel = new LoadDeletePasteListLoaderPanel(2, new Dimension(560,200));
      
      listPanel.setClassType("KPIDefinition");

      listPanel.setServerName("KPIConnector");

      // Persistence mode and log level are hidden initially
      persistenceModesBox.setVisible(false);

      logLevelBox.setVisible(false);

      persistLabel.setVisible(false);

      logLevelLabel.setVisible(false);
    }

  }

  /**
   * Lays out all the objects in the panel using a
   * GridBagLayout object.
   */
  @Override
  protected void layoutObjects()
  {
    JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    // One GridBagConstraints is reused for every row, so each row resets gridx to 0 and advances
    // gridy before adding its label.
    c.insets = ParameterPanel.parameterPanelInsets;
    
    // Data Provider Label and Data Provider Text Field
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.fill = GridBagConstraints.NONE;

    c.gridwidth = 1;
    c.weightx = 0.1;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_PROVIDER", loaderPanel), c);

    c.gridx++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    innerPanel.add(loaderPanel, c);


    // Type
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.1;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeField), c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    innerPanel.add(typeField, c);


    // Persistence Mode Label and Field
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.1;
    innerPanel.add(persistLabel, c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    innerPanel.add(persistenceModesBox, c);

    // Log Level Label and Field
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.1;
    innerPanel.add(logLevelLabel, c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    innerPanel.add(logLevelBox, c);
    
    // Aggregate mode adds the list of KPI data sources
    if(mode == KPIConstants.COMPOSITE_KPI_MODE)
    {
      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.1;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_KPI_DATA_SOURCES", listPanel), c);

      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.4;
      innerPanel.add(listPanel, c);
    }
    this.setLayout(new BorderLayout());
    // PAGE_START keeps the grid at its preferred height at the top instead of stretching over the
    // whole panel.
    this.add(innerPanel, BorderLayout.PAGE_START);
  }

  /**
   * Populate method populates the panel with the given information from the KPI definition
   * @param category Category of the file
   * @param file Reference to the file
   */
  @Override
  public void populate(ICategory category, IFileInfo file)
  {
    if (file != null && file instanceof KPIDefinitionInfo)
    {
      KPIDefinition def = ((KPIDefinitionInfo) file).getKPIDefinition();

      if (mode == KPIConstants.BASE_KPI_MODE)
      {
        String dataProvider = def.getDataProvider();

        this.loaderPanel.getFilePathField().setText(dataProvider);
        
        // Fills the type field and shows or hides the transaction controls for the stored
        // provider; the returned class is not stored here.
        setFileClass(dataProvider);

      }

      // If the mode is aggregate (1), more stuff needs to happen
      else
      {
        // Clear previously selected things
        this.kpiList = new ArrayList<String>();

        String dataProvider = def.getDataProvider();

        // Gets the children (which is the KPI list) and adds it to the list
        if(def.getKpiList().isEmpty())
        {
          // An empty array still resets the list so a previous file's entries do not remain
          // visible.
          this.listPanel.getList().setListData(this.kpiList.toArray());

        }
        else
        {
          // Sets up the KPI list
          for(String currItem : def.getKpiList())
          {
            this.kpiList.add(currItem.toString());
          }

          this.listPanel.getList().setListData(this.kpiList.toArray());

          // Selects the first entry; this branch runs only when the list has at least one item, so
          // index 0 exists.
          this.listPanel.getList().setSelectedIndex(0);
        }
        // Checks to see if data provider is set.  If it isn't, the type is taken from the first KPI in the list
        if(StringUtil.isNullOrEmpty(dataProvider))
        {
          if(!def.getKpiList().isEmpty())
          {
            // Gets the file name of the first parent
            String firstParentKPI = this.kpiList.get(0);

            setFileClass(firstParentKPI);
          }
        }
        else
        {
          setFileClass(dataProvider);
        }


        // Sets data provider file path field
        this.loaderPanel.getFilePathField().setText(dataProvider);
      }

      // advanced attribute tab
      PersistenceType ptype = def.getPersistenceMode();
      LogLevel log = def.getLogLevel();
      
      // A missing persistence mode is shown as ON_ERROR_PERSIST; the definition itself is only
      // changed when the user picks a value.
      if(ptype != null)
      {
        persistenceModesBox.setSelectedItem(ptype.getName());
      }
      else
      {
        // default persistence mode
        persistenceModesBox.setSelectedItem(PersistenceType.ON_ERROR_PERSIST.getName());
      }
     
      // A missing log level is shown as ERROR, again without writing to the definition.
      if(log != null)
      {
        logLevelBox.setSelectedItem(log.getText());
      }
      else
      {
        // default log level
        logLevelBox.setSelectedItem(LogLevel.ERROR.getText());
      }

      // Sets old data provider and KPI list
      this.oldDataProvider = def.getDataProvider();

      // This keeps the definition's own list object, not a copy of it.
      this.oldListOfSelectedKPIs = def.getKpiList();
    }
  }

  /**
   * setupTemplateUpdaters method sets up updaters for each of the fields on the panel:
   * the data provider field, the KPI list in aggregate mode, and the persistence mode
   * and log level combo boxes
   */
  @Override
  public void setupTemplateUpdaters()
  {
    // If in single mode, then set up document listeners
    if(mode == KPIConstants.BASE_KPI_MODE)
    {
      // Every insert, remove or attribute change re-reads the whole text, so each keystroke
      // revalidates the provider and marks the file changed.
      loaderPanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
      {
        /**
         * Updates the KPI definition with the data provider the user enters
         * @param e DocumentEvent that occurred in the text field
         */
        private void update(DocumentEvent e)
        {
          try
          {
            // Grabs the string from the text box and sets it to the value of the file path
            String txt = e.getDocument().getText(0, e.getDocument().getLength());

            // Reads the file holder on each event instead of using kpiInfo, so edits go to
            // whatever file is current at that moment.
            KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();

            // An empty path clears the type and class without calling setFileClass, so the
            // transaction controls keep their last visibility.
            if(StringUtil.isNullOrEmpty(txt))
            {
              typeField.setText("");

              // If the string is empty, then clear out the data provider class
              kpi.getKPIDefinition().setDataProviderClass("");
            }
            else
            {
              kpi.getKPIDefinition().
                setDataProviderClass(setFileClass(txt));
            }

            // Updates the data provider path in the KPI
            kpi.getKPIDefinition().setDataProvider(txt);

            List<ICategory> categories = kpi.getProperties();

            // Enables the Lifecycle category only for a valid data provider
            for(ICategory category : categories)
            {
              if(category.getName().equals("Lifecycle"))
              {
                // Lifecycle is enabled only when the path is set and setFileClass resolved it;
                // typeField already holds the new result because setFileClass ran above.
                if(!(StringUtil.isNullOrEmpty(txt)) 
                    && !(typeField.getText().equals("<not found>") 
                    || typeField.getText().equals("<invalid>")))
                {
                  category.setEnabled(true);
                }
                else
                {
                  category.setEnabled(false);
                }
                // Only the first category named Lifecycle is changed.
                break;
              }
            }

            kpi.setHasChanges(true);

            // The action tree is refreshed only when its model is an ActionTreeModel; other models
            // are left alone.
            if(ActionPanel.getActionTree().getModel() 
              instanceof ActionTreeModel)
            {
              ((ActionTreeModel)ActionPanel.getActionTree().getModel()).refreshList();	
            }
          }
          catch (BadLocationException e1)
          {

          }
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
          update(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          update(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          update(e);
        }
      });
    }

    // If in aggregate mode, add property change listeners
    else
    {
      // In aggregate mode an empty path still goes through setFileClass, which shows the not found
      // type and returns an empty class.
      loaderPanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
      {
        /**
         * Updates the KPI definition with the data provider the user enters
         * @param e DocumentEvent that occurred in the text field
         */
        private void update(DocumentEvent e)
        {
          try
          {
            KPIDefinitionInfo kpi = 
              (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();

            String txt = e.getDocument().getText(0, e.getDocument().getLength());

            // If the string is empty, then clear out the type field
            if(StringUtil.isNullOrEmpty(txt))
            {
              typeField.setText("");

              kpi.getKPIDefinition().
              setDataProviderClass(setFileClass(txt));
            }
            else
            {
              kpi.getKPIDefinition().
                setDataProviderClass(setFileClass(txt));
            }

            // Updates the data provider path in the KPI
            kpi.getKPIDefinition().setDataProvider(txt);

            // Sets hasChanges attribute to true for the file
            kpi.setHasChanges(true);
          }
          catch (BadLocationException e1)
          {

          }
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
          update(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          update(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          update(e);
        }
      });

      listPanel.addPropertyChangeListener(new PropertyChangeListener()
      {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
          // If file has been loaded, then update the list with the given files
          if(evt.getPropertyName().equals("selectedFile"))
          {
            // Selected file from the load panel
            kpiList = new ArrayList<String>();

            WorkbenchListModel wbModel 
              = listPanel.getList().getWorkbenchListModel();

            // The definition list is rebuilt from the model rows so it matches what the list
            // displays.
            kpiList.addAll(wbModel.getRows());

            KPIDefinitionInfo kpi 
              = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();

            kpi.getKPIDefinition().setKpiList(kpiList);

            // Without a data provider, the data provider class is taken from the first KPI in the list
            if(StringUtil.isNullOrEmpty(loaderPanel.getFilePathField().getText()) 
              && StringUtil.isNullOrEmpty(kpi.getKPIDefinition().getDataProvider()))
            {
              String newDocument=null;
              // Assumes the loaded list has at least one row; an empty model would make get(0)
              // throw.
              String firstParentKPI = kpiList.get(0);
              newDocument = 
                setFileClass(firstParentKPI);

              kpi.getKPIDefinition().setDataProviderClass(newDocument);
            }

            kpi.setHasChanges(true);
          }

          // If file has been deleted, then update the list with the given files
          else if(evt.getPropertyName().equals("deleteFile"))
          {
            // Selected file from the load panel
            kpiList = new ArrayList<String>();

            WorkbenchListModel wbModel 
              = listPanel.getList().getWorkbenchListModel();

            // Deletes selected item from the list model
            int[] selectedIndices = listPanel.getList().getSelectedIndices();

            wbModel.removeIndices(selectedIndices);

            listPanel.getList().clearSelection();

            kpiList.addAll(wbModel.getRows());

            KPIDefinitionInfo kpi 
              = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();

            kpi.getKPIDefinition().setKpiList(kpiList);

            kpi.setHasChanges(true);
          }

          // Without kpiInfo the listener returns before enabling Lifecycle or refreshing the
          // action tree.
          if(kpiInfo != null)
          {
            List<ICategory> categories = kpiInfo.getProperties();

            // Enables the Lifecycle category only when the KPI list is not empty
            for(ICategory category : categories)
            {
              if(category.getName().equals("Lifecycle"))
              {
                // In aggregate mode Lifecycle depends only on the KPI list being non-empty, not on
                // the data provider.
                if(kpiList.size() > 0)
                {
                  category.setEnabled(true);  
                }
                else
                {
                  category.setEnabled(false);
                }
                break;
              }
            }
          }
          else
          {
            return;
          }

          if(ActionPanel.getActionTree().getModel() 
            instanceof ActionTreeModel)
          {
            ((ActionTreeModel)ActionPanel.getActionTree().getModel()).refreshList();	
          }

        }
      });
    }

    // Listener for combo-boxes
    ActionListener l = new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        KPIDefinitionInfo kpi 
          = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
        
        PersistenceType type; 
        LogLevel level; 

        if (e.getSource() == persistenceModesBox) 
        {
          // The selected item is a name from PersistenceType.getNames, turned back into the enum
          // value.
          type = PersistenceType.getPersistenceTypeFromString((String)persistenceModesBox.getSelectedItem());
          
          kpi.getKPIDefinition().setPersistenceMode(type);
          
          kpi.setHasChanges(true);
        }
        else if (e.getSource() == logLevelBox)  
        {
          level = LogLevel.getLevel((String)logLevelBox.getSelectedItem());
          
          kpi.getKPIDefinition().setLogLevel(level);
          
          kpi.setHasChanges(true);
        }
      }
    };
    
    persistenceModesBox.addActionListener(l);
    logLevelBox.addActionListener(l);

  }

  /**
   * Sets the type field according to the type of the file and returns
   * the data provider class (empty unless it is a transaction or query template)
   */
  private String setFileClass(String dataProvider)
  {
    // Returns the class name of the file at the path, and returns null or empty when it cannot be
    // found or loaded.
    String sClass = WorkbenchUtils.checkOrLoadFileClass(dataProvider);

    if(StringUtil.isNullOrEmpty(sClass))
    {
      this.typeField.setText("<not found>");
      setShowTransactionParameters(false);
      return "";
    }

    else if(sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition"))
    {
      this.typeField.setText("KPI");
      setShowTransactionParameters(false);
      return "";
    }

    else if(sClass.equals("Transaction") 
      || TemplateType.isQueryTemplate(sClass))
    {
      // Query templates return their class but keep persistence and log level hidden; only a
      // transaction shows them.
      setShowTransactionParameters(sClass.equals("Transaction") ? true : false);
      this.typeField.setText(sClass);
      return sClass;
    }

    else
    {
      // Any other file type is shown as invalid, which keeps the Lifecycle category disabled in
      // single mode.
      this.typeField.setText("<invalid>");
      setShowTransactionParameters(false);
      return "";
    }      
  }

  public String getDataSource()
  {
    return this.loaderPanel.getFilePathField().getText();
  }

  /**
   * Searches the list of selected KPIs and checks to see if any of the indexes
   * need to be deleted
   * @param existingList List of already existing selected KPIs
   * @param fileList List of files in the working directory
   * @return List of indices that are currently already shown
   */
  private int[] findExistingKPIIndex(List<String> existingList, List<String> fileList)
  {
    KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();

    // The open KPI itself, as path plus extension, is removed from fileList; the caller's list is
    // changed in place.
    if(info.getFullPath() != null)
    {
      String name = info.getFullPath() + "." + info.getFileExtension();
      fileList.remove(name);
    }

    List<Integer> results = new ArrayList<Integer>();

    // For each item in the existing list, loop through the file list and collect
    // the indices of the items that exist
    for(int i = 0; i < existingList.size(); i++)
    {
      for(int j = 0; j < fileList.size(); j++)
      {
        // Entries equal to the trimmed data provider are skipped; getDataProvider must not be null
        // here.
        if(!existingList.get(i).equals(
          info.getKPIDefinition().getDataProvider().trim()))
        {
          if(existingList.get(i).equals(fileList.get(j)))
          {
            // Indices are collected in existingList order, and a name that appears twice in
            // fileList gives both indices.
            results.add(j);
          }	
        }
      }
    }	

    int[] resultsInArray = new int[results.size()];

    for(int index = 0; index < results.size(); index++)
    {
      resultsInArray[index] = results.get(index);
    }

    return resultsInArray;
  }
  
  /*
   *  Set the visibility of the persistence mode and log  
   *  level dropdowns using this method 
   */
  private void setShowTransactionParameters(boolean b)
  {
    // Labels and boxes are switched together so a label is never left without its field.
    this.persistenceModesBox.setVisible(b);
    
    this.logLevelBox.setVisible(b);
    
    this.persistLabel.setVisible(b);
    
    this.logLevelLabel.setVisible(b);
  }

  /**
   * Custom transfer handler for drag-and-drop between fields
   */
  public class CustomTransferHandler extends TransferHandler
  {
    @Override
    public int getSourceActions(JComponent c)
    {
      // Allowing MOVE lets exportDone remove the dragged text from the source field.
      return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    public Transferable createTransferable(JComponent c)
    {
      // Only the selected text is dragged, not the whole field.
      return new StringSelection(((JTextComponent)c).getSelectedText());
    }

    @Override
    public void exportDone(JComponent c, Transferable t, int action)
    {
      // After a move the source selection is deleted; a copy leaves the source unchanged.
      if(action == MOVE)
      {
        ((JTextComponent)c).replaceSelection("");
      }
    }

    @Override
    public boolean canImport(TransferSupport ts)
    {
      return ts.getComponent() instanceof JTextComponent;
    }

    @Override
    public boolean importData(TransferSupport ts)
    {
      try
      {
        ((JTextComponent)ts.getComponent())
        .setText((String)ts.getTransferable().getTransferData(DataFlavor.stringFlavor));

        return true;
      }
      catch(UnsupportedFlavorException e)
      {
        // Returning false tells Swing the drop failed, so the field keeps its old text.
        return false;
      }
      catch(IOException e)
      {
        return false;
      }
    }
  }
}
