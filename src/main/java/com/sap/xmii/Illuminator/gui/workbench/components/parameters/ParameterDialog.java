/*
 * Wraps two caller-supplied text fields and fills them from a name-value pair; the dialog builds
 * no fields itself.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.xacute.core.NameValuePair;

import javax.swing.JDialog;
import javax.swing.JTextField;

public class ParameterDialog extends JDialog
{
   JTextField parameterNameField;
   JTextField parameterValueField;

   public ParameterDialog(JTextField parameterNameField, JTextField parameterValueField)
   {
      this.parameterNameField = parameterNameField;
      this.parameterValueField = parameterValueField;
   }

   /**
    * Overwrites both fields with the pair's name and value; a null pair throws.
    */
   public void setParameter(NameValuePair pair)
   {
      this.parameterNameField.setText(pair.getName());
      this.parameterValueField.setText(pair.getValue());

   }
}
