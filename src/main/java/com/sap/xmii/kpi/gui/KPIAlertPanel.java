/*
 * Provides the Swing editor for the alert settings of the KPI definition that FileHolder reports
 * as the current file. The editor covers an enable flag, the name of a loaded alert definition,
 * and a list of alert objects. Each alert object holds short and long texts, placeholder lists, an
 * expression, a raise-always flag, follow-up actions (name to URL) and container properties (name
 * to value). The constructor builds and lays out the widgets and binds to the current file,
 * populate fills them from the definition, and setupTemplateUpdaters registers the listeners that
 * copy edits back and mark the file changed. Editor widgets and the selected list entry are
 * exchanged through getKPIAlertObject and setKPIAlertObject. The listenersEnabled flag lets
 * programmatic updates suppress write-back, and the ListDataListener attaches to whichever list
 * model is installed when setupTemplateUpdaters runs.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.GroupPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.bls.gui.workbench.TextEditorDialog;
import com.sap.xmii.kpi.core.KPIAlertObject;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.mdo.gui.NameValueDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the panel that drives the alert capabilities of a KPI
 * Definition.
 */
public class KPIAlertPanel extends AbstractCustomPanel implements ActionListener
{
   private static final long serialVersionUID = 1L;
   /*panel objects*/
   private FileLoaderPanel loaderPanel;
   /**
    * Holds the alert objects of the definition through a KPIAlertObjectListModel; its selection
    * decides which object the editor fields show and which object updateSelectedAttribute
    * overwrites.
    */
   private WorkbenchList availableColumnList;
   private JButton addAlertActionButton;
   private JButton updateAlertActionButton;
   private JButton deleteAlertActionButton;
   /**
    * Its state is copied straight into definition.setAlertsEnabled by a change listener registered
    * in setupTemplateUpdaters.
    */
   private JCheckBox enableAlertButton;
   /**
    * Read-only for the user; its text comes from the loaded alert file or from the selected alert
    * object, and its document listener writes changes back into the selected object.
    */
   private JTextField shortTextField;
   private JTable shortTextPlaceholderTable;
   private JButton addShortTextButton;
   private JButton deleteShortTextButton;
   /**
    * Single column of placeholder names; row order becomes the order of the PrimitiveVariantData
    * list built in getKPIAlertObject and actionPerformed.
    */
   private DefaultTableModel shortTextPlaceholderTableModel = null;
   private JTextArea longTextArea;
   private JTable longTextPlaceholderTable;
   private JButton addLongTextButton;
   private JButton deleteLongTextButton;
   private DefaultTableModel longTextPlaceholderTableModel = null;
   private JTable actionTable;
   private JButton addActionButton;
   private JButton deleteActionButton;
   private JTable containerTable;
   private JButton addPropertyButton;
   private JButton deletePropertyButton;
   /**
    * Two columns, follow-up action name and URL; the name column is locked against in-place
    * editing by the table subclass below, so names change only through AddFollowUpAction.
    */
   private DefaultTableModel actionTableModel = null;
   /**
    * Two columns, container property name and value, with the same locked name column as the
    * follow-up table.
    */
   private DefaultTableModel containerTableModel = null;
   /**
    * Not editable in the panel; actionPerformed seeds the expression editor dialog with its
    * trimmed text, and getKPIAlertObject stores that trimmed text as the expression.
    */
   private JTextField expressionField;
   private JButton expressionButton;
   /**
    * Mirrors the raise-always flag of the selected alert object; its item listener runs
    * updateSelectedAttribute only while listenersEnabled is true.
    */
   private JCheckBox raiseAlertAlways;
   private static final WorkbenchLocalizer LOCALIZER = Workbench.getLocalizer();
   /**
    * The action and container tables both keep the key in column 0 and their second value in
    * column 1, so URL_COLUMN_INDEX and VALUE_COLUMN_INDEX share the value 1; indexOf also reads
    * column 0 of the single-column placeholder tables.
    */
   private static final int NAME_COLUMN_INDEX = 0;
   private static final int URL_COLUMN_INDEX = 1;
   private static final int VALUE_COLUMN_INDEX = 1;
   /**
    * KPI data object
    */
   private KPIDefinition definition = null;
   /** The KPI Definition File */
   private KPIDefinitionInfo definitionInfo = null;
   /** Boolean flag that indicates if the listeners are enabled */
   private boolean listenersEnabled = false;

   /**
    * Constructor
    *
    */
   public KPIAlertPanel()
   {
      // Widgets must exist before layoutObjects places them, so the two calls stay in this order.
      createLayoutObjects();
      layoutObjects();
      // The current file must be a KPIAlertDefinitionInfo, otherwise the cast throws
      // ClassCastException; definition and definitionInfo are fetched once here, while several
      // listeners fetch the current file again each time they fire.
      definitionInfo = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
      definition = definitionInfo.getKPIDefinition();
   }

   /*
    * method that initializes fields
    */
   protected void createLayoutObjects()
   {
      this.enableAlertButton = new JCheckBox();
      this.loaderPanel = new FileLoaderPanel(50);
      this.loaderPanel.setClassType("AlertDefinition");
      // The list model is told to keep its entries unique; actionPerformed relies on
      // addKPIAlertObject returning whether a row was actually added.
      KPIAlertObjectListModel model = new KPIAlertObjectListModel();
      model.setUniqueData(true);
      this.availableColumnList = new WorkbenchList(model);
      this.availableColumnList.setAllowChange(true);
      // Single selection matches updateSelectedAttribute and the Delete branch of actionPerformed,
      // which each act on one selected index.
      this.availableColumnList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.availableColumnList.setBorder(BorderFactory.createEtchedBorder());
      // The action command is set, but actionPerformed identifies the button by comparing the
      // event source.
      this.addAlertActionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
      this.addAlertActionButton.setActionCommand("Add");
      this.addAlertActionButton.addActionListener(this);
      this.updateAlertActionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_UPDATE"));
      this.updateAlertActionButton.setActionCommand("Update");
      this.updateAlertActionButton.addActionListener(this);
      // Update and Delete start disabled; the list selection and list data listeners enable Delete
      // once an entry is selected.
      this.updateAlertActionButton.setEnabled(false);
      this.deleteAlertActionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
      this.deleteAlertActionButton.setActionCommand("Delete");
      this.deleteAlertActionButton.addActionListener(this);
      this.deleteAlertActionButton.setEnabled(false);
      // Width of 29 columns; not editable because its text is supplied from the alert file or from
      // the selected alert object.
      this.shortTextField = new WorkbenchTextField(29);
      this.shortTextField.setEditable(false);
      this.shortTextPlaceholderTableModel = new DefaultTableModel();
      this.shortTextPlaceholderTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_PLACEHOLDER"));
      this.shortTextPlaceholderTable = new JTable(this.shortTextPlaceholderTableModel);
      this.shortTextPlaceholderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.shortTextPlaceholderTable.getTableHeader().setVisible(true);
      this.shortTextPlaceholderTable.setSize(320, 80);
      // Buttons built from an Action take their label from the Action's NAME value, which each
      // action sets from the localizer in its constructor.
      this.addShortTextButton = new JButton(new AddShortTextAction());
      this.deleteShortTextButton = new JButton(new DeleteShortTextAction());
      this.longTextArea = new CustomTextArea();
      this.longTextArea.setEditable(false);
      this.longTextArea.setPreferredSize(new Dimension(320, 120));
      this.longTextArea.setMinimumSize(new Dimension(320, 120));
      this.longTextArea.setBorder(BorderFactory.createEtchedBorder());
      this.longTextPlaceholderTableModel = new DefaultTableModel();
      this.longTextPlaceholderTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_PLACEHOLDER"));
      this.longTextPlaceholderTable = new JTable(this.longTextPlaceholderTableModel);
      this.longTextPlaceholderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.longTextPlaceholderTable.getTableHeader().setVisible(true);
      this.longTextPlaceholderTable.setSize(320, 80);
      this.addLongTextButton = new JButton(new AddLongTextAction());
      this.deleteLongTextButton = new JButton(new DeleteLongTextAction());
      this.actionTableModel = new DefaultTableModel();
      this.actionTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_NAME"));
      this.actionTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_URL"));
      // Returning false for column 0 keeps the key column fixed, so duplicate names can only arise
      // through the add dialog, which checks them with indexOf; the URL column stays editable in
      // place and receives no URL check there.
      this.actionTable = new JTable(this.actionTableModel) {
         public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == NAME_COLUMN_INDEX) {
               return false;
            }
            return true;
         }
      };
      this.actionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.actionTable.getTableHeader().setVisible(true);
      this.actionTable.setSize(440, 80);
      this.addActionButton = new JButton(new AddFollowUpAction());
      this.deleteActionButton = new JButton(new DeleteFollowUpAction());
      this.containerTableModel = new DefaultTableModel();
      this.containerTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_NAME"));
      this.containerTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_VALUE"));
      // Same locked-key subclass as the action table, applied to container property names.
      this.containerTable = new JTable(this.containerTableModel) {
         public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == NAME_COLUMN_INDEX) {
               return false;
            }
            return true;
         }
      };
      this.containerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.containerTable.getTableHeader().setVisible(true);
      this.containerTable.setSize(440, 80);
      this.addPropertyButton = new JButton(new AddContainerPropAction());
      this.deletePropertyButton = new JButton(new DeleteContainerPropAction());
      // Not editable, with a white background so it still looks like an input; its content changes
      // only programmatically.
      this.expressionField = new WorkbenchTextField(24);
      expressionField.setEditable(false);
      expressionField.setBackground(Color.WHITE);
      // No action command is set, so actionPerformed recognises this button by its source.
      this.expressionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_EDIT_EXPRESSION"));
      this.expressionButton.addActionListener(this);
      this.raiseAlertAlways = new JCheckBox();
   }

   /*
    * Lays out the loader and definition panels inside a scroll pane
    */
   protected void layoutObjects()
   {
      // Row 0 holds the loader panel with weighty 0.1 and row 1 the definition panel with weighty
      // 0.9, so extra height goes mostly to the definition part.
      JPanel mainPanel = new JPanel(new GridBagLayout());
      JScrollPane pane = new JScrollPane(mainPanel);
      // The scroll pane takes this panel's preferred and maximum sizes so that it fills the space
      // the panel is given.
      pane.setPreferredSize(getPreferredSize());
      pane.setMaximumSize(getMaximumSize());
      pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      GridBagConstraints cmain = new GridBagConstraints();
      cmain.gridy = 0;
      cmain.anchor = GridBagConstraints.FIRST_LINE_START;
      cmain.weightx = 1.0;
      cmain.weighty = 0.1;
      cmain.fill = GridBagConstraints.HORIZONTAL;
      mainPanel.add(createLoaderPanel(), cmain);
      cmain.gridy++;
      cmain.weightx = 1.0;
      cmain.weighty = 0.9;
      cmain.fill = GridBagConstraints.BOTH;
      mainPanel.add(createDefinitionPanel(), cmain);
      // The pane is added with cmain as it was left after row 1 (gridy 1, fill BOTH, weights 1.0
      // and 0.9); being the only child, it still fills this panel.
      this.setLayout(new GridBagLayout());
      this.add(pane, cmain);
   }

   /**
    * Returns a Panel which holds the loader Screen objects
    *
    * @return JPanel loader panel
    */
   private JPanel createLoaderPanel()
   {
      // Builds a label and field grid: row 0 the enable checkbox, row 1 the alert name loader, row
      // 2 the alert list in a 300 by 165 scroll pane, and row 3 the Add and Delete buttons.
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.weighty = 0.1;
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      c.weightx = 0.1;
      panel.add(Workbench.getLocalizer().getJLabel("XFLD_ENABLE_ALERT", this.enableAlertButton), c);
      c.gridx++;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.4;
      panel.add(this.enableAlertButton, c);
      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.1;
      panel.add(Workbench.getLocalizer().getJLabel("XFLD_ALERT_NAME", this.loaderPanel), c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.4;
      panel.add(this.loaderPanel, c);
      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.1;
      panel.add(Workbench.getLocalizer().getJLabel("XFLD_ALERT_LIST", this.availableColumnList), c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.4;
      JScrollPane jsp = new JScrollPane(availableColumnList);
      jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jsp.setPreferredSize(new Dimension(300, 165));
      panel.add(jsp, c);
      // gridx is not reset here, so the button row starts in column 1 under the list, spanning
      // three columns from there.
      c.gridy++;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.1;
      JPanel subpanel = new JPanel();
      subpanel.add(this.addAlertActionButton);
      subpanel.add(this.deleteAlertActionButton);
      panel.add(subpanel, c);
      return panel;
   }

   /**
    * Returns a Panel which holds the Kpi Alert Defnition screen objects
    *
    * @return JPanel definition panel
    */
   private JPanel createDefinitionPanel()
   {
      // Lays out a four-column grid whose left half (columns 0 and 1) holds short text at row 0,
      // expression at row 2 and follow-up actions at row 3. The right half (columns 2 and 3) holds
      // long text at row 0, raise-always at row 2 and container properties at row 3. Row 1 stays
      // empty and takes no height.
      JPanel definitionPanel = new GroupPanel(new BorderLayout());
      definitionPanel.setBorder(BorderFactory.createTitledBorder(LOCALIZER.getLabel("XGRP_DEFINITION")));
      JPanel innerPanel = new JPanel(new GridBagLayout());
      innerPanel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints c = new GridBagConstraints();
      c.weighty = 0.01;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.insets = new Insets(4, 4, 4, 4);
      c.gridy = 0;
      c.gridwidth = 1;
      c.weightx = 0.1;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SHORT_TEXT", this.shortTextField), c);
      c.weightx = 0.9;
      c.fill = GridBagConstraints.NONE;
      innerPanel.add(createShortTextGrid(), c);
      // Skipping from row 0 to row 2 lines the expression row up with the raise-always row that
      // the right half places at row 2.
      c.gridy += 2;
      c.gridx = 0;
      c.gridwidth = 1;
      c.weightx = 0.09;
      c.fill = GridBagConstraints.NONE;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_EXPRESSION", this.expressionField), c);
      c.weightx = 0.91;
      c.fill = GridBagConstraints.NONE;
      c.gridx = 1;
      innerPanel.add(createExpressionGrid(), c);
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0.1;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FOLLOWUP_ACTIONS", this.actionTable), c);
      c.weightx = 0.9;
      c.gridx = 1;
      innerPanel.add(createFolloupTableGrid(), c);
      // Columns 2 and 3 restart at row 0 so the long text block sits beside the short text block.
      c.gridwidth = 1;
      c.gridx = 2;
      c.gridy = 0;
      c.weightx = 0.1;
      c.fill = GridBagConstraints.NONE;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_LONG_TEXT", this.longTextArea), c);
      c.weightx = 0.9;
      c.gridx = 3;
      c.fill = GridBagConstraints.NONE;
      innerPanel.add(createLongTextGrid(), c);
      c.gridx = 2;
      c.gridheight = 1;
      c.gridy += 2;
      c.weightx = 0.1;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RAISE_ALERT_ALWAYS", this.raiseAlertAlways), c);
      c.weightx = 0.9;
      c.gridx = 3;
      innerPanel.add(this.raiseAlertAlways, c);
      c.gridx = 2;
      c.gridheight = 1;
      c.gridy ++;
      c.weightx = 0.1;
      innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CONTAINER_PROP", this.containerTable), c);
      c.weightx = 0.9;
      c.gridx = 3;
      innerPanel.add(createContainerTableGrid(), c);
      // PAGE_START keeps the grid at the top of the group panel instead of stretching it
      // vertically.
      definitionPanel.add(innerPanel, BorderLayout.PAGE_START);
      return definitionPanel;
   }

   /**
    * Returns the panel that holds the text area buttons
    *
    * @return JPanel panel which holds the text area buttons
    */
   private JPanel createLongTextButtonPanel()
   {
      // Puts Add at column 0 and Delete at column 1 of a single row.
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.addLongTextButton, c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.deleteLongTextButton, c);
      return buttonPanel;
   }

   /**
    * Returns the panel that holds the short text field and table
    *
    * @return JPanel panel which holds the short text field objects
    */
   private JPanel createShortTextGrid()
   {
      // Stacks three rows: the short text field filled horizontally, the placeholder table in a
      // 440 by 80 scroll pane, and the Add/Delete row.
      JPanel shortTextPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.weighty = 0.01;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.insets = new Insets(4, 4, 4, 4);
      c.gridy = 0;
      c.gridwidth = 1;
      c.weightx = 0.1;
      c.fill = GridBagConstraints.HORIZONTAL;
      shortTextPanel.add(this.shortTextField, c);
      c.gridy++;
      JScrollPane pane = new JScrollPane(this.shortTextPlaceholderTable);
      c.fill = GridBagConstraints.HORIZONTAL;
      pane.setPreferredSize(new Dimension(440, 80));
      shortTextPanel.add(pane, c);
      c.gridy++;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      JPanel subpanel = new JPanel();
      subpanel.add(this.addShortTextButton);
      subpanel.add(this.deleteShortTextButton);
      shortTextPanel.add(subpanel, c);
      return shortTextPanel;
   }

   /**
    * Returns the panel that holds the text area panel with scroll panes
    *
    * @return JPanel panel which holds the text area panel objects
    */
   private JPanel createLongTextGrid()
   {
      // Stacks the long text area, its placeholder table and the button row, each in a 440 by 80
      // viewport where applicable.
      JPanel longTextPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = 1;
      // The area prefers 320 by 120, taller than this 80-pixel viewport, so the default as-needed
      // policy shows a vertical scroll bar.
      JScrollPane pane = new JScrollPane(this.longTextArea);
      pane.setPreferredSize(new Dimension(440, 80));
      longTextPanel.add(pane, c);
      c.gridy++;
      pane = new JScrollPane(this.longTextPlaceholderTable);
      pane.setPreferredSize(new Dimension(440, 80));
      longTextPanel.add(pane, c);
      c.gridy++;
      c.fill = GridBagConstraints.NONE;
      longTextPanel.add(createLongTextButtonPanel(), c);
      return longTextPanel;
   }

   /**
    * Returns the panel that holds the expression field and button panel
    *
    * @return JPanel panel which holds the expression field and button
    */
   private JPanel createExpressionGrid()
   {
      // Fixed preferred size of 440 by 24; extra width is split 0.9 to the field and 0.1 to the
      // button, which is anchored at the line end.
      JPanel expressionPanel = new JPanel(new GridBagLayout());
      expressionPanel.setPreferredSize(new Dimension(440, 24));
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = 1;
      c.weightx = 0.9;
      expressionPanel.add(this.expressionField, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.LINE_END;
      c.weightx = 0.1;
      expressionPanel.add(this.expressionButton, c);
      return expressionPanel;
   }

   /**
    * Returns the panel that holds the follow up action table
    *
    * @return JPanel panel which holds the follow up actionbutton
    */
   private JPanel createFolloupTableGrid()
   {
      // Places the follow-up table in a 440 by 80 scroll pane at row 0 and its Add/Delete buttons
      // at row 1.
      JPanel folloupPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      JScrollPane pane = new JScrollPane(this.actionTable);
      pane.setPreferredSize(new Dimension(440, 80));
      folloupPanel.add(pane, c);
      c.gridx = 0;
      c.gridy = 1;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      folloupPanel.add(createFollowUpButtonPanel(), c);
      return folloupPanel;
   }

   /**
    * Returns the panel that holds the follow up button panel
    *
    * @return JPanel panel which holds the follow up button panel objects
    */
   private JPanel createFollowUpButtonPanel()
   {
      // Add at column 0 and Delete at column 1 for the follow-up actions.
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.addActionButton, c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.deleteActionButton, c);
      return buttonPanel;
   }

   /**
    * Returns the panel that holds the container properties table
    *
    * @return JPanel panel which holds the container properties table
    */
   private JPanel createContainerTableGrid()
   {
      // Places the container table in a 440 by 80 scroll pane at row 0 and its Add/Delete buttons
      // at row 1.
      JPanel containerPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      JScrollPane pane = new JScrollPane(this.containerTable);
      pane.setPreferredSize(new Dimension(440, 80));
      containerPanel.add(pane, c);
      c.gridx = 0;
      c.gridy = 1;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      containerPanel.add(createContainerButtonPanel(), c);
      return containerPanel;
   }

   /**
    * Returns the panel that holds the container button panel
    *
    * @return JPanel panel which holds the container button panel objects
    */
   private JPanel createContainerButtonPanel()
   {
      // Add at column 0 and Delete at column 1 for the container properties.
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets = ParameterPanel.parameterPanelInsets;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.addPropertyButton, c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      buttonPanel.add(this.deletePropertyButton, c);
      return buttonPanel;
   }
   /*
    * Fills the panel from the KPI definition of the given file
    */
   public void populate(ICategory category, IFileInfo file)
   {
      // Stores the file through the superclass before any field is filled.
      setFile(file);
      // If setupTemplateUpdaters has already run, a state change here fires the ungated change
      // listener, which writes the value back and marks the file changed.
      this.enableAlertButton.setSelected(this.definition.isAlertsEnabled());
      // If setupTemplateUpdaters has already run, this setText fires the path field's document
      // listener, which reloads the alert file and stores the name again.
      loaderPanel.getFilePathField().setText(this.definition.getLoadedAlertName());
      // trim() here requires the definition's loaded alert name to be non-null; a blank name after
      // trimming takes the else branch and disables Add.
      if (!StringUtil.isNullOrEmpty(
            this.definition.getLoadedAlertName().trim())) {
         if (!file.isReadOnly()) {
            this.addAlertActionButton.setEnabled(true);
         }
         // Any exception from loading the alert file is reduced to a warning dialog and a log
         // line, and Add is disabled so no alert is created from a file that failed to load.
         try {
            this.populateFieldsFromAlertFile(this.definition.getLoadedAlertName().trim());
         } catch (Exception ex) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                  Workbench.getLocalizer().getMessage("NO_ALERT_DEFINITION_SELECTED"));
            this.addAlertActionButton.setEnabled(false);
            ConsoleLogger.warn("Invalid file");
         }
      } else {
         this.addAlertActionButton.setEnabled(false);
      }
      // A null list is replaced by an empty one so the list model is never built on null.
      List<KPIAlertObject> list = this.definition.getKpiAlertObjList();
      if (list == null) {
         list = new ArrayList<KPIAlertObject>();
      }
      // Installing a new model drops the previous selection; the editor buttons keep whatever
      // state the steps above left them in.
      this.availableColumnList.setModel(new KPIAlertObjectListModel(list));
      // With no loaded alert name the editor buttons are disabled.
      if (StringUtil.isNullOrEmpty(this.definition.getLoadedAlertName())) {
         disableAllFields();
      }
      setListenersEnabled(true);
      // For a read-only file every control is disabled after loading, overriding the enabling done
      // above; file is checked for null here before the call.
      if (null != file && file.isReadOnly()) {
         loaderPanel.setEnabled(false);
         this.addAlertActionButton.setEnabled(false);
         this.updateAlertActionButton.setEnabled(false);
         this.deleteAlertActionButton.setEnabled(false);
         this.enableAlertButton.setEnabled(false);
         shortTextField.setEnabled(false);
         this.shortTextPlaceholderTable.setEnabled(false);
         this.addShortTextButton.setEnabled(false);
         this.deleteShortTextButton.setEnabled(false);
         this.longTextArea.setEnabled(false);
         this.longTextPlaceholderTable.setEnabled(false);
         this.addLongTextButton.setEnabled(false);
         this.deleteLongTextButton.setEnabled(false);
         this.actionTable.setEnabled(false);
         this.addActionButton.setEnabled(false);
         this.deleteActionButton.setEnabled(false);
         this.containerTable.setEnabled(false);
         this.addPropertyButton.setEnabled(false);
         this.deletePropertyButton.setEnabled(false);
         this.expressionField.setEnabled(false);
         this.expressionButton.setEnabled(false);
         this.raiseAlertAlways.setEnabled(false);
      }
   }

   /*
    * Registers the listeners that keep the KPI definition in sync with the panel
    */
   public void setupTemplateUpdaters()
   {
      // setupListeners runs first and turns listenersEnabled on, so the listeners below start
      // active.
      setupListeners();
      // DefaultTableModel fires tableChanged for cell edits, added rows and removed rows; each
      // such change, while listenersEnabled is true, rebuilds the selected alert object from the
      // editor and marks the current file changed.
      this.actionTableModel.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!listenersEnabled) {
               return;
            }
            updateSelectedAttribute();
            KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            kpi.setHasChanges(true);
         }
      });
      // Only enables the follow-up Delete button; clearing the selection does not disable it here.
      this.actionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            int selectedIdx = actionTable.getSelectedRow();
            ConsoleLogger.debug("selected row: " + selectedIdx);
            if (selectedIdx > -1) {
               deleteActionButton.setEnabled(true);
            }
         }
      });
      // Same write-back as the action table, for container property rows.
      this.containerTableModel.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!listenersEnabled) {
               return;
            }
            updateSelectedAttribute();
            KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            kpi.setHasChanges(true);
         }
      });
      // Enables the container Delete button when a row is selected.
      this.containerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            int selectedIdx = containerTable.getSelectedRow();
            ConsoleLogger.debug("selected row: " + selectedIdx);
            if (selectedIdx > -1) {
               deletePropertyButton.setEnabled(true);
            }
         }
      });
      this.shortTextPlaceholderTableModel.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!listenersEnabled) {
               return;
            }
            updateSelectedAttribute();
            KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            kpi.setHasChanges(true);
         }
      });
      this.shortTextPlaceholderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            int selectedIdx = shortTextPlaceholderTable.getSelectedRow();
            ConsoleLogger.debug("selected row: " + selectedIdx);
            if (selectedIdx > -1) {
               deleteActionButton.setEnabled(true);
            }
         }
      });
      this.longTextPlaceholderTableModel.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!listenersEnabled) {
               return;
            }
            updateSelectedAttribute();
            KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            kpi.setHasChanges(true);
         }
      });
      this.longTextPlaceholderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            int selectedIdx = longTextPlaceholderTable.getSelectedRow();
            ConsoleLogger.debug("selected row: " + selectedIdx);
            if (selectedIdx > -1) {
               deleteActionButton.setEnabled(true);
            }
         }
      });
      // Not gated by listenersEnabled; a ChangeListener on a button hears every model change,
      // including press, arm and rollover, so each one stores the selected state and marks the
      // file changed.
      this.enableAlertButton.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            boolean val = ((JCheckBox) e.getSource()).isSelected();
            definition.setAlertsEnabled(val);
            definitionInfo.setHasChanges(true);
         }
      });
      // Not gated by listenersEnabled: every insert or remove on the alert name field reloads or
      // clears the editor, then stores the raw text as the loaded alert name and marks the file
      // changed.
      this.loaderPanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
         private void update(DocumentEvent e) {
            try {
               String txt = e.getDocument().getText(0, e.getDocument().getLength());
               // A non-blank name enables Add and the editor buttons, clears the list selection
               // and the fields, then fills the fields from the named alert file.
               if (!StringUtil.isNullOrEmpty(txt.trim())) {
                  addAlertActionButton.setEnabled(true);
                  enableAllFields();
                  availableColumnList.setSelectedIndex(-1);
                  // setKPIAlertObject(null) empties the editor so values from an earlier object
                  // cannot survive, since the loader sets short and long text only when the file
                  // has non-blank values. It also leaves listenersEnabled false, so rows added by
                  // the loader are not written into any alert object.
                  setKPIAlertObject(null);
                  try {
                     // A failed load shows a warning and disables Add, but the name is still
                     // stored below.
                     populateFieldsFromAlertFile(txt);
                  } catch (Exception ex) {
                     WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                           Workbench.getLocalizer().getMessage("NO_ALERT_DEFINITION_SELECTED"));
                     addAlertActionButton.setEnabled(false);
                  }
               } else if (StringUtil.isNullOrEmpty(txt.trim())){
              	 clearAllFields();
              	 disableAllFields();
               }
               KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
               // Stores the untrimmed text; populate trims it when reading it back.
               definition.setLoadedAlertName(txt);
               kpi.setHasChanges(true);
            } catch (BadLocationException badlocationexception) {
            }
         }

         public void changedUpdate(DocumentEvent e) {
            update(e);
         }

         public void insertUpdate(DocumentEvent e) {
            update(e);
         }

         public void removeUpdate(DocumentEvent e) {
            update(e);
         }
      });
      // Not gated by listenersEnabled; it runs for user clicks and for programmatic selection
      // changes alike.
      this.availableColumnList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while a mouse drag is still changing the selection.
            if (e.getValueIsAdjusting()) {
               return;
            }
            KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            // The index is clamped to the last element: with a size of 3, an index of 3 becomes 2.
            // With an empty model an index of 0 becomes -1 and is treated as no selection.
            int selectedIdx = availableColumnList.getSelectedIndex();
            if (selectedIdx >= availableColumnList.getModel().getSize()) {
               selectedIdx = availableColumnList.getModel().getSize() - 1;
            }
            // With no selection the editor is emptied and locked and both Add and Delete are
            // disabled.
            if (selectedIdx == -1) {
               setKPIAlertObject(null);
               deleteAlertActionButton.setEnabled(false);
               addAlertActionButton.setEnabled(false);
               disableAllFields();
            } else {
               deleteAlertActionButton.setEnabled(true);
               addAlertActionButton.setEnabled(false);
               KPIAlertObject attr = null;
               Object obj = availableColumnList.getModel().getElementAt(selectedIdx);
               if (obj instanceof KPIAlertObject) {
                  attr = (KPIAlertObject) obj;
                  setKPIAlertObject(attr);
                  // For a read-only file the object is still shown but its buttons and Delete stay
                  // disabled.
                  if (info.isReadOnly()) {
                     disableAllFields();
                     deleteAlertActionButton.setEnabled(false);
                     addAlertActionButton.setEnabled(false);
                  } else {
                     enableAllFields();
                  }
               }
            }
         }
      });
      //this is the update region listener
      this.availableColumnList.getModel().addListDataListener(new ListDataListener() {
         // Delete is enabled only while the list is non-empty and something is selected; that
         // check runs even while listeners are disabled. The copy into the definition of the
         // current file runs only when they are enabled.
         public void update(ListDataEvent e) {
            KPIAlertObjectListModel model = (KPIAlertObjectListModel) availableColumnList.getModel();
            int size = model.getKPIAlertObjects().size();
            // For example, a size of 2 with selected index 1 enables Delete, and a size of 0
            // disables it whatever the index says.
            final boolean hasSelection = size > 0 && availableColumnList.getSelectedIndex() > -1;
            deleteAlertActionButton.setEnabled(hasSelection);
            if (!listenersEnabled) {
               return;
            }
            KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
            // Writes into the definition fetched from FileHolder now, not into the definition
            // field captured by the constructor.
            info.getKPIDefinition().setKpiAlertObjList(model.getKPIAlertObjects());
            info.setHasChanges(true);
         }

         public void contentsChanged(ListDataEvent e) {
            update(e);
         }

         public void intervalAdded(ListDataEvent e) {
            update(e);
         }

         public void intervalRemoved(ListDataEvent e) {
            update(e);
         }
      });
   }

   /**
    * Sets up the listeners for Kpi Alert objects
    */
   public void setupListeners()
   {
      // One listener instance is shared by the short text, long text and expression documents,
      // since all three trigger the same write-back.
      DocumentListener docListener = new KPIAlertDocumentListener();
      this.shortTextField.getDocument().addDocumentListener(docListener);
      this.longTextArea.getDocument().addDocumentListener(docListener);
      this.expressionField.getDocument().addDocumentListener(docListener);
      // Toggling raise-always rewrites the selected alert object while listeners are enabled.
      this.raiseAlertAlways.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (!listenersEnabled) {
               return;
            }
            updateSelectedAttribute();
         }
      });
      // Write-back starts active once these listeners are attached.
      setListenersEnabled(true);
   }

   /**
    * KPI Alert object document listener inner class
    *
    */
   public class KPIAlertDocumentListener implements DocumentListener
   {
      /**
       * Every document change in the three fields, when enabled, rebuilds the selected alert
       * object from the whole editor, not just the changed field.
       */
      private void update(DocumentEvent e)
      {
         if (!listenersEnabled) {
            return;
         }
         updateSelectedAttribute();
      }

      public void changedUpdate(DocumentEvent e)
      {
         update(e);
      }

      public void insertUpdate(DocumentEvent e)
      {
         update(e);
      }

      public void removeUpdate(DocumentEvent e)
      {
         update(e);
      }
   }

   /**
    * Creates a KPI Alert object and updates the model
    */
   private void updateSelectedAttribute()
   {
      // Builds a fresh object from the current editor state; for example, with entry 1 of 2
      // selected, typing in the short text field replaces entry 1 with that new object.
      KPIAlertObject attr = getKPIAlertObject();
      // With no selection nothing in the list is replaced, but the file is still marked changed
      // below.
      int selectedIdx = availableColumnList.getSelectedIndex();
      if (selectedIdx != -1) {
         ((KPIAlertObjectListModel) availableColumnList.getModel()).setKPIAlertObject(selectedIdx, attr);
         IFileInfo file = FileHolder.getInstance().getCurrentFile();
         if (file != null) {
            file.setHasChanges(true);
         }
      }
      // Marks the current file changed whether or not an entry was replaced; FileHolder must have
      // a current file at this point.
      FileHolder.getInstance().getCurrentFile().setHasChanges(true);
   }
   /*
    * Handles the add, delete and edit expression buttons
    */
   public void actionPerformed(ActionEvent e)
   {
      // Listeners are switched off so that selection changes and field updates made while handling
      // the button do not write a half-built object back into the list.
      setListenersEnabled(false);
      if (e.getSource() == addAlertActionButton) {
         // Builds the new alert object entirely from the editor, with the alert file name taken
         // from the trimmed loader path.
         KPIAlertObject alertobj = new KPIAlertObject();
         Map<String, String> followUpMap = new HashMap<String, String>();
         Map<String, String> containerMap = new HashMap<String, String>();
         List<PrimitiveVariantData> shortTextPlaceholderList = new ArrayList<PrimitiveVariantData>();
         List<PrimitiveVariantData> longTextPlaceholderList = new ArrayList<PrimitiveVariantData>();
         alertobj.setAlertFileName(this.loaderPanel.getFilePathField().getText().trim());
         alertobj.setRaiseAlertAlways(this.raiseAlertAlways.isSelected());
         alertobj.setShortText(this.shortTextField.getText().trim());
         alertobj.setLongText(this.longTextArea.getText().trim());
         // Rows go into a HashMap keyed by name, so a repeated name keeps only the URL of its last
         // row; with zero rows the setter below is not called at all.
         for (int i = 0; i < this.actionTableModel.getRowCount(); i++) {
            followUpMap.put((String) this.actionTableModel.getValueAt(i, NAME_COLUMN_INDEX),
                  (String) this.actionTableModel.getValueAt(i, URL_COLUMN_INDEX));
            // The setter runs once per row with the same map, so the object ends up holding the
            // fully filled map.
            alertobj.setFollowUpActions(followUpMap);
         }
         for (int i = 0; i < this.containerTableModel.getRowCount(); i++) {
            containerMap.put((String) this.containerTableModel.getValueAt(i, NAME_COLUMN_INDEX),
                  (String) this.containerTableModel.getValueAt(i, VALUE_COLUMN_INDEX));
            alertobj.setContainerProperties(containerMap);
         }
         for (int i = 0; i < this.shortTextPlaceholderTableModel.getRowCount(); i++) {
            shortTextPlaceholderList.add(new PrimitiveVariantData(
                  (String) this.shortTextPlaceholderTableModel.getValueAt(i, 0)));
            alertobj.setShortTextPlaceholderList(shortTextPlaceholderList);
         }
         for (int i = 0; i < this.longTextPlaceholderTableModel.getRowCount(); i++) {
            longTextPlaceholderList.add(new PrimitiveVariantData(
                  (String) this.longTextPlaceholderTableModel.getValueAt(i, 0)));
            alertobj.setLongTextPlaceholderList(longTextPlaceholderList);
         }
         alertobj.setExpression(this.expressionField.getText().trim());
         // The model reports whether the object was added; when it was not, the selection, the
         // editor and the path field are left unchanged.
         boolean isRowAdded = ((KPIAlertObjectListModel) availableColumnList.getModel()).addKPIAlertObject(alertobj);
         if (isRowAdded) {
            // Selecting the new last row fires the list selection listener, which shows the object
            // and disables Add.
            availableColumnList.setSelectedIndex(availableColumnList.getModel().getSize() - 1);
            setKPIAlertObject(alertobj);
            // Clearing the path fires its document listener, which empties the editor and disables
            // the editor buttons.
            this.loaderPanel.getFilePathField().setText("");
         }
      } else if (e.getSource() == this.deleteAlertActionButton) {
         // Removes the selected entry when there is one; the selection is cleared in either case,
         // which fires the selection listener and empties the editor.
         int selectedIdx = availableColumnList.getSelectedIndex();
         if (-1 != selectedIdx) {
            ((KPIAlertObjectListModel) availableColumnList.getModel()).remove(selectedIdx);
         }
         availableColumnList.clearSelection();
      } else if (e.getSource() == this.expressionButton) {
         // Listeners are turned back on before the dialog opens so edits made through the dialog
         // can write back.
         setListenersEnabled(true);
         KPIAlertExpressionEditorDialog expressionEditor = new KPIAlertExpressionEditorDialog(this);
         expressionEditor.setLocation(ActionUtilities.getCenteringPoint(expressionEditor.getSize()));
         // The dialog receives this panel and starts with the trimmed expression currently shown
         // in the field.
         expressionEditor.getLinkEditor().getExpressionTextArea().setText(this.expressionField.getText().trim());
         expressionEditor.validate();
         expressionEditor.show();
         FileHolder.getInstance().getCurrentFile().setHasChanges(true);
         setListenersEnabled(true);
      }
      // Runs for every source, copying the whole list model into the constructor's definition,
      // marking the file changed and re-enabling listeners.
      this.definition.setKpiAlertObjList(((KPIAlertObjectListModel) availableColumnList.getModel()).getKPIAlertObjects());
      this.definitionInfo.setHasChanges(true);
      setListenersEnabled(true);
   }

   /**
    * Sets the screen objects of the Kpi Alert objects
    */
   public void setKPIAlertObject(KPIAlertObject obj)
   {
      // Listeners stay off while the fields are refilled, so the many document and table events
      // this causes do not write a partly filled object back into the list.
      setListenersEnabled(false);
      if (obj == null) {
         this.shortTextField.setText("");
         this.longTextArea.setText("");
         this.raiseAlertAlways.setSelected(false);
         // Removing row 0 as many times as there were rows empties the table, since the remaining
         // rows shift up after each removal; for example, 3 rows take 3 removals of row 0.
         int noOfRows = this.actionTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.actionTableModel.removeRow(0);
         }
         noOfRows = this.containerTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.containerTableModel.removeRow(0);
         }
         noOfRows = this.shortTextPlaceholderTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.shortTextPlaceholderTableModel.removeRow(0);
         }
         noOfRows = this.longTextPlaceholderTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.longTextPlaceholderTableModel.removeRow(0);
         }
         this.expressionField.setText("");
      } else {
         this.shortTextField.setText(obj.getShortText());
         this.longTextArea.setText(obj.getLongText());
         this.raiseAlertAlways.setSelected(obj.isRaiseAlertAlways());
         int noOfRows = this.actionTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.actionTableModel.removeRow(0);
         }
         // Rows appear in the map's iteration order, which need not match the order in which they
         // were added.
         for (Map.Entry<String, String> entry : obj.getFollowUpActions().entrySet()) {
            this.actionTableModel.addRow(new Object[] { entry.getKey(), entry.getValue() });
         }
         noOfRows = this.containerTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.containerTableModel.removeRow(0);
         }
         for (Map.Entry<String, String> entry : obj.getContainerProperties().entrySet()) {
            this.containerTableModel.addRow(new Object[] { entry.getKey(), entry.getValue() });
         }
         noOfRows = this.shortTextPlaceholderTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.shortTextPlaceholderTableModel.removeRow(0);
         }
         // Each placeholder is shown as its string value; a value that cannot convert shows an
         // error and returns early, leaving the long text placeholders and expression not
         // refreshed and listeners still disabled.
         for (PrimitiveVariantData value : obj.getShortTextPlaceholderList()) {
            try {
               this.shortTextPlaceholderTableModel.addRow(new Object[] { value.stringValue() });
            } catch (DataConversionException e1) {
               WorkbenchOptionPane.showErrorDialog(this.shortTextPlaceholderTable,
                     "Invalid row data");
               return;
            }
         }
         noOfRows = this.longTextPlaceholderTableModel.getRowCount();
         for (int i = 0; i < noOfRows; i++) {
            this.longTextPlaceholderTableModel.removeRow(0);
         }
         for (PrimitiveVariantData value : obj.getLongTextPlaceholderList()) {
            try {
               this.longTextPlaceholderTableModel.addRow(new Object[] { value.stringValue() });
            } catch (DataConversionException e1) {
               WorkbenchOptionPane.showErrorDialog(this.longTextPlaceholderTable,
                     "Invalid row data");
               return;
            }
         }
         this.expressionField.setText(obj.getExpression());
         // Write-back is re-enabled only for a writable definition; the null branch above leaves
         // listeners disabled.
         if (this.definitionInfo.isReadOnly()) {
            setListenersEnabled(false);
         } else {
            setListenersEnabled(true);
         }
      }
   }
   
   /**
    * Returns a KPI Alert Object
    */
   public KPIAlertObject getKPIAlertObject()
   {
      // Returns a new object each call; the maps and lists of a newly constructed KPIAlertObject
      // must be non-null, since rows are added to them directly.
      KPIAlertObject attr = new KPIAlertObject();
      // The alert name comes from the selected list entry's toString, or from the definition's
      // loaded alert name when nothing is selected.
      if (null == availableColumnList.getSelectedValue()) {
         attr.setAlertFileName(this.definition.getLoadedAlertName());
      } else {
         attr.setAlertFileName(availableColumnList.getSelectedValue().toString());
      }
      attr.setShortText(this.shortTextField.getText().trim());
      attr.setLongText(this.longTextArea.getText().trim());
      attr.setRaiseAlertAlways(this.raiseAlertAlways.isSelected());
      // A repeated name in a table keeps only the value of its last row in the resulting map.
      for (int i = 0; i < this.actionTableModel.getRowCount(); i++) {
         attr.getFollowUpActions().put((String) this.actionTableModel.getValueAt(i, NAME_COLUMN_INDEX),
               (String) this.actionTableModel.getValueAt(i, URL_COLUMN_INDEX));
      }
      for (int i = 0; i < this.containerTableModel.getRowCount(); i++) {
         attr.getContainerProperties().put((String) this.containerTableModel.getValueAt(i, NAME_COLUMN_INDEX),
               (String) this.containerTableModel.getValueAt(i, VALUE_COLUMN_INDEX));
      }
      // The placeholder lists keep table order, one PrimitiveVariantData per row.
      for (int i = 0; i < this.shortTextPlaceholderTableModel.getRowCount(); i++) {
         attr.getShortTextPlaceholderList().add(new PrimitiveVariantData(
               (String) this.shortTextPlaceholderTableModel.getValueAt(i, 0)));
      }
      for (int i = 0; i < this.longTextPlaceholderTableModel.getRowCount(); i++) {
         attr.getLongTextPlaceholderList().add(new PrimitiveVariantData(
               (String) this.longTextPlaceholderTableModel.getValueAt(i, 0)));
      }
      attr.setExpression(this.expressionField.getText().trim());
      return attr;
   }

   /**
    * Sets listenersEnabled
    *
    */
   private void setListenersEnabled(boolean v)
   {
      // Read by the table model, item and document listeners; the selection, path and
      // enable-checkbox listeners do not consult it.
      this.listenersEnabled = v;
   }
   
   /**
    * Clears all field objects when the alert name is emptied
    */
   private void clearAllFields() {
	   // Rebuilds the list model from the constructor's definition and disables Add and Delete;
	   // the new model carries none of the listeners registered in setupTemplateUpdaters.
	   List<KPIAlertObject> kpiObjList = this.definition.getKpiAlertObjList();
	   this.availableColumnList.setModel(new KPIAlertObjectListModel(kpiObjList));
	   this.addAlertActionButton.setEnabled(false);
	   this.deleteAlertActionButton.setEnabled(false);
	   this.shortTextField.setText("");
	   this.longTextArea.setText("");
	   int noOfRows = this.actionTableModel.getRowCount();
	   for (int i = 0; i < noOfRows; i++) {
		   this.actionTableModel.removeRow(0);
	   }
	   noOfRows = this.containerTableModel.getRowCount();
	   for (int i = 0; i < noOfRows; i++) {
		   this.containerTableModel.removeRow(0);
	   }
	   noOfRows = this.shortTextPlaceholderTableModel.getRowCount();
	   for (int i = 0; i < noOfRows; i++) {
		   this.shortTextPlaceholderTableModel.removeRow(0);
	   }
	   noOfRows = this.longTextPlaceholderTableModel.getRowCount();
	   for (int i = 0; i < noOfRows; i++) {
		   this.longTextPlaceholderTableModel.removeRow(0);
	   }
	   this.raiseAlertAlways.setSelected(false);
	   this.expressionField.setText("");
   }
   
   /**
    * Disables all the field objects
    */
   private void disableAllFields() {
	   // Only the editor buttons and the raise-always checkbox are switched off; the text fields
	   // are read-only anyway and the tables stay enabled.
	   this.addShortTextButton.setEnabled(false);
	   this.deleteShortTextButton.setEnabled(false);
	   this.addLongTextButton.setEnabled(false);
	   this.deleteLongTextButton.setEnabled(false);
	   this.expressionButton.setEnabled(false);
	   this.raiseAlertAlways.setEnabled(false);
	   this.addActionButton.setEnabled(false);
	   this.deleteActionButton.setEnabled(false);
	   this.addPropertyButton.setEnabled(false);
	   this.deletePropertyButton.setEnabled(false);
   }
   
   /**
    * Enables all the field objects
    */
   private void enableAllFields() {
	   // Counterpart of disableAllFields, switching the same buttons and checkbox back on.
	   this.addShortTextButton.setEnabled(true);
	   this.deleteShortTextButton.setEnabled(true);
	   this.addLongTextButton.setEnabled(true);
	   this.deleteLongTextButton.setEnabled(true);
	   this.expressionButton.setEnabled(true);
	   this.raiseAlertAlways.setEnabled(true);
	   this.addActionButton.setEnabled(true);
	   this.deleteActionButton.setEnabled(true);
	   this.addPropertyButton.setEnabled(true);
	   this.deletePropertyButton.setEnabled(true);
   }
   
   /**
    * Populates the fields when a valid kpi alert file is selected
    * @param alertFileName
    */
   private void populateFieldsFromAlertFile(String alertFileName) {
      Document doc = null;
      // Loads the alert definition document by type and name through the workbench service
      // connection; any exception propagates to the caller, which shows a warning.
      doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), "AlertDefinition", alertFileName, false);
      // A null document leaves every field as it was.
      if (null != doc) {
      	String val = null;
      	org.w3c.dom.Element eDefinition = doc.getDocumentElement();
         Element eGeneralElement = XMLHandler.getChildElementByTagName(eDefinition, "General");
         val = XMLHandler.getNodeValue(eGeneralElement);
         Element eShortText = XMLHandler.getChildElementByTagName(eGeneralElement, "ShortText");
         val = XMLHandler.getNodeValue(eShortText);
         // Short and long texts overwrite the fields only when non-blank, so callers empty the
         // fields first to avoid keeping older text.
         if (!StringUtil.isNullOrEmpty(val.trim())) {
        	 this.shortTextField.setText(val);
         }
         Element eLongText = XMLHandler.getChildElementByTagName(eGeneralElement, "LongText");
         val = XMLHandler.getNodeValue(eLongText);
         if (!StringUtil.isNullOrEmpty(val.trim())) {
        	 this.longTextArea.setText(val);
         }
         // The follow-up table is cleared and refilled only when the General element has a
         // FollowUpActions child; without one the existing rows stay.
         Element nFollowUpActions = XMLHandler.getChildElementByTagName(eGeneralElement, "FollowUpActions");
         if (null != nFollowUpActions) {
        	 int noOfRows = this.actionTableModel.getRowCount();
             for (int i = 0; i < noOfRows; i++) {
                 this.actionTableModel.removeRow(0);
             }
        	 // getElementsByTagName searches all descendants, not just direct children, in
        	 // document order.
        	 NodeList followUpList = nFollowUpActions.getElementsByTagName("FollowUpAction");
        	 String actionName = null;
        	 String actionURL = null;
        	 if (null != followUpList) {
        		 for (int i = 0; i < followUpList.getLength(); i++) {
            		 // DOM getAttribute returns an empty string for a missing attribute, so a
            		 // FollowUpAction without Name is skipped, and one with Name and no Url gives
            		 // a row with an empty URL.
            		 actionName = ((org.w3c.dom.Element) followUpList.item(i)).getAttribute("Name");
            		 actionURL = ((org.w3c.dom.Element) followUpList.item(i)).getAttribute("Url");
            		 if (!StringUtil.isNullOrEmpty(actionName)) {
                		 this.actionTableModel.addRow(new Object[] {actionName, actionURL});
                	 }
            	 }
        	 }
         }
         // Container properties are read from the root element, not from General, and are replaced
         // only when the section exists.
         Element nContainerElements = XMLHandler.getChildElementByTagName(eDefinition, "ContainerProperties");
         if (null != nContainerElements) {
        	 int noOfRows = this.containerTableModel.getRowCount();
             for (int i = 0; i < noOfRows; i++) {
                 this.containerTableModel.removeRow(0);
             }
             NodeList containerPropList = nContainerElements.getElementsByTagName("ContainerProperty");
             String containerName = null;
        	 String containerValue = null;
        	 if (null != containerPropList) {
        		 for (int i = 0; i < containerPropList.getLength(); i++) {
               		 containerName = ((org.w3c.dom.Element) containerPropList.item(i)).getAttribute("Name");
               		 containerValue = ((org.w3c.dom.Element) containerPropList.item(i)).getAttribute("Value");
               		 // Properties with an empty Name are skipped; the value may be empty.
               		 if (!StringUtil.isNullOrEmpty(containerName)) {
               			 this.containerTableModel.addRow(new Object[] {containerName, containerValue});
               		 }
               	 }
        	 }
         }
      }
   }

   /**
    * KPI Alert expression method
    *
    * @return JTextField the kpi expression field
    */
   public JTextField getExpressionField() {
       // Returns the read-only field whose text seeds the expression editor and becomes the alert
       // expression.
       return expressionField;
   }

   /**
    * KPIAlert Expression field setter method
    *
    * @param expressionField the kpi expression field
    */
   public void setExpressionField(JTextField expressionField) {
       // Only replaces the reference; the new field is not placed in the layout and carries none
       // of the listeners attached to the original.
       this.expressionField = expressionField;
   }

   /**
    * Getter for the attribute listenersEnabled
    *
    * @return boolean is listeners enabled
    */
   public boolean isListenersEnabled()
   {
      // Reports whether edits currently write back into the selected alert object.
      return listenersEnabled;
   }

   /**
    * Action that adds a short text placeholder
    *
    */
   private class AddShortTextAction extends AbstractAction
   {
      public AddShortTextAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
      }

      public void actionPerformed(ActionEvent e)
      {
         // Committing a pending cell edit first makes indexOf compare against current table
         // values.
         if (shortTextPlaceholderTable.isEditing()) {
            shortTextPlaceholderTable.getCellEditor().stopCellEditing();
         }
         // wasOKPressed is read after each setVisible call; every retry clears bWasOKPressed
         // first, so closing the dialog without OK ends the loop.
         final TextEditorDialog dialog = new TextEditorDialog();
         dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
         dialog.setName("");
         dialog.setVisible(true);
         while (dialog.wasOKPressed()) {
            String name = dialog.getText().trim();
            int idx = indexOf(name, shortTextPlaceholderTableModel);
            // A blank name shows an error and reopens the dialog instead of adding anything.
            if (StringUtil.isNullOrEmpty(name)) {
               WorkbenchOptionPane.showErrorDialog(KPIAlertPanel.this,
                     Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
               dialog.bWasOKPressed = false;
               dialog.setVisible(true);
            } else {
               // An existing name asks before replacing; YES replaces the row at its old index,
               // for example a duplicate at row 2 stays at row 2. Any other answer reopens the
               // dialog.
               if (idx > -1) {
                  int result = WorkbenchOptionPane.showConfirmDialog(KPIAlertPanel.this,
                        Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
                  if (result == JOptionPane.YES_OPTION) {
                     ((DefaultTableModel) shortTextPlaceholderTable.getModel()).removeRow(idx);
                     ((DefaultTableModel) shortTextPlaceholderTable.getModel()).insertRow(idx,
                           new Object[] { name});
                     break;
                  }
                  dialog.bWasOKPressed = false;
                  dialog.setVisible(true);
               } else {
                  ((DefaultTableModel) shortTextPlaceholderTable.getModel()).addRow(
                        new Object[] { name});
                  break;
               }
            }
         }
         // Marks the definition changed even when the dialog was cancelled, and turns write-back
         // on.
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Returns the row index of the key in the first column of the table, or -1
    */
   private int indexOf(String key, DefaultTableModel tableModel)
   {
      // A null key matches nothing.
      if (key == null) {
         return -1;
      }
      DefaultTableModel model = tableModel;
      int keyIdx = -1;
      // Linear scan of column 0 that stops at the first equal value; for rows A and B, key B gives
      // 1 and key b gives -1 because equals is case-sensitive.
      for (int i = 0; keyIdx == -1 && i < model.getRowCount(); i++) {
         String iter = (String) model.getValueAt(i, NAME_COLUMN_INDEX);
         if (key.equals(iter)) {
            keyIdx = i;
         }
      }
      return keyIdx;
   }

   /**
    * Action that deletes the selected short text placeholders
    *
    */
   private class DeleteShortTextAction extends AbstractAction
   {
      public DeleteShortTextAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (shortTextPlaceholderTable.isEditing()) {
            shortTextPlaceholderTable.getCellEditor().stopCellEditing();
         }
         // Rows are removed from the highest selected index down so the lower indices stay valid;
         // for example, selection 1 and 3 removes 3 and then 1.
         int[] selectedIdx = shortTextPlaceholderTable.getSelectedRows();
         for (int i = selectedIdx.length - 1; i >= 0; i--) {
            shortTextPlaceholderTableModel.removeRow(selectedIdx[i]);
         }
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Action that adds a long text placeholder
    *
    */
   private class AddLongTextAction extends AbstractAction
   {
      public AddLongTextAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (longTextPlaceholderTable.isEditing()) {
            longTextPlaceholderTable.getCellEditor().stopCellEditing();
         }
         final TextEditorDialog dialog = new TextEditorDialog();
         dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
         dialog.setName("");
         dialog.setVisible(true);
         // Same prompt loop as the short text action: blank names are refused and existing names
         // replace in place only after confirmation.
         while (dialog.wasOKPressed()) {
            String name = dialog.getText().trim();
            int idx = indexOf(name, longTextPlaceholderTableModel);
            if (StringUtil.isNullOrEmpty(name)) {
               WorkbenchOptionPane.showErrorDialog(KPIAlertPanel.this, 
               		Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
               dialog.bWasOKPressed = false;
               dialog.setVisible(true);
            } else {
               if (idx > -1) {
                  int result = WorkbenchOptionPane.showConfirmDialog(KPIAlertPanel.this,
                        Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
                  if (result == JOptionPane.YES_OPTION) {
                     ((DefaultTableModel) longTextPlaceholderTable.getModel()).removeRow(idx);
                     ((DefaultTableModel) longTextPlaceholderTable.getModel()).insertRow(idx,
                           new Object[] { name});
                     break;
                  }
                  dialog.bWasOKPressed = false;
                  dialog.setVisible(true);
               } else {
                  ((DefaultTableModel) longTextPlaceholderTable.getModel()).addRow(
                        new Object[] { name});
                  break;
               }
            }
         }
         // Also copies the list model into the definition before marking it changed.
         definition.setKpiAlertObjList(((KPIAlertObjectListModel) availableColumnList.getModel()).getKPIAlertObjects());
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Action that deletes the selected long text placeholders
    *
    */
   private class DeleteLongTextAction extends AbstractAction
   {
      public DeleteLongTextAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (longTextPlaceholderTable.isEditing()) {
            longTextPlaceholderTable.getCellEditor().stopCellEditing();
         }
         // Removes the selected long text placeholders from the highest index down.
         int[] selectedIdx = longTextPlaceholderTable.getSelectedRows();
         for (int i = selectedIdx.length - 1; i >= 0; i--) {
            longTextPlaceholderTableModel.removeRow(selectedIdx[i]);
         }
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Action that adds a follow up action
    *
    */
   private class AddFollowUpAction extends AbstractAction
   {
      public AddFollowUpAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (actionTable.isEditing()) {
            actionTable.getCellEditor().stopCellEditing();
         }
         // Uses a name and value dialog, where the value is the follow-up URL; the name is not
         // trimmed here.
         final NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
         dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
         dialog.setName("");
         dialog.setValue("");
         dialog.setVisible(true);
         while (dialog.wasOKPressed()) {
            String name = dialog.getName();
            String sVal = dialog.getValue();
            int idx = indexOf(name, actionTableModel);
            try {
               if (StringUtil.isNullOrEmpty(name)) {
                  WorkbenchOptionPane.showErrorDialog(KPIAlertPanel.this,
                        Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
                  dialog.bWasOKPressed = false;
                  dialog.setVisible(true);
               } else {
                  if (idx > -1) {
                     if (!StringUtil.isNullOrEmpty(sVal)) {
                        // validates the URL syntax
                        new URL(sVal);
                     }
                     int result = WorkbenchOptionPane.showConfirmDialog(KPIAlertPanel.this,
                           Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
                     if (result == JOptionPane.YES_OPTION) {
                        ((DefaultTableModel) actionTable.getModel()).removeRow(idx);
                        ((DefaultTableModel) actionTable.getModel()).insertRow(idx,
                              new Object[] { name, sVal });
                        break;
                     }
                     dialog.bWasOKPressed = false;
                     dialog.setVisible(true);
                  } else {
                     // The same syntax check applies to new names before the row is appended.
                     if (!StringUtil.isNullOrEmpty(sVal)) {
                        new URL(sVal);
                     }
                     ((DefaultTableModel) actionTable.getModel()).addRow(new Object[] { name, sVal });
                     break;
                  }
               }
            } catch (MalformedURLException me) {
               // A malformed URL shows an error instead of changing the table.
               WorkbenchOptionPane.showErrorDialog(actionTable,
                     LOCALIZER.getError("INVALID_URL"));
               // After an invalid URL bWasOKPressed is cleared and the dialog is reopened, so
               // the loop runs again only if the user presses OK.
               dialog.bWasOKPressed = false;
               dialog.setVisible(true);
            }
            definitionInfo.setHasChanges(true);
            setListenersEnabled(true);
         }
      }
   }

   /**
    * Action that deletes the selected follow up actions
    *
    */
   private class DeleteFollowUpAction extends AbstractAction
   {
      public DeleteFollowUpAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (actionTable.isEditing()) {
            actionTable.getCellEditor().stopCellEditing();
         }
         // Removes selected follow-up rows from the highest index down so earlier indices stay
         // valid.
         int[] selectedIdx = actionTable.getSelectedRows();
         for (int i = selectedIdx.length - 1; i >= 0; i--) {
            actionTableModel.removeRow(selectedIdx[i]);
         }
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Action that adds a container property
    *
    */
   private class AddContainerPropAction extends AbstractAction
   {
      public AddContainerPropAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (containerTable.isEditing()) {
            containerTable.getCellEditor().stopCellEditing();
         }
         // Same name and value prompt as follow-up actions, but the value is stored as given with
         // no URL check.
         final NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
         dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
         dialog.setName("");
         dialog.setValue("");
         dialog.setVisible(true);
         while (dialog.wasOKPressed()) {
            String name = dialog.getName();
            String sVal = dialog.getValue();
            int idx = indexOf(name, containerTableModel);
            // A blank name is refused; an existing name is replaced in place only after
            // confirmation, and a new one is appended.
            if (StringUtil.isNullOrEmpty(name)) {
               WorkbenchOptionPane.showErrorDialog(KPIAlertPanel.this,
                     Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
               dialog.bWasOKPressed = false;
               dialog.setVisible(true);
            } else {
               if (idx > -1) {
                  int result = WorkbenchOptionPane.showConfirmDialog(KPIAlertPanel.this,
                        Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
                  if (result == JOptionPane.YES_OPTION) {
                     ((DefaultTableModel) containerTable.getModel()).removeRow(idx);
                     ((DefaultTableModel) containerTable.getModel()).insertRow(idx,
                           new Object[] { name, sVal });
                     break;
                  }
                  dialog.bWasOKPressed = false;
                  dialog.setVisible(true);
               } else {
                  ((DefaultTableModel) containerTable.getModel()).addRow(
                        new Object[] { name, sVal });
                  break;
               }
            }
         }
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }

   /**
    * Action that deletes the selected container properties
    *
    */
   private class DeleteContainerPropAction extends AbstractAction
   {
      public DeleteContainerPropAction()
      {
         this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
      }

      public void actionPerformed(ActionEvent e)
      {
         if (containerTable.isEditing()) {
            containerTable.getCellEditor().stopCellEditing();
         }
         // Removes the selected container rows from the highest index down so earlier indices stay
         // valid.
         int[] selectedIdx = containerTable.getSelectedRows();
         for (int i = selectedIdx.length - 1; i >= 0; i--) {
            containerTableModel.removeRow(selectedIdx[i]);
         }
         definitionInfo.setHasChanges(true);
         setListenersEnabled(true);
      }
   }
}
