/*
 * Holds the panel that the value mapping actions read their selections and fields from and write
 * their changes back to.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;

import javax.swing.AbstractAction;

public abstract class ValueMappingAction extends AbstractAction
{
    protected ValueMappingPanel valueMappingPanel=null;

    public ValueMappingAction(ValueMappingPanel panel)
    {
        valueMappingPanel=panel;
    }
}
