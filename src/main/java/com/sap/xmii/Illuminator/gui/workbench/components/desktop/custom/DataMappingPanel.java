package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSplitPane;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * This panel is used as a custom editor for Dashboard Template File Info.
 * This panel divides the UI into two panels. One for displaying the Query Template columns
 * if the query template is set. And other panel for displaying the DataMappings parameters list.
 *
 */

public class DataMappingPanel extends AbstractCustomPanel {

    /**
     * Public constructor
     * @param category : the Category to which the template file belongs to
     * @param file : the current file object being editing
     * @param args : additional arguments specific to customization
     */
    public DataMappingPanel(ICategory category, IFileInfo file, String[] args)
    {
        // Set the category and file first, because populate receives them and the subclass may
        // read them through the getters.
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        // Builds the whole UI. createLayoutObjects and layoutObjects are empty here, so every
        // component comes from this call.
        populate(category, file);
        setupTemplateUpdaters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createLayoutObjects() {
        //No code needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutObjects() {
         //No code needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populate(ICategory category, IFileInfo file) {
        // The column picker gets the same category and file, so its column list matches the
        // template being edited.
        QueryColumnPickerPanel columnPickerPanel = new QueryColumnPickerPanel();
        columnPickerPanel.populate(category, file);
        columnPickerPanel.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_QUERY_TEMPLATE"));
        // The category must be a TemplateCategory, or this cast throws ClassCastException.
        ParameterPanel parameterPanel = new ParameterPanel((TemplateCategory) category, false);

        // if Query Template is set, then the DataMapping parameters values can be
        // mapped to the query template columns.
        parameterPanel.setSourceList(columnPickerPanel.getColumnList());

        // The parameter list is wrapped in a scroll pane so that a long list can scroll inside the
        // right half of the split.
        WorkbenchSplitPane splitPane = new WorkbenchSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, columnPickerPanel, new JScrollPane(parameterPanel));
        // Set the divider after both sides exist so the default location can take their sizes into
        // account.
        splitPane.setDefaultDividerLocation();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // The split pane is the only child. Weights of 1 with BOTH fill make it take all the space
        // the panel gets.
        add(splitPane, c);
        revalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupTemplateUpdaters() {
        //No code needed
    }
}
