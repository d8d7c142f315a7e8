/*
 * Builds the panel used to edit an MDO delete query's filter expression, which is saved on the
 * template under FilterExpr. It shows the MDO's available attributes, a text area with paste and
 * logic-operator buttons, and keeps the template's TempTable value in step with the list
 * selection. Construction runs in a fixed order: create components, lay them out, populate from
 * the file, then register the listener that writes filter edits back. The attribute list is loaded
 * by a ThreadCreator worker. The worker reuses the TempTableList cached on the template while its
 * Server and MDO values match CachedServer and CachedMDO, and shows a loading model until it
 * finishes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing the filter expression of an MDO delete query
 */
public class MDODeleteQueryBuilderPanel extends AbstractCustomPanel 

    
    implements ListSelectionListener
{
    /**
	 * Empty panel constant
	 */
    public static final JPanel emptyPanel = new JPanel();
    /**
	 * Filter expression key used for saving
	 */
    private static final String FILTER_EXPR = "FilterExpr";
    /**
     * The list whose selection drives TempTable and which the paste panel draws from.
     */
    private ScrollableWorkbenchList availableTableList = null;
    private ScrollableTextArea filterArea = null;
    private LogicButtonPanel filterButtonPanel = null;
    /**
     * Created with true and never replaced.
     */
    private IlluminatorPopulator tableListPopulator =
        new MDOAttributeListPopulator(true);

    /**
     * Enables or disables only the list. The filter text area and its buttons stay as they are.
     */
    public void setEnabledForControls(boolean val)
    {
        availableTableList.getList().setEnabled(val);
    }

    public MDODeleteQueryBuilderPanel(
        ICategory category,
        IFileInfo file,
        String[] args)
    {
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        // populate fills filterArea and the list, so the components must already exist.
        layoutObjects();
        populate(category, file);
        // Registered after populate, so loading the saved filter text does not trigger a
        // write-back.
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
        //  -- Available Attribute List --
        availableTableList = new ScrollableWorkbenchList();
        availableTableList.getList().setAllowChange(false);
        availableTableList.getList().setAllowChange(false);
        // This panel listens to its own list so that valueChanged can copy each selection into
        // TempTable.
        availableTableList.getList().addListSelectionListener(this);
        // With fill NONE in layoutObjects, these preferred bounds decide the list's on-screen
        // size.
        availableTableList.setPreferredSize(new Dimension(430, 220));
        availableTableList.setMinimumSize(new Dimension(320, 150));
        //  -- Query Filter --
        filterArea = new ScrollableTextArea(10, 17);
        filterArea.setMinimumSize(new Dimension(570, 230));
        filterArea.setPreferredSize(new Dimension(650, 250));
        filterArea.setMaximumSize(new Dimension(800, 300));
        filterButtonPanel =
            new LogicButtonPanel(
                filterArea.getTextArea(),
                LogicButtonPanel.HORIZONTAL_WRAP,
                true);

    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#layoutObjects()
     */
    @Override
    protected void layoutObjects()
    {
        // Grid rows: the label at row 0, the list at row 1, and the query panel at row 2 spanning
        // two columns with most of the spare height.
        setLayout(new GridBagLayout());

        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.gridwidth = 1;
        // The small weightx keeps the label and list near their preferred width at the left.
        e.weightx = 0.01;
        e.anchor = GridBagConstraints.FIRST_LINE_START;
        add(
            Workbench.getLocalizer().getJLabel(
                "XFLD_AVAILABLE_ATTRIBUTES",
                availableTableList.getList()),
            e);
        e.gridy++;
        e.gridwidth = 1;
        add(availableTableList, e);
        e.gridy++;
        e.gridwidth = 2;
        e.weighty = 0.8;
        e.fill = GridBagConstraints.BOTH;
        // weighty 0.8 and BOTH fill apply only to this row. The rows above keep weighty 0 and give
        // up spare height.
        add(createQueryAreaPanel(), e);

    }

    /**
     * Row 0 holds the label and the paste buttons, row 1 the text area across two columns, and row
     * 2 the logic buttons.
     */
    private JPanel createQueryAreaPanel()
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
        panel.add(
            new MDOPasteButtonPanel(
                filterArea.getTextArea(),
                availableTableList.getList(),
                null,
                null,
                null),
            e);
        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 1;
        e.weighty = 0.8;
        // VERTICAL fill lets the text area grow in height while its width stays at the preferred
        // size.
        e.fill = GridBagConstraints.VERTICAL;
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
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#populate(com.sap.xmii.Illuminator.gui.workbench.core.ICategory,
     * com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo)
     */
    @Override
    public void populate(ICategory category, IFileInfo file)
    {
        // A null file clears the filter text and leaves the list unchanged.
        if (file == null)
        {
            filterArea.getTextArea().setText("");
            return;
        }
        // Any other non-query file type leaves both the text and the list untouched.
        if (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
        {
            TemplateInfo template = (TemplateInfo) file;
            populateTableList(template);
            availableTableList.getList().setSelectedIndex(0);
            // Shows the saved FilterExpr value for this template.
            filterArea.getTextArea().setText(template.getValue(FILTER_EXPR));
        }
    }

    /**
     * Same cache rule as the attribute table panel: reload when the cached server or MDO is empty
     * or differs, or the cached list is null or empty. Otherwise reuse TempTableList.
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
                        // The populator is called with the template and no extra argument. Any
                        // exception is turned into an empty list plus a warning.
                        result.list = tableListPopulator.get(
                            template,
                            null,
                            false);
                    }
                    catch (Exception ex)
                    {
                        result.list = WorkbenchUtils.emptyList;
                        result.ex = ex;
                    }
                    // Stores the list and the server/MDO pair it belongs to, so a repeat call with
                    // the same pair skips the fetch.
                    template.setRawValue("TempTableList", result.list);
                    template.setValue("CachedMDO", currentMDO);
                    template.setValue("CachedServer", currentServer);
                }
                else
                {
                    result.list = tableList;
                }
                return result;
            }

            public void finished()
            {
                Result result = (Result) get();
                if (result.ex != null)
                {
                    // The warning shows the exception's message. The list model is still replaced
                    // afterwards.
                    WorkbenchOptionPane.showWarningDialog(
                        WorkbenchFrame.getInstance(),
                        result.ex.getMessage());
                }
                Object[] tableList = result.list;
                // TempTable defaults to the first attribute, or an empty string when nothing was
                // loaded. A later list selection overrides it in valueChanged.
                if (tableList.length > 0)
                {
                    template.setRawValue("TempTable", tableList[0]);
                }
                else
                {
                    template.setRawValue("TempTable", "");
                }
                availableTableList.getList().setModel(
                    new WorkbenchListModel(tableList));
            }
        };
        // The placeholder is visible until finished swaps in the loaded model.
        availableTableList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
        worker.start();
    }

    /**
     * 
     * returns the query
     * @return the filter expression text
     */
    public String getQuery()
    {
        // Returns the live text-area contents, which may be ahead of any value saved on the
        // template.
        return filterArea.getTextArea().getText();
    }

    /**
     * 
     * @see
     * com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#setupTemplateUpdaters()
     */
    @Override
    public void setupTemplateUpdaters()
    {

        // getFile() is read once at registration, so the listener keeps writing to that template.
        filterArea.getTextArea().getDocument().addDocumentListener(
            new TemplateDocumentListener(FILTER_EXPR, getFile()));
    }

    /**
     * 
     * @see
     * javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Only selection events from the available list are handled.
        if (e.getSource() == availableTableList.getList())
        {
            // The target comes from FileHolder's current file rather than this panel's own file,
            // and it is updated only when that file is a query template.
            IFileInfo currentFile =
                FileHolder.getInstance().getCurrentFile();
            if (currentFile != null
                && currentFile.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
            {
                TemplateInfo template = (TemplateInfo) currentFile;
                Object obj =
                    availableTableList.getList().getSelectedValue();
                // With no selection TempTable is set to an empty string. Selecting an item stores
                // its toString() text.
                String tableName = "";
                if (obj != null)
                {
                    tableName = obj.toString();
                }
                template.setRawValue("TempTable", tableName);
            }
        }
    }
}
