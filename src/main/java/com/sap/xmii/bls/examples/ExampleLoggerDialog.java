package com.sap.xmii.bls.examples;

import com.sap.xmii.bls.sdk.BaseConfigurationDialog;

/**
 * Empty <tt>ConfigurationDialog</tt> implementation used only as an example how
 * the <i>Action</i> configuration dialog can be implemented (just derive it
 * from <tt>BaseConfigurationDialog</tt>).
 */
public class ExampleLoggerDialog extends BaseConfigurationDialog
{
    private static final long serialVersionUID = 1L;

    public ExampleLoggerDialog()
    {
        // The two numbers and the title go to the base dialog unchanged; nothing in this class
        // reads them back.
        super(100, 100, "Title");
    }

    /**
     * Left empty because this dialog has no fields to fill when it opens.
     */
    @Override
    protected void load()
    {
        // Nothing to do!
    }

    /**
     * Left empty because this dialog has no fields, so there is nothing to store.
     */
    @Override
    protected void saveData()
    {
        // Nothing to do!
    }
}
