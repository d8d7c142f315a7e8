/*
 * Shows an MDO definition's customization parameters as a two-row Name/Value table and writes
 * edits back into the definition. Row 0 holds the data provider and row 1 the security roles.
 * populate reads the DataProvider, ReaderRoles and WriterRoles parameters into those rows. Values
 * change through dialogs opened by the Edit button or a double-click, through Reset, or by typing
 * in row 0's value cell. Each model change fires the listener installed by setupTemplateUpdaters,
 * which reads both rows, so it relies on populate having added both before any event reaches it;
 * Save then persists the current file.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as its own MouseListener so a double-click on the table opens the editor for that row.
 */
public class MDOCustomizationPanel extends AbstractCustomPanel implements MouseListener {
  /**
   * Fixed row indices that match the order in which populate adds rows; editRow and the listener
   * both depend on this order.
   */
  private static final int DATA_PROVIDER_ROW = 0;
  private static final int SECURITY_ROW = 1;

  private JTable customizationTable;
  private DefaultTableModel tableModel;
  private JButton editButton;
  private JButton resetButton;
  private JButton saveButton;
  /**
   * Set only by populate; the listener and Save act on FileHolder's current file instead.
   */
  private MDODefinitionInfo file;

  public MDOCustomizationPanel() {
    createLayoutObjects();
    layoutObjects();
  }

  /**
   * Builds the two-column model, the table and the three buttons, each button driven by its own
   * Action.
   */
  protected void createLayoutObjects() {
    tableModel = new CustomizationTableModel();
    tableModel.addColumn("Name");
    tableModel.addColumn("Value");
    customizationTable = new JTable(tableModel);
    customizationTable.addMouseListener(this);

    editButton = new JButton(new EditRowAction());
    resetButton = new JButton(new ResetRowAction());
    saveButton = new JButton(new SaveAction());
  }

  /**
   * The table spans three grid columns on row 0 and takes all extra space; the three buttons share
   * row 1, each at natural size in an equally weighted cell.
   */
  protected void layoutObjects() {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.largeSquareInsets;

    c.anchor = GridBagConstraints.CENTER;

    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 3;
    mainPanel.add(new JScrollPane(customizationTable), c);

    c.gridy = 1;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(editButton, c);
    mainPanel.add(resetButton, c);
    mainPanel.add(saveButton, c);

    this.setLayout(new BorderLayout());
    this.add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Ignores any file that is not an MDODefinitionInfo, and adds rows to the existing model rather
   * than replacing them.
   */
  public void populate(ICategory category, IFileInfo file) {
    if (file instanceof MDODefinitionInfo) {
      this.file = (MDODefinitionInfo) file;
      Map<String, VariantData> paramMap = this.file.getMdoDefinition().getCustomizationParameters();


      // A missing DataProvider leaves an empty string; a conversion failure is logged and the row
      // is still added with that empty value.
      String p = "";
      try {
        VariantData provider = paramMap.get("DataProvider");
        if (provider != null) {
          p = provider.stringValue();
        }
      } catch (DataConversionException e2) {
        ConsoleLogger.error(e2);
      }
      tableModel.addRow(new Object[]{"DataProvider", p});

      VariantData readerRoles = paramMap.get("ReaderRoles");
      VariantData writerRoles = paramMap.get("WriterRoles");
      try {
        String rr = "";
        String wr = "";
        if (readerRoles != null) {
          rr = readerRoles.stringValue();
        }
        if (writerRoles != null) {
          wr = writerRoles.stringValue();
        }
        // Roles are joined as reader;writer, e.g. reader "A" with no writer gives "A;", while both
        // empty give "" rather than ";". If either conversion throws, the error is logged and the
        // Security row is not added.
        String val = "";
        if (rr.length() != 0 || wr.length() != 0) {
          val = rr + ";" + wr;
        }
        tableModel.addRow(new Object[]{"Security", val});
      } catch (DataConversionException e) {
        ConsoleLogger.error(e);
      }
    }
  }

  /**
   * Each model event rewrites DataProvider, DataProviderClass, ReaderRoles and WriterRoles in
   * full, whichever cell changed.
   */
  public void setupTemplateUpdaters() {
    tableModel.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
        Object obj = null;
        try {
          obj = tableModel.getValueAt(DATA_PROVIDER_ROW, 1);
          mdo.getMdoDefinition().getCustomizationParameters().put("DataProvider", new VariantData(obj));

          // set data provider class
          String sClass = WorkbenchUtils.getFileClass(String.valueOf(obj));
          mdo.getMdoDefinition().getCustomizationParameters().put("DataProviderClass", new VariantData(sClass));
        } catch (DataConversionException e1) {
          ConsoleLogger.error(e1);
        }

        obj = tableModel.getValueAt(SECURITY_ROW, 1);
        // Only a String value is split; getRoles turns "A;B" into reader A and writer B, and ""
        // into two empty roles.
        if (obj instanceof String) {
          String str = (String) obj;
          String[] roles = getRoles(str);
          mdo.getMdoDefinition().getCustomizationParameters().put("ReaderRoles", new VariantData(roles[0]));
          mdo.getMdoDefinition().getCustomizationParameters().put("WriterRoles", new VariantData(roles[1]));
        }

        // The file is flagged as modified on every event, even when a cell is set to the value it
        // already had.
        mdo.setHasChanges(true);
      }
    });

  }

  /**
   * Splits a reader;writer string at its first ';'. ";W" gives {"", "W"}, "R;" gives {"R", ""},
   * and "R;W" goes through split to give {"R", "W"}. Null, empty and a lone ";" all give two empty
   * strings.
   */
  private String[] getRoles(String roleStr) {
    if (StringUtil.isNullOrEmpty(roleStr) || roleStr.equals(";")) {
      return new String[]{"", ""};
    } else {
      String[] roles = new String[2];
      int sepIdx = roleStr.indexOf(";");
      if (sepIdx == 0) {
        roles[0] = "";
        roles[1] = roleStr.substring(1, roleStr.length());
      } else if (sepIdx == roleStr.length() - 1) {
        roles[0] = roleStr.substring(0, roleStr.length() - 1);
        roles[1] = "";
      } else {
        roles = roleStr.split(";");
      }

      return roles;
    }
  }

  /**
   * Returns "" for anything but a two-element array, or when both roles are null or empty, so a
   * cleared security row never holds a bare ';'. Otherwise it returns reader;writer.
   */
  private String getRoleString(String[] roles) {
    if (roles == null || roles.length != 2) {
      return "";
    } else {
      if (StringUtil.isNullOrEmpty(roles[0]) && StringUtil.isNullOrEmpty(roles[1])) {
        return "";
      } else {
        return roles[0] + ";" + roles[1];
      }
    }
  }

  private class EditRowAction extends AbstractAction {
    public EditRowAction() {
      this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_EDIT"));
    }

    /**
     * With no selection getSelectedRow returns -1, which editRow ignores.
     */
    public void actionPerformed(ActionEvent e) {
      int selectedRow = customizationTable.getSelectedRow();
      editRow(selectedRow);
    }
  }

  private class SaveAction extends AbstractAction {
    public SaveAction() {
      this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_SAVE"));
    }

    /**
     * The read-only flag is cleared only while save runs. It is restored afterwards even when save
     * throws, because the exception is caught and shown in an error dialog first.
     */
    public void actionPerformed(ActionEvent e) {
      MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
      boolean readonly = mdo.isReadOnly();
      mdo.setReadOnly(false);
      try {
        mdo.save();
      } catch (Exception e1) {
        WorkbenchOptionPane.showErrorDialog(MDOCustomizationPanel.this, e1);
      }
      mdo.setReadOnly(readonly);
    }
  }

  /**
   * On OK the dialog result is stored with setValueAt, which fires the model listener and so
   * updates the definition. Index -1 and rows other than 0 and 1 are ignored.
   */
  private void editRow(int selectedRow) {

    if (selectedRow > -1) {
      Object target = tableModel.getValueAt(selectedRow, 1);
      switch (selectedRow) {
        case DATA_PROVIDER_ROW:
          String dataProvider = null;
          // A non-String value opens the dialog with an empty provider.
          if (target instanceof String) {
            dataProvider = (String) target;
          } else {
            dataProvider = new String();
          }
          DataProviderDialog dialog = new DataProviderDialog(WorkbenchFrame.getInstance(), dataProvider);
          dialog.pack();
          dialog.setVisible(true);
          if (dialog.bWasOKPressed) {
            tableModel.setValueAt(dialog.getDataProvider(), selectedRow, 1);
          }
          break;

        case SECURITY_ROW:
          String[] roles = null;
          // The value may be a String[] or the joined String; anything else starts the dialog with
          // two empty roles.
          if (target instanceof String[]) {
            roles = (String[]) target;
          } else if (target instanceof String) {
            roles = getRoles((String) target);
          } else {
            roles = new String[]{"", ""};
          }
          MDOSecurityDialog dialog1 = new MDOSecurityDialog(WorkbenchFrame.getInstance(), roles[0], roles[1]);
          dialog1.setVisible(true);
          if (dialog1.bWasOKPressed) {
            roles = dialog1.getRoles();
            String roleString = getRoleString(roles);
            tableModel.setValueAt(roleString, selectedRow, 1);
          }
          break;
      }
    }
  }

  private class ResetRowAction extends AbstractAction {
    public ResetRowAction() {
      this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_RESET"));
    }

    /**
     * Blanks the selected row's value. For the security row the listener turns "" into two empty
     * roles; for row 0 it stores an empty provider.
     */
    public void actionPerformed(ActionEvent e) {
      int selectedRow = customizationTable.getSelectedRow();
      if (selectedRow > -1) {
        tableModel.setValueAt("", selectedRow, 1);
      }
    }
  }

  /**
   * Only the data provider value cell (row 0, column 1) can be typed into; the security row
   * changes only through its dialog or Reset.
   */
  private class CustomizationTableModel extends DefaultTableModel {
    public boolean isCellEditable(int row, int column) {
      if ((column == 1) && (row == 0)) {
        return true;
      } else {
        return false;
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
    // A double-click outside any row gives rowAtPoint -1, which editRow ignores.
    if (e.getSource() == customizationTable && e.getClickCount() == 2) {
      int targetRow = customizationTable.rowAtPoint(e.getPoint());
      editRow(targetRow);
    }
  }

  /**
   * The remaining MouseListener callbacks need no action.
   */
  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}
