/*
 * Builds a panel where the user copies custom MDO attributes from an available-attribute list into
 * a name/value table and edits a filter expression that is saved on the template under FilterExpr.
 * The constructor fixes the order: create the components, lay them out, populate from the file,
 * then attach the listener that writes filter edits back to the template. Populating loads the
 * attribute list through a ThreadCreator worker. The list is cached on the template and tied to
 * its Server and MDO values, and a loading model is shown until the worker finishes. The four
 * arrow buttons all go to actionPerformed, which adds custom attributes as rows with empty values
 * or deletes table rows.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.MDONameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Panel for moving MDO attributes from the available list into a name/value
 * table, with a filter expression editor below.
 */
public class ListTableManipulatorPanel extends AbstractCustomPanel
    implements ActionListener
{
    /**
	 * Filter expression key used for saving
	 */
    private static final String FILTER_EXPR = "FilterExpr";
    /**
     * Filled in createLayoutObjects before any tooltip or accessible description is read from it.
     */
    private CommonLocalizer localizer = null;
    private ScrollableWorkbenchList availableAttributeList = null;
    private ScrollableTextArea filterArea = null;
    private LogicButtonPanel filterButtonPanel = null;
    private JButton btnAddAll;
    private JButton btnAdd;
    private JButton btnRemove;
    private JButton btnRemoveAll;
    private NameValueTableModel tableModel;
    private JTable mapEditor;

    /**
     * Created eagerly with true. populateDBInfo only replaces it, with a false-flagged instance,
     * when it is null.
     */
    private IlluminatorPopulator attributeListPopulator =
        new MDOAttributeListPopulator(true);

    public ListTableManipulatorPanel(
        ICategory category,
        IFileInfo file,
        String[] args)
    {
        // Category and file must be set first, because createLayoutObjects reads getFile() to
        // build the table model.
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        // populate writes into filterArea and the list, so it must run after the components exist.
        layoutObjects();
        populate(category, file);
        // Registered last, so the setText done in populate is not seen by the listener and does
        // not write the loaded value straight back.
        setupTemplateUpdaters();
    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#createLayoutObjects()
     */
    @Override
    protected void createLayoutObjects()
    {
        localizer = Workbench.getLocalizer();

        //  -- Available Attribute List --
        availableAttributeList = new ScrollableWorkbenchList();
        availableAttributeList.getList().setAllowChange(false);
        // Multiple-interval selection lets the single ">" button add several attributes in one
        // action.
        availableAttributeList.getList().setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        //  -- Query Filter --
        filterArea = new ScrollableTextArea(10, 17);
        // The same minimum, preferred and maximum bounds are used by the delete query panel.
        filterArea.setMinimumSize(new Dimension(570, 230));
        filterArea.setPreferredSize(new Dimension(650, 250));
        filterArea.setMaximumSize(new Dimension(800, 300));
        filterButtonPanel =
            new LogicButtonPanel(
                filterArea.getTextArea(),
                LogicButtonPanel.HORIZONTAL_WRAP,
                true);

        // Button order matters only for layout. Each button is matched by identity in
        // actionPerformed.
        btnAddAll = new ListManipulatorButton(">>");
        btnAdd = new ListManipulatorButton(">");
        btnRemove = new ListManipulatorButton("<");
        btnRemoveAll = new ListManipulatorButton("<<");

        btnAddAll.addActionListener(this);
        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
        btnRemoveAll.addActionListener(this);

        btnAdd.setToolTipText(localizer.getLabel("XTOL_ADD_SELECTED"));
        btnAddAll.setToolTipText(localizer.getLabel("XTOL_ADD_ALL"));
        btnRemove.setToolTipText(localizer.getLabel("XTOL_REMOVE_SELECTED"));
        btnRemoveAll.setToolTipText(localizer.getLabel("XTOL_REMOVE_ALL"));

        btnAdd.getAccessibleContext().setAccessibleDescription(
            localizer.getLabel("XTOL_ADD_SELECTED"));
        btnAddAll.getAccessibleContext().setAccessibleDescription(
            localizer.getLabel("XTOL_ADD_ALL"));
        btnRemove.getAccessibleContext().setAccessibleDescription(
            localizer.getLabel("XTOL_REMOVE_SELECTED"));
        btnRemoveAll.getAccessibleContext().setAccessibleDescription(
            localizer.getLabel("XTOL_REMOVE_ALL"));

        // The file set in the constructor is cast to TemplateInfo here, so a non-null file of
        // another class throws ClassCastException while the panel is being built.
        tableModel =
            new MDONameValueTableModel(
                null,
                (TemplateInfo) (this.getFile()),
                "Attribute",
                true,
                128,
                true);
        // actionPerformed reads the selected row indices from this table and deletes through
        // tableModel, so view row indices are passed directly to the model.
        mapEditor = new WorkbenchParametersTable(tableModel);

    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#layoutObjects()
     */
    @Override
    protected void layoutObjects()
    {
        // Grid rows: row 0 is the label across three columns, row 1 holds the list, buttons and
        // table side by side, and row 2 is the filter panel across three columns.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;

        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        // gridwidth 3 makes the label span all three columns of the row below.
        c.gridwidth = 3;

        c.gridx = 0;
        c.gridy = 0;
        add(
            Workbench.getLocalizer().getJLabel(
                "XFLD_AVAILABLE_ATTRIBUTES",
                availableAttributeList.getList()),
            c);

        JPanel leftPanel = layoutLeftPanel();
        JPanel middlePanel = layoutMiddlePanel();
        JPanel rightPanel = layoutRightPanel();

        // The left and right sides get equal 300-pixel preferred widths, and the button column
        // gets 100.
        leftPanel.setPreferredSize(new Dimension(300, 200));
        middlePanel.setPreferredSize(new Dimension(100, 200));
        rightPanel.setPreferredSize(new Dimension(300, 200));

        c.gridy++;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        add(leftPanel, c);

        c.gridx++;
        // With weights 1.0 / 0.01 / 1.0, extra width is split almost entirely between the list and
        // the table. For example, 201 spare pixels give about 100 to each side and about 1 to the
        // buttons.
        c.weightx = 0.01;
        c.weighty = 1.0;
        c.gridwidth = 1;
        // HORIZONTAL fill stretches the button column sideways only. Vertical spacing comes from
        // the inner panel.
        c.fill = GridBagConstraints.HORIZONTAL;
        add(middlePanel, c);

        c.gridx++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(rightPanel, c);

        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // The filter panel shares spare height equally with row 1, because both have weighty 1.0.
        add(createFilterAreaPanel(), c);

    }

    /**
     * Wraps the available list so that it fills all the space the outer grid gives the left cell.
     */
    private JPanel layoutLeftPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setPreferredSize(new Dimension(300, 200));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;

        c.anchor = GridBagConstraints.PAGE_START;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(availableAttributeList, c);

        return panel;
    }

    /**
     * Stacks >>, >, <, << in rows 0 to 3. Each has weighty 1.0, so spare height is split evenly
     * and the buttons spread out instead of bunching together.
     */
    private JPanel layoutMiddlePanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;

        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;

        c.gridy = 0;
        panel.add(btnAddAll, c);
        c.gridy++;
        panel.add(btnAdd, c);
        c.gridy++;
        panel.add(btnRemove, c);
        c.gridy++;
        panel.add(btnRemoveAll, c);
        return panel;
    }

    /**
     * The table sits in a scroll pane so its header is shown and long attribute lists scroll.
     */
    private JPanel layoutRightPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setPreferredSize(new Dimension(300, 200));
        GridBagConstraints c = new GridBagConstraints();
        JScrollPane pane = new JScrollPane(mapEditor);

        c.insets = ActionUtilities.smallSquareInsets;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(pane, c);

        return panel;
    }

    /**
     * Row 0 holds the label and the paste buttons side by side, row 1 the text area across both
     * columns, and row 2 the logic buttons.
     */
    private JPanel createFilterAreaPanel()
    {
        //filterPanel
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints e = new GridBagConstraints();
        e.gridy = 0;
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridwidth = 1;
        e.weightx = 0.1;
        e.weighty = 0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;
        panel.add(
            Workbench.getLocalizer().getJLabel(
                "XFLD_FILTER_EXP",
                filterArea.getTextArea()),
            e);
        // The paste panel is given both the filter text area and the available list, so it can act
        // on the list's selection in the text.
        panel.add(
            new MDOPasteButtonPanel(
                filterArea.getTextArea(),
                availableAttributeList.getList(),
                null,
                null,
                null),
            e);
        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 1;
        e.weighty = 0.8;
        e.fill = GridBagConstraints.BOTH;
        panel.add(filterArea, e);
        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 0;
        e.weighty = 0;
        e.fill = GridBagConstraints.NONE;
        panel.add(filterButtonPanel, e);
        return panel;
    }

    /**
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    	
        // The selection is read for every button, but only the ">" branch uses it.
        Object source = e.getSource();
        Object[] values =availableAttributeList.getList().getSelectedValues();
        

        // Add All (custom attributes only)
        if (source == btnAddAll)
        {
             // ">>" walks the whole model, not the selection. Each element is cast to
             // MDODescribedItem, and only those whose isCustom() is true become rows, each with an
             // empty value.
             int size = availableAttributeList.getList().getModel().getSize();
             for(int x=0;x<size;x++) {
                  
                 MDODescribedItem obj = (MDODescribedItem)   availableAttributeList.getList().getModel().getElementAt(x);
                 if(obj.isCustom())
                 tableModel.addRow(obj.toString(), "");
             }
        }
        // Add (custom attributes only)
        else if (source == btnAdd)
        {
            
            // ">" applies the same custom-only rule to just the selected items. Selecting three
            // items of which one is custom adds one row.
            for (Object o : values)
            {
                
            	MDODescribedItem obj = (MDODescribedItem) o;
               if(obj.isCustom()) tableModel
                    .addRow(o.toString(), "");
            }

                    
        }
        // Remove
        else if (source == btnRemove)
        {
                // With no row selected this passes an empty array to deleteRows.
                int[] idx = mapEditor.getSelectedRows();

                tableModel.deleteRows(idx);
        }
        //remove All
        else if (source == btnRemoveAll)
        {

            // Rows are deleted one index at a time from the end toward 0. Deleting a higher row
            // never shifts the lower indices still to be visited.
            int rowCount = mapEditor.getRowCount();
            for (int x = rowCount; x >=0; x--)
            {
                tableModel.deleteRows(new int[] { x });

            }
        }
    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#populate(com.sap.xmii.Illuminator.gui.workbench.core.ICategory,
     * com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo)
     */
    @Override
    public void populate(ICategory category, IFileInfo file)
    {
        // The file is stored again so that getFile() reflects the file being shown after a
        // repopulate.
        setFile(file);
        // Only query templates are loaded. A null or other file is logged, and the text area and
        // list keep their previous contents.
        if (file != null && file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
        {
            TemplateInfo template = (TemplateInfo) file;
            filterArea.getTextArea().setText(template.getValue(FILTER_EXPR));
            // Loads the available attributes into the left list through the cached worker path.
            populateDBInfo(template);
        }
        else
        {
            ConsoleLogger.error("Could not populate " + this.getClass().getName());
        }
    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#setupTemplateUpdaters()
     */
    @Override
    public void setupTemplateUpdaters()
    {

        // getFile() is read once here, so edits keep going to the template that was current when
        // the panel was built, even if setFile is called later.
        filterArea.getTextArea().getDocument().addDocumentListener(
            new TemplateDocumentListener(FILTER_EXPR, getFile()));
    }

    /**
     * construct computes a Result holding the list and any exception. finished reads it back with
     * get() and applies it to the template and the list.
     */
    private void populateTableList(final TemplateInfo template)
    {
        ThreadCreator worker = new ThreadCreator()
        {
            @Override
            public Object construct()
            {
                Result result = new Result();
                String currentServer = template.getValue("Server");
                String cachedServer = template.getValue("CachedServer");
                String currentMDO = template.getValue("MDO");
                String cachedMDO = template.getValue("CachedMDO");
                // The cached list is read as a raw Object[] from TempTableList.
                Object[] tableList = (Object[]) template.getRawValue("TempTableList");
                // Reload only when the cached list is missing or belongs to another server/MDO
                if (StringUtil.isNullOrEmpty(cachedServer)
                    || !cachedServer.equals(currentServer)
                    || StringUtil.isNullOrEmpty(cachedMDO)
                    || !cachedMDO.equals(currentMDO)
                    || tableList == null
                    || tableList.length == 0
                    || tableList.equals(WorkbenchUtils.EMPTY_STRING_ARRAY))
                {
                    try
                    {
                        // The fetch runs only when there is no cache for the current Server/MDO
                        // pair or the cached list is empty. For example, Server A with
                        // CachedServer A but MDO M2 with CachedMDO M1 forces a reload.
                        result.list = attributeListPopulator.get(
                            template,
                            null,
                            false);
                    }
                    catch (Exception ex)
                    {
                        // On failure the list falls back to emptyList and the exception is kept,
                        // so finished can show it as a warning.
                        result.list = WorkbenchUtils.emptyList;
                        result.ex = ex;
                    }
                    // The list and the server/MDO it belongs to are cached together, so the next
                    // call with the same pair reuses the list.
                    template.setRawValue("TempTableList", result.list, false, false);
                    template.setValue("CachedMDO", currentMDO, false, false);
                    template.setValue("CachedServer", currentServer, false, false);
                }
                else
                {
                    result.list = tableList;
                }
                return result;
            }

            public void finished()
            {
                // A fetch error is reported with its message, but processing continues, so the
                // list is still replaced with whatever result.list holds.
                Result result = (Result) get();
                if (result.ex != null)
                {
                    WorkbenchOptionPane.showWarningDialog(
                        WorkbenchFrame.getInstance(),
                        result.ex.getMessage());
                }
                Object[] tableList = result.list;
                // TempTable becomes the first attribute, or an empty string when the list is
                // empty.
                if (tableList.length > 0)
                {
                    template.setValue("TempTable", tableList[0], false, false);
                }
                else
                {
                    template.setValue("TempTable", "", false, false);
                }
                availableAttributeList.getList().setModel(new WorkbenchListModel(tableList));
            }
        };
        // The placeholder model is shown at once and stays until finished installs the real
        // WorkbenchListModel.
        availableAttributeList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
        worker.start();
    }

    /**
     * 
     * Populates the available attribute list for the template
     * 
     * @param template
     */
    public void populateDBInfo(TemplateInfo template)
    {
        // A null template leaves the list as it is.
        if (template == null)
        {
            return;
        }
        // Reached only if the field was cleared. The replacement is built with false instead of
        // the initial true.
        if (attributeListPopulator == null)
        {
            attributeListPopulator = new MDOAttributeListPopulator(false);
        }
        populateTableList(template);

    }

}
