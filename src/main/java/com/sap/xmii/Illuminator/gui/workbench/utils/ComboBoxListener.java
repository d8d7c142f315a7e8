/*
 * Copies a combo box selection into the value holder under the parameter's name and fires a
 * parameter change. The parameter decides whether the selection's index or the selected item
 * itself is stored.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ComboBoxListener implements ActionListener, ParameterListener {
  private ValueHolder template;
  private Parameter param;

  public ComboBoxListener(ValueHolder template, Parameter param) {
    this.template = template;
    this.param = param;
  }

  public void actionPerformed(ActionEvent e) {
    int index  = ((JComboBox)e.getSource()).getSelectedIndex();
    Object item = ((JComboBox)e.getSource()).getSelectedItem();

    // A leading empty-string item is treated as a placeholder: with items {"", "A", "B"}, picking
    // "B" gives index 2, stored as 1, and the blank stores -1.
    if (param.isIndexIsValue()) {
      if (((JComboBox)e.getSource()).getItemAt(0).equals("")) {
        index--;
      }
      template.setValue(param.getName(), new Integer(index));
    } else {
        // Stores the selected object as is.
        template.setValue(param.getName(), item);
    }

    Parameter.fireParameterChange(param, template);
  }

  /**
   * Later selections write into the new holder.
   */
  public void setValueHolder(ValueHolder holder) {
    this.template = holder;
  }
}
