/*
 * Swing panel that lets a user name a query template or transaction as a column provider, then
 * lists that provider's columns in a read-only multi-select list. The Load, Refresh and Paste
 * buttons, populate and setDataProvider all lead to loadColumns, which runs a ColumnThreadWorker
 * on a background thread or inline. The worker either reuses columns cached on the current
 * TemplateInfo or fetches them through ClientCatalogUtilities, and its finish step refills the
 * shared selectedColumnsModel and writes the cache back. When targetClass is "Transaction", an
 * output-parameter combo box and an exec checkbox appear; the combo holds the transaction's
 * XML-typed outputs, and its selection decides which output the columns are read from. The
 * enableListener flag is cleared while the panel refills the combo, so that refill is not written
 * into the MDO or KPI definition wired up by setupListeners.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.TextComponentDropTarget;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.PasteAction;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;

public class QueryColumnPickerPanel extends AbstractCustomPanel
   implements ActionListener, Selectable {
   /**
    * Orientation codes for layoutObjects; any other value falls back to the vertical layout.
    */
   public static final int HORIZONTAL_LAYOUT = 0;
   public static final int VERTICAL_LAYOUT = 1;
   public static final int MDO_ATTRIBUTE_LAYOUT = 2;
   private String targetClass;
   /**
    * Template parameter "MappedQueryParamColumns", taken from a TemplateCategory in
    * setDataProvider; when set, finish writes the loaded column names into it.
    */
   private Parameter queryParamColumns;
   private JLabel columnProviderLabel;
   private JTextField columnProviderField;
   private JComboBox outputParamsBox;
   private JCheckBox execTrxBox;
   private JButton refreshColumnListButton;
   private JButton pasteFromBrowserButton;
   private WorkbenchListModel selectedColumnsModel;
   /**
    * Current template, set by populate; the column cache lives in it under "CachedQueryTemplate"
    * and "CachedQueryTemplateColumns".
    */
   private TemplateInfo template;

    /**
     * Key under which the template stores the provider name that populate reads.
     */
    private String mappedQueryName="MappedQueryTemplate";


    /**
     * Set by setupMDODefinition and setupKPIDefinition; when true, finish drops duplicate columns
     * before showing them.
     */
    private boolean isMDOorKPI;

    public String getMappedQueryName() {
        return mappedQueryName;
    }

    public void setMappedQueryName(String mappedQueryName) {
        this.mappedQueryName = mappedQueryName;
    }

    private ScrollableWorkbenchList selectedColumnListPanel;
   private JButton loadButton;

   /**
    * Both constructors build the widgets before laying them out, because every layout method adds
    * the fields created by createLayoutObjects.
    */
   public QueryColumnPickerPanel() {
      this.template = null;
      this.queryParamColumns = null;
      this.isMDOorKPI = false;
      this.createLayoutObjects();
      this.layoutObjects(VERTICAL_LAYOUT);
      this.setupTemplateUpdaters();
   }

   public QueryColumnPickerPanel(int orientation) {
      this.template = null;
      this.queryParamColumns = null;
      this.isMDOorKPI = false;
      this.createLayoutObjects();
      this.layoutObjects(orientation);
      this.setupTemplateUpdaters();
   }

   public String getColumnProviderField() {
      return this.columnProviderField.getText();
   }

   public void setColumnProviderField(String queryName) {
      this.columnProviderField.setText(queryName);
   }

   protected void createLayoutObjects() {
      this.columnProviderField = new WorkbenchTextField(17);
      // Ctrl+V is routed to PasteAction instead of the default text paste.
      this.columnProviderField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
      this.columnProviderField.getActionMap().put("paste", new PasteAction());
      this.columnProviderLabel = Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", this.columnProviderField);
      this.outputParamsBox = new JComboBox();
      // Registers the field as a drop target so that dropped items are handled by
      // TextComponentDropTarget.
      new DropTarget(this.columnProviderField, new TextComponentDropTarget(this.columnProviderField));
      this.loadButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
      this.loadButton.addActionListener(this);
      this.refreshColumnListButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
      this.refreshColumnListButton.addActionListener(this);
      this.pasteFromBrowserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
      this.pasteFromBrowserButton.addActionListener(this);
      this.selectedColumnsModel = new WorkbenchListModel();
      this.selectedColumnListPanel = new ScrollableWorkbenchList(new JMultipleSelectList(this.selectedColumnsModel));
      this.selectedColumnListPanel.getList().setAllowChange(false);
      this.selectedColumnListPanel.getList().setAllowChange(false);
      this.execTrxBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_EXEC_TRX"));
      // The exec checkbox starts unchecked; setupMDODefinition and setupKPIDefinition later copy
      // the stored mode into it.
      this.execTrxBox.setSelected(false);
   }

   /**
    * Shows the query template chooser, starting from the current name. On OK the chosen full path
    * replaces the name; on cancel the original name is written back unchanged.
    */
   private void loadQueryTemplate(String queryTemplateName) {
      TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(), queryTemplateName, "Query", true);
      dialog.show();
      if (dialog.wasOKPressed()) {
         queryTemplateName = dialog.getSelectedFullPath();
      }

      this.columnProviderField.setText(queryTemplateName);
   }

   /**
    * Clears the list at once. A null or empty name leaves it empty and starts no worker. Otherwise
    * a loading placeholder row stays in the list until the worker's finish step replaces it. With
    * thread false, construct and finish run in the caller's thread.
    */
   private void loadColumns(String dataProviderName, boolean thread, boolean useCache) {
      QueryColumnPickerPanel.ColumnThreadWorker worker = new QueryColumnPickerPanel.ColumnThreadWorker(dataProviderName, useCache);
      this.selectedColumnsModel.removeAll();
      if (dataProviderName != null && dataProviderName.length() != 0) {
         this.selectedColumnsModel.add(WorkbenchUtils.LOADING_CONSTANT);
         if (thread) {
            worker.start();
         } else {
            worker.finish(worker.construct());
         }

      }
   }

   /**
    * Rebuilds the output combo from a worker result. A list becomes "*" followed by the value of
    * each item whose SQL type matches the XML variant type; an Exception is shown in an error
    * dialog.
    */
   private void completeOutputParamList(Object obj,String selected)
   {
      ((DefaultComboBoxModel)this.outputParamsBox.getModel()).removeAllElements();
      if(obj != null)
      if (obj instanceof ArrayList) {

         List<ColumnDescribedItem> consumer = (ArrayList)obj;
         if (consumer != null) {
            // Keeps the combo listeners silent while the model is refilled; the flag is raised
            // again only after a successful load, so after an error it stays false.
            enableListener = false;
             ((DefaultComboBoxModel)this.outputParamsBox.getModel()).addElement("*");
            Iterator<ColumnDescribedItem> i = consumer.iterator();

            while(i.hasNext()) {
               ColumnDescribedItem item = i.next();
               if (item.getSQLDataType() == VariantDataTypes.XML.getSqlType()) {
                   ((DefaultComboBoxModel)this.outputParamsBox.getModel()).addElement(item.getValue());
               }
            }
         }

         // An uneditable JComboBox ignores setSelectedItem for a value not in its list. A saved
         // output such as "Result" that is no longer an XML output therefore leaves "*" selected.
         if(selected!=null)
             this.outputParamsBox.setSelectedItem(selected);
          enableListener = true;
      } else if (obj instanceof Exception) {
         WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception)obj);
      }

   }
   /**
    * Fills the output combo for a transaction. The choice shown before the reload is kept; only
    * when it is null or empty is the outputParameter argument used. For example, with the combo
    * empty and "OutXml" passed in, "OutXml" is reselected after the reload if it is still listed.
    */
   private void loadOutputParameterList(final String dataProviderName, boolean thread, String outputParameter) {
      String selectedOutputParameter = (String)outputParamsBox.getSelectedItem();
      if(StringUtil.isNullOrEmpty(selectedOutputParameter))
          selectedOutputParameter = outputParameter;
      final String selected = selectedOutputParameter;
       ThreadCreator worker = new ThreadCreator() {
          @Override
          public Object construct() {
              // Returns either the list of transaction outputs or the Exception raised, so that
              // completeOutputParamList can tell success from failure by the result's type.
              Object obj;
              try {
                  List<ColumnDescribedItem> results = null;
                  // Only transactions have output parameters; any other class is reported as an
                  // error through the returned Exception.
                  if(!targetClass.equals("Transaction"))
                      throw new Exception("Invalid Class: "+targetClass);
                  results = ClientCatalogUtilities.GetTransactionOutputList(HostConnection.getServiceConnection(), dataProviderName);

                  return results;
              } catch (Exception e) {
                  obj = e;
              }

              return obj;
          }

          public void finished() {
              Object obj = this.get();
              completeOutputParamList(obj,selected);

          }
      };
      // Cleared before the combo is emptied, because removing the elements changes the selection
      // and would otherwise fire the listeners.
      enableListener = false;
      ((DefaultComboBoxModel)this.outputParamsBox.getModel()).removeAllElements();
      // For an empty name the combo is left empty and no request is made.
      if (dataProviderName != null && dataProviderName.length() != 0) {
          ((DefaultComboBoxModel)this.outputParamsBox.getModel()).addElement(WorkbenchUtils.LOADING_CONSTANT);

         if (thread) {
            worker.start();
         } else {
              Object obj = worker.construct();
              completeOutputParamList(obj,selected);
         }

      }
   }

   /**
    * Shared by both loaders and by the combo listeners from setupListeners; while false, combo
    * selection changes are not written into a definition.
    */
   private boolean enableListener = false;

   protected void layoutObjects() {
      this.layoutObjects(VERTICAL_LAYOUT);
   }

   /**
    * The exec checkbox is shown only for the MDO attribute layout; setTargetClass later sets its
    * visibility again from the target class.
    */
   protected void layoutObjects(int orientation) {
      this.setLayout(new GridBagLayout());
      switch(orientation) {
      case HORIZONTAL_LAYOUT:
         this.execTrxBox.setVisible(false);
         this.layoutHorizontalPane();
         break;
      case VERTICAL_LAYOUT:
         this.execTrxBox.setVisible(false);
         this.layoutVerticalPane();
         break;
      case MDO_ATTRIBUTE_LAYOUT:
         this.execTrxBox.setVisible(true);
         this.layoutMDOAttributePane();
         break;
      default:
         this.execTrxBox.setVisible(false);
         this.layoutVerticalPane();
      }

   }

    /**
     * One column of rows: label, provider field, output combo, column label, list, then buttons.
     * Only the list row has a large weighty, so it takes any extra height. The output combo is
     * placed in this layout only.
     */
    private void layoutMDOAttributePane() {
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.smallSquareInsets;
      c.weightx = 1.0D;
      c.weighty = 0.01D;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.gridy = 0;
      // Overrides the HORIZONTAL fill set above so the label keeps its natural size.
      c.fill = GridBagConstraints.NONE;
      this.add(this.columnProviderLabel, c);
      ++c.gridy;
      c.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.columnProviderField, c);
      ++c.gridy;
      c.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.outputParamsBox, c);
      ++c.gridy;
      c.fill = GridBagConstraints.NONE;
      this.add(Workbench.getLocalizer().getJLabel("XFLD_COLUMN_NAMES", this.selectedColumnListPanel.getList()), c);
      ++c.gridy;
      c.weightx = 0.1D;
      c.weighty = 1.0D;
      c.fill = GridBagConstraints.BOTH;
      this.add(this.selectedColumnListPanel, c);
      ++c.gridy;
      c.weightx = 0.1D;
      c.weighty = 0.0D;
      c.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.createButtonPanel(), c);
   }

   /**
    * Rows are label, field, buttons, column label and list. The size hints keep the list between
    * 150x100 and 300x300, and its 0.8 weighty gives it most of the extra height.
    */
   private void layoutVerticalPane() {
      this.selectedColumnListPanel.setMinimumSize(new Dimension(150, 100));
      this.selectedColumnListPanel.setPreferredSize(new Dimension(200, 200));
      this.selectedColumnListPanel.setMaximumSize(new Dimension(300, 300));
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.smallSquareInsets;
      c.weightx = 0.1D;
      c.weighty = 0.01D;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.gridy = 0;
      c.gridwidth = 2;
      this.add(this.columnProviderLabel, c);
      ++c.gridy;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.columnProviderField, c);
      ++c.gridy;
      c.fill = GridBagConstraints.NONE;
      this.add(this.createButtonPanel(), c);
      ++c.gridy;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.NONE;
      this.add(Workbench.getLocalizer().getJLabel("XFLD_COLUMN_NAMES", this.selectedColumnListPanel.getList()), c);
      ++c.gridy;
      c.weightx = 0.1D;
      c.weighty = 0.8D;
      c.fill = GridBagConstraints.BOTH;
      this.add(this.selectedColumnListPanel, c);
   }

   /**
    * Places all widgets in a single inner panel, built by createHorizontalPane, that is pinned to
    * the left edge and stretches only vertically.
    */
   private void layoutHorizontalPane() {
      this.selectedColumnListPanel.setMinimumSize(new Dimension(200, 100));
      this.selectedColumnListPanel.setPreferredSize(new Dimension(300, 150));
      this.selectedColumnListPanel.setMaximumSize(new Dimension(400, 200));
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;
      c.anchor = GridBagConstraints.LINE_START;
      c.weightx = 0.1D;
      c.weighty = 0.1D;
      c.fill = GridBagConstraints.VERTICAL;
      this.add(this.createHorizontalPane(), c);
   }

   /**
    * Same row order as the vertical layout, but inside its own GridBagLayout panel; the list fills
    * only vertically, so its width comes from the size hints set by layoutHorizontalPane.
    */
   private JPanel createHorizontalPane() {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.smallSquareInsets;
      c.anchor = GridBagConstraints.LINE_START;
      c.gridy = 0;
      c.gridwidth = 2;
      c.weightx = 0.0D;
      c.weighty = 0.2D;
      c.fill = GridBagConstraints.NONE;
      rowPanel.add(this.columnProviderLabel, c);
      ++c.gridy;
      c.gridwidth = 1;
      c.weightx = 1.0D;
      c.fill = GridBagConstraints.HORIZONTAL;
      rowPanel.add(this.columnProviderField, c);
      ++c.gridy;
      c.weightx = 1.0D;
      c.weighty = 0.1D;
      c.fill = GridBagConstraints.BOTH;
      rowPanel.add(this.createButtonPanel(), c);
      ++c.gridy;
      c.weightx = 1.0D;
      c.weighty = 0.0D;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.NONE;
      rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_COLUMN_NAMES", this.selectedColumnListPanel.getList()), c);
      ++c.gridy;
      c.weightx = 1.0D;
      c.weighty = 0.7D;
      c.fill = GridBagConstraints.VERTICAL;
      rowPanel.add(this.selectedColumnListPanel, c);
      return rowPanel;
   }

   /**
    * Places the three buttons and the exec checkbox in one row. A Swing component has only one
    * parent, so each layout calls this exactly once.
    */
   private JPanel createButtonPanel() {
      JPanel subPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.smallSquareInsets;
      c.gridx = 0;
      subPanel.add(this.loadButton, c);
      ++c.gridx;
      subPanel.add(this.refreshColumnListButton, c);
      ++c.gridx;
      subPanel.add(this.pasteFromBrowserButton, c);
      ++c.gridx;
      subPanel.add(this.execTrxBox, c);
      return subPanel;
   }

   public JList getColumnList() {
      return this.selectedColumnListPanel.getList();
   }

   public void setupTemplateUpdaters() {
   }

   /**
    * Field initializers run before the constructor body, so this listener is built with the
    * default key and a null template; populate supplies the template later through setFile.
    */
   TemplateDocumentListener docListener = new TemplateDocumentListener(mappedQueryName, template);
    /**
     * Listener used by the three-argument populate, built for the fixed key
     * "MappedColumnQuerTemplate" rather than for the key passed there.
     */
    TemplateDocumentListener docListener1 = new TemplateDocumentListener("MappedColumnQuerTemplate", template);
   /**
    * Reads the provider name from the template under mappedQueryName and loads it. The listener is
    * removed before it is added, so repeated calls leave a single registration. On the first call
    * the field text is set before the listener is attached.
    */
   public void populate(ICategory category, IFileInfo file) {
      this.template = (TemplateInfo)file;
      if (this.template != null) {
         String queryTemplateName = this.template.getValue(mappedQueryName);
         this.setDataProvider(category, queryTemplateName, null);
          docListener.setFile(this.template);
          this.columnProviderField.getDocument().removeDocumentListener(docListener);
          this.columnProviderField.getDocument().addDocumentListener(docListener);
      }

   }

   /**
    * Like the two-argument populate, but first switches the key used to read the provider name,
    * and attaches docListener1 instead of docListener.
    */
   public void populate(ICategory category, IFileInfo file,String mappedQName) {
        this.setMappedQueryName(mappedQName);
        this.template = (TemplateInfo)file;
      if (this.template != null) {
         String queryTemplateName = this.template.getValue(mappedQueryName);
         this.setDataProvider(category, queryTemplateName, null);
          docListener1.setFile(this.template);
          this.selectedColumnListPanel.getColorModel();

          this.columnProviderField.getDocument().removeDocumentListener(docListener1);
          this.columnProviderField.getDocument().addDocumentListener(docListener1);
      }

   }

   public void setModelDragable(boolean dragable) {
      this.selectedColumnListPanel.getList().setDragEnabled(dragable);
   }

   public void setDataProvider(String providerName, String outputParameter) {
      this.setDataProvider((ICategory)null, providerName, outputParameter);
   }

   /**
    * Order matters here. The output combo is filled synchronously before the columns are loaded,
    * because the column worker reads the combo's selection. Columns are loaded, using the template
    * cache, only when the list is empty, so a panel already showing columns keeps them.
    */
   public void setDataProvider(ICategory category, String providerName, String outputParameter) {
      this.columnProviderField.setText(providerName);
      if(category != null && category instanceof TemplateCategory) {
         this.queryParamColumns = ((TemplateCategory)category).getParameterList().getParameter("MappedQueryParamColumns");
      }

      // Output parameters are loaded only when setTargetClass has already set the class to
      // "Transaction".
      if(!StringUtil.isNullOrEmpty(this.targetClass) && this.targetClass.equals("Transaction")) {
         this.loadOutputParameterList(providerName, false, outputParameter);
      }

      if(this.selectedColumnListPanel.getList().getModel().getSize() == 0) {
         this.loadColumns(providerName, true, true);
         // The threaded load has already put a loading row in the list for a non-empty name. Only
         // an empty name therefore leaves size 0 and a light grey background.
         if(this.selectedColumnListPanel.getList().getModel().getSize() == 0) {
            this.selectedColumnListPanel.getList().setBackground(Color.LIGHT_GRAY);
         } else {
            this.selectedColumnListPanel.getList().setBackground(Color.WHITE);
         }
      }

   }

   /**
    * Each button reloads with useCache false, so it always asks the server and never reuses the
    * template cache.
    */
   public void actionPerformed(ActionEvent e) {
      String queryTemplate;
      if(e.getSource() == this.loadButton) {
         // The columns are reloaded even when the chooser was cancelled, using the unchanged name
         // in the field.
         this.loadQueryTemplate(this.columnProviderField.getText());
         this.loadColumns(this.columnProviderField.getText(), true, false);
      } else if(e.getSource() == this.refreshColumnListButton) {
         this.loadColumns(this.columnProviderField.getText(), true, false);
      } else if(e.getSource() == this.pasteFromBrowserButton) {
         // Only the first template selected in the file browser is used; with none selected, a
         // warning is shown and the field is left as it was.
         TemplateInfo[] selectedQueryTemplates = FileBrowser.getInstance().getSelectedQueryTemplates();
         if(selectedQueryTemplates != null && selectedQueryTemplates.length != 0) {
            queryTemplate = selectedQueryTemplates[0].getFullName();
            this.columnProviderField.setText(queryTemplate);

            this.loadColumns(queryTemplate, true, false);
         } else {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("NO_QUERY_SELECTED"));
         }
      }

   }

    @Override
    public Object getSelectedItem() {
        return selectedColumnListPanel.getList().getSelectedValue();
    }

    public Object[] getSelectedItems() {
       return this.selectedColumnListPanel.getList().getSelectedValues();
    }

   /**
    * Returns null unless the list hands back an array whose runtime type is DescribedItem[]; an
    * Object[] holding DescribedItems also gives null.
    */
   public DescribedItem[] getSelectedDescribedItems() {
      Object[] obj = this.selectedColumnListPanel.getList().getSelectedDescribedItems();
      if(obj instanceof DescribedItem[]) {
         return ((DescribedItem[])obj);
      } else {
         return null;
      }
   }

   public void setPickerLabel(String label) {
      this.columnProviderLabel.setText(label);
   }

   public void setPickerTextEditable(boolean val) {
      this.columnProviderField.setEditable(val);
   }

   /**
    * Hides only the Load and Paste buttons; the Refresh button and the exec checkbox keep their
    * visibility.
    */
   public void setButtonPanelVisible(boolean val) {
      this.loadButton.setVisible(val);
      this.pasteFromBrowserButton.setVisible(val);
   }

   /**
    * Copies every row of the model in list order, not only the selected ones.
    */
   public DescribedItem[] getAllDescribedItems() {
      List rows = this.selectedColumnsModel.getRows();
      return ((DescribedItem[])rows.toArray(new DescribedItem[0]));
   }

   public String getTargetClass() {
      return this.targetClass;
   }

   /**
    * The combo and the exec checkbox are shown only for the exact class "Transaction". Call this
    * before setDataProvider, which checks targetClass to decide whether to load output parameters.
    */
   public void setTargetClass(String targetClass) {
      this.targetClass = targetClass;
      boolean val = !StringUtil.isNullOrEmpty(targetClass) && targetClass.equals("Transaction");
      this.outputParamsBox.setVisible(val);
      this.execTrxBox.setVisible(val);
   }

   /**
    * Writes the user's combo choice and exec mode into the MDO definition. A String or
    * ColumnDescribedItem selection is reduced to its name; anything else becomes "*".
    */
   public void setupListeners(final MDODefinitionInfo info) {
      this.outputParamsBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Skips events caused by the panel's own refill of the combo.
            if(!enableListener)
                return;
            // Deselection events are ignored.
            if(e.getStateChange() == ItemEvent.SELECTED) {
               Object obj = outputParamsBox.getSelectedItem();
               String outputParameter = "*";
               if(obj instanceof String) {
                  outputParameter = (String)obj;
               } else if(obj instanceof ColumnDescribedItem) {
                  outputParameter = ((ColumnDescribedItem)obj).getValue();
               }

               info.getMdoDefinition().setTransactionOutputParameter(outputParameter);
               // Marks the definition info as changed so the new output parameter is counted as an
               // edit.
               info.setHasChanges(true);
            }

         }
      });
      this.execTrxBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Both SELECTED and DESELECTED are written to the definition.
            if(e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
               boolean val = execTrxBox.isSelected();
               info.getMdoDefinition().setTransactionAttributeMode(val);
            }

         }
      });
   }

   /**
    * Same wiring as the MDO version, but the values go into the KPI definition.
    */
   public void setupListeners(final KPIDefinitionInfo info) {
      this.outputParamsBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if(!enableListener)
                return ;
            if(e.getStateChange() == ItemEvent.SELECTED) {
               Object obj = outputParamsBox.getSelectedItem();
               String outputParameter = "*";
               if(obj instanceof String) {
                  outputParameter = (String)obj;
               } else if(obj instanceof ColumnDescribedItem) {
                  outputParameter = ((ColumnDescribedItem)obj).getValue();
               }

               info.getKPIDefinition().setTransactionOutputParameter(outputParameter);
               info.setHasChanges(true);
            }

         }
      });
      this.execTrxBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
               boolean val = execTrxBox.isSelected();
               info.getKPIDefinition().setTransactionAttributeMode(val);
            }

         }
      });
   }

   /**
    * Sets the class before the provider so the output combo is filled first, then restores the
    * stored output and exec mode. The provider field is made read-only. The duplicate-dropping
    * flag is read by finish when that step runs.
    */
   public void setupMDODefinition(MDODefinition def) {
      this.setTargetClass(def.getDataProviderClass());
      this.setDataProvider(def.getDataProvider(), null);
      this.setPickerTextEditable(false);
      this.outputParamsBox.setSelectedItem(def.getTransactionOutputParameter());
      this.execTrxBox.setSelected(def.getTransactionAttributeMode());
      this.isMDOorKPI = true;
   }

   /**
    * Passes the stored output parameter into setDataProvider, so it is restored when the combo had
    * no choice before the reload. For mode 1 with a transaction provider, the provider field is
    * hidden; in every case it is made read-only.
    */
   public void setupKPIDefinition(KPIDefinition def) {
      this.setTargetClass(def.getDataProviderClass());
      this.outputParamsBox.setSelectedItem(def.getTransactionOutputParameter());
       this.setDataProvider(def.getDataProvider(), def.getTransactionOutputParameter());
        if(def.getMode() == 1 && def.getDataProviderClass().equals("Transaction")) {
         this.columnProviderField.setVisible(false);
         this.setPickerTextEditable(false);
      } else {
         this.setPickerTextEditable(false);
      }

      this.execTrxBox.setSelected(def.isTransactionAttributeMode());
      this.isMDOorKPI = true;
   }

   /**
    * Returns the panel's visible widgets in a fixed tab order: field, combo, list, Load, Refresh,
    * Paste, exec box. Because the panel is not its own focus cycle root, the caller can merge this
    * list into a wider traversal.
    */
   public List<Component> setupFocusPolicy(Component before, Component after) {
      this.setFocusCycleRoot(false);
      List<Component> list = new ArrayList<>();
      if(this.columnProviderField.isVisible()) {
         list.add(this.columnProviderField);
      }

      if(this.outputParamsBox.isVisible()) {
         list.add(this.outputParamsBox);
      }

      if(this.selectedColumnListPanel.isVisible()) {
         list.add(this.selectedColumnListPanel.getList());
      }

      if(this.loadButton.isVisible()) {
         list.add(this.loadButton);
      }

      if(this.refreshColumnListButton.isVisible()) {
         list.add(this.refreshColumnListButton);
      }

      if(this.pasteFromBrowserButton.isVisible()) {
         list.add(this.pasteFromBrowserButton);
      }

      if(this.execTrxBox.isVisible()) {
         list.add(this.execTrxBox);
      }

      return list;
   }

   public WorkbenchListModel getSelectedColumnsModel() {
      return this.selectedColumnsModel;
   }

   /**
    * Replaces only the field; the list keeps showing its old model until finish next calls
    * setModel with this field.
    */
   public void setSelectedColumnsModel(WorkbenchListModel selectedColumnsModel) {
      this.selectedColumnsModel = selectedColumnsModel;
   }

   /**
    * Adds a listener to the provider field's document in addition to the template listeners
    * managed by populate.
    */
   public void addDocListenerToField(DocumentListener listener) {
      this.columnProviderField.getDocument().addDocumentListener(listener);
   }

   /**
    * Background loader for the column list. construct returns either a List of ColumnDescribedItem
    * or the Exception raised, and finish applies either one to the panel.
    */
   private class ColumnThreadWorker extends ThreadCreator {
      private String dataProviderName = "";
      private boolean useCache = true;

      public ColumnThreadWorker(String providerName, boolean useCache) {
         this.dataProviderName = providerName;
         this.useCache = useCache;
      }

      /**
       * The cache is used only when a template is present, useCache is true, the cached provider
       * name equals this name and the cached list is non-null. For example, with the cache holding
       * "Folder/Q1" and "Folder/Q1" requested from setDataProvider, no request is made.
       */
      public Object construct() {
         try {
            boolean reload = true;
            List<ColumnDescribedItem> results = null;
            // Reuse the columns cached on the template when the provider is unchanged
            if(QueryColumnPickerPanel.this.template != null && useCache) {
                String cachedQT = QueryColumnPickerPanel.this.template.getValue("CachedQueryTemplate");
               reload = StringUtil.isNullOrEmpty(cachedQT) || !cachedQT.equals(this.dataProviderName);
               if(!reload) {
                  results = (ArrayList)QueryColumnPickerPanel.this.template.getRawValue("CachedQueryTemplateColumns");
                  if(results == null) {
                     reload = true;
                  }
               }
            }

            if(reload) {
               // With no class or a template class, the columns come from the query column list.
               // Any other non-template class must be "Transaction", or an Exception is returned.
               if(!StringUtil.isNullOrEmpty(QueryColumnPickerPanel.this.targetClass) && !FileConstants.isTemplate(QueryColumnPickerPanel.this.targetClass)) {
                  if(!QueryColumnPickerPanel.this.targetClass.equals("Transaction")) {
                     throw new Exception("Invalid Class: "+QueryColumnPickerPanel.this.targetClass);
                  }

                  Object obj = QueryColumnPickerPanel.this.outputParamsBox.getSelectedItem();
                  String outputParameter = "*";
                  if(obj instanceof String) {
                     outputParameter = (String)obj;
                  } else if(obj instanceof ColumnDescribedItem) {
                     outputParameter = ((ColumnDescribedItem)obj).getValue();
                  }

                  // While the output combo still shows its loading placeholder, an empty list is
                  // returned instead of querying with that placeholder.
                  if(WorkbenchUtils.LOADING_CONSTANT.equals(outputParameter)) {
                     results = new ArrayList();
                  } else if(!outputParameter.equals("*") && QueryColumnPickerPanel.this.execTrxBox.isSelected()) {
                     results = ClientCatalogUtilities.GetExecTransactionOutputList(HostConnection.getServiceConnection(), this.dataProviderName, outputParameter);
                  } else {
                     results = ClientCatalogUtilities.GetSpecificTransactionOutput(HostConnection.getServiceConnection(), this.dataProviderName, outputParameter);
                  }
               } else {
                  results = ClientCatalogUtilities.GetQueryColumnList(this.dataProviderName);
               }
            }

            return results;
         } catch (Exception e) {
            return e;
         }
      }

      /**
       * Passes the result of get() to finish, which the inline path in loadColumns also calls
       * directly.
       */
      public void finished() {
         Object obj = this.get();
         this.finish(obj);
      }

      /**
       * A null result changes nothing. A List replaces the model contents and updates the cache
       * and the parameter. An Exception empties the list and shows an error dialog.
       */
      public void finish(Object obj) {
         if(obj != null) {
            if(obj instanceof List) {
               List consumer = (ArrayList)obj;

               if(consumer != null) {
                  QueryColumnPickerPanel.this.selectedColumnsModel.removeAll();
                  // The LinkedHashSet keeps first-seen order. For MDO or KPI definitions, columns
                  // [A, B, A] show as A, B; otherwise all three rows are shown.
                  LinkedHashSet uniqueColumns = new LinkedHashSet();
                  uniqueColumns.addAll(consumer);
                  Iterator i;
                  ColumnDescribedItem item;
                  if(isMDOorKPI) {
                     for(i = uniqueColumns.iterator(); i.hasNext(); QueryColumnPickerPanel.this.selectedColumnsModel.add(item)) {
                        item = (ColumnDescribedItem)i.next();
                     }
                  } else {
                     for(i = consumer.iterator(); i.hasNext(); QueryColumnPickerPanel.this.selectedColumnsModel.add(item)) {
                        item = (ColumnDescribedItem)i.next();
                     }
                  }
               }

                // Reassigns the model, since setSelectedColumnsModel may have replaced the field
                // after the list was built.
                QueryColumnPickerPanel.this.selectedColumnListPanel.getList().setModel(selectedColumnsModel);
               if(QueryColumnPickerPanel.this.template != null) {
                   // The full result list, before duplicates are dropped, is cached together with
                   // the provider name. A later useCache load of the same name then skips the
                   // server.
                   QueryColumnPickerPanel.this.template.setValue("CachedQueryTemplate", this.dataProviderName, true, false);
                   QueryColumnPickerPanel.this.template.setRawValue("CachedQueryTemplateColumns", consumer, true, false);
               }

               // Writes the shown column names into the template parameter, then restores the
               // template's earlier change flag, so this automatic update does not by itself mark
               // the template as edited.
               if(QueryColumnPickerPanel.this.queryParamColumns != null) {
                  boolean originalstate = QueryColumnPickerPanel.this.template.hasChanges();
                  QueryColumnPickerPanel.this.queryParamColumns.setValue(WorkbenchUtils.listToString(QueryColumnPickerPanel.this.selectedColumnListPanel.getList()));
                  QueryColumnPickerPanel.this.template.setHasChanges(originalstate);
               }
            } else if(obj instanceof Exception) {
                QueryColumnPickerPanel.this.selectedColumnsModel.removeAll();
                QueryColumnPickerPanel.this.selectedColumnListPanel.getList().setModel(selectedColumnsModel);
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception)obj);
            }
         }

      }
   }
}
