package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

/**
 * Action that "Saves" a workbench handle
 * 
 * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.SaveAction
 */
public class SaveAsAction extends SaveAction
{

    /**
     * Only defers to the parent's finish.
     */
    public void finish()
    {
        super.finish();
    }
}
