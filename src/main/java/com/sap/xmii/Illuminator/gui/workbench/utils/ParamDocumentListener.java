/*
 * Keeps a text parameter in the value holder in step with a text field. Every insert, removal or
 * attribute change copies the whole field text under the parameter's name and fires a parameter
 * change. Both the holder and the parameter can be swapped later, changing where later edits go.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ParamDocumentListener implements DocumentListener, ParameterListener {
  private ValueHolder template;
  private Parameter param;

  public ParamDocumentListener(ValueHolder template, Parameter param) {
    this.template = template;
    this.param = param;
  }

  /**
   * Protected so a subclass can change how the text is stored; returns early while no holder is
   * bound.
   */
  protected void updateTemplate(DocumentEvent e) {
    try {
      if (template == null)
        return;

      String text = "";
      // Reads the whole document, so each keystroke stores the complete current text; an empty
      // field stores an empty string.
      text = e.getDocument().getText(0, e.getDocument().getLength());

      if (text == null)
        text = "";

      // Stored as typed, with no parsing or normalization.
      template.setValue(param.getName(), text);
      
      Parameter.fireParameterChange(param, template);

    } catch (Exception ex) {
      // Failures are logged and swallowed so editing continues.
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
   * Getter for param.
   * @return Parameter
   */
  public Parameter getParam() {
    return param;
  }

  /**
   * Setter for parameter.
   * @param parameter parameter to set.
   */
  public void setParam(Parameter parameter) {
    // Later edits are stored under the new parameter's name and fire changes for it.
    param = parameter;
  }

  /**
   * A null holder turns updates off.
   */
  public void setValueHolder(ValueHolder holder) {
    this.template = holder;
  }
}
