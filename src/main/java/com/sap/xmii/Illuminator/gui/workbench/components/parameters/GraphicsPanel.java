/*
 * Builds an image tag for the editor from a query template, a display template and their
 * parameters. Picking a template by typing and pressing Enter, by the Browse dialog, by the Remove
 * buttons or by a drop through refresh reloads the parameters of both templates into a sortable
 * three-column table. Each reload is followed by clearing changedParams, the list of edited rows.
 * On Insert, getProperties gathers the template paths, image size, content type and every edited
 * parameter, and renderGraphic turns them into an IMG tag that replaces the editor's selection.
 * The static chartType, set when a display template is chosen, picks the servlet path in that tag
 * and is shared by every instance of the panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.ParameterData;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Message;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.transaction.LayoutStatusBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

public class GraphicsPanel extends AbstractWizardPanel implements ActionListener, ListSelectionListener
{
  private ActionListener           parentComponent;
  private JTable parameterTable;
  private ParameterTableModel parameterTableModel;
  private JTextField               queryTemplateField;
  private JButton                  queryTemplateChooserButton;
  private JButton                  resetQueryButton;  
  private JTextField               displayTemplateField;
  private JButton                  resetDisplayButton;
  private JButton                  displayTemplateChooserButton;
  private JNumericTextField   imageWidthField;
  private JNumericTextField   imageHeightField;
  private JComboBox                imageFormatBox;
  private JButton                  insertButton;
  private JButton                  cancelButton;
  private JButton                  clearButton;
  private JButton                  helpButton;
  private JButton                  deleteButton;
  /**
   * The rows last handed to the table model, in the order of paramSet.
   */
  private List<ParameterData>  sParams;
  /**
   * Separately loaded copies of the same parameters with their template values, used by Delete and
   * Clear to restore a row; entries are found by equals.
   */
  private List<ParameterData>    originalParams;
  private List<ParameterData> displayParameters;
  private List<ParameterData> queryParameters;
  /**
   * Parameters the user has edited, in edit order. The renderer shows these rows in bold, and
   * getProperties puts only these into the tag.
   */
  private List<ParameterData>      changedParams = new ArrayList<ParameterData>();
  /**
   * A TreeSet, so a query and a display parameter that compare equal share one table row; both
   * sets are created on the first reload.
   */
  private TreeSet<ParameterData>   paramSet;
  private TreeSet<ParameterData>   originalParamSet;
  protected JPanel                 buttonPanel;
  
  /**
   * Static, so a display template chosen in one panel also decides the servlet URL for every other
   * instance. Null until a display template is picked.
   */
  private static String           chartType = null;

  /**
   * Used both to prefill the size fields and as the fallback when a size parses to 0.
   */
  public static final int DEFAULT_GIF_WIDTH = 640;
  public static final int DEFAULT_GIF_HEIGHT = 200;

  private final Color selectedForeground = new Color(0,102,0);
  
  public GraphicsPanel(ActionListener parentComponent,
                       WorkbenchSyntaxPanel workbenchSyntaxPanel)
  {
    super(workbenchSyntaxPanel);
    // Components must exist before layoutMainPanel adds them to the containers.
    createLayoutObjects();
    layoutMainPanel();
    this.parentComponent = parentComponent;
    setTitle(Workbench.getLocalizer().getLabel("XFLD_GRAPHICS"));
    setToolTipText(Workbench.getLocalizer().getLabel("XTOL_GRAPHICS"));
  }

  private void createLayoutObjects()
  {
    parameterTableModel = new ParameterTableModel();
    // Because the table is sorted through this decorator, view row numbers must be mapped with
    // modelIndex before looking up ParameterData.
    SortDecorator sorter = new SortDecorator(parameterTableModel);

    parameterTable = new JTable(){
       public Component prepareRenderer(TableCellRenderer renderer,int row,int column)
      {
        Component c = super.prepareRenderer(renderer, row, column);
        Font f = c.getFont();
        // The renderer has already run inside super.prepareRenderer, so the colour and font set
        // here override whatever ColumnColorRenderer chose.
        ParameterData data = parameterTableModel.getDataAt(sorter.modelIndex(row));
        // Edited rows show bold in dark green, all others plain black.
        if (changedParams.contains(data)){
          c.setForeground(selectedForeground);
          c.setFont(f.deriveFont(Font.BOLD));
        }
        else {
          c.setForeground(Color.black);
          c.setFont(f.deriveFont(Font.PLAIN));
        }
        return c;
      }     

    };
    // The accessible header name lists the names of columns 0 to 2; the table is assumed to have
    // exactly three columns, as layoutMainPanel also does.
    parameterTable.getTableHeader().getAccessibleContext().setAccessibleName(Workbench.
             getLocalizer().getLabel("XLBL_PARAMETERS") +Workbench.getLocalizer().getMessage("TABLE_COLUMNS_META_DATA")+parameterTableModel.getColumnName(0) + parameterTableModel.getColumnName(1)+parameterTableModel.getColumnName(2));

    // The decorator is set as the table's model, so parameterTable.getModel() returns the
    // SortDecorator that the casts further down rely on.
    sorter.installIntoTable(parameterTable);
    parameterTable.setModel(sorter);
    new DragSource().createDefaultDragGestureRecognizer(parameterTable, DnDConstants.ACTION_COPY, this);
    parameterTable.setDragEnabled(true);
    parameterTable.setRowSelectionAllowed(true);
    // Single selection keeps valueChanged dealing with one row at a time.
    parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    parameterTable.getSelectionModel().addListSelectionListener(this);
    parameterTable.setRowHeight(20);
    parameterTable.setAutoscrolls(true);
    parameterTable.setFocusable(true);
    parameterTable.setToolTipText(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
    parameterTable.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        // The accessible name is rebuilt on every focus gain, so its column and row counts match
        // the parameters currently loaded.
        parameterTable.getAccessibleContext().setAccessibleName(Workbench.
             getLocalizer().getLabel("XLBL_PARAMETERS") +Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA",new Object[]{Integer.valueOf(parameterTable.getModel().getColumnCount()),Integer.valueOf(parameterTable.getModel().getRowCount())}));

      }
      public void focusLost(FocusEvent e)
      {
      }
    });
    parameterTable.addKeyListener(new IntegrateWizardsKeyModel(parameterTable));
    // Pressing Enter in either template field fires actionPerformed, which reloads that template's
    // parameters.
    queryTemplateField = new WorkbenchTextField(20);
    queryTemplateField.addActionListener(this);
    // The drop target's template type tells refresh() which field to reload.
    queryTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.QUERY_TEMPLATE_TYPE));
    displayTemplateField = new WorkbenchTextField(20);
    displayTemplateField.addActionListener(this);
    displayTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.DISPLAY_TEMPLATE_TYPE));
    imageWidthField = new JNumericTextField(5);
    imageHeightField = new JNumericTextField(5);
    // The selected MIME type is sent as the Content-Type property of the tag.
    imageFormatBox = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);

    queryTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
    queryTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
    queryTemplateChooserButton.addActionListener(this);
    
    displayTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
    displayTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
    displayTemplateChooserButton.addActionListener(this);

     resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
     resetQueryButton.addActionListener(this);
     resetQueryButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));

     resetDisplayButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
     resetDisplayButton.addActionListener(this);
     resetDisplayButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));

    insertButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT"));
    insertButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_INSERT"));
    insertButton.addActionListener(this);
 
    cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
    cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CANCEL"));
    cancelButton.addActionListener(this);
    helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
    helpButton.addActionListener(this);
    helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));
 
    deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
    deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_DELETE"));
    deleteButton.addActionListener(this);
   
    clearButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
    clearButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CLEAR"));
    clearButton.addActionListener(this);
      
  }
  
  /**
   * Used when an i5Chart display template is chosen. The template fields' Browse and Remove
   * buttons and the query field stay enabled, so picking another display template through Browse
   * turns everything back on.
   */
  private void disableLayoutObjects() {
    parameterTable.setEnabled(false); 
    insertButton.setEnabled(false);
    clearButton.setEnabled(false);
    cancelButton.setEnabled(false);
    deleteButton.setEnabled(false);
    helpButton.setEnabled(false);
    displayTemplateField.setEnabled(false);
    imageFormatBox.setEnabled(false);
    imageWidthField.setEnabled(false);
    imageHeightField.setEnabled(false);
  }
  
  private void enableLayoutObjects() {
    parameterTable.setEnabled(true); 
    insertButton.setEnabled(true);
    clearButton.setEnabled(true);
    cancelButton.setEnabled(true);
    deleteButton.setEnabled(true);
    helpButton.setEnabled(true);
    displayTemplateField.setEnabled(true);
    imageFormatBox.setEnabled(true);
    imageWidthField.setEnabled(true);
    imageHeightField.setEnabled(true);
  }
  
  /**
   * Drops the edited query parameters when isQuery is true, otherwise the edited display
   * parameters. The index steps back after each removal so the element that moved into its place
   * is not skipped. For example, with [q1, d1, q2] and isQuery true, q1 is removed, d1 is checked
   * at index 0 and kept, and q2 is removed at index 1.
   */
  public void removeQueryParams(boolean isQuery) {
    for (int i=0; i<changedParams.size(); i++){
      ParameterData p = changedParams.get(i);
      if (isQuery && p.isQuery()) {
        changedParams.remove(p);
        i--;
      }
      else if (!isQuery && p.isDisplay()) {
        changedParams.remove(p);
        i--;
      }
    }
  }
  
  /**
   * Dispatches on the event source. Every path that reloads parameters then starts a new, empty
   * changedParams, so no row stays marked as edited.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == queryTemplateField)
    {
      setQueryParams();
      changedParams = new ArrayList<ParameterData>(); 
    }
    else if (e.getSource() == queryTemplateChooserButton)
    {
      // Opens the chooser at the current path, filtered to query templates.
      TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),
                                                                 queryTemplateField.getText(),
                                                                 "Query",
                                                                 false);
      dialog.show();
      if (dialog.wasOKPressed())
      {
        queryTemplateField.setText(dialog.getSelectedFullPath());
        setQueryParams();
        changedParams = new ArrayList<ParameterData>();
      }
    } 
    else if (e.getSource() == displayTemplateField)
    {
      setDisplayParams();
      changedParams = new ArrayList<ParameterData>(); 
      // Looks up the typed path in the content browser's tree. chartType changes only when the
      // node holds a TemplateInfo; otherwise it keeps its previous value.
      String fileName = displayTemplateField.getText();
      WorkbenchHandle tempFileHandle = new WorkbenchFolder(fileName);
      DefaultMutableTreeNode node =  ContentFileBrowser.getInstance().getFileTreeModel().getNode(tempFileHandle);
      if ( node != null && node.getUserObject() instanceof AbstractFileInfo){
        tempFileHandle = (AbstractFileInfo)node.getUserObject();
        if (tempFileHandle instanceof TemplateInfo) 
          chartType = ((TemplateInfo)tempFileHandle).getSubType();
      }
    }
    else if (e.getSource() == displayTemplateChooserButton)
    {
      TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),
                                                                 displayTemplateField.getText(),
                                                                 "Display",
                                                                 false);
      dialog.show();
      // An empty status message is appended whether or not OK is pressed.
      Message mMsg = LayoutStatusBar.createMessage("", "", false);
      WorkbenchFrame.getStatusBar().appendText(mMsg);
      if (dialog.wasOKPressed())
      {
        // Re-enables the controls in case the previous pick was an i5Chart and left them disabled.
        enableLayoutObjects();
        displayTemplateField.setBackground(Color.WHITE);
        displayTemplateField.setText(dialog.getSelectedFullPath());
        setDisplayParams();
        changedParams = new ArrayList<ParameterData>();
        chartType = dialog.getTemplateType();
        // For example, if the dialog reports "i5Chart", a status message is shown and the table,
        // Insert and size fields are disabled, so no tag can be inserted for that template.
        if (chartType.equalsIgnoreCase("i5Chart"))
        {
           String imgMsg = Workbench.getLocalizer().getMessage("I5CHART_IMG_GENERATION"); 
           Message iMsg = LayoutStatusBar.createMessage(imgMsg, "", false);
           WorkbenchFrame.getStatusBar().appendText(iMsg);
           disableLayoutObjects();
        }
      }
     
    } 
    else if (e.getSource() == resetQueryButton) {
       // setText(null) empties the field, so the reload finds no query template and keeps only the
       // display parameters.
       queryTemplateField.setText(null);
       setQueryParams();
       changedParams = new ArrayList<ParameterData>();
    }
    else if (e.getSource() == resetDisplayButton) {
       displayTemplateField.setText(null);
       setDisplayParams();
       changedParams = new ArrayList<ParameterData>();
    }

    else if (e.getSource() == insertButton)
    {
      // panel comes from the superclass; the tag replaces whatever is selected in its editor, or
      // is inserted at the caret.
      Properties pGraphicProperties = getProperties();
      String graphicsText = renderGraphic(pGraphicProperties).toString();
      panel.getEditor().replaceSelection(graphicsText);
    }
    else if (e.getSource() == cancelButton)
    {
      clearSelection();
    }
    else if (e.getSource() == deleteButton)
    {  
       // Nothing is reset when no row is selected. The original value is found by equality in
       // originalParams and written back into column 1 of the selected row.
       int indexOfSelectedRow = parameterTable.getSelectedRow();
       if (indexOfSelectedRow < 0)
         return;
       // Converts the view row to the model row, because the table may be sorted differently from
       // the model.
       indexOfSelectedRow = ((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow);
       ParameterData paramData =  parameterTableModel.getDataAt(indexOfSelectedRow);
       int index = changedParams.indexOf(paramData);
       if (index > -1)
         changedParams.remove(index);
        ParameterData originalData = originalParams.get(originalParams.indexOf(paramData));
        // Column 1 holds the parameter value.
        parameterTableModel.setValueAt(originalData.getParamValue(),indexOfSelectedRow,1); 
    }
    else if (e.getSource() == helpButton)
    {

      // Help is opened only when a service connection exists; otherwise the button does nothing.
      if (HostConnection.getServiceConnection() != null)
      {

        HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_general");
      }
    }
    else if (e.getSource() == clearButton)
    {
      // The position in originalParams is used directly as the model row. This works because
      // originalParams and sParams are both built from TreeSets with the same ordering over the
      // same parameters, so index n names the same parameter in both.
      for (int i=0; i<changedParams.size(); i++)
      {
        ParameterData paramData =  changedParams.get(i);
        int index = originalParams.indexOf(paramData);
        ParameterData originalData = originalParams.get(index);
        parameterTableModel.setValueAt(originalData.getParamValue(),index,1);
      }
      changedParams = new ArrayList<ParameterData>();
    }

  }

  /**
   * Resets both template fields, the table, the size fields and the edits. chartType and the
   * chosen image format keep their values.
   */
  public void clearSelection()
  {
    queryTemplateField.setText(null);
    displayTemplateField.setText(null);
    parameterTableModel.removeAll();
    imageWidthField.setText(DEFAULT_GIF_WIDTH);
    imageHeightField.setText(DEFAULT_GIF_HEIGHT);
    changedParams = new ArrayList<ParameterData>();
  }

  private Properties getProperties()
  {
    Properties p = new Properties();
    p.put("QueryTemplate", queryTemplateField.getText());
    p.put("DisplayTemplate", displayTemplateField.getText());
   
    // Grouping commas are stripped and written back into the field, so "1,024" becomes "1024"
    // before it is stored.
    imageWidthField.setText(imageWidthField.getText().replaceAll(",", ""));
    p.put("Width", imageWidthField.getText());
    imageHeightField.setText(imageHeightField.getText().replaceAll(",", ""));
    p.put("Height", imageHeightField.getText());
    p.put("Content-Type", imageFormatBox.getSelectedItem());

    ParameterData paramData;

    int numOfParams = changedParams.size();

    // Edited parameters are added after the fixed keys, so an edited parameter named like one of
    // them, such as Width, replaces that key's value.
    for (int i = 0; i < numOfParams; i++)
    {
      paramData = changedParams.get(i);
      p.put(paramData.getParamName(),paramData.getParamValue());
    }
    return p;
  }

  /**
   * Builds three rows. Row 0 holds the image format and size panel beside the template fields, row
   * 1 holds the parameter table across both columns, and row 2 holds the buttons under column 1.
   */
  private void layoutMainPanel()
  {
    JPanel templateDetailsPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5,5,5,5);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = 0;

    templateDetailsPanel.add(Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", queryTemplateField), c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    templateDetailsPanel.add(queryTemplateField, c);
 
    JPanel resetPanel = new JPanel(new GridBagLayout());
   GridBagConstraints f = new GridBagConstraints();
    f.anchor = GridBagConstraints.FIRST_LINE_START;
    f.insets = new Insets(0,0,0,5);
    
    resetPanel.add(queryTemplateChooserButton,f);
    resetPanel.add(resetQueryButton,f);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    templateDetailsPanel.add(resetPanel, c);

    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridx = GridBagConstraints.RELATIVE;
    // gridy started at 0, so this moves the display template controls to row 1 of the template
    // panel.
    c.gridy++;

    templateDetailsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE", displayTemplateField), c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    templateDetailsPanel.add(displayTemplateField, c);

    JPanel displayResetPanel = new JPanel(new GridBagLayout());
    
   
    f = new GridBagConstraints();
    f.anchor = GridBagConstraints.FIRST_LINE_START;
    f.insets = new Insets(0,0,0,5);
 
    displayResetPanel.add(displayTemplateChooserButton,f);
    displayResetPanel.add(resetDisplayButton,f);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    templateDetailsPanel.add(displayResetPanel, c);
   
    JPanel tablePanel = new JPanel();

    tablePanel.setLayout(new GridBagLayout());

    GridBagConstraints bc = new GridBagConstraints();
    bc.anchor = GridBagConstraints.CENTER;
    bc.weightx = 1.0;
    bc.weighty = 0.0;
    bc.gridy = 0;
    bc.gridx = GridBagConstraints.RELATIVE;
    bc.fill = GridBagConstraints.HORIZONTAL;
    JLabel paramLabel = new JLabel(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
    paramLabel.setOpaque(true);
    paramLabel.setBackground(Color.lightGray);
    paramLabel.setFont(new Font(null, Font.BOLD, 12));
    tablePanel.add(paramLabel, bc);
    JScrollPane pane = new JScrollPane(parameterTable);
    pane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // Sets the renderer on all three columns. The prepareRenderer override still has the final say
    // on colour and font.
    for (int i=0; i<3; i++) {
      parameterTable.getColumnModel().getColumn(i)
                    .setCellRenderer(new ColumnColorRenderer());
    }

    pane.setPreferredSize(new Dimension(400, 100));

    // Preferred widths are 100, 250 and 50 pixels for columns 0, 1 and 2, with the value column
    // (1) the widest.
    TableColumn col = parameterTable.getColumnModel().getColumn(0);
    int width = 100;

    col.setPreferredWidth(width);

    col = parameterTable.getColumnModel().getColumn(1);

    width = 250;

    col.setPreferredWidth(width);

    col = parameterTable.getColumnModel().getColumn(2);

    width = 50;

    col.setPreferredWidth(width);
   
    bc.gridy++;
    bc.weightx = 1.0;
    bc.weighty = 0.0;
    // Extra internal height, so the table shows several rows despite weighty 0.
    bc.ipady = 90;
    bc.gridx = GridBagConstraints.RELATIVE;
    bc.fill = GridBagConstraints.HORIZONTAL;
    tablePanel.add(pane, bc);

    JPanel imagePanel = new JPanel(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();
    d.insets = new Insets(5,5,5,5);
    d.gridy = 0;
    d.gridx = GridBagConstraints.RELATIVE;
    d.fill = GridBagConstraints.HORIZONTAL;
    d.anchor = GridBagConstraints.FIRST_LINE_START;
    d.weightx = 0;
    imagePanel.add(Workbench.getLocalizer().getJLabel("XGRP_IMAGE_FORMAT", imageFormatBox), d);
    d.weightx = 1.0;
    d.ipadx = 28;
    imagePanel.add(imageFormatBox, d);

    JPanel appletParametersPanel = new JPanel();
    appletParametersPanel.setLayout(new GridBagLayout());

    GridBagConstraints b = new GridBagConstraints();
    b.anchor = GridBagConstraints.FIRST_LINE_START;

    b.weightx = 1;
    JPanel widthPanel =  new JPanel();
    widthPanel.setLayout(new GridLayout());
    widthPanel.add(Workbench.getLocalizer().getJLabel("XFLD_WIDTH", imageWidthField));
    // The size fields start at the 640 by 200 defaults.
    imageWidthField.setText(DEFAULT_GIF_WIDTH);
    widthPanel.add(imageWidthField);

    JPanel heightPanel = new JPanel();
    heightPanel.setLayout(new GridLayout());
    heightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_HEIGHT", imageHeightField));
    imageHeightField.setText(DEFAULT_GIF_HEIGHT);
    heightPanel.add(imageHeightField);
   
    appletParametersPanel.add(widthPanel,b);
    appletParametersPanel.add(heightPanel,b);
    d.gridx = GridBagConstraints.RELATIVE;
    // d.gridy was 0, so the size panel goes on row 1 of the image panel and spans both of its
    // columns.
    d.gridy++;
    d.gridwidth =2;
    d.weighty = 1.0;
    
    imagePanel.add(appletParametersPanel, d);

    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = new Insets(5,0,5,0);  
    e.gridwidth = 1;
    e.fill = GridBagConstraints.VERTICAL;
    e.weightx = 1.0;
    e.weighty = 0.0;
    e.ipadx = 100;
    e.anchor = GridBagConstraints.FIRST_LINE_START;
    e.gridx = GridBagConstraints.RELATIVE;
    // e.gridy starts as GridBagConstraints.RELATIVE, which is -1, so this increment puts the image
    // panel on row 0.
    e.gridy++;
    mainPanel.add(imagePanel, e); 

    e.gridwidth = 1;
    e.fill = GridBagConstraints.HORIZONTAL;
    e.gridx = GridBagConstraints.RELATIVE;
    e.weightx = 1.0;
    e.ipadx = 80;
    mainPanel.add(templateDetailsPanel, e);

    e.gridy++;
    e.gridwidth = 2;   
    e.fill = GridBagConstraints.HORIZONTAL;
    e.gridx = GridBagConstraints.RELATIVE;
    e.ipadx = 80;

    mainPanel.add(tablePanel, e);
    e.fill = GridBagConstraints.HORIZONTAL;
    e.ipady = 0;
    e.weighty = 1.0;
    e.anchor = GridBagConstraints.LAST_LINE_END;
    e.insets = new Insets(10,0,10,0);
    e.gridx = 1; 
    e.gridwidth = 2; 
    e.gridy = 2;
    d.weightx = 1.0;
    buttonPanel = layoutGenerateButtonPanel();
    // Tabbing past the table's scroll bar moves focus on to the buttons
    pane.getVerticalScrollBar().addFocusListener(new FocusListener(){
      public void focusGained(FocusEvent e)
      {
        buttonPanel.requestFocusInWindow();
      }
      public void focusLost(FocusEvent e)
      {
      }
    });
    mainPanel.add(buttonPanel, e);



    // A 1x1 GridLayout makes mainPanel fill the whole wizard panel.
    setLayout(new GridLayout(1, 1));
    add(mainPanel);
  }

  /**
   * Insert alone has weightx 1 and is anchored to the end of its cell, so it takes up the extra
   * width and all five buttons sit together at the right.
   */
  private JPanel layoutGenerateButtonPanel()
  {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();

    d.anchor = GridBagConstraints.LAST_LINE_END;
    d.weightx = 1.0;
    d.insets = new Insets(0,0,0,5);
    buttonPanel.add(insertButton,d);

    d.weightx = 0.0;
    d.insets = new Insets(0,5,0,5);
    buttonPanel.add(deleteButton,d);

    d.weightx = 0.0;
    d.insets = new Insets(0,5,0,5);
    buttonPanel.add(clearButton,d);

    d.weightx = 0.0;
    d.insets = new Insets(0,5,0,10);
    buttonPanel.add(cancelButton,d);

    d.weightx = 0.0;
    d.insets = new Insets(0,5,0,10);
    buttonPanel.add(helpButton,d);


    return buttonPanel;

  }
  /**
   * Static, so it reads the shared chartType rather than anything from a particular panel. A
   * missing content type falls back to image/gif, and a width or height that parses to 0 falls
   * back to 640 or 200.
   */
  private static StringBuffer renderGraphic(Properties pGraphicProperties)
  {
    String strContentType = pGraphicProperties.getProperty("Content-Type");
    String strWidth = pGraphicProperties.getProperty("Width");
    String strHeight = pGraphicProperties.getProperty("Height");
    StringBuffer graphicBuffer = new StringBuffer();
    if (strContentType == null)
    {
      strContentType = "image/gif";
    }
    int nWidth = LHUtilFunctions.parseIntegerValue(strWidth);
    if (nWidth == 0)
    {
      nWidth = DEFAULT_GIF_WIDTH;
    }
    int nHeight = LHUtilFunctions.parseIntegerValue(strHeight);
    if (nHeight == 0)
    {
      nHeight = DEFAULT_GIF_HEIGHT;
    }
    // The servlet path comes from chartType. "iSPCChart" gives /XMII/SPCChartServlet, "iChart"
    // gives /XMII/ChartServlet, and null or any other value leaves /XMII.
    String url = "/XMII";
  if (chartType != null){
    if (chartType.equals("iSPCChart")){
      url += "/SPCChartServlet";
    }
    else if (chartType.equals("iChart")){
      url += "/ChartServlet";
    }
  }
    graphicBuffer.append("<IMG SRC=\"" + url + "?");

    boolean bFirstParam = true;

    // Properties is a Hashtable, so the pairs come out in hash order, not the order getProperties
    // added them.
    Enumeration e = pGraphicProperties.propertyNames();

    while (e.hasMoreElements())
    {
      String strParamName = (String) e.nextElement();
      // These keys are matched without regard to case and left out of the query string;
      // getProperties only adds them if an edited parameter has such a name.
      if ( strParamName.equalsIgnoreCase("Applet") || strParamName.equalsIgnoreCase("ObjectTemplate") ||
               strParamName.equalsIgnoreCase("SSI"))
        continue;

      // Pairs are joined with & and no separator comes before the first one. Names are written as
      // they are, while values are URL-encoded.
      if (!bFirstParam)
      {
        graphicBuffer.append("&");
      } else
      {
        bFirstParam = false;
      }
      String strParamValue = IllumWebUtil.urlEncode(
        pGraphicProperties.getProperty(strParamName));
      graphicBuffer.append(strParamName + "=" + strParamValue);
    }
    // Width and height appear both in the query string and as IMG attributes. The attributes use
    // the fallback values, but the query string does not.
    graphicBuffer.append( "\" HEIGHT=\"" + nHeight + "\" WIDTH=\"" + nWidth + "\">");
    return graphicBuffer;
  }

  /**
   * A row counts as edited only when the row whose selection changed is the one being edited. The
   * edited parameter is moved to the end of changedParams so it appears once. Either end of the
   * event's range is used, whichever is the row being edited.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Ignores the intermediate events of a selection still in progress.
    if (e.getValueIsAdjusting())
    {
      return;
    }

    if (e.getSource() == parameterTable.getSelectionModel() && parameterTable.getRowSelectionAllowed())
    {

      // getEditingRow is -1 when no cell is being edited, so then neither end matches and nothing
      // is recorded. For example, while row 3 is edited, a move from 3 to 5 has first index 3 and
      // records row 3, and a move from 1 to 3 uses the last index 3 and records it too.
      int indexOfSelectedRow = (parameterTable.getEditingRow() == e.getFirstIndex()) ? e.getFirstIndex() : e.getLastIndex();
      if (indexOfSelectedRow == parameterTable.getEditingRow())
      {
        // The stored object is the table model's own row object, so values committed to that row
        // later are the ones getProperties reads.
        ParameterData paramData =  parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow));
        int index = changedParams.indexOf(paramData);
        if (index > -1)
          changedParams.remove(index);
        changedParams.add(paramData);
      }
    }

  }
 
  /**
   * Both templates are reloaded. Each template is loaded twice, once for the editable rows and
   * once for the originals, so editing a row cannot change its restore value.
   */
  private void setQueryParams()
  {
    if (paramSet == null) {
      paramSet = new TreeSet<ParameterData>();
      originalParamSet = new TreeSet<ParameterData>();
    }
    paramSet.clear();
    originalParamSet.clear();
    List<ParameterData> originalqueryParameters=null;
    // A null or empty query path drops all query parameters.
    if (queryTemplateField.getText() != null && !queryTemplateField.getText().equals("")){ 
      queryParameters =
      IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                         queryTemplateField.getText(),
                                                         "Query");
      originalqueryParameters =
      IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                        queryTemplateField.getText(),
                                                        "Query");
      
      paramSet.addAll(queryParameters);
    }
    else
      queryParameters = originalqueryParameters = null;
    if (displayTemplateField.getText() != null && !displayTemplateField.getText().equals("")) {
      displayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                           displayTemplateField.getText(),
                                                           "Display");
      // Values the user edited for display parameters are copied, matched by equals, into the
      // freshly loaded display list, so those edits still show after a query reload.
      for (int i=0; i<changedParams.size(); i++){
       ParameterData p = changedParams.get(i);
       if (displayParameters.contains(p)){ //display parameters
         int index = displayParameters.indexOf(p);
         ParameterData pData = displayParameters.get(index);
         pData.setParamValue(p.getParamValue());
       }
      }
      List<ParameterData> originalDisplayParameters =
      IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                         displayTemplateField.getText(),
                                                         "Display");

      // TreeSet.addAll keeps an element already present, so where a query and a display parameter
      // compare equal, the query copy added first is the one shown.
      paramSet.addAll(displayParameters);
      originalParamSet.addAll(originalDisplayParameters);
    }
    if (originalqueryParameters != null)
      originalParamSet.addAll(originalqueryParameters);

    sParams = new ArrayList<ParameterData>(paramSet);
    originalParams = new ArrayList<ParameterData>(originalParamSet); 
    parameterTableModel.addData(sParams);
  }
  
  /**
   * Mirrors setQueryParams with the roles swapped: the display template is loaded first, and
   * edited query values are carried into the reloaded query list.
   */
  private void setDisplayParams()
  {
    if (paramSet == null) {
      paramSet = new TreeSet<ParameterData>();
      originalParamSet = new TreeSet<ParameterData>();
    }
    paramSet.clear();
    originalParamSet.clear();
    List<ParameterData> originalDisplayParameters =null;
    if (displayTemplateField.getText() != null && !displayTemplateField.getText().equals(""))
    {
      displayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                           displayTemplateField.getText(),
                                                           "Display");

      originalDisplayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                           displayTemplateField.getText(),
                                                           "Display");
     
      // Here the display copy is added first, so it wins over an equal query parameter.
      paramSet.addAll(displayParameters);
    }
    else
      displayParameters = originalDisplayParameters = null;
    if (queryTemplateField.getText() != null && !queryTemplateField.getText().equals("")){
      queryParameters =
      IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                         queryTemplateField.getText(),
                                                         "Query");
      for (int i=0; i<changedParams.size(); i++){
       ParameterData p = changedParams.get(i);
       if (queryParameters.contains(p)){
         int index = queryParameters.indexOf(p);
         ParameterData pData = queryParameters.get(index);
         pData.setParamValue(p.getParamValue());
       }
      } 
      
      List<ParameterData> originalqueryParameters =
      IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),
                                                         queryTemplateField.getText(),
                                                         "Query");
      paramSet.addAll(queryParameters);
      originalParamSet.addAll(originalqueryParameters);
    }
    if (originalDisplayParameters != null)
      originalParamSet.addAll(originalDisplayParameters);
    
    sParams = new ArrayList<ParameterData>(paramSet);
    originalParams = new ArrayList<ParameterData>(originalParamSet);
    parameterTableModel.addData(sParams);
  }
  

  /**
   * Returns "&name=value" for the selected row, with the value not encoded, or an empty string
   * when no row is selected.
   */
  public String renderTag() {
    ParameterData rowData;
    StringBuffer appletBuffer = new StringBuffer();

    int row = parameterTable.getSelectedRow();
    if (row > -1){
      rowData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(row));
      appletBuffer.append("&" + rowData.getParamName() + "=" + rowData.getParamValue());
    }
    return appletBuffer.toString();
  }
  /**
   * templateType uses the same codes as the drop targets: QUERY_TEMPLATE_TYPE sets the query
   * template, DISPLAY_TEMPLATE_TYPE the display template, and any other value does nothing.
   * Display changes also update chartType, in the same way as pressing Enter in the field.
   */
  public void refresh(int templateType,String fieldText)
    {
      if (IFileInfo.QUERY_TEMPLATE_TYPE == templateType)
      {
        queryTemplateField.setText(fieldText);
        setQueryParams();
        // Starts a new, empty edit list, as the Enter and Browse paths do.
        changedParams = new ArrayList<ParameterData>();
      } else if (IFileInfo.DISPLAY_TEMPLATE_TYPE == templateType)
      {
        displayTemplateField.setText(fieldText);
        setDisplayParams();
        changedParams = new ArrayList<ParameterData>();
        String fileName = displayTemplateField.getText();
        WorkbenchHandle tempFileHandle = new WorkbenchFolder(fileName);
        DefaultMutableTreeNode node =  ContentFileBrowser.getInstance().getFileTreeModel().getNode(tempFileHandle);
        if ( node != null && node.getUserObject() instanceof AbstractFileInfo){
          tempFileHandle = (AbstractFileInfo)node.getUserObject();
          if (tempFileHandle instanceof TemplateInfo)
            chartType = ((TemplateInfo)tempFileHandle).getSubType();
        }
      }
    }
}
