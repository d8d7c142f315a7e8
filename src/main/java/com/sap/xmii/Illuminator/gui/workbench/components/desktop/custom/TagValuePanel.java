/*
 * Shows a template's "Tag" name/value entries in a three-column table, placed in a scroll pane
 * under a localized label. The constructor builds the table, lays it out and fills it from the
 * given file straight away. The updater hook is empty, so this panel adds no change listener of
 * its own.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTable;

public class TagValuePanel extends AbstractCustomPanel {

    private JTable tagTable;

    public TagValuePanel(ICategory category, IFileInfo file, String[] args) {
        super();
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        // The file must be non-null, because populate calls file.getType().
        populate(category, file);
        setupTemplateUpdaters();
    }

    @Override
    protected void createLayoutObjects() {
        this.tagTable = new WorkbenchTable();
    }

    @Override
    protected void layoutObjects() {
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        // The label stays at its natural size in row 0, while the scroll pane in row 1 takes all
        // spare space.
        this.add(Workbench.getLocalizer().getJLabel("XFLD_TAG_VALUES", this.tagTable), c);

        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.add(new WorkbenchScrollPane(this.tagTable), c);
    }

    @Override
    public void populate(ICategory category, IFileInfo file) {
        // type 2 is a template
        if (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
            // Only query templates get a model; any other file type leaves the table with its
            // default empty model.
            this.tagTable.setModel(new NameValueTableModel((TemplateInfo) file, "Tag", true, false, -1));
            this.tagTable.createDefaultColumnsFromModel();
            // Resizing is off while the widths are set: 12 for the first column and 333 for each
            // of the other two. It is then switched to subsequent-columns mode. The model must
            // have at least three columns, or getColumn(2) throws.
            this.tagTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.tagTable.getColumnModel().getColumn(0).setPreferredWidth(12);
            this.tagTable.getColumnModel().getColumn(1).setPreferredWidth(333);
            this.tagTable.getColumnModel().getColumn(2).setPreferredWidth(333);
            this.tagTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }
    }

    @Override
    public void setupTemplateUpdaters() {}

}
