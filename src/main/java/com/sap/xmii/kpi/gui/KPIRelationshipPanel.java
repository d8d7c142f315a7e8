/*
 * Shows a KPI's dependency neighbourhood as up to three single-column, read-only tables laid side
 * by side: KPIs the current one uses (composite KPIs only), the current KPI itself, and KPIs that
 * use it. The constructor takes the file open in the workbench, fills usedKPIList and usingKPIList
 * from server queries, then lays out the tables. The lists must be filled before layoutObjects
 * runs, because an empty list suppresses its table. paint then draws connector lines between the
 * center table and whichever side tables exist.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * KPI Relationship custom panel
 */
public class KPIRelationshipPanel extends AbstractCustomPanel {
  
  private static final long serialVersionUID = 5483125314938149589L;

  private JTable leftTable = null;
  private JTable rightTable = null;
  private JTable centerTable = null;
  /**
   * Reused for each table in turn; after layoutObjects it refers to the using-KPI table's model.
   */
  private DefaultTableModel model = null;
  KPIDefinitionInfo definitionInfo;
  KPIDefinition definition;
  /**
   * Resolved paths of the KPIs listed in this definition.
   */
  List<String> usedKPIList = new ArrayList<String>();
  /**
   * Names returned by the file index search for the current path, minus the entry matching the
   * data provider.
   */
  List<String> usingKPIList = new ArrayList<String>();
  
  /**
   * The left and right panes stay null when their list is empty (and the left one also when the
   * KPI is not composite); paint checks them to decide which connectors to draw.
   */
  JScrollPane leftScrollPane = null;
  JScrollPane centerScrollPane = null;
  JScrollPane rightScrollPane = null;
  
  
  /**
   * Builds the panel for the KPI of the currently open file.
   */
  public KPIRelationshipPanel() {
    super();

    // Requires the current file to be a KPI definition; any other file type fails this cast.
    definitionInfo = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
    definition = definitionInfo.getKPIDefinition();
    
    this.getListOfUsedKPIs();
    this.getListOfUsingKPIs();
    layoutObjects();
  }

  protected void createLayoutObjects() {
  }

  protected void layoutObjects() {
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // Starting at -5 lets each block add 5 first, so composite KPIs place tables at columns 0, 5
    // and 10 on row 0, and base KPIs at columns 0 and 5.
    c.gridx = -5;
    c.gridy = -5;

    // Used KPI Table Design (continuous mode only)
    if(definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE){
      c.gridx = c.gridx + 5;
      c.gridy = c.gridy + 5;
      
      model = new DefaultTableModel() {
        public Class<?> getColumnClass(int columnIndex) {
          // assume all columns contain text
          return JTextField.class;
        }
        
        public boolean isCellEditable(int row, int column) {
            return false;
        }
      };
      // setTableData on an empty array gives a zero-row data vector, so the table starts with only
      // the localized header and rows are added from the list.
      model.setDataVector(this.setTableData(new Object[] {}), new Object[] { Workbench.getLocalizer().getLabel("XCOL_USED_KPI") });
      for(String kpiName : usedKPIList){
        model.addRow(new Object[] { kpiName });
      }
      
      leftTable = new JTable(model);
      leftTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      leftTable.setAutoscrolls(false);
      leftTable.getColumnModel().getColumn(0).setPreferredWidth(210);
      leftTable.setDragEnabled(false);
      leftTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      c.gridwidth = 1;
      c.insets = ActionUtilities.standardSquareInsets;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;

      // With no used KPIs the table is built but never added, leaving leftScrollPane null.
      if(usedKPIList.size() > 0) {
        leftScrollPane = new JScrollPane(leftTable,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        leftScrollPane.setAutoscrolls(false);
        leftScrollPane.setPreferredSize(new Dimension(210, 104));
        
        add(leftScrollPane, c);
      }
      // Undoes the row offset so every table shares row 0.
      c.gridy = c.gridy - 5;
    }

    // Current KPI Table Design
    c.gridx = c.gridx + 5;
    c.gridy = c.gridy + 5;

    model = new DefaultTableModel() {
      public Class<?> getColumnClass(int columnIndex) {
        // assume all columns contain text
        return JTextField.class;
      }
      
      public boolean isCellEditable(int row, int column) {
          return false;
      }
    };
    
    model.setDataVector(this.setTableData(new Object[] {}), new Object[] { Workbench.getLocalizer().getLabel("XCOL_CURRENT_KPI") });
    
    // The center row shows the full path plus the extension for the KPI's mode; any other mode
    // leaves the table empty.
    if(definition.getMode() == KPIConstants.BASE_KPI_MODE){
      model.addRow(new Object[] { definitionInfo.getFullPath() + "." + "kpib" });
    }
    
    else if(definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE){
      model.addRow(new Object[] { definitionInfo.getFullPath() + "." + "kpic" });
    }

    centerTable = new JTable(model);
    centerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    centerTable.setAutoscrolls(false);
    centerTable.setPreferredSize(new Dimension(210, 100));
    centerTable.setDragEnabled(false);
    centerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    centerScrollPane = new JScrollPane(centerTable,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    centerScrollPane.setAutoscrolls(false);
    centerScrollPane.setPreferredSize(new Dimension(210, 100));
    // Named after the file name of the open definition.
    centerScrollPane.setName(definitionInfo.getFileName());
    c.gridwidth = 1;
    c.insets = ActionUtilities.standardSquareInsets;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;

    add(centerScrollPane, c);
    c.gridy = c.gridy - 5;

    // using KPI Table Design
    c.gridx = c.gridx + 5;
    c.gridy = c.gridy + 5;

    model = new DefaultTableModel() {
      public Class<?> getColumnClass(int columnIndex) {
        // assume all columns contain text
        return JTextField.class;
      }
      
      public boolean isCellEditable(int row, int column) {
          return false;
      }
    };
    
    model.setDataVector(this.setTableData(new Object[] {}), new Object[] { Workbench.getLocalizer().getLabel("XCOL_USING_KPI") });
    for(String usingKpiName : usingKPIList){
      model.addRow(new Object[] { usingKpiName });
    }
    rightTable = new JTable(model);
    rightTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    rightTable.setAutoscrolls(false);
    rightTable.getColumnModel().getColumn(0).setPreferredWidth(210);
    rightTable.setDragEnabled(false);
    rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    c.gridwidth = 1;
    c.insets = ActionUtilities.standardSquareInsets;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;

    // With no using KPIs the table is never added, leaving rightScrollPane null and suppressing
    // the right connector.
    if(usingKPIList.size() > 0) {
      rightScrollPane = new JScrollPane(rightTable,
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      rightScrollPane.setAutoscrolls(false);
      rightScrollPane.setPreferredSize(new Dimension(210, 100));
      
      add(rightScrollPane, c);
    }
  }

  public void populate(ICategory parent, IFileInfo fileInfo) {

  }

  public void setupTemplateUpdaters() {

  }
  
  /**
   * Lines are drawn after super.paint so they appear on top of the child components.
   */
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2d = (Graphics2D)g;
    
    int sourceX = 0;
    int sourceY = 0;
    int destX = 0;
    int destY = 0;
      
    // left scroll pane to center scroll pane
    if(null != leftScrollPane) {
      sourceX = (int)leftScrollPane.getBounds().getMaxX();
      // maxY minus half the height is the pane's vertical midpoint; for example, bounds y=10 and
      // height 104 give 114-52=62, so each line runs from one pane's right-edge midpoint to the
      // next pane's left-edge midpoint.
      sourceY = (int)(leftScrollPane.getBounds().getMaxY() - leftScrollPane.getHeight()/2);
      destX = (int)centerScrollPane.getBounds().getMinX();
      destY = (int)(centerScrollPane.getBounds().getMaxY() - centerScrollPane.getHeight()/2);

      g2d.setStroke(new BasicStroke(2));
      g2d.drawLine(sourceX, sourceY, destX, destY);
    }
    
    // center scroll pane to right scroll pane
    if(null != rightScrollPane) {
      sourceX = (int)centerScrollPane.getBounds().getMaxX();
      sourceY = (int)(centerScrollPane.getBounds().getMaxY() - centerScrollPane.getHeight()/2);
      destX = (int)rightScrollPane.getBounds().getMinX();
      destY = (int)(rightScrollPane.getBounds().getMaxY() - rightScrollPane.getHeight()/2);

      g2d.setStroke(new BasicStroke(2));
      g2d.drawLine(sourceX, sourceY, destX, destY);
    }
  }

  public void repaint() {
    super.repaint();
  }
  
  /**
   * Wraps each value as a one-column row, so {a, b} becomes {{a}, {b}}; null yields an empty
   * array.
   */
  public Object[][] setTableData(Object[] values){
    if(values != null){
      Object[][] obj = new Object[values.length][1];
      for(int row=0; row<values.length; row++){
        obj[row][0] = values[row];
      }
      return obj;
    }
    return new Object[][] {};
  }
  
  
  public void getListOfUsedKPIs(){
    // Each non-blank entry is trimmed and resolved to FilePath/ObjectName through its file
    // properties; a failing entry shows a warning and is skipped, so several failures show several
    // warnings.
    for (String currentKPI : definition.getKpiList()) {
      try {
          if(!StringUtil.isNullOrEmpty(currentKPI)){
          Map<String, String> propMap = ClientCatalogUtilities.GetFileProperties(WorkbenchFrame.getServiceConnection(), currentKPI.trim());
          String fullFileNameWithExtn = propMap.get("FilePath") + "/" +  propMap.get("ObjectName");
          usedKPIList.add(fullFileNameWithExtn);
        }
      } catch (Exception e) {
        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("Unable to get the list of KPIs used by current KPI"));
      }
    }
  }

  public void getListOfUsingKPIs(){
    try {
      // Asks the file index for KPI objects related to this KPI's path.
      List<SearchResult> searchList = ClientCatalogUtilities.getFileIndexingData(WorkbenchFrame.getServiceConnection(), definitionInfo.getFullPath(), "KPI");
      for(SearchResult currElem : searchList){
        // Entries whose trimmed text equals the trimmed data provider are excluded.
        if(!(currElem.toString().trim()).equals(definition.getDataProvider().trim())){
          usingKPIList.add(currElem.toString());
        }
      }
    } catch (Exception e) {
        // A failure shows a single warning, and results added before it remain in the list.
        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("Unable to get list of KPIs using current KPI"));
    }
  }
}
