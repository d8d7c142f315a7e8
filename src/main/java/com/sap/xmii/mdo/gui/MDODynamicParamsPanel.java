/*
 * Provides a Swing panel for editing the dynamic input parameters of an MDO definition in a
 * three-column table of name, link and value. populate loads the definition's parameter list into
 * the table model, but only when the definition is in on-demand mode; otherwise it disables the
 * panel. setupTemplateUpdaters adds a listener that, on each model change event, writes the
 * model's list back into the current file from FileHolder and flags that file as changed. The Add
 * action takes rows from the definition's input parameters, fetched over the service connection.
 * The Delete action removes the selected rows.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.mdo.core.DynamicInputParameter;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.illuminator.shared.ParameterSelectionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class MDODynamicParamsPanel extends AbstractCustomPanel {
  private JTable paramTable;
  private ParamTableModel paramTableModel;
  private JButton addButton;
  private JButton deleteButton;

  public MDODynamicParamsPanel() {
    createLayoutObjects();
    layoutObjects();
  }

  protected void createLayoutObjects() {
    // Choices for the link column: a blank entry first, then "ObjectParam.1" through
    // "ObjectParam.127", because the loop stops before n, giving 128 items in all.
    JComboBox linkBox = new JComboBox();
    String str = "ObjectParam.";

    DefaultComboBoxModel model = (DefaultComboBoxModel) linkBox.getModel();
    model.addElement("");
    int n = 128;
    for (int i = 1; i < n; i++) {
      model.addElement(str + i);
    }

    paramTableModel = new ParamTableModel();
    SortDecorator sorter = new SortDecorator(paramTableModel);
    // The table is built on the plain model, and the SortDecorator wrapping that model is then
    // installed into it.
    paramTable = new JTable(paramTableModel);
    sorter.installIntoTable(paramTable);

    // Only column 1 reports JComboBox.class from getColumnClass, so this combo editor applies to
    // the link column alone.
    paramTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(linkBox));

    addButton = new JButton(new AddButtonAction());
    deleteButton = new JButton(new DeleteButtonAction());
  }

  protected void layoutObjects() {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.largeSquareInsets;

    c.anchor = GridBagConstraints.CENTER;

    // Row 0 holds the scrolled table, spanning both grid columns and absorbing all extra space in
    // both directions.
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 2;
    mainPanel.add(new JScrollPane(paramTable), c);

    // Row 1 holds the two buttons side by side at their natural size; equal weightx makes them
    // share the width, so each stays centred in its half.
    c.gridy = 1;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(addButton, c);
    mainPanel.add(deleteButton, c);

    this.setLayout(new BorderLayout());
    this.add(mainPanel, BorderLayout.CENTER);
  }

  public void populate(ICategory category, IFileInfo file) {
    // Throws ClassCastException if the file is not an MDODefinitionInfo.
    MDODefinitionInfo info = (MDODefinitionInfo) file;
    MDODefinition definition = info.getMdoDefinition();
    if (definition.getMode() == MDOConstants.ON_DEMAND_MODE) {
      GUIUtils.setComponentEnabled(this, true);
      List<DynamicInputParameter> params = definition.getDynamicInputParameters();
      // The model keeps the definition's own list reference, so later cell edits change those
      // parameter objects in place.
      paramTableModel.setParams(params);
    } else {
      GUIUtils.setComponentEnabled(this, false);
    }
  }

  public void setupTemplateUpdaters() {
    paramTableModel.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
        mdo.getMdoDefinition().setDynamicInputParameters(paramTableModel.getParams());
        mdo.setHasChanges(true);
      }
    });
  }

  private class AddButtonAction extends AbstractAction {
    public AddButtonAction() {
      this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
    }

    /**
     * Any cell edit in progress is committed to the model first, before rows are added or
     * overwritten.
     */
    public void actionPerformed(ActionEvent e) {
      if (paramTable.isEditing()) {
        paramTable.getCellEditor().stopCellEditing();
      }

      NameValuePairList templateParameters = new NameValuePairList();
      MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
      MDODefinition definition = info.getMdoDefinition();

      templateParameters = MDOUtilities.getInputParameters(HostConnection.getServiceConnection(), definition);


      String selectedName = null;
      // With no template parameters, a blank row is appended for the user to fill in by hand.
      if (templateParameters.size() > 0) {
        ParameterSelectionDialog psg = new ParameterSelectionDialog(WorkbenchFrame.getInstance(), templateParameters);
        psg.setAction(templateParameters);
        psg.setVisible(true);

        // The dialog reopens until a choice is applied or it is closed without OK. An unused name
        // is appended as a new row. A name already in the table asks to override that row, and
        // declining shows the dialog again. Example: the table holds "A"; the user picks A and
        // declines, then picks B, and B is appended.
        while (psg != null && psg.wasOKPressed()) {
          NameValuePair selectedParam = psg.getSelectedPair();
          selectedName = selectedParam.getName();
          int idx = paramTableModel.indexOfName(selectedName);
          if (idx == -1) {
            DynamicInputParameter param = new DynamicInputParameter();
            param.setName(selectedName);
            param.setValue(selectedParam.getValue());
            paramTableModel.addParam(param);
            break;
          } else {
            int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(),
                                                               Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
            if (result == JOptionPane.OK_OPTION) {
              // Writing the row's own name back passes the uniqueness check in setValueAt, because
              // that check skips the row being edited.
              paramTableModel.setValueAt(selectedName, idx, 0);
              paramTableModel.setValueAt(selectedParam.getValue(), idx, 2);
              break;
            }
          }

          psg = new ParameterSelectionDialog(WorkbenchFrame.getInstance(), templateParameters);
          psg.setAction(templateParameters);
          psg.setVisible(true);
        }
      } else {
        DynamicInputParameter param = new DynamicInputParameter();
        paramTableModel.addParam(param);
      }
    }
  }

  private class DeleteButtonAction extends AbstractAction {
    public DeleteButtonAction() {
      this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    }

    public void actionPerformed(ActionEvent e) {
      // Selected row indices are read before editing stops and are passed to the model unchanged.
      int[] rowIdx = paramTable.getSelectedRows();

      if (paramTable.isEditing()) {
        paramTable.getCellEditor().stopCellEditing();
      }
      paramTableModel.deleteRows(rowIdx);
    }
  }

  /**
   * Holds the parameters as a list with one row per DynamicInputParameter: column 0 is the name, 1
   * the link, 2 the value. Every mutation fires fireTableDataChanged, which drives the listener
   * set up in setupTemplateUpdaters.
   */
  private class ParamTableModel extends AbstractTableModel {
    private String[] columns = {Workbench.getLocalizer().getLabel("XCOL_NAME"),
      Workbench.getLocalizer().getLabel("XCOL_LINK"),
      Workbench.getLocalizer().getLabel("XCOL_VALUE")};
    private List<DynamicInputParameter> params = new ArrayList<DynamicInputParameter>();

    public ParamTableModel() {

    }

    /**
     * Builds a new list from the rows whose index is not in rowIdx. Indices outside the list are
     * ignored, and an empty array keeps every row. Example: [a, b, c] with rowIdx {0, 2} leaves
     * [b]. After this call the model holds a fresh list rather than the one passed to setParams.
     */
    public void deleteRows(int[] rowIdx) {
      List<DynamicInputParameter> newList = new ArrayList<DynamicInputParameter>();

      int n = params.size();
      for (int i = 0; i < n; i++) {
        boolean shouldDeleteIdx = false;
        for (int j = 0, k = rowIdx.length; j < k; j++) {
          if (rowIdx[j] == i) {
            shouldDeleteIdx = true;
            break;
          }
        }
        if (!shouldDeleteIdx) {
          newList.add(params.get(i));
        }
      }

      params = newList;
      fireTableDataChanged();
    }

    public void addParam(DynamicInputParameter param) {
      params.add(param);
      fireTableDataChanged();
    }

    public List<DynamicInputParameter> getParams() {
      return params;
    }

    /**
     * Column 1 returns JComboBox.class so the combo editor is chosen for it; other columns fall
     * back to Object.
     */
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex == 1) {
        return JComboBox.class;
      }
      return super.getColumnClass(columnIndex);
    }

    public String getColumnName(int column) {
      return columns[column];
    }

    public int getColumnCount() {
      return columns.length;
    }

    public void setParams(List<DynamicInputParameter> params) {
      this.params = params;
      fireTableDataChanged();
    }

    public int getRowCount() {
      return params.size();
    }

    /**
     * Returns null for a row outside the list or for a column above 2.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (rowIndex > -1 && rowIndex < params.size()) {
        DynamicInputParameter param = params.get(rowIndex);
        switch (columnIndex) {
          case 0:
            return param.getName();
          case 1:
            return param.getLink();
          case 2:
            return param.getValue();
        }
      }
      return null;
    }

    /**
     * Column 0 stores null or an empty name as "". A name already used by another row shows an
     * error dialog and clears this row's name to "". Example: with rows "X" and "Y", typing "X"
     * into row 1 leaves that row with an empty name.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (rowIndex > -1 && rowIndex < params.size()) {
        DynamicInputParameter param = params.get(rowIndex);
        switch (columnIndex) {
          case 0: // name
            // Values are turned into strings through WorkbenchUtils.getStringForObject before any
            // check or store.
            String name = WorkbenchUtils.getStringForObject(value);
            if (StringUtil.isNullOrEmpty(name)) {
              param.setName("");
            } else {
              boolean uniqueKeys = true;
              int n = params.size();
              for (int i = 0; i < n; i++) {
                DynamicInputParameter x = params.get(i);
                if (i != rowIndex && name.equals(x.getName())) {
                  uniqueKeys = false;
                  break;
                }
              }

              if (!uniqueKeys) {
                WorkbenchOptionPane.showErrorDialog(MDODynamicParamsPanel.this,
                                          Workbench.getLocalizer().getError("NAME_ALREADY_IN_USE"));
                param.setName("");
              } else {
                param.setName(name);
              }
            }
            break;
          case 1: // link
            param.setLink(WorkbenchUtils.getStringForObject(value));
            break;
          case 2: // value
            param.setValue(WorkbenchUtils.getStringForObject(value));
            break;
        }
      } else {
        // An out-of-range row goes to AbstractTableModel.setValueAt, which stores nothing.
        super.setValueAt(value, rowIndex, columnIndex);
      }
      // A data-changed event fires after every call, including ones that stored nothing, so the
      // listener pushes the list back each time.
      fireTableDataChanged();
    }

    /**
     * Every cell of every row can be edited.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }


    /**
     * Returns true if any row's name equals the given name exactly; a null name gives false
     * without scanning.
     */
    public boolean containsName(String name) {
      if (name == null) {
        return false;
      } else {
        for (DynamicInputParameter param : params) {
          if (name.equals(param.getName())) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Returns the index of the first row whose name equals the given name, or -1 when the name is
     * null or no row matches.
     */
    public int indexOfName(String name) {
      if (name == null) {
        return -1;
      } else {
        int n = params.size();
        for (int i = 0; i < n; i++) {
          DynamicInputParameter param = params.get(i);
          if (name.equals(param.getName())) {
            return i;
          }
        }
      }
      return -1;
    }
  }
}
