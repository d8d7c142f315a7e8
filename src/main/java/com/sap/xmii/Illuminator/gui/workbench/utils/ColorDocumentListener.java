/*
 * Keeps a color parameter in the value holder in step with a text field. Every insert, removal or
 * attribute change reads the whole field text, turns it into a color and back to a string, stores
 * that under the parameter's name and fires a parameter change. Failures are logged and swallowed
 * so typing is never interrupted.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColorDocumentListener implements DocumentListener, ParameterListener {
  private ValueHolder valueHolder;
  private Parameter param;

  public ColorDocumentListener(ValueHolder template, Parameter param) {
    this.valueHolder = template;
    this.param = param;
  }

  /**
   * Does nothing while no holder is bound.
   */
  private void updateTemplate(DocumentEvent e) {
    try {
      if (valueHolder == null)
        return;

      String text = "";
      text = e.getDocument().getText(0, e.getDocument().getLength());
      if (text == null)
        text = "";

      // The stored value is colorToString's form of the parsed color, not the raw text typed.
      Color color = LHUtilFunctions.colorFromString(text);

      valueHolder.setValue(param.getName(), LHUtilFunctions.colorToString(color));

      // Fired only after the value is stored, so listeners read the new color.
      Parameter.fireParameterChange(param, valueHolder);

    } catch (Exception ex) {
      ConsoleLogger.error(ex);
    }

  }

  public void changedUpdate(DocumentEvent e) {
    updateTemplate(e);
  }



  public void insertUpdate(DocumentEvent e) {
    updateTemplate(e);
  }

  public void removeUpdate(DocumentEvent e) {
    updateTemplate(e);
  }


  /**
   * Rebinds later edits to another holder; null turns updates off.
   */
  public void setValueHolder(ValueHolder holder) {
    this.valueHolder = holder;
  }
}
