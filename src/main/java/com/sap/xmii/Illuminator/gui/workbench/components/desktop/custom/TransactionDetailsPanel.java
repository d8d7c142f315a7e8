/*
 * Builds an editor panel that binds a template's transaction settings to Swing controls. The
 * constructor creates the widgets, lays them out, fills them from the file through populate, and
 * only then attaches listeners that write each later edit back into the template under keys such
 * as Transaction, StartDateMappedParam, EndDateMappedParam and OutputParameter. Choosing a
 * transaction, whether through the load dialog, the refresh button or the file browser, runs
 * loadTransactionDetails. That method fetches the transaction's input and output parameter lists,
 * caches them as raw template values, and then fills the input list and the output combo box.
 * Input names picked from the list become rows of the mapping table or fill the start and end date
 * fields.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.TextComponentDropTarget;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JSingleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TransactionInputsListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TransactionOutputsListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadTransactionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Displays the details of the selected transaction and its parameter mappings.
 *
 */
public class TransactionDetailsPanel
        extends AbstractCustomPanel
        implements ActionListener {

    /**
     * Holds the full path of the chosen transaction; once setupTemplateUpdaters has run, every
     * edit is written to the template's Transaction value.
     */
    private JTextField transactionField;

    /**
     * Opens the transaction chooser dialog; handled in actionPerformed by comparing the event
     * source.
     */
    private JButton loadTransactionButton;

    /**
     * Clears the cached parameter lists and reloads them for the path currently in
     * transactionField.
     */
    private JButton refreshTransactionButton;
    /**
     * Takes the first transaction selected in the file browser, clearing the cache before loading
     * it.
     */
    private JButton pasteFromBrowserButton;

    /**
     * Offers the cached output parameters; its selection is stored as the template's
     * OutputParameter value.
     */
    private JComboBox outputParameterBox;
    /**
     * Shows the cached input parameters and is the source of names for the mapping rows and the
     * two date fields.
     */
    private ScrollableWorkbenchList inputParameterList;
    /**
     * Grid of name/value rows whose model populate replaces with one built from the template.
     */
    private RowHeaderTable mappedParamTable;
    /**
     * Input parameter name used for the start date, copied from the list by startDatePasteButton
     * and written to StartDateMappedParam.
     */
    private JTextField startDateMappedInputField;
    private JButton startDatePasteButton;
    /**
     * Input parameter name used for the end date, mirroring the start date pair and written to
     * EndDateMappedParam.
     */
    private JTextField endDateMappedInputField;
    private JButton endDatePasteButton;

    /**
     * Both populators receive only the template and return the parameter arrays that
     * loadTransactionDetails caches on it.
     */
    private IlluminatorPopulator transactionInputListPopulator = new TransactionInputsListPopulator();
    private IlluminatorPopulator transactionOutputListPopulator = new TransactionOutputsListPopulator();

    /**
     * Both row buttons act on mappedParamTable, whose model must be a NameValueTableModel for
     * their casts to succeed.
     */
    private JButton addRowButton;
    private JButton deleteRowsButton;

    /*----------------------------------------------------------------------------
      public constructors
    ----------------------------------------------------------------------------*/


    /**
     * Creates a new TransactionDetailsPanel.
     */

    public TransactionDetailsPanel(ICategory category,
                                   IFileInfo file,
                                   String[] expandedVector) {
        super();

        setCategory(category);
        setFile(file);

        // Order matters here. Widgets must exist before layout and populate touch them, and
        // listeners are attached last. As a result, the setText calls made inside populate run
        // before any document listener exists and are not echoed into the template through them.
        this.createLayoutObjects();
        this.layoutObjects();
        populate(category,
                file);
        setupTemplateUpdaters();
    }

    /*----------------------------------------------------------------------------
      protected methods
    ----------------------------------------------------------------------------*/

    /**
     * Creates the layout objects and initializes them.
     */

    protected void createLayoutObjects() {
        transactionField = new WorkbenchTextField(50);
        transactionField.setPreferredSize(new Dimension(400,
                22));

        outputParameterBox = new WorkbenchComboBox();

        // Direct edits of the list are switched off, so it serves only as a picker of parameter
        // names.
        inputParameterList = new ScrollableWorkbenchList(new JSingleSelectList());
        inputParameterList.getList().setAllowChange(false);
        // The listener reads mappedParamTable only when a click arrives, so it still works even
        // though that field is assigned a few lines later.
        inputParameterList.getList().addMouseListener(new MouseAdapter() {
            /**
             * {@inheritDoc}
             */

            public void mouseClicked(MouseEvent e) {
                // Only a double click of the primary button counts. For example, with two names
                // selected, a double click appends two rows, each with an empty value.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                    Object[] selectedValues = inputParameterList.getList().getSelectedValues();

                    if (selectedValues != null && selectedValues.length != 0) {
                        for (int i = 0, n = selectedValues.length; i < n; i++) {
                            ((NameValueTableModel) mappedParamTable.getModel()).addRow(WorkbenchUtils.getStringForObject(selectedValues[i]),
                                    "");
                        }
                        // Invalidate, repaint and validate force the table to re-layout and redraw
                        // after its row count has changed.
                        mappedParamTable.invalidate();
                        mappedParamTable.repaint();
                        mappedParamTable.validate();
                    }
                }
            }
        });

        mappedParamTable = new RowHeaderTable();

        // Registers a drop target so text dragged onto the transaction field is inserted into it.
        new DropTarget(transactionField,
                new TextComponentDropTarget(transactionField));

        loadTransactionButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        loadTransactionButton.addActionListener(this);

        refreshTransactionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
        refreshTransactionButton.addActionListener(this);

        pasteFromBrowserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
        pasteFromBrowserButton.addActionListener(this);

        startDateMappedInputField = new WorkbenchTextField(25);
        startDatePasteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE"));
        startDatePasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Copies a single selected name; if nothing is selected, the field keeps its
                // current text.
                Object selectedParam = inputParameterList.getList().getSelectedValue();
                if (selectedParam != null)
                    startDateMappedInputField.setText(WorkbenchUtils.getStringForObject(selectedParam));
            }
        });
        endDateMappedInputField = new WorkbenchTextField(25);
        endDatePasteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE"));
        endDatePasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object selectedParam = inputParameterList.getList().getSelectedValue();
                if (selectedParam != null)
                    endDateMappedInputField.setText(WorkbenchUtils.getStringForObject(selectedParam));
            }
        });
        addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
        addRowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Performs the same append as the double-click handler. With an empty selection,
                // nothing is added and no repaint happens.
                Object[] selectedValues = inputParameterList.getList().getSelectedValues();

                if (selectedValues != null && selectedValues.length != 0) {
                    for (int i = 0, n = selectedValues.length; i < n; i++) {
                        ((NameValueTableModel) mappedParamTable.getModel()).addRow(WorkbenchUtils.getStringForObject(selectedValues[i]),
                                "");
                    }
                    mappedParamTable.invalidate();
                    mappedParamTable.repaint();
                    mappedParamTable.validate();
                }
            }
        });
        deleteRowsButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        deleteRowsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((NameValueTableModel) mappedParamTable.getModel()).deleteRows(mappedParamTable.getTable().getSelectedRows());
                mappedParamTable.invalidate();
                mappedParamTable.repaint();
                mappedParamTable.validate();
            }
        });
    }

    /**
     * Lays out the objects.
     */

    protected void layoutObjects() {
        // Lays out six rows: label and buttons, transaction field, output label, output combo box,
        // inputs panel and mapping table. The weighty values of 0.05, 0.2 and 0.7 send most of the
        // extra height to the table.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 8, 2, 2);
        //transaction field
        c.gridy = 0;
        c.weightx = .1;
        c.weighty = .05;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        // With gridx left as RELATIVE, the label and the button panel fall side by side in row 0.
        add(
                Workbench.getLocalizer().getJLabel("XFLD_SELECTED_TRANSACTION", transactionField),
                c);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints q = new GridBagConstraints();
        q.insets = ActionUtilities.smallRectangleInsets;
        c.weighty = .05;
        q.anchor = GridBagConstraints.PAGE_START;
        buttonPanel.add(loadTransactionButton, q);
        buttonPanel.add(refreshTransactionButton, q);
        buttonPanel.add(pasteFromBrowserButton, q);
        add(buttonPanel, c);
        c.gridy++;

        c.weightx = 1.;
        c.weighty = .05;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        // An ipadx of 300 widens the field's minimum size, while fill NONE keeps it from
        // stretching. ipadx is reset to 0 before the next row.
        c.ipadx = 300;

        add(transactionField,
                c);

        //output param
        c.gridy++;
        c.weightx = 0.1;
        c.weighty = 0.05;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        c.ipadx = 0;
        add(Workbench.getLocalizer().getJLabel("XCKL_OUTPUT_PARAM",
                                               outputParameterBox),
            c);
        c.gridy++;
        c.weightx = .9;
        c.weighty = 0.05;
        c.gridwidth = 2;
        // The combo box gets 120 extra pixels of width, with the fill value of NONE still carried
        // over from the label row.
        c.ipadx = 120;

        add(outputParameterBox,
                c);
        c.gridy++;
        //input params
        c.weightx = 1.0;
        c.weighty = .2;
        c.ipadx = 0;
        // The inputs panel fills both directions so the list can grow with the panel.
        c.fill = c.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 2;
        add(buildInputsPanel(), c);

        //grid for params mapping
        c.gridy++;
        //Clear the insets:
        c.insets = ActionUtilities.smallSquareInsets;
        c.weightx = 1.0;
        c.weighty = .7;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 2;
        add(buildTablePanel(), c);

    }

    /**
     * Puts the table in row 0 spanning two columns, with the add and delete buttons side by side
     * below it.
     */
    private Component buildTablePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // gridy starts at RELATIVE, which is -1, so this increment gives row 0 and the next one
        // gives row 1.
        c.gridy++;
        //Clear the insets:
        c.insets = ActionUtilities.smallSquareInsets;
        c.weightx = 1.0;
        c.weighty = .9;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 2;
        panel.add(mappedParamTable, c);
        c.gridy++;
        c.weightx = 0.5;
        c.weighty = .1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Each button takes one column with weightx 0.5, so the two share the width evenly and are
        // centred.
        c.gridwidth = 1;
        panel.add(addRowButton, c);
        panel.add(deleteRowsButton, c);
        return panel;
    }

    /**
     * Places the label at cell (0,0), the list below it at (0,1) spanning four rows, and the date
     * panel at (1,0) spanning five rows. This lets the date column run alongside both the label
     * and the list.
     */
    private Component buildInputsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        Insets westInsets = new Insets(2, 35, 2, 2);
        c.insets = ActionUtilities.smallSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = .05;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_INPUT_PARAMS",
                                               inputParameterList.getList()),
            c);
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 5;
        c.fill = GridBagConstraints.NONE;
        c.weighty = .6;

        panel.add(buildDatePanel(),
                c);
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 4;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = .6;
        // An ipadx of 40 gives the list 40 extra pixels beyond its preferred width.
        c.ipadx = 40;
        c.insets = ActionUtilities.smallSquareInsets;
        panel.add(inputParameterList,
                c);
        return panel;
    }

    /**
     * Stacks a label-and-paste-button row above each date field. Horizontal glue pushes each paste
     * button to the right edge of its row.
     */
    private JPanel buildDatePanel() {
        JPanel panel = new JPanel();
        // Every child is given LEFT_ALIGNMENT so the vertical BoxLayout lines them up on a common
        // left edge.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel startDatePanel = new JPanel();
        startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
        JLabel startDateLabel = Workbench.getLocalizer().getJLabel("XFLD_START_DATE_MAPPED_IN", startDateMappedInputField);
        startDateLabel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        startDatePanel.add(startDateLabel);
        startDatePanel.add(Box.createHorizontalGlue());
        startDatePanel.add(startDatePasteButton);
        startDatePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        panel.add(startDatePanel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));

        startDateMappedInputField.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        // Only the start field gets a fixed preferred size of 200 by 22.
        startDateMappedInputField.setPreferredSize(new Dimension(200, 22));
        panel.add(startDateMappedInputField);
        panel.add(Box.createVerticalStrut(5));

        JPanel endDatePanel = new JPanel();
        endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
        JLabel endDateLabel = Workbench.getLocalizer().getJLabel("XFLD_END_DATE_MAPPED_IN", endDateMappedInputField);
        endDatePanel.add(endDateLabel);
        endDatePanel.add(Box.createHorizontalGlue());
        endDatePanel.add(endDatePasteButton);
        endDatePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        panel.add(endDatePanel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));

        endDateMappedInputField.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        panel.add(endDateMappedInputField);
        return panel;
    }

    /**
     * Sets the ICategory and IFileInfo of the panel.
     */
    public void populate(ICategory category,
                         IFileInfo file) {
        // Only a TemplateInfo is read; for any other file, the fields keep their current contents.
        setFile(file);

        if (file instanceof TemplateInfo) {
            TemplateInfo template = (TemplateInfo) file;

            String selectedTransaction = template.getValue("Transaction");
            // This may start the background parameter load, so the lists show the loading models
            // until it finishes.
            loadTransactionDetails(selectedTransaction);
            startDateMappedInputField.setText(template.getValue("StartDateMappedParam"));
            endDateMappedInputField.setText(template.getValue("EndDateMappedParam"));
            // Swaps in a fresh table model tied to this template, discarding the rows and model
            // that the table held before.
            mappedParamTable.setModel(new NameValueTableModel(template,
                    "MappedParamTarget",
                    "Param",
                    32,
                    false,
                    false));
        }
    }

    /**
     * Each document listener is given the file returned by getFile() at the time of this call.
     */
    public void setupTemplateUpdaters() {
        transactionField.getDocument().addDocumentListener(new TemplateDocumentListener("Transaction", getFile()));
        startDateMappedInputField.getDocument().addDocumentListener(new TemplateDocumentListener("StartDateMappedParam", getFile()));
        endDateMappedInputField.getDocument().addDocumentListener(new TemplateDocumentListener("EndDateMappedParam", getFile()));
        // Assumes the file is a TemplateInfo, because of the cast inside the listener.
        outputParameterBox.addItemListener(new ItemListener() {
            /**
             * {@inheritDoc}
             */
            public void itemStateChanged(ItemEvent e) {
                JComboBox source = (JComboBox) e.getSource();
                Object selectedVal = source.getSelectedItem();
                // A cleared selection is stored as an empty string rather than null.
                if (selectedVal == null)
                    selectedVal = "";
                ((TemplateInfo) getFile()).setValue("OutputParameter",
                        selectedVal);
            }
        });

    }

    /*----------------------------------------------------------------------------
      private methods
    ----------------------------------------------------------------------------*/

    private void loadTransaction(String selectedTransaction) {
        // The dialog starts from the current field text and the template's Server value.
        TemplateInfo template = (TemplateInfo) getFile();
        LoadTransactionDialog dialog = new LoadTransactionDialog(WorkbenchFrame.getInstance(),
                selectedTransaction,
                template.getValue("Server"),
                true);
        dialog.show();
        // Only an OK result loads the chosen path, after clearing the cache. Cancelling leaves the
        // field, the lists and the cache unchanged.
        if (dialog.wasOKPressed()) {
            selectedTransaction = dialog.getSelectedFullPath();
            refreshTransactionDetails(selectedTransaction);
        }
    }

    private void refreshTransactionDetails(String selectedTransaction) {
        TemplateInfo template = (TemplateInfo) getFile();
        // Clearing all three cache entries makes the cache check in loadTransactionDetails fail,
        // so both populators are queried again.
        template.setRawValue("CachedTransaction",
                null);
        template.setRawValue("CachedInputList",
                null);
        template.setRawValue("CachedOutputList",
                null);

        loadTransactionDetails(selectedTransaction);
    }

    private void loadTransactionDetails(String selectedTransaction) {
        // A null or empty path only blanks the field; the lists and the cached values stay as they
        // were.
        if (selectedTransaction == null || selectedTransaction.length() == 0) {
            transactionField.setText("");
        } else {
            final TemplateInfo template = (TemplateInfo) getFile();
            transactionField.setText(selectedTransaction);
            // Stored before the loader runs so that the populators, which receive only the
            // template, work with the new transaction.
            template.setValue("Transaction",
                    selectedTransaction);
            ThreadCreator paramLoader = new ThreadCreator() {

                public Object construct() {
                    try {
                        String cachedTransaction = template.getValue("CachedTransaction");
                        Object[] cachedList = (Object[]) template.getRawValue("CachedOutputList");

                        // The cache is reused only when the cached name matches ignoring case and
                        // the cached output list is non-empty. For example, a cached "Dir/Tx"
                        // matches a selected "dir/tx" and skips the fetch, while an empty output
                        // list always forces a refetch.
                        if (cachedTransaction == null || cachedTransaction.length() == 0 ||
                                cachedList == null || cachedList.length == 0 ||
                                !cachedTransaction.equalsIgnoreCase(selectedTransaction)) {

                            // Both lists are fetched before any cache entry is written, so an
                            // exception here leaves the previous cache untouched.
                            Object[] inputs = transactionInputListPopulator.get(template);
                            Object[] outputs = transactionOutputListPopulator.get(template);

                            template.setRawValue("CachedTransaction",
                                    selectedTransaction);
                            template.setRawValue("CachedInputList",
                                    inputs);
                            template.setRawValue("CachedOutputList",
                                    outputs);
                        }

                        // construct returns null on success or the caught exception on failure;
                        // finished reads that result through get().
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                public void finished() {
                    Object ret = get();
                    // On success, the widgets are filled from the cache whether or not a fetch
                    // happened. A missing list becomes an empty one.
                    if (ret == null) {
                        Object[] cachedInputList = (Object[]) template.getRawValue("CachedInputList");
                        if (cachedInputList == null) {
                            inputParameterList.getList().setListData(new Object[0]);
                        } else {
                            inputParameterList.getList().setListData(cachedInputList);
                        }
                        // Reselects the stored InputParameter and scrolls it into view.
                        inputParameterList.getList().setSelectedValue(template.getValue("InputParameter"),
                                true);

                        Object[] cachedOutputList = (Object[]) template.getRawValue("CachedOutputList");
                        if (cachedOutputList == null) {
                            outputParameterBox.setModel(new DefaultComboBoxModel());
                        } else {
                            outputParameterBox.setModel(new DefaultComboBoxModel(cachedOutputList));
                        }
                        // Restores the stored OutputParameter. This selection also reaches the
                        // item listener, if it is already attached, which writes the selection
                        // back to the template.
                        outputParameterBox.setSelectedItem(template.getValue("OutputParameter"));
                    } else {
                        // Since construct returns only null or an exception, any non-null result
                        // takes this error path and empties both widgets.
                        if (ret instanceof Exception) {
                            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                    Workbench.getLocalizer().getError("TRANS_NOT_FOUND",
                                            selectedTransaction));
                            inputParameterList.getList().setListData(new Object[0]);
                            outputParameterBox.setModel(new DefaultComboBoxModel());
                        }
                    }
                }
            };

            try {
                // Placeholder loading models are shown until finished replaces them.
                inputParameterList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
                outputParameterBox.setModel(WorkbenchUtils.LOADING_COMBO_MODEL);
                paramLoader.start();
            } catch (Exception e) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("TRANS_NOT_FOUND",
                                new Object[]{selectedTransaction}));
                ConsoleLogger.error(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {

        // All three buttons read the field text at click time. Refresh with an empty field clears
        // the cache and leaves the field blank.
        String selectedTr = transactionField.getText();
        if (e.getSource() == loadTransactionButton) {
            loadTransaction(selectedTr);
        } else if (e.getSource() == refreshTransactionButton) {
            refreshTransactionDetails(selectedTr);
        } else if (e.getSource() == pasteFromBrowserButton) {
            TransactionInfo[] selectedTransactions = FileBrowser.getInstance().getSelectedTransactions();
            // Only the first selected transaction is used; with no selection, a warning is shown
            // and nothing is loaded.
            if (selectedTransactions != null && (selectedTransactions.length) != 0)
                refreshTransactionDetails(selectedTransactions[0].getFullName());
            else
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getMessage("NO_TRANSACTION_SELECTED"));

        }
    }
}
