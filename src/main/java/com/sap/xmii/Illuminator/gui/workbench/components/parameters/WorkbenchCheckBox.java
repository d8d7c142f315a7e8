package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import javax.swing.JCheckBox;

/**
 * 
 * Applies additional functionality related to the Illuminator to the JCheckBox
 * 
 */
public class WorkbenchCheckBox extends JCheckBox
{
    /**
     * Adds no behaviour of its own.
     */
    public WorkbenchCheckBox(String label){
        super(label);
    }
    public WorkbenchCheckBox(){
        super();
    }

}
