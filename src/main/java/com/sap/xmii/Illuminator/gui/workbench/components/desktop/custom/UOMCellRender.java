/*
 * Draws a UOM cell as a text field beside a UOMButton, using the same layout as the editor's
 * panel, so a cell looks the same whether or not it is being edited. A new panel is built for
 * every call. Unlike the editor, it sets no field name and adds no listeners, so this panel
 * reports no changes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class UOMCellRender implements TableCellRenderer 
{
   private static final String     UOM_IN_KPI_OBJECT      = Workbench.getLocalizer().getLabel("XLBL_DEFAULT_UOM_VALUE");

   public UOMCellRender()
   {
      super();
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
   {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;
      c.gridx = 0;
      c.weightx = 0.9;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.BOTH;
      JTextField entryField = new WorkbenchTextField(20);
      String fieldText = UOM_IN_KPI_OBJECT;
      // Null or empty values show the localized default UOM label; any other value must be a
      // String because of the cast.
      if (!StringUtil.isNullOrEmpty((String)value))
      {
         fieldText = (String)value;
      }
      entryField.setText(fieldText);
      panel.add(entryField, c);
      c.gridx++;
      c.weightx = 0.1;
      UOMButton button = new UOMButton(HostConnection.isAccessible(), entryField,column,row);
      panel.add(button, c);
      return panel;
   }
}
