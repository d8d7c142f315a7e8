package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.xmii.xacute.core.Context;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that edits the properties of a context in place, with the table and the add, edit and
 * delete buttons of the property editor.
 */
public class ContextEditor extends JPanel
{
    private PropertyEditorPanel editorPanel;

    /**
     * @param title title of the border around the panel, or null for none
     * @param context the properties to edit; they are changed in place
     * @param readonly when true the properties can only be viewed
     */
    public ContextEditor(String title, Context context, boolean readonly)
    {
        super(new BorderLayout());
        if (title != null)
        {
            setBorder(BorderFactory.createTitledBorder(title));
        }
        editorPanel = new PropertyEditorPanel(!readonly, !readonly, readonly, false);
        editorPanel.setTableContext(context);
        add(editorPanel, BorderLayout.CENTER);
    }

    /**
     * The edited properties.
     */
    public Context getContext()
    {
        return editorPanel.getTableContext();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        editorPanel.setEnabled(enabled);
    }
}
