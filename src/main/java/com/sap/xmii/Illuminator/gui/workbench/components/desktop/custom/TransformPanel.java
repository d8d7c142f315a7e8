/*
 * Edits the transform settings of a query template: an inline transform path, a transformer
 * library chosen from TransformerLibrary.getLibraries(), and a table of "XParam" name-value
 * parameters. populate fills these from the template only when the file is a query template. Other
 * file types leave the fields empty. setupTemplateUpdaters then writes later edits of the path
 * field and the library box back into the template values "InlineTransform" and
 * "TransformerLibrary".
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadStylesheetsDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class TransformPanel extends AbstractCustomPanel
{
    private JTextField inlineTransformField;
    private JButton xslBrowserButton;
    private RowHeaderTable transformTable;
    private JComboBox libraryBox;

    /**
     * populate runs before setupTemplateUpdaters, so setting the initial text and selection does
     * not trigger the listeners that write to the template.
     */
    public TransformPanel(ICategory category, IFileInfo file, String args[])
    {
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
    }

    protected void createLayoutObjects()
    {
        transformTable = new RowHeaderTable();
        inlineTransformField = new WorkbenchTextField(20);
        libraryBox = new WorkbenchComboBox();
        // The blank first item lets the box show a selection with no library chosen.
        libraryBox.addItem("");
        TransformerLibrary libraries[] = TransformerLibrary.getLibraries();
        for(TransformerLibrary library : libraries)
        {
            libraryBox.addItem(library.getLibraryName());
        }

        xslBrowserButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        xslBrowserButton.addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent e)
            {
                // The current text is kept so it can be put back if the selected path cannot be
                // converted.
                String originalValue = inlineTransformField.getText();
                LoadStylesheetsDialog dialog = new LoadStylesheetsDialog(WorkbenchFrame.getInstance(), originalValue);
                dialog.show();
                if(dialog.wasOKPressed())
                {
                    String selectedPath = dialog.getSelectedFullPath();
                    try
                    {
                        // The dialog's full path is turned into its "server" form. If conversion
                        // throws, an error is shown and the field is reset to its previous text.
                        selectedPath = WorkbenchUtils.convertPath("server", selectedPath);
                    }
                    catch(Exception e1)
                    {
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
                        selectedPath = originalValue;
                    }
                    inlineTransformField.setText(selectedPath);
                }
            }

        });
    }

    protected void layoutObjects()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds the label, path field and Load button with weights 0.2 / 0.6 / 0.2. Only the
        // field stretches horizontally.
        c.gridy = 0;
        c.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weighty = 0.1D;
        c.weightx = 0.2D;
        c.fill = GridBagConstraints.NONE;
        add(Workbench.getLocalizer().getJLabel("XFLD_INLINE_TRANSFORM", inlineTransformField), c);
        c.weightx = 0.6D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(inlineTransformField, c);
        c.weightx = 0.2D;
        c.fill = GridBagConstraints.NONE;
        add(xslBrowserButton, c);
        c.gridy++;
        c.weightx = 0.1D;
        add(Workbench.getLocalizer().getJLabel("XLBL_TRANSFORM_LIBRARY", libraryBox), c);
        c.weightx = 0.9D;
        add(libraryBox, c);
        c.gridy++;
        // The parameter table spans all three columns and takes weighty 0.9, so it gets most of
        // the vertical space.
        c.gridwidth = 3;
        c.weightx = 1.0D;
        c.weighty = 0.9D;
        c.fill = GridBagConstraints.BOTH;
        add(transformTable, c);
    }

    public void populate(ICategory category, IFileInfo file)
    {
        // Only query templates are loaded. For any other type the table keeps no model from here
        // and the text and library fields stay blank.
        if(file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
        {
            transformTable.setModel(new NameValueTableModel((TemplateInfo)file, "XParam", true, false, 16));
            inlineTransformField.setText(((TemplateInfo)file).getValue("InlineTransform"));
            String sTransformerLibrary = ((TemplateInfo)file).getValue("TransformerLibrary");
            libraryBox.setSelectedItem(sTransformerLibrary);
        }
    }

    public void setupTemplateUpdaters()
    {
        // Text edits go to the template through TemplateDocumentListener, under the value name
        // "InlineTransform".
        inlineTransformField.getDocument().addDocumentListener(new TemplateDocumentListener("InlineTransform", getFile()));
        libraryBox.addActionListener(new ActionListener() {

            // Every selection change stores the selected item, including the blank entry, as the
            // template's "TransformerLibrary" value.
            public void actionPerformed(ActionEvent e)
            {
                ((TemplateInfo)file).setValue("TransformerLibrary", libraryBox.getSelectedItem());
            }

        });
    }
}
