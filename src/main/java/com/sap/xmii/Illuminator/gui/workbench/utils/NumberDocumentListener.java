/*
 * Keeps a numeric parameter in the value holder in step with a numeric text field. The constructor
 * registers the listener on the field's "value" property, so building one is enough to wire it up.
 * Each value change stores the field's number under the parameter's name and fires a parameter
 * change; errors are logged, not rethrown.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NumberDocumentListener implements PropertyChangeListener, ParameterListener {
  private ValueHolder template = null;
  private Parameter param = null;
  private JNumericTextField field = null;

  public NumberDocumentListener(ValueHolder template, Parameter param,JNumericTextField field) {
    super();
    this.field = field;
    this.template = template;
    this.param = param;
    // The field must be non-null; registration happens before the constructor returns.
    field.addPropertyChangeListener("value",this);
  }

  public void propertyChange(PropertyChangeEvent  evt)
  {
    try {
      if (template == null)
        return;
      if (evt.getPropertyName().equals("value")) {
          // A value that is not a Number causes a ClassCastException, caught and logged below.
          Number num = (Number)field.getValue();
	  // A cleared field stores Integer 0 rather than null.
	  if (num == null){
	    num = new Integer(0);
          }
	  template.setValue(param.getName(), num);
          // Fired after storing so listeners see the new number.
          Parameter.fireParameterChange(param, template);
       }
    } catch (Exception ex) {
      ConsoleLogger.error(ex);
    }
  }

  /**
   * Later value changes are written into this holder; null stops updates.
   */
  public void setValueHolder(ValueHolder holder) {
    this.template = holder;
  }

}
